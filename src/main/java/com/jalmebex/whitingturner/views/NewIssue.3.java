/*
 * Builds and drives the incident section of the new-issue screen. It binds the form's views, fills
 * the two party spinners with a blank/Yes/No choice, and wires taps to date and time pickers and
 * to company, employee and incident picker dialogs. A Yes/No choice switches each party between
 * picking from lists and typing free text. The code-id, company, incident-list and time fields
 * carry state between listeners, dialogs and the date helpers. setUpIncident needs mContext set
 * first, and needs inc set whenever issue reports itself as "Incident", because the prefill branch
 * reads inc without a null check.
 */
package com.jalmebex.whitingturner.views;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import androidx.appcompat.app.AppCompatActivity;
import com.jalmebex.whitingturner.IAffectedEmployee;
import com.jalmebex.whitingturner.IContractor;
import com.jalmebex.whitingturner.IIncident;
import com.jalmebex.whitingturner.Issue;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.asynctask.WebServiceCallback;
import com.jalmebex.whitingturner.model.Building;
import com.jalmebex.whitingturner.model.Contractor;
import com.jalmebex.whitingturner.model.Incident;
import com.jalmebex.whitingturner.model.SafetyCode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class NewIssue extends AppCompatActivity implements
        WebServiceCallback,
        View.OnClickListener,
        IAffectedEmployee,
        IContractor,
        IIncident {

    private Context mContext;
    private Spinner listTradeIncident, listfloorsIncident;
    /**
     * Id of the deepest safety code picked so far: the top-level listener sets it, and a
     * subsection pick then overwrites it.
     */
    private int app_case_sf_code_id;
    private Spinner listOshaWt;
    private Spinner selectOshaSubIncident;
    private Spinner selectOshaSubDynamicIncident;
    private Spinner lisbuildingsIncident;
    private LinearLayout correctionDateContentIncident;
    private EditText inputDateCorrection;
    private EditText TimeOfIncident, DateReportedIncident, correctionDateInputIncident, inputDateCorrectionObservation;
    private EditText textContractorIDIncident, textEmployeeIncident, textResponsibleCompanyIncident, textResponsibleEmployeeIncident;
    private TextView statusIncident;
    private FrameLayout affectedEmployeeLayoutIncident;
    private FrameLayout responsibleEmployeeLayoutIncident;
    private FrameLayout contractorLayoutIncident;
    private TextView selectedAffectedEmployeeIncident;
    private TextView selectedResponsibleEmployeeIncident;
    private TextView companyName;
    private TextView companyEmployee;
    private TextView responsibleCompany;
    private TextView responsibleEmployee;
    private TextView mRepeatOffenderIncident;
    private FrameLayout responsiblePersonLayoutIncident;
    private TextView selectedContractorTvIncident;
    private TextView selectedResponsiblePersonTvIncident;
    private FrameLayout layoutIncident;
    /**
     * Incident names chosen so far, handed back to IncidentDialog so it opens with them already
     * marked; it stays null until something assigns it.
     */
    private List<String> selectedIncidents;
    private TextView selectedTvIncidents;
    private EditText summaryTextareaIncident;
    private LinearLayout LayoutCompanyIncident;
    private LinearLayout TextCompanyIncident;
    private LinearLayout LayoutEmployeeIncident;
    private LinearLayout EmployeeIncident;
    private LinearLayout LayoutResponisbleCompanyIncident;
    private LinearLayout TextResponsibleIncident;
    private LinearLayout ResponsibleEmployeeIncident;
    private LinearLayout LayoutResponsibleEmployeeIncident;
    private Issue issue;
    private Incident inc;
    private Spinner affectedPartySelector;
    private Spinner responsiblePartySelector;
    /**
     * Backs both party spinners, so position 0 is blank, 1 is "Yes" and 2 is "No";
     * updateRecordableField and updateResponsibleField branch on exactly these positions.
     */
    private static String[] incidentRadioProperties = {"", "Yes", "No"};
    private ArrayAdapter<String> recordableAdapter;
    private ArrayAdapter<String> propertyDamageAdapter;
    /**
     * Company picked for the responsible side; it is handed to the responsible-company dialog and
     * the responsible-employee dialog.
     */
    private Contractor selectedContractorIR;
    /**
     * Company picked for the affected side; it is handed to the company dialog and the
     * affected-employee dialog.
     */
    private Contractor selectedContractorI;
    private LinearLayout correctionDateContent;
    /**
     * Time of the incident as bare digits with no AM/PM: setDefaultDate stores zero-padded 24-hour
     * "HH:mm", while the time picker stores unpadded "H:m", so 2:05 PM becomes "14:5".
     */
    private String formattedTime;

    /**
     * Every lookup below must run before any listener or helper touches these views, because each
     * call after this point dereferences them.
     */
    private void setUpIncident() {
        lisbuildingsIncident = findViewById(R.id.lisbuildingsIncident);
        listTradeIncident = findViewById(R.id.listTradeIncident);
        listOshaWt = findViewById(R.id.listOshaWt);
        correctionDateContentIncident = findViewById(R.id.correctionDateContent);
        correctionDateInputIncident = findViewById(R.id.correctionDateInputIncident);
        TimeOfIncident = findViewById(R.id.TimeOfIncident);
        DateReportedIncident = findViewById(R.id.DateReportedIncident);
        textContractorIDIncident = findViewById(R.id.textContractorIDIncident);
        textEmployeeIncident = findViewById(R.id.textEmployeeIncident);
        textResponsibleCompanyIncident = findViewById(R.id.textResponsibleCompanyIncident);
        textResponsibleEmployeeIncident = findViewById(R.id.textResponsibleEmployeeIncident);
        statusIncident = findViewById(R.id.status);
        affectedEmployeeLayoutIncident = findViewById(R.id.listEmployeesIncident);
        responsibleEmployeeLayoutIncident = findViewById(R.id.listResponsibleEmployeesIncident);
        selectedAffectedEmployeeIncident = findViewById(R.id.affctedEmployeeLabelIncident);
        selectedResponsibleEmployeeIncident = findViewById(R.id.responsibleEmployeeLabelIncident);
        contractorLayoutIncident = findViewById(R.id.listContractorIDIncident);
        companyName = findViewById(R.id.companyname);
        companyEmployee = findViewById(R.id.companyemployee);
        responsibleCompany = findViewById(R.id.responsiblecompany);
        responsibleEmployee = findViewById(R.id.responsibleemployee);
        responsiblePersonLayoutIncident = findViewById(R.id.listresponsiblepersonIncident);
        selectedContractorTvIncident = findViewById(R.id.contractorLabelIncident);
        selectedResponsiblePersonTvIncident = findViewById(R.id.responsiblePersonLabelIncident);
        layoutIncident = findViewById(R.id.listIDIncident);
        selectedTvIncidents = findViewById(R.id.labelIncident);
        summaryTextareaIncident = findViewById(R.id.summaryTextareaIncident);
        TextCompanyIncident = findViewById(R.id.textCompanyIncident);
        LayoutCompanyIncident = findViewById(R.id.layoutCompanyIncident);
        EmployeeIncident = findViewById(R.id.employeeIncident);
        LayoutEmployeeIncident = findViewById(R.id.layoutEmployeeIncident);
        TextResponsibleIncident = findViewById(R.id.textResponsibleIncident);
        LayoutResponisbleCompanyIncident = findViewById(R.id.layoutResponsibleCompanyIncident);
        ResponsibleEmployeeIncident = findViewById(R.id.responsibleEmployeeIncident);
        LayoutResponsibleEmployeeIncident = findViewById(R.id.layoutResponsibleEmployeeIncident);
        affectedPartySelector = findViewById(R.id.affectedPartySpinner);
        responsiblePartySelector = findViewById(R.id.responsiblePartySpinner);


        // Each spinner gets its own adapter over the same shared array, so their selections stay
        // independent while showing the same three choices.
        this.recordableAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_new_issue, incidentRadioProperties);
        this.recordableAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
        this.affectedPartySelector.setAdapter(this.recordableAdapter);

        this.propertyDamageAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_new_issue, incidentRadioProperties);
        this.propertyDamageAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
        this.responsiblePartySelector.setAdapter(this.propertyDamageAdapter);

        // The correction-date container opens a date picker capped at today. For form type 2 the
        // two-argument setDateCorrection writes nothing back, so the text stays as it was.
        correctionDateContentIncident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDateCorrection(2, false);
            }
        });
        // The two inputs below call the three-argument overload and pass 0 or 1 as the last
        // argument, the only thing that separates the correction-date input from the date-reported
        // input.
        correctionDateInputIncident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDateCorrection(2, false, 0);
            }
        });

        DateReportedIncident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDateCorrection(2, false, 1);
            }
        });

        TimeOfIncident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTimePicker();
            }
        });

        // Tapping any of the four free-text party fields wipes what it holds, so the user always
        // starts over instead of editing.
        textContractorIDIncident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textContractorIDIncident.setText("");
            }
        });
        textEmployeeIncident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textEmployeeIncident.setText("");
            }
        });
        textResponsibleCompanyIncident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textResponsibleCompanyIncident.setText("");
            }
        });
        textResponsibleEmployeeIncident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textResponsibleEmployeeIncident.setText("");
            }
        });

        // Both parties start on "Yes" (list selection). This happens before their selection
        // listeners are attached further down.
        affectedPartySelector.setSelection(1);
        responsiblePartySelector.setSelection(1);

        // Picking a top-level code records its id and refills the subsection spinner, which in
        // turn drives the dynamic subsection, forming a three-level cascade.
        listOshaWt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on this spinner's adapter holding SafetyCode items; any other
                // item type would throw ClassCastException here.
                SafetyCode osha = (SafetyCode) parent.getItemAtPosition(position);
                app_case_sf_code_id = osha.get_id();
                fillDataIncidentSubsection();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        selectOshaSubIncident = findViewById(R.id.listincidentsubsection);
        // A subsection pick overwrites the top-level id, so the id always reflects the most
        // specific level chosen, then fills the third level.
        selectOshaSubIncident.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SafetyCode oshaSub = (SafetyCode) parent.getItemAtPosition(position);
                app_case_sf_code_id = oshaSub.get_id();
                fillDataIncidentDinamicSubsection();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        selectOshaSubDynamicIncident = findViewById(R.id.listincidentdinamicSubSection);
        // Choosing at the third level leaves app_case_sf_code_id alone, so the subsection's id is
        // the one kept.
        selectOshaSubDynamicIncident.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The label and its surrounding layout open the same dialog, so either one can be tapped.
        // The dialog receives the current affected-side company so it can show it as the current
        // choice.
        this.selectedContractorTvIncident.setTag("contractor");
        this.selectedContractorTvIncident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Contractor selected = selectedContractorI;
                new ContractorDialog(
                        NewIssue.this,
                        NewIssue.this,
                        selected,
                        "Company"
                ).show();
            }
        });
        this.contractorLayoutIncident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Contractor selected = selectedContractorI;
                new ContractorDialog(
                        NewIssue.this,
                        NewIssue.this,
                        selected,
                        "Company"
                ).show();
            }
        });


        // Identical to the affected-company handlers except that it passes selectedContractorIR
        // and the role string "ResponsibleCompany", which is what sets the two sides apart.
        this.selectedResponsiblePersonTvIncident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Contractor selected = selectedContractorIR;
                new ContractorDialog(
                        NewIssue.this,
                        NewIssue.this,
                        selected,
                        "ResponsibleCompany"
                ).show();
            }
        });
        this.responsiblePersonLayoutIncident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Contractor selected = selectedContractorIR;
                new ContractorDialog(
                        NewIssue.this,
                        NewIssue.this,
                        selected,
                        "ResponsibleCompany"
                ).show();
            }
        });

        // Both the layout and its label reopen the incident list dialog with the current
        // selection, which may be null on first use.
        this.layoutIncident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> selected = selectedIncidents;
                new IncidentDialog(
                        NewIssue.this,
                        NewIssue.this,
                        selected
                ).show();
            }
        });

        this.selectedTvIncidents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List<String> selected = selectedIncidents;
                new IncidentDialog(
                        NewIssue.this,
                        NewIssue.this,
                        selected
                ).show();
            }
        });

        // The employee dialog gets the label's current text as the prior choice, plus the
        // affected-side company, so the employees it offers belong to the company chosen for that
        // side; "Employee" marks the role.
        this.selectedAffectedEmployeeIncident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selected = selectedAffectedEmployeeIncident.getText().toString();
                Contractor contractor = selectedContractorI;
                new AffectedEmployeeDialog(
                        NewIssue.this,
                        NewIssue.this,
                        selected,
                        contractor,
                        "Employee"
                ).show();
            }
        });
        affectedEmployeeLayoutIncident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selected = selectedAffectedEmployeeIncident.getText().toString();
                Contractor contractor = selectedContractorI;
                new AffectedEmployeeDialog(
                        NewIssue.this,
                        NewIssue.this,
                        selected,
                        contractor,
                        "Employee"
                ).show();
            }
        });

        // Same flow for the responsible side, using selectedContractorIR and the role
        // "ResponsibleEmployee".
        this.responsibleEmployeeLayoutIncident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selected = selectedResponsibleEmployeeIncident.getText().toString();
                Contractor contractor = selectedContractorIR;
                new AffectedEmployeeDialog(
                        NewIssue.this,
                        NewIssue.this,
                        selected,
                        contractor,
                        "ResponsibleEmployee"
                ).show();
            }
        });
        this.selectedResponsibleEmployeeIncident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String selected = selectedResponsibleEmployeeIncident.getText().toString();
                Contractor contractor = selectedContractorIR;
                new AffectedEmployeeDialog(
                        NewIssue.this,
                        NewIssue.this,
                        selected,
                        contractor,
                        "ResponsibleEmployee"
                ).show();
            }
        });

        // Checks whatever text the affected-employee label holds at tap time, whether that text is
        // a name, an id or the placeholder.
        mRepeatOffenderIncident = findViewById(R.id.repeatOffenderIncident);
        mRepeatOffenderIncident.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String personChecked = selectedAffectedEmployeeIncident.getText().toString();
                CheckRepeatOffender(personChecked);
            }
        });

        // The building, trade and safety-code lists are filled after all listeners exist, so a
        // selection made while they fill reaches its handler.
        fillDataBuildingIncident();
        fillDataTradeIncident();
        fillDataOshaIncident();

        // Each building choice starts a background load of the floor spinner, keyed by that
        // building's id, on the shared thread-pool executor, so the UI thread does not wait on the
        // load.
        lisbuildingsIncident.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Building building = (Building) parent.getItemAtPosition(position);
                new FillSelectItemsInBackground(3, listfloorsIncident, 12, building.get_id(), mContext)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Any change of the Yes/No choice reruns the visibility switch; the responsible selector
        // below does the same for its own fields.
        affectedPartySelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateRecordableField();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        responsiblePartySelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                updateResponsibleField();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Editing an existing incident takes values from inc, while a new one gets today's date
        // and the current time through setDefaultDate.
        if(issue != null && issue.toString().equals("Incident")){
            // Both employee labels are filled from the same affected-user id.
            selectedAffectedEmployeeIncident.setText(String.valueOf(inc.getAffectedUserId()));
            selectedResponsibleEmployeeIncident.setText(String.valueOf(inc.getAffectedUserId()));
            summaryTextareaIncident.setText(inc.getAdditionalInformation());
            // The stored timestamp is read with the default locale and 12-hour "hh", then shown
            // as, for example, "… 09:30:00" turning into "MM/dd/yyyy 09:30 AM" in both date
            // inputs.
            SimpleDateFormat inputSdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

            try {
                Date parsedDate = inputSdf.parse(inc.getIncident_datetime());
                SimpleDateFormat outputSdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a", Locale.ENGLISH);
                String formattedDate = outputSdf.format(parsedDate);
                correctionDateInputIncident.setText(formattedDate);
                DateReportedIncident.setText(formattedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }else{
            setDefaultDate(2);
        }

    }

    /**
     * "Yes" (position 1) shows the list-picking layouts and hides the free-text rows; "No" (2)
     * does the reverse; blank (0) hides everything, including the two headings.
     */
    private void updateRecordableField() {
        if (affectedPartySelector.getSelectedItemPosition() == 1) {
            this.TextCompanyIncident.setVisibility(View.GONE);
            this.EmployeeIncident.setVisibility(View.GONE);
            this.LayoutCompanyIncident.setVisibility(View.VISIBLE);
            this.LayoutEmployeeIncident.setVisibility(View.VISIBLE);
            this.companyName.setVisibility(View.VISIBLE);
            this.companyEmployee.setVisibility(View.VISIBLE);
            // The heading text also changes, reading "Select…" for list picking and "Enter…" for
            // typing, so the user can tell which mode is active.
            this.companyName.setText("Select Affected Company/Party.");
            this.companyEmployee.setText("Select Affected Party/Person Name.");
        } else if (affectedPartySelector.getSelectedItemPosition() == 2) {
            this.TextCompanyIncident.setVisibility(View.VISIBLE);
            this.EmployeeIncident.setVisibility(View.VISIBLE);
            this.LayoutCompanyIncident.setVisibility(View.GONE);
            this.LayoutEmployeeIncident.setVisibility(View.GONE);
            this.companyName.setVisibility(View.VISIBLE);
            this.companyEmployee.setVisibility(View.VISIBLE);
            this.companyName.setText("Enter Affected Company/Party.");
            this.companyEmployee.setText("Enter Affected Party/Person Name.");
        } else {
            this.TextCompanyIncident.setVisibility(View.GONE);
            this.EmployeeIncident.setVisibility(View.GONE);
            this.companyName.setVisibility(View.GONE);
            this.companyEmployee.setVisibility(View.GONE);
            this.LayoutCompanyIncident.setVisibility(View.GONE);
            this.LayoutEmployeeIncident.setVisibility(View.GONE);

        }
    }

    /**
     * Mirrors updateRecordableField for the responsible side, using the same position rules: 1
     * picks from lists, 2 types free text, anything else hides the whole group.
     */
    private void updateResponsibleField() {
        if (responsiblePartySelector.getSelectedItemPosition() == 1) {
            this.TextResponsibleIncident.setVisibility(View.GONE);
            this.LayoutResponisbleCompanyIncident.setVisibility(View.VISIBLE);
            this.ResponsibleEmployeeIncident.setVisibility(View.GONE);
            this.LayoutResponsibleEmployeeIncident.setVisibility(View.VISIBLE);
            this.responsibleEmployee.setVisibility(View.VISIBLE);
            this.responsibleCompany.setVisibility(View.VISIBLE);
            this.responsibleCompany.setText("Select Responsible Company/Party.");
            this.responsibleEmployee.setText("Select the Responsible Person.");
        } else if (responsiblePartySelector.getSelectedItemPosition() == 2) {
            this.TextResponsibleIncident.setVisibility(View.VISIBLE);
            this.LayoutResponisbleCompanyIncident.setVisibility(View.GONE);
            this.ResponsibleEmployeeIncident.setVisibility(View.VISIBLE);
            this.LayoutResponsibleEmployeeIncident.setVisibility(View.GONE);
            this.responsibleCompany.setVisibility(View.VISIBLE);
            this.responsibleCompany.setText("Enter Responsible Company/Party.");
            this.responsibleEmployee.setVisibility(View.VISIBLE);
            this.responsibleEmployee.setText("Enter the Responsible Person.");
        } else {
            this.TextResponsibleIncident.setVisibility(View.GONE);
            this.LayoutResponisbleCompanyIncident.setVisibility(View.GONE);
            this.ResponsibleEmployeeIncident.setVisibility(View.GONE);
            this.LayoutResponsibleEmployeeIncident.setVisibility(View.GONE);
            this.responsibleCompany.setVisibility(View.GONE);
            this.responsibleEmployee.setVisibility(View.GONE);
        }
    }

    /**
     * Form type 1 fills inputDateCorrection, 2 fills the incident's correction date, reported date
     * and time, and 3 fills inputDateCorrectionObservation; any other value only refreshes the
     * formattedTime field.
     */
    private void setDefaultDate(int formType) {
        SimpleDateFormat dateFormatDates = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        Date currentDate = new Date();

        String formattedDate = dateFormatDates.format(currentDate);

        // The time is formatted once for display and then re-parsed into 24-hour form; for
        // example, "02:05 PM" becomes "14:05" in the field.
        SimpleDateFormat dateFormatTime = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        String formattedTime = dateFormatTime.format(currentDate);

        SimpleDateFormat inputFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
        SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        try {
            Date parsedDatetime = inputFormat.parse(formattedTime);
            this.formattedTime = outputFormat.format(parsedDatetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (formType == 1) {
            inputDateCorrection.setText(formattedDate);

        }
        else if (formType == 2) {
            correctionDateInputIncident.setText(formattedDate);
            DateReportedIncident.setText(formattedDate);
            TimeOfIncident.setText(formattedTime);

        }
        else if (formType == 3) {
            inputDateCorrectionObservation.setText(formattedDate);
        }
    }


    /**
     * The picker is seeded with the current hour from Calendar.HOUR, minute and 12-hour mode, and
     * amPm here is read but not used.
     */
    private void openTimePicker() {
        Calendar mCurrentTime = Calendar.getInstance();
        int hour = mCurrentTime.get(Calendar.HOUR);
        int minute = mCurrentTime.get(Calendar.MINUTE);
        int amPm = mCurrentTime.get(Calendar.AM_PM);

        TimePickerDialog mTimePicker;
        mTimePicker = new TimePickerDialog(NewIssue.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                String timeString = selectedHour + ":" + selectedMinute;
                formattedTime = selectedHour + ":" + selectedMinute;
                String amPm = selectedHour >= 12 ? "PM" : "AM";
                SimpleDateFormat inputFormat = new SimpleDateFormat("hh:mm");
                try {
                    Date time = inputFormat.parse(timeString);
                    SimpleDateFormat outputFormat = new SimpleDateFormat("h:mm");
                    String formattedTime = outputFormat.format(time);

                    TimeOfIncident.setText(formattedTime + " " + amPm);
                } catch (ParseException e) {
                    e.printStackTrace();

                }
            }
        }, hour, minute, false);
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }



    /**
     * For form type 1 the picked date goes to inputDateCorrection, form type 2 writes nothing, and
     * any other type goes to inputDateCorrectionObservation.
     */
    private void setDateCorrection(int formType, boolean anotherDays) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datepicker, int selectedYear, int selectedMonth, int selectedDay) {
                // The month is shifted by one because DatePicker months start at 0; for example,
                // day 3 and month index 0 build "3-1-" plus the year, and "MM/dd/yyyy" turns that
                // into "01/03/" plus the year.
                String date = selectedDay + "-" + (selectedMonth + 1) + "-" + selectedYear; //dd-mm-yyyy
                SimpleDateFormat sdf = new SimpleDateFormat("d-M-yyyy");
                try {
                    Date dateObj = sdf.parse(date);
                    SimpleDateFormat targetFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                    String newDate = targetFormat.format(dateObj);
                    if (formType == 1) {
                        inputDateCorrection.setText(newDate);
                    } else if (formType == 2) {

                    } else {
                        inputDateCorrectionObservation.setText(newDate);
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, year, month, day);
        // Unless anotherDays is true, the latest choosable day is today, so future dates cannot be
        // picked.
        DatePicker datePicker = mDatePicker.getDatePicker();
        if (!anotherDays){
            datePicker.setMaxDate(calendar.getTimeInMillis());
        }

        mDatePicker.show();

    }
}
