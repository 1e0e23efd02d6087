/*
 * Hosts the main screen, where a navigation drawer swaps content fragments, the action bar carries
 * search and notification items, and a bottom strip holds a sync button, a last-update label and a
 * close control for a notification popup. On create it reads the stored token, builds a
 * Synchronizer and an UploadUnsyncIssues uploader, and asks the web service for its version. A
 * version no newer than WEBSERVICE_VERSION starts syncappdata, which uploads unsynced local
 * records if there are any and otherwise runs a full sync. Static fields hold the preferences,
 * views and menu items so that static helpers can be called from other classes, and those helpers
 * assume onCreate and onCreateOptionsMenu have already run. Logout calls the service, then clears
 * session keys and local tables and opens EmployeeTypeActivity.
 */
package com.jalmebex.whitingturner.views;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.jalmebex.whitingturner.ConnectionDetector;
import com.jalmebex.whitingturner.IRefreshCallback;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.ReminderService;
import com.jalmebex.whitingturner.SSOUtility;
import com.jalmebex.whitingturner.TaskCompleted;
import com.jalmebex.whitingturner.adapters.NavigationDrawerFragment;
import com.jalmebex.whitingturner.asynctask.Synchronizer;
import com.jalmebex.whitingturner.asynctask.UploadUnsyncIssues;
import com.jalmebex.whitingturner.asynctask.WebServiceCallback;
import com.jalmebex.whitingturner.asynctask.WebServiceConsumer;
import com.jalmebex.whitingturner.model.Area;
import com.jalmebex.whitingturner.model.BodyPart;
import com.jalmebex.whitingturner.model.Building;
import com.jalmebex.whitingturner.model.CausationFactors;
import com.jalmebex.whitingturner.model.Comment;
import com.jalmebex.whitingturner.model.Company;
import com.jalmebex.whitingturner.model.Contractor;
import com.jalmebex.whitingturner.model.DraftAttachment;
import com.jalmebex.whitingturner.model.DraftCase;
import com.jalmebex.whitingturner.model.Employee;
import com.jalmebex.whitingturner.model.Floor;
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
import com.jalmebex.whitingturner.model.Trade;
import com.jalmebex.whitingturner.model.User;
import com.jalmebex.whitingturner.model.Violation;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drawer selections, web-service replies, sync results and pull-to-refresh requests all arrive
 * here and feed the same sync and logout paths.
 */
