/*
 * Shows one incident record passed in through the launching intent and offers actions on it from
 * the options menu. onCreate turns the IncidentNew into a display record, fills a one-row list
 * with it and sets the status badge. Close, reassign and share go to the server through
 * WebServiceConsumer, using the token saved in shared preferences. Results come back through the
 * WebServiceCallback methods, which pick a branch by method name and then update the incident and
 * the screen through refreshIssueDetail. onCreate must set pref, progress and _connDetector, and
 * onCreateOptionsMenu must store optionsMenu, before any action or callback can run.
 */
package com.jalmebex.whitingturner.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.activeandroid.query.Select;
import com.jalmebex.whitingturner.ConnectionDetector;
import com.jalmebex.whitingturner.Issue;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.adapters.RecordDetailsListAdapter;
import com.jalmebex.whitingturner.asynctask.WebServiceCallback;
import com.jalmebex.whitingturner.asynctask.WebServiceConsumer;
import com.jalmebex.whitingturner.model.Contractor;
import com.jalmebex.whitingturner.model.DraftCase;
import com.jalmebex.whitingturner.model.Floor;
import com.jalmebex.whitingturner.model.IncidentNew;
import com.jalmebex.whitingturner.model.Jobsite;
import com.jalmebex.whitingturner.model.Priority;
import com.jalmebex.whitingturner.model.Profile;
import com.jalmebex.whitingturner.model.ReportTopic;
import com.jalmebex.whitingturner.model.User;
import com.jalmebex.whitingturner.model.UserJobsite;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WebServiceCallback so that each WebServiceConsumer created here (with this as its
 * callback) can report the start, success or failure of a request.
 */
public class IncidentDetail extends AppCompatActivity implements WebServiceCallback {
    /**
     * Static, so it is shared by every instance of this activity. Each onCreate reassigns it to
     * the current layout's list.
     */
    private static ListView listRecordDetails;
    private Menu optionsMenu;
    private TextView noteTxt,statusTxt;
    private InputMethodManager imm;
    private ImageView logo,statusImg;
    /**
     * Holds the model class of the same simple name, so the code spells out its full package to
     * tell it apart from this activity. It is rebuilt after a successful reassign.
     */
    private Object record;
    private String title = "";
    /**
     * Read back from the built record. shareincident sends it, while close and reassign send id
     * instead.
     */
    private Long app_case_id;
    private long id;
    public Contractor responsiblecontractor,affectedcontractor;
    public String affected_contractor_str;
    public String responsible_contractor_str;
    public String affected_person_str,responsible_person_str;
    private SharedPreferences pref;
    private Context mContext;
    private IncidentNew incident;
    /**
     * Set in reassignCase before the request goes out. The success callback and refreshIssueDetail
     * read it back, so it must hold the chosen user when the "issueAssign" response arrives.
     */
    private long new_assigned_id;
    private ProgressDialog progress;
    private ConnectionDetector _connDetector;


