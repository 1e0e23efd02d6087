/*
 * Fills the issue form's spinners and picks a starting item in each once its adapter is ready.
 * Each FillSelectItemsInBackground task carries a list code (typeList). Its onPostExecute, which
 * AsyncTask runs on the UI thread, attaches the adapter to the task's spinner and then picks an
 * item in up to three passes. With no savedData it applies defaults. When extras mark an edit, it
 * copies values from whichever of issue, o, v, inc or recogn fits issue's text. When savedData
 * exists it restores ids read from it, last, so that choice wins over an edit-mode choice.
 */
package com.jalmebex.whitingturner.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import androidx.appcompat.app.AppCompatActivity;
import com.jalmebex.whitingturner.IAffectedEmployee;
import com.jalmebex.whitingturner.IContractor;
import com.jalmebex.whitingturner.IIncident;
import com.jalmebex.whitingturner.Issue;
import com.jalmebex.whitingturner.asynctask.WebServiceCallback;
import com.jalmebex.whitingturner.model.Area;
import com.jalmebex.whitingturner.model.BodyPart;
import com.jalmebex.whitingturner.model.Building;
import com.jalmebex.whitingturner.model.CausationFactors;
import com.jalmebex.whitingturner.model.Contractor;
import com.jalmebex.whitingturner.model.Floor;
import com.jalmebex.whitingturner.model.Incident;
import com.jalmebex.whitingturner.model.InjuryType;
import com.jalmebex.whitingturner.model.Observation;
import com.jalmebex.whitingturner.model.Priority;
import com.jalmebex.whitingturner.model.Recognition;
import com.jalmebex.whitingturner.model.ReportTopic;
import com.jalmebex.whitingturner.model.ReportType;
import com.jalmebex.whitingturner.model.SafetyCode;
import com.jalmebex.whitingturner.model.SubJobsite;
import com.jalmebex.whitingturner.model.Trade;
import com.jalmebex.whitingturner.model.User;
import com.jalmebex.whitingturner.model.Violation;
import org.json.JSONObject;

/**
 * The adapter fields below are the lists that the list-code branches search. Every search compares
 * display text from toString, never ids, and stops at the first item whose text matches. Two items
 * with the same text therefore always resolve to the lower index.
 */
