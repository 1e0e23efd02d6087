/*
 * Stores a batch of case records, received as one JSON string, into the local SQLite database on a
 * background thread, then signals the caller on the main thread. The JSON object may hold arrays
 * under recognition, violation, incident and observation. Each present, non-empty array is handled
 * in that order in its own transaction: every element is mapped by Gson into its model class, any
 * stored copy with the same id is deleted, and the values are written through one prepared INSERT
 * OR REPLACE statement. A section is committed when the next section opens its transaction or when
 * the method ends, and an exception stops the remaining work and rolls back only the section in
 * progress. A trailing Incidents_Inprogress string, if present, is passed to
 * HomeActivity.badgeicon.
 */
package com.jalmebex.whitingturner.synchronizers;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.activeandroid.Cache;
import com.activeandroid.query.Delete;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jalmebex.whitingturner.InsertDataCallback;
import com.jalmebex.whitingturner.model.IncidentNew;
import com.jalmebex.whitingturner.model.Observation;
import com.jalmebex.whitingturner.model.Recognition;
import com.jalmebex.whitingturner.model.Violation;
import com.jalmebex.whitingturner.views.HomeActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Modifier;

/**
 * Takes the JSON text as its only argument and produces no progress or result value, so completion
 * is reported only through the callback.
 */
public class SyncCases extends AsyncTask<String, Void, Void> {

    /**
     * Must be non-null, because onPostExecute calls it without a check.
     */
    private InsertDataCallback _callback;

    public SyncCases(InsertDataCallback callback) {

        _callback = callback;
    }

    @Override
    protected Void doInBackground(String... params) {

        // Only the first argument is read; any further arguments are ignored.
        insertData(params[0]);

        return null;
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void Result) {

        // Runs on the main thread after doInBackground returns, and runs even when insertData
        // failed, because insertData catches every exception itself; the callback cannot tell
        // success from failure.
        _callback.insertDataFinish();
    }

