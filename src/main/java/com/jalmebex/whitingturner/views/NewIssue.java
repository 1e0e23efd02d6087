/*
 * Activity that builds and runs the screen for a new report of one of four kinds (IDs 1 to 4 in
 * the branches below: violation, recognition, incident, observation), showing one of three form
 * layouts at a time. onCreate installs a custom action bar whose cancel and submit labels route to
 * AutoSaveData and validateForm. It reads the jobsite from preferences to decide whether image
 * attachments and newsflash checkboxes are shown, wires the category spinner, sets up the three
 * forms, and finally restores any saved values. The category listener, IssueTypeChanged and
 * ChangeReportType share savedData, app_case_type_id and two boolean flags that decide whether a
 * type change applies at once, asks for confirmation, or is swallowed.
 */
package com.jalmebex.whitingturner.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import com.jalmebex.whitingturner.ConnectionDetector;
import com.jalmebex.whitingturner.IAffectedEmployee;
import com.jalmebex.whitingturner.IContractor;
import com.jalmebex.whitingturner.IIncident;
import com.jalmebex.whitingturner.Issue;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.ReportCategory;
import com.jalmebex.whitingturner.asynctask.WebServiceCallback;
import com.jalmebex.whitingturner.model.Area;
import com.jalmebex.whitingturner.model.BodyPart;
import com.jalmebex.whitingturner.model.Building;
import com.jalmebex.whitingturner.model.CausationFactors;
import com.jalmebex.whitingturner.model.Contractor;
import com.jalmebex.whitingturner.model.Floor;
import com.jalmebex.whitingturner.model.Incident;
import com.jalmebex.whitingturner.model.InjuryType;
import com.jalmebex.whitingturner.model.Jobsite;
import com.jalmebex.whitingturner.model.Observation;
import com.jalmebex.whitingturner.model.Priority;
import com.jalmebex.whitingturner.model.Profile;
import com.jalmebex.whitingturner.model.Recognition;
import com.jalmebex.whitingturner.model.ReportTopic;
import com.jalmebex.whitingturner.model.ReportType;
import com.jalmebex.whitingturner.model.SafetyCode;
import com.jalmebex.whitingturner.model.SubJobsite;
import com.jalmebex.whitingturner.model.Trade;
import com.jalmebex.whitingturner.model.User;
import com.jalmebex.whitingturner.model.Violation;
import com.loopj.android.http.RequestParams;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

/**
 * Screen for creating a new issue report (violation, recognition, incident or observation).
 */
public class NewIssue extends AppCompatActivity implements WebServiceCallback, View.OnClickListener, IAffectedEmployee, IContractor, IIncident {

    /**
     * Tag built from the simple class name, so it follows the class if it is renamed.
     */
    private static final String TAG = NewIssue.class.getSimpleName();

    //options of the incident yes/no selectors
    private static String[] incidentRadioProperties = {"", "Yes", "No"};

    /**
     * Free-text field for additional information; it is not looked up in the shown code.
     */
    private EditText textAdditional;

    //newsflash checkboxes
    private CheckBox newsFlashCheckbox_violation, newsFlashCheckbox_observation, newsFlashCheckbox_incident;
    /**
     * Stays null here; the newsflash checkboxes' visibility is decided in onCreate from the
     * profile and jobsite instead.
     */
    private String newsflash_allowed;

    /**
     * Built in onCreate from the application context, not from the activity.
     */
    private ConnectionDetector _connDetector;
    /**
     * Loaded from the "jobsite" preference with a default of 0, and 0 is treated as "no jobsite",
     * so jobsite-based checks are skipped.
     */
    private long jobsite_id;
    /**
     * Private preferences file "WhitingTurnerPreferences"; onCreate reads the current jobsite from
     * it.
     */
    private SharedPreferences prefs;

    long mobile_increment_id;

