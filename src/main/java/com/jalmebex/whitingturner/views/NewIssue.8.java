/*
 * Keeps the state of a report-entry screen that serves four case types chosen by app_case_type_id:
 * types 1 and 2 share one group of widgets, type 3 uses the incident widgets and type 4 the
 * observation widgets. Picker callbacks such as selectedEmployee and selectedIncidents write the
 * chosen names into the labels of the active type and show or hide the repeat-offender labels. On
 * each pause while _needToSave is true, the widgets of the active group are written as one JSON
 * string under the "savedData" preference key, replacing the previous draft. The GetSaved* helpers
 * read values back from the parsed savedData field, and AutoSaveData lets the user keep or drop
 * that draft before the screen closes.
 */
package com.jalmebex.whitingturner.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.jalmebex.whitingturner.IAffectedEmployee;
import com.jalmebex.whitingturner.IContractor;
import com.jalmebex.whitingturner.IIncident;
import com.jalmebex.whitingturner.Issue;
import com.jalmebex.whitingturner.ReportCategory;
import com.jalmebex.whitingturner.asynctask.WebServiceCallback;
import com.jalmebex.whitingturner.model.Building;
import com.jalmebex.whitingturner.model.Contractor;
import com.jalmebex.whitingturner.model.Floor;
import com.jalmebex.whitingturner.model.Priority;
import com.jalmebex.whitingturner.model.SafetyCode;
import com.jalmebex.whitingturner.model.SubJobsite;
import com.jalmebex.whitingturner.model.Trade;
import com.jalmebex.whitingturner.model.User;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives selections through the interfaces it implements; the public selection methods below
 * push the picked values into the form widgets for the current case type.
 */
public class NewIssue extends AppCompatActivity implements WebServiceCallback, View.OnClickListener, IAffectedEmployee, IContractor, IIncident {

    private ProgressDialog dialog;
    /**
     * Holds the draft under the "savedData" key; it must be set before Save, ClearSavedData or
     * GetSavedData run, since all three dereference it.
     */
    private SharedPreferences prefs;

    private Issue issue;
    private EditText DateReportedIncident;
    private EditText TimeOfIncident;
    private EditText summaryTextareaIncident, informationTextareaObservation, textAdditional;
    private Spinner selectSubJobsite, selectSubsection, selectDinamicSubsection;
    private Spinner selectOshaSubIncident, selectOshaSubDynamicIncident;
    private Spinner selectOshaSubObservation, selectOshaSubDynamicObservation;
    private Spinner selectOshaObservation, selectPriorityObservation;
    private Spinner listOshaWt, lisbuildingsIncident;
    /**
     * Contractor picked for types 1, 2 and 4, for the incident's affected party (I) and for its
     * responsible party (IR); Save stores only their ids.
     */
    private Contractor selectedContractorI, selectedContractorIR, selectedContractor;
    /**
     * Parsed draft that the GetSaved* helpers dereference without a null check, so it must hold an
     * object before any of them is called.
     */
    private JSONObject savedData;
    private EditText textContractorIDIncident, textEmployeeIncident;
    private EditText textResponsibleCompanyIncident, textResponsibleEmployeeIncident;
    private CheckBox newsFlashCheckbox_violation;
    private CheckBox newsFlashCheckbox_observation;
    private Spinner foremantextObservation;
    private EditText coachingProvider;
    private EditText inputDateCorrectionObservation;
    private Spinner selectCategory, listTradeIncident;
    /**
     * When non-empty, Save stores getImagePathList() under "photo"; otherwise "photo" is an empty
     * string.
     */
    private ArrayList<String> imagesPaths = new ArrayList<String>();
    /**
     * Set to true after every pause that writes a draft.
     */
    private boolean showReportChangeAlert = false;
    private TextView mRepeatOffender, mRepeatOffenderIncident;
    private Spinner listfloorRecgViolation, listfloorsObservation;

    private Spinner selectBuilding, selectBuildingObservation;
    private EditText correctionDateInputIncident;
    private EditText inputDateCorrection;

    private TextView selectedAffectedEmployee, selectedContractorTv, selectedAffectedEmployeeIncident, selectedResponsibleEmployeeIncident, selectedAffectedEmployeeObservation, selectedContractorTvIncident, selectedContractorTvObservation, selectedResponsiblePersonTvIncident;
    private Spinner selectTrade, selectTradeObservation, selectOsha, selectRecgViolationPriority;
    private TextView selectedTvIncidents;

