/*
 * Restores a previously filled issue form from a saved JSON object into the widgets of an Android
 * activity. The numeric case type in app_case_type_id decides which widgets get filled. Each key
 * is read only when present. Free-text fields are base64-decoded, spinner positions and text views
 * are set, contractors are looked up by id, and the attached photo list is rebuilt. The case type
 * field, savedData and every widget must be set before the restore runs, because each branch reads
 * them directly. The activity also declares click and web-service callbacks and an AsyncTask
 * subclass whose result is an ArrayAdapter.
 */
package com.jalmebex.whitingturner.views;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.jalmebex.whitingturner.IAffectedEmployee;
import com.jalmebex.whitingturner.IContractor;
import com.jalmebex.whitingturner.IIncident;
import com.jalmebex.whitingturner.asynctask.WebServiceCallback;
import com.jalmebex.whitingturner.model.Contractor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own web-service callback and click listener and also implements
 * IAffectedEmployee, IContractor and IIncident. The restore calls SetContractor and
 * SetAffectedEmployee with the case type number (1, 3 or 4) as the first argument.
 */
public class NewIssue extends AppCompatActivity implements WebServiceCallback,
        View.OnClickListener,
        IAffectedEmployee,
        IContractor,
        IIncident {

    /**
     * Paths of attached photos. The restore replaces the whole list with a new ArrayList built
     * from the comma-separated "photo" value, so the list stays growable, unlike the fixed-size
     * Arrays.asList view it is copied from.
     */
    private ArrayList<String> imagesPaths = new ArrayList<>();
    /**
     * Hidden for case type 3. For every other type it is shown only while isAllowAttachment is
     * true.
     */
    private LinearLayout mAttchmentLayout;

    /**
     * Read, not written, by SetValueFromSavedData. Values 1 and 2 use the Case 1 widgets, 3 uses
     * the Case 3 widgets and 4 the Case 4 widgets. Any other value restores only the contractor
     * id, the attachment visibility and the photos.
     */
    private int app_case_type_id;
    /**
     * Starts true, so after restore the attachment layout is visible for every case type except 3,
     * unless this is set to false first.
     */
    private boolean isAllowAttachment = true;


    /**
     * Case 3
     */
    private EditText correctionDateInputIncident;
    /**
     * Together with textEmployeeIncident, receives the affected company and person names when
     * is_affected_party is 2.
     */
    private EditText textContractorIDIncident;
    private EditText TimeOfIncident;
    private EditText DateReportedIncident;
    private EditText textEmployeeIncident;
    private EditText summaryTextareaIncident;
    /**
     * These two receive the responsible contractor and person names when is_responsible_party is
     * 2.
     */
    private EditText textResponsibleCompanyIncident;
    private EditText textResponsibleEmployeeIncident;

    /**
     * Positions come straight from the saved is_affected_party and is_responsible_party numbers,
     * so a saved "2" selects adapter index 2.
     */
    private Spinner affectedPartySelector;
    private Spinner responsiblePartySelector;


    /**
     * Resolved from the saved "selectedcontractor" number for any case type via
     * Contractor.getContractorById.
     */
    private Contractor selectedContractor;
    private Contractor selectedContractorI;// For Case 3 => affected party contractor
    private Contractor selectedContractorIR;// For Case 3 => responsible party contractor

    /**
     * When the matching party value is 1, these TextViews show the affected and responsible names.
     * selectedTvIncidents shows the saved type_of_incident text.
     */
    private TextView selectedAffectedEmployeeIncident;
    private TextView selectedTvIncidents;
    private TextView selectedResponsiblePersonTvIncident;
    private TextView selectedResponsibleEmployeeIncident;
    private TextView selectedContractorTvIncident;

    /**
     * Set to the key about to be read in the case 3 and 4 branches and before the correction_date
     * and photo reads. After a JSONException it therefore holds the last key assigned before the
     * failure.
     */
    private String name = "";



    /**
     * Case 1
     */
    private EditText inputDateCorrection;
    /**
     * Checked when the saved "newsflash" string equals "1", ignoring case. Any other value, for
     * example "0", leaves it unchecked.
     */
    private CheckBox newsFlashCheckbox_violation;
    private EditText textAdditional;

    /**
     * Case 4
     */
    private EditText inputDateCorrectionObservation;
    private CheckBox newsFlashCheckbox_observation;
    private EditText informationTextareaObservation;
    private EditText coachingProvider;

    /**
     * Holds the saved time_of_incident text, which is also written into TimeOfIncident.
     */
    private String formattedTime;



    /** Previously saved form values */
    private JSONObject savedData;


    /**
     * Works in passes keyed by app_case_type_id. First come contractor, affected employee,
     * additional information and newsflash; then dates and case-specific fields; then photos for
     * every type. Absent keys leave their widgets untouched. A JSONException from a typed read
     * ends the restore at that point, so every later field stays unfilled.
     */
    private void SetValueFromSavedData() {

        try {
            if (savedData.has("app_case_type_id")) {
                savedData.getInt("app_case_type_id");
            }

            if (savedData.has("selectedcontractor")) {
                // The id is read as an int and boxed to Long for the lookup, so 42 becomes 42L.
                selectedContractor = Contractor.getContractorById(Long.valueOf(savedData.getInt("selectedcontractor")));
            }

            if (this.app_case_type_id != 3) {
                mAttchmentLayout.setVisibility(isAllowAttachment ? View.VISIBLE : View.GONE);
            } else {
                mAttchmentLayout.setVisibility(View.GONE);
            }

            if (this.app_case_type_id == 1
                    || this.app_case_type_id == 2) {
                // Contractor
                if (savedData.has("contractor")) {
                    SetContractor(1, savedData.getString("contractor"));
                }

                // affected_user_employee_number
                if (savedData.has("affected_user_employee_number")) {
                    SetAffectedEmployee(1, savedData.getString("affected_user_employee_number"));
                }

                // additional_information
                if (savedData.has("additional_information")) {
                    String texto = savedData.getString("additional_information");
                    // The stored text is base64, and the decoded bytes become a String in the
                    // platform default charset. For example, "SGk=" becomes "Hi".
                    textAdditional.setText(new String(Base64.decode(texto, Base64.DEFAULT)));
                }

                // newsflash
                if (savedData.has("newsflash")) {
                    String fl = savedData.getString("newsflash");
                    newsFlashCheckbox_violation.setChecked(fl.equalsIgnoreCase("1"));
                }
            } else if (this.app_case_type_id == 3) {
                // Contractor
                name = "contractor";
                if (savedData.has("contractor")) {
                    SetContractor(3, savedData.getString("contractor"));
                }

                // affected_user_employee_number
                name = "affected_user_employee_number";
                if (savedData.has("affected_user_employee_number")) {
                    SetAffectedEmployee(3, savedData.getString("affected_user_employee_number"));
                }

                // additional_information
                name = "additional_information";
                if (savedData.has("additional_information")) {
                    String texto = savedData.getString("additional_information");
                    // Case 3 puts the decoded text into the incident summary rather than
                    // textAdditional.
                    summaryTextareaIncident.setText(new String(Base64.decode(texto, Base64.DEFAULT)));
                }

                // newsflash
                name = "newsflash";
                if (savedData.has("newsflash")) {
                    savedData.getString("newsflash");
                }
            } else if (this.app_case_type_id == 4) {
                // Contractor
                name = "contractor";
                if (savedData.has("contractor")) {
                    SetContractor(4, savedData.getString(name));
                }
                // affected_user_employee_number
                name = "affected_user_employee_number";
                if (savedData.has("affected_user_employee_number")) {
                    SetAffectedEmployee(4, savedData.getString(name));
                }

                name = "additional_information";
                if (savedData.has("additional_information")) {
                    String texto = savedData.getString(name);
                    informationTextareaObservation.setText(new String(Base64.decode(texto, Base64.DEFAULT)));
                }

                // Coaching provider
                name = "coaching_provider";
                // Stored as plain text, unlike additional_information, so it is written without
                // decoding.
                if (savedData.has("coaching_provider")) {
                    String texto = savedData.getString(name);
                    coachingProvider.setText(texto);
                }

                // Newsflash
                name = "newsflash";
                if (savedData.has("newsflash")) {
                    String fl = savedData.getString(name);
                    newsFlashCheckbox_observation.setChecked(fl.equalsIgnoreCase("1"));
                }
            }

            if (this.app_case_type_id == 1) {
                // The default date is applied before the saved correction_date, so a saved value
                // overwrites it. Case 2 keeps the default.
                setDefaultDate(1);
                // Correction date
                name = "correction_date";
                if (savedData.has("correction_date")) {
                    String correctionDate = savedData.getString(name);
                    inputDateCorrection.setText(correctionDate);
                }
            } else if (this.app_case_type_id == 2) {
                setDefaultDate(1);
            } else if (this.app_case_type_id == 3) {
                if (savedData.has("incident_date")) {
                    String texto = savedData.getString("incident_date");
                    correctionDateInputIncident.setText(texto);
                }

                if (savedData.has("type_of_incident")) {
                    String texto = savedData.getString("type_of_incident");
                    selectedTvIncidents.setText(texto);
                }

                if (savedData.has("time_of_incident")) {
                    // Kept in the field as well as shown, so later code sees the restored time.
                    formattedTime = savedData.getString("time_of_incident");
                    TimeOfIncident.setText(formattedTime);
                }

                if (savedData.has("reported_date")) {
                    String texto = savedData.getString("reported_date");
                    DateReportedIncident.setText(texto);
                }

                if (savedData.has("is_affected_party")) {
                    // Parsed from its string form to position the spinner, then compared again
                    // through getInt, which also accepts a numeric string such as "2".
                    int valueIsConstructor =  (int) Integer.parseInt(savedData.getString("is_affected_party"));
                    affectedPartySelector.setSelection(valueIsConstructor);


                    // A value of 2 fills the free-text EditTexts. A value of 1 fills the TextViews
                    // and resolves the contractor from the "selectedcontrctorI" key, spelled as
                    // stored. Any other value only moves the spinner.
                    if (savedData.getInt("is_affected_party") == 2) {
                        if (savedData.has("affected_company_name")) {
                            String texto = savedData.getString("affected_company_name");
                            textContractorIDIncident.setText(texto);
                        }

                        if (savedData.has("affected_person_name")) {
                            String texto = savedData.getString("affected_person_name");
                            textEmployeeIncident.setText(texto);
                        }
                    } else if (savedData.getInt("is_affected_party") == 1) {

                        if (savedData.has("affected_person_name")) {
                            String texto = savedData.getString("affected_person_name");
                            selectedAffectedEmployeeIncident.setText(texto);
                        }
                        if (savedData.has("affected_company_name")) {
                            String texto = savedData.getString("affected_company_name");
                            selectedContractorTvIncident.setText(texto);
                        }
                        if (savedData.has("selectedcontrctorI")) {
                            selectedContractorI = Contractor.getContractorById(Long.valueOf(savedData.getString("selectedcontrctorI")));
                        }
                    }
                }

                if (savedData.has("is_responsible_party")) {
                    // Same pattern as the affected party: 2 fills the two EditTexts, and 1 fills
                    // the two TextViews and resolves selectedContractorIR. The contractor name
                    // goes into selectedResponsiblePersonTvIncident.
                    int valueIsResponsibleConstractor = (int) Integer.parseInt(savedData.getString("is_responsible_party"));
                    responsiblePartySelector.setSelection(valueIsResponsibleConstractor);

                    if (savedData.getInt("is_responsible_party") == 2) {
                        if (savedData.has("responsible_contractor_name_damage")) {
                            String texto = savedData.getString("responsible_contractor_name_damage");
                            textResponsibleCompanyIncident.setText(texto);
                        }

                        if (savedData.has("responsible_person_name_damage")) {
                            String texto = savedData.getString("responsible_person_name_damage");
                            textResponsibleEmployeeIncident.setText(texto);
                        }
                    } else if (savedData.getInt("is_responsible_party") == 1) {

                        if (savedData.has("responsible_contractor_name_damage")) {
                            String texto = savedData.getString("responsible_contractor_name_damage");
                            selectedResponsiblePersonTvIncident.setText(texto);
                        }
                        if (savedData.has("responsible_person_name_damage")) {
                            String texto = savedData.getString("responsible_person_name_damage");
                            selectedResponsibleEmployeeIncident.setText(texto);
                        }
                        if (savedData.has("selectedcontrctorIR")) {
                            selectedContractorIR = Contractor.getContractorById(Long.valueOf(savedData.getString("selectedcontrctorIR")));
                        }
                    }
                }

                if (savedData.has("additional_information")) {
                    String texto = savedData.getString("additional_information");
                    summaryTextareaIncident.setText(new String(Base64.decode(texto, Base64.DEFAULT)));
                }
            } else if (this.app_case_type_id == 4) {
            // Case 4 applies setDefaultDate(3) first, so a saved correction_date then replaces the
            // default in the observation date field.
            setDefaultDate(3);

            name = "correction_date";
            if (savedData.has("correction_date")) {
                String correctionDate = savedData.getString(name);
                inputDateCorrectionObservation.setText(correctionDate);
            }
        }

            name = "photo";
            if (savedData.has(name)) {
                String photos = savedData.getString(name);
                // Null and empty values are skipped here. For example, "a.jpg,b.jpg" gives two
                // paths, calls setLayoutGravity(false) and adds each image. A value made only of
                // commas, such as ",", splits to an empty array, which is the only way the size-0
                // branch is reached.
                if (!TextUtils.isEmpty(photos)) {
                    List<String> items = Arrays.asList(photos.split(","));
                    imagesPaths = new ArrayList<>(items);
                    if (imagesPaths.size() == 0) {
                        setLayoutGravity(true);
                    } else {
                        setLayoutGravity(false);
                    }

                    for (String itm : items) {
                        addImageToView(itm);
                    }
                }
            }
        } catch (JSONException e) {
            // The failure is only printed. Widgets filled before the failing key keep their
            // restored values.
            e.printStackTrace();
        }
    }


    private void emptyAllSpinners() {
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onWSPreRequest(String tag) {
    }

    /**
     * Class to fill out spnners data in ASYNC way.
     */
    private class FillSelectItemsInBackground extends AsyncTask<Void, Void, ArrayAdapter> {
        /**
         * The task takes no parameters and publishes no progress, and its result is an
         * ArrayAdapter. These fields hold its inputs, including a Context and a Spinner reference.
         */
        private int caseTypeId;
        private int typeList;
        private Context mContext;
        private Long parentId;
        private Spinner list;
    }

}