    //storage permission request codes
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2222;
    /**
     * Request codes are distinct numbers, so each permission answer can be told apart from the
     * others and from TAKE_PICTURE and SELECT_PICTURE.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY = 2223;
    //media images permission request codes
    private static final int MY_PERMISSIONS_REQUEST_READ_MEDIA_IMAGES = 2224;
    private static final int MY_PERMISSIONS_REQUEST_READ_MEDIA_IMAGES_GALLERY = 2225;
    //saved form data
    private JSONObject savedData;
    /**
     * Result of GetSavedData; null means nothing is stored, and several branches use that to
     * decide between clearing fields and restoring them.
     */
    private boolean _needToSave = true;
    ProgressDialog prgDialog;//dialog
    /**
     * Set up at the end of onCreate as an indeterminate, non-cancelable horizontal bar with its
     * number and percent texts removed, so only the title and message show.
     */
    private ProgressDialog dialog; //"Creating Report" dialog
    private ProgressDialog pDialog;
    RequestParams params = new RequestParams();

    // Activity request codes
    private static final int TAKE_PICTURE = 1;
    /**
     * Activity request codes for the camera and the gallery, kept different so their results can
     * be routed apart.
     */
    private static final int SELECT_PICTURE = 2;

    //File
    private Uri fileUri; // file url to store image/video
    String encodedString; //encoded String, for pictures
    /**
     * Assigned in onCreate from the external storage directory plus a fixed relative photo path.
     */
    private String name = ""; //path of temporary photo file

    //screen size
    private int widthScreen;

    //extras from the calling activity
    private Bundle extras;

    //Violation Recognition layout
    private LinearLayout formViolation; //layout
    private EditText inputDateCorrection; //correction date
    private EditText inputDateCorrectionObservation; //correction date for observations
    private EditText coachingProvider; //provide coaching
    private EditText dartDays; //dart days
    private EditText lostTimeDays; //lost time days
    private Spinner affectedPartySelector; //affected employee
    private Spinner foremantext; //supervisor
    private Spinner responsiblePartySelector; //responsible party
    private Spinner dartSelector; //dart
    private ArrayAdapter<String> dartAdapter;
    private Spinner lostTimeSelector; //lost time
    private ArrayAdapter<String> lostTimeAdapter; //lost time options
    private ArrayAdapter<User> employeeAdapter; //employee adapter
    private ArrayAdapter<Area> areaAdapter; //drop down adapter
    private ArrayAdapter<BodyPart> bodypart; //body part selection list
    private ArrayAdapter<Priority> listPriorityAdapter; //priority selection list
    private ArrayAdapter<Floor> floorRecgViolationAdapter; //floor selection list

    private ArrayAdapter<SafetyCode> oshaAdapter;
    private ArrayAdapter<SafetyCode> subsectionAdapter;
    private ArrayAdapter<SafetyCode> dinamicSubsectionAdapter;
    private ArrayAdapter<String> recordableAdapter;
    private ArrayAdapter<String> propertyDamageAdapter;

    private ArrayAdapter<Contractor> contractorAdapter; //contractor selection list
    private ArrayAdapter<Trade> tradeAdapter; //trade selection list
    private ArrayAdapter<InjuryType> injuryAdapter; //injury selection list
    private ArrayAdapter<ReportCategory> listCategoriesAdapter; //categories
    private ArrayAdapter<SubJobsite> listSubJobsitesAdapter; //sub-jobsites
    private ArrayAdapter<ReportType> reportTypeAdapter; //report type
    private ArrayAdapter<Building> dataAdapter; //building selection list

    //floors
    private ArrayAdapter<Floor> floorObservationAdapter;
    private ArrayAdapter<Floor> floorAdapter;
    /**
     * Category spinner whose position is the report type ID minus one, as the "No" handler in
     * onCreate relies on.
     */
    private Spinner selectOsha, selectOshaObservation, selectCategory, selectTrade, selectBuilding, lisbuildingsIncident, selectTradeObservation,
            selectBuildingObservation, listfloorsObservation, listfloorsIncident, selectOshaSubDynamicIncident, selectSubJobsite, selectOshaSubDynamicObservation,
            selectPriorityObservation, selectPriorityIncident, listOshaWt, selectRecgViolationPriority, selectSubsection;
    private Spinner selectDinamicSubsection;
    private Spinner listfloorRecgViolation; //floor selection list
    private EditText informationTextareaObservation;
    private TextView selectedAffectedEmployeeObservation, selectedAffectedEmployee, statusIncident;
    private Spinner listTradeIncident;

