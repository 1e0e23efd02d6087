/*
 * Fetches four data sets from the web service one at a time, in the order parameters, profile,
 * users, cases, then records the update time and refreshes the screens. syncStart shows an ongoing
 * notification, a blocking dialog and, on a first run, the Preloader screen, then synApp sends the
 * request for the current position. Replies reach onWSRequestSuccessful, which hands each one to a
 * matching Sync task and gives it this object. insertDataFinish then either moves position on and
 * calls synApp again, or, after the last step, finishes the sync in checkIsLast. position,
 * timeinit and the shared preferences carry state between these calls.
 */
package com.jalmebex.whitingturner.asynctask;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.jalmebex.whitingturner.ConnectionDetector;
import com.jalmebex.whitingturner.InsertDataCallback;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.synchronizers.SyncCases;
import com.jalmebex.whitingturner.synchronizers.SyncParameters;
import com.jalmebex.whitingturner.synchronizers.SyncProfile;
import com.jalmebex.whitingturner.synchronizers.SyncUsers;
import com.jalmebex.whitingturner.views.HomeActivity;
import com.jalmebex.whitingturner.views.Jobsites;
import com.jalmebex.whitingturner.views.Preloader;
import com.jalmebex.whitingturner.views.TabHome;
import com.jalmebex.whitingturner.views.TabIncidents;
import com.jalmebex.whitingturner.views.TabObservations;
import com.jalmebex.whitingturner.views.TabRecognitions;
import com.jalmebex.whitingturner.views.TabViolations;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class Synchronizer implements WebServiceCallback, InsertDataCallback {

    /**
     * Built with this object as its callback, so request results come back to
     * onWSRequestSuccessful and onWSRequestError.
     */
    private WebServiceConsumer ws;
    private ProgressDialog dialog;
    private SharedPreferences prefs;
    private Context mContext;
    private ViewGroup mContainer;
    private String mToken;
    /**
     * Index into services of the step now running; set back to 0 after the last step and after the
     * two connection errors handled in onWSRequestError.
     */
    private int position = 0;
    private String lastUpdate;
    private ConnectionDetector _connDetector;
    private Boolean _isInternetPresent;
    /**
     * Only its length is used, so the switch cases in synApp and getMessageByPosition must cover
     * the indices 0 to 3 in this order.
     */
    private String[] services = {"parameters", "profile", "users", "cases"};
    /**
     * Copy of the "init" preference: 0 until a first sync has stored 1, and dismissDialog acts
     * only when it is 1.
     */
    private int timeinit;
    private Preloader preloaderclass = new Preloader();

    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    /**
     * Sets the dialog text for the current step, so it has to run on the UI thread that owns the
     * dialog.
     */
    private Runnable changeMessage = new Runnable() {
        @Override
        public void run() {
            dialog.setMessage(getMessageByPosition(position));
        }
    };

    //CONSTRUCTOR
    public Synchronizer(Context context, ViewGroup container, String token) {
        mContext = context;
        mToken = token;
        this.mContainer = container;
        ws = new WebServiceConsumer(mContext, this);
        prefs = mContext.getSharedPreferences("WhitingTurnerPreferences", 0);
        lastUpdate = prefs.getString("last_update", "");
        _connDetector = new ConnectionDetector(mContext);
        _isInternetPresent = _connDetector.isInternet();


    }

    /**
     * Must run before any reply arrives, because it creates the notification manager and the
     * dialog that checkIsLast and onWSRequestError use.
     */
    public void syncStart() {
        Log.d("Synchronizer", "syncStart-init");
        timeinit = prefs.getInt("init", 0);
        Bitmap icon = BitmapFactory.decodeResource(mContext.getResources(),
                R.drawable.ic_notification);
        mNotifyManager =
                (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(mContext);

        mBuilder.setContentTitle("Synchronizing")
                .setContentText("Please wait...")
                .setSmallIcon(R.drawable.ic_stat_name)
                .setLargeIcon(icon)
                .setProgress(0, 0, true).setOngoing(true);
        // Notification id 1 is cancelled when the last step ends, or on a connection error.
        mNotifyManager.notify(1, mBuilder.build());

        // When "init" is 0, the Preloader screen is opened, and its progress bar advances as
        // synApp moves through the steps.
        if (timeinit == 0) {
            Intent preloader = new Intent(mContext, Preloader.class);
            mContext.startActivity(preloader);
        }

        dialog = new ProgressDialog(mContext);
        dialog.setTitle("Synchronizing");
        dialog.setMessage("Please wait...");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        // Null formats hide the count and percent text under the bar.
        dialog.setProgressNumberFormat(null);
        dialog.setProgressPercentFormat(null);
        // The user can't dismiss the dialog; it closes only through dismissDialog or
        // onWSRequestError.
        dialog.setCancelable(false);
        dialog.show();
        synApp();
    }

    /**
     * Sends one request, for the current position, and returns without looping. The next step is
     * started by checkIsLast, and a position of 4 or more does nothing.
     */
    public void synApp() {

        if (this.position < services.length) {

            switch (this.position) {
                case 0:
                    ws.caseParameters(mToken);

                    // progressBig is used only when it is non-null, so the bar is updated only
                    // while a Preloader exists.
                    if (Preloader.progressBig != null) {
                        Preloader.progressBig.setProgress(20);
                        Preloader.progressBig.refreshDrawableState();
                    }


                    break;
                case 1:

                    ws.profile(mToken);

                    if (Preloader.progressBig != null) {
                        Preloader.progressBig.setProgress(40);
                        Preloader.progressBig.refreshDrawableState();
                    }


                    break;
                case 2:

                    ws.getAllUsers(mToken);

                    if (Preloader.progressBig != null) {
                        Preloader.progressBig.setProgress(80);
                        Preloader.progressBig.refreshDrawableState();

                    }


                    break;
                case 3:
                    ws.cases(mToken);
                    // On a first sync with the Preloader showing, "init" is saved as 1 and the
                    // Preloader is closed before the cases reply is handled. If progressBig is
                    // null at this point, "init" stays 0.
                    if (timeinit == 0) {


                        if (Preloader.progressBig != null) {
                            SharedPreferences.Editor editorinit = prefs.edit();
                            timeinit = 1;
                            editorinit.putInt("init", timeinit);
                            editorinit.commit();
                            Preloader.progressBig.setProgress(100);
                            Preloader.activity.finish();
                        }


                    }
                    break;
            }
        }
    }

    @Override
    public void insertDataFinish() {
        // Runs when a step's data has been stored. checkIsLast decides whether to advance or to
        // finish.
        this.checkIsLast();
    }

    private void checkIsLast() {
        // The last step is position 3. For example, when step 0 finishes, position becomes 1 and
        // synApp requests the profile; when step 3 finishes, this branch ends the sync.
        if (this.position == (services.length - 1)) {

            mNotifyManager.cancel(1);

            Log.d("Synchronizer", "syncStart-end");

            // Reset so that a later syncStart on the same object starts again at the parameters
            // step.
            this.position = 0;
            TextView updateText = (TextView) mContainer.findViewById(R.id.updateText);

            // KK is the hour from 0 to 11, so 12:15 in the afternoon is shown as 00:15 PM.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd KK:mm a");
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
            SimpleDateFormat sdf = new SimpleDateFormat("Z");
            String localTime = sdf.format(cal.getTime());
            localTime.substring(0, 3);
            localTime.substring(3, 5);
            String updateTime = formatter.format(new Date());
            SharedPreferences.Editor editor = prefs.edit();
            // Stored as "last_update", which the constructor reads back.
            editor.putString("last_update", updateTime);
            editor.commit();

            updateText.setText("Update:    " + updateTime);

            String LastShowAlertTime = prefs.getString("alertscreen", "");
            SharedPreferences.Editor editor1 = prefs.edit();
            editor1.putBoolean("alerticon", false);
            editor1.commit();

            // With no stored "alertscreen" time, showalert is set to true. Otherwise it is true
            // only after 24 whole hours. Integer division cuts off the remainder: 30 hours is
            // 108000000 / 3600000 = 30, so true, while 23 h 59 min gives 23, so false.
            if (LastShowAlertTime == null || LastShowAlertTime.trim().isEmpty()) {

                SharedPreferences.Editor editor2 = prefs.edit();
                editor2.putBoolean("showalert", true);
                editor2.commit();

            } else {
                // A stored value in another format throws ParseException, which is rethrown as a
                // RuntimeException and stops checkIsLast at this point.
                SimpleDateFormat formatalertscreen = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date LastShowAlertDate;
                try {

                    LastShowAlertDate = formatalertscreen.parse(LastShowAlertTime);
                    Date CurrentDate = new Date();
                    long diff = CurrentDate.getTime() - LastShowAlertDate.getTime();
                    long diffHours = diff / (60 * 60 * 1000);

                    if (diffHours >= 24) {

                        SharedPreferences.Editor editor3 = prefs.edit();
                        editor3.putBoolean("showalert", true);
                        editor3.commit();

                    } else {
                        SharedPreferences.Editor editor4 = prefs.edit();
                        editor4.putBoolean("showalert", false);
                        editor4.commit();

                    }

                } catch (ParseException e) {

                    throw new RuntimeException(e);
                }

            }

            Boolean showalert = prefs.getBoolean("showalert", false);
            // 0 when no jobsite is stored.
            Long jobsite = prefs.getLong("jobsite", 0);


            // With no jobsite, the Jobsites fragment is shown instead of refreshing lists. The
            // cast requires mContext to be a FragmentActivity.
            if (jobsite == 0) {
                try {
                    if (dialog != null && dialog.isShowing()) {
                        // Errors while dismissing are ignored so that the fragment switch still
                        // goes ahead.
                        dismissDialog();
                    }
                } catch (Exception e) {
                }

                Fragment fragment = new Jobsites();
                FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                fragmentManager.beginTransaction()
                        .replace(R.id.container, fragment, "fragment")
                        .commit();
                Toast.makeText(mContext, "Please select Jobsite to filter information", Toast.LENGTH_LONG).show();

            } else {

                // showalert chooses whether the home tab fills its incident list or its general
                // list.
                if (showalert) {

                    TabHome.fillIncidentList();
                } else {
                    TabHome.fillList();
                }
                // Each tab is refreshed only if its view exists, with the chosen jobsite as the
                // filter.
                if (TabIncidents.isViewCreated()) {
                    TabIncidents.updateList(jobsite);
                }
                if (TabViolations.isViewCreated()) {
                    TabViolations.updateList(jobsite);
                }
                if (TabRecognitions.isViewCreated()) {
                    TabRecognitions.updateList(jobsite);
                }
                if (TabObservations.isViewCreated()) {
                    TabObservations.updateList(jobsite);
                }

                if (Jobsites.isViewCreated()) {
                    Jobsites.updateList();
                }
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dismissDialog();
                    }
                } catch (Exception e) {
                }
            }
            HomeActivity.updated = false;
        } else {
            // Not the last step yet: advance by one and request the next data set.
            this.position++;
            this.synApp();
        }
    }

    /**
     * Does nothing while timeinit is 0; the dialog is closed only once it is 1.
     */
    public void dismissDialog() {
        if (timeinit == 1) {
            dialog.dismiss();
        }

    }

    @Override
    public void onWSPreRequest(String requestType) {

    }

    /**
     * Hands the response to the Sync task for its request type, and each task gets this object as
     * its callback. Other types are ignored and don't advance position.
     */
    @Override
    public void onWSRequestSuccessful(String requestType, String response) {
        Log.i("Request", requestType);
        switch (requestType) {
            case "cases":
                Log.i("CASES", "TRUE");
                new SyncCases(this).execute(response);
                break;
            case "users":
                Log.i("Users", "TRUE");
                new SyncUsers(this).execute(response);
                break;
            case "profile":
                Log.i("PROFILE", "TRUE");
                // SyncProfile also receives the context, as a second execute argument.
                new SyncProfile(this).execute(response, mContext);
                break;
            case "parameters":
                Log.i("PARAMETERS", "TRUE");
                // SyncParameters also receives the shared preferences.
                new SyncParameters(this, prefs).execute(response);
                break;
        }
    }

    @Override
    public void onWSRequestError(String requestType, String errorMessage) {
        // Any failed request ends this sync, so the blocking dialog is closed, and on a first sync
        // the Preloader too; "init" stays 0, so the next sync shows it again.
        dialog.dismiss();
        if (timeinit == 0 && Preloader.activity != null)
            Preloader.activity.finish();
        // Only for these two messages is the notification cancelled and position reset, so a new
        // syncStart begins at step 0. For other messages both are left as they were.
        if (errorMessage == "INTERNET_ERROR" || errorMessage == "SERVER_UNREACHEABLE") {

            mNotifyManager.cancel(1);
            this.position = 0;
        }

    }

    /**
     * Returns the dialog text for a step index; any index outside 0 to 3 gives an empty string.
     */
    private String getMessageByPosition(int pos) {

        switch (pos) {
            case 0:
                return mContext.getResources().getString(R.string.sync_downloading_params);
            case 1:
                return mContext.getResources().getString(R.string.sync_downloading_profile);
            case 2:
                return mContext.getResources().getString(R.string.sync_downloading_users);
            case 3:
                return mContext.getResources().getString(R.string.sync_downloading_cases);
            default:
                return "";
        }
    }

    /**
     * Also false before syncStart, while no dialog exists.
     */
    public boolean IsDialogShowing() {
        return (dialog != null && dialog.isShowing()) ? true : false;
    }


}
