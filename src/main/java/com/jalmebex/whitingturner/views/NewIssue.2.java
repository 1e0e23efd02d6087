/*
 * Builds the issue screen's two entry forms: one for violations and recognitions, one for
 * observations. Each setup method looks up its widgets, attaches listeners, fills its spinners
 * and, when an existing issue is set, copies that record into the widgets. Both forms write to the
 * same selection fields (building, trade, safety-code id, contractor), so whichever spinner fired
 * last sets the value. Choosing a building starts a background task that refills the floor
 * spinner, and choosing a safety code refills the next subsection spinner. Contractor and
 * affected-employee choices go through dialogs that report back to this activity through the
 * callback interfaces it implements.
 */
package com.jalmebex.whitingturner.views;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.jalmebex.whitingturner.IAffectedEmployee;
import com.jalmebex.whitingturner.IContractor;
import com.jalmebex.whitingturner.IIncident;
import com.jalmebex.whitingturner.Issue;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.ReportCategory;
import com.jalmebex.whitingturner.asynctask.WebServiceCallback;
import com.jalmebex.whitingturner.model.Building;
import com.jalmebex.whitingturner.model.Contractor;
import com.jalmebex.whitingturner.model.Incident;
import com.jalmebex.whitingturner.model.Observation;
import com.jalmebex.whitingturner.model.Recognition;
import com.jalmebex.whitingturner.model.SafetyCode;
import com.jalmebex.whitingturner.model.Trade;
import com.jalmebex.whitingturner.model.User;
import com.jalmebex.whitingturner.model.Violation;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Activity that acts as the web-service callback, a shared click listener, and the result receiver
 * for the contractor, affected-employee and incident dialogs. The dialogs are built with this
 * instance as their listener so their choices come back here.
 */
public class NewIssue extends AppCompatActivity implements WebServiceCallback, View.OnClickListener, IAffectedEmployee, IContractor, IIncident
{
    /**
     * Context handed to the floor-filling background tasks; it is read when a building is chosen,
     * so it must be set before the spinners can fire.
     */
    private Context mContext;

    /**
     * Issue being edited, or null for a new one. Both setup methods branch on it, so it has to be
     * assigned before either one runs.
     */
    private Issue issue;

    /**
     * Full record loaded from storage when the edited issue is a violation; filled only in that
     * branch.
     */
    private Violation v;
    /**
     * Recognition record loaded by id when the edited issue is a recognition.
     */
    private Recognition recogn;
    /**
     * Observation being edited: a plain cast of the issue in the violation setup, and a reload by
     * id in the observation setup.
     */
    private Observation o;
    /**
     * Incident being edited; assigned by casting the issue, with no reload.
     */
    private Incident inc;

    /* Violation and Recognition */
    private Spinner selectCategory;
    /**
     * Building spinner of the violation/recognition form; its selection drives the floor spinner
     * below.
     */
    private Spinner selectBuilding;
    private Spinner selectTrade;
    private Spinner selectOsha;
    private Spinner selectSubsection;
    private Spinner selectDinamicSubsection;
    private Spinner selectRecgViolationPriority;
    /**
     * Floor spinner of the violation/recognition form, refilled in the background whenever a
     * building is picked.
     */
    private Spinner listfloorRecgViolation;
    private Spinner foremantext;
    private EditText textAdditional;
    /**
     * Correction date field of the violation/recognition form; tapping it opens the date picker
     * for form 1.
     */
    private EditText inputDateCorrection;
    private EditText inputDateCorrectionObservation;
    private LinearLayout correctionDateContent;

    private EditText coachingProvider;
    private CheckBox newsFlashCheckbox_violation;
    private CheckBox newsFlashCheckbox_observation;

    /* Selected values */
    private String building_id;
    /**
     * Trade id as a String, shared like the building id.
     */
    private String trade_id;
    /**
     * Safety-code id shared by both forms' code spinners. The top-level, subsection and
     * dynamic-subsection listeners all write it, so it holds the deepest level picked last.
     */
    private int app_case_sf_code_id;

    private TextView mRepeatOffender;
    private TextView selectedAffectedEmployee;
    private TextView selectedAffectedEmployeeObservation;
    private TextView selectedContractorTv;
    private TextView selectedContractorTvObservation;
    /**
     * Contractor chosen in the dialog, shared by both forms. It is passed back into each new
     * contractor or employee dialog, so the employee list can follow the chosen contractor.
     */
    private Contractor selectedContractor;
    private FrameLayout contractorLayout;
    private FrameLayout affectedEmployeeLayout;
    private FrameLayout contractorLayoutObservation;
    private FrameLayout affectedEmployeeLayoutObservation;