    private Incident inc;
    private Observation o;
    private Recognition recogn;
    private Violation v;
    private Issue issue;
    private Contractor selectedContractor;
    private Contractor selectedContractorI;
    private Contractor selectedContractorIR;

    private Spinner foremantextObservation;

    private EditText correctionDateInputIncident; //correction date input

    private EditText DateReportedIncident; //date incident input

    private EditText TimeOfIncident; //time incident input
    private EditText summaryTextareaIncident; //incident summary

    private Spinner listInjuryType; //injury type drop down list
    private Spinner listBodyPart; //body part drop down list
    private ArrayAdapter<SafetyCode> oshaIncidentAdapter; //OSHA codes
    private ArrayAdapter<SafetyCode> oshaObservationAdapter; //OSHA codes
    private ArrayAdapter<SafetyCode> subsectionObservationAdapter;
    private ArrayAdapter<SafetyCode> dinamicObservationSubsectionAdapter;
    private ArrayAdapter<SafetyCode> subsectionIncidentAdapter;
    private ArrayAdapter<SafetyCode> dinamicIncidentSubsectionAdapter;
    private Spinner selectOshaSubIncident;
    private Spinner selectOshaSubObservation;

    //Report purpose layout
    private String formattedTime; //time formatted
    private ArrayAdapter<ReportTopic> reportTopic; //Array Adapter of Report Topics

    private Spinner listReportTopic; //Drop down list for report topics
    private Spinner listReportType; //Drop down list for report type

    //Image capture
    private ImageButton mAddImages; //add images button
    private Context mContext;
    private ImageView mAttchmentImage; //attachment image
    private LinearLayout mAddImageLayout; //Layout for the data being added
    /**
     * The add-images button refuses to open the picker once this list holds 5 paths.
     */
    private ArrayList<String> imagesPaths = new ArrayList<>(); //attached image paths
    private LinearLayout mAttchmentLayout; //attachment layout
    /**
     * Defaults to true and is replaced by Jobsite.isImageAllowed only when a jobsite ID is set, so
     * with no jobsite, attachments stay allowed.
     */
    private boolean isAllowAttachment = true; //allow image attachment
    private TableLayout tableAttachment; //Layout where the pictures are displayed
    private ImageView user_photo;

    /**
     * False until the first category selection has been handled with saved data present; after
     * that, a change while saved data exists asks for confirmation.
     */
    private boolean showReportChangeAlert = false;
    /**
     * When false, the next category selection is ignored and the flag is turned back on; this lets
     * the code move the spinner back without re-entering the change logic.
     */
    private boolean executeIssueTypeChangeListener = true;

    private FrameLayout affectedEmployeeLayout, contractorLayout,
            layoutIncident, contractorLayoutIncident,
            responsiblePersonLayoutIncident, affectedEmployeeLayoutIncident,
            responsibleEmployeeLayoutIncident, contractorLayoutObservation, affectedEmployeeLayoutObservation;

    /**
     * app_case_type_id holds the current report type: 1 violation, 2 recognition, 3 incident, 4
     * observation, matching ReportCategory IDs.
     */
    private int app_case_priority_id, app_case_type_id, app_case_sf_code_id;
    private String contractor_id, additional_information, reportedDate, correctionDate, timeOfIncident, app_case_status_id;
    private String trade_id;
    private String building_id, affected_user_id, subjobsite_id;

    private TextView selectedResponsiblePersonTvIncident, selectedContractorTv, selectedTvIncidents, selectedResponsibleEmployeeIncident, selectedContractorTvIncident, selectedAffectedEmployeeIncident, selectedContractorTvObservation;

