/*
 * Collects a new safety report from the form widgets and either submits it to the server or, when
 * offline, offers to keep it as a local draft. It handles two kinds of report: incidents and
 * observations. Each upload method first asks the user to confirm. On OK it shows the progress
 * dialog, turns off the save and change-alert flags, reads the widgets into fields, and checks
 * connectivity. With a connection it builds a string map of request parameters and starts
 * UploadPhotosAndIssueAsyncTask on the thread pool, passing this activity as the task's second
 * argument. The widgets, prefs, progress dialog and connection detector held in fields must be set
 * up before either upload runs.
 */
package com.jalmebex.whitingturner.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.jalmebex.whitingturner.ConnectionDetector;
import com.jalmebex.whitingturner.IAffectedEmployee;
import com.jalmebex.whitingturner.IContractor;
import com.jalmebex.whitingturner.IIncident;
import com.jalmebex.whitingturner.Issue;
import com.jalmebex.whitingturner.asynctask.UploadPhotosAndIssueAsyncTask;
import com.jalmebex.whitingturner.asynctask.WebServiceCallback;
import com.jalmebex.whitingturner.model.Building;
import com.jalmebex.whitingturner.model.Contractor;
import com.jalmebex.whitingturner.model.Floor;
import com.jalmebex.whitingturner.model.IncidentNew;
import com.jalmebex.whitingturner.model.Observation;
import com.jalmebex.whitingturner.model.Priority;
import com.jalmebex.whitingturner.model.SafetyCode;
import com.jalmebex.whitingturner.model.SubJobsite;
import com.jalmebex.whitingturner.model.Trade;
import com.jalmebex.whitingturner.model.User;
import com.microsoft.appcenter.analytics.Analytics;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Also implements WebServiceCallback, and hands itself to UploadPhotosAndIssueAsyncTask so the
 * task can report back to this activity.
 */
public class NewIssue extends AppCompatActivity implements WebServiceCallback, View.OnClickListener, IAffectedEmployee, IContractor, IIncident {
    /**
     * Sent unchanged as the incident's jobsite_id parameter.
     */
    private long jobsite_id;
    private Context mContext;
    private TextView selectedAffectedEmployeeIncident;
    private TextView selectedResponsibleEmployeeIncident;
    private EditText textAdditional;
    private Spinner lisbuildingsIncident, listTradeIncident, selectOshaSubIncident, selectOshaSubDynamicIncident, listOshaWt;
    private ProgressDialog dialog;
    private EditText textEmployeeIncident, textContractorIDIncident, textResponsibleCompanyIncident, textResponsibleEmployeeIncident;
    private TextView selectedTvIncidents;
    private TextView selectedAffectedEmployeeObservation;
    private CheckBox newsFlashCheckbox_observation;
    /**
     * The contractor whose id is sent as contractor_id when the incident's affected party is
     * chosen from a list rather than typed in.
     */
    private Contractor selectedContractorI;
    /**
     * The contractor whose id is sent as responsible_contractor_id_damage when the responsible
     * party is chosen from a list.
     */
    private Contractor selectedContractorIR;
    private Spinner selectBuildingObservation, listfloorsObservation, foremantextObservation, selectOshaObservation,
            selectPriorityObservation, selectOshaSubObservation,selectOshaSubDynamicObservation;
    /**
     * Supplies the request token and the user_id used in the incident's unique id, and is the
     * editor target for the mobile counter.
     */
    private SharedPreferences prefs;
    private EditText correctionDateInputIncident, inputDateCorrection, inputDateCorrectionObservation, summaryTextareaIncident, informationTextareaObservation,
            coachingProvider, DateReportedIncident;
    private Contractor selectedContractor;
    private Spinner affectedPartySelector, responsiblePartySelector, selectSubJobsite;

    private String trade_id;
    private String additional_information;
    private int app_case_priority_id;
    private long foreman;
    private String correctionDate;
    private String building_id;

    private String affected_user_id;
    private String newsflash_allowed;
    private String subjobsite_id;
    /**
     * Sent as the observation's app_case_type_id; incidents always send "3" instead.
     */
    private int app_case_type_id;
    private String timeOfIncident;
    private Issue issue;
    /**
     * Copied into timeOfIncident on submit and sent as incident_time.
     */
    private String formattedTime;
    private String reportedDate;