    /**
     * A missing key skips that case type, and an empty array skips it without opening a
     * transaction.
     */
    private void insertData(String cases) {

        // One handle is shared by every section so that the finally block can end whichever
        // transaction is still open.
        SQLiteDatabase db = Cache.openDatabase();
        try {
            // Malformed JSON throws here, so nothing is written and the callback still fires.
            JSONObject cases_json = new JSONObject(cases);
            if (cases_json.has("recognition")) {

                // The cast requires a JSON array; any other value type throws ClassCastException,
                // which is caught at the end of the method.
                JSONArray recognitions = (JSONArray) cases_json.get("recognition");
                int total_recognitions = recognitions.length();
                Log.i("RECOGNITIONS", String.valueOf(total_recognitions));
                if (total_recognitions > 0) {
                    // Transactions are not nested here, so any open transaction is ended before a
                    // new one begins; in the later sections this same step commits the previous
                    // section, because that section already called setTransactionSuccessful.
                    if (db.inTransaction()) db.endTransaction();
                    db.beginTransaction();
                    // Compiled once per section and reused for every element; the 21 placeholders
                    // are bound by position, so each bind index below must match its column's
                    // place in this list.
                    SQLiteStatement sql = db.compileStatement("INSERT OR REPLACE INTO recognition (id, is_active, created, creator_id, updated, affected_user_id, contractor_id, building_id,app_case_type_id, app_case_status_id, app_case_sf_code_id, app_case_priority_id, additional_information, trade_id, app_case_id, foreman, correction_date, newsflash_allowed, floor_id, sub_jobsite_id, platform) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                    for (int i = 0; i < total_recognitions; i++) {
                        JSONObject recognition_json = (JSONObject) recognitions.get(i);

                        // Final, transient and static fields of the model are skipped when the
                        // JSON is mapped into the object.
                        Gson gson = new GsonBuilder()
                                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                                .serializeNulls()
                                .create();

                        Recognition recognition = gson.fromJson(recognition_json.toString(), Recognition.class);

                        //Remove an already saved copy before inserting
                        Recognition temp = Recognition.getBy_Id(recognition.get_id());
                        if (temp != null)
                            new Delete().from(Recognition.class).where("_id = ?", recognition.get_id()).execute();

                        // bindString throws IllegalArgumentException when given null, so if any
                        // getter bound as a string below returns null, the sync stops and this
                        // section is rolled back.
                        sql.bindLong(1, recognition.get_id());//_id
                        sql.bindLong(2, recognition.getIsActive());//is_active
                        sql.bindString(3, recognition.getCreated());//created
                        sql.bindLong(4, recognition.getCreatorId());//creator_id
                        sql.bindString(5, recognition.getUpdated());//updated
                        sql.bindLong(6, recognition.getAffectedUserId());//affected_user_id
                        sql.bindLong(7, recognition.getContractorId());//contractor_id
                        sql.bindLong(8, recognition.getBuildingId());//building_id
                        sql.bindLong(9, recognition.getAppCaseTypeId());//app_case_type_id
                        sql.bindLong(10, recognition.getAppCaseStatusId());//app_case_status_id
                        sql.bindLong(11, recognition.getAppCaseSfCodeId());//app_case_sf_code_id
                        sql.bindLong(12, recognition.getAppCasePriorityId());//app_case_priority_id
                        sql.bindString(13, recognition.getAdditionalInformation());//additional_information
                        sql.bindLong(14, recognition.getTradeId());//trade_id
                        sql.bindLong(15, recognition.getAppCaseId());//app_case_id
                        sql.bindLong(16, recognition.getForeman());//foreman
                        sql.bindString(17, recognition.getCorrectionDate());//correction_date
                        sql.bindLong(18, recognition.getNewsflash_allowed());//newsflash_allowed
                        sql.bindLong(19, recognition.getFloor_id());//floor id
                        sql.bindLong(20, recognition.getSubjobsite_id());//sub_jobsite_id
                        sql.bindString(21, recognition.getPlatform());//platform

                        // Each call writes one row; where the new row conflicts with a stored one
                        // under a uniqueness constraint, OR REPLACE swaps it in instead of
                        // failing.
                        sql.executeInsert();
                    }
                    // This only marks the transaction for commit; the commit itself happens at the
                    // next endTransaction, either when a later section starts or in the finally
                    // block.
                    db.setTransactionSuccessful();
                }
            }
            //********************************
            if (cases_json.has("violation")) {

                // Same flow as the recognition section, using the Violation model, the violation
                // table and the same 21-column order.
                JSONArray violations = (JSONArray) cases_json.get("violation");
                int total_violations = violations.length();

                Log.i("VIOLATiONS", String.valueOf(total_violations));
                if (total_violations > 0) {
                    // Commits the recognition transaction, if it is still open, before this
                    // section opens its own.
                    if (db.inTransaction()) db.endTransaction();
                    db.beginTransaction();
                    SQLiteStatement sql = db.compileStatement("INSERT OR REPLACE INTO violation (id, is_active, created, creator_id, updated, affected_user_id, contractor_id, building_id, app_case_type_id, app_case_status_id, app_case_sf_code_id, app_case_priority_id, additional_information, trade_id, app_case_id, foreman, correction_date, newsflash_allowed, floor_id, sub_jobsite_id, platform) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                    for (int j = 0; j < total_violations; j++) {
                        JSONObject violation_json = (JSONObject) violations.get(j);

                        Gson gson = new GsonBuilder()
                                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                                .serializeNulls()
                                .create();

                        Violation violation = gson.fromJson(violation_json.toString(), Violation.class);

                        //Remove an already saved copy before inserting
                        Violation temp = Violation.getBy_Id(violation.get_id());
                        if (temp != null)
                            new Delete().from(Violation.class).where("_id = ?", violation.get_id()).execute();

                        // A null string value fails here in the same way as in the recognition
                        // section.
                        sql.bindLong(1, violation.get_id());//_id
                        sql.bindLong(2, violation.getIsActive());//is_active
                        sql.bindString(3, violation.getCreated());//created
                        sql.bindLong(4, violation.getCreatorId());//creator_id
                        sql.bindString(5, violation.getUpdated());//updated
                        sql.bindLong(6, violation.getAffectedUserId());//affected_user_id
                        sql.bindLong(7, violation.getContractorId());//contractor_id
                        sql.bindLong(8, violation.getBuildingId());//building_id
                        sql.bindLong(9, violation.getAppCaseTypeId());//app_case_type_id
                        sql.bindLong(10, violation.getAppCaseStatusId());//app_case_status_id
                        sql.bindLong(11, violation.getAppCaseSfCodeId());//app_case_sf_code_id
                        sql.bindLong(12, violation.getAppCasePriorityId());//app_case_priority_id
                        sql.bindString(13, violation.getAdditionalInformation());//additional_information
                        sql.bindLong(14, violation.getTradeId());//trade_id
                        sql.bindLong(15, violation.getAppCaseId());//app_case_id
                        sql.bindLong(16, violation.getForeman());//foreman
                        sql.bindString(17, violation.getCorrectionDate());//correction_date
                        sql.bindLong(18, violation.getNewsflash_allowed());//newsflash_allowed
                        sql.bindLong(19, violation.getFloor_id());//floor id
                        sql.bindLong(20, violation.getSubjobsite_id());//sub_jobsite_id
                        sql.bindString(21, violation.getPlatform());//platform


                        sql.executeInsert();
                    }
                    db.setTransactionSuccessful();
                }
            }
            //*************************************************************************************
            if (cases_json.has("incident")) {
                JSONArray incidents = (JSONArray) cases_json.get("incident");
                int total_incident = incidents.length();
                Log.i("INCIDENTS", String.valueOf(total_incident));
                // Logs the whole incident array, not only its count.
                Log.i("incidentdata", String.valueOf(incidents));
                if (total_incident > 0) {
                    if (db.inTransaction()) db.endTransaction();
                    db.beginTransaction();
                    // The list names 31 columns, but is_updated and is_created take literal 0
                    // values, so there are only 29 placeholders. Indices 12 to 14 therefore land
                    // one column later than their index, and index 15 onward land two later; for
                    // example, index 15 is jobsite_id, the 17th column.
                    SQLiteStatement sql = db.compileStatement("INSERT OR REPLACE INTO incidentnew (id,additional_information,app_case_id,app_case_sf_code_id,app_case_type_id,building_id, created, creator_id,incident_date,incident_time, is_active,is_updated, is_affected_party_in_tz,trade_id,updated,  is_created,jobsite_id,unique_incident_id,type_incident, reported_date,affected_company_name,contractor_id,affected_person_name,affected_user_employee_number,is_person_responsible_damage,responsible_contractor_id_damage,responsible_contractor_name_damage,responsible_person_name_damage,responsible_user_id_damage,platform,incident_status_id ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0, ?, ?,?, 0, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?,?)");

                    for (int i = 0; i < total_incident; i++) {
                        JSONObject incident_json = (JSONObject) incidents.get(i);
                        Gson gson = new GsonBuilder()
                                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                                .serializeNulls()
                                .create();

                        IncidentNew incident = gson.fromJson(incident_json.toString(), IncidentNew.class);


                        // Remove an already saved copy before inserting
                        IncidentNew temp = IncidentNew.getBy_Id(incident.get_id());
                        if (temp != null) {
                            new Delete().from(IncidentNew.class).where("_id = ?", incident.get_id()).execute();
                        }

                        // app_case_id is read directly from the element's raw id field, not from
                        // the model; getLong throws if id is missing or not numeric, which ends
                        // the sync.
                        Long app_case_id = incident_json.getLong("id");


                        sql.bindLong(1, incident.get_id());//_id
                        sql.bindString(2, incident.getAdditionalInformation());//additional_information
                        sql.bindLong(3, app_case_id);//app_case_id
                        sql.bindLong(4, incident.getAppCaseSfCodeId());//app_case_sf_code_id
                        sql.bindLong(5, incident.getAppCaseType());//app_case_type_id
                        sql.bindLong(6, incident.getBuildingId());//building_id
                        sql.bindString(7, incident.getCreated());//created
                        sql.bindLong(8, incident.getCreatorId());//creator_id
                        sql.bindString(9, incident.getIncident_datetime());//incident_date
                        sql.bindString(10, incident.getIncident_time());//incident_time
                        sql.bindLong(11, incident.getIsActive());//is_active
                        // The affected-party flag is stored as it is, and it also decides which of
                        // the affected columns are filled below.
                        sql.bindLong(12, incident.getAffectedPartyValue());//is_affected_party_in_tz
                        sql.bindLong(13, incident.getTradeId());//trade_id
                        sql.bindString(14, incident.getUpdated());//updated
                        sql.bindLong(15, incident.getjobsite_id());//jobsite id
                        sql.bindString(16, incident.getPlatform());//platform
                        sql.bindString(17, incident.getType_incident());//type incident
                        sql.bindString(18, incident.getReported_date());//reported date
                        // A flag of 1 records a contractor and a user by id and leaves both name
                        // columns NULL. Any other value records free-text company and person names
                        // and stores 0 for both ids; for example, flag 0 writes the two names to
                        // indices 19 and 21 and 0 to indices 20 and 22.
                        if (incident.getAffectedPartyValue() == 1) {
                            sql.bindNull(19);
                            sql.bindNull(21);
                            sql.bindLong(20, incident.getContractorId());//contractor_id
                            sql.bindLong(22, incident.getAffectedUserId());
                        } else {
                            // In this branch both names must be non-null, because bindString
                            // rejects null.
                            sql.bindString(19, incident.getaffected_company_name());
                            sql.bindString(21, incident.getaffected_person_name());
                            sql.bindLong(20, 0);//contractor_id
                            sql.bindLong(22, 0);
                        }
                        sql.bindLong(23, incident.getResponsiblePartyValue());
                        // The responsible-party flag controls the damage columns in the same way:
                        // 1 binds the contractor and user ids to indices 24 and 27 and NULL to
                        // names 25 and 26; any other value binds the names and stores 0 for both
                        // ids.
                        if (incident.getResponsiblePartyValue() == 1) {//damage value ==1
                            sql.bindNull(25);
                            sql.bindNull(26);
                            sql.bindLong(24, incident.getresponsible_contractor_id_damage());
                            sql.bindLong(27, incident.getresponsible_user_id_damage());
                        } else {
                            sql.bindString(25, incident.getresponsible_contractor_name_damage());
                            sql.bindString(26, incident.getresponsible_person_name_damage());
                            sql.bindLong(24, 0);
                            sql.bindLong(27, 0);
                        }
                        // Indices 28 and 29 fill the last two columns of the list, platform and
                        // incident_status_id.
                        sql.bindString(28, incident.getdeviceplatform());//device platform
                        sql.bindLong(29, incident.getincident_status_id());
                        sql.executeInsert();
                    }
                    // The incident rows are committed when the observation section starts or when
                    // the method ends.
                    db.setTransactionSuccessful();
                }
            }

            //*************************************************************************************
            if (cases_json.has("observation")) {

                JSONArray observations = (JSONArray) cases_json.get("observation");
                int total_observations = observations.length();
                Log.i("OBSERVATiONS", String.valueOf(total_observations));
                if (total_observations > 0) {

                    // Commits whichever earlier section is still open before this section starts.
                    if (db.inTransaction()) db.endTransaction();
                    db.beginTransaction();
                    // 22 placeholders: the recognition columns plus coaching_provider at position
                    // 18, which moves the last four indices up by one.
                    SQLiteStatement sql = db.compileStatement("INSERT OR REPLACE INTO observation (id, is_active, created, creator_id, updated, affected_user_id, contractor_id, building_id, app_case_type_id, app_case_status_id, app_case_sf_code_id, app_case_priority_id, additional_information, trade_id, app_case_id, foreman, correction_date, coaching_provider, newsflash_allowed, floor_id,sub_jobsite_id, platform) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                    for (int k = 0; k < total_observations; k++) {
                        JSONObject observation_json = (JSONObject) observations.get(k);

                        Gson gson = new GsonBuilder()
                                .excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC)
                                .serializeNulls()
                                .create();

                        Observation observation = gson.fromJson(observation_json.toString(), Observation.class);

                        //Remove an already saved copy before inserting
                        Observation temp = Observation.getBy_Id(observation.get_id());
                        if (temp != null)
                            new Delete().from(Observation.class).where("_id = ?", observation.get_id()).execute();

                        sql.bindLong(1, observation.get_id());//_id
                        sql.bindLong(2, observation.getIs_active());//is_active
                        sql.bindString(3, observation.getCreated());//created
                        sql.bindLong(4, observation.getCreator_id());//creator_id
                        sql.bindString(5, observation.getUpdated());//updated
                        sql.bindLong(6, observation.getAffected_user_id());//affected_user_id
                        sql.bindLong(7, observation.getContractor_id());//contractor_id
                        sql.bindLong(8, observation.getBuilding_id());//building_id
                        sql.bindLong(9, observation.getApp_case_type_id());//app_case_type_id
                        sql.bindLong(10, observation.getApp_case_status_id());//app_case_status_id
                        sql.bindLong(11, observation.getApp_case_sf_code_id());//app_case_sf_code_id
                        sql.bindLong(12, observation.getApp_case_priority_id());//app_case_priority_id
                        sql.bindString(13, observation.getAdditionalInformation());//additional_information
                        sql.bindLong(14, observation.getTrade_id());//trade_id
                        sql.bindLong(15, observation.getApp_case_id());//app_case_id
                        sql.bindLong(16, observation.getForeman());//foreman
                        sql.bindString(17, observation.getCorrection_date());//correction_date
                        // A missing coaching provider becomes an empty string, so the encoder is
                        // never handed null.
                        String str = "";

                        if (observation.getCoachingProvider() != null) {
                            str = observation.getCoachingProvider();
                        }
                        // Base64.DEFAULT breaks lines every 76 characters and appends a newline,
                        // and getBytes uses the platform default charset, so readers must decode
                        // with matching settings.
                        String coaching_provider = Base64.encodeToString((str).getBytes(), Base64.DEFAULT);
                        sql.bindString(18, coaching_provider);//coaching_provider
                        sql.bindLong(19, observation.getNewsflash_allowed());//newsflash_allowed
                        sql.bindLong(20, observation.getFloor_id());
                        sql.bindLong(21, observation.getSubjobsite_id());
                        sql.bindString(22, observation.getPlatform());//platform


                        sql.executeInsert();
                    }
                    // The observation rows are committed in the finally block, or earlier if a
                    // transaction is started after this point.
                    db.setTransactionSuccessful();
                }
            }

            // Runs only after every case section succeeds. The value must be a JSON string; a
            // numeric value would throw ClassCastException here.
            if (cases_json.has("Incidents_Inprogress")) {
                String incident_inprogress = (String) cases_json.get("Incidents_Inprogress");
                // Called on the background thread that runs insertData.
                HomeActivity.badgeicon(incident_inprogress);
            }


        } catch (Exception e) {
            // Every failure, including JSON, cast and binding errors, ends up here and is only
            // logged; sections already committed stay in the database.
            Log.e("ERROR CASES", e.toString());
        } finally {
            // Ends the last open transaction: it commits if that section reached
            // setTransactionSuccessful and rolls back otherwise, so an error partway through a
            // section discards only that section's rows.
            if (db.inTransaction()) db.endTransaction();
        }
    }
}
