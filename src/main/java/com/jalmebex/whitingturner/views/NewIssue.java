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

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.activeandroid.query.Delete;
import com.activeandroid.util.SQLiteUtils;
import com.jalmebex.whitingturner.ConnectionDetector;
import com.jalmebex.whitingturner.IAffectedEmployee;
import com.jalmebex.whitingturner.IContractor;
import com.jalmebex.whitingturner.IIncident;
import com.jalmebex.whitingturner.ImageUpload;
import com.jalmebex.whitingturner.Issue;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.ReportCategory;
import com.jalmebex.whitingturner.asynctask.UploadPhotosAndIssueAsyncTask;
import com.jalmebex.whitingturner.asynctask.WebServiceCallback;
import com.jalmebex.whitingturner.helpers.IssueComparator;
import com.jalmebex.whitingturner.helpers.IssueNumberComparator;
import com.jalmebex.whitingturner.model.Area;
import com.jalmebex.whitingturner.model.BodyPart;
import com.jalmebex.whitingturner.model.Building;
import com.jalmebex.whitingturner.model.CausationFactors;
import com.jalmebex.whitingturner.model.Contractor;
import com.jalmebex.whitingturner.model.DraftAttachment;
import com.jalmebex.whitingturner.model.Floor;
import com.jalmebex.whitingturner.model.Incident;
import com.jalmebex.whitingturner.model.IncidentNew;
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
import com.microsoft.appcenter.analytics.Analytics;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Screen for creating a new issue report (violation, recognition, incident or observation).
 */
public class NewIssue extends AppCompatActivity implements WebServiceCallback, View.OnClickListener, IAffectedEmployee, IContractor, IIncident {

    /**
     * Tag built from the simple class name, so it follows the class if it is renamed.
     */
    private static final String TAG = NewIssue.class.getSimpleName();

    //options of the incident yes/no selectors
    /**
     * Backs both party spinners, so position 0 is blank, 1 is "Yes" and 2 is "No";
     * updateAffectedField and updateResponsibleField branch on exactly these positions.
     */
    private static String[] incidentRadioProperties = {"", "Yes", "No"};

    /**
     * Free-text field for additional information; it is not looked up in the shown code.
     */
    private EditText textAdditional;

    //newsflash checkboxes
    /**
     * Checked when the saved "newsflash" string equals "1", ignoring case. Any other value, for
     * example "0", leaves it unchecked.
     */
    private CheckBox newsFlashCheckbox_violation;
    private CheckBox newsFlashCheckbox_observation, newsFlashCheckbox_incident;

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
     * Preferences read for the "jobsite" key by the building, foreman and sub-jobsite lists; a
     * stored value of 0 is treated as no jobsite selected.
     */
    private SharedPreferences prefs;

    /**
     * Counter used to build the mobile incident id. makeIncidentOffline writes it back to shared
     * preferences on each call, so ids keep rising across sessions.
     */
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
    /**
     * Null means the default pass runs. Non-null skips the defaults, apart from the empty-floor
     * case, and runs the restore pass at the end of every task.
     */
    private JSONObject savedData;
    /**
     * Both flags are set false as soon as the user confirms submission, before connectivity is
     * checked or any request finishes.
     */
    private boolean _needToSave = true;
    ProgressDialog prgDialog;//dialog
    /**
     * Progress dialog shown when submission starts; failure messages appear only while it is still
     * visible, so a failure arriving after it was dismissed shows nothing.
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
    /**
     * Set before the camera is launched; onActivityResult reads it for request code 1, because the
     * capture result is written to this location and is not taken from the returned Intent.
     */
    private Uri fileUri; // file url to store image/video
    String encodedString; //encoded String, for pictures
    /**
     * Set to the key about to be read in the case 3 and 4 branches and before the correction_date
     * and photo reads. After a JSONException it therefore holds the last key assigned before the
     * failure.
     */
    private String name = ""; //path of temporary photo file

    //screen size
    private int widthScreen;

    //extras from the calling activity
    /**
     * When null, the default issue type is Violation. Otherwise its typeFormDefault string names
     * the default type, and the value edit turns on the edit pass and locks selectCategory.
     */
    private Bundle extras;

    //Violation Recognition layout
    private LinearLayout formViolation; //layout
    /**
     * Correction date field of the violation/recognition form; tapping it opens the date picker
     * for form 1.
     */
    private EditText inputDateCorrection; //correction date
    /**
     * Case 4
     */
    private EditText inputDateCorrectionObservation; //correction date for observations
    private EditText coachingProvider; //provide coaching
    private EditText dartDays; //dart days
    private EditText lostTimeDays; //lost time days
    /**
     * Position 1 requires selectedContractorTvIncident and selectedAffectedEmployeeIncident;
     * position 2 requires the typed textContractorIDIncident and textEmployeeIncident instead.
     */
    private Spinner affectedPartySelector; //affected employee
    private Spinner foremantext; //supervisor
    /**
     * Works like affectedPartySelector: position 1 checks the two responsible TextViews, and
     * position 2 checks the two typed responsible EditTexts.
     */
    private Spinner responsiblePartySelector; //responsible party
    private Spinner dartSelector; //dart
    private ArrayAdapter<String> dartAdapter;
    private Spinner lostTimeSelector; //lost time
    private ArrayAdapter<String> lostTimeAdapter; //lost time options
    /**
     * Searched by list code 3; items are matched against the text of the foreman user.
     */
    private ArrayAdapter<User> employeeAdapter; //employee adapter
    /**
     * Searched by list code 14. In the saved pass this needs both case type values to be 3 and a
     * non-zero area id.
     */
    private ArrayAdapter<Area> areaAdapter; //drop down adapter
    /**
     * Searched by list code 8, against the body part that BodyPart.getById returns.
     */
    private ArrayAdapter<BodyPart> bodypart; //body part selection list
    private ArrayAdapter<Priority> listPriorityAdapter; //priority selection list
    /**
     * Searched by list code 21. In the saved pass this needs both app_case_type_id and caseTypeId
     * to be 1 or 2.
     */
    private ArrayAdapter<Floor> floorRecgViolationAdapter; //floor selection list

    /**
     * The safety-code adapters come in three parallel sets of parent, subsection and dynamic
     * subsection, filled by typeList 4 to 6, 24 to 26 and 27 to 29. This keeps each set's choices
     * separate from the other two.
     */
    private ArrayAdapter<SafetyCode> oshaAdapter;
    /**
     * Searched by list code 5, against a safety code two getParentFromId steps above the stored
     * code id.
     */
    private ArrayAdapter<SafetyCode> subsectionAdapter;
    /**
     * Shared by list codes 6 and 10, which compare the record's getSfCode text directly, with no
     * parent lookups.
     */
    private ArrayAdapter<SafetyCode> dinamicSubsectionAdapter;
    private ArrayAdapter<String> affectedPartyAdapter;
    private ArrayAdapter<String> responsiblePartyAdapter;

    /**
     * Searched by list code 11 in the edit pass only, against Contractor.getContractorById.
     */
    private ArrayAdapter<Contractor> contractorAdapter; //contractor selection list
    /**
     * Searched by list code 2; items are matched by trade name.
     */
    private ArrayAdapter<Trade> tradeAdapter; //trade selection list
    /**
     * Searched by list code 9, against the injury type that InjuryType.getById returns.
     */
    private ArrayAdapter<InjuryType> injuryAdapter; //injury selection list
    private ArrayAdapter<ReportCategory> listCategoriesAdapter; //categories
    private ArrayAdapter<SubJobsite> listSubJobsitesAdapter; //sub-jobsites
    /**
     * Searched by list code 13 in both the edit and saved passes, against the report type found by
     * id.
     */
    private ArrayAdapter<ReportType> reportTypeAdapter; //report type
    /**
     * Holds the building list built by typeList 1, with a blank Building first.
     */
    private ArrayAdapter<Building> dataAdapter; //building selection list

    //floors
    /**
     * Searched by list code 20. In the saved pass this needs both app_case_type_id and caseTypeId
     * to be 4.
     */
    private ArrayAdapter<Floor> floorObservationAdapter;
    /**
     * Three floor adapters (typeList 12, 20 and 21) are built from the same building query but
     * kept apart, so each floor spinner keeps its own list.
     */
    private ArrayAdapter<Floor> floorAdapter;
    /**
     * Every spinner the validators check treats position 0 as "nothing chosen", so its adapter
     * must keep a placeholder entry first.
     */
    private Spinner selectCategory;
    /**
     * Read at position 0 by the list code 12 default path, and only after the task's own adapter
     * proved non-empty. This assumes the task's spinner is this field, and the cast assumes it
     * holds Floor items.
     */
    private Spinner listfloorsIncident;
    private Spinner selectOsha, selectOshaObservation, selectTrade, selectBuilding, lisbuildingsIncident, selectTradeObservation,
            selectBuildingObservation, listfloorsObservation, selectOshaSubDynamicIncident, selectSubJobsite, selectOshaSubDynamicObservation,
            selectPriorityObservation, selectPriorityIncident, listOshaWt, selectRecgViolationPriority, selectSubsection;
    private Spinner selectDinamicSubsection;
    /**
     * Floor spinner of the violation/recognition form, refilled in the background whenever a
     * building is picked.
     */
    private Spinner listfloorRecgViolation; //floor selection list
    private EditText informationTextareaObservation;
    private TextView selectedAffectedEmployeeObservation, selectedAffectedEmployee, statusIncident;
    private Spinner listTradeIncident;

    /**
     * Read by edit-pass branches whose issue text is Incident, or any text not otherwise handled
     * in codes 1 and 2. Codes 24 to 26 read it without checking issue at all.
     */
    private Incident inc;
    /**
     * Observation being edited: a plain cast of the issue in the violation setup, and a reload by
     * id in the observation setup.
     */
    private Observation o;
    /**
     * Read by the Violation/Recognition branches of the edit pass when issue's text is
     * Recognition.
     */
    private Recognition recogn;
    /**
     * The record being edited, when the screen is in edit mode. The save methods delete it only
     * after its replacement has been saved, so a save that throws leaves the old record in place.
     */
    private Violation v;
    /**
     * Its toString text (Violation, Recognition, Observation or Incident) decides which record
     * each edit-pass branch reads. It also replaces edit when the default issue type is chosen.
     */
    private Issue issue;
    /**
     * Contractor chosen in the dialog, shared by both forms. It is passed back into each new
     * contractor or employee dialog, so the employee list can follow the chosen contractor.
     */
    private Contractor selectedContractor;
    /**
     * Affected-party contractor for incidents. It is set only when the two-argument callback gets
     * field 0, and it is read only when the affected selector is at position 1.
     */
    private Contractor selectedContractorI;
    /**
     * Responsible-party contractor for incidents. It is set by the two-argument callback for any
     * field other than 0, and it is read when the responsible selector is at position 1.
     */
    private Contractor selectedContractorIR;

    private Spinner foremantextObservation;

    /**
     * Written by setDateCorrection when types is 0; validateIncident parses it as the incident
     * date that the reported date must not precede.
     */
    private EditText correctionDateInputIncident; //correction date input

    /**
     * Written by setDateCorrection when types is not 0, as MM/dd/yyyy; validateIncident parses it
     * as the reported date.
     */
    private EditText DateReportedIncident; //date incident input

    private EditText TimeOfIncident; //time incident input
    private EditText summaryTextareaIncident; //incident summary

    private Spinner listInjuryType; //injury type drop down list
    private Spinner listBodyPart; //body part drop down list
    /**
     * The next four adapters back list codes 24, 25, 27 and 28. They repeat the three-step and
     * two-step parent climbs of codes 4 and 5 on other records.
     */
    private ArrayAdapter<SafetyCode> oshaIncidentAdapter; //OSHA codes
    private ArrayAdapter<SafetyCode> subsectionIncidentAdapter;
    private ArrayAdapter<SafetyCode> oshaObservationAdapter; //OSHA codes
    private ArrayAdapter<SafetyCode> subsectionObservationAdapter;
    /**
     * List codes 26 and 29 search these two, comparing code text with no parent lookups.
     */
    private ArrayAdapter<SafetyCode> dinamicIncidentSubsectionAdapter;
    private ArrayAdapter<SafetyCode> dinamicObservationSubsectionAdapter;
    private Spinner selectOshaSubIncident;
    private Spinner selectOshaSubObservation;

    //Report purpose layout
    /**
     * Time of the incident as bare digits with no AM/PM: setDefaultDate stores zero-padded 24-hour
     * "HH:mm", while the time picker stores unpadded "H:m", so 2:05 PM becomes "14:5".
     */
    private String formattedTime; //time formatted
    /**
     * Searched by list code 7, against the topic that ReportTopic.getById returns.
     */
    private ArrayAdapter<ReportTopic> reportTopic; //Array Adapter of Report Topics

    private Spinner listReportTopic; //Drop down list for report topics
    private Spinner listReportType; //Drop down list for report type