    /**
     * Picks which widget group Save reads: 1 and 2 the issue widgets, 3 the incident widgets, 4
     * the observation widgets; GetSavedIssueType overwrites it from the draft.
     */
    private int app_case_type_id;
    private List<String> selectedIncidents;
    private Spinner affectedPartySelector, responsiblePartySelector;

    /**
     * Only the Discard button clears this, so that the pause caused by finish() writes no new
     * draft.
     */
    private boolean _needToSave = true;

    /**
     * Shows the chosen incident types joined with ", ", so ["Fall", "Cut"] becomes "Fall, Cut",
     * then reloads the employee list on the UI thread for type 1 or 2 (issue) or type 4
     * (observation); type 3 gets no reload here.
     */
    public void selectedIncidents(List<String> _selected) {
        ReportCategory category = (ReportCategory)selectCategory.getSelectedItem();
        selectedIncidents = _selected;
        String joined = TextUtils.join(", ", _selected);
        selectedTvIncidents.setText(joined);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Branches on app_case_type_id, not on the category read into the local above.
                if (app_case_type_id == 1 || app_case_type_id == 2) {
                    //issue
                    fillDataEmployees();
                } else if (app_case_type_id == 4) {
                    //observation
                    fillDataEmployeesObservation();
                }
            }
        });
    }

    /**
     * Branches on the id of the selected category. Both repeat-offender labels are hidden first so
     * that a result from an earlier pick does not stay on screen; a label is shown again only when
     * GetAllRelatedIssues(fio, true) returns at least one issue, and only for ids 1 and 3. For id
     * 2 the name is shown with no check, and for id 3 the name is not written to any label.
     */
    public void selectedEmployee(String fio) {
        ReportCategory category = (ReportCategory)selectCategory.getSelectedItem();
        mRepeatOffender.setVisibility(View.GONE);
        mRepeatOffenderIncident.setVisibility(View.GONE);

        if (category.getId() == 1 || category.getId() == 2) {
            // Issue
            selectedAffectedEmployee.setText(fio);

            if (category.getId() == 1 && GetAllRelatedIssues(fio, true).size() > 0) {
                mRepeatOffender.setVisibility(View.VISIBLE);
            }
        } else if (category.getId() == 3) {
            // Incident
            if (GetAllRelatedIssues(fio, true).size() > 0) {
                mRepeatOffenderIncident.setVisibility(View.VISIBLE);
            }
        } else if (category.getId() == 4) {
            // Observation
            selectedAffectedEmployeeObservation.setText(fio);
        }
    }

    /**
     * Same as the one-argument form for ids 1, 2 and 4, but for id 3 it writes the name instead of
     * checking for repeats: tag 0 fills the affected-employee label and any other tag fills the
     * responsible-employee label.
     */
    public void selectedEmployee(String fio, int tag) {
        ReportCategory category = (ReportCategory)selectCategory.getSelectedItem();
        mRepeatOffender.setVisibility(View.GONE);
        mRepeatOffenderIncident.setVisibility(View.GONE);

        if (category.getId() == 1 || category.getId() == 2) {
            selectedAffectedEmployee.setText(fio);

            if (category.getId() == 1 && GetAllRelatedIssues(fio, true).size() > 0) {
                mRepeatOffender.setVisibility(View.VISIBLE);
            }
        } else if (category.getId() == 3) {
            // Incident
            if (tag == 0) {
                selectedAffectedEmployeeIncident.setText(fio);
            } else {
                selectedResponsibleEmployeeIncident.setText(fio);
            }
        } else if (category.getId() == 4) {
            selectedAffectedEmployeeObservation.setText(fio);
        }
    }


    /**
     * Lists the related issues as "id - type name"; an issue with id 57 and type 3 becomes "57 -
     * Incident". Tapping a row opens IncidentDetail with the "incident" extra for type 3 and
     * IssueDetail with the "issue" extra for any other type. When the list is empty, no dialog is
     * shown.
     */
    private void CheckRepeatOffender(String fio) {
        // Declared final because the click listener below reads it to map the tapped row back to
        // its Issue.
        final ArrayList<Issue> issues = GetAllRelatedIssues(fio, false);

        if (issues.size() > 0) {
            String[] arr = new String[issues.size()];
            int index = 0;
            for (Issue i : issues) {
                String type = GetTypeName(i.getAppCaseType());
                arr[index] = i.get_id() + " - " + type;
                index++;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Repeat Offender!")
                    .setItems(arr, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Issue i = issues.get(which);
                            if (i.getAppCaseType() == 3) {
                                Intent intent5 = new Intent(NewIssue.this, IncidentDetail.class);
                                intent5.putExtra("incident", i);
                                NewIssue.this.startActivity(intent5);
                            } else {
                                Intent intent5 = new Intent(NewIssue.this, IssueDetail.class);
                                intent5.putExtra("issue", i);
                                NewIssue.this.startActivity(intent5);
                            }
                        }
                    });
            // Only closes the dialog.
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            AlertDialog alert = builder.create();
            // Styles the item list with thin dark-gray dividers before the dialog is shown.
            ListView listView = alert.getListView();
            listView.setDivider(new ColorDrawable(Color.DKGRAY));
            listView.setDividerHeight(1);
            listView.setCacheColorHint(Color.BLACK);

            alert.show();
        }
    }

    /**
     * Names the four known case types; any other id comes back as its digits, so 7 gives "7".
     */
    private String GetTypeName(int typeId) {
        switch (typeId) {
            case 1:
                return "Violation";
            case 2:
                return "Recognition";
            case 3:
                return "Incident";
            case 4:
                return "Observation";
            default:
                return "" + typeId;
        }
    }

    @Override
    protected void onPause() {
        // The old draft is removed before Save so that only the latest form state is stored; if
        // Save hits a JSONException it clears again, and no draft remains.
        if (_needToSave) {
            ClearSavedData();
            Save();
            showReportChangeAlert = true;
        }
        super.onPause();
    }

    // Stores the current form state in the shared preferences so it can be restored later
    private void Save() {
        // Keys shared by all types are written first, then only the keys of the group chosen by
        // app_case_type_id, so a type switch never mixes fields from two groups.
        try {
            JSONObject newData = new JSONObject();
            // Always written, so a restore can tell which widget group the other keys belong to.
            newData.put("app_case_type_id", app_case_type_id);

            if (selectedContractor != null) {
                newData.put("selectedcontractor", String.valueOf(selectedContractor.get_id()));
            }

            // Needs a selected sub-jobsite: the cast result is dereferenced at once, and a
            // NullPointerException here is not caught by the JSONException handler.
            Long subJobsiteId = ((SubJobsite)selectSubJobsite.getSelectedItem()).get_id();
            if (!subJobsiteId.equals("0")) {
                newData.put("subjobsite_id", subJobsiteId);
            }

            //Photo
            newData.put("photo", "");
            if (imagesPaths.size() > 0) {
                newData.put("photo", getImagePathList());
            }

            if (app_case_type_id == 1 || app_case_type_id == 2) {
                //issue
                Priority priority = (Priority)selectRecgViolationPriority.getItemAtPosition(selectRecgViolationPriority.getSelectedItemPosition());
                if (priority != null) {
                    newData.put("app_case_priority_id", priority.get_id());
                }
                // Raw text of the date field is stored as typed, with no parsing.
                newData.put("correction_date", inputDateCorrection.getText().toString());

                Building building = (Building)selectBuilding.getItemAtPosition(selectBuilding.getSelectedItemPosition());
                if (building != null) {
                    newData.put("building_id", building.get_id());
                }

                Floor floor = (Floor)listfloorRecgViolation.getItemAtPosition(listfloorRecgViolation.getSelectedItemPosition());
                if (floor != null) {
                    newData.put("floor_id", floor.get_id());
                }
                // The contractor and affected employee are stored as the text of their labels, not
                // as ids.
                newData.put("contractor", selectedContractorTv.getText().toString());
                newData.put("affected_user_employee_number", selectedAffectedEmployee.getText().toString());

                Trade trade = (Trade)selectTrade.getItemAtPosition(selectTrade.getSelectedItemPosition());
                if (trade != null) {
                    newData.put("trade_id", trade.get_id());
                }

                SafetyCode safety = (SafetyCode)selectOsha.getItemAtPosition(selectOsha.getSelectedItemPosition());
                if (safety != null) {
                    // Safety-code ids are stored as strings, while the building, floor, trade and
                    // priority ids are stored as numbers.
                    newData.put("app_case_osha_sf_code_id", String.valueOf(safety.get_id()));
                }

                safety = (SafetyCode)selectSubsection.getItemAtPosition(selectSubsection.getSelectedItemPosition());
                if (safety != null) {
                    newData.put("app_case_oshasub_sf_code_id", String.valueOf(safety.get_id()));
                }

                safety = (SafetyCode)selectDinamicSubsection.getItemAtPosition(selectDinamicSubsection.getSelectedItemPosition());
                if (safety != null) {
                    newData.put("app_case_oshasubdynamic_sf_code_id", String.valueOf(safety.get_id()));
                }

                if (textAdditional != null) {
                    String info_text = textAdditional.getText().toString();
                    if (info_text != null && info_text != "") {
                        // Encodes the text's bytes in the platform default charset; Base64.DEFAULT
                        // inserts line breaks into long output.
                        newData.put("additional_information", Base64.encodeToString(info_text.getBytes(),
                                Base64.DEFAULT));
                    }
                }
                // Checkbox state becomes "1" or "0".
                newData.put("newsflash", newsFlashCheckbox_violation.isChecked() ? "1" : "0");
            } else if (app_case_type_id == 3) {
                //incident
                newData.put("type_of_incident", selectedTvIncidents.getText().toString());
                newData.put("incident_date", correctionDateInputIncident.getText().toString());
                newData.put("time_of_incident", TimeOfIncident.getText().toString());
                newData.put("reported_date", DateReportedIncident.getText().toString());

                Building building = (Building)lisbuildingsIncident.getItemAtPosition(lisbuildingsIncident.getSelectedItemPosition());
                if (building != null) {
                    newData.put("building_id", building.get_id());
                }

                Trade trade = (Trade)listTradeIncident.getItemAtPosition(listTradeIncident.getSelectedItemPosition());
                if (trade != null) {
                    newData.put("trade_id", trade.get_id());
                }

                SafetyCode safety = (SafetyCode)listOshaWt.getItemAtPosition(listOshaWt.getSelectedItemPosition());
                if (safety != null) {
                    newData.put("app_case_osha_sf_code_id", String.valueOf(safety.get_id()));
                }

                safety = (SafetyCode)selectOshaSubIncident.getItemAtPosition(selectOshaSubIncident.getSelectedItemPosition());
                if (safety != null) {
                    newData.put("app_case_oshasub_sf_code_id", String.valueOf(safety.get_id()));
                }

                safety = (SafetyCode)selectOshaSubDynamicIncident.getItemAtPosition(selectOshaSubDynamicIncident.getSelectedItemPosition());
                if (safety != null) {
                    newData.put("app_case_oshasubdynamic_sf_code_id", String.valueOf(safety.get_id()));
                }

                // The spinner position itself is stored: 2 takes the typed company and person
                // fields, 1 takes the labels filled from the pickers, and 0 stores only the
                // position.
                newData.put("is_affected_party", affectedPartySelector.getSelectedItemPosition());
                if (affectedPartySelector.getSelectedItemPosition() == 2) {
                    newData.put("affected_company_name", textContractorIDIncident.getText().toString());
                    newData.put("affected_person_name", textEmployeeIncident.getText().toString());
                } else if (affectedPartySelector.getSelectedItemPosition() == 1) {
                    newData.put("affected_person_name", selectedAffectedEmployeeIncident.getText().toString());
                    newData.put("affected_company_name", selectedContractorTvIncident.getText().toString());
                    if (selectedContractorI != null) {
                        // Key spelling must match exactly wherever the draft is read back.
                        newData.put("selectedcontrctorI", String.valueOf(selectedContractorI.get_id()));
                    }
                }

                // Same position scheme as the affected party: 2 uses the typed responsible fields,
                // 1 uses the picker labels.
                newData.put("is_responsible_party", responsiblePartySelector.getSelectedItemPosition());
                if (responsiblePartySelector.getSelectedItemPosition() == 2) {
                    newData.put("responsible_contractor_name_damage", textResponsibleCompanyIncident.getText().toString());
                    newData.put("responsible_person_name_damage", textResponsibleEmployeeIncident.getText().toString());
                } else if (responsiblePartySelector.getSelectedItemPosition() == 1) {
                    // At position 1 the responsible contractor name comes from
                    // selectedResponsiblePersonTvIncident, which SetContractor fills with the
                    // contractor name.
                    newData.put("responsible_contractor_name_damage", selectedResponsiblePersonTvIncident.getText().toString());
                    newData.put("responsible_person_name_damage", selectedResponsibleEmployeeIncident.getText().toString());
                    if (selectedContractorIR != null) {
                        newData.put("selectedcontrctorIR", String.valueOf(selectedContractorIR.get_id()));
                    }
                }

                if (summaryTextareaIncident != null) {
                    String summary_text = summaryTextareaIncident.getText().toString();
                    // The incident summary goes under the same "additional_information" key the
                    // other types use for their extra text.
                    if (summary_text != null && summary_text != "") {
                        newData.put("additional_information", Base64.encodeToString(summary_text.getBytes(),
                                Base64.DEFAULT));
                    }
                }
            } else if (app_case_type_id == 4) {
                //observation
                Priority priority = (Priority)selectPriorityObservation.getItemAtPosition(selectPriorityObservation.getSelectedItemPosition());
                if (priority != null) {
                    newData.put("app_case_priority_id", priority.get_id());
                }
                // Correction date is taken from the observation's own date field, not from
                // inputDateCorrection.
                newData.put("correction_date", inputDateCorrectionObservation.getText().toString());

                Building building = (Building)selectBuildingObservation.getItemAtPosition(selectBuildingObservation.getSelectedItemPosition());
                if (building != null) {
                    newData.put("building_id", building.get_id());
                }

                Floor floor = (Floor)listfloorsObservation.getItemAtPosition(listfloorsObservation.getSelectedItemPosition());
                if (floor != null) {
                    newData.put("floor_id", floor.get_id());
                }
                newData.put("contractor", selectedContractorTvObservation.getText().toString());
                newData.put("affected_user_employee_number", selectedAffectedEmployeeObservation.getText().toString());

                User user = (User)foremantextObservation.getItemAtPosition(foremantextObservation.getSelectedItemPosition());
                // Position 0 counts as no foreman and stores 0; user is dereferenced only when the
                // position is above 0.
                if (foremantextObservation.getSelectedItemPosition() > 0) {
                    newData.put("foreman_id", user.get_id());
                } else {
                    newData.put("foreman_id", 0);
                }

                Trade trade = (Trade)selectTradeObservation.getItemAtPosition(selectTradeObservation.getSelectedItemPosition());
                if (trade != null) {
                    newData.put("trade_id", trade.get_id());
                }

                SafetyCode safety = (SafetyCode)selectOshaObservation.getItemAtPosition(selectOshaObservation.getSelectedItemPosition());
                if (safety != null) {
                    newData.put("app_case_osha_sf_code_id", String.valueOf(safety.get_id()));
                }

                safety = (SafetyCode)selectOshaSubObservation.getItemAtPosition(selectOshaSubObservation.getSelectedItemPosition());
                if (safety != null) {
                    newData.put("app_case_oshasub_sf_code_id", String.valueOf(safety.get_id()));
                }

                safety = (SafetyCode)selectOshaSubDynamicObservation.getItemAtPosition(selectOshaSubDynamicObservation.getSelectedItemPosition());
                if (safety != null) {
                    newData.put("app_case_oshasubdynamic_sf_code_id", String.valueOf(safety.get_id()));
                }

                if (informationTextareaObservation != null) {
                    String info_text = informationTextareaObservation.getText().toString();
                    if (info_text != null && info_text != "") {
                        newData.put("additional_information", Base64.encodeToString(info_text.getBytes(),
                                Base64.DEFAULT));
                    }
                }
                // Coaching provider is stored as plain text, unlike the Base64-encoded information
                // text.
                newData.put("coaching_provider", coachingProvider.getText().toString());
                // Observation uses its own newsflash checkbox, stored as "1" or "0".
                newData.put("newsflash", newsFlashCheckbox_observation.isChecked() ? "1" : "0");
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("savedData", newData.toString());
            // commit writes at once, so the draft is stored before onPause calls super.
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
            // Removes any draft so that no stale data survives a failed write.
            ClearSavedData();
        }
    }

    /**
     * Save keeps _needToSave true, so the pause caused by finish() writes the draft through
     * onPause. Discard clears the flag before finish() and deletes the stored draft; that order
     * stops the pause from writing it back.
     */
    private void AutoSaveData() {
        Log.d("AutoSaveData", "Started");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Do you want to save the record?");
        builder.setPositiveButton("Save", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface _dialog, int id) {
                _dialog.cancel();
                finish();
            }
        });
        builder.setNegativeButton("Discard", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface _dialog, int id) {
                _needToSave = false;
                ClearSavedData();
                _dialog.cancel();
                finish();
            }
        });
        builder.show();
        Log.d("AutoSaveData", "Ended");
    }

    /**
     * Single-button message dialog; OK only closes it.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Removes only the "savedData" key and commits at once.
     */
    private void ClearSavedData() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("savedData");
        editor.commit();
    }

    /**
     * Returns null when the key is absent or empty, or when its text does not parse as a JSON
     * object.
     */
    private JSONObject GetSavedData() {
        String resultData = prefs.getString("savedData", "");
        try {
            if (!TextUtils.isEmpty(resultData)) {
                return new JSONObject(resultData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns 1 when the key is absent or not an integer; unlike GetSavedIssueType there is no
     * range check, so a stored 9 comes back as 9.
     */
    private int GetSavedIssueTypeId() {
        if (savedData.has("app_case_type_id")) {
            try {
                return savedData.getInt("app_case_type_id");
            } catch (JSONException e) {
                e.printStackTrace();
                return 1;
            }
        }
        return 1;
    }

    /**
     * Also sets app_case_type_id. An id from 1 to 4 keeps its name; a missing, unparseable or
     * out-of-range id such as 0 or 5 sets the type to 1 and returns "Violation".
     */
    private String GetSavedIssueType() {
        if (savedData.has("app_case_type_id")) {
            int typeId = 0;
            try {
                typeId = savedData.getInt("app_case_type_id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (typeId > 0 && typeId < 5) {
                app_case_type_id = typeId;
                return GetTypeName(typeId);
            }
        }
        app_case_type_id = 1;
        return "Violation";
    }

    /**
     * Returns 0 for a missing or non-integer value. org.json's getInt also accepts numeric
     * strings, so ids saved with String.valueOf, such as "12", read back as 12. "causation_factor"
     * is removed after a read, so a second call for it returns 0.
     */
    private int GetSavedFieldId(String name) {
        if (savedData.has(name)) {
            int id = 0;
            try {
                id = savedData.getInt(name);
                if (name.equals("causation_factor")) {
                    savedData.remove(name);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return id;
        }
        return 0;
    }

    /**
     * Long form of the same lookup with the same defaults of 0, but it never removes a key.
     */
    private Long GetSavedFieldLongId(String name) {
        if (savedData.has(name)) {
            long id = 0;
            try {
                id = savedData.getLong(name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return id;
        }
        return 0L;
    }

    /**
     * A null or empty name is ignored, so an empty restored field leaves the label unchanged. For
     * an incident the same name goes to both the affected and the responsible employee labels.
     */
    private void SetAffectedEmployee(int typeId, String fio) {
        if (!TextUtils.isEmpty(fio)) {
            if (typeId == 1 || typeId == 2) {
                selectedAffectedEmployee.setText(fio);
            } else if (typeId == 3) {
                // Incident
                selectedAffectedEmployeeIncident.setText(fio);
                selectedResponsibleEmployeeIncident.setText(fio);
            } else if (typeId == 4) {
                selectedAffectedEmployeeObservation.setText(fio);
            }
        }
    }

    /**
     * Same rules as SetAffectedEmployee; for an incident the name fills both the
     * affected-contractor label and the responsible-contractor label.
     */
    private void SetContractor(int typeId, String name) {
        if (!TextUtils.isEmpty(name)) {
            if (typeId == 1 || typeId == 2) {
                selectedContractorTv.setText(name);
            } else if (typeId == 3) {
                // Incident
                selectedContractorTvIncident.setText(name);
                selectedResponsiblePersonTvIncident.setText(name);
            } else if (typeId == 4) {
                selectedContractorTvObservation.setText(name);
            }
        }
    }
}
