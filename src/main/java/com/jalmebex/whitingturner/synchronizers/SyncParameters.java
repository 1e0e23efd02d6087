/*
 * Loads a web-service sync payload into the local SQLite database as an AsyncTask. The constructor
 * stores the callback and a shared SharedPreferences, doInBackground hands the first argument to
 * insertData, and onPostExecute notifies the callback on the main thread. insertData parses the
 * JSON and saves the default jobsite to preferences. It then writes, in order, six lookup lists,
 * the jobsite hierarchy (jobsites, buildings, floors, areas, subjobsites), trades, contractors
 * with their jobsite links, safety codes and comments. Names, codes, descriptions and comment
 * texts are stored Base64-encoded, except subjobsite names and contractor addresses. Any exception
 * stops the remaining sections: finished sections stay, and an open transaction that was never
 * marked successful is rolled back.
 */
package com.jalmebex.whitingturner.synchronizers;

import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.activeandroid.Cache;
import com.activeandroid.query.Delete;
import com.activeandroid.util.SQLiteUtils;
import com.jalmebex.whitingturner.InsertDataCallback;
import com.jalmebex.whitingturner.model.Building;
import com.jalmebex.whitingturner.model.Comment;
import com.jalmebex.whitingturner.model.Contractor;
import com.jalmebex.whitingturner.model.ContractorJobsite;
import com.jalmebex.whitingturner.model.Floor;
import com.jalmebex.whitingturner.model.Jobsite;
import com.jalmebex.whitingturner.model.SafetyCode;
import com.jalmebex.whitingturner.model.SubJobsite;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Takes the JSON payload as its single String argument and produces no progress or result values,
 * so completion is reported only through the callback.
 */
public class SyncParameters extends AsyncTask<String, Void, Void> {

    /**
     * Receives insertDataFinish once the background work ends, whether or not insertData hit an
     * error, because insertData catches its own exceptions.
     */
    private InsertDataCallback _callback;
    /**
     * Static so the static insertData can read it. Each constructor call replaces it, so all
     * instances and direct callers of insertData share the preferences passed most recently, and
     * insertData depends on a constructor having run first.
     */
    private static SharedPreferences prefs;

    public SyncParameters(InsertDataCallback callback, SharedPreferences sharedPrefs) {
        this._callback = callback;
        prefs = sharedPrefs;
    }

    @Override
    protected Void doInBackground(String... data) {

        // Only the first argument is used and any further strings are ignored. Calling execute
        // with no argument throws ArrayIndexOutOfBoundsException on the worker thread.
        insertData(data[0]);

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void data) {
        // Runs on the main thread after doInBackground returns, so the callback may update UI
        // state.
        _callback.insertDataFinish();
    }


