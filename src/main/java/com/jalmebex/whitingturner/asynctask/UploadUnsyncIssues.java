/*
 * Uploads work recorded offline to the server one request at a time, then hands off to a download
 * sync. uploadStart loads every pending item from local storage into five lists and sends the
 * first request. Each success callback removes the sent item locally, advances that list's index,
 * and sends the next request. The order is created cases, reassignments, comments, closures, then
 * attachments, skipping empty lists, and ends with sync.syncStart(). The lists, their indexes, the
 * progress dialog and the notification are shared by all steps, and a request error stops the
 * chain.
 */
package com.jalmebex.whitingturner.asynctask;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;

import androidx.core.app.NotificationCompat;

import com.activeandroid.query.Update;
import com.activeandroid.util.SQLiteUtils;
import com.jalmebex.whitingturner.ImageUpload;
import com.jalmebex.whitingturner.InsertDataCallback;
import com.jalmebex.whitingturner.Issue;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.model.Comment;
import com.jalmebex.whitingturner.model.DraftAttachment;
import com.jalmebex.whitingturner.model.DraftCase;
import com.jalmebex.whitingturner.model.Incident;
import com.jalmebex.whitingturner.model.IncidentNew;
import com.jalmebex.whitingturner.model.Observation;
import com.jalmebex.whitingturner.model.Recognition;
import com.jalmebex.whitingturner.model.User;
import com.jalmebex.whitingturner.model.Violation;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback for its own WebServiceConsumer and for NewIssueOnBackground. All progress
 * is therefore driven by onWSRequestSuccessful, which chooses and sends the next request, so only
 * one upload is in flight at a time.
 */
public class UploadUnsyncIssues implements WebServiceCallback, InsertDataCallback {
    /**
     * Used for the dialog, the notification service, the web service consumer and the background
     * case creation.
     */
    private Context mContext;
    private ViewGroup mContainer;
    /**
     * Session token sent with every request, both through wtconsumer and in the "token" field of
     * created cases.
     */
    private String mToken;
    /**
     * Obtained in uploadStart, and used to cancel notification id 0 when the chain ends or fails.
     * Any callback before uploadStart has run would find it null.
     */
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;
    /**
     * Created and shown in uploadStart, and dismissed only when the chain ends or a request fails,
     * because it is not cancelable.
     */
    private ProgressDialog dialog;
    /**
     * Built once in the constructor with this object as its callback, so its replies arrive in
     * onWSRequestSuccessful or onWSRequestError.
     */
    private WebServiceConsumer wtconsumer;

    /**
     * All five indexes start at 0 in uploadStart, and each one only moves forward within a run.
     */
    private int positionClose = 0; // Index in close cases syncing
    private int positionCreated = 0; // Index in created cases syncing
    private int positionAssigned = 0; // Index in assigned cases syncing
    private int positionComment = 0; // Index in syncing comments

    /**
     * Also advanced by uploadAttachment itself when an image file is missing, not only by the
     * success callback.
     */
    private int positionAttachment = 0; // Index in syncing images

    /**
     * Filled in uploadStart, and reloaded after each accepted created case because the rows may
     * have been re-keyed to the server id.
     */
    private List<DraftCase> closedListCases = new ArrayList();
    private List<DraftCase> reassignedListCases = new ArrayList();
    /**
     * May hold Violation, Recognition, IncidentNew and Observation rows together. Their toString
     * value picks both the request fields and the table that is updated on success.
     */
    private List<Issue> createdListCases = new ArrayList();
    private List<Comment> createdComments = new ArrayList();
    private List<DraftAttachment> uploadImages = new ArrayList();

    /**
     * Both strings are shared by the progress dialog and the ongoing notification.
     */
    private String title = "Synchronizing";
    private String message = "Uploading generated and modified cases in offline mode. Please wait...";
    /**
     * Its syncStart is called exactly where the upload chain finishes, in each terminal branch
     * below.
     */
    Synchronizer sync; // Object to Sync data

    /**
     * Construction sends nothing. Call uploadStart to begin, because the dialog and notification
     * fields are set only there.
     */
    public UploadUnsyncIssues(Context context, ViewGroup container, String token, Synchronizer synchronizer) {
        this.mContext = context;
        this.mToken = token;
        this.mContainer = container;
        this.wtconsumer = new WebServiceConsumer(mContext, this);
        this.sync = synchronizer;
    }