    /**
     * When non-empty, an observation upload adds a photo parameter built by getImagePathList.
     */
    private ArrayList<String> imagesPaths = new ArrayList<>();
    /**
     * Both upload paths set this and _needToSave to false before ClearSavedData, so a submitted
     * report is not kept as unsaved form data.
     */
    private boolean showReportChangeAlert = false;
    private boolean _needToSave = true;

    private ConnectionDetector _connDetector;

    /**
     * Per-device counter that makes each incident's unique_incident_id distinct for the same user.
     */
    long mobile_increment_id;


    /**
     * Confirms, then submits an incident. Nothing is read from the form until the user presses OK;
     * Cancel only closes the confirmation.
     */
    private void uploadIncident() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(NewIssue.this);
        dialogBuilder.setMessage("You are about to submit this report?");
        dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                NewIssue.this.dialog.show();

                showReportChangeAlert = false;
                _needToSave = false;
                // The flags and saved data are cleared before connectivity is known, so they are
                // cleared on the offline and parse-error paths as well.
                ClearSavedData();

                additional_information = textAdditional.getText().toString();
                correctionDate = inputDateCorrection.getText().toString();
                timeOfIncident = formattedTime;

                // A missing user_id defaults to 0 and still ends up inside the unique id.
                int user_id = prefs.getInt("user_id", 0);
                SharedPreferences pref2 = mContext.getSharedPreferences("WhitingTurnerPreferences", Context.MODE_PRIVATE);
                long savedMobileId2 = pref2.getLong("mobile_incremental_id", 0);
                SharedPreferences.Editor increment_editor = prefs.edit();
                // The counter starts at 101 when nothing is stored. Trace: stored 0 gives id 101
                // and writes 102; next time stored 102 gives id 103 and writes 103; then stored
                // 103 gives 104.
                if (savedMobileId2 == 0) {
                    mobile_increment_id = 101;
                    increment_editor.putLong("mobile_incremental_id", mobile_increment_id + 1);
                }
                else {
                    mobile_increment_id = savedMobileId2 + 1;
                    increment_editor.putLong("mobile_incremental_id", mobile_increment_id);
                }
                // commit writes synchronously, so the new counter value is stored before the id is
                // built and sent.
                increment_editor.commit();
                // For example, user 7 with counter 101 gives "IN_7_101_Android_On".
                String unique_incident_id = "IN" + "_" + user_id + "_" + mobile_increment_id + "_Android" + "_On";

                // Assumes the building spinner has a selected item; building_id is set here,
                // before the connection check, so the offline save can use it too.
                Building selectedBuilding = (Building) lisbuildingsIncident.getItemAtPosition(lisbuildingsIncident.getSelectedItemPosition());
                building_id = String.valueOf(selectedBuilding.get_id());

                _connDetector.isConnectingToInternet();