    /**
     * Insert all the information consumed from webservice in the table of the db
     */
    public static void insertData(String data){
        int size,i;
        Long activeJobsite;
        JSONArray dataArray, buildingArray, subjobsiteArray, priority, reporttype, injurytype, bodypart, trade;
        JSONObject jdata;
        int is_active,report_topic_count, causation_factor_count;
        long id,userid,appcaseid;
        int parentId;
        String description, code, updated, name, comment,created,priority_str;

        // ActiveAndroid's database handle, on which the jobsite and contractor transactions and
        // every compiled statement below run.
        SQLiteDatabase db = Cache.openDatabase();
        try{

            SQLiteStatement sqlStatementJobsite, sqlStatementBuilding,sqlStatementFloor, sqlStatementArea, sqlStatementSubjobsite, contractorStatement, getLongStatement;
            // A payload that is not a JSON object throws here and goes to the outer catch before
            // anything is written.
            jdata = new JSONObject(data);
            try {
                // Expects default_data to be an array whose first object holds a numeric
                // default_jobsite. A missing key, an empty array or a non-number value falls into
                // the catch below.
                JSONArray default_data = (JSONArray) jdata.get("default_data");
                JSONObject default_obj = (JSONObject) default_data.get(0);

                activeJobsite = default_obj.getLong("default_jobsite");
            } catch (Exception e) {
                // fall back to the jobsite already stored
                Log.e("WS: Get default_jobsite", e.toString());
                e.printStackTrace();
                // Uses the stored jobsite, or 0 when none was ever saved.
                activeJobsite = prefs.getLong("jobsite", 0L);
            }

            Log.i("DEFAULT JOBSITE FROM WS", String.valueOf(activeJobsite));
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("jobsite",activeJobsite);
            // commit writes synchronously, which is acceptable because this runs on the worker
            // thread. The jobsite is saved before any table work, so it persists even if a later
            // section fails.
            editor.commit();

            JSONArray report_topic_array = (JSONArray) jdata.get("report_topic");
            report_topic_count = report_topic_array.length();
            for (int index = 0; index < report_topic_count; index++) {
                JSONObject current = (JSONObject) report_topic_array.get(index);
                id = current.getInt("id");
                name = current.getString("report_topic");
                is_active = current.getInt("is_active");
                updated = current.getString("updated");

                // INSERT OR REPLACE replaces any row it conflicts with on a unique or primary key,
                // so resending a topic updates it. The name is Base64-encoded with DEFAULT flags,
                // which appends a line break: Roof becomes Um9vZg== followed by a newline, and
                // readers must decode it. The encoded text holds only Base64 characters and line
                // breaks, so it sits inside single quotes unescaped. updated goes through
                // sqlEscapeString, which adds its own quotes.
                String str = "INSERT OR REPLACE INTO report_topic (id,report_topic,is_active,updated) VALUES (" + id + ",'" + Base64.encodeToString(name.getBytes(), Base64.DEFAULT) + "'," + is_active + "," + DatabaseUtils.sqlEscapeString(updated) + ")";
                SQLiteUtils.execSql(str);
            }

            JSONArray causation_factor_array = (JSONArray) jdata.get("causationfactor_type");
            causation_factor_count = causation_factor_array.length();
            for (int index = 0; index < causation_factor_count; index++) {
                JSONObject current = (JSONObject) causation_factor_array.get(index);
                id = current.getInt("id");
                name = current.getString("causation_factor");
                is_active = current.getInt("is_active");
                updated = current.getString("updated");

                // Same pattern as report_topic, with the name taken from causation_factor. None of
                // the lookup sections deletes rows, so entries dropped from the payload remain in
                // their tables.
                String str = "INSERT OR REPLACE INTO causationfactors (id,causation_factor,is_active,updated) VALUES (" + id + ",'" + Base64.encodeToString(name.getBytes(), Base64.DEFAULT) + "'," + is_active + "," + DatabaseUtils.sqlEscapeString(updated) + ")";
                SQLiteUtils.execSql(str);
            }

            priority = (JSONArray) jdata.get("priority");
            int size_priority = priority.length();
            for (int ia = 0; ia < size_priority; ia++) {
                JSONObject current = (JSONObject) priority.get(ia);
                int id_priority = current.getInt("id");
                String str_priority = current.getString("priority");
                int is_active_priority = current.getInt("is_active");
                String updatedPriority = current.getString("updated");
                int sort_order = current.getInt("sortorder");
                String created_priority = current.getString("created");

                // Unlike the other lookups, this also stores created and sortorder, and both dates
                // are quoted by sqlEscapeString.
                priority_str = "INSERT OR REPLACE INTO priority (id,priority,is_active,updated, created, sortorder) VALUES (" + id_priority + ",'" + Base64.encodeToString(str_priority.getBytes(), Base64.DEFAULT) + "'," + is_active_priority + "," + DatabaseUtils.sqlEscapeString(updatedPriority) + ","+DatabaseUtils.sqlEscapeString(created_priority)+"," + sort_order + ")";
                SQLiteUtils.execSql(priority_str);
            }

            reporttype = (JSONArray) jdata.get("report_type");
            int size_type = reporttype.length();
            for (int ia = 0; ia < size_type; ia++) {
                JSONObject codes = (JSONObject) reporttype.get(ia);
                int idcodes = codes.getInt("id");
                String rep_type = codes.getString("report_type");
                String updated_reporttype = codes.getString("updated");
                int is_active_reporttype = codes.getInt("is_active");

                // The column order here puts updated before is_active, and the values follow that
                // same order.
                String strcodes = "INSERT OR REPLACE INTO report_type (id,report_type,updated,is_active) VALUES (" + idcodes + ",'" + Base64.encodeToString(rep_type.getBytes(), Base64.DEFAULT) + "'," + DatabaseUtils.sqlEscapeString(updated_reporttype) + "," + is_active_reporttype + ")";
                SQLiteUtils.execSql(strcodes);
            }

            injurytype = (JSONArray) jdata.get("injury_type");
            int size_injury = injurytype.length();
            for (int ia = 0; ia < size_injury; ia++) {
                JSONObject codes = (JSONObject) injurytype.get(ia);
                int idcodes = codes.getInt("id");
                String injury_type = codes.getString("injury_type");
                int is_active_injurytype = codes.getInt("is_active");
                String updated_injurytype = codes.getString("updated");

                String strcodes = "INSERT OR REPLACE INTO injury_type (id,injury_type,is_active,updated) VALUES (" + idcodes + ",'" + Base64.encodeToString(injury_type.getBytes(), Base64.DEFAULT) + "'," + is_active_injurytype + "," + DatabaseUtils.sqlEscapeString(updated_injurytype) + ")";
                SQLiteUtils.execSql(strcodes);
            }

            bodypart = (JSONArray) jdata.get("body_part");
            int size_body = bodypart.length();
            for (int ia = 0; ia < size_body; ia++) {
                JSONObject codes = (JSONObject) bodypart.get(ia);
                int idcodes = codes.getInt("id");
                String body_type = codes.getString("body_part");
                int is_active_bodypart = codes.getInt("is_active");
                String updated_bodypart = codes.getString("updated");

                // Same pattern as injury types. A body_part entry missing any of its four keys
                // throws and skips every later section, jobsites included.
                String strcodes = "INSERT OR REPLACE INTO body_part (id,body_part,is_active,updated) VALUES (" + idcodes + ",'" + Base64.encodeToString(body_type.getBytes(), Base64.DEFAULT) + "'," + is_active_bodypart + "," + DatabaseUtils.sqlEscapeString(updated_bodypart) + ")";
                SQLiteUtils.execSql(strcodes);
            }

            dataArray = (JSONArray) jdata.get("jobsites");
            size = dataArray.length();

            // An open transaction would otherwise nest the one begun next. Ending it first commits
            // it if it was marked successful and rolls it back otherwise.
            if (db.inTransaction()) {
                db.endTransaction();
            }

            db.beginTransaction();
            // Clears the Jobsite model's rows before the loop, so jobsites absent from the payload
            // do not survive the sync.
            new Delete().from(Jobsite.class).execute();


            // Each statement is compiled once and rebound for every row. Bindings persist between
            // executions, but every parameter of these five statements is bound on each pass.
            sqlStatementJobsite = db.compileStatement("INSERT OR REPLACE INTO jobsites (id, is_active, updated, name, img_allowed, newsflash_allowed, timezone) VALUES (?, ?, ?, ?, ?, ?, ?)");
            sqlStatementBuilding = db.compileStatement("INSERT OR REPLACE INTO building (id, name, jobsite_id, is_active, updated) VALUES (?, ?, ?, ?, ?)");
            sqlStatementFloor = db.compileStatement("INSERT OR REPLACE INTO floor (id, floor, is_active, updated, building_id) VALUES (?, ?, ?, ?, ?)");
            sqlStatementArea = db.compileStatement("INSERT OR REPLACE INTO area (id, area, is_active, updated, floor_id) VALUES (?, ?, ?, ?, ?)");
            sqlStatementSubjobsite = db.compileStatement("INSERT OR REPLACE INTO subjobsite (id, is_active, updated, name, jobsite_id) VALUES (?, ?, ?, ?, ?)");
            for (int j = 0; j < size; j++) {
                JSONObject dataObject = (JSONObject) dataArray.get(j);
                // When the model finds a row with this id, that row is removed before the insert.
                if ((Jobsite.getById(dataObject.getInt("id")) != null)) {
                    new Delete().from(Jobsite.class).where("id = ?", dataObject.getInt("id")).execute();
                }

                sqlStatementJobsite.bindLong(1, dataObject.getInt("id"));
                sqlStatementJobsite.bindLong(2, dataObject.getInt("is_active"));
                sqlStatementJobsite.bindString(3, dataObject.getString("updated"));
                // Only the name is Base64-encoded here, while updated and timezone are stored as
                // received.
                sqlStatementJobsite.bindString(4, Base64.encodeToString(dataObject.getString("name").getBytes(), Base64.DEFAULT));
                // The payload field photo_allowed fills the img_allowed column.
                sqlStatementJobsite.bindLong(5, dataObject.getInt("photo_allowed"));
                sqlStatementJobsite.bindLong(6, dataObject.getInt("newsflash_allowed"));
                // org.json returns the text null for a JSON null value, so a null timezone is
                // stored as UTC and any other string is stored unchanged.
                if ("null".equals(dataObject.getString("timezone"))) {
                    sqlStatementJobsite.bindString(7, "UTC");
                } else {
                    sqlStatementJobsite.bindString(7, dataObject.getString("timezone"));
                }
                sqlStatementJobsite.executeInsert();

                // Buildings are nested inside each jobsite object, but their jobsite_id comes from
                // the building's own field rather than the enclosing jobsite.
                buildingArray = (JSONArray) dataObject.get("building");
                int size_building = buildingArray.length();
                for (int m = 0; m < size_building; m++) {
                    JSONObject build = (JSONObject) buildingArray.get(m);
                    if ((Building.getById(build.getInt("id")) != null)) {
                        new Delete().from(Building.class).where("id = ?", build.getInt("id")).execute();
                    }
                    sqlStatementBuilding.bindLong(1, build.getInt("id"));
                    sqlStatementBuilding.bindString(2, Base64.encodeToString(build.getString("name").getBytes(), Base64.DEFAULT));
                    sqlStatementBuilding.bindLong(3, build.getInt("jobsite_id"));
                    sqlStatementBuilding.bindLong(4, build.getInt("is_active"));
                    sqlStatementBuilding.bindString(5, build.getString("updated"));
                    sqlStatementBuilding.executeInsert();

                    JSONArray floorArray = (JSONArray) build.get("floor");
                    int size_floor = floorArray.length();
                    for (int mf = 0; mf < size_floor; mf++) {
                        JSONObject floor = (JSONObject) floorArray.get(mf);
                        if ((Floor.getById(floor.getInt("id")) != null)) {
                            new Delete().from(Floor.class).where("id = ?", floor.getInt("id")).execute();
                        }
                        sqlStatementFloor.bindLong(1, floor.getInt("id"));
                        sqlStatementFloor.bindString(2, Base64.encodeToString(floor.getString("floor").getBytes(), Base64.DEFAULT));
                        sqlStatementFloor.bindLong(3, floor.getInt("is_active"));
                        sqlStatementFloor.bindString(4, floor.getString("updated"));
                        // building_id is read as a string and bound as text, so SQLite's column
                        // affinity decides how it is stored.
                        sqlStatementFloor.bindString(5, floor.getString("building_id"));
                        sqlStatementFloor.executeInsert();

                        JSONArray areaArray = (JSONArray) floor.get("area");
                        int size_area = areaArray.length();
                        for (int mfg = 0; mfg < size_area; mfg++) {
                            JSONObject area = (JSONObject) areaArray.get(mfg);
                            // Areas get no prior delete and rely only on INSERT OR REPLACE. Their
                            // floor_id is taken from the area object itself.
                            sqlStatementArea.bindLong(1, area.getInt("id"));
                            sqlStatementArea.bindString(2, Base64.encodeToString(area.getString("area").getBytes(), Base64.DEFAULT));
                            sqlStatementArea.bindLong(3, area.getInt("is_active"));
                            sqlStatementArea.bindString(4, area.getString("updated"));
                            sqlStatementArea.bindString(5, area.getString("floor_id"));
                            sqlStatementArea.executeInsert();
                        }

                    }

                }

                subjobsiteArray = (JSONArray) dataObject.get("subjobsite");
                int size_subjobsite = subjobsiteArray.length();
                for (int k = 0; k < size_subjobsite; k++) {
                    JSONObject subjo = (JSONObject) subjobsiteArray.get(k);
                    // Subjobsites sit beside buildings in each jobsite object, not inside them.
                    if ((SubJobsite.getById((long) (subjo.getInt("id"))) != null)) {
                        new Delete().from(SubJobsite.class).where("id = ?", subjo.getInt("id")).execute();
                    }

                    sqlStatementSubjobsite.bindLong(1, subjo.getInt("id"));
                    sqlStatementSubjobsite.bindLong(2, subjo.getInt("is_active"));
                    sqlStatementSubjobsite.bindString(3, subjo.getString("updated"));
                    // The name is stored as received, not Base64-encoded like the other names.
                    sqlStatementSubjobsite.bindString(4, subjo.getString("name"));
                    sqlStatementSubjobsite.bindLong(5, subjo.getInt("jobsite_id"));;
                    sqlStatementSubjobsite.executeInsert();

                }
            }
            // Marks the jobsite work successful without ending the transaction. It commits at the
            // next endTransaction, either in the contractor block or at the end of the method. An
            // exception before this line leaves it unmarked, so the catch rolls back every
            // jobsite, building, floor, area and subjobsite row.
            db.setTransactionSuccessful();

            trade = (JSONArray) jdata.get("trade");
            Log.i("TRADES CANTIDAD", String.valueOf(trade.length()));
            Log.i("TRADES", String.valueOf(trade.length()));
            // The trade array never changes during the loop, so re-reading length() each pass
            // still runs the loop once per trade.
            for (i = 0; i < trade.length(); i++) {
                JSONObject codes = (JSONObject) trade.get(i);
                id = codes.getInt("id");
                name = codes.getString("trade");
                int is_active_trade = codes.getInt("is_active");
                updated = codes.getString("updated");

                // The value of the trade key goes into the name column, Base64-encoded.
                String strcodes = "INSERT OR REPLACE INTO trade(id,name,is_active,updated) VALUES (" + id + ",'" + Base64.encodeToString(name.getBytes(), Base64.DEFAULT) + "'," + is_active_trade + "," + DatabaseUtils.sqlEscapeString(updated) + ")";
                SQLiteUtils.execSql(strcodes);
            }

            JSONArray contractors = (JSONArray)  jdata.get("contractors");
            int contractors_size = contractors.length();
            Log.i("CONTRACTORS", String.valueOf(contractors_size));

            // With no contractors, the jobsite transaction stays open through the safety code and
            // comment sections and ends only at the end of the method.
            if(contractors_size > 0){
                // Ending the still-open jobsite transaction here commits it, because it was
                // already marked successful.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                db.beginTransaction();

                contractorStatement = db.compileStatement("INSERT OR REPLACE INTO contractor (id, name, address, is_active, updated, _id) VALUES (?, ?, ?, ?, ?, ?)");
                getLongStatement = db.compileStatement("SELECT _id FROM contractor WHERE id = ?");

                // For each contractor, the steps are: delete through the model, look up the local
                // _id, insert with that _id when one was found, then rewrite the jobsite links.
                for (int h = 0; h < contractors_size; h++){
                    JSONObject contractor = (JSONObject) contractors.get(h);

                    //delete to update or add jobsite list
                    new Delete().from(Contractor.class).where("id = ?", contractor.getLong("id")).execute();


                    //bind id from table to update current register
                    getLongStatement.bindLong(1,contractor.getLong("id"));
                    long number = -1;
                    try
                    {
                        // simpleQueryForLong throws SQLiteDoneException when no row matches, and
                        // the empty catch leaves number at -1 in that case.
                        number = getLongStatement.simpleQueryForLong();
                    }
                    catch (SQLiteDoneException e)
                    {

                    }

                    contractorStatement.bindLong(1,contractor.getLong("id"));
                    contractorStatement.bindString(2,Base64.encodeToString(contractor.getString("name").getBytes(), Base64.DEFAULT)); // name
                    // address is stored as received, without Base64.
                    contractorStatement.bindString(3,contractor.getString("address")); // address
                    contractorStatement.bindLong(4,(long) (contractor.getInt("is_active"))); //is_active
                    contractorStatement.bindString(5,contractor.getString("updated")); //updated

                    // Parameter 6 is bound only when the lookup returned a row, and nothing new is
                    // bound to it otherwise.
                    if(number >= 0){
                        contractorStatement.bindLong(6,number);
                    }

                    contractorStatement.executeInsert();

                    JSONArray jobsiteToCurrentContractor = (JSONArray) contractor.get("jobsites");
                    int jobsite_size =  jobsiteToCurrentContractor.length();

                    // Links are replaced only when the payload lists at least one jobsite. With an
                    // empty list, the contractor's existing links are left in place.
                    if(jobsite_size > 0) {

                        //Delete the contractor's jobsite links before inserting them again
                        new Delete().from(ContractorJobsite.class).where("contractor = ?", contractor.getLong("id")).execute();

                        // Compiled anew for each contractor that has jobsites. Each row pairs the
                        // contractor id with one listed jobsite id.
                        SQLiteStatement contractorJobsiteStatement = db.compileStatement("INSERT OR REPLACE INTO contractor_jobsite (contractor, jobsite) VALUES (?, ?)");

                        for(int j = 0; j < jobsite_size; j++){

                            JSONObject jobC = (JSONObject) jobsiteToCurrentContractor.get(j);

                            contractorJobsiteStatement.bindLong(1,contractor.getLong("id"));
                            contractorJobsiteStatement.bindLong(2,jobC.getLong("id"));
                            contractorJobsiteStatement.executeInsert();
                        }
                    }

                }
                // Marks the contractor work successful, and the endTransaction near the end of the
                // method then commits it.
                db.setTransactionSuccessful();
            }

            JSONArray safetyCodes = (JSONArray) jdata.get("sfCode");
            for (i = 0; i < safetyCodes.length(); i++) {
                JSONObject codes = (JSONObject) safetyCodes.get(i);
                id = codes.getLong("id");

                // A missing or JSON-null parent_id is stored as 0, because isNull is true in both
                // cases.
                parentId = 0;

                if(!codes.isNull("parent_id")){
                    parentId = codes.getInt("parent_id");
                }

                description = codes.getString("description");
                int is_active_sf = codes.getInt("is_active");
                updated = codes.getString("updated");
                code = codes.getString("code");

                // Both code and description are Base64-encoded, updated is quoted by
                // sqlEscapeString, and the numbers go in as literals.
                String strcodes = "INSERT OR REPLACE INTO sfCode(id,is_active,updated,code,description,parent_id) VALUES (" + id + "," + is_active_sf + "," + DatabaseUtils.sqlEscapeString(updated) + "," + "'" + Base64.encodeToString(code.getBytes(), Base64.DEFAULT) + "','" + Base64.encodeToString(description.getBytes(), Base64.DEFAULT) + "'," + parentId + ")";
                SQLiteUtils.execSql(strcodes);
            }


            // Counts every safety code through the model after the load, for logging only.
            Log.i("CANTIDAD DE SF", String.valueOf(SafetyCode.getAll().size()));

            JSONArray commentsws = (JSONArray) jdata.get("comments");
            for (i = 0; i < commentsws.length(); i++) {
                JSONObject codes = (JSONObject) commentsws.get(i);
                id = codes.getLong("id");
                appcaseid = codes.getLong("app_case_id");
                userid = codes.getLong("user_id");
                comment = codes.getString("comment");
                int is_active_comments = codes.getInt("is_active");
                // report_type_id falls back to 0 when missing or null. app_case_id and user_id are
                // read with getLong, which throws if either key is absent.
                int report_type_id = 0;

                if(!codes.isNull("report_type_id")){
                    report_type_id = codes.getInt("report_type_id");
                }
                updated = codes.getString("updated");
                created = codes.getString("created");

                // The comment text is Base64-encoded, while updated and created are quoted by
                // sqlEscapeString.
                String strComments = "INSERT OR REPLACE INTO comments(id,is_active,updated,created,comment,app_case_id,report_type_id,user_id) VALUES (" + id + "," + is_active_comments + "," + DatabaseUtils.sqlEscapeString(updated) + "," +DatabaseUtils.sqlEscapeString(created) +",'"+Base64.encodeToString(comment.getBytes(), Base64.DEFAULT) + "',"+appcaseid+","+report_type_id+","+userid+")";


                SQLiteUtils.execSql(strComments);
            }

             Log.i("CANTIDAD DE COMMENTS", String.valueOf(Comment.getAll().size()));

            // Ends whichever transaction is still open: the contractor one, or the jobsite one
            // when there were no contractors. Both were marked successful, so this commits.
            if (db.inTransaction()) {
                db.endTransaction();
            }



        }
        catch(Exception ex){
            // Any exception in any section lands here and skips all later sections. Ending a
            // transaction that was never marked rolls it back, while a marked one commits.
            Log.e("ERROR SYNC PARAMETERS", ex.getMessage());
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
        finally {
            // Runs after both the normal path and the catch, and the inTransaction check keeps it
            // from ending a transaction twice.
            if (db.inTransaction()) {
                db.endTransaction();
            }
        }
    }
}