    /**
     * Nothing is shown per request, since uploadStart already shows the dialog for the whole
     * chain.
     */
    @Override
    public void onWSPreRequest(String action) { }

    /**
     * Advances the upload chain. The action string picks the step, the item at that step's index
     * is settled locally, and then the next item or the next non-empty step is requested. An
     * action outside the five known ones leaves task at -1 and does nothing, so the chain would
     * not continue from it.
     */
    @Override
    public void onWSRequestSuccessful(String action, String response) {
        Log.i("RESULT", response);

        // Maps each web service action to a step number so the second switch can branch on it.
        int task = -1;
        switch (action) {
            case "issueClose": task = 0;
                break;
            case "createIssue": task = 1;
                break;
            case "issueAssign": task = 2;
                break;
            case "comment": task = 3;
                break;
            case "uploadAttachment": task = 4;
                break;
        }

        switch (task) {
            case 0:
                // For example, with 3 closed cases, the first success sets the position to 1 and
                // closes item 1. After the third success the position is 3, equal to the size, so
                // the chain moves on to attachments. A sent closure leaves the drafts.
                closedListCases.get(positionClose).deleteCaseFromDraft();
                // The index advances only after the local delete, so the next request always reads
                // the item after the one just settled.
                positionClose++;
                if (positionClose < closedListCases.size()) {
                    Log.i("CLOSED OFFLINE", "CERRANDO " + positionClose + " DE " + closedListCases.size());
                    closeCase(closedListCases.get(positionClose).getApp_case_id());
                } else  {
                    // Closures are followed only by attachments, because created cases,
                    // reassignments and comments always run before closures in this chain.
                    if (uploadImages.size() > 0) {
                        uploadAttachment(uploadImages.get(positionAttachment).getApp_case_id(), uploadImages.get(positionAttachment).getFile());
                    } else {
                        Log.i("CLOSED OFFLINE", "FINALIZADO " + positionClose + " DE " + closedListCases.size());
                        dialog.dismiss();
                        // Id 0 matches the notify call in uploadStart, so this removes the ongoing
                        // notification.
                        mNotifyManager.cancel(0);
                        // Every pending list is exhausted at this point, so the download sync
                        // takes over.
                        sync.syncStart();
                    }
                }
                break;
            // A reply to a case created offline. On success, the local case is re-keyed to the id
            // the server assigned. Comments, attachments and drafts that pointed at the local id
            // are moved to that id, and the later lists are reloaded so their requests use it.
            case 1:
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (jsonObj.getBoolean("success")) {
                        if (jsonObj.has("affectedUser")) {
                            // The server may return the affected user's record. The local row, if
                            // any, is deleted and written again from it. User, first and last
                            // names are stored Base64-encoded, while the other fields are stored
                            // as received.
                            JSONObject affectedUser = new JSONObject(jsonObj.getString("affectedUser"));
                            // Deleting first lets the insert below replace any older local copy of
                            // this employee.
                            User usr = User.getByEmployeeNumber(affectedUser.getString("employee_number"));
                            if (usr != null) {
                                usr.delete();
                            }
                            long id = affectedUser.getLong("id");
                            int role_id = affectedUser.getInt("role_id");
                            String user_name = affectedUser.getString("user_name");
                            String first_name = affectedUser.getString("first_name");
                            String last_name = affectedUser.getString("last_name");
                            String email = affectedUser.getString("email");
                            String phone = affectedUser.getString("phone");
                            String division = affectedUser.getString("division");
                            String employee_number = affectedUser.getString("employee_number");
                            int contractor_id = affectedUser.getInt("contractor_id");

                            String sql = "INSERT OR REPLACE INTO user("
                                    + "id,"
                                    + "role_id,"
                                    + "user_name,"
                                    + "first_name,"
                                    + "last_name,"
                                    + "email,"
                                    + "phone,"
                                    + "division,"
                                    + "employee_number,"
                                    + "contractor_id"
                                    + ") VALUES (?,?,?,?,?,?,?,?,?,?)";
                            // Values are bound as parameters in column order, with the three name
                            // fields Base64-encoded using the platform default charset.
                            SQLiteUtils.execSql(sql, new Object[]{
                                    id,
                                    role_id,
                                    Base64.encodeToString(user_name.getBytes(), Base64.DEFAULT),
                                    Base64.encodeToString(first_name.getBytes(), Base64.DEFAULT),
                                    Base64.encodeToString(last_name.getBytes(), Base64.DEFAULT),
                                    email,
                                    phone,
                                    division,
                                    employee_number,
                                    contractor_id
                            });
                        }
                        // The status applies only to Violation and Recognition rows. When the
                        // reply has no statusTypeId, status 1 is written.
                        int statusTypeId;
                        if (jsonObj.has("statusTypeId")) {
                            statusTypeId = jsonObj.getInt("statusTypeId");
                        } else {
                            statusTypeId = 1;
                        }

                        // The row is found by its local id, and both _id and app_case_id become
                        // the server id. For example, local id 17 with a reply app_case_id 5230
                        // ends as _id 5230 and app_case_id 5230, with is_created set to 0.
                        if (jsonObj.has("app_case_id")) {
                            int type = -1;
                            // toString of the queued item picks the table. An unmatched value
                            // leaves type at -1, and no row is re-keyed.
                            switch (createdListCases.get(positionCreated).toString()) {
                                case "Violation": type = 0;
                                    break;
                                case "Recognition": type = 1;
                                    break;
                                case "Incident": type = 2;
                                    break;
                                case "IncidentNew": type = 3;
                                    break;
                                case "Observation": type = 4;
                                    break;
                            }
                            switch (type) {
                                case 0:
                                    new Update(Violation.class).set("_id = ?, app_case_id = ?, is_created = 0, app_case_status_id = ?",
                                            jsonObj.getLong("app_case_id"),
                                            jsonObj.getLong("app_case_id"),
                                            statusTypeId
                                    ).where("id = ?", createdListCases.get(positionCreated).get_id()).execute();
                                    break;
                                case 1:
                                    new Update(Recognition.class).set("_id = ?, app_case_id = ?, is_created = 0, app_case_status_id = ?",
                                            jsonObj.getLong("app_case_id"),
                                            jsonObj.getLong("app_case_id"),
                                            statusTypeId
                                    ).where("id = ?", createdListCases.get(positionCreated).get_id()).execute();
                                    break;
                                case 2:
                                    new Update(IncidentNew.class).set("_id = ?, app_case_id = ?, is_created = 0",
                                            jsonObj.getLong("app_case_id"),
                                            jsonObj.getLong("app_case_id")
                                    ).where("id = ?", createdListCases.get(positionCreated).get_id()).execute();
                                    break;
                                case 3:
                                    new Update(IncidentNew.class).set("_id = ?, app_case_id = ?, is_created = 0",
                                            jsonObj.getLong("app_case_id"),
                                            jsonObj.getLong("app_case_id")
                                    ).where("id = ?", createdListCases.get(positionCreated).get_id()).execute();
                                    break;
                                case 4:
                                    new Update(Observation.class).set("_id = ?, app_case_id = ?, is_created = 0",
                                            jsonObj.getLong("app_case_id"),
                                            jsonObj.getLong("app_case_id")
                                    ).where("id = ?", createdListCases.get(positionCreated).get_id()).execute();
                                    break;
                            }
                        }
                        // The draft is removed under the local id before the related rows below
                        // are moved away from that id.
                        DraftCase.deleteDraft(createdListCases.get(positionCreated).get_id());
                        // Related rows are moved from the local id to the server id. For example,
                        // every Comment with app_case_id 17 becomes 5230, so the comment step
                        // later posts it to the case that now exists on the server.
                        new Update(Comment.class)
                                .set("app_case_id = ?", jsonObj.getLong("app_case_id"))
                                .where("app_case_id = ?",createdListCases.get(positionCreated).get_id())
                                .execute();
                        new Update(DraftAttachment.class)
                                .set("app_case_id = ?", jsonObj.getLong("app_case_id"))
                                .where("app_case_id = ?",createdListCases.get(positionCreated).get_id())
                                .execute();
                        new Update(DraftCase.class)
                                .set("app_case_id = ?", jsonObj.getLong("app_case_id"))
                                .where("app_case_id = ?",createdListCases.get(positionCreated).get_id())
                                .execute();
                        new Update(Comment.class)
                                .set("app_case_id = ?", jsonObj.getLong("app_case_id"))
                                .where("app_case_id = ?",createdListCases.get(positionCreated).get_id())
                                .execute();
                        // The lists are reloaded because the updates above changed their
                        // app_case_id values. Their indexes are still 0 here, because those steps
                        // run only after all created cases are finished.
                        closedListCases.clear();
                        closedListCases.addAll(DraftCase.getAllDraftCasesWithUpdateId(DraftCase.TYPE_CLOSE));
                        reassignedListCases.clear();
                        reassignedListCases.addAll(DraftCase.getAllDraftCasesWithUpdateId(DraftCase.TYPE_REASSIGN));
                        createdComments.clear();
                        createdComments.addAll(Comment.getUnsyncComments());
                        uploadImages.clear();
                        uploadImages.addAll(DraftAttachment.getAllDraftCases());
                    } else {
                        // A refused case is moved to the log instead of being re-keyed. The chain
                        // still continues with the next item.
                        createdListCases.get(positionCreated).moveToLog();
                        Log.i("Log", "Se guardo Log");
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged, and the index below still advances, so one
                    // bad reply does not stall the chain.
                    e.printStackTrace();
                }
                // The index advances for success, refusal and parse failure alike, and each
                // created case is attempted once per run.
                positionCreated++;
                if (positionCreated < createdListCases.size()) {
                    Log.i("CREATED OFFLINE", "CREANDO " + positionCreated + " DE " + createdListCases.size());
                    // createdCase reads positionCreated itself, so no id is passed.
                    createdCase();
                } else {
                    Log.i("CREATED OFFLINE", "FINALIZADO " + positionCreated + " DE " + createdListCases.size());
                    // Once every created case is done, the chain falls through the later steps in
                    // fixed order, starting at the first non-empty list.
                    if (reassignedListCases.size() > 0) {
                        reassignCase(reassignedListCases.get(positionAssigned).getApp_case_id());
                    } else {
                        if (createdComments.size() > 0) {
                            createComment(createdComments.get(positionComment).getId(),
                                    createdComments.get(positionComment).getComment(),
                                    createdComments.get(positionComment).getReport_type_id(),
                                    createdComments.get(positionComment).getApp_case_id());
                        } else {
                            if (closedListCases.size() > 0) {
                                closeCase(closedListCases.get(positionClose).getApp_case_id());
                            } else {
                                if (uploadImages.size() > 0) {
                                    uploadAttachment(uploadImages.get(positionAttachment).getApp_case_id(), uploadImages.get(positionAttachment).getFile());
                                } else {
                                    dialog.dismiss();
                                    mNotifyManager.cancel(0);
                                    sync.syncStart();
                                }
                            }
                        }
                    }
                }
                break;
            case 2:
                // Reassignment has no per-item response handling. Any successful reply leaves the
                // drafts and advances to the next reassignment.
                reassignedListCases.get(positionAssigned).deleteCaseFromDraft();
                // For example, with 2 reassignments, the first reply moves the index to 1 and
                // sends the second. The second reply moves it to 2, equal to the size, so the
                // chain goes on to comments.
                positionAssigned++;
                if (positionAssigned < reassignedListCases.size()) {
                    Log.i("ASSIGNED OFFLINE", "ASIGNANDO " + positionAssigned + " DE " + reassignedListCases.size());
                    reassignCase(reassignedListCases.get(positionAssigned).getApp_case_id());
                } else {
                    Log.i("ASSIGNED OFFLINE", "FINALIZADO " + positionAssigned + " DE " + reassignedListCases.size());
                    // After reassignments come comments, then closures, then attachments, and each
                    // empty list is skipped.
                    if (createdComments.size() > 0) {
                        createComment(createdComments.get(positionComment).getId(),
                                createdComments.get(positionComment).getComment(),
                                createdComments.get(positionComment).getReport_type_id(),
                                createdComments.get(positionComment).getApp_case_id());
                    } else {
                        if (closedListCases.size() > 0) {
                            closeCase(closedListCases.get(positionClose).getApp_case_id());
                        } else {
                            if (uploadImages.size() > 0) {
                                uploadAttachment(uploadImages.get(positionAttachment).getApp_case_id(), uploadImages.get(positionAttachment).getFile());
                            } else {
                                dialog.dismiss();
                                mNotifyManager.cancel(0);
                                sync.syncStart();
                            }
                        }
                    }
                }
                break;
            case 3:
                // The comment is removed from the unsynced drafts only after the server accepted
                // it. If the server refuses it or the chain stops earlier, the comment remains and
                // is sent on the next sync.
                Comment toSend = createdComments.get(positionComment);
                try {
                    // Only a reply with success true removes the comment. A reply without a
                    // success key throws, which is caught below.
                    if (new JSONObject(response).getBoolean("success")) {
                        Comment.deleteCaseFromDraft(createdComments.get(positionComment).get_id());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The index advances even for a refused or unreadable reply, so each comment is
                // tried once per run.
                positionComment++;
                if (positionComment < createdComments.size()) {
                    createComment(createdComments.get(positionComment).getId(),
                            createdComments.get(positionComment).getComment(),
                            createdComments.get(positionComment).getReport_type_id(),
                            createdComments.get(positionComment).getApp_case_id());
                } else {
                    // Closures come after comments, and attachments after closures.
                    if (closedListCases.size() > 0) {
                        closeCase(closedListCases.get(positionClose).getApp_case_id());
                    } else {
                        if (uploadImages.size() > 0) {
                            uploadAttachment(uploadImages.get(positionAttachment).getApp_case_id(), uploadImages.get(positionAttachment).getFile());
                        } else {
                            Log.i("COMMENTS OFFLINE", "FINALIZADO " + positionComment + " DE " + createdComments.size());
                            dialog.dismiss();
                            mNotifyManager.cancel(0);
                            sync.syncStart();
                        }
                    }
                }
                break;
            // Uploads images one by one. An image row is deleted only when the reply reports
            // success, so a refused image stays for the next run.
            case 4: // Send all images
                try {
                    JSONObject response_ = new JSONObject(response);
                    if (response_.getBoolean("success")) {
                        uploadImages.get(positionAttachment).delete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // For example, with 3 images, after the third reply the index is 3, equal to the
                // size, and the chain ends.
                positionAttachment++;
                if (positionAttachment < uploadImages.size()) {
                    uploadAttachment(uploadImages.get(positionAttachment).getApp_case_id(), uploadImages.get(positionAttachment).getFile());
                } else {
                    Log.i("UPLOAD IMAGES OFFLINE", "FINALIZADO " + positionAttachment + " DE " + uploadImages.size());
                    // Attachments are the last step, so the chain always finishes here when the
                    // final image reply arrives.
                    dialog.dismiss();
                    mNotifyManager.cancel(0);
                    sync.syncStart();
                }
                break;
        }
    }

    /**
     * Any failed request stops the whole chain. The dialog and notification are removed, and
     * syncStart is not called. Items not yet sent, including the failed one, stay stored locally
     * and are picked up by the next uploadStart.
     */
    @Override
    public void onWSRequestError(String action, String response) {
        Log.e("ERROR", response);
        dialog.dismiss();
        mNotifyManager.cancel(0);
    }

    /**
     * Entry point. It shows a non-cancelable dialog and an ongoing notification, loads every
     * pending item, and starts the first non-empty step. If nothing is pending, no request is made
     * and the download sync starts at once.
     */
    public void uploadStart() {
        // Indexes are reset so a repeated run starts every list at its first item.
        positionClose = 0;
        positionCreated = 0;
        positionAssigned = 0;
        positionComment = 0;
        positionAttachment = 0;
        mNotifyManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // An indeterminate, ongoing notification that the user cannot swipe away. It stays until
        // cancel(0) at the end of the chain or on an error.
        mBuilder = new NotificationCompat.Builder(mContext);
        mBuilder.setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_stat_name)
                .setProgress(0, 0, true)
                .setOngoing(true);
        mNotifyManager.notify(0, mBuilder.build());
        // A horizontal style with null number and percent formats shows only the moving bar,
        // without counts.
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setIndeterminate(true);
        dialog.setProgressNumberFormat(null);
        dialog.setProgressPercentFormat(null);
        // With cancel disabled, the dialog leaves only through the dismiss calls in the callbacks.
        dialog.setCancelable(false);
        dialog.show();

        // Drafts with update id 2 are closures, and those with update id 1 are reassignments,
        // matching the lists they fill. The lists of the last run are emptied first.
        closedListCases.clear();
        reassignedListCases.clear();
        createdListCases.clear();
        createdComments.clear();
        uploadImages.clear();
        closedListCases.addAll(DraftCase.getAllDraftCasesWithUpdateId(DraftCase.TYPE_CLOSE));
        reassignedListCases.addAll(DraftCase.getAllDraftCasesWithUpdateId(DraftCase.TYPE_REASSIGN));
        // The order of these four calls sets the order in which the created cases are sent.
        createdListCases.addAll(Violation.getCreatedOffline());
        createdListCases.addAll(Recognition.getCreatedOffline());
        createdListCases.addAll(IncidentNew.getCreatedOffline());
        createdListCases.addAll(Observation.getCreatedOffline());
        createdComments.addAll(Comment.getUnsyncComments());
        uploadImages.addAll(DraftAttachment.getAllDraftCases());

        // Starting syncing

        if (createdListCases.size() > 0) {
            createdCase();
        } else {
            if (reassignedListCases.size() > 0) {
                reassignCase(reassignedListCases.get(positionAssigned).getApp_case_id());
            } else {
                if (createdComments.size() > 0) {
                    createComment(createdComments.get(positionComment).getId(),
                            createdComments.get(positionComment).getComment(),
                            createdComments.get(positionComment).getReport_type_id(),
                            createdComments.get(positionComment).getApp_case_id());
                } else {
                    if (closedListCases.size() > 0) {
                        closeCase(closedListCases.get(positionClose).getApp_case_id());
                    } else {
                        if (uploadImages.size() > 0) {
                            uploadAttachment(uploadImages.get(positionAttachment).getApp_case_id(), uploadImages.get(positionAttachment).getFile());
                        } else {
                            dialog.dismiss();
                            mNotifyManager.cancel(0);
                            sync.syncStart();
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the file, Base64-encodes it and posts it to the given case. If the file is gone, the
     * item is skipped without a request and the next index is tried at once. This recurses once
     * per missing file in a row. For example, with 3 images where the second file is missing, the
     * second call skips to the third.
     */
    public void uploadAttachment (long appCaseId, String filePath){
        // A skipped item's row is not deleted, so it is found again on the next run.
        if (DraftAttachment.checkImageExist(filePath)){
            String base64Image = ImageUpload.convertFileToBase64Encode( new File(filePath));
            wtconsumer.uploadAttachment(mToken, appCaseId, base64Image);
        } else {
            // The skip advances the same index as the success callback, which keeps the two paths
            // in step.
            positionAttachment++;
            if (positionAttachment < uploadImages.size()) {
                uploadAttachment(uploadImages.get(positionAttachment).getApp_case_id(), uploadImages.get(positionAttachment).getFile());
            } else {
                // The remaining image files are missing on the device
                dialog.dismiss();
                mNotifyManager.cancel(0);
                sync.syncStart();
            }
        }
    }

    /**
     * The reply comes back as "issueClose", which deletes the draft and sends the next closure.
     */
    public void closeCase(long id) {
        wtconsumer.closeCase(mToken, id);
    }

    /**
     * Sends a reassignment for the case id using the employee number of the case's creator. The
     * creator is looked up in the table that matches the draft's case type. The lookup reads the
     * draft at positionAssigned rather than id, so callers pass that same draft's app_case_id.
     */
    public void reassignCase(long id) {
        long userCreatorId;
        if (reassignedListCases.get(positionAssigned).getApp_case_type() == DraftCase.TYPE_VIOLATION) {
            Violation temp = Violation.getById(reassignedListCases.get(positionAssigned).getApp_case_id());
            userCreatorId = temp.getCreatorId();
        } else {
            if (reassignedListCases.get(positionAssigned).getApp_case_type() == DraftCase.TYPE_RECOGNITION) {
                Recognition temp = Recognition.getById(reassignedListCases.get(positionAssigned).getApp_case_id());
                userCreatorId = temp.getCreatorId();
            }
            else {
                if (reassignedListCases.get(positionAssigned).getApp_case_type() == DraftCase.TYPE_INCIDENT) {
                    Incident temp = Incident.getById(reassignedListCases.get(positionAssigned).getApp_case_id());
                    userCreatorId = temp.getCreatorId();
                } else {
                    if (reassignedListCases.get(positionAssigned).getApp_case_type() == DraftCase.TYPE_OBSERVATION) {
                        Observation temp = Observation.getById(reassignedListCases.get(positionAssigned).getApp_case_id());
                        userCreatorId = temp.getCreator_id();
                    } else {
                        // Any other case type gives creator id 0, and the employee number is
                        // looked up for that id.
                        userCreatorId = 0;
                    }
                }
            }
        }
        String userCreatorEmployeeNumber = User.getEmployeeNumberFromId(userCreatorId);
        // The reply comes back as "issueAssign".
        wtconsumer.reassign(mToken,  id, userCreatorEmployeeNumber);
    }

    /**
     * Comments are stored URL-encoded. They are decoded first, with each "%" kept, and then
     * Base64-encoded for the request, so "a+50%" is sent as the Base64 of "a 50%". The comment id
     * is not sent.
     */
    public void createComment(long commentId, String comment, int reportTypeId, long appCaseId) {
        String decoded = URLDecoder.decode(comment.replace("%","%25"));
        // Base64.DEFAULT wraps the output with newline characters, so a long comment is sent in
        // that wrapped form.
        String encodedComment = Base64.encodeToString(decoded.getBytes(), Base64.DEFAULT);
        // The comment id is not used. When the case was created offline in this run, appCaseId is
        // already the server id, because the created-case step rewrote the stored comments and
        // reloaded this list.
        wtconsumer.addComment(mToken, encodedComment, appCaseId, reportTypeId);
    }

    /**
     * Builds the request fields for the created case at positionCreated and hands them to
     * NewIssueOnBackground with this object as the callback. The reply is handled as the
     * "createIssue" step. Text fields are Base64-encoded, and optional ids are added only when
     * set.
     */
    public void createdCase() {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("token", mToken);
        fields.put("action", "issue create");

        // Violation and Recognition send the same fields except floor_id order, with a single
        // shared request call after the branch.
        if (createdListCases.get(positionCreated).toString() == "Violation" ||
                createdListCases.get(positionCreated).toString() == "Recognition") {
            if (createdListCases.get(positionCreated).toString() == "Violation") {
                Violation temp = Violation.getById(createdListCases.get(positionCreated).get_id());
                fields.put("affected_user_employee_number", String.valueOf(User.getEmployeeNumberFromId(temp.getAffectedUserId())));
                fields.put("building_id", String.valueOf(temp.getBuildingId()));
                fields.put("app_case_type_id", String.valueOf(temp.getAppCaseTypeId()));
                fields.put("app_case_sf_code_id", String.valueOf(temp.getAppCaseSfCodeId()));
                fields.put("app_case_priority_id", String.valueOf(temp.getAppCasePriorityId()));
                fields.put("additional_information", Base64.encodeToString(temp.getAdditionalInformation().getBytes(), Base64.DEFAULT));
                fields.put("trade_id", String.valueOf(temp.getTradeId()));
                fields.put("floor_id", String.valueOf(temp.getFloor_id()));
                // foreman_id is sent only for positive values, so 0 leaves the key out of the
                // request.
                if (temp.getForeman() > 0){
                    fields.put("foreman_id", String.valueOf(temp.getForeman()));
                }
                fields.put("correction_date", temp.getCorrectionDate());
                fields.put("newsflash", String.valueOf(temp.getNewsflash_allowed()));
                // subjobsite_id is left out when it is 0 and sent for any other value.
                if (temp.getSubjobsite_id() != 0) {
                    fields.put("subjobsite_id", String.valueOf(temp.getSubjobsite_id()));
                }
                fields.put("contractor_id", String.valueOf(temp.getContractorId()));
            } else {
                Recognition temp = Recognition.getById(createdListCases.get(positionCreated).get_id());
                fields.put("affected_user_employee_number", String.valueOf(User.getEmployeeNumberFromId(temp.getAffectedUserId())));
                fields.put("building_id", String.valueOf(temp.getBuildingId()));
                fields.put("floor_id", String.valueOf(temp.getFloor_id()));
                fields.put("app_case_type_id", String.valueOf(temp.getAppCaseTypeId()));
                fields.put("app_case_sf_code_id", String.valueOf(temp.getAppCaseSfCodeId()));
                fields.put("app_case_priority_id", String.valueOf(temp.getAppCasePriorityId()));
                fields.put("additional_information", Base64.encodeToString(temp.getAdditionalInformation().getBytes(), Base64.DEFAULT));
                fields.put("trade_id", String.valueOf(temp.getTradeId()));
                if (temp.getForeman() > 0) {
                    fields.put("foreman_id", String.valueOf(temp.getForeman()));
                }
                fields.put("correction_date", temp.getCorrectionDate());
                fields.put("newsflash", String.valueOf(temp.getNewsflash_allowed()));
                if (temp.getSubjobsite_id() != 0) {
                    fields.put("subjobsite_id", String.valueOf(temp.getSubjobsite_id()));
                }
                fields.put("contractor_id", String.valueOf(temp.getContractorId()));
            }
            NewIssueOnBackground newCase = new NewIssueOnBackground(mContext, this, fields);
            newCase.execute();
        } else {
            // Incidents send date, time, affected party and damage fields instead of the floor and
            // priority fields.
            if (createdListCases.get(positionCreated).toString() == "IncidentNew") {
                IncidentNew temp = IncidentNew.getById(createdListCases.get(positionCreated).get_id());
                fields.put("jobsite_id", String.valueOf(temp.getjobsite_id()));
                fields.put("app_case_sf_code_id", String.valueOf(temp.getAppCaseSfCodeId()));
                fields.put("additional_information", Base64.encodeToString(temp.getAdditionalInformation().getBytes(), Base64.DEFAULT));
                fields.put("unique_incident_id", temp.getPlatform());
                fields.put("type_incident", String.valueOf(temp.getType_incident()));
                fields.put("incident_date", temp.getIncident_datetime());
                fields.put("incident_time", temp.getIncident_time());
                fields.put("reported_date", temp.getReported_date());
                fields.put("trade_id", String.valueOf(temp.getTradeId()));
                fields.put("is_affected_party_in_tz", String.valueOf(temp.getAffectedPartyValue()));
                fields.put("affected_company_name", String.valueOf(temp.getaffected_company_name()));
                fields.put("affected_person_name", String.valueOf(temp.getaffected_person_name()));
                // An affected party value of 0 maps both affected ids to null. Any other value
                // sends the stored contractor and user ids.
                if (temp.getAffectedPartyValue() == 0){
                    fields.put("contractor_id", null);
                    fields.put("affected_user_employee_number", null);
                } else {
                    fields.put("contractor_id", String.valueOf(temp.getContractorId()));
                    fields.put("affected_user_employee_number", String.valueOf(temp.getAffectedUserId()));
                }
                fields.put("building_id", String.valueOf(temp.getBuildingId()));
                fields.put("is_person_responsible_damage", String.valueOf(temp.getResponsiblePartyValue()));
                fields.put("responsible_contractor_name_damage", String.valueOf(temp.getresponsible_contractor_name_damage()));
                fields.put("responsible_person_name_damage", String.valueOf(temp.getresponsible_person_name_damage()));
                // The responsible-party fields follow the same rule: a value of 0 maps both damage
                // ids to null.
                if(temp.getResponsiblePartyValue() == 0)
                {
                    fields.put("responsible_contractor_id_damage", null);
                    fields.put("responsible_user_id_damage", null);
                } else {
                    fields.put("responsible_contractor_id_damage",  String.valueOf(temp.getresponsible_contractor_id_damage()));
                    fields.put("responsible_user_id_damage",  String.valueOf(temp.getresponsible_user_id_damage()));
                }
                fields.put("app_case_type_id", String.valueOf(temp.getAppCaseType()));

                NewIssueOnBackground newCase = new NewIssueOnBackground(mContext, this, fields);
                newCase.execute();
            } else {
                // Observations also send coaching_provider, and use the same optional foreman and
                // subjobsite rules as violations.
                if (createdListCases.get(positionCreated).toString() == "Observation") {
                    Observation temp = Observation.getById(createdListCases.get(positionCreated).get_id());
                    fields.put("affected_user_employee_number", String.valueOf(User.getEmployeeNumberFromId(temp.getAffected_user_id())));
                    fields.put("building_id", String.valueOf(temp.getBuilding_id()));
                    fields.put("floor_id", String.valueOf(temp.getFloor_id()));
                    fields.put("app_case_type_id", String.valueOf(temp.getAppCaseTypeId()));
                    fields.put("app_case_sf_code_id", String.valueOf(temp.getApp_case_sf_code_id()));
                    fields.put("app_case_priority_id", String.valueOf(temp.getAppCasePriorityId()));
                    fields.put("additional_information", Base64.encodeToString(temp.getAdditionalInformation().getBytes(), Base64.DEFAULT));
                    fields.put("trade_id", String.valueOf(temp.getTradeId()));
                    if (temp.getForeman() > 0) {
                        fields.put("foreman_id", String.valueOf(temp.getForeman()));
                    }
                    fields.put("correction_date", temp.getCorrectionDate());
                    fields.put("coaching_provider", temp.getCoachingProvider());
                    fields.put("newsflash", String.valueOf(temp.getNewsflash_allowed()));
                    if (temp.getSubjobsite_id() != 0) {
                        fields.put("subjobsite_id", String.valueOf(temp.getSubjobsite_id()));
                    }
                    fields.put("contractor_id", String.valueOf(temp.getContractorId()));

                    NewIssueOnBackground newCase = new NewIssueOnBackground(mContext, this, fields);
                    newCase.execute();
                }
            }
        }
    }

    /**
     * Nothing runs here, because progress is driven only by the web service callbacks.
     */
    @Override
    public void insertDataFinish() {
    }

}