    private List<String> selectedIncidents;
    //LinearLyout incident
    private LinearLayout TextResponsibleIncident; //Layout of responsible person
    private LinearLayout TextCompanyIncident; //layout company name Incident
    private LinearLayout EmployeeIncident; //Layout employee name incident
    private LinearLayout LayoutEmployeeIncident, LayoutCompanyIncident, LayoutResponisbleCompanyIncident; //Layout employee name incident
    private LinearLayout ResponsibleEmployeeIncident, LayoutResponsibleEmployeeIncident; //Layout employee name incident
    //Name of Company
    private EditText textResponsibleCompanyIncident, textEmployeeIncident, textContractorIDIncident; //Name company incident
    private EditText textResponsibleEmployeeIncident; //Name company employee resposible

    private TextView responsibleCompany; //company incident
    private TextView companyEmployee; //employee of company incident
    private TextView companyName;

    private TextView responsibleEmployee; //employee of company incident

    private long foreman;

    private Spinner listAreaIncident;

    private Spinner listCausationFactors;

    private ArrayAdapter<CausationFactors> listCausationAdapter; //causes

    private LinearLayout correctionDateContent,correctionDateContentIncident; //correctivo date for recognition/violation and incident

    private TextView mRepeatOffender, mRepeatOffenderIncident;
    private long imageLongId;
    /**
     * 20 × 1024 × 1024 = 20971520. The add-images check uses <=, so a total of exactly 20971520
     * bytes still lets another image be picked.
     */
    private long maxImageLenght = 20971520; //20 MB is 20971520 bytes

    private TextView causationHintText;
    private LinearLayout causationLayout;

    private LinearLayout formIncident, formObservation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base onCreate must run before the support action bar is used below.
        super.onCreate(savedInstanceState);

        // Clears the static HomeActivity flag as soon as this screen opens.
        HomeActivity._needToRefreshApp = false;

        // Only the custom view is displayed, so the default title and home icon do not appear in
        // the bar.
        this.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflator = (LayoutInflater) this.getLayoutInflater();

        // Inflated with no parent, so its layout params are supplied in the setCustomView call
        // that follows.
        LinearLayout v = (LinearLayout) inflator.inflate(R.layout.action_bar_newissue, null);

        this.getSupportActionBar().setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        // Preferences are read before setContentView because the jobsite ID from them decides
        // attachment and newsflash visibility below.
        prefs = getSharedPreferences("WhitingTurnerPreferences", MODE_PRIVATE);
        mContext = getApplicationContext();

        // Loaded early so the saved report type can be read before the category list is filled,
        // and so the final restore step knows whether to run.
        this.savedData = GetSavedData();

