/*
 * Lets the user write a comment on a case and send it either to the web service or, when offline,
 * into local storage. onCreate reads the case id and a violation flag from the intent extras. Only
 * when that flag is true does it fill a report-type spinner through FillReportType. saveComment
 * Base64-encodes the text. When online, it shows an ongoing notification and a blocking progress
 * dialog, then calls WebServiceConsumer.addComment with this activity as the callback. On a
 * successful reply, onWSRequestSuccessful stores the comment locally under the server's id through
 * saveInLocal, which finishes the activity; offline saves go straight to saveInLocal with id 0.
 */
package com.jalmebex.whitingturner.views;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationCompat;

import com.jalmebex.whitingturner.ConnectionDetector;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.asynctask.WebServiceCallback;
import com.jalmebex.whitingturner.asynctask.WebServiceConsumer;
import com.jalmebex.whitingturner.model.Comment;
import com.jalmebex.whitingturner.model.Profile;
import com.jalmebex.whitingturner.model.ReportType;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class NewComment extends AppCompatActivity implements WebServiceCallback {

    private SharedPreferences pref;
    private Context mContext;
    private ConnectionDetector _connDetector;
    private LinearLayout reportTypeContent;
    private Spinner reportTypeSelect;
    private EditText commentArea;

    /**
     * Created only on saveComment's online branch; saveInLocal cancels notification 2 through it
     * when a connection is present, and a failed upload cancels it too.
     */
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Shared by saveComment, saveInLocal and both web-service callbacks, each of which dismisses
     * it only when it is non-null and showing.
     */
    private ProgressDialog dialog;
    private String comment;
    /**
     * Case id from the "app_case_id" extra, sent to the server and stored with the local comment;
     * stays 0 when no extras arrive.
     */
    private long id;
    private int report_type_id = 0;
    private int app_case_id;
    /**
     * True when the "violation" extra is true; then the selected report type's id goes with the
     * comment, otherwise type 0 is used.
     */
    private boolean reportType;
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_comment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mContext = this.getApplicationContext();
        pref = mContext.getSharedPreferences("WhitingTurnerPreferences", Context.MODE_PRIVATE);
        this._connDetector = new ConnectionDetector(this.mContext);
        reportTypeContent = (LinearLayout) findViewById(R.id.reportTypeContent);
        reportTypeSelect = (Spinner) findViewById(R.id.typeComment);
        commentArea = (EditText) findViewById(R.id.commentArea);

        // Without extras the fields keep their defaults (id 0, reportType false) and the
        // report-type section is left as the layout defines it.
        extras = getIntent().getExtras();

        if(extras != null) {
            // The extra is read through toString, so a String or a numeric extra both parse; a
            // non-numeric value throws NumberFormatException.
            this.id = Integer.parseInt(extras.get("app_case_id").toString());
            // Boolean.parseBoolean yields true only for the text "true", ignoring case; any other
            // value hides the report-type section.
            this.reportType = Boolean.parseBoolean(extras.get("violation").toString());

            if (this.reportType == false) {
                reportTypeContent.setVisibility(View.GONE);
            } else {
                // Report types are loaded on the thread pool, and the adapter is attached to the
                // spinner when the task completes.
                new FillReportType(reportTypeSelect, mContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_new_comment, menu);
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Save starts the upload or the local save; the up arrow closes the screen without saving
        // anything.
        switch (id) {
            case R.id.save:
                saveComment();
                return true;
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks that the text is non-empty, then picks server upload or local save by connectivity.
     * An empty comment only shows an alert and leaves the form open.
     */
    private void saveComment() {
        if(commentArea.getText().toString().isEmpty() == false) {
            if (this._connDetector.isConnectingToInternet()) {
                // Notification id 2 lets saveInLocal cancel the same notification later;
                // setProgress(0, 0, true) makes it indeterminate and setOngoing keeps it from
                // being swiped away.
                mNotifyManager = (NotificationManager) this.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                mBuilder = new NotificationCompat.Builder(this);
                mBuilder.setContentTitle("Uploading new comment")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setProgress(0, 0, true)
                        .setOngoing(true);
                mNotifyManager.notify(2, mBuilder.build());

                dialog = new ProgressDialog(NewComment.this);
                dialog.setTitle("Creating comment");
                dialog.setMessage("Please wait...");
                dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                dialog.setIndeterminate(true);
                dialog.setProgressNumberFormat(null);
                dialog.setProgressPercentFormat(null);
                // Not cancelable, so the form stays blocked until a callback or saveInLocal
                // dismisses the dialog.
                dialog.setCancelable(false);
                dialog.show();
                // 0 means no report type, used when the case is not a violation.
                int checkReportType = 0;

                if (reportType == true && reportTypeSelect.getSelectedItem() != null) {
                    // Reads the ReportType at the spinner's selected position; until FillReportType
                    // has filled the adapter, or with no report types stored, type 0 is sent.
                    checkReportType = ((ReportType) reportTypeSelect.getItemAtPosition(reportTypeSelect.getSelectedItemPosition())).get_id();
                }

                WebServiceConsumer wsc = new WebServiceConsumer(mContext, this);
                // The text is encoded from its platform-default bytes (UTF-8 on Android) with
                // Base64.DEFAULT, which wraps lines; the reply arrives in onWSRequestSuccessful or
                // onWSRequestError.
                wsc.addComment(
                    pref.getString("token", ""),
                    Base64.encodeToString(commentArea.getText().toString().getBytes(), Base64.DEFAULT),
                    id,
                    checkReportType
                );
            } else {
                // Offline, the comment is kept only locally, with 0 signalling that no server id
                // exists yet.
                saveInLocal(0);
            }
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(NewComment.this);
            builder.setTitle("COMMENT");
            builder.setMessage("Comment can’t be empty");

            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
        }
    }

    /**
     * Stores the comment and closes the screen. When commentId is 0, the next local id is
     * Comment.getLastId() + 1; for example, a last id of 41 gives 42. A non-zero server id is
     * stored unchanged.
     */
    private void saveInLocal(long commentId) {
        // 1 when the comment is new locally, 0 when it already has a server id
        int insert = 1;
        int checkReportType = 0;

        if (commentId != 0) {
            insert = 0;
        } else {
            commentId = Comment.getLastId() + 1;
        }

        // The type id is read again here rather than passed in, so it reflects the spinner
        // selection at save time.
        if (reportType == true && reportTypeSelect.getSelectedItem() != null) {
            checkReportType = ((ReportType) reportTypeSelect.getItemAtPosition(reportTypeSelect.getSelectedItemPosition())).get_id();
        }

        // The two branches differ only in the type argument; non-violation comments are always
        // stored with type 0.
        if(reportType == true) {

            Comment.saveInLocal(
                commentId,
                Profile.getOne().get_id(),
                Base64.encodeToString(commentArea.getText().toString().getBytes(), Base64.DEFAULT),
                checkReportType,
                id,
                insert
            );
        } else {
            Comment.saveInLocal(
                commentId,
                Profile.getOne().get_id(),
                Base64.encodeToString(commentArea.getText().toString().getBytes(), Base64.DEFAULT),
                0,
                id,
                insert
            );
        }

        // On the online path, the notification and progress dialog came from saveComment, so they
        // are cleared before the activity finishes.
        if (_connDetector.isConnectingToInternet()) {
            mNotifyManager.cancel(2);
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        // Reached both on the offline path and after the user confirms the server's success
        // dialog.
        finish();
    }

    /**
     * A true "success" with a "comment_id" leads to a confirmation dialog whose OK button saves
     * locally and finishes. A false success or malformed JSON dismisses the progress dialog and
     * shows a toast, leaving the form open for a retry.
     */
    @Override
    public void onWSRequestSuccessful(String webServicetag, String response) {
        try {
            JSONObject obj = new JSONObject(response);
            long commentId;
            Log.i("JSON COMMENT RESPUESTA", obj.toString());
            // getBoolean throws JSONException when the key is missing or not boolean-like, which
            // sends control to the catch block.
            Boolean success = Boolean.valueOf(obj.getBoolean("success"));

            if(success) {
                // Assigned once so the anonymous listener below can capture it; a missing
                // comment_id also ends in the catch block.
                commentId = obj.getLong("comment_id");
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(NewComment.this);
                builder.setTitle("COMMENT");
                builder.setMessage("Your comment was submitted succesfully");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Local saving waits for the user's OK, so the activity stays open while
                        // this dialog is shown.
                        saveInLocal(commentId);
                        dialog.cancel();
                    }
                });
                builder.show();
            } else {
                if(dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                mNotifyManager.cancel(2);
                Toast.makeText(this,"Error while submitting the comment. Please try again!", Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if(dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            mNotifyManager.cancel(2);
            Toast.makeText(this,"Error while submitting the comment. Please try again!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Transport failures only dismiss the progress dialog and show an alert; nothing is saved
     * locally and the form stays open.
     */
    @Override
    public void onWSRequestError(String webServicetag, String msg) {
        if(dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        mNotifyManager.cancel(2);

        AlertDialog.Builder builder = new AlertDialog.Builder(NewComment.this);
        builder.setTitle("COMMENT");
        builder.setMessage("Error while submitting the comment. Please try again!");
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    @Override
    public void onWSPreRequest(String webServicetag) {}

    /**
     * Builds the spinner adapter from every stored ReportType off the UI thread and attaches it in
     * onPostExecute on the UI thread. ArrayAdapter shows each item through its toString, and
     * saveComment and saveInLocal cast the selected item back to ReportType.
     */
    class FillReportType extends AsyncTask<Void, Void, ArrayAdapter> {

        private Context mContxt;
        private Spinner spin;
        private NotificationManager mNotifyManager;
        private NotificationCompat.Builder mBuilder;
        private ProgressDialog dialog;

        @Override
        protected void onPostExecute(ArrayAdapter adapter) {
            spin.setAdapter(adapter);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayAdapter doInBackground(Void... params)  {
            java.util.Collection<com.jalmebex.whitingturner.model.ReportType> li;

            LinkedList<com.jalmebex.whitingturner.model.ReportType> linkedList = new LinkedList<com.jalmebex.whitingturner.model.ReportType>();
            li = com.jalmebex.whitingturner.model.ReportType.getAll();
            // The elements are copied into a new LinkedList, so the adapter holds its own list
            // rather than the collection returned by getAll.
            linkedList.addAll(li);

            ArrayAdapter<com.jalmebex.whitingturner.model.ReportType> adapter = new ArrayAdapter<com.jalmebex.whitingturner.model.ReportType>(
                    mContxt, R.layout.spinner_new_issue, linkedList);
            adapter.setDropDownViewResource(R.layout.spinner_item_dropdownview);
            return adapter;
        }

        public FillReportType(Spinner spin, Context mContxt) {
            this.spin = spin;
            this.mContxt = mContxt;
        }
    }
}
