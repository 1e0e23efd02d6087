/*
 * Shows one safety issue (a violation, recognition or observation) taken from the launching
 * intent. It draws the issue as a one-row detail list with a type logo and a status badge, and
 * offers action-bar actions on it. onCreate builds a kind-specific detail object and keeps it in
 * record, title and type, which FillRecordDetailsList and refreshIssueDetail reuse later. Closing
 * and reassigning go to the web service when a connection is detected, and the results come back
 * through the WebServiceCallback methods; offline, the local model is changed and a draft is saved
 * instead. Both paths end in refreshIssueDetail, which needs optionsMenu to have been set by
 * onCreateOptionsMenu.
 */
package com.jalmebex.whitingturner.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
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
import com.jalmebex.whitingturner.model.Building;
import com.jalmebex.whitingturner.model.DraftCase;
import com.jalmebex.whitingturner.model.Floor;
import com.jalmebex.whitingturner.model.Jobsite;
import com.jalmebex.whitingturner.model.Observation;
import com.jalmebex.whitingturner.model.ObservationDetail;
import com.jalmebex.whitingturner.model.Priority;
import com.jalmebex.whitingturner.model.Profile;
import com.jalmebex.whitingturner.model.Recognition;
import com.jalmebex.whitingturner.model.RecognitionDetail;
import com.jalmebex.whitingturner.model.User;
import com.jalmebex.whitingturner.model.UserJobsite;
import com.jalmebex.whitingturner.model.Violation;
import com.jalmebex.whitingturner.model.ViolationDetail;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for a single issue; it also acts as the callback for every WebServiceConsumer request
 * it starts, so each response is told apart by its action string.
 */