        TextView cancel = (TextView) v.findViewById(R.id.cancelissue);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel goes through the same AutoSaveData path as the back button, not straight
                // out of the screen.
                NewIssue.this.AutoSaveData();
            }
        });

        TextView submit = (TextView) v.findViewById(R.id.submitissue);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submit starts form validation rather than sending data directly.
                NewIssue.this.validateForm();
            }
        });

        // Every findViewById below depends on this layout, so it must come before them; the action
        // bar view v is searched separately.
        setContentView(R.layout.activity_new_issue);

        name = Environment.getExternalStorageDirectory() + "com.jalmebex.whiting-turner/photos/test.jpg";
        mAddImages = (ImageButton) findViewById(R.id.addImages);
        int unReadCompany = ContextCompat.getColor(this, R.color.row_activated);
        // Tints the add-images icon with the row_activated color using SRC_IN, so the icon's shape
        // is kept and recolored.
        mAddImages.setColorFilter(unReadCompany, PorterDuff.Mode.SRC_IN);
        mAddImages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two limits gate the picker: fewer than 5 attached paths and a running total
                // within maxImageLenght. At 5 images the tap does nothing and shows no alert. The
                // size test covers only images already attached, not the one about to be picked.
                if (imagesPaths.size() < 5) {
                    if (getAttachedImagesSize() <= maxImageLenght) {
                        selectImage();
                    } else {
                        showAlert("Maximum total file size is 20MB");
                    }
                }
            }
        });

        prgDialog = new ProgressDialog(this);
        prgDialog.setCancelable(false);
        // Display width captured once at creation; it is not updated on rotation within this
        // method.
        widthScreen = getWindowManager().getDefaultDisplay().getWidth();
        //connection detection
        this._connDetector = new ConnectionDetector(mContext);

        //create issue screen layouts location and newFlash
        //Violation Recognition Layout manage
        formViolation = (LinearLayout) findViewById(R.id.violationRecognition);
        //Incident
        formIncident = (LinearLayout) findViewById(R.id.contentIncidentReport);
        //Observation layout
        formObservation = (LinearLayout) findViewById(R.id.contentObservationReport);
        // Both checkboxes share one ID, so each is found inside its own form layout to get two
        // separate views.
        newsFlashCheckbox_violation = (CheckBox) formViolation.findViewById(R.id.newsFlashCheckbox);
        newsFlashCheckbox_observation = (CheckBox) formObservation.findViewById(R.id.newsFlashCheckbox);

        // The assignment inside the call stores the jobsite ID in the field as it is read, so
        // later checks use the same value shown in the label.
        String mJobsiteInfo = String.valueOf(Jobsite.getById(this.jobsite_id = prefs.getLong("jobsite", 0)));

        TextView mDefaultJobsite = (TextView) findViewById(R.id.defaultJobsite);
        mDefaultJobsite.setText(mJobsiteInfo);

        if (jobsite_id != 0) {
            // Without a jobsite, isImageAllowed is not consulted and attachments stay enabled by
            // default.
            isAllowAttachment = Jobsite.isImageAllowed(jobsite_id);
        }
        // Both newsflash checkboxes appear only when a jobsite is set, a profile exists that can
        // view newsflash, and the jobsite flag equals 1; every other path hides both.
        if (this.jobsite_id != 0 && Profile.getOne() != null && Profile.getOne().canViewNewsflash_allowed()) {
            if (Jobsite.getById(this.jobsite_id).getNewsflash_allowed() == 1) {
                newsFlashCheckbox_violation.setVisibility(View.VISIBLE);
                newsFlashCheckbox_observation.setVisibility(View.VISIBLE);
            } else {
                newsFlashCheckbox_violation.setVisibility(View.GONE);
                newsFlashCheckbox_observation.setVisibility(View.GONE);
            }
        } else {
            newsFlashCheckbox_violation.setVisibility(View.GONE);
            newsFlashCheckbox_observation.setVisibility(View.GONE);
        }

        selectSubJobsite = (Spinner) findViewById(R.id.listSubJobsite);
        selectCategory = (Spinner) findViewById(R.id.listCategoriesReports); //Dropdown list with issue types
        selectCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // A false flag means this call came from the code resetting the spinner in the
                // "No" handler, so the else branch swallows it.
                if (NewIssue.this.executeIssueTypeChangeListener)
                {
                    final ReportCategory category = (ReportCategory) parent.getItemAtPosition(position);
                    // Saved data is re-read on every selection because it may have been saved or
                    // cleared since onCreate.
                    savedData = GetSavedData();
                    // With nothing saved, there is nothing to lose, so the form switches
                    // immediately without asking.
                    if (savedData == null) {
                        IssueTypeChanged(category);
                    } else if (NewIssue.this.showReportChangeAlert){
                        AlertDialog.Builder builder = new AlertDialog.Builder(NewIssue.this);
                        builder.setMessage("Are you sure you want to change the issue type?");
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                //clear and save data to force new saved data save
                                NewIssue.this.ClearSavedData();
                                // Clear, save, then reload, so savedData holds the freshly saved
                                // state before ChangeReportType restores fields from it.
                                NewIssue.this.Save();
                                savedData = GetSavedData();
                                ChangeReportType(category);
                                dialogInterface.cancel();
                            }
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Turned off first because setSelection below fires the listener
                                // again, and that call must not re-open this dialog.
                                NewIssue.this.executeIssueTypeChangeListener = false;
                                // For example, if the current type is 4 (observation), position 3
                                // is reselected, so the spinner shows the previous type again.
                                NewIssue.this.selectCategory.setSelection(NewIssue.this.app_case_type_id - 1); //Index starts at 0 whereas ID starts at 1
                                dialogInterface.cancel();
                            }
                        });
                        builder.show();
                    }
                    else
                    {
                        // Applies the type without asking and arms the confirmation for later
                        // changes while saved data exists.
                        IssueTypeChanged(category);
                        NewIssue.this.showReportChangeAlert = true;
                    }
                }

                else
                {
                    // Re-arms the listener after a swallowed programmatic selection, so the next
                    // user change is handled normally.
                    NewIssue.this.executeIssueTypeChangeListener = true;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Nothing happens when the selection is cleared; the current form stays as it is.
                return;
            }
        });

        Intent intent = getIntent();
        // The "issue" extra is optional; without it, issue stays null.
        if (intent.getSerializableExtra("issue") != null) {
            this.issue = (Issue) intent.getSerializableExtra("issue");
        }

        if (savedData != null) {
            // Only with saved data is the stored type read; otherwise app_case_type_id keeps its
            // default of 0 until a category is selected.
            app_case_type_id = GetSavedIssueTypeId();
        }

        fillDataSelectCategory();

        // All three forms are set up regardless of type; IssueTypeChanged later decides which one
        // is visible.
        setUpViolationRecognition();
        setUpIncident();
        setUpObservation();

        //Setting loading
        dialog = new ProgressDialog(this);
        dialog.setTitle("Creating Report");
        dialog.setMessage("Please wait...");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        dialog.setProgressNumberFormat(null);
        dialog.setProgressPercentFormat(null);
        dialog.setCancelable(false);

        // On a new instance extras is still null, so it is always taken from the launching intent
        // here.
        if (extras == null) {
            extras = getIntent().getExtras();
        }
        mAttchmentLayout = (LinearLayout) findViewById(R.id.attachmentLayout); //attachment all content
        mAddImageLayout = (LinearLayout) findViewById(R.id.attachementImageLayout); //manages the image state
        mAttchmentImage = (ImageView) findViewById(R.id.attachementImage);

        // Sets the attachment area from jobsite permission alone; type-specific hiding for
        // incidents happens when a category is applied.
        ImageAttachmentVisible();
        //Select Data
        if (savedData != null) {
            // Restoring runs last, after every form and adapter is built, so the saved values have
            // views to fill.
            SetValueFromSavedData();
        }


    }

    //Fire when user select a specific issue type
    private void ChangeReportType(ReportCategory category) {
        // IssueTypeChanged also sets app_case_type_id and attachment visibility, so the next lines
        // repeat those with the same category and the same result.
        IssueTypeChanged(category);
        app_case_type_id = category.getId();
        //Set image load
        if (category.getId() != 3) {
            mAttchmentLayout.setVisibility(isAllowAttachment ? View.VISIBLE : View.GONE);
        } else {
            mAttchmentLayout.setVisibility(View.GONE);
        }
        //Fill the form data for the selected type
        if (app_case_type_id == 1 || app_case_type_id == 2) {
            // Violations and recognitions share one form and fill the same lists; the priority
            // list is given the type ID so it can differ between them.
            fillDataSelectSubJobsite();
            fillDataSelectBuildings();
            fillDataTrade();
            fillDataOsha();
            fillDataEmployees();
            fillDataPriority(app_case_type_id);
        } else if (app_case_type_id == 3) {
            // Incidents fill only the building, trade and OSHA lists here, with no sub-jobsite,
            // employee or priority list.
            fillDataBuildingIncident();
            fillDataTradeIncident();
            fillDataOshaIncident();
        } else if (app_case_type_id == 4) {
            // Observations fill the same kinds of lists as violation/recognition but through their
            // own observation-specific methods and views.
            fillDataSelectSubJobsite();
            fillDataSelectBuildingsObservation();
            fillDataTradeObservation();
            fillDataOshaObservation();
            fillDataEmployeesObservation();
            fillDataPriority(app_case_type_id);
        }
        // Reached from the "Yes" handler after savedData was reloaded, so the freshly saved values
        // are written back into the newly filled lists.
        if (savedData != null) {
            SetValueFromSavedData();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back does not finish the activity here;
        // AutoSaveData handles it.
        AutoSaveData();
    }

    /**
     * Shows the form that matches the category and adjusts labels. Employee labels are cleared
     * only when there is no saved data, so restored values are not wiped. IDs outside 1 to 4
     * change only the type ID and the attachment area.
     */
    private void IssueTypeChanged(ReportCategory category) {
        // These views are looked up on every call rather than kept in fields.
        TextView importantCorrectionDateWarning = (TextView) (findViewById(R.id.importantCorrectionDateWarning));
        TextView additionalInfoLabel = (TextView) (findViewById(R.id.additionalInfoLabel));
        TextView labelDateCorrection = (TextView) (findViewById(R.id.label_date_corr));
        TextView floorText = (TextView) (findViewById(R.id.floor_text_vio_rec));

        app_case_type_id = category.getId();
        // Incidents (ID 3) never show attachments, even when the jobsite allows them.
        if (category.getId() != 3) {
            mAttchmentLayout.setVisibility(isAllowAttachment ? View.VISIBLE : View.GONE);
        } else {
            mAttchmentLayout.setVisibility(View.GONE);
        }

        if (category.getId() == 1 || category.getId() == 2) { // Violation or Recognition selected

            formViolation.setVisibility(View.VISIBLE);
            formIncident.setVisibility(View.GONE);
            formObservation.setVisibility(View.GONE);

            // Violation: the correction date is enabled, and its warning and labels use the
            // violation texts.
            if (category.getId() == 1) { //Violation
                mRepeatOffender.setVisibility(View.GONE);
                if (savedData == null) {
                    selectedAffectedEmployee.setText("");
                }
                inputDateCorrection.setEnabled(true);
                correctionDateContent.setEnabled(true);
                importantCorrectionDateWarning.setText(R.string.importantCorrectionDateViolation);
                importantCorrectionDateWarning.setVisibility(View.VISIBLE);
                additionalInfoLabel.setText(R.string.label_additional_violation);
                labelDateCorrection.setText(R.string.correction_date_text);
                floorText.setText(R.string.important_violation_floor_text);
            } else {
                mRepeatOffender.setVisibility(View.GONE);
                if (savedData == null) {
                    selectedAffectedEmployee.setText("");
                }
                //correction date is not used for recognitions
                inputDateCorrection.setEnabled(false);
                correctionDateContent.setEnabled(false);
                importantCorrectionDateWarning.setText(R.string.importantCorrectionDateRecognition);
                importantCorrectionDateWarning.setVisibility(View.GONE);
                additionalInfoLabel.setText(R.string.label_additional_recognition);
                labelDateCorrection.setText(R.string.recognitiondate);
                floorText.setText(R.string.important_recognition_floor_text);
            }

        } else if (category.getId() == 3) { //Incident selected
            // The incident form has both affected and responsible employee labels, and both are
            // cleared when nothing is saved.
            mRepeatOffender.setVisibility(View.GONE);
            if (savedData == null) {
                selectedAffectedEmployeeIncident.setText("");
                selectedResponsibleEmployeeIncident.setText("");
            }

            formViolation.setVisibility(View.GONE);
            formObservation.setVisibility(View.GONE);
            formIncident.setVisibility(View.VISIBLE);

        } else if (category.getId() == 4) {//Observation selected
            mRepeatOffender.setVisibility(View.GONE);
            if (savedData == null) {
                selectedAffectedEmployeeObservation.setText("");
            }
            formViolation.setVisibility(View.GONE);
            formIncident.setVisibility(View.GONE);
            formObservation.setVisibility(View.VISIBLE);
            // Only the warning text changes here; its visibility is left as the last branch set
            // it.
            importantCorrectionDateWarning.setText(R.string.importantCorrectionDateObservation);
            additionalInfoLabel.setText(R.string.label_additional_observation);
        }
    }

    private void ImageAttachmentVisible() {

        // Depends only on isAllowAttachment, not on the report type, so it is used once at startup
        // before any category is applied.
        mAttchmentLayout.setVisibility(isAllowAttachment ? View.VISIBLE : View.GONE);

    }

}