    //Image capture
    private ImageButton mAddImages; //add images button
    /**
     * Context used for the menu Toast and handed to every FillSelectItemsInBackground task, so it
     * must be set before any fill method or the submit menu item runs.
     */
    private Context mContext;
    private ImageView mAttchmentImage; //attachment image
    private LinearLayout mAddImageLayout; //Layout for the data being added
    /**
     * Paths of attached photos. The restore replaces the whole list with a new ArrayList built
     * from the comma-separated "photo" value, so the list stays growable, unlike the fixed-size
     * Arrays.asList view it is copied from.
     */
    private ArrayList<String> imagesPaths = new ArrayList<>(); //attached image paths
    /**
     * Hidden for case type 3. For every other type it is shown only while isAllowAttachment is
     * true.
     */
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
     * Read, not written, by SetValueFromSavedData. Values 1 and 2 use the Case 1 widgets, 3 uses
     * the Case 3 widgets and 4 the Case 4 widgets. Any other value restores only the contractor
     * id, the attachment visibility and the photos.
     */
    private int app_case_type_id;
    /**
     * Safety-code id shared by both forms' code spinners. The top-level, subsection and
     * dynamic-subsection listeners all write it, so it holds the deepest level picked last.
     */
    private int app_case_sf_code_id;
    private int app_case_priority_id;
    private String contractor_id, reportedDate, timeOfIncident, app_case_status_id;
    /**
     * Correction date as typed, in MM/dd/yyyy form. makeObservationOffline fills it from its own
     * field, but makeViolationRecognitionOffline expects it to be set already.
     */
    private String correctionDate;
    /**
     * Request values gathered from the form at submit time, kept as strings because they go
     * straight into the request map.
     */
    private String building_id, additional_information, affected_user_id, newsflash_allowed, trade_id, subjobsite_id;

    /**
     * When the matching party value is 1, these TextViews show the affected and responsible names.
     * selectedTvIncidents shows the saved type_of_incident text.
     */
    private TextView selectedAffectedEmployeeIncident;
    private TextView selectedResponsiblePersonTvIncident, selectedContractorTv, selectedTvIncidents, selectedResponsibleEmployeeIncident, selectedContractorTvIncident, selectedContractorTvObservation;

    /**
     * Incident names chosen so far, handed back to IncidentDialog so it opens with them already
     * marked; it stays null until something assigns it.
     */
    private List<String> selectedIncidents;
    //LinearLyout incident
    private LinearLayout TextResponsibleIncident; //Layout of responsible person
    private LinearLayout TextCompanyIncident; //layout company name Incident
    private LinearLayout EmployeeIncident; //Layout employee name incident
    private LinearLayout LayoutEmployeeIncident, LayoutCompanyIncident, LayoutResponisbleCompanyIncident; //Layout employee name incident
    private LinearLayout ResponsibleEmployeeIncident, LayoutResponsibleEmployeeIncident; //Layout employee name incident
    //Name of Company
    /**
     * Together with textEmployeeIncident, receives the affected company and person names when
     * is_affected_party is 2.
     */
    private EditText textContractorIDIncident;
    private EditText textEmployeeIncident;
    /**
     * These two receive the responsible contractor and person names when is_responsible_party is
     * 2.
     */
    private EditText textResponsibleCompanyIncident;
    private EditText textResponsibleEmployeeIncident; //Name company employee resposible

    private TextView responsibleCompany; //company incident
    private TextView companyEmployee; //employee of company incident
    private TextView companyName;

    private TextView responsibleEmployee; //employee of company incident

    /**
     * Id of the selected foreman, or 0 when the foreman spinner is at position 0, in which case no
     * foreman_id is sent.
     */
    private long foreman;

    private Spinner listAreaIncident;

    private Spinner listCausationFactors;

    /**
     * Searched only by the saved pass, under list code 22, using the causation_factor key.
     */
    private ArrayAdapter<CausationFactors> listCausationAdapter; //causes

    private LinearLayout correctionDateContent,correctionDateContentIncident; //correctivo date for recognition/violation and incident

    private TextView mRepeatOffender, mRepeatOffenderIncident;
    /**
     * Key under which the comma-joined photo paths are saved as a draft when the attachment upload
     * fails.
     */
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

        LayoutInflater inflator = this.getLayoutInflater();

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