                // The earlier call's result is ignored; this one alone decides whether to go
                // offline.
                if (!_connDetector.isConnectingToInternet()) {


                    AlertDialog.Builder internetConDialog = new AlertDialog.Builder(NewIssue.this);
                    internetConDialog.setTitle("No Internet Connection");
                    internetConDialog.setMessage("Would you like to save current report and submit when data connection is available");
                    internetConDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The next local id is the last stored incident id plus one. The same
                            // id is passed to the incident draft and to the image draft, so both
                            // share one key.
                            long lastID = IncidentNew.getLastId();
                            long currentID = lastID + 1;
                            makeIncidentOffline(true, currentID);
                            saveImageToDraf(currentID, true);

                        }
                    });

                    internetConDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining the offline save dismisses the progress dialog that was
                            // shown on OK; no draft is written.
                            NewIssue.this.dialog.dismiss();
                            dialog.cancel();
                        }
                    });

                    internetConDialog.show();
                } else {
                    // Dates are typed as month/day/year and sent as year-month-day. The input
                    // pattern is pinned to English so the parse does not depend on the device
                    // locale.
                    SimpleDateFormat inlineFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                    SimpleDateFormat outFormat = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        // A blank or badly formed date in either date field throws ParseException,
                        // which skips the upload and goes to the catch below.
                        Date date = inlineFormat.parse(correctionDateInputIncident.getText().toString());

                        String correction_date = outFormat.format(date);
                        Date reportedDate = inlineFormat.parse(DateReportedIncident.getText().toString());

                        NewIssue.this.reportedDate = outFormat.format(reportedDate);

                        Building selectedBuildingIncident = (Building) lisbuildingsIncident.getItemAtPosition(lisbuildingsIncident.getSelectedItemPosition());

                        // Use the most specific safety code that has been selected
                        SafetyCode selectedCode = (SafetyCode) selectOshaSubDynamicIncident.getItemAtPosition(selectOshaSubDynamicIncident.getSelectedItemPosition());
                        // An id of -1 is taken as no choice at that level. The code falls back
                        // from the dynamic sub-code to the sub-code, then to the top-level list,
                        // whose item is used as is.
                        if (selectedCode.get_id() == -1) {
                            selectedCode = (SafetyCode) selectOshaSubIncident.getItemAtPosition(selectOshaSubIncident.getSelectedItemPosition());
                            if (selectedCode.get_id() == -1)
                                selectedCode = (SafetyCode) listOshaWt.getItemAtPosition(listOshaWt.getSelectedItemPosition());

                        }
                        Trade selectedTrade = (Trade) listTradeIncident.getItemAtPosition(listTradeIncident.getSelectedItemPosition());

                        // Lowercases the type list and removes the spaces after commas, then turns
                        // each run of whitespace outside parentheses into "-". For example, "Near
                        // Miss, Slip (wet floor)" becomes "near-miss,slip-(wet floor)".
                        String type_incident = selectedTvIncidents.getText().toString().toLowerCase().replaceAll(",\\s+", ",");
                        type_incident = type_incident.replaceAll("\\s+(?![^()]*\\))", "-");

                        String is_affected_party_in_tz = "0";
                        String person_responsible_damage = "0";
                        // Position 1 of each party selector means the party is picked from the
                        // lists; any other position sends "0" and uses the typed names instead.
                        if (affectedPartySelector.getSelectedItemPosition() == 1)
                            is_affected_party_in_tz = "1";

                        if (responsiblePartySelector.getSelectedItemPosition() == 1)
                            person_responsible_damage = "1";

                        HashMap<String, String> params = new HashMap<String, String>();


                        params.put("action", "issue create");
                        params.put("token", prefs.getString("token", ""));

                        params.put("jobsite_id", String.valueOf(jobsite_id));
                        params.put("app_case_sf_code_id", String.valueOf(selectedCode.get_id()));
                        // The summary text is Base64 encoded. Base64.DEFAULT adds line breaks to
                        // long output.
                        params.put("additional_information", Base64.encodeToString(summaryTextareaIncident.getText().toString().getBytes(), Base64.DEFAULT));
                        params.put("unique_incident_id", unique_incident_id);
                        params.put("type_incident", type_incident);
                        params.put("incident_date", correction_date);
                        params.put("incident_time", timeOfIncident);
                        params.put("reported_date", NewIssue.this.reportedDate);
                        params.put("trade_id", String.valueOf(selectedTrade.get_id()));
                        params.put("is_affected_party_in_tz", is_affected_party_in_tz);
                        // Both operands come from string literals assigned just above, so this
                        // reference comparison matches the branch that was chosen.
                        if (is_affected_party_in_tz == "0") {
                            params.put("affected_company_name", textContractorIDIncident.getText().toString());
                            // Keys that do not apply to the chosen branch are still put with a
                            // null value rather than left out.
                            params.put("contractor_id", null);
                            params.put("affected_person_name", textEmployeeIncident.getText().toString());
                            params.put("affected_user_employee_number", null);
                        } else {
                            // The employee number is the text before the "-" separator
                            String affectedEmployee_names = selectedAffectedEmployeeIncident.getText().toString();
                            // The employee text is expected as number, space, dash, name. The part
                            // before the first dash loses its last character, so "1234 - Name"
                            // yields "1234". The text needs at least one character before the
                            // first dash.
                            String[] affected_names_id = affectedEmployee_names.split("-");
                            String aEmployee_id = affected_names_id[0].substring(0, affected_names_id[0].length() - 1);
                            params.put("contractor_id", String.valueOf(selectedContractorI.get_id()));
                            params.put("affected_company_name", null);
                            params.put("affected_person_name", null);
                            params.put("affected_user_employee_number", aEmployee_id);
                        }

                        params.put("building_id", building_id);
                        params.put("is_person_responsible_damage", person_responsible_damage);
                        if (person_responsible_damage == "0") {
                            params.put("responsible_contractor_id_damage", null);
                            params.put("responsible_contractor_name_damage", textResponsibleCompanyIncident.getText().toString());
                            params.put("responsible_user_id_damage", null);
                            params.put("responsible_person_name_damage", textResponsibleEmployeeIncident.getText().toString());
                        } else {
                            String affectedResponsibleEmployee_name = selectedResponsibleEmployeeIncident.getText().toString();
                            String[] affecteRelement_id = affectedResponsibleEmployee_name.split("-");
                            // Same parsing as for the affected employee, so the responsible
                            // employee text must follow the same number-space-dash layout.
                            String responsibleEmployee_id = affecteRelement_id[0].substring(0, affecteRelement_id[0].length() - 1);
                            params.put("responsible_contractor_id_damage", String.valueOf(selectedContractorIR.get_id()));
                            params.put("responsible_contractor_name_damage", null);
                            params.put("responsible_user_id_damage", responsibleEmployee_id);
                            params.put("responsible_person_name_damage", null);
                        }
                        params.put("app_case_type_id", "3");


                        // Runs on the shared thread pool rather than the serial executor, so this
                        // upload does not queue behind other AsyncTasks.
                        new UploadPhotosAndIssueAsyncTask(mContext, NewIssue.this, params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (ParseException e) {
                        // A date parse failure is reported twice to analytics, under two event
                        // names, then shown to the user in a toast and logged. No request is sent.
                        Map<String, String> param = new HashMap<String, String>();
                        param.put("request", "Incident Issue Creation");
                        param.put("result", e.getMessage());

                        Analytics.trackEvent("Issue Creation failed", param);

                        e.printStackTrace();
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("request", "Incident Creation Failed");
                        params.put("result", e.getMessage());
                        Analytics.trackEvent("IssueCreation", params);
                        Toast.makeText(NewIssue.this, "Error Meesage -> " + e.getMessage(), Toast.LENGTH_LONG).show();
                        Log.e("PARSE ERROR", e.getMessage());
                    }

                }

            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Confirms, then submits an observation. Unlike the incident path, every widget value is read
     * before the connection check, so the offline save sees the same field values.
     */
    private void uploadObservation() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(NewIssue.this);
        dialogBuilder.setMessage("You are about to submit this report?");
        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                NewIssue.this.dialog.show();

                showReportChangeAlert = false;
                _needToSave = false;
                ClearSavedData();

                additional_information = informationTextareaObservation.getText().toString();

                User selectedNextSteps = (User) foremantextObservation.getItemAtPosition(foremantextObservation.getSelectedItemPosition());
                // Position 0 of the foreman spinner counts as no foreman. In that case foreman is
                // 0 and no foreman_id parameter is sent.
                if (foremantextObservation.getSelectedItemPosition() > 0)
                    foreman = selectedNextSteps.get_id();
                else
                    foreman = 0;

                Building selectedBuilding = (Building) selectBuildingObservation.getItemAtPosition(selectBuildingObservation.getSelectedItemPosition());
                building_id = String.valueOf(selectedBuilding.get_id());

                Floor selectedFloor = (Floor) listfloorsObservation.getItemAtPosition(listfloorsObservation.getSelectedItemPosition());

                correctionDate = inputDateCorrectionObservation.getText().toString();

                String affectedEmployee_names = selectedAffectedEmployeeObservation.getText().toString();
                String[] affected_names_id = affectedEmployee_names.split("-");

                // Uses the same number-dash-name parsing as the incident: "1234 - Name" gives
                // "1234", and the text needs a character before the first dash.
                affected_user_id = affected_names_id[0].substring(0, affected_names_id[0].length() - 1);
                newsflash_allowed = newsFlashCheckbox_observation.isChecked() ? "1" : "0";


                // getSelectedItem is used here, which gives the same item as looking up the
                // selected position.
                SubJobsite selectedJobsite = (SubJobsite) selectSubJobsite.getSelectedItem();
                subjobsite_id = String.valueOf(selectedJobsite.get_id());

                Priority selectedPriority = (Priority) selectPriorityObservation.getItemAtPosition(selectPriorityObservation.getSelectedItemPosition());
                app_case_priority_id = selectedPriority.get_id();


                if (!_connDetector.isConnectingToInternet()) {


                    AlertDialog.Builder internetConDialog = new AlertDialog.Builder(NewIssue.this);
                    internetConDialog.setTitle("No Internet Connection");
                    internetConDialog.setMessage("Would you like to save current report and submit when data connection is available");
                    internetConDialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Observation drafts take their ids from Observation.getLastId, a
                            // sequence separate from the incident drafts.
                            long previousId = Observation.getLastId();
                            long currentObservationId = previousId + 1;
                            makeObservationOffline(true, currentObservationId);
                            saveImageToDraf(currentObservationId, true);

                        }
                    });

                    internetConDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            NewIssue.this.dialog.dismiss();
                            dialog.cancel();
                        }
                    });

                    internetConDialog.show();
                } else {

                    // The observation's correction date is parsed from month/day/year and sent
                    // with a time part. Because only the date is parsed, the time is always
                    // 00:00:00.
                    SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    SimpleDateFormat inlineFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                    Log.i("AFFECTED USER ID", affected_user_id);
                    try {

                        // Use the most specific safety code that has been selected
                        SafetyCode selectedCode = (SafetyCode) selectOshaSubDynamicObservation.getItemAtPosition(selectOshaSubDynamicObservation.getSelectedItemPosition());
                        if (selectedCode.get_id() == -1) {
                            selectedCode = (SafetyCode) selectOshaSubObservation.getItemAtPosition(selectOshaSubObservation.getSelectedItemPosition());
                            if (selectedCode.get_id() == -1)
                                selectedCode = (SafetyCode) selectOshaObservation.getItemAtPosition(selectOshaObservation.getSelectedItemPosition());

                        }


                        // Only this parse can throw, and it happens before params is built, so a
                        // bad date sends nothing.
                        String correction_date = myFormat.format(inlineFormat.parse(correctionDate));
                        Log.i("CORRECTION DATE", correction_date);
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("token", prefs.getString("token", ""));
                        params.put("action", "issue create");

                        params.put("affected_user_employee_number", affected_user_id);

                        params.put("building_id", building_id);
                        params.put("floor_id", String.valueOf(selectedFloor.get_id()));
                        params.put("app_case_type_id", String.valueOf(app_case_type_id));
                        params.put("app_case_sf_code_id", String.valueOf(selectedCode.get_id()));
                        params.put("app_case_priority_id", String.valueOf(app_case_priority_id));
                        // additional_information was read from the observation text area above and
                        // is Base64 encoded like the incident summary.
                        params.put("additional_information", Base64.encodeToString(additional_information.getBytes(), Base64.DEFAULT));
                        // trade_id and app_case_type_id are read from fields; this method does not
                        // set them.
                        params.put("trade_id", trade_id);

                        if (foremantextObservation.getSelectedItemPosition() > 0) {
                            params.put("foreman_id", String.valueOf(foreman));
                        }

                        params.put("correction_date", correction_date);
                        params.put("coaching_provider", coachingProvider.getText().toString());
                        params.put("newsflash", newsflash_allowed);
                        // A sub-jobsite id of "0" is left out of the request entirely instead of
                        // being sent.
                        if (!subjobsite_id.equals("0")) {
                            params.put("subjobsite_id", subjobsite_id);
                        }
                        if (imagesPaths.size() > 0) {
                            params.put("photo", getImagePathList());
                        }
                        // Assumes selectedContractor has been set; its id is sent regardless of
                        // the affected-employee selection.
                        params.put("contractor_id", String.valueOf(selectedContractor.get_id()));

                        new UploadPhotosAndIssueAsyncTask(mContext, NewIssue.this, params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } catch (ParseException e) {
                        // On a parse failure the observation path only logs. It shows no toast and
                        // records no analytics event.
                        e.printStackTrace();
                        Log.e("PARSE ERROR", e.getMessage());
                    }
                }

            }
        });
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

}
