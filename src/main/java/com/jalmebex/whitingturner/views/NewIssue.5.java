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
package com.jalmebex.whitingturner.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import com.activeandroid.util.SQLiteUtils;
import com.jalmebex.whitingturner.ConnectionDetector;
import com.jalmebex.whitingturner.IAffectedEmployee;
import com.jalmebex.whitingturner.IContractor;
import com.jalmebex.whitingturner.IIncident;
import com.jalmebex.whitingturner.Issue;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.ReportCategory;
import com.jalmebex.whitingturner.asynctask.UploadPhotosAndIssueAsyncTask;
import com.jalmebex.whitingturner.asynctask.WebServiceCallback;
import com.jalmebex.whitingturner.model.Building;
import com.jalmebex.whitingturner.model.Contractor;
import com.jalmebex.whitingturner.model.DraftAttachment;
import com.jalmebex.whitingturner.model.Floor;
import com.jalmebex.whitingturner.model.Priority;
import com.jalmebex.whitingturner.model.Recognition;
import com.jalmebex.whitingturner.model.SafetyCode;
import com.jalmebex.whitingturner.model.SubJobsite;
import com.jalmebex.whitingturner.model.User;
import com.jalmebex.whitingturner.model.Violation;
import com.microsoft.appcenter.analytics.Analytics;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the callback for its own upload task, so onWSRequestSuccessful and
 * onWSRequestError run when the request built in uploadViolationAndRecognition completes.
 */
public class NewIssue extends AppCompatActivity implements WebServiceCallback, View.OnClickListener, IAffectedEmployee, IContractor, IIncident {

    /**
     * Both flags are set false as soon as the user confirms submission, before connectivity is
     * checked or any request finishes.
     */
    private boolean showReportChangeAlert = false,_needToSave = true;
    /**
     * Source of the "token" value sent with the issue-create request.
     */
    private SharedPreferences prefs;

    //General
    private int app_case_type_id, app_case_sf_code_id, app_case_priority_id;
    /**
     * Id of the selected foreman, or 0 when the foreman spinner is at position 0, in which case no
     * foreman_id is sent.
     */
    private long foreman;
    /**
     * Request values gathered from the form at submit time, kept as strings because they go
     * straight into the request map.
     */
    private String building_id, additional_information, correctionDate, affected_user_id, newsflash_allowed, trade_id, subjobsite_id;

    /**
     * Progress dialog shown when submission starts; failure messages appear only while it is still
     * visible, so a failure arriving after it was dismissed shows nothing.
     */
    private ProgressDialog dialog;
    /**
     * When present, a "typeFormDefault" value of "edit" changes the offline message and removes
     * the option to save offline.
     */
    private Bundle extras;
    private Spinner foremantext, listfloorRecgViolation, selectRecgViolationPriority, selectBuilding, selectSubJobsite, selectOsha, selectSubsection, selectDinamicSubsection, selectPriorityObservation, selectPriorityIncident, listOshaWt, lisbuildingsIncident, selectOshaSubIncident, selectOshaSubDynamicIncident, selectOshaObservation, selectOshaSubObservation, selectOshaSubDynamicObservation;
    private EditText textAdditional;
    private CheckBox newsFlashCheckbox_violation;
    private Context mContext;
    private TextView selectedAffectedEmployee;

    /*Attachment Variables*/
    private ImageButton mAddImages;
    private ImageView mAttchmentImage;
    private LinearLayout mAddImageLayout;
    private EditText inputDateCorrection;

    /**
     * Local paths of attached photos in the order they are sent; the add button is hidden once
     * five are attached.
     */
    private ArrayList<String> imagesPaths = new ArrayList<>();
    private Contractor selectedContractor;

    /**
     * Key under which the comma-joined photo paths are saved as a draft when the attachment upload
     * fails.
     */
    private long imageLongId;
    private Issue issue;
    private Violation v;
    private ConnectionDetector _connDetector;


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
        FillSelectItemsInBackground fillMenuDistrictObservation = new FillSelectItemsInBackground(1, selectDinamicSubsection, 6, app_case_sf_code_id, mContext);
        fillMenuDistrictObservation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataBuildingIncident() {
        FillSelectItemsInBackground fillMenuDistrict = new FillSelectItemsInBackground(3, lisbuildingsIncident, 1, 0, mContext);
        fillMenuDistrict.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataIncidentSubsection() {
        FillSelectItemsInBackground fillItemsSub = new FillSelectItemsInBackground(3, selectOshaSubIncident, 25, app_case_sf_code_id, mContext);
        fillItemsSub.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataIncidentDinamicSubsection() {
        FillSelectItemsInBackground fillMenuDistrictObservation = new FillSelectItemsInBackground(3, selectOshaSubDynamicIncident, 26, app_case_sf_code_id, mContext);
        fillMenuDistrictObservation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataObservationSubsection() {
        FillSelectItemsInBackground fillItemsSub = new FillSelectItemsInBackground(4, selectOshaSubObservation, 28, app_case_sf_code_id, mContext);
        fillItemsSub.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void fillDataObservationDinamicSubsection() {
        FillSelectItemsInBackground fillMenuDistrictObservation = new FillSelectItemsInBackground(4, selectOshaSubDynamicObservation, 29, app_case_sf_code_id, mContext);
        fillMenuDistrictObservation.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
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


}