        // Today's date comes first, so an observation being edited then shows its own stored date.
        setDefaultDate(3);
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
                try
                {
                    inputDateCorrectionObservation.setText(new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(o.getCorrectionDate())));
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
     * Builds and drives the incident section of the new-issue screen. It binds the form's views, fills
     * the two party spinners with a blank/Yes/No choice, and wires taps to date and time pickers and
     * to company, employee and incident picker dialogs. A Yes/No choice switches each party between
     * picking from lists and typing free text. The code-id, company, incident-list and time fields
     * carry state between listeners, dialogs and the date helpers. setUpIncident needs mContext set
     * first, and needs inc set whenever issue reports itself as "Incident", because the prefill branch
     * reads inc without a null check.
     */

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
        this.affectedPartyAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_new_issue, incidentRadioProperties);
        this.affectedPartyAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
        this.affectedPartySelector.setAdapter(this.affectedPartyAdapter);

        this.responsiblePartyAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_new_issue, incidentRadioProperties);
        this.responsiblePartyAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
        this.responsiblePartySelector.setAdapter(this.responsiblePartyAdapter);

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
                updateAffectedField();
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
            // The stored timestamp is read with the default locale and 24-hour "HH", then shown
            // as, for example, "… 12:30:00" turning into "MM/dd/yyyy 12:30 PM" in both date
            // inputs.
            SimpleDateFormat inputSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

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
    private void updateAffectedField() {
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
     * Mirrors updateAffectedField for the responsible side, using the same position rules: 1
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
    private void setDateCorrection(int formType, boolean allowFutureDate) {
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
        // Unless allowFutureDate is true, the latest choosable day is today, so future dates cannot be
        // picked.
        DatePicker datePicker = mDatePicker.getDatePicker();
        if (!allowFutureDate){
            datePicker.setMaxDate(calendar.getTimeInMillis());
        }

        mDatePicker.show();

    }

    /*
     * Collects and checks a new issue form for several case types, shows alert dialogs, picks dates,
     * gets photos from the camera or gallery, and loads spinner lists in the background. validateForm
     * reads app_case_type_id and calls one validator. Each validator returns the first failing
     * message, or an empty string when every check passes. An empty result leads to an upload call;
     * any other message goes to mustComplete. Spinners treat position 0 as no selection. The photo
     * path runs selectImage, then either a runtime permission request or TakePicture or ChoosePicture,
     * and onRequestPermissionsResult resumes the same action once the user grants access.
     */

    /**
     * Opens a date picker starting on today's date. Only formType 2 writes the choice: types 0
     * fills correctionDateInputIncident, and any other types fills DateReportedIncident. With
     * allowFutureDate false, days after today cannot be picked.
     */
    private void setDateCorrection(final int formType , boolean allowFutureDate, final int types) {

        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                // DatePicker months are zero-based, so 1 is added. Day 5, month index 2 and year Y
                // give "5-3-Y", which the unpadded d-M-yyyy pattern reads back.
                String selectedDateStr = selectedday + "-" + (selectedmonth + 1) + "-" + selectedyear;
                SimpleDateFormat targetFormat = new SimpleDateFormat("d-M-yyyy");
                try{
                    Date selectedDate = targetFormat.parse(selectedDateStr);
                    // Re-formats the date as zero-padded MM/dd/yyyy, so "5-3-Y" becomes "03/05/Y".
                    // validateIncident parses with this same pattern, so the two must change
                    // together.
                    SimpleDateFormat display = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
                    // Any formType other than 2 leaves both incident date fields unchanged.
                    if (formType == 2) {
                        if (types == 0) {
                            correctionDateInputIncident.setText(display.format(selectedDate));
                        } else {
                            DateReportedIncident.setText(display.format(selectedDate));
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }, mYear, mMonth, mDay );

        DatePicker datePicker = mDatePicker.getDatePicker();
        // The cap is the current moment, so today can still be chosen and later days cannot.
        if ( !allowFutureDate ) {
            datePicker.setMaxDate( mcurrentDate.getTimeInMillis() );
        }
        mDatePicker.show();
    }

    /**
     * Shows the message from a validator. A null or empty message falls back to the generic
     * "complete all fields" text, so callers may pass either.
     */
    private void mustComplete(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("New Issue");
        if(message != null && !message.equals("")) {
            builder.setMessage(message);
        } else {
            builder.setMessage("You must complete all fields before submitting");
        }
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    /**
     * Alert with a warning icon and an OK button that only closes it; nothing else is changed.
     */
    private void invalidForemanNumber() {
        AlertDialog.Builder invalistText = new AlertDialog.Builder(this);
        invalistText.setMessage("You must enter a valid Foreman ID number");
        invalistText.setIcon(android.R.drawable.ic_dialog_alert);
        invalistText.setPositiveButton("OK",new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        invalistText.show();
    }

    /**
     * Alert titled "ISSUE" with the given text shown unchanged. A null msg is passed straight to
     * setMessage.
     */
    private void errorMsg(String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("ISSUE");
        builder.setMessage(msg);
        builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }

    /**
     * Same single-button alert as invalidForemanNumber, but with the employee ID text and no icon.
     */
    private void invalidIdNumber() {
        AlertDialog.Builder invalistText = new AlertDialog.Builder(this);
        invalistText.setMessage("You must enter a valid employee ID number");
        invalistText.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        invalistText.show();
    }


    /**
     * Runs the checks in a fixed order and returns at the first failure, so the user sees one
     * message at a time. The order decides which message appears when several fields are blank. An
     * empty string means every check passed.
     */
    private String validateViolationAndRecognition() {
        if (selectedContractorTv.getText().toString().isEmpty()) {
            return "Contractor can't be empty";
        }

        // The trimmed check makes text made only of spaces count as empty.
        if (inputDateCorrection.getText().toString().isEmpty() || inputDateCorrection.getText().toString().trim().isEmpty()) {
            return "Correction Date can't be empty";
        }

        if (selectedAffectedEmployee.getText().toString().isEmpty()) {
            return "Affected Employee can't be empty";
        }
        // Building and floor use the shared helpers, which reject only position 0.
        if (!validateBuilding(selectBuilding)) {
            return "Building can't be empty";
        }
        if (!validateFloor(listfloorRecgViolation)) {
            return "Floor can't be empty";
        }
        if (selectOsha.getSelectedItemPosition() == 0) {
            return "Safety Code can't be empty";
        }

        if (selectRecgViolationPriority.getSelectedItemPosition() == 0) {
            return "Priority can't be empty";
        }

        if (selectTrade.getSelectedItemPosition() == 0) {
            return "Trade can't be empty";
        }

        if (textAdditional.getText().toString().isEmpty() || textAdditional.getText().toString().trim().isEmpty()) {
            return "Description can't be empty";
        }
        return "";
    }

    /**
     * Checks spinners first, then the nature of incident and both dates, then date order, time,
     * the party details and the description. Like the other validators, it returns the first
     * failing message or an empty string.
     */
    private String validateIncident() {
        if (!validateBuilding(lisbuildingsIncident)) {
            return "Building can't be empty";
        }

        if (listOshaWt.getSelectedItemPosition() == 0) {
            return "Safety Code can't be empty";
        }

        if ( listTradeIncident.getSelectedItemPosition() == 0) {
            return "Trade can't be empty";
        }

        if (affectedPartySelector.getSelectedItemPosition() == 0) {
            return "affected Party can't be empty";
        }

        if (responsiblePartySelector.getSelectedItemPosition() == 0) {
            return "responsible Party can't be empty";
        }

        if (selectedTvIncidents.getText().toString().isEmpty() ) {
            return "Nature of Incident can't be empty";
        }

        if (correctionDateInputIncident.getText().toString().isEmpty() || correctionDateInputIncident.getText().toString().trim().isEmpty()) {
            return "Incident Date can't be empty";
        }

        if (DateReportedIncident.getText().toString().isEmpty() || DateReportedIncident.getText().toString().trim().isEmpty()) {
            return "Reported Date can't be empty";
        }

        // Parses both fields with the same pattern that setDateCorrection writes. An incident date
        // of 03/05/Y with a reported date of 03/04/Y fails. The same day passes, because before is
        // strict.
        SimpleDateFormat display = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        Date incidentDate;
        Date dateReported;

        try {
            incidentDate = display.parse(correctionDateInputIncident.getText().toString());
            dateReported = display.parse(DateReportedIncident.getText().toString());
            if (dateReported != null && incidentDate != null) {
                if (dateReported.before(incidentDate)) {
                    return "Reported Date cannot be earlier than Incident Date";
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            return "Invalid date format";
        }

        if (TimeOfIncident.getText().toString().isEmpty() || TimeOfIncident.getText().toString().trim().isEmpty()) {
            return "Time of Incident can't be empty";
        }

        // The party spinners already passed the position-0 check above, so only positions 1 and 2
        // add further required fields here.
        if(affectedPartySelector.getSelectedItemPosition() == 2) {
            if (textContractorIDIncident.getText().toString().isEmpty()) {
                return "affected employee company can't be Empty";
            }
            if (textEmployeeIncident.getText().toString().isEmpty()) {
                return "affected employee can't be Empty";
            }
        }

        if(affectedPartySelector.getSelectedItemPosition() == 1 ) {
            if (selectedContractorTvIncident.getText().toString().isEmpty()) {
                return "affected employee company can't be Empty";
            }
            if (selectedAffectedEmployeeIncident.getText().toString().isEmpty()) {
                return "affected employee can't be Empty";
            }
        }

        if(responsiblePartySelector.getSelectedItemPosition() == 2) {
            if (textResponsibleCompanyIncident.getText().toString().isEmpty()) {
                return "responsible employee company can't be Empty";
            }
            if (textResponsibleEmployeeIncident.getText().toString().isEmpty()) {
                return "responsible employee can't be Empty";
            }
        }

        if(responsiblePartySelector.getSelectedItemPosition() == 1) {
            if (selectedResponsiblePersonTvIncident.getText().toString().isEmpty()) {
                return "responsible employee company can't be Empty";
            }
            if (selectedResponsibleEmployeeIncident.getText().toString().isEmpty()) {
                return "responsible employee can't be Empty";
            }
        }

        // Only the trimmed text is tested, so text made only of spaces is rejected.
        if (summaryTextareaIncident.getText().toString().trim().isEmpty() ) {
            return "Incident Description can't be empty";
        }

        return "";
    }

    /**
     * Same first-failure pattern as validateViolationAndRecognition, using the observation
     * widgets, and it also requires the coaching text.
     */
    private String validateObservation() {
        if (selectedContractorTvObservation.getText().toString().isEmpty()) {
            return "Contractor can't be empty";
        }

        if (inputDateCorrectionObservation.getText().toString().isEmpty() || inputDateCorrectionObservation.getText().toString().trim().isEmpty()) {
            return "Observation Date can't be empty";
        }

        if (selectedAffectedEmployeeObservation.getText().toString().isEmpty()) {
            return "Affected Employee can't be empty";
        }
        if (!validateBuilding(selectBuildingObservation)) {
            return "Building can't be empty";
        }
        if (!validateFloor(listfloorsObservation)) {
            return "Floor can't be empty";
        }
        if (selectOshaObservation.getSelectedItemPosition() == 0) {
            return "Safety Code can't be empty";
        }

        if (selectPriorityObservation.getSelectedItemPosition() == 0) {
            return "Priority can't be empty";
        }

        if (selectTradeObservation.getSelectedItemPosition() == 0) {
            return "Trade can't be empty";
        }

        if (informationTextareaObservation.getText().toString().isEmpty() || informationTextareaObservation.getText().toString().trim().isEmpty()) {
            return "Description can't be empty";
        }

        if (coachingProvider.getText().toString().isEmpty() || coachingProvider.getText().toString().trim().isEmpty()) {
            return "Coaching Provided can't be empty";
        }

        return "";
    }

    /**
     * True for any selection other than the placeholder at position 0.
     */
    private boolean validateBuilding(Spinner building) {
        return building.getSelectedItemPosition() != 0;
    }

    /**
     * Same rule as validateBuilding, applied to a floor spinner.
     */
    private boolean validateFloor(Spinner floor) {
        return floor.getSelectedItemPosition() != 0;
    }

    /**
     * Building and floor must both be chosen. The area is required only while listAreaIncident is
     * enabled, so a disabled area spinner passes.
     */
    private boolean validateBuildingFloorAndArea() {
        if (!validateBuilding(lisbuildingsIncident)) {
            return false;
        }
        if (!validateFloor(listfloorsIncident)) {
            return false;
        }
        return !listAreaIncident.isEnabled() || listAreaIncident.getSelectedItemPosition() != 0;
    }


    /**
     * Dispatches on app_case_type_id and either shows the first error through mustComplete or
     * starts the matching upload.
     */
    private void validateForm() {

        if (app_case_type_id == 1 ||  app_case_type_id == 2){
            String _error = validateViolationAndRecognition();
            if (_error.equals("")) {
                if (!selectedAffectedEmployee.getText().toString().isEmpty()) {
                    // The cast requires foremantext's adapter items to be User objects; any other
                    // item type throws ClassCastException here.
                    User u = (User) foremantext.getItemAtPosition(foremantext.getSelectedItemPosition());
                    Log.i("Foreman", String.valueOf(foremantext.getSelectedItemPosition()));
                    if (validateBuilding(selectBuilding)) {
                        if (validateFloor(listfloorRecgViolation)) {
                            uploadViolationAndRecognition();
                        }
                    }

                } else {
                    mustComplete("Affected Employee can't be empty");
                }
            }else {
                mustComplete(_error);
            }
        } else if (app_case_type_id == 3) {
            String _error = validateIncident();
            if (_error.equals("")) {
                uploadIncident();
            } else { mustComplete(_error); }
        } else if (app_case_type_id == 4) {
            String _error = validateObservation();
            if (_error.equals("")) {
                if (!selectedAffectedEmployeeObservation.getText().toString().isEmpty()) {
                    if (validateBuilding(selectBuildingObservation)) {
                        if (validateFloor(listfloorsObservation)) {
                            uploadObservation();
                        }
                    }
                } else {
                    mustComplete("Affected Employee can't be empty");
                }
            } else {
                mustComplete(_error);
            }
        }
    }


    /**
     * Submit only shows a Toast and consumes the event, and cancel closes the activity. Other ids
     * go to the superclass so default handling, such as the home button, still works.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.submitissue:
                Toast.makeText(mContext, "Submit", Toast.LENGTH_LONG).show();
                return true;
            case R.id.cancelissue:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Offers three choices. On API 33 and above, photos need READ_MEDIA_IMAGES, plus CAMERA when
     * taking a picture; below that, WRITE_EXTERNAL_STORAGE is used in its place. A granted
     * permission runs the action at once; otherwise the user is either told to use Settings or
     * asked.
     */
    private void selectImage() {
        final CharSequence[] options = { "Take Photo", "Choose from Gallery","Cancel" };
        AlertDialog.Builder builder = new AlertDialog.Builder(NewIssue.this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (options[item].equals("Take Photo")) {

                        if (ContextCompat.checkSelfPermission(NewIssue.this, android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(NewIssue.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED )
                        {
                            TakePicture();
                        } else {
                            // A true rationale means the user already refused once, so the code
                            // points to Settings instead of asking again.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(NewIssue.this, android.Manifest.permission.READ_MEDIA_IMAGES) ||
                                    ActivityCompat.shouldShowRequestPermissionRationale(NewIssue.this, android.Manifest.permission.CAMERA))
                            {
                                Toast.makeText(NewIssue.this, "Permissions was denied! Please allow the permissions by going to Settings -> Apps and Permissions -> Target Zero -> Permissions.", Toast.LENGTH_LONG).show();
                            } else {
                                ActivityCompat.requestPermissions(NewIssue.this, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_READ_MEDIA_IMAGES);//2224 is request code for take picture permissions
                            }
                        }


                    } else if (options[item].equals("Choose from Gallery")) {

                        // Picking from the gallery needs only the media permission, not the
                        // camera.
                        if (ContextCompat.checkSelfPermission(NewIssue.this, android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                            ChoosePicture();
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(NewIssue.this, android.Manifest.permission.READ_MEDIA_IMAGES)) {
                                Toast.makeText(NewIssue.this, "Permissions was denied! Please allow the permissions by going to Settings -> Apps and Permissions -> Target Zero -> Permissions.", Toast.LENGTH_LONG).show();
                            } else {
                                ActivityCompat.requestPermissions(NewIssue.this, new String[]{android.Manifest.permission.READ_MEDIA_IMAGES}, MY_PERMISSIONS_REQUEST_READ_MEDIA_IMAGES_GALLERY); //2225 is request code for Choose picture permissions
                            }
                        }
                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                    //end of sdk 33
                } else {

                    // Devices below API 33 follow the same three-way flow, using the storage
                    // permission and request codes 2222 and 2223.
                    if (options[item].equals("Take Photo")) {
                        //check permissions
                        if(ContextCompat.checkSelfPermission(NewIssue.this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(NewIssue.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {

                            TakePicture();
                        }else {
                            // Tell the user to enable the permissions in Settings once they were denied before
                            if(ActivityCompat.shouldShowRequestPermissionRationale(NewIssue.this, WRITE_EXTERNAL_STORAGE) ||
                                    ActivityCompat.shouldShowRequestPermissionRationale(NewIssue.this, Manifest.permission.CAMERA)) {
                                Toast.makeText(NewIssue.this, "Permissions was denied! Please allow the permissions by going to Settings -> Apps and Permissions -> Target Zero -> Permissions.", Toast.LENGTH_LONG).show();
                            }else {
                                ActivityCompat.requestPermissions(NewIssue.this, new String[] {WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE); //2222 is request code for take picture permissions
                            }
                        }


                    } else if (options[item].equals("Choose from Gallery")) {
                        //Check permissions
                        if(ContextCompat.checkSelfPermission(NewIssue.this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            ChoosePicture();
                        } else {
                            if(ActivityCompat.shouldShowRequestPermissionRationale(NewIssue.this, WRITE_EXTERNAL_STORAGE)) {
                                Toast.makeText(NewIssue.this, "Permissions was denied! Please allow the permissions by going to Settings -> Apps and Permissions -> Target Zero -> Permissions.", Toast.LENGTH_LONG).show();
                            }else {
                                ActivityCompat.requestPermissions(NewIssue.this, new String[] {WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY); //2223 is request code for Choose picture permissions
                            }
                        }
                    } else if (options[item].equals("Cancel")) {
                        dialog.dismiss();
                    }
                } //end of else sdk 33
            }
        });
        builder.show();
    }


    /**
     * Maps each request code back to the action that asked for it. Take-photo codes need both
     * results granted, in the order requested (storage or media first, then camera).
     * Choose-picture codes need only the first result.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // The length check covers a cancelled request, where the result array is empty.
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    TakePicture();
                } else {
                    Toast.makeText(this, "Permission was denied! Not able to take picture.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_READ_MEDIA_IMAGES: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    TakePicture();
                } else {
                    Toast.makeText(this, "Permission was denied! Not able to take picture.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            // Choose-picture requests ask for one permission, so only grantResults[0] is read.
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_GALLERY: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ChoosePicture();
                } else {
                    Toast.makeText(this, "Permission was denied! Not able to choose picture.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_READ_MEDIA_IMAGES_GALLERY: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ChoosePicture();
                } else {
                    Toast.makeText(this, "Permission was denied! Not able to choose picture.", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * Creates a MediaStore entry titled "IMG_" plus a yyyyMMdd_HHmmss timestamp and ".jpg". The
     * camera then writes the full image to that URI instead of returning a thumbnail. Request code
     * 1 marks the result as a camera capture.
     */
    private void TakePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "IMG_" + timeStamp + ".jpg");
        fileUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, TAKE_PICTURE);
    }

    /**
     * Opens the system image picker on external images; request code 2 marks the result as a
     * gallery pick.
     */
    private void ChoosePicture() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, SELECT_PICTURE);
    }

    //Calendar
    public void openCalendarDialog() {
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
            }
        }, mYear, mMonth, mDay);
        mDatePicker.show();
    }

    /**
     * Each fill method starts its own FillSelectItemsInBackground on the thread-pool executor.
     * Several spinner loads can therefore run at once and finish in any order.
     */
    private void fillDataSelectCategory () {
        new NewIssue.FillSelectItemsInBackground(0, selectCategory, 0, 0, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataSelectSubJobsite () {
        new NewIssue.FillSelectItemsInBackground(0, selectSubJobsite, 15, 0, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataSelectBuildings () {
        new NewIssue.FillSelectItemsInBackground(1, selectBuilding, 1, 0, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataSelectBuildingsObservation () {
        new NewIssue.FillSelectItemsInBackground(4, selectBuildingObservation, 1, 0, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The only fill call that passes a non-zero fourth argument, so the area list depends on the
     * building id given.
     */
    private void fillDataArea (long building_id) {
        new NewIssue.FillSelectItemsInBackground(3, listAreaIncident, 14, building_id, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Fills foremantext, whose items validateForm later casts to User.
     */
    private void fillDataEmployees () {
        new NewIssue.FillSelectItemsInBackground(1, foremantext, 3, 0, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataEmployeesObservation () {
        new NewIssue.FillSelectItemsInBackground(4, foremantextObservation, 3, 0, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataTradeIncident () {
        new NewIssue.FillSelectItemsInBackground(3, listTradeIncident, 2, 0, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each trade spinner is filled separately for its own form, and each validator rejects its
     * placeholder at position 0.
     */
    private void fillDataTrade() {
        new NewIssue.FillSelectItemsInBackground(1, selectTrade, 2, 0, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataTradeObservation () {
        new NewIssue.FillSelectItemsInBackground(4, selectTradeObservation, 2, 0, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /*
     * Drives a form for reporting a safety issue of one of four case types (violation, recognition,
     * incident or observation). It fills the form's dropdowns in background tasks and manages up to
     * five photo attachments. On submit, after a confirmation dialog, it reads the selected spinner
     * items and text fields. When online it sends an "issue create" request through
     * UploadPhotosAndIssueAsyncTask; when offline it offers to save the report locally. The
     * web-service callbacks then store the returned case and affected user in the local database and
     * close the screen, or keep unsent photos as a draft, while the shared progress dialog decides
     * whether errors are shown at all.
     */

    /*Functions for fill data spinners*/

    private void fillDataOsha() {
        // Each fill method builds one background loader for one spinner, passing the case type
        // first (numbered as in GetAllReportCategories) and 0 as the parent code for top-level
        // lists; running on the thread pool executor lets the loaders work in parallel rather than
        // one after another.
        FillSelectItemsInBackground fillItemsOsha = new FillSelectItemsInBackground(1, selectOsha, 4, 0, mContext);
        fillItemsOsha.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataOshaIncident() {
        FillSelectItemsInBackground fillItemsOsha = new FillSelectItemsInBackground(3, listOshaWt, 24, 0, mContext);
        fillItemsOsha.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataOshaObservation() {
        FillSelectItemsInBackground fillItemsOsha = new FillSelectItemsInBackground(4, selectOshaObservation, 27, 0, mContext);
        fillItemsOsha.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataSubsection() {
        // Subsection lists are loaded for the current app_case_sf_code_id, so this must run after
        // that field holds the chosen parent code.
        FillSelectItemsInBackground fillItemsSub = new FillSelectItemsInBackground(1, selectSubsection, 5, app_case_sf_code_id, mContext);
        fillItemsSub.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataDinamicSubsection() {
        FillSelectItemsInBackground fillItemsDinamicSub = new FillSelectItemsInBackground(1, selectDinamicSubsection, 6, app_case_sf_code_id, mContext);
        fillItemsDinamicSub.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataBuildingIncident() {
        FillSelectItemsInBackground fillItemsBuilding = new FillSelectItemsInBackground(3, lisbuildingsIncident, 1, 0, mContext);
        fillItemsBuilding.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataIncidentSubsection() {
        FillSelectItemsInBackground fillItemsSub = new FillSelectItemsInBackground(3, selectOshaSubIncident, 25, app_case_sf_code_id, mContext);
        fillItemsSub.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataIncidentDinamicSubsection() {
        FillSelectItemsInBackground fillItemsDinamicSub = new FillSelectItemsInBackground(3, selectOshaSubDynamicIncident, 26, app_case_sf_code_id, mContext);
        fillItemsDinamicSub.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataObservationSubsection() {
        FillSelectItemsInBackground fillItemsSub = new FillSelectItemsInBackground(4, selectOshaSubObservation, 28, app_case_sf_code_id, mContext);
        fillItemsSub.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataObservationDinamicSubsection() {
        FillSelectItemsInBackground fillItemsDinamicSub = new FillSelectItemsInBackground(4, selectOshaSubDynamicObservation, 29, app_case_sf_code_id, mContext);
        fillItemsDinamicSub.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Violations and recognitions (types 1 and 2) share one priority spinner, while incidents and
     * observations each have their own; any other type loads nothing.
     */
    private void fillDataPriority(int type) {
        FillSelectItemsInBackground fillItemsPriority;
        switch (type) {
            case 1:
            case 2:
                fillItemsPriority = new FillSelectItemsInBackground(type, selectRecgViolationPriority, 30, 0, mContext);
                fillItemsPriority.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case 3:
                fillItemsPriority = new FillSelectItemsInBackground(type, selectPriorityIncident, 30, 0, mContext);
                fillItemsPriority.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            case 4:
                fillItemsPriority = new FillSelectItemsInBackground(type, selectPriorityObservation, 30, 0, mContext);
                fillItemsPriority.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
        }

    }


    /**
     * Asks for confirmation and, on OK, collects the form into request values, then either uploads
     * them or offers an offline save depending on connectivity.
     */
    private void uploadViolationAndRecognition() {
        AlertDialog.Builder diaBuilder = new AlertDialog.Builder(this);
        diaBuilder.setMessage("You are about to submit this report?");
        diaBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {

                        // Saved form data is cleared the moment the user confirms, before the
                        // outcome of the request is known.
                        showReportChangeAlert = false;
                        _needToSave = false;
                        ClearSavedData();
                        NewIssue.this.dialog.show();

                        additional_information = textAdditional.getText().toString();
                        User user = (User) foremantext.getItemAtPosition(foremantext.getSelectedItemPosition());
                        Building building = (Building) selectBuilding.getItemAtPosition(selectBuilding.getSelectedItemPosition());
                        // The building's id is read with no check, so selectBuilding must already
                        // hold an item at its selected position.
                        building_id = String.valueOf(building.get_id());
                        Floor floor = (Floor) listfloorRecgViolation.getItemAtPosition(listfloorRecgViolation.getSelectedItemPosition());

                        // Position 0 of the foreman spinner counts as no selection, so foreman
                        // becomes 0 and foreman_id is left out of the request.
                        if (foremantext.getSelectedItemPosition() > 0)
                            foreman = user.get_id();
                        else
                            foreman = 0;

                        correctionDate = inputDateCorrection.getText().toString();

                        // The employee number is the text before the "-", minus its trailing space
                        String[] affectedUserData = selectedAffectedEmployee.getText().toString().split("-");
                        affected_user_id = affectedUserData[0];
                        // For "1234 - Name" the split gives "1234 " and dropping the last
                        // character yields "1234".
                        affected_user_id = affected_user_id.substring(0, affected_user_id.length() - 1);


                        // Sent as the text "1" or "0" rather than as a boolean.
                        newsflash_allowed = (newsFlashCheckbox_violation.isChecked()) ? "1" : "0";

                        SubJobsite subJobsite = (SubJobsite) selectSubJobsite.getSelectedItem();
                        // An id of 0 marks no sub-jobsite; the request then omits subjobsite_id.
                        subjobsite_id = String.valueOf(subJobsite.get_id());

                        Priority priority = (Priority) selectRecgViolationPriority.getItemAtPosition(selectRecgViolationPriority.getSelectedItemPosition());
                        app_case_priority_id = priority.get_id();

                        // Offline, nothing is sent: edits are refused, while new reports can be
                        // stored locally under the next local id.
                        if (!_connDetector.isConnectingToInternet()) {

                            AlertDialog.Builder nointernet = new AlertDialog.Builder(NewIssue.this);
                            if (extras != null && extras.getString("typeFormDefault").equals("edit")) {
                                nointernet.setMessage("You need internet connection to edit this issue.");
                                nointernet.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                NewIssue.this.dialog.dismiss();
                                                dialog.cancel();
                                            }
                                        }
                                );

                            } else {
                                nointernet.setTitle("No Internet Connection");
                                nointernet.setMessage("Would you like to save current report and submit when data connection is available");
                                nointernet.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // The local id is one past the last stored Violation
                                                // id when the type is 1, and one past the last
                                                // Recognition id otherwise; the report and its draft
                                                // images are both saved under this same id.
                                                long theid = (app_case_type_id == 1) ? Violation.getLastId() : Recognition.getLastId();
                                                theid++;
                                                makeViolationRecognitionOffline(true, theid, 1);
                                                saveImageToDraf(theid, true);
                                            }
                                        }
                                );
                                nointernet.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                NewIssue.this.dialog.dismiss();
                                                dialog.cancel();
                                            }
                                        }
                                );

                            }
                            nointernet.show();
                        } else {
                            // The correction date is typed as MM/dd/yyyy and sent as yyyy-MM-dd
                            // HH:mm:ss; because the input has no time part, the sent value always
                            // ends in 00:00:00.
                            SimpleDateFormat sdfajson = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            SimpleDateFormat sdfadbr = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

                            String date_input = correctionDate;
                            // Use the most specific safety code selected
                            SafetyCode safetyCode = (SafetyCode) selectDinamicSubsection.getItemAtPosition(selectDinamicSubsection.getSelectedItemPosition());
                            long codeId = safetyCode.get_id();

                            // -1 is the id of the "Select" placeholder built by
                            // getDummySafetyCode, so the code falls back from the dynamic
                            // subsection to the subsection and then to the top-level code; if all
                            // three are placeholders, -1 is sent.
                            if (codeId == -1) {
                                safetyCode = (SafetyCode) selectSubsection.getItemAtPosition(selectSubsection.getSelectedItemPosition());
                                codeId = safetyCode.get_id();
                                if (codeId == -1) {
                                    safetyCode = (SafetyCode) selectOsha.getItemAtPosition(selectOsha.getSelectedItemPosition());
                                    codeId = safetyCode.get_id();
                                }
                            }
                            Log.i("AFFECTED USER ID", affected_user_id);
                            String sql_date = "";
                            try {
                                // Text that does not match MM/dd/yyyy throws ParseException, which
                                // skips the request and closes the progress dialog, leaving the
                                // reason only in the log.
                                Date date_sql = sdfadbr.parse(date_input);
                                sql_date = sdfajson.format(date_sql);
                                Log.i("CORRECTION DATE", sql_date);

                                HashMap<String, String> args = new HashMap<>();
                                args.put("token", prefs.getString("token", ""));
                                args.put("action", "issue create");
                                args.put("affected_user_employee_number", affected_user_id);
                                args.put("building_id", building_id);
                                args.put("floor_id", String.valueOf(floor.get_id()));
                                args.put("app_case_type_id", String.valueOf(app_case_type_id));
                                args.put("app_case_sf_code_id", String.valueOf(codeId));
                                args.put("app_case_priority_id", String.valueOf(app_case_priority_id));
                                // Free text is Base64-encoded from the platform default charset;
                                // Base64.DEFAULT also inserts line breaks into long output.
                                args.put("additional_information", Base64.encodeToString(additional_information.getBytes(), Base64.DEFAULT));
                                args.put("trade_id", trade_id);
                                if (foremantext.getSelectedItemPosition() > 0) {
                                    args.put("foreman_id", String.valueOf(foreman));
                                }
                                args.put("correction_date", sql_date);
                                args.put("newsflash", newsflash_allowed);
                                if (!subjobsite_id.equals("0"))
                                    args.put("subjobsite_id", subjobsite_id);
                                if (!imagesPaths.isEmpty()) {
                                    // Photos travel as one comma-separated string of local paths
                                    // inside the same map as the issue fields.
                                    args.put("photo", getImagePathList());
                                }
                                // contractor_id is always sent, so selectedContractor must be set
                                // before submission.
                                args.put("contractor_id", String.valueOf(selectedContractor.get_id()));

                                // Results arrive in onWSRequestSuccessful or onWSRequestError
                                // because this activity is passed as the callback.
                                new UploadPhotosAndIssueAsyncTask(mContext, NewIssue.this, args).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            } catch (ParseException e) {
                                e.printStackTrace();
                                Log.e("PARSE ERROR", e.getMessage());
                                NewIssue.this.dialog.cancel();
                            }

                        }

                    }
                }

        );

        diaBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }

        );

        diaBuilder.show();

    }

    /**
     * Handles two responses: a finished attachment upload simply closes the screen, while the
     * issue-create response must be JSON carrying a boolean "success".
     */
    @Override
    public void onWSRequestSuccessful(String name, String resultString) {
        Boolean success = false;

        if (name.equals("uploadAttachment")) {
            finish();
        } else {
            JSONObject result = null;
            try {
                result = new JSONObject(resultString);
                success = Boolean.valueOf(result.getBoolean("success"));

                if (success) {

                    JSONObject user = null;
                    if (result.has("affectedUser")) {
                        user = new JSONObject(result.getString("affectedUser"));
                        long id_user = user.getLong("id");
                        int id_role = user.getInt("role_id");
                        String user_name = user.getString("user_name");
                        String first_name = user.getString("first_name");
                        String last_name = user.getString("last_name");
                        String email = user.getString("email");
                        String phone = user.getString("phone");
                        String division = user.getString("division");
                        String employee_number = user.getString("employee_number");
                        int contractor_id = user.getInt("contractor_id");

                        // Local is_active and is_foreman values are carried over into the
                        // replacement row; a user not yet stored locally gets 0 for both.
                        User userdb = User.getIsUserActive(id_user);
                        int isActive = 0;
                        int isForeman = 0;
                        if (userdb != null) {
                            isForeman = userdb.getIs_foreman();
                            isActive = userdb.getIsActive();
                        }
                        // INSERT OR REPLACE overwrites any row with the same id; the user, first
                        // and last names are stored Base64-encoded, while email, phone, division
                        // and employee number are stored as received.
                        SQLiteUtils.execSql("INSERT OR REPLACE INTO user(id," + "role_id," + "user_name," + "first_name," + "last_name," + "email," + "phone," + "division," + "employee_number," + "contractor_id, is_active, is_foreman" + ") VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
                                new Object[]{id_user, id_role, Base64.encodeToString(user_name.getBytes(), Base64.DEFAULT), Base64.encodeToString(first_name.getBytes(), Base64.DEFAULT), Base64.encodeToString(last_name.getBytes(), Base64.DEFAULT), email, phone, division, employee_number, contractor_id, isActive, isForeman});

                    }

                    if (extras != null && extras.getString("typeFormDefault").equals("edit")) {
                        switch (issue.toString()) {
                            case "Observation":
                                break;
                            case "Incident":
                                break;
                            case "Recognition":
                                break;
                            case "Violation":
                                break;
                        }
                    }

                    // The server's app_case_id is passed to the local save for the matching case
                    // type, and violations and recognitions also receive the returned
                    // statusTypeId.
                    switch (app_case_type_id) {
                        case 1:
                        case 2:
                            makeViolationRecognitionOffline(false, result.getInt("app_case_id"), result.getInt("statusTypeId"));
                            break;
                        case 3:
                            makeIncidentOffline(false, result.getInt("app_case_id"));
                            break;
                        case 4:
                            makeObservationOffline(false, result.getInt("app_case_id"));
                            break;
                    }
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Issue");
                    builder.setMessage("Your issue was submitted succesfully");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Set only after the user acknowledges the success message, just
                            // before the activity closes.
                            HomeActivity._needToRefreshApp = true;
                            finish();
                        }
                    });
                    builder.show();
                } else {
                    // The error is shown only if the progress dialog is still up; a "description"
                    // field, when present, replaces the shorter "error" text.
                    if (dialog != null && dialog.isShowing()) {
                        this.dialog.dismiss();
                        String errorMessage = result.getString("error");
                        if (result.has("description")) {
                            errorMessage = result.getString("description");
                        }

                        errorMsg(errorMessage);
                    }
                }

            } catch (JSONException e) {
                // Any parse failure, including a missing "success" or "app_case_id" key, only logs
                // and dismisses the progress dialog.
                Log.i("ERROR", e.getMessage());
                dialog.dismiss();
            }


        }
    }

    /**
     * Every failure is first recorded as an analytics event with the request type and error text.
     */
    @Override
    public void onWSRequestError(String type, String error) {
        Map<String, String> props = new HashMap<>();
        props.put("request", type);
        props.put("result", error);
        Analytics.trackEvent("Issue Creation failed", props);

        // A failed attachment upload still closes the screen, but first saves the comma-joined
        // paths under imageLongId as a draft.
        if (type.equals("uploadAttachment")) {
            DraftAttachment.saveDraft(imageLongId, getImagePathList());
            finish();
        } else {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                AlertDialog.Builder bld = new AlertDialog.Builder(this);
                bld.setMessage("Error on create issue: " + error);
                bld.show();
            }
        }

    }

    /*Methods for attachments*/

    private long getAttachedImagesSize() {
        // Sums the byte sizes of all attached files; File.length gives 0 for a path that no longer
        // exists, so such a file adds nothing.
        long size = 0;
        for (int i = 0; i < imagesPaths.size(); i++) {
            File attachment = new File(imagesPaths.get(i));
            size += attachment.length();
        }
        return size;
    }

    /**
     * With no images the add-image layout is centred and the placeholder image shown; once images
     * exist it is left-aligned and the placeholder hidden.
     */
    private void setLayoutGravity(boolean isShowingPlaceHolder) {
        FrameLayout.LayoutParams layoutParams;
        if (isShowingPlaceHolder) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            mAttchmentImage.setVisibility(View.VISIBLE);
        } else {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.LEFT;
            mAttchmentImage.setVisibility(View.GONE);
        }

        mAddImageLayout.setLayoutParams(layoutParams);
    }

    /**
     * Adds a thumbnail for one path and wires its delete icon; it does not add the path to
     * imagesPaths, so the check against five counts whatever the caller has already stored.
     */
    private void addImageToView(final String fileURL) {
        LayoutInflater inflater = getLayoutInflater();
        final View layout = inflater.inflate(R.layout.attachment_image, null);
        ((ImageView) layout.findViewById(R.id.imageView)).setImageURI(Uri.parse(fileURL));
        mAddImageLayout.addView(layout);
        updateTag(true);
        setLayoutGravity(false);
        if (imagesPaths.size() == 5)
            mAddImages.setVisibility(View.GONE);

        ((ImageView) layout.findViewById(R.id.attachementEditImage)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewIssue.this);
                builder.setMessage("Are you sure you want to delete the attached image ?");
                builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // Removes the first entry equal to this path; the thumbnail's root view is
                        // the parent of the tapped delete icon.
                        imagesPaths.remove(fileURL);
                        mAddImageLayout.removeView((View) view.getParent());
                        updateTag(false);

                        if (imagesPaths.size() == 0)
                            setLayoutGravity(true);

                        // Dropping below five brings back the add button that addImageToView hides
                        // at five.
                        if (imagesPaths.size() < 5)
                            mAddImages.setVisibility(View.VISIBLE);

                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
                builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });


    }

    /**
     * Joins paths with commas, so two paths give "p1,p2"; used both for the request and for the
     * draft.
     */
    private String getImagePathList() {
        return TextUtils.join(",", imagesPaths);

    }

    /**
     * The layout's tag keeps a running count of thumbnails and must already hold a number; parsing
     * through toString accepts a String tag and the Integer stored here alike.
     */
    private void updateTag(boolean add) {
        int count = Integer.parseInt(mAddImageLayout.getTag().toString());
        if (add) {
            count++;
        } else {
            count--;
        }
        mAddImageLayout.setTag(count);
    }

    /**
     * Ids 1 to 4 are the app_case_type_id values that the switches in this class use to choose
     * spinners and local save methods.
     */
    private LinkedList<ReportCategory> GetAllReportCategories() {
        LinkedList<ReportCategory> reportCategories = new LinkedList<>();
        reportCategories.add(new ReportCategory(1, "Violation"));
        reportCategories.add(new ReportCategory(2, "Recognition"));
        reportCategories.add(new ReportCategory(3, "Incident"));
        reportCategories.add(new ReportCategory(4, "Observation"));

        return reportCategories;
    }

    /**
     * Placeholder entry whose id of -1 the safety-code fallback in uploadViolationAndRecognition
     * treats as nothing chosen; its code and description are Base64-encoded.
     */
    private SafetyCode getDummySafetyCode() {
        SafetyCode safetyCode = new SafetyCode();
        String code = "Select";
        safetyCode.setCode(Base64.encodeToString(code.getBytes(), Base64.DEFAULT));
        safetyCode.set_id(-1);
        safetyCode.setDescription(Base64.encodeToString(code.getBytes(), Base64.DEFAULT));
        return safetyCode;
    }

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
                            String[] responsible_names_id = affectedResponsibleEmployee_name.split("-");
                            // Same parsing as for the affected employee, so the responsible
                            // employee text must follow the same number-space-dash layout.
                            String responsibleEmployee_id = responsible_names_id[0].substring(0, responsible_names_id[0].length() - 1);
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

                User selectedForeman = (User) foremantextObservation.getItemAtPosition(foremantextObservation.getSelectedItemPosition());
                // Position 0 of the foreman spinner counts as no foreman. In that case foreman is
                // 0 and no foreman_id parameter is sent.
                if (foremantextObservation.getSelectedItemPosition() > 0)
                    foreman = selectedForeman.get_id();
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

    /*
     * Builds safety reports from one form screen and stores them on the device: violations and
     * recognitions, observations and incidents are put together from spinner choices, text fields and
     * contractor or employee labels, then saved with a draft flag. The contractor-picker callbacks
     * store the chosen contractor in fields that the save methods read later, and they refresh the
     * employee lists on the UI thread. Camera and gallery results add paths of compressed images to
     * imagesPaths, and saveImageToDraf hands that list to DraftAttachment. The save methods need
     * trade_id, foreman, app_case_type_id and a shown dialog to be set before they run, because they
     * read these and dismiss the dialog on success.
     */

    // Handle button clicks on CheckBox
    public void onCheckboxClicked(View view) {
        // Both news-flash boxes take the state of whichever one was clicked. Violation,
        // recognition and observation saves each read their own box and therefore always see the
        // same value.
        boolean isChecked = ((CheckBox) view).isChecked();
        newsFlashCheckbox_violation.setChecked(isChecked);
        newsFlashCheckbox_observation.setChecked(isChecked);
    }

    /**
     * Saves a violation (app_case_type_id 1) or a recognition (any other type) from the violation
     * section. It reads trade_id, foreman, additional_information and correctionDate from fields
     * that must be set beforehand. If the correction date does not parse, nothing is saved and the
     * dialog stays open.
     */
    private void makeViolationRecognitionOffline(boolean isDraft, long incidentNumber, int case_subtype_id) {
        long timestamp = System.currentTimeMillis();
        SimpleDateFormat sdfout = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String success_log_date = sdfout.format(new Date(timestamp));

        // Takes the most specific safety code chosen: the dynamic subsection first, then the
        // subsection, then the top-level OSHA spinner. An id of -1 marks a level with nothing
        // chosen.
        SafetyCode safetyCode = (SafetyCode) selectDinamicSubsection.getItemAtPosition(selectDinamicSubsection.getSelectedItemPosition());
        if (safetyCode.get_id() == -1) {
            safetyCode = (SafetyCode) selectSubsection.getItemAtPosition(selectSubsection.getSelectedItemPosition());
            if (safetyCode.get_id() == -1) {
                safetyCode = (SafetyCode) selectOsha.getItemAtPosition(selectOsha.getSelectedItemPosition());
            }
        }
        SimpleDateFormat spf = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        Date correction_date = null;

        Building lsb = (Building) selectBuilding.getItemAtPosition(selectBuilding.getSelectedItemPosition());
        Floor lsfr = (Floor) listfloorRecgViolation.getItemAtPosition(listfloorRecgViolation.getSelectedItemPosition());
        this.building_id = String.valueOf(lsb.get_id());
        Priority priority = (Priority) selectRecgViolationPriority.getItemAtPosition(selectRecgViolationPriority.getSelectedItemPosition());
        this.app_case_priority_id = priority.get_id();
        String employeeString = selectedAffectedEmployee.getText().toString();
        // The employee label is read as "<number> - <name>": split on "-" and drop the last
        // character of the first piece. For example "1234 - Smith" gives "1234 " and then "1234".
        // With no "-", the last character of the whole label is cut off.
        String[] hold = employeeString.split("-");
        hold[0] = hold[0].substring(0, hold[0].length() - 1);
        this.affected_user_id = hold[0].toString();
        try {
            // Turns MM/dd/yyyy input into yyyy-MM-dd HH:mm:ss with the time at 00:00:00, which is
            // the form stored on the record.
            correction_date = spf.parse(this.correctionDate);
            String formatedCorrectionDate = sdfout.format(correction_date);
            if (this.app_case_type_id == 1) {
                // incidentNumber is passed twice, and the draft flag becomes 1 or 0. The
                // sub-jobsite id comes from selectSubJobsite, which is shared across the form
                // sections.
                Violation violation = new Violation(incidentNumber, 1, success_log_date, (int) Profile.getOne().get_id(), success_log_date, User.getIdFromEmployeeNumber(this.affected_user_id), (int) this.selectedContractor.get_id(), Integer.parseInt(this.building_id), lsfr.get_id(), this.app_case_type_id, case_subtype_id, safetyCode.get_id(), this.app_case_priority_id, this.additional_information, Integer.parseInt(this.trade_id), incidentNumber, this.foreman, formatedCorrectionDate, isDraft ? 1 : 0, 0, this.newsFlashCheckbox_violation.isChecked() ? 1 : 0, ((SubJobsite) this.selectSubJobsite.getSelectedItem()).get_id().longValue(), "Mobile - Android");
                violation.save();

                // when editing, the previously stored violation is replaced
                if (extras != null && extras.getString("typeFormDefault").equals("edit")) {
                    this.v.delete();
                }
            } else {
                Recognition recognition = new Recognition(incidentNumber, 1, success_log_date, (int) Profile.getOne().get_id(), success_log_date, User.getIdFromEmployeeNumber(this.affected_user_id), (int) this.selectedContractor.get_id(), Integer.parseInt(this.building_id), lsfr.get_id(), this.app_case_type_id, case_subtype_id, safetyCode.get_id(), this.app_case_priority_id, this.additional_information, Integer.parseInt(this.trade_id), incidentNumber, this.foreman, formatedCorrectionDate, isDraft ? 1 : 0, 0, this.newsFlashCheckbox_violation.isChecked() ? 1 : 0, ((SubJobsite) this.selectSubJobsite.getSelectedItem()).get_id().longValue(), "Mobile - Android");
                recognition.save();

                // when editing, the previously stored recognition is replaced
                if (extras != null && extras.getString("typeFormDefault").equals("edit")) {
                    this.recogn.delete();
                }
            }
            this.dialog.dismiss();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves an observation from the observation section. Unlike the violation path, it reads the
     * correction date and additional information from its own inputs. It always uses case subtype
     * 1, and it stores the coaching-provider text Base64-encoded.
     */
    private void makeObservationOffline(boolean isDraft, long incidentNumber) {
        long timestamp = System.currentTimeMillis();
        SimpleDateFormat sdfout = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String success_log_date = sdfout.format(new Date(timestamp));

        SimpleDateFormat spf = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        this.correctionDate = this.inputDateCorrectionObservation.getText().toString();
        Building lsb = (Building) this.selectBuildingObservation.getItemAtPosition(this.selectBuildingObservation.getSelectedItemPosition());
        this.building_id = String.valueOf(lsb.get_id());
        Priority priority = (Priority) this.selectPriorityObservation.getItemAtPosition(this.selectPriorityObservation.getSelectedItemPosition());
        this.app_case_priority_id = priority.get_id();
        Floor lsfr = (Floor) this.listfloorsObservation.getItemAtPosition(this.listfloorsObservation.getSelectedItemPosition());
        try {
            spf.parse(correctionDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The first parse only logs a bad date. This second parse is the one that counts: a
        // ParseException here skips the save and leaves the dialog showing.
        try {
            String formatedCorrectionDate = sdfout.format(spf.parse(correctionDate));
            String employeeString = selectedAffectedEmployeeObservation.getText().toString();
            String[] hold = employeeString.split("-");
            hold[0] = hold[0].substring(0, hold[0].length() - 1);
            this.affected_user_id = hold[0].toString();
            SafetyCode sf = (SafetyCode) this.selectOshaSubDynamicObservation.getItemAtPosition(this.selectOshaSubDynamicObservation.getSelectedItemPosition());
            if (sf.get_id() == -1) {
                sf = (SafetyCode) this.selectOshaSubObservation.getItemAtPosition(this.selectOshaSubObservation.getSelectedItemPosition());
                if (sf.get_id() == -1) {
                    sf = (SafetyCode) this.selectOshaObservation.getItemAtPosition(this.selectOshaObservation.getSelectedItemPosition());
                }
            }
            this.app_case_sf_code_id = sf.get_id();
            // The employee is looked up by the number parsed into affected_user_id. Base64.DEFAULT
            // puts a line break at the end of the encoded coaching text.
            Observation observation = new Observation(incidentNumber, 1, success_log_date, (int) Profile.getOne().get_id(), success_log_date, User.getIdFromEmployeeNumber(this.affected_user_id), (int) this.selectedContractor.get_id(), Integer.parseInt(this.building_id), lsfr.get_id(), this.app_case_type_id, 1, this.app_case_sf_code_id, this.app_case_priority_id, this.informationTextareaObservation.getText().toString(), Integer.parseInt(this.trade_id), incidentNumber, this.foreman, formatedCorrectionDate, isDraft ? 1 : 0, 0, Base64.encodeToString(this.coachingProvider.getText().toString().getBytes(), Base64.DEFAULT), this.newsFlashCheckbox_observation.isChecked() ? 1 : 0, ((SubJobsite) this.selectSubJobsite.getSelectedItem()).get_id().longValue(), "Mobile - Android");
            observation.save();

            // when editing, the previously stored observation is replaced
            if (extras != null && extras.getString("typeFormDefault").equals("edit")) {
                long id = this.o.get_id();
                // Deletes the replaced observation by its id with an ActiveAndroid Delete query
                // built on a string where-clause.
                new Delete().from(Observation.class).where("id =" + id).execute();
            }

            this.dialog.dismiss();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves an incident. Reported and correction dates are stored as yyyy-MM-dd with no time, and
     * the log date is today's date. Each call also moves the persisted mobile id counter forward,
     * even when the parties are later filled from free text.
     */
    private void makeIncidentOffline(boolean isDraft, long incidentNumber) {
        SimpleDateFormat spf = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        SimpleDateFormat sdfout = new SimpleDateFormat("yyyy-MM-dd");
        String success_log_date = sdfout.format(new Date());
        String formatedCorrectionDate;
        String formatedReportedDate;
        try {
            formatedCorrectionDate = sdfout.format(spf.parse(this.correctionDateInputIncident.getText().toString()));
            formatedReportedDate = sdfout.format(spf.parse(this.DateReportedIncident.getText().toString()));
            String formatedTime = this.formattedTime;
            Building lsb = (Building) this.lisbuildingsIncident.getItemAtPosition(this.lisbuildingsIncident.getSelectedItemPosition());

            SafetyCode safetyCode = (SafetyCode) selectOshaSubDynamicIncident.getItemAtPosition(selectOshaSubDynamicIncident.getSelectedItemPosition());
            if (safetyCode.get_id() == -1) {
                safetyCode = (SafetyCode) selectOshaSubIncident.getItemAtPosition(selectOshaSubIncident.getSelectedItemPosition());
                if (safetyCode.get_id() == -1) {
                    // If neither subsection level has a selection, it falls back to the top-level
                    // WT OSHA list, matching the three-level lookup used for the other report
                    // types.
                    safetyCode = (SafetyCode) listOshaWt.getItemAtPosition(listOshaWt.getSelectedItemPosition());
                }
            }
            Trade trade = (Trade) this.listTradeIncident.getItemAtPosition(this.listTradeIncident.getSelectedItemPosition());

            // The user id defaults to 0 when missing, which gives ids such as "IN_0_..." in the
            // mobile id built below.
            int user_id = this.prefs.getInt("user_id", 0);
            SharedPreferences mSharedPreference = mContext.getSharedPreferences("WhitingTurnerPreferences", Context.MODE_PRIVATE);
            // The counter is read from the named preferences file opened on mContext but written
            // through prefs. The two only stay in step if they are the same file.
            long IncidentMobileId = mSharedPreference.getLong("mobile_incremental_id", 0);
            SharedPreferences.Editor editor = prefs.edit();
            // First run: it uses 101 and stores 102. After that, a stored value N gives N+1, which
            // is used and stored. So the second call reads 102 and uses 103, and 102 is never
            // used.
            if (IncidentMobileId == 0) {
                mobile_increment_id = 100 + 1;
                editor.putLong("mobile_incremental_id", mobile_increment_id + 1);
            } else {
                mobile_increment_id = IncidentMobileId + 1;
                editor.putLong("mobile_incremental_id", mobile_increment_id);
            }
            editor.commit();

            // Builds a text id from user and counter. For example, user 7 and counter 101 give
            // "IN_7_101_Android_Off".
            String mobile_incidental_id = "IN_" + user_id + "_" + mobile_increment_id + "_Android_Off";
            String isAffected = "0";
            String isResponsible = "0";

            String affectedCompany = null;
            String affectedName = null;
            String responsibleCompany = null;
            String responsibleName = null;
            long is_affected_user_id = 0;
            long is_responsible_user_id = 0;
            long effected_contractor_id = 0;
            long responsible_contractor_id = 0;
            // Selector position 1 means a listed contractor and employee. The ids then come from
            // selectedContractorI and the employee label, and the company and name stay null. Any
            // other position uses the typed company and name, and the ids stay 0.
            if (this.affectedPartySelector.getSelectedItemPosition() == 1) {
                isAffected = "1";
            }
            if (this.responsiblePartySelector.getSelectedItemPosition() == 1) {
                isResponsible = "1";
            }
            if (isAffected == "0") {
                affectedCompany = this.textContractorIDIncident.getText().toString();
                affectedName = this.textEmployeeIncident.getText().toString();
            } else {
                String employeeAffectedIncidentId = this.selectedAffectedEmployeeIncident.getText().toString();
                String[] hold = employeeAffectedIncidentId.split("-");
                // Same label parsing as elsewhere: "1234 - Smith" gives 1234. Long.parseLong
                // throws NumberFormatException if the label has no number before the dash.
                employeeAffectedIncidentId = hold[0].substring(0, hold[0].length() - 1);
                effected_contractor_id = this.selectedContractorI.get_id();
                is_affected_user_id = Long.parseLong(employeeAffectedIncidentId);
            }
            if (isResponsible == "0") {
                responsibleCompany = this.textResponsibleCompanyIncident.getText().toString();
                responsibleName = this.textResponsibleEmployeeIncident.getText().toString();
            } else {
                String employeeResponsibleIncident = this.selectedResponsibleEmployeeIncident.getText().toString();
                String[] hold = employeeResponsibleIncident.split("-");
                employeeResponsibleIncident = hold[0].substring(0, hold[0].length() - 1);
                responsible_contractor_id = this.selectedContractorIR.get_id();
                is_responsible_user_id = Long.parseLong(employeeResponsibleIncident);
            }
            // The flags isAffected and isResponsible are sent as 0 or 1 ints, together with the
            // matching set of company, name and ids. The fields not used by the chosen path stay
            // null or 0.
            IncidentNew inc = new IncidentNew(incidentNumber, summaryTextareaIncident.getText().toString(), incidentNumber, safetyCode.get_id(), 3, Long.valueOf(lsb.get_id()), success_log_date, (int) Profile.getOne().get_id(), formatedCorrectionDate, formatedTime, 1, 0, Integer.parseInt(isAffected), trade.get_id(), success_log_date, isDraft ? 1 : 0, jobsite_id, mobile_incidental_id, this.selectedTvIncidents.getText().toString(), formatedReportedDate, affectedCompany, effected_contractor_id, affectedName, is_affected_user_id, Integer.parseInt(isResponsible), responsible_contractor_id, responsibleCompany, responsibleName, is_responsible_user_id, null, 4);
            inc.save();

            // when editing, the previously stored incident is replaced
            if (extras != null && extras.getString("typeFormDefault").equals("edit")) {
                long id = this.inc.get_id();
                new Delete().from(IncidentNew.class).where("id =" + id).execute();
            }

            this.dialog.dismiss();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the two image sources: request 1 is a camera capture written to fileUri, and request
     * 2 is a gallery pick returned in data. Any result code other than RESULT_OK is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v("RESULT CODE", String.valueOf(resultCode));
        if (resultCode == RESULT_OK) {
            // Check which request we're responding to

            if (requestCode == TAKE_PICTURE) {

                File photo = null;
                if (fileUri != null) {
                    // successfully captured the image
                    Log.d(TAG, "Image saved to:\n" +
                            fileUri);
                    try {
                        // The URI is turned into a file path, the file is compressed, and then the
                        // compressed file's path is both kept for saving and shown as a thumbnail.
                        // An exception at any step adds nothing.
                        String realPath = getRealPathFromURI(fileUri);
                        photo = ImageUpload.performCompress(realPath);
                        this.imagesPaths.add(photo.getAbsolutePath());
                        addImageToView(photo.getAbsolutePath());

                    } catch (Exception e) {

                    }
                }
            } else if (requestCode == SELECT_PICTURE) {

                Uri selectedImage = data.getData();
                // Asks the media store for the DATA column, the file-system path of the chosen
                // image. It can be null for content that does not come from local files.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // Get the cursor
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                // Move to first row
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                String realPath = cursor.getString(columnIndex);
                cursor.close();

                // A null path means the item cannot be read as a device file, so the user gets an
                // alert and no image is added.
                if (realPath != null) {

                    String nombre = "";
                    File photo = null;
                    String[] pathSegments = realPath.split("/");
                    nombre = pathSegments[pathSegments.length - 1];
                    try {

                        photo = ImageUpload.performCompress(realPath);
                        this.imagesPaths.add(photo.getAbsolutePath());
                        addImageToView(photo.getAbsolutePath());

                    } catch (Exception e) {

                    }
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("You only select image from device");
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.cancel();
                        }
                    });
                    builder.show();

                }
            }

        }
    }

    /**
     * Inserts the bitmap into the device media store under the title "Title" and returns the new
     * entry's URI, parsed from the string that insertImage returns.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Returns the file path stored in the DATA column of the first row the query returns for the
     * URI.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        return cursor.getString(idx);
    }

    /**
     * Attaches the session's images to the draft with the given id, then empties the list and
     * resets the layout tag to 0, so the same images are not saved a second time. It closes the
     * screen only when finish is true.
     */
    private void saveImageToDraf(long draft_id, boolean finish) {
        if (this.imagesPaths.size() > 0) {
            DraftAttachment.saveDraft(draft_id, this.getImagePathList());
            this.imagesPaths.clear();
            mAddImageLayout.setTag(0);
        }
        if (finish) {
            finish();
        }
    }

    /**
     * Gathers violations, incidents and observations for the jobsite stored in preferences (0 if
     * none) and keeps those whose affected employee number is the number that userId starts with
     * (userId is "<number>" or the picked "<number> - <name>"). When flag is true it
     * stops at the first match. Violations are checked before incidents and incidents before
     * observations, so a violation match wins.
     */
    private ArrayList<Issue> GetAllRelatedIssues(String userId, boolean flag) {
        ArrayList<Violation> viol = new ArrayList<Violation>();
        ArrayList<IncidentNew> inci = new ArrayList<IncidentNew>();
        ArrayList<Observation> ob = new ArrayList<Observation>();
        ArrayList<Issue> whole = new ArrayList<Issue>();
        SharedPreferences mSharedPreference = mContext
                .getSharedPreferences("WhitingTurnerPreferences", Context.MODE_PRIVATE);

        Long jobsite = mSharedPreference.getLong("jobsite", 0);
        viol.addAll(Violation.getAllViolationsByJobsite(jobsite));
        inci.addAll(IncidentNew.getAllIncidentsByJobsite(jobsite));
        ob.addAll(Observation.getAllObservationsByJobsite(jobsite));

        whole.addAll(viol);
        whole.addAll(inci);
        whole.addAll(ob);
        ArrayList<Issue> results = new ArrayList<Issue>();
        // The picked employee reads "<number> - <name>"; only its number is compared.
        String employeeNumber = userId.split(" - ")[0];
        for (Issue issue : whole) {
            if (issue.getAffectedEmpNumber().equals(employeeNumber)) {
                results.add(issue);
                if (flag) {
                    break;
                }
            }
        }
        // Sorts the matches with IssueComparator wrapped around IssueNumberComparator. With flag
        // set there is at most one entry, so the sort changes nothing.
        Collections.sort(results, new IssueComparator(new IssueNumberComparator()));
        return results;

    }

    @Override
    public void selectedContractor(Contractor contractor) {
        // Category 1 or 2 uses the violation and recognition views, 3 the incident views and 4 the
        // observation views. Any other id only stores the contractor.
        ReportCategory category = (ReportCategory) this.selectCategory.getSelectedItem();
        this.selectedContractor = contractor;
        if (category.getId() == 1 || category.getId() == 2) {
            selectedContractorTv.setText(contractor.toString());
            selectedAffectedEmployee.setText("");
            mRepeatOffender.setVisibility(View.GONE);
        } else if (category.getId() == 3) {
            mRepeatOffenderIncident.setVisibility(View.GONE);
        } else if (category.getId() == 4) {
            selectedContractorTvObservation.setText(contractor.toString());
            selectedAffectedEmployeeObservation.setText("");
        }
        // The employee list is refreshed by app_case_type_id and not by category. runOnUiThread
        // runs the refresh at once on the UI thread, or posts it there from any other thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (app_case_type_id == 1 || app_case_type_id == 2) {
                    fillDataEmployees();
                } else if (app_case_type_id == 4) {
                    fillDataEmployeesObservation();
                }
            }
        });
    }

    @Override
    public void selectedContractor(Contractor contractor, int field) {
        ReportCategory category = (ReportCategory) this.selectCategory.getSelectedItem();
        if (category.getId() == 1 || category.getId() == 2) {
            selectedContractorTv.setText(contractor.toString());
            selectedAffectedEmployee.setText("");
            mRepeatOffender.setVisibility(View.GONE);
        } else if (category.getId() == 3) {
            // field 0 is the affected party, any other value the responsible party
            if (field == 0) {
                this.selectedContractorI = contractor;
                selectedContractorTvIncident.setText(contractor.toString());
                selectedAffectedEmployeeIncident.setText("");
            } else {
                this.selectedContractorIR = contractor;
                selectedResponsiblePersonTvIncident.setText(contractor.toString());
                selectedResponsibleEmployeeIncident.setText("");
            }
        } else if (category.getId() == 4) {
            selectedContractorTvObservation.setText(contractor.toString());
            selectedAffectedEmployeeObservation.setText("");
        }
        // As in the single-field callback, the refresh picks the list by app_case_type_id. For
        // type 3 no list is refreshed here.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (app_case_type_id == 1 || app_case_type_id == 2) {
                    fillDataEmployees();
                } else if (app_case_type_id == 4) {
                    fillDataEmployeesObservation();
                }
            }
        });
    }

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
     * Incident". Tapping a row opens IncidentDetail with the "incidentnew" extra for type 3 and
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
                                intent5.putExtra("incidentnew", i);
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
                newData.put("foreman_id", foremantext.getSelectedItemPosition() > 0 ? ((User)foremantext.getSelectedItem()).get_id() : 0);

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

    /*
     * Restores a previously filled issue form from a saved JSON object into the widgets of an Android
     * activity. The numeric case type in app_case_type_id decides which widgets get filled. Each key
     * is read only when present. Free-text fields are base64-decoded, spinner positions and text views
     * are set, contractors are looked up by id, and the attached photo list is rebuilt. The case type
     * field, savedData and every widget must be set before the restore runs, because each branch reads
     * them directly. The activity also declares click and web-service callbacks and an AsyncTask
     * subclass whose result is an ArrayAdapter.
     */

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
                // The foreman list filled in onCreate ran before the contractor above was restored.
                fillDataEmployees();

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
                fillDataEmployeesObservation();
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
                    int affectedPartyPosition =  Integer.parseInt(savedData.getString("is_affected_party"));
                    affectedPartySelector.setSelection(affectedPartyPosition);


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
                    int responsiblePartyPosition = Integer.parseInt(savedData.getString("is_responsible_party"));
                    responsiblePartySelector.setSelection(responsiblePartyPosition);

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

                    // A type change restores again, so the thumbnails already shown go first.
                    mAddImageLayout.removeAllViews();
                    mAddImageLayout.setTag(0);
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
     * Non-static inner task, so it can reach the enclosing activity's prefs, selectedContractor
     * and adapter fields. It takes no input and reports no progress, and its result is the adapter
     * it built, or null. AsyncTask delivers that result to onPostExecute on the main thread.
     */
    private class FillSelectItemsInBackground extends AsyncTask<Void, Void, ArrayAdapter> {
        /**
         * The task takes no parameters and publishes no progress, and its result is an
         * ArrayAdapter. These fields hold its inputs, including a Context and a Spinner reference.
         */
        private int caseTypeId;
        /**
         * Chooses the branch in each pass, and thus which adapter field is searched. A code with
         * no branch in a pass does nothing there: e.g. 11 appears only in the edit pass, and 15,
         * 22 and 30 only in the saved pass.
         */
        private int typeList;
        /**
         * Context passed to every ArrayAdapter built by this task; it hides the activity field of
         * the same name.
         */
        private Context mContext;
        /**
         * Key of the parent row for dependent lists. For cases 5, 6, 10 and 25 to 29 it is a
         * parent safety-code id. Cases 12, 20 and 21 use it as a building id, and case 14 uses it
         * as a floor id. Other cases ignore it.
         */
        private Long parentId;
        /**
         * The spinner that receives the adapter; every setSelection index refers to positions in
         * that adapter.
         */
        private Spinner list;

        /*
         * Builds the adapters for the drop-down lists on a new-issue form, reading rows from local model
         * classes off the main thread. The activity holds one ArrayAdapter field per list. The inner
         * AsyncTask picks a list by its typeList code, queries the matching model class, and stores the
         * new adapter in the matching activity field. It also returns that adapter as its result. Some
         * lists depend on an earlier choice: buildings and sub-jobsites use the "jobsite" preference,
         * foremen use selectedContractor, and floors, areas and safety-code subsections use the task's
         * parentId.
         */

        /**
         * Does nothing beyond the superclass call; no UI state is prepared before the background
         * work starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        // Builds and stores the spinner adapter selected by typeList
        @Override
        protected ArrayAdapter doInBackground(Void... voids) {

            // Every handled case builds a fresh LinkedList, wraps it in an adapter with the same
            // item and drop-down layouts, stores it in an activity field and returns it. Codes 16
            // to 19 and anything above 30 fall through to the null return.
            switch (typeList)

            {
                case 0:

                    LinkedList<ReportCategory> listCategories =
                            GetAllReportCategories();
                    listCategoriesAdapter = new ArrayAdapter<>(mContext, R.layout.spinner_new_issue,
                            listCategories);
                    listCategoriesAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return listCategoriesAdapter;
                case 1:

                    List<Building> builds;

                    // A jobsite of 0 means no jobsite is stored. For example, with "jobsite" unset
                    // the default 0 is returned and every building is listed. With "jobsite" = 12,
                    // only that jobsite's buildings are listed.
                    if(prefs.getLong("jobsite",0)!=0)
                    {
                        builds=Building.getBuildingsForJobsite(prefs.getLong("jobsite",0));
                    }
                    else
                    {
                        builds=Building.getAll();
                    }

                    LinkedList<Building> linkedListBuild = new LinkedList<>();
                    // The blank building goes in before the query results, so it is always at
                    // position 0 even when no buildings are found. In that case the spinner holds
                    // exactly one entry.
                    linkedListBuild.add(Building.getEmptyBuilding());
                    for(int k=0;k<builds.size();k++)
                    {
                        linkedListBuild.add(builds.get(k));
                    }
                    //Fill the spinners
                    Log.i("BUILDINGS",String.valueOf(builds.size()));
                    // The logged count is the query size, one less than the adapter's item count
                    // because of the blank entry.
                    dataAdapter = new ArrayAdapter<Building>(mContext, R.layout.spinner_new_issue,linkedListBuild);

                    dataAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return dataAdapter;

                case 2:
                    LinkedList<Trade> linkedListTrades = new LinkedList<>();

                    List<Trade> trades = Trade.getAll();

                    // As with buildings, the blank trade is always present at position 0, so an
                    // empty trade table still yields a one-entry list.
                    linkedListTrades.add(Trade.getEmptyTrade());

                    for(int k=0;k<trades.size();k++)
                    {
                        linkedListTrades.add(trades.get(k));
                    }

                    //Filling the spinner
                    tradeAdapter = new ArrayAdapter<Trade>(mContext, R.layout.spinner_new_issue,linkedListTrades);

                    tradeAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return tradeAdapter;

                case 3:

                    // The primitive long from preferences is boxed here; with no jobsite stored it
                    // is 0L.
                    Long n_jobsiteID = prefs.getLong("jobsite",0);

                    LinkedList<User> linkedListUsers = new LinkedList<>();

                    // Placeholder user placed first so the spinner starts blank; it is added even
                    // when no contractor is selected.
                    linkedListUsers.add(new User(0L,1,"",0,"","","","","","","0",0,0));

                    if(selectedContractor!=null)
                    {
                        // Only runs once a contractor has been chosen; foremen are filtered by
                        // both the current jobsite and that contractor.
                        List<User> users = User.getAllForemanWithJobsiteAndContractotID(n_jobsiteID,selectedContractor);
                        // Sorts the returned list in place by User's natural ordering before
                        // copying it, so that list must be modifiable.
                        java.util.Collections.sort(users);
                        linkedListUsers.addAll(users);
                    }
                    employeeAdapter = new ArrayAdapter<User>(mContext, R.layout.spinner_new_issue, linkedListUsers);
                    employeeAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return employeeAdapter;

                case 4:

                    LinkedList<SafetyCode> linkedListOsha = new LinkedList<>();
                    List<SafetyCode> oshaList = SafetyCode.getParents();
                    Log.i("SIZE",String.valueOf(oshaList.size()));
                    for(int k=0;k<oshaList.size();k++)
                    {
                        linkedListOsha.add(oshaList.get(k));
                    }
                    // Sorting happens before the placeholder is added so that addFirst keeps it at
                    // index 0. Sorting after adding it would move the placeholder to wherever its
                    // ordering put it.
                    java.util.Collections.sort(linkedListOsha);
                    linkedListOsha.addFirst(getDummySafetyCode());
                    oshaAdapter = new ArrayAdapter<SafetyCode>(mContext, R.layout.spinner_new_issue, linkedListOsha);
                    oshaAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return oshaAdapter;


                case 5:

                    LinkedList<SafetyCode> linkedListSub = new LinkedList<>();
                    // Children of the selected parent code. The placeholder on the next step is
                    // added unconditionally, so a parent with no children still gives a one-entry
                    // list.
                    List<SafetyCode> subList = SafetyCode.getChildrenForId(parentId);

                    linkedListSub.add(getDummySafetyCode());

                    if(subList.size()!=0) {

                        for(int k=0;k<subList.size();k++)
                        {
                            linkedListSub.add(subList.get(k));
                        }

                    }

                    subsectionAdapter = new ArrayAdapter<SafetyCode>(mContext, R.layout.spinner_new_issue, linkedListSub);
                    subsectionAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return subsectionAdapter;

                case 6:
                    // Same construction as case 5, but stored in the dynamic-subsection field so
                    // that a second, deeper level of codes can be listed separately.
                    LinkedList<SafetyCode> linkedListDinamicSub = new LinkedList<>();
                    List<SafetyCode> dinamicSubList = SafetyCode.getChildrenForId(parentId);

                    linkedListDinamicSub.add(getDummySafetyCode());

                    if(dinamicSubList.size()!=0) {

                        for(int k=0;k<dinamicSubList.size();k++)
                        {
                            linkedListDinamicSub.add(dinamicSubList.get(k));
                        }
                    }
                    dinamicSubsectionAdapter = new ArrayAdapter<SafetyCode>(mContext, R.layout.spinner_new_issue, linkedListDinamicSub);
                    dinamicSubsectionAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return dinamicSubsectionAdapter;
                case 7:

                    LinkedList<ReportTopic> linkedListReportTopic = new LinkedList<>();
                    List<ReportTopic> reportTopicList = ReportTopic.getAll();
                    // Unlike buildings and trades, the blank topic is only added when topics
                    // exist. An empty table gives an adapter with zero entries, not one blank
                    // entry.
                    if(reportTopicList.size()!=0) {

                        linkedListReportTopic.add(ReportTopic.getEmptyReportTopic());

                        for(int k=0;k<reportTopicList.size();k++)
                        {
                            linkedListReportTopic.add(reportTopicList.get(k));
                        }
                    }

                    reportTopic = new  ArrayAdapter<ReportTopic>(mContext, R.layout.spinner_new_issue, linkedListReportTopic);
                    reportTopic.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return reportTopic;

                case 8:
                    LinkedList<BodyPart> linkedListBodyPart = new LinkedList<>();
                    List<BodyPart> bodyPartList = BodyPart.getAll();

                    // Blank body part only added when at least one body part exists; with none,
                    // the spinner is empty.
                    if(bodyPartList.size()!=0) {

                        linkedListBodyPart.add(BodyPart.getEmptyBodyPart());

                        for(int k=0;k<bodyPartList.size();k++)
                        {
                            linkedListBodyPart.add(bodyPartList.get(k));
                        }
                    }

                    bodypart = new  ArrayAdapter<BodyPart>(mContext, R.layout.spinner_new_issue, linkedListBodyPart);
                    bodypart.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return bodypart;

                case 9:
                    LinkedList<InjuryType> linkedListInjuryType = new LinkedList<>();
                    List<InjuryType> injuryTypeList = InjuryType.getAll();

                    // Blank injury type only added when injury types exist, so the adapter is
                    // empty rather than one blank row when the table is empty.
                    if(injuryTypeList.size()!=0) {

                        linkedListInjuryType.add(InjuryType.getEmptyInjuryType());

                        for(int k=0;k<injuryTypeList.size();k++)
                        {
                            linkedListInjuryType.add(injuryTypeList.get(k));
                        }
                    }

                    injuryAdapter = new  ArrayAdapter<InjuryType>(mContext, R.layout.spinner_new_issue, linkedListInjuryType);
                    injuryAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return injuryAdapter;

                case 10:
                    // Unlike cases 5 and 6, no placeholder is added, so the first child code is at
                    // position 0. With no children, the adapter has no entries.
                    LinkedList<SafetyCode> linkedListSafety = new LinkedList<>();
                    List<SafetyCode> safetyList = SafetyCode.getChildrenForId(parentId);

                    if(safetyList.size()!=0) {

                        for(int k=0;k<safetyList.size();k++)
                        {
                            linkedListSafety.add(safetyList.get(k));
                        }
                    }
                    dinamicSubsectionAdapter = new ArrayAdapter<SafetyCode>(mContext, R.layout.spinner_new_issue, linkedListSafety);
                    dinamicSubsectionAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return dinamicSubsectionAdapter;

                case 11:

                    // No placeholder is added, so with contractors present the first one is at
                    // position 0 and an empty table gives an empty list.
                    LinkedList<Contractor> linkedListContractor = new LinkedList<>();
                    List<Contractor> contractorlist = Contractor.getAll();

                    if(contractorlist.size()!=0) {

                        for(int k=0;k<contractorlist.size();k++)
                        {
                            linkedListContractor.add(contractorlist.get(k));
                        }
                    }
                    contractorAdapter = new ArrayAdapter<Contractor>(mContext, R.layout.spinner_new_issue, linkedListContractor);
                    contractorAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return contractorAdapter;

                case 12:

                    LinkedList<Floor> linkedListFloor = new LinkedList<>();
                    Log.i("TEST","Ingreso");
                    // Floors of the building whose id is in parentId. The blank floor is only
                    // added when floors exist: two floors give three entries, and no floors give
                    // zero.
                    List<Floor> floorList = Floor.getByBuildingId(parentId);
                    if(floorList.size()!=0) {
                        linkedListFloor.add(Floor.getEmptyFloor());
                        for(int k=0;k<floorList.size();k++)
                        {
                            linkedListFloor.add(floorList.get(k));
                        }
                    }

                    floorAdapter = new ArrayAdapter<Floor>(mContext, R.layout.spinner_new_issue, linkedListFloor);
                    floorAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return floorAdapter;

                case 13:
                    // Blank report type is only added when the query returns rows; an empty table
                    // yields an empty adapter.
                    LinkedList<ReportType> linkedListReportType = new LinkedList<>();
                    List<ReportType> reportTypeList = ReportType.getAll();

                    if(reportTypeList.size()!=0) {

                        linkedListReportType.add(ReportType.getEmptyReportType());

                        for(int k=0;k<reportTypeList.size();k++)
                        {
                            linkedListReportType.add(reportTypeList.get(k));
                        }
                    }

                    reportTypeAdapter = new  ArrayAdapter<ReportType>(mContext, R.layout.spinner_new_issue, linkedListReportType);
                    reportTypeAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return reportTypeAdapter;

                case 14:

                    LinkedList<Area> linkedListArea = new LinkedList<>();
                    // Areas of the floor whose id is in parentId. As with floors, the blank area
                    // appears only when at least one area exists.
                    List<Area> areaList = Area.getAreaForFloor(parentId);
                    if(areaList.size()!=0) {

                        linkedListArea.add(Area.getEmptyArea());
                        for(int k=0;k<areaList.size();k++)
                        {
                            linkedListArea.add(areaList.get(k));
                        }
                    }


                    areaAdapter = new ArrayAdapter<Area>(mContext, R.layout.spinner_new_issue, linkedListArea);
                    areaAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return areaAdapter;
                case 15:
                    LinkedList<SubJobsite> linkedListSubJobsite = new LinkedList<>();
                    // The blank sub-jobsite is added before querying, so it is present even when
                    // the jobsite has none or no jobsite is stored.
                    linkedListSubJobsite.add(SubJobsite.getEmptySubJobsite());

                    // Uses the same "jobsite" preference as the building list; with the default 0,
                    // this queries sub-jobsites for jobsite 0.
                    List<SubJobsite> subJobsiteList = SubJobsite.getAllByJobsite(prefs.getLong("jobsite", 0));

                    int size = subJobsiteList.size();
                    if (size > 0) {
                        for (int k = 0; k < size; k++) {
                            linkedListSubJobsite.add(subJobsiteList.get(k));
                        }
                    }

                    listSubJobsitesAdapter = new ArrayAdapter<SubJobsite>(mContext, R.layout.spinner_new_issue, linkedListSubJobsite);
                    listSubJobsitesAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return listSubJobsitesAdapter;

                case 20:
                    // Same floor query as case 12 but stored in the observation floor field, so
                    // this spinner's list does not replace the one from case 12.
                    LinkedList<Floor> linkedListFloorObs = new LinkedList<>();
                    Log.i("TEST","Ingreso");
                    List<Floor> floorListObs = Floor.getByBuildingId(parentId);
                    if(floorListObs.size()!=0) {
                        linkedListFloorObs.add(Floor.getEmptyFloor());
                        for(int k=0;k<floorListObs.size();k++)
                        {
                            linkedListFloorObs.add(floorListObs.get(k));
                        }
                    }

                    floorObservationAdapter = new ArrayAdapter<Floor>(mContext, R.layout.spinner_new_issue, linkedListFloorObs);
                    floorObservationAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return floorObservationAdapter;

                case 21:
                    // Third copy of the floor query, stored in its own field so this spinner's
                    // list is kept apart from cases 12 and 20.
                    LinkedList<Floor> linkedListFloorViolation = new LinkedList<>();
                    Log.i("TEST","Ingreso");
                    List<Floor> floorListViolation = Floor.getByBuildingId(parentId);
                    if(floorListViolation.size()!=0) {
                        linkedListFloorViolation.add(Floor.getEmptyFloor());
                        for(int k=0;k<floorListViolation.size();k++)
                        {
                            linkedListFloorViolation.add(floorListViolation.get(k));
                        }
                    }

                    floorRecgViolationAdapter = new ArrayAdapter<Floor>(mContext, R.layout.spinner_new_issue, linkedListFloorViolation);
                    floorRecgViolationAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return floorRecgViolationAdapter;

                case 22:
                    // Blank causation factor is only added when factors exist; zero rows give an
                    // empty adapter.
                    LinkedList<CausationFactors> linkedListCausationFactors = new LinkedList<>();
                    List<CausationFactors> causationFactorsList = CausationFactors.getAll();
                    if(causationFactorsList.size()!=0) {

                        linkedListCausationFactors.add(CausationFactors.getEmptyCausation());

                        for(int k=0;k<causationFactorsList.size();k++)
                        {
                            linkedListCausationFactors.add(causationFactorsList.get(k));
                        }
                    }

                    listCausationAdapter = new ArrayAdapter<CausationFactors>(mContext,R.layout.spinner_new_issue,linkedListCausationFactors);
                    listCausationAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return listCausationAdapter;

                case 23:
                    // The list is built from the static array rather than a query, so it always
                    // has exactly three entries.
                    LinkedList<String> linkedListLostTime = new LinkedList<>();
                    for(int k=0;k<incidentRadioProperties.length;k++)
                    {
                        linkedListLostTime.add(incidentRadioProperties[k]);
                    }
                    lostTimeAdapter = new ArrayAdapter<String>(mContext,R.layout.spinner_new_issue,linkedListLostTime);
                    lostTimeAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return lostTimeAdapter;

                case 24:

                    // Incident copy of case 4: parents sorted first, then the placeholder put at
                    // the front, stored in the incident field.
                    LinkedList<SafetyCode> linkedListOhsaIncident = new LinkedList<>();
                    List<SafetyCode> oshaIncidentList = SafetyCode.getParents();
                    Log.i("SIZE",String.valueOf(oshaIncidentList.size()));
                    for(int k=0;k<oshaIncidentList.size();k++)
                    {
                        linkedListOhsaIncident.add(oshaIncidentList.get(k));
                    }
                    java.util.Collections.sort(linkedListOhsaIncident);
                    linkedListOhsaIncident.addFirst(getDummySafetyCode());
                    oshaIncidentAdapter = new ArrayAdapter<SafetyCode>(mContext, R.layout.spinner_new_issue, linkedListOhsaIncident);
                    oshaIncidentAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return oshaIncidentAdapter;

                case 25:

                    LinkedList<SafetyCode> linkedListSubIncident = new LinkedList<>();
                    // Incident copy of case 5; the placeholder is always present, so a parent with
                    // no children gives one entry.
                    List<SafetyCode> subListIncident = SafetyCode.getChildrenForId(parentId);

                    linkedListSubIncident.add(getDummySafetyCode());

                    if(subListIncident.size()!=0) {

                        for(int k=0;k<subListIncident.size();k++)
                        {
                            linkedListSubIncident.add(subListIncident.get(k));
                        }

                    }

                    subsectionIncidentAdapter = new ArrayAdapter<SafetyCode>(mContext, R.layout.spinner_new_issue, linkedListSubIncident);
                    subsectionIncidentAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return subsectionIncidentAdapter;

                case 26:
                    // Incident copy of case 6, stored in its own field so it does not replace the
                    // general dynamic subsection list.
                    LinkedList<SafetyCode> linkedListDinamicSubIncident = new LinkedList<>();
                    List<SafetyCode> dinamicSubListIncident = SafetyCode.getChildrenForId(parentId);

                    linkedListDinamicSubIncident.add(getDummySafetyCode());

                    if(dinamicSubListIncident.size()!=0) {

                        for(int k=0;k<dinamicSubListIncident.size();k++)
                        {
                            linkedListDinamicSubIncident.add(dinamicSubListIncident.get(k));
                        }
                    }
                    dinamicIncidentSubsectionAdapter = new ArrayAdapter<SafetyCode>(mContext, R.layout.spinner_new_issue, linkedListDinamicSubIncident);
                    dinamicIncidentSubsectionAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return dinamicIncidentSubsectionAdapter;

                case 27:

                    // Observation copy of case 4: sorted parents with the placeholder forced to
                    // index 0 after sorting.
                    LinkedList<SafetyCode> linkedListOshaObservation = new LinkedList<>();
                    List<SafetyCode> oshaListObservation = SafetyCode.getParents();
                    Log.i("SIZE",String.valueOf(oshaListObservation.size()));
                    for(int k=0;k<oshaListObservation.size();k++)
                    {
                        linkedListOshaObservation.add(oshaListObservation.get(k));
                    }
                    java.util.Collections.sort(linkedListOshaObservation);
                    linkedListOshaObservation.addFirst(getDummySafetyCode());
                    oshaObservationAdapter = new ArrayAdapter<SafetyCode>(mContext, R.layout.spinner_new_issue, linkedListOshaObservation);
                    oshaObservationAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return oshaObservationAdapter;


                case 28:

                    LinkedList<SafetyCode> linkedListSubObservation = new LinkedList<>();
                    // Observation copy of case 5, always starting with the placeholder.
                    List<SafetyCode> subListObservation = SafetyCode.getChildrenForId(parentId);

                    linkedListSubObservation.add(getDummySafetyCode());

                    if(subListObservation.size()!=0) {

                        for(int k=0;k<subListObservation.size();k++)
                        {
                            linkedListSubObservation.add(subListObservation.get(k));
                        }

                    }

                    subsectionObservationAdapter = new ArrayAdapter<SafetyCode>(mContext, R.layout.spinner_new_issue, linkedListSubObservation);
                    subsectionObservationAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);

                    return subsectionObservationAdapter;

                case 29:
                    LinkedList<SafetyCode> linkedListDinamicObservation = new LinkedList<>();
                    // Observation copy of case 6, stored in the observation dynamic-subsection
                    // field.
                    List<SafetyCode> dinamicSubListOservation = SafetyCode.getChildrenForId(parentId);

                    linkedListDinamicObservation.add(getDummySafetyCode());

                    if(dinamicSubListOservation.size()!=0) {

                        for(int k=0;k<dinamicSubListOservation.size();k++)
                        {
                            linkedListDinamicObservation.add(dinamicSubListOservation.get(k));
                        }
                    }
                    dinamicObservationSubsectionAdapter = new ArrayAdapter<SafetyCode>(mContext, R.layout.spinner_new_issue, linkedListDinamicObservation);
                    dinamicObservationSubsectionAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return dinamicObservationSubsectionAdapter;

                case 30:
                    LinkedList<Priority> linkedListPriority = new LinkedList<>();
                    List<Priority> priorityList = Priority.getAll();

                    // Blank priority is only added when priorities exist; an empty table gives an
                    // adapter with no entries.
                    if(priorityList.size()!=0){
                        linkedListPriority.add(Priority.getEmptyPriority());

                        for(int k=0;k<priorityList.size();k++ ){
                            linkedListPriority.add(priorityList.get(k));
                        }
                    }

                    listPriorityAdapter= new ArrayAdapter<Priority>(mContext,R.layout.spinner_new_issue,linkedListPriority);
                    listPriorityAdapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
                    return listPriorityAdapter;
            }

            // Reached only for codes without a case; no activity field is changed, and the code
            // that receives the result must cope with null.
            return null;
        }

        /*
         * Fills the issue form's spinners and picks a starting item in each once its adapter is ready.
         * Each FillSelectItemsInBackground task carries a list code (typeList). Its onPostExecute, which
         * AsyncTask runs on the UI thread, attaches the adapter to the task's spinner and then picks an
         * item in up to three passes. With no savedData it applies defaults. When extras mark an edit, it
         * copies values from whichever of issue, o, v, inc or recogn fits issue's text. When savedData
         * exists it restores ids read from it, last, so that choice wins over an edit-mode choice.
         */

        public FillSelectItemsInBackground(int caseTypeId, Spinner list, int typeList, long parentId, Context mContext)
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
                                    if (Floor.getById(issue.toString().equals("Violation") ? v.getFloor_id() : recogn.getFloor_id()).toString().equals(floorRecgViolationAdapter.getItem(i).toString())) {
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
                                    for (int i = 0; i < arrayAdapter.getCount(); i++) {
                                        if (u.toString().equals(arrayAdapter.getItem(i).toString())) {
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
                            InjuryType injuryType = InjuryType.getById(idInjuryType);
                            if(injuryType != null)
                            {
                                for (int i = 0; i < injuryAdapter.getCount(); i++) {
                                    if (injuryType.toString().equals(injuryAdapter.getItem(i).toString())) {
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
                                Floor floor = Floor.getById(GetSavedFieldLongId("floor_id"));
                                if (floor != null) {
                                    for (int i = 0; i < floorAdapter.getCount(); i++) {
                                        if (floor.toString().equals(floorAdapter.getItem(i).toString())) {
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

                            ReportType reportType = ReportType.getById(idReportType);
                            if(reportType != null) {
                                for (int i = 0; i < reportTypeAdapter.getCount(); i++) {
                                    if (reportType.toString().equals(reportTypeAdapter.getItem(i).toString())) {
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
                                    Floor floor = Floor.getById(idFloor);
                                    if (floor != null) {
                                        for (int i = 0; i < floorObservationAdapter.getCount(); i++) {
                                            if (floor.toString().equals(floorObservationAdapter.getItem(i).toString())) {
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
                                    Floor floor = Floor.getById(idFloor);
                                    if (floor != null) {
                                        for (int i = 0; i < floorRecgViolationAdapter.getCount(); i++) {
                                            if (floor.toString().equals(floorRecgViolationAdapter.getItem(i).toString())) {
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