public class HomeActivity extends AppCompatActivity
        implements NavigationDrawerFragment.NavigationDrawerCallbacks,
        WebServiceCallback, TaskCompleted , IRefreshCallback{

    /**
     * Highest web-service version this client accepts; a larger wsVersion from the server leads to
     * an update prompt whose only button exits the process.
     */
    public static final int WEBSERVICE_VERSION = 2;

	MenuItem item;

    private ConnectionDetector _connDetector;

    /**
     * Static, so enableDrawer and disableDrawer can be reached from static helpers; it is
     * reassigned on every onCreate.
     */
    private static NavigationDrawerFragment mNavigationDrawerFragment;
    private CharSequence mTitle;
    private RelativeLayout notificationlayout;
    /**
     * Filled from the "count" preference only when the options menu is built, so a value saved by
     * badgeicon shows on the next menu build.
     */
    static TextView badgetext;
    /**
     * Shows the seconds left in startCountdown and is hidden again by closetimer, inprogress and
     * at creation.
     */
    static TextView countdownTimerTextView;
    Synchronizer sync;
    private static TextView updateText;
    private static TextView closeText;
    public static ImageButton updateBtn;
    public static ImageButton closeButton;
    private Cursor cursor;
	private static SearchView searchView;
	private SearchView searchViewEmployee;
	static MenuItem searchItem;
    static MenuItem newItem;
	private InputMethodManager imm;
	static Menu menu;

    private static SharedPreferences prefs;

    public static boolean updated = false;
    /**
     * Holds the home search text once it is longer than two characters and is otherwise empty; it
     * is static, so every instance and TabHome-driven code sees the same value.
     */
    public static String filterMenuWith = "";

	private ProgressDialog logoutDialog;
	private String mToken;
    private boolean isExit;
    /** Set by the drawer's logout, whose confirmed reply also empties every table through deleteDB. */
    private boolean eraseAllOnLogout;

    private WebServiceConsumer ws;
    /**
     * Created once per process and kept across activity recreation; onCreate registers the current
     * instance as its refresh callback each time.
     */
    private static Observations observations = new Observations();

	private EmployeesView employees = new EmployeesView();
	private Jobsites jobsites = new Jobsites();
	private ProfileDetail profileDetail = new ProfileDetail();
	private About about = new About();
    private Log log = new Log();

    private String[] services = new String[]{
            "parameters",
            "profile"
    };
    UploadUnsyncIssues uploadOffline;

    /**
     * Set in onPause when no sync dialog is showing and consumed in onResume, so returning to the
     * screen triggers exactly one extra sync.
     */
    public static boolean _needToRefreshApp = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mNavigationDrawerFragment = (NavigationDrawerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer);
        mTitle = getString(R.string.title_section1);

        //Open SharedPreferences for the app
        prefs = getSharedPreferences("WhitingTurnerPreferences", 0);

        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        // The Synchronizer gets the window's decor view as the root for its own UI, plus the token
        // stored at this moment.
        sync = new Synchronizer(HomeActivity.this, rootView,
                prefs.getString("token", ""));
        if(observations != null)
            observations.SetRefreshCallback(this);
        updateText = (TextView)findViewById(R.id.updateText);
        closeText = (TextView)findViewById(R.id.updateText3);
        countdownTimerTextView  = (TextView)findViewById(R.id.countdownTimer);
        countdownTimerTextView.setVisibility(View.GONE);
        // Before any sync has stored last_update, the label shows only the prefix.
        updateText.setText("Update:    "+prefs.getString("last_update", ""));

        closeButton =(ImageButton)findViewById(R.id.close);
        closeText.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        closeButton.setEnabled(true);
        // Reverses what navicons and inprogress did: returns Observations to its main page,
        // refills the home list, clears the alert flags, restores the search and new items and
        // unlocks the drawer.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view){
                mainscreen();
                TabHome.fillList();

                // The local named showalert actually holds the alerticon flag that the
                // notification icon sets; that flag is cleared only when it was set.
                Boolean showalert =prefs.getBoolean("alerticon", false);

                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("showalert", false);
                edit.commit();

                if(showalert){
                    SharedPreferences.Editor edit2 = prefs.edit();
                    edit2.putBoolean("alerticon", false);
                    edit2.commit();
                }

                // White tint undoes the grey that navicons applies to the new item.
                searchItem.setVisible(true);
                newItem.setEnabled(true);

                if (null != newItem) {
                    Drawable newIcon = newItem.getIcon();
                    if (null != newIcon) {
                        newIcon.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
                        newItem.setIcon(newIcon);
                    }
                }
                NavigationDrawerFragment.enableDrawer();
            }

        });

        // Set up the drawer.
        mNavigationDrawerFragment.setUp(
                R.id.navigation_drawer,
                (DrawerLayout) findViewById(R.id.drawer_layout));

        mToken = prefs.getString("token", "");

        //Initialize ActiveAndroid for the database
        ActiveAndroid.initialize(this);

        // A stored VERSION_CODE below 20, or none at all (read as 0), sends the app straight to
        // logout instead of the normal startup, and the logout reply then clears the session and
        // opens EmployeeTypeActivity. Everything in the else branch, including the update button,
        // connection detector and uploader, is set up only on the normal path.
        if (prefs.getInt("VERSION_CODE", 0) < 20) {
            // The reply arrives in onWSRequestSuccessful under the service name "logout".
            new WebServiceConsumer(this, this).logout(mToken);

        }else {
            restoreActionBarWithLogo();

            updateBtn = (ImageButton) findViewById(R.id.updateBtn);
            updateBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    syncappdata();
                }
            });
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

            _connDetector = new ConnectionDetector(this);
            // The uploader receives the same Synchronizer instance that syncappdata uses for full
            // syncs.
            uploadOffline = new UploadUnsyncIssues(HomeActivity.this,rootView,prefs.getString("token", ""),sync);


            ws = new WebServiceConsumer(this, this);
            // The first sync depends on this reply: the "version" branch of onWSRequestSuccessful
            // either blocks the app or calls syncappdata.
            ws.getWebserviceVersion(prefs.getString("token", ""));

            android.util.Log.i("TOKEN PREF", prefs.getString("token", ""));
            android.util.Log.i("TOKEN MPREF", mToken);
        }

    }

    /**
     * Runs from the countdown's onFinish, so the popup's close control appears only after the
     * timer has expired.
     */
    public static void closetimer() {
        countdownTimerTextView.setVisibility(View.GONE);
        closeText.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
    }

    /**
     * Switches Observations to its alternate view and hides the update strip while the countdown
     * text is visible; the close controls stay hidden until closetimer.
     */
    public static void inprogresstimer() {
        observations.viewchange();
        updateBtn.setVisibility(View.GONE);
        updateText.setVisibility(View.GONE);
        countdownTimerTextView.setVisibility(View.VISIBLE);
        closeText.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
    }

    /**
     * Only saves the count; the badge text itself is read back in onCreateOptionsMenu.
     */
    public static void badgeicon(String str) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("count", str);
        edit.commit();
    }

    /**
     * Same view switch as inprogresstimer, but the close controls appear at once with no
     * countdown; the notification icon's click handler uses it.
     */
    public static void  inprogress() {
        observations.viewchange();
        updateBtn.setVisibility(View.GONE);
        updateText.setVisibility(View.GONE);
        countdownTimerTextView.setVisibility(View.GONE);
        closeText.setVisibility(View.VISIBLE);
        closeButton.setVisibility(View.VISIBLE);
    }
    /**
     * x is in seconds. Records the current time under "alertscreen" as yyyy-MM-dd HH:mm:ss, clears
     * showalert and locks navigation before starting a one-second tick. The product x * 1000 is
     * computed in int before it widens to long.
     */
    static void startCountdown(int x) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        String datestr = dateFormat.format(date);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("alertscreen", datestr);
        edit.putBoolean("showalert", false);
        edit.commit();

        navicons();
        // For x = 5 the timer runs 5000 ms. The first tick receives about 5000 ms and shows 5,
        // while 4999 ms truncates to 4 under the integer division. onFinish then reveals the close
        // button.
        new CountDownTimer(x * 1000, 1000) {

            public void onTick(long millisUntilFinished) {
                int secondsLeft = (int)(millisUntilFinished / 1000);
                countdownTimerTextView.setText("You can close the popup in " + secondsLeft + " second(s)");
            }

            public void onFinish() {
                closetimer();
            }
        }.start();

    }
    /**
     * With no connection nothing happens and no message is shown. This relies on _connDetector,
     * uploadOffline and sync from onCreate's normal path, so on the logout path (no detector) it
     * does nothing either.
     */
    public void syncappdata(){
        if (_connDetector == null || !_connDetector.isConnectingToInternet()) {

        }else {
            // The || short-circuits, so once one source reports pending data the later queries are
            // skipped and the upload runs instead of a full sync.
            if(Recognition.issetUnsyncdata() || Violation.issetUnsyncdata() || IncidentNew.issetUnsyncdata() || (DraftCase.getAllDraftCases().size() > 0) || (Comment.getUnsyncComments().size() > 0) || Observation.issetUnsyncdata() || (DraftAttachment.getAllDraftCases().size() > 0)) {
                android.util.Log.i("OFFLINE", "HAY DATOS SIN SINCRONIZAR");
                uploadOffline.uploadStart();
            }else {

                sync.syncStart();
            }
        }
    }
    /**
     * Locks the UI while a popup is shown: hides search, disables and greys the new item and
     * disables the drawer. searchItem and newItem must already be set by onCreateOptionsMenu.
     */
    public	static	void	navicons() {
        searchItem.setVisible(false);
        newItem.setEnabled(false);

        if (null != newItem) {

            Drawable newIcon = newItem.getIcon();
            if (null != newIcon) {
                newIcon.setColorFilter(Color.parseColor("#A9A9A9"), PorterDuff.Mode.SRC_IN);
                newItem.setIcon(newIcon);
            }
        }
        NavigationDrawerFragment.disableDrawer();

    }
    /**
     * Puts Observations back on its main page and swaps the close controls for the update strip.
     */
    public	static	void	mainscreen() {
        observations.mainpage();
        updateText.setVisibility(View.VISIBLE);
        updateBtn.setVisibility(View.VISIBLE);
        closeText.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
    }
    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // update the main content by replacing fragments
        switch (position + 1) {
            case 2:
                mTitle = getString(R.string.title_section1);
                // The static Observations instance is reused, so it keeps its state between
                // visits.
                changeFragment(observations);
                restoreActionBarWithLogo();
                break;
            case 3:
                mTitle = getString(R.string.title_section2);
                changeFragment(profileDetail);
                restoreActionBar();
                break;
            case 4:
                mTitle = getString(R.string.title_section3);
                changeFragment(jobsites);
                restoreActionBar();
                break;
            case 5:
                mTitle = getString(R.string.title_section4);
                changeFragment(employees);
                restoreActionBar();
                break;
            case 7:
                mTitle = getString(R.string.title_section6);
                changeFragment(about);
                restoreActionBar();
                break;
            case 6:
                mTitle = getString(R.string.title_section7);
                changeFragment(log);
                restoreActionBar();
                break;
            // Logout needs a connection; offline, the title changes and nothing else happens.
            case 8:
                mTitle = getString(R.string.title_section5);
                if (_connDetector.isConnectingToInternet()) {
                    DoLogout();
                }
                break;

        }

    }

    /**
     * Receives the section number from PlaceholderFragment.onAttach and uses the same
     * number-to-title mapping as the drawer. Case 8 differs from drawer logout: it removes only
     * username, login and msal_token locally, makes no service call, and opens
     * EmployeeTypeActivity.
     */
    public void onSectionAttached(int number) {
        switch (number) {
            case 2:
                mTitle = getString(R.string.title_section1);
                break;
            case 3:
                mTitle = getString(R.string.title_section2);
                break;
            case 4:
                mTitle = getString(R.string.title_section3);
                break;
            case 5:
                mTitle = getString(R.string.title_section4);
                break;
            case 7:
                mTitle = getString(R.string.title_section6);
                break;
            case 6:
                mTitle = getString(R.string.title_section7);
                break;
            case 8:
                mTitle = getString(R.string.title_section5);
                SharedPreferences.Editor edit = prefs.edit();

                edit.remove("username");
                edit.remove("login");
                edit.remove("msal_token");
                edit.commit();
                Intent intent4 = new Intent(getApplicationContext(), EmployeeTypeActivity.class);
                startActivity(intent4);
                break;

        }

    }


    /**
     * Inflates the home menu into the stored menu, then switches the bar to a plain title showing
     * mTitle.
     */
    public void restoreActionBar() {

        getMenuInflater().inflate(R.menu.home, menu);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setTitle(mTitle);
    }

    /**
     * Replaces the title with the action_bar_title layout, which fills the bar and is
     * left-aligned, and keeps the home-as-up affordance on.
     */
    public void restoreActionBarWithLogo() {

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowHomeEnabled(true);
        LinearLayout customActionBarViewHolder = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.action_bar_title, null);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.LEFT);


        actionBar.setCustomView(customActionBarViewHolder, params);
        actionBar.setDisplayHomeAsUpEnabled(true);

    }



    /**
     * Stores the menu in the static field and, only while the drawer is closed, inflates and wires
     * every item. It also sets the static searchItem and newItem that navicons and the close
     * button depend on.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

	this.menu = menu;

	if (!mNavigationDrawerFragment.isDrawerOpen()) {

		// Only show items in the action bar relevant to this screen
		// if the drawer is not showing. Otherwise, let the drawer
		// decide what to show in the action bar.
		getMenuInflater().inflate(R.menu.home, menu);
		item =menu.findItem(R.id.action_notification);
        newItem =menu.findItem(R.id.action_new);
		notificationlayout = (RelativeLayout)item.getActionView();
		badgetext = (TextView) notificationlayout.findViewById(R.id.notification_badge);
		// An empty string shows until badgeicon has saved a count.
		badgetext.setText(prefs.getString("count",""));
		searchItem = menu.findItem(R.id.action_search);



        searchView = (SearchView) searchItem.getActionView();
		searchView.setQueryHint(getString(R.string.search_hint));

            // A jobsite change hides the home search for one menu build; the flag is reset at
            // once, so the next build shows it again.
            Boolean refreshSearch = Boolean.valueOf(prefs.getBoolean("jobsitechanged", false));
            if (refreshSearch) {
                searchItem.setVisible(false);
                SharedPreferences.Editor edit = prefs.edit();
                edit.putBoolean("jobsitechanged", false);
                edit.commit();
            }

        // Tapping the notification icon sets alerticon, locks navigation, shows the close controls
        // and loads the incident list into the home tab.
        notificationlayout.setOnClickListener(new View.OnClickListener() {
                                                  @Override
                                                  public void onClick(View v) {

                                                      SharedPreferences.Editor edit = prefs.edit();
                                                      edit.putBoolean("alerticon", true);
                                                      edit.commit();

                                                      navicons();
                                                      inprogress();
                                                      TabHome.fillIncidentList();

                                                  }
                                              }

        );


		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


			@Override
			public boolean onQueryTextSubmit(String s) {

				// Clear focus from search view to hide virtual keyboard

				searchView.clearFocus();
				android.util.Log.i("testtt", "search111");


				return true;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				String filterText = s;


				// Filtering starts at three characters. For "ab" the filter is cleared and the
				// list reloads; for "abc" TabHome.fillDataByFilter("abc") runs and the text is
				// kept in filterMenuWith.
				if(filterText.length()>2) {
					filterMenuWith = filterText;
					TabHome.fillDataByFilter(filterMenuWith);
				}else {
					filterMenuWith = "";
					TabHome.reloadList();
				}
				android.util.Log.i("testtt", "search1");
				return true;


			}
		});



		// Returning false lets SearchView run its default close handling after the filter is
		// cleared and the list reloaded.
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose () {

				filterMenuWith = "";

				TabHome.reloadList();

				// Clear focus from search view to hide virtual keyboard
				searchView.clearFocus();
				android.util.Log.i("testtt", "search2");
				return false;
			}

		});

		//Employees Search
		MenuItem searchItemEmployee = menu.findItem(R.id.searchdos);
		searchViewEmployee = (SearchView) searchItemEmployee.getActionView();
		searchViewEmployee.setQueryHint(getString(R.string.search_hint));

		// Filters the employee, contractor and jobsite adapters together on every keystroke, with
		// no minimum length; adapters not yet created are skipped.
		searchViewEmployee.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


			@Override
			public boolean onQueryTextSubmit(String s) {

				if(TabEmployee.adapterE != null){
					TabEmployee.adapterE.getFilter().filter(s);
				}
				if(TabContractors.adapterC != null){
					TabContractors.adapterC.getFilter().filter(s);
				}
				if(Jobsites.adapterJ != null){
					Jobsites.adapterJ.getFilter().filter(s);
				}

				return true;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				String filterText = s;

				if(TabEmployee.adapterE != null){
					TabEmployee.adapterE.getFilter().filter(filterText);
				}
				if(TabContractors.adapterC != null){
					TabContractors.adapterC.getFilter().filter(filterText);
				}
				if(Jobsites.adapterJ != null){
					Jobsites.adapterJ.getFilter().filter(filterText);
				}

				return true;
			}
		});


		searchViewEmployee.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose () {
				return false;
			}

		});

		//Jobsite Search
		MenuItem searchItemJobsites = menu.findItem(R.id.searchjobsites);
		SearchView searchViewJobsites = (SearchView) searchItemJobsites.getActionView();
		searchViewJobsites.setQueryHint(getString(R.string.search_hint));

		// Filters only the jobsite adapter, again skipping it while it is null.
		searchViewJobsites.setOnQueryTextListener(new SearchView.OnQueryTextListener() {


			@Override
			public boolean onQueryTextSubmit(String s) {

				if(Jobsites.adapterJ != null){
					Jobsites.adapterJ.getFilter().filter(s);
				}

				return true;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				String filterText = s;

				if(Jobsites.adapterJ != null){
					Jobsites.adapterJ.getFilter().filter(filterText);
				}

				return true;
			}
		});


		searchViewJobsites.setOnCloseListener(new SearchView.OnCloseListener() {

			@Override
			public boolean onClose () {
				return false;
			}

		});

		return true;
	}
	// While the drawer is open nothing is inflated here, and the static item references keep their
	// values from the previous build.
	return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The settings item is consumed with no action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // Stores the section number as an argument; onAttach reads it back, so an instance
            // made without newInstance has no arguments.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        public PlaceholderFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_home, container,
                    false);
            return rootView;
        }

        @Override
        public void onAttach(Activity activity) {
            // The cast requires the host activity to be a HomeActivity.
            super.onAttach(activity);
            ((HomeActivity) activity).onSectionAttached(getArguments().getInt(
                    ARG_SECTION_NUMBER));
        }
    }


    /**
     * Hands the adapter produced by the sync to TabHome, then dismisses the sync dialog.
     */
    @Override
    public void onTaskComplete(ArrayAdapter filter) {
        TabHome.setLstOpciones(filter);
        sync.dismissDialog();
    }

    /**
     * Errors reported by the task are ignored, so any dialog the task opened stays up.
     */
    @Override
    public void onTaskError(String error) {
    }


	public  void changePasswordClick(View view) {
		Intent intent4 = new Intent(getApplicationContext(), ChangePasswordActivity.class);
		// Opens ChangePasswordActivity with request code 0.
		startActivityForResult(intent4, 0);

	}

	/**
	 * Overridden without calling super, so Back neither pops fragments nor leaves the activity.
	 */
	@Override
	public void onBackPressed() {

	}

	@Override
	public void PullToRefresh() {
		// Pull-to-refresh goes through the same path as the update button.
		syncappdata();
	}

		//Fragments
	private void changeFragment(Fragment fragment) {
        // Each switch replaces the container content under the tag "fragment" and also adds a
        // back-stack entry.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, "fragment").addToBackStack("tag").commit();
    }

    @Override
    public void onDestroy() {
		super.onDestroy();
	}

	public  String getFilterMenuWith(){
			// Instance accessor for the static field, so it returns the value shared by all
			// instances.
			return  this.filterMenuWith;

		}







    /**
     * Builds an absolute wake-up time from fixed calendar fields, so only the milliseconds still
     * come from the current time, and schedules a broadcast aimed at ReminderService with
     * RTC_WAKEUP. The request code is the current time in ms truncated to int, which gives each
     * call a distinct PendingIntent instead of updating an earlier one.
     */
    private void createScheduledNotification(int idNotificacion){
        Calendar calSet = Calendar.getInstance();
        calSet.setTimeInMillis(System.currentTimeMillis());

        calSet.set(Calendar.YEAR, 2015);
        calSet.set(Calendar.MONTH,Calendar.MARCH);
        calSet.set(Calendar.DAY_OF_MONTH, 11);
        calSet.set(Calendar.HOUR_OF_DAY, 16);
        calSet.set(Calendar.MINUTE, 7);
        calSet.set(Calendar.SECOND, 0);

        android.util.Log.i("Tiempo",calSet.getTime().toString());

        AlarmManager alarmManager = (AlarmManager)getApplicationContext().getSystemService(getBaseContext().ALARM_SERVICE);

        int idAlarma =(int) System.currentTimeMillis();

        Intent myIntent = new Intent(HomeActivity.this,ReminderService.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), idAlarma, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), pendingIntent);


    }

    @Override
    public void onWSPreRequest(String service) {
        // Only logout gets a progress dialog; other services run with none shown here.
        if(service == "logout"){
            logoutDialog = new ProgressDialog(HomeActivity.this);
            logoutDialog.setMessage(getString(R.string.ws_logout_msg));
            logoutDialog.show();
        }
    }

    @Override
    public void onWSRequestError(String service, String error) {
        // A failed logout keeps the session; only the dialog shown for it is closed.
        if(service == "logout")
        {
            logoutDialog.dismiss();
            Toast.makeText(this, R.string.ws_failed_msg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onWSRequestSuccessful(String service, String json) {
        if(service == "logout")
        {
            // The dialog is dismissed before parsing, so even an unparseable reply closes it.
            logoutDialog.dismiss();
            try {
                JSONObject mainObj = new JSONObject(json);
                boolean success = mainObj.getBoolean("success");
                String error = "";
                if(mainObj.has("error"))
                {
                    error = mainObj.getString("error");
                    android.util.Log.e("ERROR LOGOUT", error);
                }

                // The session is cleared on success or when the server reports SESSION_ERR. For
                // example, {"success":false,"error":"SESSION_ERR"} still logs out locally, while
                // any other error is only logged.
                if(success || error.equals("SESSION_ERR"))
                {
                    //Delete current session values
                    if(!prefs.getString("msal_token", "").isEmpty())
                        SSOUtility.SignOut(getApplicationContext());
                    SharedPreferences.Editor edit = prefs.edit();

                    edit.remove("username");
                    edit.remove("login");
                    edit.remove("token");
                    edit.remove("keepLogin");
                    edit.remove("init");
                    edit.remove("savedData");
                    edit.remove("version");
                    edit.remove("msal_token");
                    edit.commit();

                    // The activity finishes before the tables are erased. isExit is never assigned
                    // in this class, so it stays false and the else branch opens
                    // EmployeeTypeActivity.
                    setResult(RESULT_OK);
                    finish();
                    EraseDatabase();
                    if (eraseAllOnLogout)
                        deleteDB();
                    if (isExit) {
                        System.exit(1);
                    } else {
                        Intent intent = new Intent(getApplicationContext(), EmployeeTypeActivity.class);

                        startActivityForResult(intent, 0);
                    }
                }
                else
                {
                    android.util.Log.e("WS ERROR", error);
                }
            } catch (Exception e) {
                // Any exception, including a reply with no "success" key, shows a toast and leaves
                // the session untouched.
                Toast.makeText(this, R.string.ws_failed_msg, Toast.LENGTH_LONG).show();
            }
        }
        //Compare webservice version
        else if(service == "version")
        {
            try {
                JSONObject mainObj = new JSONObject(json);
                int serviceVersion = mainObj.getInt("wsVersion");
                android.util.Log.i("VERSION", String.valueOf(serviceVersion));
                // With wsVersion 3 against 2 the user sees the update dialog and can only exit;
                // with 2 or less the sync starts. A missing wsVersion throws, which is only
                // logged, so no sync runs.
                if (serviceVersion > WEBSERVICE_VERSION) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);
                    alert.setTitle("Update");
                    alert.setMessage("You own a previous version of application , please update it to the latest version available to use it.");

                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //Close program
                            System.exit(1);
                        }
                    });

                    alert.show();
                } else {
                    syncappdata();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Deletes every row of each model table through ActiveAndroid. A failure on one table skips
     * the remaining ones, and only the exception message is logged.
     */
    public static void EraseDatabase(){
        try{
            new Delete().from(Area.class).execute();
            new Delete().from(BodyPart.class).execute();
            new Delete().from(Building.class).execute();
            new Delete().from(Company.class).execute();
            new Delete().from(Contractor.class).execute();
            new Delete().from(Employee.class).execute();
            new Delete().from(Floor.class).execute();
            new Delete().from(IncidentNew.class).execute();
            new Delete().from(InjuryType.class).execute();
            new Delete().from(Jobsite.class).execute();
            new Delete().from(Profile.class).execute();
            new Delete().from(Recognition.class).execute();
            new Delete().from(ReportTopic.class).execute();
            new Delete().from(ReportType.class).execute();
            new Delete().from(SafetyCode.class).execute();
            new Delete().from(Trade.class).execute();
            new Delete().from(User.class).execute();
            new Delete().from(Violation.class).execute();
            new Delete().from(Comment.class).execute();
            new Delete().from(Observation.class).execute();
            new Delete().from(DraftCase.class).execute();
            new Delete().from(DraftAttachment.class).execute();
            new Delete().from(CausationFactors.class).execute();
            new Delete().from(Priority.class).execute();

        }catch(Exception e){
            android.util.Log.e("ERROR ERASING DB", e.getMessage());
        }

    }
    /**
     * Asks for confirmation first. YES sends the logout request, and the reply clears all local
     * tables once the server has ended the session; NO only closes the dialog.
     */
    private void DoLogout() {

        final Context ctx = this;
        AlertDialog.Builder alert = new AlertDialog.Builder(HomeActivity.this);
        alert.setTitle(R.string.logout_alert_title);
        alert.setMessage(R.string.logout_alert_msg);

        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                eraseAllOnLogout = true;
                new WebServiceConsumer(ctx, HomeActivity.this).logout(mToken);
            }
        });

        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });

        alert.show();
    }

    private void deleteDB() {
        SQLiteDatabase database = ActiveAndroid.getDatabase();
        List<String> tables = new ArrayList<>();

        // Column 1 of sqlite_master is the object name. All table names are collected first and
        // the cursor is closed before any deletes run.
        Cursor cursor = database.rawQuery("SELECT * FROM sqlite_master WHERE type='table';", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String tableName = cursor.getString(1);
            // android_metadata and sqlite_sequence are internal tables and are left alone.
            if (!tableName.equals("android_metadata") &&
                    !tableName.equals("sqlite_sequence"))
                tables.add(tableName);
            cursor.moveToNext();
        }
        cursor.close();

        for (String tableName : tables) {
            database.execSQL("DELETE FROM " + tableName);
        }

        // Drops the home tab's list and adapters, then resets the selected jobsite to 0 so no
        // stale selection remains.
        TabHome.setLstOpciones(null);
        TabHome.cleanAdapters();

        SharedPreferences.Editor edit = prefs.edit();
        edit.putLong("jobsite", 0L);
        edit.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs one sync after returning from a pause during which no sync dialog was showing, then
        // clears the flag.
        if(_needToRefreshApp){
            syncappdata();
            _needToRefreshApp = false;
        }
        // Set by a detail screen after a close or reassign: the list is refilled to show it.
        if(updated){
            TabHome.fillList();
            updated = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause while the sync dialog is up does not request another sync.
        if(sync != null)
            if(!sync.IsDialogShowing())
                _needToRefreshApp = true;

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }



    /**
     * Sends a blocking POST with no body, reads the response as ISO-8859-1 line by line and parses
     * the text as a JSONObject. Each stage catches its own exceptions, so any failure ends in a
     * null return: a failed request leaves is null, reading then fails, result stays empty, and
     * the parse of "" throws and is logged.
     */
    public static JSONObject getJSONfromURL(String url){

        //initialize
        InputStream is = null;
        String result = "";
        JSONObject jObject = null;

        //http post
        try{
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();

        }catch(Exception e){
            android.util.Log.i("Error : ", e.toString());
        }

        //convert response to string
        try{
            BufferedReader reader = new BufferedReader(new InputStreamReader(is,"iso-8859-1"),8);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            is.close();
            result=sb.toString();
        }catch(Exception e){
            android.util.Log.i("Error : ", e.toString());
        }

        try{
            jObject = new JSONObject(result);
        }catch(JSONException e){
            android.util.Log.i("Error : ", e.toString());
        }

        return jObject;

    }

}