public class NewIssue extends AppCompatActivity implements
        WebServiceCallback, View.OnClickListener, IAffectedEmployee, IContractor, IIncident {

    /**
     * Disabled by every task once extras mark the form as an edit, so the category cannot be
     * changed while editing.
     */
    private Spinner selectCategory;
    /**
     * Searched by list code 13 in both the edit and saved passes, against the report type found by
     * id.
     */
    private ArrayAdapter<ReportType> reportTypeAdapter;
    /**
     * Read at position 0 by the list code 12 default path, and only after the task's own adapter
     * proved non-empty. This assumes the task's spinner is this field, and the cast assumes it
     * holds Floor items.
     */
    private Spinner listfloorsIncident;
    /**
     * Searched by list code 4, against a safety code three getParentFromId steps above the stored
     * code id.
     */
    private ArrayAdapter<SafetyCode> oshaAdapter;
    /**
     * Searched by list code 5, against a safety code two getParentFromId steps above the stored
     * code id.
     */
    private ArrayAdapter<SafetyCode> subsectionAdapter;

    /**
     * Searched by list code 1; items are matched by building name.
     */
    private ArrayAdapter<Building> dataAdapter;
    /**
     * Searched by list code 2; items are matched by trade name.
     */
    private ArrayAdapter<Trade> tradeAdapter;
    /**
     * Searched by list code 3; items are matched against the text of the foreman user.
     */
    private ArrayAdapter<User> employeeAdapter;


    /**
     * Searched by list code 20. In the saved pass this needs both app_case_type_id and caseTypeId
     * to be 4.
     */
    private ArrayAdapter<Floor> floorObservationAdapter;
    /**
     * Searched by list code 21. In the saved pass this needs both app_case_type_id and caseTypeId
     * to be 1 or 2.
     */
    private ArrayAdapter<Floor> floorRecgViolationAdapter;
    /**
     * Searched by list code 14. In the saved pass this needs both case type values to be 3 and a
     * non-zero area id.
     */
    private ArrayAdapter<Area> areaAdapter;

    /**
     * Searched only by the saved pass, under list code 22, using the causation_factor key.
     */
    private ArrayAdapter<CausationFactors> listCausationAdapter;

    /**
     * Shared by list codes 6 and 10, which compare the record's getSfCode text directly, with no
     * parent lookups.
     */
    private ArrayAdapter<SafetyCode> dinamicSubsectionAdapter;

    /**
     * Searched by list code 7, against the topic that ReportTopic.getById returns.
     */
    private ArrayAdapter<ReportTopic> reportTopic;
    /**
     * Searched by list code 9, against the injury type that InjuryType.getById returns.
     */
    private ArrayAdapter<InjuryType> injuryAdapter;
    /**
     * Searched by list code 8, against the body part that BodyPart.getById returns.
     */
    private ArrayAdapter<BodyPart> bodypart;


    /**
     * The next four adapters back list codes 24, 25, 27 and 28. They repeat the three-step and
     * two-step parent climbs of codes 4 and 5 on other records.
     */
    private ArrayAdapter<SafetyCode> oshaIncidentAdapter;
    private ArrayAdapter<SafetyCode> subsectionIncidentAdapter;
    private ArrayAdapter<SafetyCode> oshaObservationAdapter;
    private ArrayAdapter<SafetyCode> subsectionObservationAdapter;

    /**
     * List codes 26 and 29 search these two, comparing code text with no parent lookups.
     */
    private ArrayAdapter<SafetyCode> dinamicIncidentSubsectionAdapter;
    private ArrayAdapter<SafetyCode> dinamicObservationSubsectionAdapter;

    /**
     * Searched by list code 12. In the saved pass this needs both case type values to be 3.
     */
    private ArrayAdapter<Floor> floorAdapter;

    /**
     * Searched by list code 11 in the edit pass only, against Contractor.getContractorById.
     */
    private ArrayAdapter<Contractor> contractorAdapter;

    private Context mContext;

    /**
     * When null, the default issue type is Violation. Otherwise its typeFormDefault string names
     * the default type, and the value edit turns on the edit pass and locks selectCategory.
     */
    private Bundle extras;
    /**
     * Its toString text (Violation, Recognition, Observation or Incident) decides which record
     * each edit-pass branch reads. It also replaces edit when the default issue type is chosen.
     */
    private Issue issue;
    private Observation o;
    private Violation v;
    /**
     * Read by edit-pass branches whose issue text is Incident, or any text not otherwise handled
     * in codes 1 and 2. Codes 24 to 26 read it without checking issue at all.
     */
    private Incident inc;
    /**
     * Read by the Violation/Recognition branches of the edit pass when issue's text is
     * Recognition.
     */
    private Recognition recogn;

    /**
     * Gates the saved pass: 1 or 2 for list codes 4 to 6 and 21, 3 for 12, 14 and 24 to 26, and 4
     * for 20 and 27 to 29. Several of these codes read the same saved key, so this value decides
     * which spinner family gets it.
     */
    private int app_case_type_id;

    /**
     * Null means the default pass runs. Non-null skips the defaults, apart from the empty-floor
     * case, and runs the restore pass at the end of every task.
     */
    private JSONObject savedData;

    /**
     * AsyncTask with no input or progress type whose result is the adapter to attach. The fields
     * hold what onPostExecute needs to place that adapter and preselect an item.
     */
    private class FillSelectItemsInBackground extends AsyncTask<Void, Void, ArrayAdapter> {

        /**
         * Compared together with app_case_type_id in the saved floor and area branches, so a saved
         * floor_id or area_id reaches only tasks built for the matching case type.
         */
        private int caseTypeId;
        /**
         * The spinner that receives the adapter; every setSelection index refers to positions in
         * that adapter.
         */
        private Spinner list;
        /**
         * Chooses the branch in each pass, and thus which adapter field is searched. A code with
         * no branch in a pass does nothing there: e.g. 11 appears only in the edit pass, and 15,
         * 22 and 30 only in the saved pass.
         */
        private int typeList;
        private Long parentId;
        private Context mContext;

        public FillSelectItemsInBackground(int caseTypeId, Spinner list, int typeList, Long parentId, Context mContext)
        {
            this.caseTypeId = caseTypeId;
            this.list = list;
            this.typeList = typeList;
            this.parentId = parentId;
            this.mContext = mContext;
        }

        /**
         * The whole body sits in one try block. The first exception, whether from a lookup, a cast
         * or a null string, ends every later step for this spinner. Whatever adapter, enabled
         * state and selection were already set stay as they are.
         */
        @Override
        protected void onPostExecute(ArrayAdapter arrayAdapter) {

            try {
                super.onPostExecute(arrayAdapter);

                // The adapter is attached before any selection, so each index found below matches
                // this adapter's items.
                list.setAdapter(arrayAdapter);

                // Enabled state follows the contents each time: an empty list disables the
                // spinner, and a later task with items re-enables it.
                if(arrayAdapter.isEmpty())
                    list.setEnabled(false);
                else
                    list.setEnabled(true);

                //ustawienie domyslnych wartosci
                if(NewIssue.this.savedData == null)
                {
                    // Starts the area load for the first floor in listfloorsIncident. With no
                    // floors fillDataArea still runs, with -1 in place of a floor id.
                    if (typeList == 12) {
                        if (!arrayAdapter.isEmpty()) {
                            Floor s = (Floor) listfloorsIncident.getItemAtPosition(0);
                            fillDataArea(s.get_id());
                        } else {
                            fillDataArea((long) -1);
                        }
                    } else if (typeList == 0) {
                        // With extras, the wanted type comes from typeFormDefault, and edit is
                        // swapped for issue's own text. For example, editing an Incident searches
                        // for the item whose text is Incident.
                        if (extras != null) {
                            String typeForm = extras.getString("typeFormDefault");
                            if (typeForm.equals("edit"))
                                typeForm = issue.toString();

                            for (int i = 0; i < arrayAdapter.getCount(); i++) {
                                if (typeForm.equals(arrayAdapter.getItem(i).toString())) {
                                    list.setSelection(i);
                                    break;
                                }
                            }
                        } else {
                            // Without extras the Violation item is preselected. If no item has
                            // that text, the spinner keeps the selection it got from setAdapter.
                            for (int i = 0; i < arrayAdapter.getCount(); i++) {
                                if ("Violation".equals(arrayAdapter.getItem(i).toString())) {
                                    list.setSelection(i);
                                    break;
                                }
                            }
                        }
                    }
                }
                else
                {
                    // With saved data the defaults are skipped. An empty floor list still calls
                    // fillDataArea with -1, as the default path does.
                    if (typeList == 12 && arrayAdapter.isEmpty()) {
                        fillDataArea((long) -1);
                    }
                }

                // The edit pass runs whether or not saved data exists, so the saved pass below can
                // override what it picks. The check calls equals on typeFormDefault, so a missing
                // value throws and the catch ends the method.
                if (extras != null && extras.getString("typeFormDefault").equals("edit")) {
                    selectCategory.setEnabled(false);
                    switch (typeList) {
                        case 1:

                            // Violation and Recognition share one loop that tests issue's text on
                            // every item. Observation reads o, and any other text, Incident
                            // included, reads inc.
                            if (issue.toString().equals("Violation") || issue.toString().equals("Recognition")) {
                                for (int i = 0; i < dataAdapter.getCount(); i++) {
                                    if (issue.toString().equals("Violation")) {
                                        if (v.getBuildingName().equals(dataAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    } else if (issue.toString().equals("Recognition")) {
                                        if (recogn.getBuildingName().equals(dataAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            } else if (issue.toString().equals("Observation")) {
                                for (int i = 0; i < dataAdapter.getCount(); i++) {
                                    if (o.getBuildingName().equals(dataAdapter.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            } else {
                                for (int i = 0; i < dataAdapter.getCount(); i++) {
                                    if (inc.getBuildingName().equals(dataAdapter.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            break;
                        case 2:

                            // Same three-way split as list code 1, comparing trade names.
                            if (issue.toString().equals("Violation") || issue.toString().equals("Recognition")) {
                                for (int i = 0; i < tradeAdapter.getCount(); i++) {
                                    if (issue.toString().equals("Violation")) {
                                        if (v.getTradeName().equals(tradeAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    } else if (issue.toString().equals("Recognition")) {
                                        if (recogn.getTradeName().equals(tradeAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            } else if (issue.toString().equals("Observation")) {
                                for (int i = 0; i < tradeAdapter.getCount(); i++) {
                                    if (o.getTradeName().equals(tradeAdapter.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            } else {
                                for (int i = 0; i < tradeAdapter.getCount(); i++) {
                                    if (inc.getTradeName().equals(tradeAdapter.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            break;
                        case 3:

                            // Only Violation, Recognition and Observation are handled, so another
                            // issue text leaves the employee selection as it was. The > 0 test
                            // means User.getById is never called for a foreman id of 0 or less.
                            if (issue.toString().equals("Violation") || issue.toString().equals("Recognition")) {
                                for (int i = 0; i < employeeAdapter.getCount(); i++) {
                                    if (issue.toString().equals("Violation")) {
                                        if (v.getForeman()>0 && User.getById(v.getForeman()).toString().equals(employeeAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    } else if (issue.toString().equals("Recognition")) {
                                        if (recogn.getForeman()>0 && User.getById(recogn.getForeman()).toString().equals(employeeAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            } else if (issue.toString().equals("Observation")) {
                                for (int i = 0; i < employeeAdapter.getCount(); i++) {
                                    if (o.getForeman() > 0 && User.getById(o.getForeman()).toString().equals(employeeAdapter.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            break;
                        case 4:

                            // Three chained getParentFromId calls each take the previous result's
                            // getParent_id. Example: A comes from getSfCodeId, B from A's parent
                            // id, C from B's parent id, and C's text is matched. Code 5 stops at
                            // B, and code 6 matches the code text itself.
                            if (issue.toString().equals("Violation") || issue.toString().equals("Recognition")) {
                                for (int i = 0; i < oshaAdapter.getCount(); i++) {
                                    if (issue.toString().equals("Violation")) {
                                        if (SafetyCode.getParentFromId(SafetyCode.getParentFromId(SafetyCode.getParentFromId(v.getSfCodeId()).getParent_id()).getParent_id()).toString().equals(oshaAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    } else if (issue.toString().equals("Recognition")) {
                                        if (SafetyCode.getParentFromId(SafetyCode.getParentFromId(SafetyCode.getParentFromId(recogn.getSfCodeId()).getParent_id()).getParent_id()).toString().equals(oshaAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            }

                            break;
                        case 5:

                            // Two-step version of the climb in code 4: the text of the second
                            // getParentFromId result is matched.
                            if (issue.toString().equals("Violation") || issue.toString().equals("Recognition")) {
                                for (int i = 0; i < subsectionAdapter.getCount(); i++) {
                                    if (issue.toString().equals("Violation")) {
                                        if (SafetyCode.getParentFromId(SafetyCode.getParentFromId(v.getSfCodeId()).getParent_id()).toString().equals(subsectionAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    } else if (issue.toString().equals("Recognition")) {
                                        if (SafetyCode.getParentFromId(SafetyCode.getParentFromId(recogn.getSfCodeId()).getParent_id()).toString().equals(subsectionAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            }

                            break;
                        case 6:

                            // Matches the stored code string itself against each item, with no
                            // parent lookups.
                            if (issue.toString().equals("Violation") || issue.toString().equals("Recognition")) {
                                for (int i = 0; i < dinamicSubsectionAdapter.getCount(); i++) {
                                    if (issue.toString().equals("Violation")) {
                                        if (v.getSfCode().equals(dinamicSubsectionAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    } else if (issue.toString().equals("Recognition")) {
                                        if (recogn.getSfCode().equals(dinamicSubsectionAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            }

                            break;
                        case 7:

                            // Incident only. The topic is looked up by id again on every item and
                            // compared by text.
                            if (issue.toString().equals("Incident")) {
                                for (int i = 0; i < reportTopic.getCount(); i++) {
                                    if (ReportTopic.getById(inc.getReport_topic_id()).toString().equals(reportTopic.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            break;
                        case 8:

                            if (issue.toString().equals("Incident")) {
                                // Logs the body part text before matching. Because toString is
                                // called on the lookup result, the log line throws into the catch
                                // if no body part is found.
                                Log.i("Body part", BodyPart.getById(inc.getBody_part_id()).toString());
                                for (int i = 0; i < bodypart.getCount(); i++) {
                                    if (BodyPart.getById(inc.getBody_part_id()).toString().equals(bodypart.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            break;
                        case 9:

                            if (issue.toString().equals("Incident")) {
                                for (int i = 0; i < injuryAdapter.getCount(); i++) {
                                    if (InjuryType.getById(inc.getInjury_type_id()).toString().equals(injuryAdapter.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            break;
                        case 10:

                            // Uses the same adapter as code 6, but takes the code text from o for
                            // Observation and from inc for Incident.
                            if (issue.toString().equals("Observation")) {
                                for (int i = 0; i < dinamicSubsectionAdapter.getCount(); i++) {
                                    if (o.getSfCode().equals(dinamicSubsectionAdapter.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            } else if (issue.toString().equals("Incident")) {
                                for (int i = 0; i < dinamicSubsectionAdapter.getCount(); i++) {
                                    if (inc.getSfCode().equals(dinamicSubsectionAdapter.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            break;
                        case 11:
                            // Incident only. The contractor is found by getContractorById and
                            // compared by text on each item.
                            if (issue.toString().equals("Incident")) {
                                for (int i = 0; i < contractorAdapter.getCount(); i++) {
                                    if (Contractor.getContractorById(inc.getContractorId()).toString().equals(contractorAdapter.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }
                            break;
                        case 12:

                            // Incident only. The floor is found from inc's floor id and matched
                            // against floorAdapter.
                            if (issue.toString().equals("Incident")) {
                                for (int i = 0; i < floorAdapter.getCount(); i++) {
                                    if (Floor.getById(inc.getFloor_id()).toString().equals(floorAdapter.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            break;
                        case 13:

                            // Incident only. The report type comes from inc's report type id.
                            if (issue.toString().equals("Incident")) {
                                for (int i = 0; i < reportTypeAdapter.getCount(); i++) {
                                    if (ReportType.getById(inc.getReportTypeId()).toString().equals(reportTypeAdapter.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            break;
                        case 14:

                            // Unlike the other lookups, the area is null-checked, so an incident
                            // whose area id finds nothing leaves the selection unchanged.
                            if (issue.toString().equals("Incident")) {
                                for (int i = 0; i < areaAdapter.getCount(); i++) {
                                    if (Area.getById(inc.getArea_id()) != null && Area.getById(inc.getArea_id()).toString().equals(areaAdapter.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            break;
                        case 20:

                            // Observation only. The floor is found from o's floor id and matched
                            // against floorObservationAdapter.
                            if (issue.toString().equals("Observation")) {
                                for (int i = 0; i < floorObservationAdapter.getCount(); i++) {
                                    if (Floor.getById(o.getFloor_id()).toString().equals(floorObservationAdapter.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            break;
                        case 21:
                            if (issue.toString().equals("Recognition") || issue.toString().equals("Violation")) {
                                for (int i = 0; i < floorRecgViolationAdapter.getCount(); i++) {
                                    if (Floor.getById(o.getFloor_id()).toString().equals(floorRecgViolationAdapter.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }

                            break;
                        case 24:
                            // Codes 24 to 29 do not check issue's text. Codes 24 to 26 read inc
                            // and 27 to 29 read o, using the three-step, two-step and direct
                            // matching of codes 4 to 6.
                            for (int i = 0; i < oshaIncidentAdapter.getCount(); i++) {
                                if (SafetyCode.getParentFromId(SafetyCode.getParentFromId(SafetyCode.getParentFromId(inc.getSfCodeId()).getParent_id()).getParent_id()).toString().equals(oshaIncidentAdapter.getItem(i).toString())) {
                                    list.setSelection(i);
                                    break;
                                }
                            }
                            break;
                        case 25:
                            for (int i = 0; i < subsectionIncidentAdapter.getCount(); i++) {
                                if (SafetyCode.getParentFromId(SafetyCode.getParentFromId(inc.getSfCodeId()).getParent_id()).toString().equals(subsectionIncidentAdapter.getItem(i).toString())) {
                                    list.setSelection(i);
                                    break;
                                }
                            }
                            break;
                        case 26:
                            for (int i = 0; i < dinamicIncidentSubsectionAdapter.getCount(); i++) {
                                if (inc.getSfCode().equals(dinamicIncidentSubsectionAdapter.getItem(i).toString())) {
                                    list.setSelection(i);
                                    break;
                                }
                            }
                            break;
                        case 27:
                            for (int i = 0; i < oshaObservationAdapter.getCount(); i++) {
                                if (SafetyCode.getParentFromId(SafetyCode.getParentFromId(SafetyCode.getParentFromId(o.getSfCodeId()).getParent_id()).getParent_id()).toString().equals(oshaObservationAdapter.getItem(i).toString())) {
                                    list.setSelection(i);
                                    break;
                                }
                            }
                            break;
                        case 28:
                            for (int i = 0; i < subsectionObservationAdapter.getCount(); i++) {
                                if (SafetyCode.getParentFromId(SafetyCode.getParentFromId(o.getSfCodeId()).getParent_id()).toString().equals(subsectionObservationAdapter.getItem(i).toString())) {
                                    list.setSelection(i);
                                    break;
                                }
                            }
                            break;
                        case 29:
                            for (int i = 0; i < dinamicObservationSubsectionAdapter.getCount(); i++) {
                                if (o.getSfCode().equals(dinamicObservationSubsectionAdapter.getItem(i).toString())) {
                                    list.setSelection(i);
                                    break;
                                }
                            }
                            break;
                    }
                }

                // restore selections from the saved form data
                if(savedData != null)
                {
                    // Each branch reads an id through GetSavedFieldId (int) or GetSavedFieldLongId
                    // (a Long), turns it into an object by id, and selects the item with the same
                    // text. When the lookup returns null it does nothing. Running last, this pass
                    // overrides both earlier passes.
                    switch (typeList)
                    {
                        case 0:
                        {
                            // An empty saved type leaves the selection made earlier.
                            String savedIssueType = GetSavedIssueType();
                            if(!TextUtils.isEmpty(savedIssueType)) {
                                for (int i = 0; i < arrayAdapter.getCount(); i++) {
                                    if (savedIssueType.equals(arrayAdapter.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }
                        break;

                        case 1:
                        {
                            // The building id is read as an int; a null Building skips the search.
                            int idBuilding = GetSavedFieldId("building_id");
                            Building b = Building.getById(idBuilding);
                            if(b != null) {
                                for (int i = 0; i < dataAdapter.getCount(); i++) {
                                    if (b.toString().equals(dataAdapter.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }
                        break;

                        case 2:
                        {
                            int idTrade = GetSavedFieldId("trade_id");
                            Trade t = Trade.getTradeById(idTrade);
                            if(t != null)
                            {
                                for (int i = 0; i < tradeAdapter.getCount(); i++) {
                                    if (t.toString().equals(tradeAdapter.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }
                        break;

                        case 3:
                        {
                            // The Long is unboxed in the > 0 test, so only positive ids are looked
                            // up. The lookup uses getForemanById, not the getById used by the edit
                            // pass.
                            long idEmploye = GetSavedFieldLongId("foreman_id");
                            if(idEmploye > 0) {
                                User u = User.getForemanById(idEmploye);
                                if(u != null)
                                {
                                    for (int i = 0; i < employeeAdapter.getCount(); i++) {
                                        if (u.toString().equals(employeeAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            }

                        }
                        break;

                        case 4:
                        {
                            // Only when app_case_type_id is 1 or 2. The same saved key feeds code
                            // 24 when it is 3 and code 27 when it is 4, so exactly one OSHA
                            // spinner family gets the saved code.
                            if(app_case_type_id == 1 || app_case_type_id == 2) {
                                int idSafetyCode = GetSavedFieldId("app_case_osha_sf_code_id");
                                SafetyCode sc = SafetyCode.getById(idSafetyCode);
                                if(sc != null)
                                {
                                    for (int i = 0; i < oshaAdapter.getCount(); i++) {
                                        if (sc.toString().equals(oshaAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        break;

                        case 5:
                        {
                            if(app_case_type_id == 1 || app_case_type_id == 2){
                                // Same gate as code 4, so the oshasub key reaches this adapter and
                                // not the incident or observation ones.
                                int idSafetyCode = GetSavedFieldId("app_case_oshasub_sf_code_id");
                                SafetyCode sc = SafetyCode.getById(idSafetyCode);
                                if(sc != null)
                                {
                                    for(int i=0; i<subsectionAdapter.getCount(); i++){
                                        if(sc.toString().equals(subsectionAdapter.getItem(i).toString())){
                                            list.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        break;

                        case 6:
                        {
                            if(app_case_type_id == 1 || app_case_type_id == 2){
                                // Same gate again, this time for the oshasubdynamic key.
                                int idSafetyCode = GetSavedFieldId("app_case_oshasubdynamic_sf_code_id");
                                SafetyCode sc = SafetyCode.getById(idSafetyCode);
                                if(sc != null)
                                {
                                    for(int i=0; i<dinamicSubsectionAdapter.getCount(); i++){
                                        if(sc.toString().equals(dinamicSubsectionAdapter.getItem(i).toString())){
                                            list.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        break;

                        case 7:
                        {
                            // Not gated by case type; any saved report_topic_id that resolves is
                            // applied.
                            int idReportTopic = GetSavedFieldId("report_topic_id");
                            ReportTopic rt = ReportTopic.getById(idReportTopic);
                            if(rt != null)
                            {
                                for (int i = 0; i < reportTopic.getCount(); i++) {
                                    if (rt.toString().equals(reportTopic.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }

                            }
                        }
                        break;

                        case 8:
                        {
                            // The id is read as a boxed Long and unboxed with longValue before the
                            // lookup.
                            long idBodyPart = GetSavedFieldLongId("body_part_id").longValue();
                            BodyPart bp = BodyPart.getById(idBodyPart);
                            if(bp != null)
                            {
                                for (int i = 0; i < bodypart.getCount(); i++) {
                                    if (bp.toString().equals(bodypart.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }
                        break;

                        case 9:
                        {
                            // Same pattern as code 8, but the result is matched against
                            // injuryAdapter.
                            long idInjuryType = GetSavedFieldLongId("injury_type_id").longValue();
                            InjuryType bp = InjuryType.getById(idInjuryType);
                            if(bp != null)
                            {
                                for (int i = 0; i < injuryAdapter.getCount(); i++) {
                                    if (bp.toString().equals(injuryAdapter.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }
                        break;

                        case 12:
                        {
                            // Both the stored case type and this task's caseTypeId must be 3,
                            // because floor_id is shared with codes 20 and 21. For example, with
                            // app_case_type_id 4 only a code 20 task built with caseTypeId 4
                            // applies the saved floor.
                            if(app_case_type_id == 3 && caseTypeId == 3) {
                                Floor bp = Floor.getById(GetSavedFieldLongId("floor_id"));
                                if (bp != null) {
                                    for (int i = 0; i < floorAdapter.getCount(); i++) {
                                        if (bp.toString().equals(floorAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        break;

                        case 13:
                        {

                            // The report type is restored for any case type, unlike the floor and
                            // area codes.
                            int idReportType = GetSavedFieldId("report_type_id");

                            ReportType bp = ReportType.getById(idReportType);
                            if(bp != null) {
                                for (int i = 0; i < reportTypeAdapter.getCount(); i++) {
                                    if (bp.toString().equals(reportTypeAdapter.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }

                        }
                        break;

                        case 14:
                        {
                            if(app_case_type_id == 3 && caseTypeId == 3) {
                                long idArea = GetSavedFieldLongId("area_id");
                                // An area id of 0 is skipped without a lookup, as are floor ids of
                                // 0 in codes 20 and 21.
                                if(idArea != 0) {
                                    Area area = Area.getById(idArea);
                                    if (area != null) {
                                        for (int i = 0; i < areaAdapter.getCount(); i++) {
                                            if (area.toString().equals(areaAdapter.getItem(i).toString())) {
                                                list.setSelection(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;

                        case 15:
                        {
                            // Matches against the task's own arrayAdapter rather than a field, as
                            // codes 0 and 30 do.
                            SubJobsite subJobsite = SubJobsite.getById(GetSavedFieldLongId("subjobsite_id").longValue());
                            if(subJobsite != null) {
                                for (int i = 0; i < arrayAdapter.getCount(); i++) {
                                    if (subJobsite.toString().equals(arrayAdapter.getItem(i).toString())) {
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }
                        break;

                        case 20:
                        {
                            if(app_case_type_id == 4 && caseTypeId == 4) {
                                long idFloor = GetSavedFieldLongId("floor_id");
                                if(idFloor != 0) {
                                    Floor bp = Floor.getById(idFloor);
                                    if (bp != null) {
                                        for (int i = 0; i < floorObservationAdapter.getCount(); i++) {
                                            if (bp.toString().equals(floorObservationAdapter.getItem(i).toString())) {
                                                list.setSelection(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;

                        case 21:
                        {
                            // Each value must be 1 or 2, but they need not be equal. For example,
                            // app_case_type_id 2 with caseTypeId 1 still restores the floor.
                            if((app_case_type_id == 1 || app_case_type_id == 2)
                                    && (caseTypeId == 1 || caseTypeId == 2)) {
                                long idFloor = GetSavedFieldLongId("floor_id");
                                if(idFloor != 0) {
                                    Floor bp = Floor.getById(idFloor);
                                    if (bp != null) {
                                        for (int i = 0; i < floorRecgViolationAdapter.getCount(); i++) {
                                            if (bp.toString().equals(floorRecgViolationAdapter.getItem(i).toString())) {
                                                list.setSelection(i);
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;

                        case 22:
                        {
                            // Restored for every case type; a saved causation id that finds
                            // nothing skips the search.
                            int idCausation = GetSavedFieldId("causation_factor");
                            CausationFactors cause = CausationFactors.getById(idCausation);
                            if(cause != null)
                            {
                                for(int i=0; i<listCausationAdapter.getCount(); i++){
                                    if(cause.toString().equals(listCausationAdapter.getItem(i).toString())){
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }
                        break;

                        case 24:
                        {
                            // Incident-side counterpart of code 4: the same saved key, gated on
                            // app_case_type_id 3 and matched against oshaIncidentAdapter.
                            if(app_case_type_id == 3) {
                                int idSafetyCode = GetSavedFieldId("app_case_osha_sf_code_id");
                                SafetyCode sc = SafetyCode.getById(idSafetyCode);
                                if(sc != null)
                                {
                                    for (int i = 0; i < oshaIncidentAdapter.getCount(); i++) {
                                        if (sc.toString().equals(oshaIncidentAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        break;

                        case 25:
                        {
                            // Reads the oshasub key for the incident subsection adapter when
                            // app_case_type_id is 3.
                            if(app_case_type_id == 3) {
                                int idSafetyCode = GetSavedFieldId("app_case_oshasub_sf_code_id");
                                SafetyCode sc = SafetyCode.getById(idSafetyCode);
                                if(sc != null)
                                {
                                    for (int i = 0; i < subsectionIncidentAdapter.getCount(); i++) {
                                        if (sc.toString().equals(subsectionIncidentAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        break;

                        case 26:
                        {
                            // Reads the oshasubdynamic key for the incident dynamic adapter when
                            // app_case_type_id is 3.
                            if(app_case_type_id == 3) {
                                int idSafetyCode = GetSavedFieldId("app_case_oshasubdynamic_sf_code_id");
                                SafetyCode sc = SafetyCode.getById(idSafetyCode);
                                if(sc != null)
                                {
                                    for (int i = 0; i < dinamicIncidentSubsectionAdapter.getCount(); i++) {
                                        if (sc.toString().equals(dinamicIncidentSubsectionAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        break;

                        case 27:
                        {
                            // Observation-side counterpart of code 4, gated on app_case_type_id 4.
                            if(app_case_type_id == 4) {
                                int idSafetyCode = GetSavedFieldId("app_case_osha_sf_code_id");
                                SafetyCode sc = SafetyCode.getById(idSafetyCode);
                                if(sc != null)
                                {
                                    for (int i = 0; i < oshaObservationAdapter.getCount(); i++) {
                                        if (sc.toString().equals(oshaObservationAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        break;

                        case 28:
                        {
                            // Reads the oshasub key for the observation subsection adapter when
                            // app_case_type_id is 4.
                            if(app_case_type_id == 4) {
                                int idSafetyCode = GetSavedFieldId("app_case_oshasub_sf_code_id");
                                SafetyCode sc = SafetyCode.getById(idSafetyCode);
                                if(sc != null)
                                {
                                    for (int i = 0; i < subsectionObservationAdapter.getCount(); i++) {
                                        if (sc.toString().equals(subsectionObservationAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        break;

                        case 29:
                        {
                            // Reads the oshasubdynamic key for the observation dynamic adapter
                            // when app_case_type_id is 4.
                            if(app_case_type_id == 4) {
                                int idSafetyCode = GetSavedFieldId("app_case_oshasubdynamic_sf_code_id");
                                SafetyCode sc = SafetyCode.getById(idSafetyCode);
                                if(sc != null)
                                {
                                    for (int i = 0; i < dinamicObservationSubsectionAdapter.getCount(); i++) {
                                        if (sc.toString().equals(dinamicObservationSubsectionAdapter.getItem(i).toString())) {
                                            list.setSelection(i);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        break;

                        case 30:
                        {
                            // The priority is matched against the task's own arrayAdapter, with no
                            // case-type gate.
                            int idPriority = GetSavedFieldId("app_case_priority_id");
                            Priority pri = Priority.getById(idPriority);
                            if(pri != null)
                            {
                                for(int i=0; i<arrayAdapter.getCount(); i++){
                                    if(pri.toString().equals(arrayAdapter.getItem(i).toString())){
                                        list.setSelection(i);
                                        break;
                                    }
                                }
                            }
                        }
                        break;

                    }

                }

            } catch (Exception e) {

            }
        }


    }

}