    /* Observation */
    private EditText informationTextareaObservation;
    private Spinner foremantextObservation;
    private Spinner listfloorsObservation;
    private Spinner selectBuildingObservation;
    private Spinner selectTradeObservation;
    private Spinner selectOshaObservation;
    private Spinner selectOshaSubObservation;
    private Spinner selectPriorityObservation;
    private Spinner selectOshaSubDynamicObservation;

    /* Set up a violation or recognition */
    private void setUpViolationRecognition()
    {
        // The correction date is a tap target, not a typing field; its background is cleared and a
        // click opens the date picker.
        inputDateCorrection = (EditText) findViewById(R.id.correctionDateInput);
        inputDateCorrection.setBackgroundDrawable(null);
        correctionDateContent = findViewById(R.id.correctionDateContent);
        inputDateCorrection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The category chosen in the category spinner sets the second argument of the date
                // picker: id 1 passes true and any other id passes false. The spinner must already
                // hold a ReportCategory item, or the cast fails.
                long categoryId = ((ReportCategory) selectCategory.getSelectedItem()).getId();
                if(categoryId == 1)
                {
                    setDateCorrection(1, true);
                }
                else
                {
                    setDateCorrection(1, false);
                }
            }
        });
        selectBuilding = (Spinner) findViewById(R.id.lisbuildings);
        selectBuilding.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Building building = (Building) parent.getItemAtPosition(position);
                // The id is kept as text for later submission. The floor spinner is then refilled
                // on the thread pool executor, so several quick building picks can have tasks
                // running at once.
                building_id = String.valueOf(building.get_id());
                new FillSelectItemsInBackground(1, listfloorRecgViolation, 21, building.get_id(), mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        contractorLayout = findViewById(R.id.listContractorID);
        selectedContractorTv = findViewById(R.id.contractorLabel);
        selectedContractorTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The current contractor may still be null the first time the dialog opens.
                Contractor con = selectedContractor;
                ContractorDialog condialog = new ContractorDialog(NewIssue.this, NewIssue.this, con);
                condialog.show();
            }
        });
        // The whole row and its label open the same dialog, so a tap anywhere on the row works.
        contractorLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Contractor con = selectedContractor;
                ContractorDialog condialog = new ContractorDialog(NewIssue.this, NewIssue.this, con);
                condialog.show();
            }
        });
        affectedEmployeeLayout = findViewById(R.id.listEmployeeID);
        selectedAffectedEmployee = findViewById(R.id.affctedEmployeeLabel);
        mRepeatOffender = findViewById(R.id.repeatOffender);
        mRepeatOffender.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses the text shown in the affected-employee label as the key for the
                // repeat-offender check, so it checks whoever is displayed there at tap time.
                CheckRepeatOffender(selectedAffectedEmployee.getText().toString());
            }
        });
        selectedAffectedEmployee.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // The label's current text is the dialog's starting filter, and the chosen
                // contractor may narrow the list; the dialog reports its choice through this
                // activity's IAffectedEmployee methods.
                final String matchString = selectedAffectedEmployee.getText().toString();
                Contractor con = selectedContractor;
                AffectedEmployeeDialog affemployedialog = new AffectedEmployeeDialog(NewIssue.this,
                                                                                     NewIssue.this,
                                                                                     matchString,
                                                                                     con);
                affemployedialog.show();
            }
        });
        affectedEmployeeLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                final String matchString = selectedAffectedEmployee.getText().toString();
                Contractor con = selectedContractor;
                AffectedEmployeeDialog affemployedialog = new AffectedEmployeeDialog(NewIssue.this,
                                                                                     NewIssue.this,
                                                                                     matchString,
                                                                                     con);
                affemployedialog.show();
            }
        });
        selectTrade = (Spinner) findViewById(R.id.listTrade);
        selectTrade.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Trade trade = (Trade) parent.getItemAtPosition(position);
                trade_id = String.valueOf(trade.get_id());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        selectOsha = (Spinner) findViewById(R.id.listOsha);
        selectOsha.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a top-level code records its id and refills the subsection spinner. If
                // the subsection spinner then fires for its first item, its listener replaces this
                // id with the subsection's id.
                SafetyCode sf_code = (SafetyCode) parent.getItemAtPosition(position);
                app_case_sf_code_id = sf_code.get_id();
                fillDataSubsection();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        selectSubsection = (Spinner) findViewById(R.id.listsubsection);
        selectSubsection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking a subsection replaces the shared code id and refills the dynamic
                // subsection spinner one level down.
                SafetyCode sf_code = (SafetyCode) parent.getItemAtPosition(position);
                app_case_sf_code_id = sf_code.get_id();
                fillDataDinamicSubsection();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        selectDinamicSubsection = (Spinner) findViewById(R.id.listdinamicSubSection);
        selectDinamicSubsection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        textAdditional = (EditText) findViewById(R.id.informationTextarea);
        foremantext = (Spinner) findViewById(R.id.listForeman);
        listfloorRecgViolation = (Spinner) findViewById(R.id.listfloorsRecognitionViolation);

        // Spinners are filled only after all listeners are attached, so their first automatic
        // selections already update the shared ids and start the dependent refills.
        fillDataSelectSubJobsite();
        fillDataSelectBuildings();
        fillDataTrade();
        fillDataOsha();
        fillDataEmployees();

        // Both forms contain a priority block with the same inner list id, so the search is scoped
        // to this form's container to get the right spinner.
        selectRecgViolationPriority = (Spinner) findViewById(R.id.priority_recognition_violation).findViewById(R.id.listPriority);
        // The argument picks which form's priority spinner is filled: 1 here, 4 in the observation
        // form.
        fillDataPriority(1);

        if(this.issue != null)
        {
            // The issue's toString result tells which type it is, so each branch matches that
            // exact text.
            if(this.issue.toString().equals("Violation"))
            {
                v = Violation.getById(this.issue.get_id());
                // The stored affected user id is turned into that user's employee number before
                // display, so the label holds the number used by the repeat-offender check and as
                // the dialog filter.
                selectedAffectedEmployee.setText(String.valueOf(User.getById(v.getAffectedUserId()).getEmployeeNumber()));

                // Stored correction dates are parsed with this pattern and shown as month/day/year
                // in English. If parsing fails, the stack trace is printed and the field keeps
                // whatever text it had.
                String inputPattern = "yyyy-MM-dd hh:mm:ss";
                SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
                Date date;
                try
                {
                    date = inputFormat.parse(v.getCorrectionDate());
                    DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                    inputDateCorrection.setText(format.format(date));
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                textAdditional.setText(v.getAdditionalInformation());

                /* Check if this issue is tagged for newsflash */
                newsFlashCheckbox_violation.setChecked((v.getNewsflash_allowed() == 1) ? true : false);
            }
            else if(this.issue.toString().equals("Recognition"))
            {
                // Recognitions load the same way as violations. Here the newsflash checkbox is set
                // inside the try block, so it is left unchanged when the correction date fails to
                // parse.
                recogn = Recognition.getById(this.issue.get_id());
                selectedAffectedEmployee.setText(String.valueOf(User.getById(recogn.getAffectedUserId()).getEmployeeNumber()));

                String inputPattern = "yyyy-MM-dd hh:mm:ss";
                SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
                Date date;
                try
                {
                    date = inputFormat.parse(recogn.getCorrectionDate());
                    DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                    inputDateCorrection.setText(format.format(date));
                    /* Check if newsflash is allowed */
                    newsFlashCheckbox_violation.setChecked((recogn.getNewsflash_allowed() == 1) ? true : false);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                textAdditional.setText(recogn.getAdditionalInformation());
            }
            else if(this.issue.toString().equals("Observation"))
            {
                // Observation and incident issues are only cast and stored here; their fields are
                // loaded by the observation setup or elsewhere.
                o = (Observation) this.issue;
            }
            else if(this.issue.toString().equals("Incident"))
            {
                inc = (Incident) this.issue;
            }
        }
        else
        {
            /* Set up default dates */
            setDefaultDate(1);
        }
    }

    /* Set up a observation */
    private void setUpObservation()
    {
        // Correction date field of the observation form. Both the field and its surrounding row
        // open the date picker for form 3, always with true.
        inputDateCorrectionObservation = (EditText) findViewById(R.id.correctionDateInputObservation);
        inputDateCorrectionObservation.setBackgroundDrawable(null);
        LinearLayout dateObsContent = findViewById(R.id.correctionDateContentObservation);
        dateObsContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDateCorrection(3, true);
            }
        });
        inputDateCorrectionObservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDateCorrection(3, true);
            }
        });
        selectBuildingObservation = findViewById(R.id.lisbuildingsObservation);
        selectBuildingObservation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Building building = (Building) parent.getItemAtPosition(position);
                // Writes the same shared building id as the violation form, then refills the
                // observation floor spinner with form code 4 and a different second number than
                // the violation form uses.
                building_id = String.valueOf(building.get_id());
                new FillSelectItemsInBackground(4, listfloorsObservation, 20, building.get_id(), mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        /* Contractor */
        contractorLayoutObservation = findViewById(R.id.listContractorIDObservation);
        selectedContractorTvObservation = findViewById(R.id.contractorLabelObservation);
        selectedContractorTvObservation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Uses the same shared contractor and dialog as the violation form, so a
                // contractor chosen in either form shows up as the starting value in the other.
                Contractor con = selectedContractor;
                ContractorDialog condialog = new ContractorDialog(NewIssue.this, NewIssue.this, con);
                condialog.show();
            }
        });
        contractorLayoutObservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Contractor con = selectedContractor;
                ContractorDialog condialog = new ContractorDialog(NewIssue.this, NewIssue.this, con);
                condialog.show();
            }
        });

        /* Affected employee */
        affectedEmployeeLayoutObservation = findViewById(R.id.listEmployeeIDObservation);
        selectedAffectedEmployeeObservation = findViewById(R.id.affctedEmployeeLabelObservation);
        affectedEmployeeLayoutObservation.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                // The observation label's current text is the starting filter, so the dialog opens
                // narrowed to whatever employee is already shown.
                final String matchString = selectedAffectedEmployeeObservation.getText().toString();
                Contractor con = selectedContractor;
                AffectedEmployeeDialog affemployedialog = new AffectedEmployeeDialog(NewIssue.this,
                                                                                     NewIssue.this,
                                                                                     matchString,
                                                                                     con);
                affemployedialog.show();
            }
        });
        selectedAffectedEmployeeObservation.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                final String matchString = selectedAffectedEmployeeObservation.getText().toString();
                Contractor con = selectedContractor;
                AffectedEmployeeDialog affemployedialog = new AffectedEmployeeDialog(NewIssue.this,
                                                                                     NewIssue.this,
                                                                                     matchString,
                                                                                     con);
                affemployedialog.show();
            }
        });

        selectTradeObservation = (Spinner) findViewById(R.id.listTradeObservation);
        selectTradeObservation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Trade trade = (Trade) parent.getItemAtPosition(position);
                trade_id = String.valueOf(trade.get_id());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        selectOshaObservation = (Spinner) findViewById(R.id.listOshaObservation);
        selectOshaObservation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SafetyCode sf_code = (SafetyCode) parent.getItemAtPosition(position);
                app_case_sf_code_id = sf_code.get_id();
                // Observation codes cascade like the violation form: top level, then subsection,
                // then dynamic subsection. Each level overwrites the shared code id and refills
                // the next spinner.
                fillDataObservationSubsection();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        selectOshaSubObservation = (Spinner) findViewById(R.id.listobservationsubsection);
        selectOshaSubObservation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SafetyCode safetyCode = (SafetyCode) parent.getItemAtPosition(position);
                app_case_sf_code_id = safetyCode.get_id();
                fillDataObservationDinamicSubsection();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        selectOshaSubDynamicObservation = (Spinner) findViewById(R.id.listobservationdinamicSubSection);
        selectOshaSubDynamicObservation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SafetyCode safetyCode = (SafetyCode) parent.getItemAtPosition(position);
                // At the deepest level only the id is recorded, since there is nothing further to
                // refill.
                app_case_sf_code_id = safetyCode.get_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        informationTextareaObservation = (EditText) findViewById(R.id.informationTextareaObservation);
        foremantextObservation = (Spinner) findViewById(R.id.listForemanObservation);
        coachingProvider = (EditText) findViewById(R.id.coachingprovider);
        listfloorsObservation = (Spinner) findViewById(R.id.listfloorsObservation);

        // The sub-jobsite fill is shared with the violation form and runs again here; the other
        // fills use the observation form's spinners.
        fillDataSelectSubJobsite();
        fillDataSelectBuildingsObservation();
        fillDataTradeObservation();
        fillDataOshaObservation();
        fillDataEmployeesObservation();

        // Scoped lookup again, because the observation priority block reuses the same inner list
        // id.
        selectPriorityObservation = (Spinner) findViewById(R.id.priority_observation).findViewById(R.id.listPriority);
        fillDataPriority(4);

        if(this.issue != null)
        {
            if(this.issue.toString().equals("Observation"))
            {
                o = Observation.getById(this.issue.get_id());
                // Unlike the violation path, the raw affected user id is shown here, not an
                // employee number.
                selectedAffectedEmployeeObservation.setText(String.valueOf(o.getAffected_user_id()));
                informationTextareaObservation.setText(o.getAdditionalInformation());

                /* Coaching provider is stored Base64-encoded */
                coachingProvider.setText(new String(Base64.decode(o.getCoachingProvider(), Base64.DEFAULT)));
                /* Check if this issue is tagged for newsflash */
                newsFlashCheckbox_observation.setChecked((o.getNewsflash_allowed() == 1) ? true : false);
            }
        }
        // Runs on every setup, after any existing observation has been loaded, so it comes after
        // the load rather than replacing it the way the violation form's else branch does.
        setDefaultDate(3);
    }
}