public class IssueDetail extends AppCompatActivity implements WebServiceCallback {
	private Menu optionsMenu;
	private SharedPreferences prefs;
	/**
	 * Static, so it is shared by every instance of this activity and is replaced by the ListView
	 * of whichever instance ran onCreate last.
	 */
	private static ListView listRecordDetails;
	/**
	 * Holds a ViolationDetail, RecognitionDetail or ObservationDetail; refreshIssueDetail casts it
	 * back to the kind chosen from issue.toString(), so the two must stay in step.
	 */
	private Object record;
	private String title = "";
	private static RecordDetailsListAdapter mAdapter;
	/**
	 * Kind code given to the list adapter: 0 for violation, 1 for recognition, 3 for observation,
	 * and -1 when onCreate did not recognise the issue; sendMail checks for 3 to build the
	 * observation body.
	 */
	private int type = -1;
	/**
	 * Server-side case id sent by closeCase and reassignCase; it is only assigned in the
	 * recognised branches of onCreate.
	 */
	private long id;
	private InputMethodManager imm;
	private Context mContext;
	private ImageView logo;
	private ImageView statusImg;
	private TextView statusTxt;
	private Issue issue;
	private ProgressDialog progress;
	/**
	 * Opens the same preferences file as prefs; pref supplies the token, jobsite and contractor id
	 * for requests, and prefs is read only by disableMenuItems.
	 */
	private SharedPreferences pref;
	private ConnectionDetector _connDetector;
	/**
	 * Carries the chosen assignee from reassignCase to the web service callbacks and to
	 * refreshIssueDetail, which look the user up again by this id.
	 */
	private long new_assigned_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue_detail);


		//Support default ActionBar
		ActionBar actionBar = getSupportActionBar();

		// Clears the home screen's refresh flag on entry; a reassign response sets it back to
		// true.
		HomeActivity._needToRefreshApp = false;
		new_assigned_id = 0;
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		listRecordDetails = (ListView) findViewById(R.id.listaRecordDetails);
		Intent intent = getIntent();
		// The intent must carry a Serializable Issue under "issue"; every later step dereferences
		// it.
		issue = (Issue) intent.getSerializableExtra("issue");
		logo = (ImageView) findViewById(R.id.issueTypeLogo);
		statusImg = (ImageView) findViewById(R.id.issueTypeStatus);
		statusTxt = (TextView) findViewById(R.id.recDetailOverdue);
		if (issue.toString() == "Violation") {
			// Priority name is looked up from the issue's priority id and passed to the detail
			// object as display text.
			String priority = Priority.getById(issue.getAppCasePriorityId()).toString();
			record = new ViolationDetail(issue.get_id(),
					issue.getAdditionalInformation(),
					issue.getCorrectionDate(),
					issue.getJobsiteName(),
					issue.getBuildingName(),
					issue.getFloorName(),
					issue.getAffectedEmployee(),
					issue.getForemanName(),
					issue.getTradeName(),
					issue.getSfCode(),
					issue.getAdditionalInformation(),
					issue.getCreatedBy(),
					issue.getSubJobSiteName(),
					issue.getTimezone(),
					priority,
					issue.getCreated(),
					issue.getUpdated(),
                    issue.getContractorId(),
					issue.getPlatform()
			);
			title = ((ViolationDetail)record).getTitle();
			type = 0;
			id = issue.get_id();
			logo.setImageResource(R.drawable.icon_issue_violation);

		} else if (issue.toString() == "Recognition") {
			String priority = Priority.getById(issue.getAppCasePriorityId()).toString();

			record = new RecognitionDetail(issue.get_id(),
					issue.getAdditionalInformation(),
					issue.getCorrectionDate(),
					issue.getJobsiteName(),
					issue.getBuildingName(),
					issue.getFloorName(),
					issue.getAffectedEmployee(),
					issue.getForemanName(),
					issue.getTradeName(),
					issue.getSfCode(),
					issue.getAdditionalInformation(),
					issue.getCreatedBy(),
					issue.getSubJobSiteName(),
					issue.getTimezone(),
					priority,
					issue.getCreated(),
					issue.getUpdated(),
                    issue.getContractorId(),
					issue.getPlatform());
			title = ((RecognitionDetail)record).getTitle();
			type = 1;
			id = issue.get_id();
			logo.setImageResource(R.drawable.icon_issue_recognition);

		} else if (issue.toString() == "Observation") {
			// The coaching provider is stored Base64-encoded; the decoded bytes become a String
			// with the platform default charset before being handed to ObservationDetail.
			byte[] coachingProvider = Base64.decode(issue.getCoachingProvider(), Base64.DEFAULT);
			String priority = Priority.getById(issue.getAppCasePriorityId()).toString();

			record = new ObservationDetail(issue.get_id(),
					issue.getAdditionalInformation(),
					issue.getCorrectionDate(),
					issue.getJobsiteName(),
					issue.getBuildingName(),
					issue.getFloorName(),
					issue.getAffectedEmployee(),
					issue.getForemanName(),
					issue.getTradeName(),
					issue.getSfCode(),
					issue.getAdditionalInformation(),
					issue.getCreatedBy(),
					new String(coachingProvider),
					issue.getSubJobSiteName(),
					issue.getTimezone(),
					priority,
					issue.getCreated(),
					issue.getUpdated(),
                    issue.getContractorId(),
					issue.getPlatform());
			title = ((ObservationDetail)record).getTitle();
			type = 3;
			id = issue.get_id();
			logo.setImageResource(R.drawable.icon_issue_observation);
		}
		else{
			// For an unrecognised kind, record stays null, title stays empty, type stays -1 and no
			// logo is set; the list is still filled with that single null entry.
			Log.e("ERROR", "ISSUE NOT RECOGNIZED");
		}

		actionBar.setDisplayHomeAsUpEnabled(true);

		mContext = getApplicationContext();

		// Status badge is drawn from the issue's status id, separately from the kind-specific logo
		// set above.
		setStatus(issue);

		FillRecordDetailsList(title, type);

		// pref, progress and _connDetector are created at the end of onCreate; menu actions and
		// web callbacks use them, and these only happen after onCreate has returned.
		pref = mContext.getSharedPreferences("WhitingTurnerPreferences", Context.MODE_PRIVATE);
		progress = new ProgressDialog(this);
		progress.setMessage("Loading...");
		_connDetector = new ConnectionDetector(mContext);
	}

	private String floorToString(Floor floor) {
		if (floor != null)
			return floor.toString();
		return "";
	}

	/**
	 * Maps status id 1 to OPEN, 2 to CLOSED and 3 to OVERDUE, each with its own icon and colour;
	 * any other id leaves the badge as the layout defines it.
	 */
	private void setStatus(Issue issue){
		switch (issue.getAppCaseStatusId()) {
			case 1:
				statusImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_run));
				statusTxt.setText("OPEN");
				statusTxt.setTextColor(getResources().getColor(R.color.status_open));
				break;
			case 2:
				statusImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_closed));
				statusTxt.setText("CLOSED");
				statusTxt.setTextColor(getResources().getColor(R.color.status_closed));
				break;
			case 3:
				statusImg.setImageDrawable(getResources().getDrawable(R.drawable.icon_overdue));
				statusTxt.setText("OVERDUE");
				statusTxt.setTextColor(getResources().getColor(R.color.status_overdue));
				break;
		}
	}

	/**
	 * Wraps the current record in a one-item list and passes it to the adapter with the kind code;
	 * a new adapter is built on every call, so refreshing means calling this again rather than
	 * notifying the old adapter.
	 */
	private void FillRecordDetailsList(String recordTitle, int recordType) {
		ArrayList<Object> mData = new ArrayList<Object>();


		mData.add(record);
		mAdapter = new RecordDetailsListAdapter(getApplicationContext(), mData, recordType);
		listRecordDetails.setAdapter(mAdapter);
		
	      TextView lbl = (TextView) findViewById(R.id.recDetailTitle);
	      lbl.setText(recordTitle);
	}

	/**
	 * Routes action-bar presses to the matching action; ids without a case here, such as
	 * action_share, fall through to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle presses on the action bar items
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			case R.id.action_attach:
				attachments();
				return true;
			case R.id.action_comment:
				addComment();
				return true;
			case R.id.action_close:
				closeCase();
				return true;
			case R.id.action_email:
				sendMail();
				return true;
			case R.id.action_reassign:
				reassignIssue();
				return true;
			case R.id.action_send_newsflash:
				sendNewsFlash();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		// The menu is kept in a field because refreshIssueDetail later hides items in it after a
		// close.
		optionsMenu = menu;
		inflater.inflate(R.menu.menu_issue_detail, menu);


		disableMenuItems();

		return super.onCreateOptionsMenu(menu);

	}

	/**
	 * Sets which menu items are visible from the issue's status, creator flag, jobsite image
	 * setting and newsflash permissions; it runs on every menu creation.
	 */
	private void disableMenuItems(){
		//If Issue Closed then disable closed button
		if (issue.getAppCaseStatusId() == 2) {
			optionsMenu.findItem(R.id.action_close).setVisible(false);
		}


		//If non-incidences, disable share button
		if (issue.toString() != "IncidentNew") {
			optionsMenu.findItem(R.id.action_share).setVisible(false);
		}

		// Reassign is shown only when getIsCreate() is anything other than 1.
		if (issue.getIsCreate() == 1) {
			optionsMenu.findItem(R.id.action_reassign).setVisible(false);
		} else {
			optionsMenu.findItem(R.id.action_reassign).setVisible(true);
		}

		// Attach is hidden when the jobsite that owns the issue's building does not allow images.
		if (!Jobsite.isImageAllowed(Building.getJobsite_id(issue.getBuildingId()))) {
			optionsMenu.findItem(R.id.action_attach).setVisible(false);
		}

		prefs = this.getSharedPreferences("WhitingTurnerPreferences", Context.MODE_PRIVATE);

		// Newsflash needs all three: a non-zero saved jobsite id, a profile that allows newsflash,
		// and that jobsite's newsflash_allowed equal to 1. With no saved jobsite the default 0
		// hides the item whatever the profile says.
		Long jobsiteID = prefs.getLong("jobsite", 0);
		if (jobsiteID != 0 && Profile.getOne() != null && Profile.getOne().canViewNewsflash_allowed()) {
			if (Jobsite.getById(jobsiteID).getNewsflash_allowed() == 1) {
				optionsMenu.findItem(R.id.action_send_newsflash).setVisible(true);
			}else{
				optionsMenu.findItem(R.id.action_send_newsflash).setVisible(false);
			}
		}else {
			optionsMenu.findItem(R.id.action_send_newsflash).setVisible(false);
		}
	}

	@Override
	public void onWSPreRequest(String action) {
		// Shown before each request and dismissed in both onWSRequestSuccessful and
		// onWSRequestError.
		progress.show();
	}

	@Override
	public void onWSRequestSuccessful(String action, String result) {
		progress.dismiss();
		// If the body is not JSON or lacks a boolean "success", success stays false and the
		// response goes to the failure branch below.
		JSONObject _result = null;
		boolean success = false;
		try{
			_result = new JSONObject(result);
			success = _result.getBoolean("success");
		}
		catch(JSONException excp){
			Log.i("ERROR", "ISSUE DETAIL JSON FAILED");
		}

		if(success){
			int actionInt;
			// The action string is turned into a small code first; each branch then switches on
			// that code.
			switch (action){
				case "issueClose":
					actionInt = 0;
					break;
				case "issueAssign":
					actionInt = 1;
					break;
				case "attachment":
					actionInt = 2;
					break;
				case "email":
					actionInt = 3;
					break;
				case "comment":
					actionInt = 4;
					break;
				case "send-newsflash":
					actionInt = 5;
					break;
				default:
					actionInt = -1;
			}
			switch(actionInt){
				case 0:
					// A confirmed close updates the in-memory issue and redraws the screen as
					// closed.
					closeIssueDetail();

					Log.i("SUCCESSFUL CLOSED", result);
					break;
				case 1:
					// Looks the new assignee up by the id saved in reassignCase, so the dialog can
					// show their badge number and name.
					User new_assigned_person = User.getById(new_assigned_id);
					// The local issue and the detail row are updated only after the server
					// confirms.
					assignIssueDetail(new_assigned_id);
					HomeActivity._needToRefreshApp = true;


					AlertDialog.Builder alertDialogBuilder3 = new AlertDialog.Builder(this);

					alertDialogBuilder3.setTitle("Reassign");
					alertDialogBuilder3.setMessage("Issue assigned to Badge ID: "+new_assigned_person.getEmployeeNumber()+" - "+new_assigned_person.getName());

					alertDialogBuilder3.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					alertDialogBuilder3.show();

					Log.i("SUCCESSFUL ASSIGN", result);
					break;
				case 4:
					// A successful comment response opens the comments screen again for this
					// issue.
					addComment();
					break;
				case 5:
					sendNewsFlashSuccess();
					break;
			}

		} else {
			// The failure branch uses the same string-to-code mapping as the success branch.
			int actionInt;
			switch (action){
				case "issueClose":
					actionInt = 0;
					break;
				case "issueAssign":
					actionInt = 1;
					break;
				case "attachment":
					actionInt = 2;
					break;
				case "email":
					actionInt = 3;
					break;
				case "comment":
					actionInt = 4;
					break;
				case "send-newsflash":
					actionInt = 5;
					break;
				default:
					actionInt = -1;
			}
			switch(actionInt){
				case 0:
					break;
				case 1:
					User new_assigned_person_fail_assign = User.getById(new_assigned_id);
					// A failed reassign leaves the issue as it was and only shows the error dialog;
					// the other actions are ignored on failure.

					AlertDialog.Builder alertDialogBuilder4 = new AlertDialog.Builder(this);

					alertDialogBuilder4.setTitle("Reassign");
					alertDialogBuilder4.setMessage("Error while Reassigning the issue.");

					alertDialogBuilder4.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					alertDialogBuilder4.show();
					break;
				case 2:
					break;
				case 3:
					break;
				case 4:
					break;
				case 5:
					break;
			}

		}
	}

	@Override
	public void onWSRequestError(String action, String result) {
		// A null result is logged as a placeholder text. No local state changes here, so a close
		// or reassign that hits a network error leaves the issue as it was.
		String message = "--NULL RESULT--";
		if(result != null){
			message = result;
		}
		Log.i("ERROR CLOSED", message);
		progress.dismiss();
		Toast.makeText(getApplicationContext(), "A network error has occurred. Please, try again.", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Marks the Issue object closed and then redraws through the "close" path.
	 */
	private void closeIssueDetail(){
		issue.close();
		refreshIssueDetail("close");
	}

	/**
	 * Records the new assignee on the Issue object and then rebuilds the detail row through the
	 * "assign" path.
	 */
	private void assignIssueDetail(long assignee){
		issue.assign(assignee);
		refreshIssueDetail("assign");
	}

    private void reassignIssue(){
        List<User> employee_list_personnel = new ArrayList<User>();
        ArrayList<String> employee_list_personnel_names = new ArrayList<String>();
	    // Loads active users linked to the saved jobsite through user_jobsite; with no saved
	    // jobsite the query uses id 0.
	    List<User> users =                            // active users of the current jobsite
                new Select().from(User.class).
	                    innerJoin(UserJobsite.class)
                        .on("User.id = user_jobsite.user")
                        .where("User.is_active = 1 and user_jobsite.jobsite = ?", pref.getLong("jobsite", 0))                   // filtering results
                        .orderBy("first_name ASC")                  // ordering users by name
                        .execute();
        // The final order comes from User's own compareTo, which replaces the first_name order
        // from the query.
        Collections.sort(users);
        // The contractor id from preferences may be null; it is passed to hasContractorMatch as it
        // is.
        String issue_contractor_id = pref.getString("contractor_id",null);

        // Names and users are added together, so a position picked in the dialog indexes the same
        // person in both lists.
        for (User user : users) {               // filter users by personnel type and contractor
            if(user.isWTPersonnel() && user.hasContractorMatch(issue_contractor_id)){
                employee_list_personnel_names.add(user.getEmployeeNumber() + " - " + user.getName());
                employee_list_personnel.add(user);
            }
        }
        // A final copy is made so the anonymous listener can read the filtered users.
        final List<User> finalEmployeeListWTPersonnel = new ArrayList<User>(employee_list_personnel);

        SpinnerDialog spinnerDialog = new SpinnerDialog(this, employee_list_personnel_names, new SpinnerDialog.SpinnerListener() {
			              @Override
			              public void ready(int pos) {
			                  // pos is the index in the names list shown in the dialog, and the
			                  // two lists line up; for example, picking the third name reassigns
			                  // to the third filtered user.
			                  User new_assigned_person = finalEmployeeListWTPersonnel.get(pos);
			                  long new_assigned_person_id = new_assigned_person.get_id();
			                  reassignCase(new_assigned_person_id);
			              }
			
			              @Override
			              public void cancelled() {
			
			              }
			          }, R.string.reassign_dialog_title);
			spinnerDialog.show();
    }

	/**
	 * Redraws after a close or reassign. "close" updates the logo, status badge and menu, while
	 * "assign" rebuilds the detail row with the new assignee. Any other action string only sets
	 * HomeActivity.updated.
	 */
	private void refreshIssueDetail(String action){
		//Close Case to refresh Detail
		if(issue.toString() == "Violation"){
            switch (action) {
                case "close":
                    title = ((ViolationDetail)record).getTitle();
                    type = 0;
                    id = issue.get_id();
                    logo.setImageResource(R.drawable.icon_issue_violation);
                    statusImg.setImageResource(R.drawable.icon_closed);
					statusTxt.setText("CLOSED");
					statusTxt.setTextColor(getResources().getColor(R.color.status_closed));
                    optionsMenu.findItem(R.id.action_close).setVisible(false);
                    // Also hides whichever item sits at index 1 of the menu, which is the second
                    // item in inflation order.
                    optionsMenu.getItem(1).setVisible(false);
                    break;
                case "assign":
                    // title and type are left unchanged here; only the record is rebuilt, with
                    // "employee number - name" of the new assignee in the created-by position.
                    String prior = Priority.getById(issue.getAppCasePriorityId()).toString();
                    User new_assigned_person = User.getById(new_assigned_id);
                    String new_assigned_title = new_assigned_person.getEmployeeNumber()+" - "+new_assigned_person.getName();

                    record = new ViolationDetail(issue.get_id(),
                            issue.getAdditionalInformation(),
                            issue.getCorrectionDate(),
                            issue.getJobsiteName(),
                            issue.getBuildingName(),
                            issue.getFloorName(),
                            issue.getAffectedEmployee(),
                            issue.getForemanName(),
                            issue.getTradeName(),
                            issue.getSfCode(),
                            issue.getAdditionalInformation(),
                            new_assigned_title,
                            issue.getSubJobSiteName(),
                            issue.getTimezone(),
                            prior,
                            issue.getCreated(),
                            issue.getUpdated(),
                            issue.getContractorId(),
							issue.getPlatform()
                    );
                    // The record changed, so the list must be refilled for the new assignee to
                    // appear.
                    FillRecordDetailsList(title, type);
                    break;
            }

        }else if(issue.toString() == "Observation"){
            switch (action) {
                case "close":
                    title = ((ObservationDetail)record).getTitle();
                    type = 3;
                    id = issue.get_id();
                    logo.setImageResource(R.drawable.icon_issue_observation);
                    statusImg.setImageResource(R.drawable.icon_closed);
					statusTxt.setText("CLOSED");
					statusTxt.setTextColor(getResources().getColor(R.color.status_closed));
                    optionsMenu.findItem(R.id.action_close).setVisible(false);
                    optionsMenu.getItem(1).setVisible(false);
                    break;
                case "assign":
                    // As in onCreate, the coaching provider is Base64-decoded before being passed
                    // to ObservationDetail.
                    byte[] coachingProvider = Base64.decode(issue.getCoachingProvider(), Base64.DEFAULT);
                    String prior = Priority.getById(issue.getAppCasePriorityId()).toString();
                    User new_assigned_person = User.getById(new_assigned_id);
                    String new_assigned_title = new_assigned_person.getEmployeeNumber() + " - " + new_assigned_person.getName();


                    record = new ObservationDetail(issue.get_id(),
                            issue.getAdditionalInformation(),
                            issue.getCorrectionDate(),
                            issue.getJobsiteName(),
                            issue.getBuildingName(),
                            issue.getFloorName(),
                            issue.getAffectedEmployee(),
                            issue.getForemanName(),
                            issue.getTradeName(),
                            issue.getSfCode(),
                            issue.getAdditionalInformation(),
                            new_assigned_title,
                            new String(coachingProvider),
                            issue.getSubJobSiteName(),
                            issue.getTimezone(),
                            prior,
                            issue.getCreated(),
                            issue.getUpdated(),
                            issue.getContractorId(),
							issue.getPlatform()
                    );

                    FillRecordDetailsList(title, type);
                    break;
            }

        }
		else{

            // Any issue that is neither a violation nor an observation takes this branch and has
            // its record cast to RecognitionDetail.
            switch (action) {
                case "close":
                    title = ((RecognitionDetail)record).getTitle();
                    type = 1;
                    id = issue.get_id();
                    logo.setImageResource(R.drawable.icon_issue_recognition);
                    statusImg.setImageResource(R.drawable.icon_closed);
					statusTxt.setText("CLOSED");
					statusTxt.setTextColor(getResources().getColor(R.color.status_closed));
                    optionsMenu.findItem(R.id.action_close).setVisible(false);
                    optionsMenu.getItem(1).setVisible(false);
                    break;
                case "assign":
                    String prior = Priority.getById(issue.getAppCasePriorityId()).toString();
                    User new_assigned_person = User.getById(new_assigned_id);
                    String new_assigned_title = new_assigned_person.getEmployeeNumber() + " - " + new_assigned_person.getName();

                    record = new RecognitionDetail(issue.get_id(),
                            issue.getAdditionalInformation(),
                            issue.getCorrectionDate(),
                            issue.getJobsiteName(),
                            issue.getBuildingName(),
                            issue.getFloorName(),
                            issue.getAffectedEmployee(),
                            issue.getForemanName(),
                            issue.getTradeName(),
                            issue.getSfCode(),
                            issue.getAdditionalInformation(),
                            new_assigned_title,
                            issue.getSubJobSiteName(),
                            issue.getTimezone(),
                            prior,
                            issue.getCreated(),
                            issue.getUpdated(),
                            issue.getContractorId(),
							issue.getPlatform()
                    );

                    FillRecordDetailsList(title, type);
                    break;
            }
		}
		
		// Set after either action so the home screen knows its data changed.
		HomeActivity.updated = true;
	}

	private void closeCase(){

		// Online, the token (empty if missing) and id are sent, and the result arrives as
		// "issueClose" in the callbacks; the screen changes only after that response.
		if(_connDetector.isConnectingToInternet()){
			new WebServiceConsumer(mContext, this).closeCase(pref.getString("token",""), id);
		}else {
			// Offline, the issue is closed in its kind's local table and a draft is saved. The
			// second draft argument differs by kind (1, 4 or 2) and the third is 2 for a close.
			// The Issue object is then marked closed and the screen redrawn at once. Other kinds
			// do nothing offline.
			switch(issue.toString()){
				case "Violation":
					Violation.closeIssue(issue.get_id());
					DraftCase.saveDraft(issue.get_id(),1,2);
					closeIssueDetail();
					break;
				case "Observation":
					Observation.closeIssue(issue.get_id());
					DraftCase.saveDraft(issue.get_id(),4,2);
					closeIssueDetail();
					break;
				case "Recognition":
					Recognition.closeIssue(issue.get_id());
					DraftCase.saveDraft(issue.get_id(),2,2);
					closeIssueDetail();
					break;
			}
		}
	}

	private void reassignCase(long assignee){
        // Stored first because the callbacks and refreshIssueDetail read the assignee from this
        // field, not from the argument.
        new_assigned_id = assignee;
		if(_connDetector.isConnectingToInternet()){
			// The server is given the assignee's employee number, not the local user id.
			String employee_number_to_reassign = User.getEmployeeNumberFromId(assignee);
			new WebServiceConsumer(mContext, this).reassign(pref.getString("token", ""), id,employee_number_to_reassign );
		}else {
			// Offline reassign mirrors the offline close: the kind's table is updated, a draft is
			// saved with third argument 1, and the row is redrawn at once.
			switch(issue.toString()){
				case "Violation":
					Violation.assignIssue(issue.get_id(), assignee);
					DraftCase.saveDraft(issue.get_id(),1,1);
					refreshIssueDetail("assign");
					break;
				case "Observation":
					Observation.assignIssue(issue.get_id(), assignee);
					DraftCase.saveDraft(issue.get_id(),4,1);
					refreshIssueDetail("assign");
					break;
				case "Recognition":
					Recognition.assignIssue(issue.get_id(), assignee);
					DraftCase.saveDraft(issue.get_id(),2,1);
					refreshIssueDetail("assign");
					break;
			}
		}
	}

	private void sendMail() {

		// Uses the same status mapping as setStatus; any other id leaves the text empty, so the
		// subject starts with a space.
		String statusIssue = "";
		switch (issue.getAppCaseStatusId()) {
			case 1:
				statusIssue = "Open";
				break;
			case 2:
				statusIssue = "Closed";
				break;
			case 3:
				statusIssue = "Overdue";
				break;
		}

		// For example, status 3 for a violation in building "B1" gives "OVERDUE VIOLATION at B1".
		String subjectLine = String.format("%s %s at %s", statusIssue.toUpperCase(), issue.toString().toUpperCase(), issue.getBuildingName());
		String htmlText = "<div><h4>" + issue.toString().toUpperCase() + " (" + statusIssue.toUpperCase() + ")</h4><b>Priority</b><br><span style=\"color:#888888\">" + Priority.getById(issue.getAppCasePriorityId()).toString() + "</span><br><br>";
		String date = "";
		// The correction date is parsed and formatted again with the same pattern. If parsing
		// fails, date stays empty and the line below makes it " (timezone)".
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date dt1;
		try {
			dt1 = format1.parse(issue.getCorrectionDate());
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dt1);
		} catch (ParseException e) {
		}
		date = String.format("%s (%s)", date, issue.getTimezone());
		htmlText += "<b>Correction Date</b><br><span style=\"color:#888888\">" + date + "</span><br><br>";
		htmlText += "<b>Jobsite</b><br><span style=\"color:#888888\">" + issue.getJobsiteName() + "</span><br><br>";
		htmlText += "<b>Building</b><br><span style=\"color:#888888\">" + issue.getBuildingName() + "</span><br><br>";
		htmlText += "<b>Floor</b><br><span style=\"color:#888888\">" + issue.getFloorName() + "</span><br><br>";
		htmlText += "<b>Affected Employee</b><br><span style=\"color:#888888\">" + issue.getAffectedEmployee() + "</span><br><br>";
		htmlText += "<b>Foreman</b><br><span style=\"color:#888888\">" + issue.getForemanName() + "</span><br><br>";
		htmlText += "<b>Trade</b><br><span style=\"color:#888888\">" + issue.getTradeName() + "</span><br><br>";
		htmlText += "<b>OSHA/WT Standard</b><br><span style=\"color:#888888\">" + issue.getSfCode() + "</span><br><br>";
		htmlText += "<b>Additional Information</b><br><span style=\"color:#888888\">" + issue.getAdditionalInformation() + "</span><br><br>";
		htmlText += "<b>Created By</b><br><span style=\"color:#888888\">" + issue.getCreatedBy() + "</span><br><br></div>";


		// Observation mails rebuild the whole body: they leave out Priority and add the
		// Base64-decoded coaching provider at the end.
		if (type == 3) {
			htmlText = "<div><h4>" + issue.toString().toUpperCase() + " (" + statusIssue.toUpperCase() + ")</h4><b>Correction Date</b><br><span style=\"color:#888888\">" + date + "</span><br><br>";
			htmlText += "<b>Jobsite</b><br><span style=\"color:#888888\">" + issue.getJobsiteName() + "</span><br><br>";
			htmlText += "<b>Building</b><br><span style=\"color:#888888\">" + issue.getBuildingName() + "</span><br><br>";
			htmlText += "<b>Floor</b><br><span style=\"color:#888888\">" + issue.getFloorName() + "</span><br><br>";
			htmlText += "<b>Affected Employee</b><br><span style=\"color:#888888\">" + issue.getAffectedEmployee() + "</span><br><br>";
			htmlText += "<b>Foreman</b><br><span style=\"color:#888888\">" + issue.getForemanName() + "</span><br><br>";
			htmlText += "<b>Trade</b><br><span style=\"color:#888888\">" + issue.getTradeName() + "</span><br><br>";
			htmlText += "<b>OSHA/WT Standard</b><br><span style=\"color:#888888\">" + issue.getSfCode() + "</span><br><br>";
			htmlText += "<b>Additional Information</b><br><span style=\"color:#888888\">" + issue.getAdditionalInformation() + "</span><br><br>";
			htmlText += "<b>Created By</b><br><span style=\"color:#888888\">" + issue.getCreatedBy() + "</span><br><br><br>";
			htmlText += "<b>Coaching Provider</b><br><span style=\"color:#888888\">" + new String(Base64.decode(issue.getCoachingProvider().getBytes(), Base64.DEFAULT)) + "</span><br><br></div>";
		}

		// SENDTO with a bare "mailto:" limits the chooser to mail apps and leaves the recipient
		// for the user. startActivity throws ActivityNotFoundException if no app can handle it.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectLine);
		// The HTML is turned into a Spanned so the styled text can go into EXTRA_TEXT.
		@SuppressWarnings("deprecation") Spanned htmlSpan = Html.fromHtml(htmlText);
		emailIntent.putExtra(Intent.EXTRA_TEXT, htmlSpan);
		startActivity(emailIntent);
	}

	private void addComment() {
		// The comments screen gets the case id, app_type false, and add_comment set to false once
		// the issue is closed (status 2).
		Intent commentScreenIntent = new Intent(getBaseContext(), Comments.class);
		commentScreenIntent.putExtra("app_case_id", issue.get_id());
		commentScreenIntent.putExtra("app_type", false);
		commentScreenIntent.putExtra("add_comment", issue.getAppCaseStatusId() != 2);
		startActivity(commentScreenIntent);
	}

	private void attachments() {
		// As with comments, adding attachments is allowed only while the status is not 2.
		Intent attachmentGalleryIntent = new Intent(this, AttachmentGallery.class);
		attachmentGalleryIntent.putExtra("app_case_id", issue.get_id());
		attachmentGalleryIntent.putExtra("add_attachment", issue.getAppCaseStatusId() != 2);
		startActivity(attachmentGalleryIntent);
	}

	private void sendNewsFlash(){
		// Sent without a connection check; the id goes as a string, and a success reported under
		// "send-newsflash" shows the confirmation toast.
		new WebServiceConsumer(this, this).sendNewsFlash(String.valueOf(issue.get_id()));
	}

	private void sendNewsFlashSuccess(){
		Toast.makeText(getApplicationContext(), "News Flash was sent successfully", Toast.LENGTH_LONG).show();
	}
	/**
	 * Item-selection listener for an AdapterView that shows the chosen item's text in a long
	 * toast; clearing the selection does nothing.
	 */
	public class OnSpinnerItemClicked implements AdapterView.OnItemSelectedListener
	{

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
								   long rowId) {
			Toast.makeText(parent.getContext(), "Clicked : " + parent.getItemAtPosition(position).toString(),
					Toast.LENGTH_LONG).show();

		}

		@Override
		public void onNothingSelected(AdapterView parent) {

		}
	}
}