    private static RecordDetailsListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_detail);

        ActionBar actionBar = getSupportActionBar();
        // Cleared on entry. A successful reassign sets it to true again so the home screen knows
        // to refresh.
        HomeActivity._needToRefreshApp = false;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        listRecordDetails = findViewById(R.id.listaRecordDetails);

        // The caller must put an IncidentNew under "incidentnew". Every step below dereferences it
        // without a null check.
        incident = (IncidentNew) getIntent().getSerializableExtra("incidentnew");
        logo = findViewById(R.id.issueTypeLogo);
        statusImg = findViewById(R.id.issueTypeStatus);
        statusTxt = findViewById(R.id.recDetailOverdue);

        noteTxt = findViewById(R.id.noteTxt);
        noteTxt.setVisibility(View.VISIBLE);
        String note="Note:Please log into Target Zero on the web to finalize these incident records per company policy!";
        Spannable boldSpan = new SpannableString(note);
        // Bolds characters 0 to 4, which is exactly the five-character "Note:" prefix, because the
        // end index is exclusive.
        boldSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        noteTxt.setText(boldSpan);

        // A party value of 0 means the affected company and person are stored on the incident as
        // free text. Any other value means a contractor id is looked up instead.
        if(incident.getAffectedPartyValue() == 0){
            affected_contractor_str = incident.getaffected_company_name();
            affected_person_str = incident.getaffected_person_name();
        }else{
            // If the lookup finds nothing, getName throws NullPointerException, and the catch
            // shows a placeholder message in the contractor field instead of crashing.
            this.affectedcontractor = Contractor.getContractorById(incident.getContractorId());
            try {
                affected_contractor_str = this.affectedcontractor.getName();
            }catch (NullPointerException e ){
                affected_contractor_str = "** Error while getting Contractor. **";
            }
            try {
                affected_person_str = incident.getAffectedEmployee();
            }catch (NullPointerException e ){
                affected_person_str = "** Error while getting User. **";
            }
        }

        // Mirrors the affected-party logic for the responsible party, reading the damage-specific
        // contractor id and name fields.
        if(incident.getResponsiblePartyValue() == 0){
            responsible_contractor_str = incident.getresponsible_contractor_name_damage();
            responsible_person_str = incident.getresponsible_person_name_damage();
        }else{
            this.responsiblecontractor = Contractor.getContractorById(incident.getresponsible_contractor_id_damage());
            try {
                responsible_contractor_str = this.responsiblecontractor.getName();
            }catch (NullPointerException e ){
                responsible_contractor_str = "** Error while getting Contractor. **";
            }

            try {
                responsible_person_str = incident.getResponsibleemployee();
            }catch (NullPointerException e ){
                responsible_person_str = "** Error while getting User. **";
            }
        }
        // The status argument is always the literal "In-progress", and getAdditionalInformation is
        // passed both as the second and as the second-to-last argument. The display strings come
        // from the fields resolved above.
        this.record = new com.jalmebex.whitingturner.model.IncidentDetail(incident.get_id(),incident.getAdditionalInformation(),incident.getType_incident(),
                incident.getJobsiteName(),"In-progress",incident.getBuildingName(),incident.getSfCode(),incident.getTradeName(),
                incident.getIncidentdateandtime(),incident.getReported_date(),incident.getIsaffectedparty(),affected_person_str,affected_contractor_str,
                incident.getIsresponsibleparty(),responsible_contractor_str,responsible_person_str,
                incident.getCreated(), incident.getCreatedBy(),incident.getPlatform(),incident.getAdditionalInformation(),incident.getAppCaseId());

        // title becomes the sub-header text in FillRecordDetailsList. It is kept in a field so
        // refreshIssueDetail can reuse it.
        this.title = ((com.jalmebex.whitingturner.model.IncidentDetail) record).getTitle();
        this.app_case_id = ((com.jalmebex.whitingturner.model.IncidentDetail) record).getAppCaseId();
        this.id = incident.get_id();

        logo.setImageResource(R.drawable.icon_issue_incident);

        actionBar.setDisplayHomeAsUpEnabled(true);
        mContext = getApplicationContext();
        // Runs after the views above are bound, because setStatus writes into statusImg and
        // statusTxt.
        setStatus(incident);
        FillRecordDetailsList(title,2);
        // Created here, after the list is filled but before any menu item or web callback can
        // fire, since those paths read pref, progress and _connDetector.
        pref = mContext.getSharedPreferences("WhitingTurnerPreferences", Context.MODE_PRIVATE);
        progress = new ProgressDialog(this);
        progress.setMessage("Loading...");
        _connDetector = new ConnectionDetector(mContext);
    }

    /**
     * Returns an empty string for null and otherwise the floor's toString.
     */
    private String floorToString(Floor value) {
        return (value != null)? value.toString() : "";
    }

    /**
     * Maps the case status id to the badge: 1 OPEN, 2 CLOSE, 3 OVERDUE, 4 IN-PROGRESS (in the open
     * colour) and 5 FINAL (in the closed colour). Any other id leaves the badge as the layout
     * defines it.
     */
    private void setStatus(Issue issue) {
        switch (issue.getAppCaseStatusId()) {
            case 1:
                statusImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_run));
                statusTxt.setText("OPEN");
                statusTxt.setTextColor(getResources().getColor(R.color.status_open));
                break;
            case 2:
                statusImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_closed));
                statusTxt.setText("CLOSE");
                statusTxt.setTextColor(getResources().getColor(R.color.status_closed));
                break;
            case 3:
                statusImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_overdue));
                statusTxt.setText("OVERDUE");
                statusTxt.setTextColor(getResources().getColor(R.color.status_overdue));
                break;
            case 4:
                statusImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_run));
                statusTxt.setText("IN-PROGRESS");
                statusTxt.setTextColor(getResources().getColor(R.color.status_open));
                break;
            case 5:
                statusImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_closed));
                statusTxt.setText("FINAL");
                statusTxt.setTextColor(getResources().getColor(R.color.status_closed));
                break;
        }
    }

    /**
     * Wraps the single current record in a list, so the adapter always shows exactly one row. It
     * replaces the static adapter on every call and writes recordTitle into the sub-header.
     */
    private void FillRecordDetailsList(String recordTitle, int recordType) {
        ArrayList<Object> list = new ArrayList<Object>();
        list.add(this.record);

        mAdapter = new RecordDetailsListAdapter(getApplicationContext(), list, recordType);
        listRecordDetails.setAdapter(mAdapter);

        TextView recDetSubHeaderTitle = findViewById(R.id.recDetailTitle);
        recDetSubHeaderTitle.setText(recordTitle);
    }

    /**
     * Sends each menu item to its action, and the up arrow finishes the activity. Items hidden by
     * disableMenuItems cannot be chosen while hidden.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_close:
                closeCase();
                return true;
            case R.id.action_reassign:
                reassignIssue();
                return true;
            case R.id.action_email:
                sendMail();
                return true;
            case R.id.action_comment:
                addComment();
                return true;
            case R.id.action_attach:
                attachments();
                return true;
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_share:
                shareincident();
                return true;
            case R.id.action_send_newsflash:
                new WebServiceConsumer(mContext, this).sendNewsFlash(String.valueOf(this.id));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Online, only the request is sent, and the incident and screen change later in
     * onWSRequestSuccessful when the "issueClose" reply succeeds. Offline, the closure is drafted
     * and only the screen is switched to closed. Both paths rely on optionsMenu having been
     * created.
     */
    private void closeCase() {
        if (_connDetector.isConnectingToInternet()) {
            new WebServiceConsumer(mContext, this).closeCase(pref.getString("token", ""), this.id);
        }else{
            // Offline: store the closure as a draft and update the screen locally
            DraftCase.saveDraft(id, 3, 2);
            refreshIssueDetail("close");
        }
    }

    /**
     * Stores the chosen user first, then sends the user's employee number rather than the id. When
     * offline, no request is sent and nothing else happens.
     */
    private void reassignCase(long user_id) {
        this.new_assigned_id = user_id;
        String employee_number = User.getEmployeeNumberFromId(user_id);


        if (_connDetector.isConnectingToInternet()) {
            new WebServiceConsumer(mContext, this).reassign(pref.getString("token", ""), this.id, employee_number);
        }
    }

    /**
     * Uses the app case id, not the local id. Success shows a dialog whose OK button finishes the
     * activity. When offline, nothing happens.
     */
    private void shareincident() {
        if (_connDetector.isConnectingToInternet()) {
            new WebServiceConsumer(mContext, this).share(pref.getString("token", ""), this.app_case_id);
        }
    }




    /**
     * Builds the reassign picker from users who are active on the saved jobsite (0 when none is
     * saved), are WT personnel and match the saved contractor id. The query orders by first name,
     * then Collections.sort reorders by User's own natural ordering.
     */
    private void reassignIssue() {


        Long jobsiteId = pref.getLong("jobsite", 0);
        String contractorId = pref.getString("contractor_id", null);

        List<User> activeUsers = new Select().from(User.class).innerJoin(UserJobsite.class).on("User.id = user_jobsite.user")
                .where("User.is_active = 1 and user_jobsite.jobsite = ?", jobsiteId)
                .orderBy("first_name ASC").execute();

        List<User> activeEmployeeListWTPersonnel = new ArrayList<>();
        ArrayList<String> activeEmployeeListWTPersonnelNames = new ArrayList<>();
        Collections.sort(activeUsers);
        // Names and users are added in the same iteration, so index i in the name list always
        // matches index i in the user list. For example, picking the third name (index 2)
        // reassigns to the user at index 2.
        for(User thisUser : activeUsers){
            if(thisUser.isWTPersonnel()){
                if(thisUser.hasContractorMatch(contractorId)){
                    activeEmployeeListWTPersonnelNames.add(thisUser.getEmployeeNumber() + " - " + thisUser.getName());
                    activeEmployeeListWTPersonnel.add(thisUser);
                }
            }
        }

        // A copy is kept in a final local so the anonymous listener below can capture it.
        final List<User> finalEmployeeListWTPersonnel = new ArrayList<>(activeEmployeeListWTPersonnel);

        // ready receives the chosen spinner index, and cancelled does nothing, so dismissing the
        // dialog leaves the case untouched.
        SpinnerDialog dialog = new SpinnerDialog(this, activeEmployeeListWTPersonnelNames, new SpinnerDialog.SpinnerListener() {
            @Override
            public void ready(int spinnerSelection) {
                User assignedUser = finalEmployeeListWTPersonnel.get(spinnerSelection);
                reassignCase(assignedUser.get_id());
            }

            @Override
            public void cancelled() {
            }
        }, R.string.reassign_dialog_title);

        dialog.show();
    }

    /**
     * The menu is stored before disableMenuItems runs, because that method and refreshIssueDetail
     * both reach items through optionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        this.optionsMenu = menu;
        inflater.inflate(R.menu.menu_issue_detail, menu);
        disableMenuItems();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Always hides reassign, close, email, comment and attach, which leaves share available.
     */
    private void disableMenuItems() {
        this.optionsMenu.findItem(R.id.action_reassign).setVisible(false);
        this.optionsMenu.findItem(R.id.action_close).setVisible(false) ;
        this.optionsMenu.findItem(R.id.action_email).setVisible(false);
        this.optionsMenu.findItem(R.id.action_comment).setVisible(false);
        this.optionsMenu.findItem(R.id.action_attach).setVisible(false);

        Long jobsiteId = pref.getLong("jobsite", 0);
        // The newsflash item is shown only when a jobsite is saved, a profile exists and allows
        // newsflash, and that jobsite's newsflash_allowed equals 1. Short-circuiting means
        // Jobsite.getById is reached only with a nonzero id and an allowing profile.
        if (jobsiteId.longValue() == 0 || com.jalmebex.whitingturner.model.Profile.getOne() == null || !com.jalmebex.whitingturner.model.Profile.getOne().canViewNewsflash_allowed() || Jobsite.getById(jobsiteId.longValue()).getNewsflash_allowed() != 1)
            this.optionsMenu.findItem(R.id.action_send_newsflash).setVisible(false);

        else
            this.optionsMenu.findItem(R.id.action_send_newsflash).setVisible(true);

    }

    /**
     * Shows the shared progress dialog for every request. Both result callbacks dismiss it.
     */
    @Override
    public void onWSPreRequest(String method) {
        progress.show();
    }

    /**
     * The reply counts only if it parses as JSON with a true "success". Unparsable JSON or a false
     * value leaves success false, so nothing happens beyond dismissing the progress dialog.
     */
    @Override
    public void onWSRequestSuccessful(String method, String response) {
        // Close progress dialog
        progress.dismiss();

        // Default values
        int successMethod = 0;
        Boolean success = false;

        // Response parse
        try {
            JSONObject json = new JSONObject(response);
            success = json.getBoolean("success");
        } catch (JSONException e) {Log.i("ERROR", "ISSUE DETAIL JSON FAILED");
        }

        if (success) {
            // Set methods types
            switch (method) {
                case "issueClose":
                    successMethod = 0;
                    break;
                case "issueAssign":
                    successMethod = 1;
                    break;
                case "comment":
                    successMethod = 5;
                    break;
                case "email":
                    successMethod = 4;
                    break;
                case "attachment":
                    successMethod = 3;
                    break;
                case "share-incidentform":
                    successMethod = 2;
                    break;
                case "send-newsflash":
                    successMethod = 6;
                    break;
                default:
                    successMethod = -1;
                    break;
            }

            // Call methods
            switch (successMethod) {
                case 0:
                    closeIssueDetail();
                    Log.i("SUCCESSFUL CLOSED" , response);
                    break;
                case 1:
                    // Looks up the user stored by reassignCase to name them in the confirmation
                    // dialog.
                    User assignedUser = User.getById(this.new_assigned_id);
                    HomeActivity._needToRefreshApp = true;
                    assignIssueDetail(this.new_assigned_id);
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(this);
                    builder.setTitle("Reassign");
                    builder.setMessage("Issue assigned to Badge ID: " + assignedUser.getEmployeeNumber() + " - " + assignedUser.getName());
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            dialog.cancel();
                        }
                    });
                    builder.show();

                    Log.i("SUCCESSFUL ASSIGN" , response);
                    break;

                // Share success: the OK button finishes this screen.
                case 2:

                    Log.i("SUCCESSFUL SHARE" , "Incident form shared successfully.");

                    AlertDialog.Builder builder1;
                    builder1 = new AlertDialog.Builder(this);
                    builder1.setTitle("");
                    builder1.setMessage("An email has been sent to you for issue sharing purposes.");
                    builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            IncidentDetail.this.finish();
                        }
                    });
                    builder1.show();
                    break;

                case 3:

                    break;

                case 6:
                    Toast.makeText(getApplicationContext(), "News Flash was sent successfully", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    /**
     * Every failure is logged and closes the progress dialog. Only a failed share shows a toast,
     * and any other failed method gives no on-screen message.
     */
    @Override
    public void onWSRequestError(String method, String response) {
        // Failed so close progress dialog
        Log.i("ERROR CLOSED" , response);
        progress.dismiss();
        switch (method){
            case "share-incidentform":

                Log.i("ERROR SHARE", "Failed to share incident form.");
                Toast.makeText(this, "Failed to share incident form. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Updates the model before the screen, so the refreshed view matches the closed incident.
     */
    private void closeIssueDetail() {
        incident.close();
        refreshIssueDetail("close");
    }

    private void assignIssueDetail(long user_id) {
        incident.assign(user_id);
        refreshIssueDetail("assign");
    }

    /**
     * "assign" rebuilds the display record from the incident and the party strings worked out in
     * onCreate, then refills the list. "close" switches the badge to CLOSED and hides menu items.
     * Any other action changes nothing on screen, but every call still sets HomeActivity.updated.
     */
    private void refreshIssueDetail(String action) {
        Contractor contractor;
        Priority priority;
        User user;
        String contractorName, employeeNumber, employeeName;

        switch (action) {
            case "assign":
                contractor = Contractor.getContractorById(incident.getContractorId());
                priority = Priority.getById(incident.getAppCasePriorityId());
                contractorName = (contractor != null)? contractor.getName() : "";
                // new_assigned_id must refer to a user present locally, because the employee
                // number and name are read from the result without a null check.
                user = User.getById(this.new_assigned_id);

                employeeNumber = user.getEmployeeNumber();
                employeeName = user.getName();

                record = new com.jalmebex.whitingturner.model.IncidentDetail(incident.get_id(),incident.getAdditionalInformation(),incident.getType_incident(),
                        incident.getJobsiteName(),"In-progress",incident.getBuildingName(),incident.getSfCode(),incident.getTradeName(),
                        incident.getIncidentdateandtime(),incident.getReported_date(),incident.getIsaffectedparty(),affected_person_str,affected_contractor_str,
                        incident.getIsresponsibleparty(),responsible_contractor_str,responsible_person_str,
                        incident.getCreated(), incident.getCreatedBy(),incident.getPlatform(),incident.getAdditionalInformation(),incident.getAppCaseId());
                FillRecordDetailsList(title,2);
                break;
            case "close":
                this.title = incident.getAdditionalInformation();
                this.id = incident.get_id();
                logo.setImageResource(R.drawable.icon_issue_incident);
                statusImg.setImageResource(R.drawable.icon_closed);
                statusTxt.setText("CLOSED");
                statusTxt.setTextColor(getResources().getColor(R.color.status_closed));
                this.optionsMenu.findItem(R.id.action_close).setVisible(false) ;
                this.optionsMenu.findItem(R.id.action_reassign).setVisible(false) ;
                // Hides the first two menu entries by position, so the outcome depends on the item
                // order in menu_issue_detail, and it needs optionsMenu to be already created.
                this.optionsMenu.getItem(1).setVisible(false);
                this.optionsMenu.getItem(0).setVisible(false);

                break;
        }
        HomeActivity.updated = true;
    }

    /**
     * Opens an email app with a plain summary of the incident. Status 1 to 3 gives Open, Closed or
     * Overdue. Any other status leaves issueType empty, so the subject starts with a space, such
     * as " INCIDENT at Tower A", where status 3 would give "OVERDUE INCIDENT at Tower A".
     */
    private void sendMail() {
        String email = "";
        String issueType = "";
        String issueDate = "";
        switch (incident.getAppCaseStatusId()) {
            case 1:
                issueType = "Open";
                break;
            case 2:
                issueType = "Closed";
                break;
            case 3:
                issueType = "Overdue";
                break;
        }
        String subject = String.format("%s INCIDENT at %s", issueType.toUpperCase(), incident.getBuildingName());

        try {
            // Parses and formats with the same pattern, so the result matches the stored value
            // whenever it parses. On a parse failure issueDate stays empty and the next line
            // yields just " (timezone)".
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(incident.getUpdated());
            issueDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
        } catch (ParseException e) {}

        issueDate = String.format("%s (%s)", issueDate, incident.getTimezone());
        // Each field is a bold label followed by a grey value. Html.fromHtml turns this markup
        // into a styled Spanned for EXTRA_TEXT.
        email = "<div>"
                + "<h4>INCIDENT (" + issueType + ")</h4>"
                + "<b>Nature of Incident</b><br>"
                + "<span style=\"color:#888888\">" + incident.getType_incident() + "</span><br><br>"
                + "<b>Priority</b><br>"
                + "<span style=\"color:#888888\">" + Priority.getById(incident.getAppCasePriorityId()).toString() + "</span><br><br>"
                + "<b>Incident Date</b><br>"
                + "<span style=\"color:#888888\">" + issueDate + "</span><br><br>"
                + "<b>Jobsite</b><br>"
                + "<span style=\"color:#888888\">" + incident.getJobsiteName() + "</span><br><br>"
                + "<b>Building</b><br>"
                + "<span style=\"color:#888888\">" + incident.getBuildingName()+ "</span><br><br>"
                + "<b>Subcontractor</b><br>"
                + "<span style=\"color:#888888\">" + Contractor.getContractorById(incident.getContractorId()).toString() + "</span><br><br>"
                + "<b>Trade</b><br>"
                + "<span style=\"color:#888888\">" + incident.getTradeName() + "</span><br><br>"
                + "<b>Affected Employee</b><br>"
                + "<span style=\"color:#888888\">" + incident.getAffectedEmployee() + "</span><br><br>"
                + "<b>OSHA/WT Standard</b><br>"
                + "<span style=\"color:#888888\">" + incident.getSfCode() + "</span><br><br>"
                + "<b>Additional Information</b><br>"
                + "<span style=\"color:#888888\">" + incident.getAdditionalInformation() + "</span><br><br>"
                + "<b>Created By</b><br>"
                + "<span style=\"color:#888888\">" + incident.getCreatedBy()+ "</span><br><br>"
                + "</div>";
        // A bare mailto: URI with ACTION_SENDTO limits the chooser to email apps and leaves the
        // recipient for the user to enter.
        Uri uri = Uri.parse("mailto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(email));

        startActivity(intent);
    }

    /**
     * Returns an empty string for null and otherwise the topic's toString.
     */
    private String reportTopicToString(ReportTopic value) {
        return (value != null)? value.toString() : "";
    }

    /**
     * Opens Comments for this app case. Adding comments is allowed unless the status id is 2
     * (closed).
     */
    private void addComment() {
        Intent intent = new Intent(this, Comments.class);
        intent.putExtra("app_case_id", incident.getAppCaseId());
        intent.putExtra("app_type", true);
        intent.putExtra("add_comment", (incident.getAppCaseStatusId() != 2));

        startActivity(intent);
    }

    private void attachments() {
        Intent intent = new Intent(this, AttachmentGallery.class);
        // Sends the incident's local id under the "app_case_id" key, whereas addComment sends
        // getAppCaseId under the same key. As with comments, adding is allowed unless the status
        // id is 2.
        intent.putExtra("app_case_id", incident.get_id());
        intent.putExtra("add_attachment", (incident.getAppCaseStatusId() != 2));
        startActivity(intent);
    }
}
