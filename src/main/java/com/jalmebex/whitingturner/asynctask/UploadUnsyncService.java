/*
 * Sends work saved while offline to the server one request at a time, in stages: created cases,
 * reassignments, comments, closings, then attachments. uploadStart loads each stage's pending
 * items into a list and starts the first non-empty stage. Each success branch of
 * onWSRequestSuccessful then advances that stage's counter and either sends the next item or moves
 * on to the next stage. The lists and counters are shared by every step, so one run at a time
 * should use an instance. Each accepted created case moves the rows that pointed at its local id
 * to the server's id, and the later lists are reloaded.
 */
package com.jalmebex.whitingturner.asynctask;

import android.app.NotificationManager;
import android.content.Context;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.activeandroid.query.Update;
import com.activeandroid.util.SQLiteUtils;
import com.jalmebex.whitingturner.ImageUpload;
import com.jalmebex.whitingturner.InsertDataCallback;
import com.jalmebex.whitingturner.Issue;
import com.jalmebex.whitingturner.model.Comment;
import com.jalmebex.whitingturner.model.DraftAttachment;
import com.jalmebex.whitingturner.model.DraftCase;
import com.jalmebex.whitingturner.model.Incident;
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

public class UploadUnsyncService implements WebServiceCallback, InsertDataCallback {

    /**
     * Built with this instance as its callback argument; closeCase, reassignCase, createComment
     * and uploadAttachment all send through it.
     */
    private WebServiceConsumer wtconsumer;
    private Context mContext;
    /**
     * Sent with each request this class makes, either as the first argument to the consumer or as
     * the "token" form field.
     */
    private String mToken = "";
    private NotificationManager mNotifyManager;
    private NotificationCompat.Builder mBuilder;

    /**
     * Each counter is the index, in its matching list, of the item whose request is in flight.
     * They only move forward in the success handler, or in uploadAttachment when a file is
     * skipped, and uploadStart resets them to 0.
     */
    private int positionClose = 0, positionCreated = 0, positionAssigned = 0, positionComment = 0, positionAttachment = 0;
    /**
     * Pending work per stage. The close and reassign lists hold DraftCase rows of those kinds, and
     * createdListCases mixes cases from the four case models.
     */
    private List<DraftCase> closedListCases = new ArrayList<>();
    private List<DraftCase> reassignedListCases = new ArrayList<>();
    private List<Issue> createdListCases = new ArrayList<>();
    private List<Comment> createdComments = new ArrayList<>();
    private List<DraftAttachment> uploadImages = new ArrayList<>();

    private String title = "Synchronizing",
                   message = "Uploading generated and modified cases in offline mode. Please wait...";

    /**
     * The consumer built here is reused for every request of every run on this instance.
     */
    public UploadUnsyncService(Context mContext, String token){
        this.mContext = mContext;
        this.mToken = token;
        wtconsumer = new WebServiceConsumer(mContext, this);
    }

    /**
     * Every branch reads its list at the current position. That only lines up with the response
     * because each request is sent after the previous response has been handled.
     */
    @Override
    public void onWSRequestSuccessful(String requestName, String result) {
        Log.i("RESULT", result);
        switch (requestName){
            case "createIssue":
                try {
                    // A body that is not JSON, or has no success field, throws here and is caught
                    // below. The counter still advances, so the rest of the list is still sent.
                    JSONObject resultSuccess = new JSONObject(result);
                    if(resultSuccess.getBoolean("success")){
                        // The affected user's local row is deleted and rebuilt from the response.
                        // User names are stored Base64-encoded, the same way as elsewhere in the
                        // user table. If no local user has that employee number, nothing is
                        // deleted.
                        if(resultSuccess.has("affectedUser")){
                            JSONObject user = new JSONObject(resultSuccess.getString("affectedUser"));
                            // The old row is matched by employee number rather than id, so a local
                            // row with a different id for the same person is removed before the
                            // insert.
                            User oldUser = User.getByEmployeeNumber(user.getString("employee_number"));
                            if(oldUser != null)
                                oldUser.delete();

                            long id = user.getLong("id");
                            int role_id = user.getInt("role_id");
                            String user_name = user.getString("user_name");
                            String first_name = user.getString("first_name");
                            String last_name = user.getString("last_name");
                            String email = user.getString("email");
                            String phone = user.getString("phone");
                            String division = user.getString("division");
                            String emp_number = user.getString("employee_number");
                            int contractor_id = user.getInt("contractor_id");

                            SQLiteUtils.execSql(
                                    "INSERT OR REPLACE INTO user(id,role_id,user_name,first_name,last_name,email,phone,division,employee_number,contractor_id) VALUES (?,?,?,?,?,?,?,?,?,?)",
                                    new Object[]{id, role_id, Base64.encodeToString(user_name.getBytes(), Base64.DEFAULT), Base64.encodeToString(first_name.getBytes(), Base64.DEFAULT), Base64.encodeToString(last_name.getBytes(), Base64.DEFAULT), email, phone, division, emp_number, contractor_id}
                            );
                        }

                        int newStatusTypeId = 1; // Default when the response has no status
                        if(resultSuccess.has("statusTypeId")){
                            newStatusTypeId = resultSuccess.getInt("statusTypeId");
                        }

                        // Only with app_case_id is the case row moved to the server id. The row is
                        // matched by its local id, and both _id and app_case_id are set to the
                        // server value with is_created set to 0. For example, a local row with id
                        // 7 and a server app_case_id of 1520 gets _id 1520 and app_case_id 1520.
                        if(resultSuccess.has("app_case_id")){

                            // The item's toString() names its model and picks the table. Violation
                            // and Recognition also take the new status, while Incident and
                            // Observation keep theirs.
                            switch (createdListCases.get(positionCreated).toString()){
                                case "Violation":
                                    new Update(Violation.class)
                                            .set("_id = ?, app_case_id = ?, is_created = 0, app_case_status_id = ?", resultSuccess.getLong("app_case_id"), resultSuccess.getLong("app_case_id"), newStatusTypeId)
                                            .where("id = ?", createdListCases.get(positionCreated).get_id())
                                            .execute();
                                    break;
                                case "Recognition":
                                    new Update(Recognition.class)
                                            .set("_id = ?, app_case_id = ?, is_created = 0, app_case_status_id = ?", resultSuccess.getLong("app_case_id"), resultSuccess.getLong("app_case_id"), newStatusTypeId)
                                            .where("id = ?", createdListCases.get(positionCreated).get_id())
                                            .execute();
                                    break;
                                case "Incident":
                                    new Update(Incident.class)
                                            .set("_id = ?, app_case_id = ?, is_created = 0", resultSuccess.getLong("app_case_id"), resultSuccess.getLong("app_case_id"))
                                            .where("id = ?", createdListCases.get(positionCreated).get_id())
                                            .execute();
                                    break;
                                case "Observation":
                                    new Update(Observation.class)
                                            .set("_id = ?, app_case_id = ?, is_created = 0", resultSuccess.getLong("app_case_id"), resultSuccess.getLong("app_case_id"))
                                            .where("id = ?", createdListCases.get(positionCreated).get_id())
                                            .execute();
                                    break;
                            }

                        }

                        // deleteDraft gets the local id. Comments, attachments and draft cases
                        // saved against that local id are then moved to the server's app_case_id,
                        // so later stages send an id the server knows. For example, comments with
                        // app_case_id 7 become 1520.
                        DraftCase.deleteDraft(createdListCases.get(positionCreated).get_id());

                        // Update id comments
                        new Update(Comment.class)
                                .set("app_case_id = ?", resultSuccess.getLong("app_case_id"))
                                .where("app_case_id = ?", createdListCases.get(positionCreated).get_id()).execute();

                        // Update id images
                        new Update(DraftAttachment.class)
                                .set("app_case_id = ?", resultSuccess.getLong("app_case_id"))
                                .where("app_case_id = ?", createdListCases.get(positionCreated).get_id()).execute();

                        // Update id draft cases
                        new Update(DraftCase.class)
                                .set("app_case_id = ?", resultSuccess.getLong("app_case_id"))
                                .where("app_case_id = ?", createdListCases.get(positionCreated).get_id()).execute();

                        // Update id comments
                        new Update(Comment.class)
                                .set("app_case_id = ?", resultSuccess.getLong("app_case_id"))
                                .where("app_case_id = ?", createdListCases.get(positionCreated).get_id()).execute();

                        // The stage lists were filled by uploadStart before this remap, so they
                        // are reloaded to hold the server ids. Their positions are still 0,
                        // because those stages start only after every created case has been
                        // handled.
                        closedListCases.clear();
                        closedListCases.addAll(DraftCase.getAllDraftCasesWithUpdateId(DraftCase.TYPE_CLOSE));
                        reassignedListCases.clear(); reassignedListCases.addAll(DraftCase.getAllDraftCasesWithUpdateId(DraftCase.TYPE_REASSIGN));
                        createdComments.clear(); createdComments.addAll(Comment.getUnsyncComments());
                        uploadImages.clear(); uploadImages.addAll(DraftAttachment.getAllDraftCases());

                    } else {
                        // A refused case (success false) goes to moveToLog, and the run continues
                        // with the next case.
                        createdListCases.get(positionCreated).moveToLog();
                        Log.i("Log", "Se guardo Log");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Advanced after an accepted case, a refusal or a parse error alike, so one bad
                // case does not stop the others.
                positionCreated++;
                if(positionCreated < createdListCases.size()){
                    Log.i("CREATED OFFLINE", "CREANDO " + positionCreated + " DE " + createdListCases.size());
                    createdCase();
                } else {
                    Log.i("CREATED OFFLINE", "FINALIZADO " + positionCreated + " DE " + createdListCases.size());
                    // All created cases are done. The next non-empty stage starts in the fixed
                    // order reassign, comment, close, attachment, each at position 0.
                    if(reassignedListCases.size() > 0){
                        reassignCase(reassignedListCases.get(positionAssigned).getApp_case_id());
                    } else if(createdComments.size() > 0){
                        createComment(
                                createdComments.get(positionComment).getId(),
                                createdComments.get(positionComment).getComment(),
                                createdComments.get(positionComment).getReport_type_id(),
                                createdComments.get(positionComment).getApp_case_id()
                        );
                    }else if(closedListCases.size() > 0){
                        closeCase(closedListCases.get(positionClose).getApp_case_id());
                    } else if(uploadImages.size() > 0){
                        uploadAttachment(uploadImages.get(positionAttachment).getApp_case_id(), uploadImages.get(positionAttachment).getFile());
                    }
                }
                break;
            // The response body is not inspected here; any successful request moves to the next
            // close. After the last close, the attachment stage follows if it has items.
            case "issueClose":
                positionClose++;
                if(positionClose < closedListCases.size()) {
                    Log.i("CLOSED OFFLINE", "CERRANDO "+ positionClose +" DE " + closedListCases.size());
                    closeCase(closedListCases.get(positionClose).getApp_case_id());
                } else {
                    if(uploadImages.size() > 0){
                        uploadAttachment(uploadImages.get(positionAttachment).getApp_case_id(), uploadImages.get(positionAttachment).getFile());
                    } else {
                        Log.i("CLOSED OFFLINE", "FINALIZADO " + positionClose + " DE " + closedListCases.size());
                    }
                }
                break;
            // As with closing, the body is not inspected. After the last reassignment the comment
            // stage runs, or else closing, or else attachments.
            case "issueAssign":
                positionAssigned++;
                if(positionAssigned < reassignedListCases.size()){
                    Log.i("ASSIGNED OFFLINE", "ASIGNANDO "+ positionAssigned + " DE " + reassignedListCases.size());
                    reassignCase(reassignedListCases.get(positionAssigned).getApp_case_id());
                } else {
                    Log.i("ASSIGNED OFFLINE", "FINALIZADO "+ positionAssigned + " DE " + reassignedListCases.size());
                    if(createdComments.size() > 0){
                        createComment(createdComments.get(positionComment).getId(), createdComments.get(positionComment).getComment(), createdComments.get(positionComment).getReport_type_id(), createdComments.get(positionComment).getApp_case_id());
                    } else {
                        if(closedListCases.size() > 0){
                            closeCase(closedListCases.get(positionClose).getApp_case_id());
                        } else if(uploadImages.size() > 0){
                            uploadAttachment(uploadImages.get(positionAttachment).getApp_case_id(), uploadImages.get(positionAttachment).getFile());
                        }
                    }
                }
                break;
            // The comment draft is deleted once the server has accepted it, and before the
            // position moves forward. A refused comment stays for a later run.
            case "comment":
                Comment draftComments = createdComments.get(positionComment);
                try {
                    if(new JSONObject(result).getBoolean("success"))
                        Comment.deleteCaseFromDraft(createdComments.get(positionComment).get_id());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A body that fails to parse still advances, and its draft stays for a later run.
                positionComment++;
                if(positionComment < createdComments.size()){
                    createComment(createdComments.get(positionComment).getId(), createdComments.get(positionComment).getComment(), createdComments.get(positionComment).getReport_type_id(), createdComments.get(positionComment).getApp_case_id());
                } else {
                    if(closedListCases.size() > 0){
                        closeCase(closedListCases.get(positionClose).getApp_case_id());
                    } else if(uploadImages.size() > 0){
                        uploadAttachment(uploadImages.get(positionAttachment).getApp_case_id(), uploadImages.get(positionAttachment).getFile());
                    }
                }
                break;
            // An accepted attachment row is deleted. A refused or unparsable one stays for the
            // next uploadStart.
            case "uploadAttachment":
                try {
                    JSONObject json = new JSONObject(result);
                    if(json.getBoolean("success")){
                        uploadImages.get(positionAttachment).delete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This is the last stage, so nothing else is started after the final item.
                positionAttachment++;
                if(positionAttachment < uploadImages.size()){
                    uploadAttachment(uploadImages.get(positionAttachment).getApp_case_id(), uploadImages.get(positionAttachment).getFile());
                } else {
                    Log.i("UPLOAD IMAGES OFFLINE", "FINALIZADO " + positionAttachment + " DE " + uploadImages.size());
                }
                break;
        }
    }

    @Override
    public void onWSRequestError(String requestName, String errorMsg) {
        // Errors are only logged. No position moves and no next request is sent, so the run stops
        // here and the remaining items wait for the next uploadStart.
        Log.e("ERROR", errorMsg);
    }

    /**
     * Nothing is prepared before a request.
     */
    @Override
    public void onWSPreRequest(String requestName) {

    }

    @Override
    public void insertDataFinish() {

    }

    /**
     * Resets the counters and empties the lists, then adds pending work to them, so a second call
     * on the same instance starts from its own items.
     */
    public void uploadStart(){
        positionClose = 0;
        positionCreated = 0;
        positionAssigned = 0;
        positionComment = 0;
        positionAttachment = 0;

        closedListCases.clear();
        reassignedListCases.clear();
        createdListCases.clear();
        createdComments.clear();
        uploadImages.clear();
        // Created cases are appended in the order Violation, Recognition, Incident, Observation,
        // and they are sent in that order.
        closedListCases.addAll(DraftCase.getAllDraftCasesWithUpdateId(DraftCase.TYPE_CLOSE));
        reassignedListCases.addAll(DraftCase.getAllDraftCasesWithUpdateId(DraftCase.TYPE_REASSIGN));
        createdListCases.addAll(Violation.getCreatedOffline());
        createdListCases.addAll(Recognition.getCreatedOffline());
        createdListCases.addAll(Incident.getCreatedOffline());
        createdListCases.addAll(Observation.getCreatedOffline());

        createdComments.addAll(Comment.getUnsyncComments());

        // Attachments are loaded here but only start after the other stages. By then the
        // created-case branch has reloaded them with server ids, if any case was created.
        uploadImages.addAll(DraftAttachment.getAllDraftCases());

        // Only the first non-empty stage starts here. For example, with no created cases or
        // reassignments, two comments and one attachment, comment 0 is sent now, and the
        // attachment follows from the comment branch after comment 1. With nothing pending, no
        // request is made.
        if(createdListCases.size() > 0){
            createdCase();
        } else if(reassignedListCases.size() > 0){
            reassignCase(reassignedListCases.get(positionAssigned).getApp_case_id());
        } else if(createdComments.size() > 0){
            createComment(createdComments.get(positionComment).getId(), createdComments.get(positionComment).getComment(), createdComments.get(positionComment).getReport_type_id(), createdComments.get(positionComment).getApp_case_id());
        } else if(closedListCases.size() > 0){
            closeCase(closedListCases.get(positionClose).getApp_case_id());
        } else if(uploadImages.size() > 0){
            uploadAttachment(uploadImages.get(positionAttachment).getApp_case_id(), uploadImages.get(positionAttachment).getFile());
        }
    }

    /**
     * The whole file is read and Base64-encoded before the request. A path that fails
     * checkImageExist is skipped by advancing the position and recursing, one nested call per
     * missing file. For example, with three items where index 1 is missing, index 1 is skipped
     * once 0 succeeds and index 2 is sent. If the trailing files are missing, the stage ends
     * without the final log.
     */
    public void uploadAttachment(long app_case_id, String file){
        if(DraftAttachment.checkImageExist(file)){
            String base64 = ImageUpload.convertFileToBase64Encode(new File(file));
            wtconsumer.uploadAttachment(mToken, app_case_id, base64);
        } else {
            // Skip missing files
            positionAttachment++;
            if(positionAttachment < uploadImages.size())
                uploadAttachment(uploadImages.get(positionAttachment).getApp_case_id(), uploadImages.get(positionAttachment).getFile());
        }
    }

    /**
     * Sends the close for one case; the issueClose branch then picks the next one.
     */
    public void closeCase(long case_id){
        wtconsumer.closeCase(mToken, case_id);
    }

    /**
     * Reassigns the case to the user who created it. The creator id is read from the case model
     * that matches the draft's type and is then turned into an employee number. The draft is read
     * at positionAssigned, so issue_id must be that same entry's app_case_id, which is what each
     * caller passes. If the type matches none of the four, creator_id stays 0 and 0 is looked up.
     */
    public void reassignCase(long issue_id){
        long creator_id = 0;
        if(reassignedListCases.get(positionAssigned).getApp_case_type() == DraftCase.TYPE_VIOLATION){
            Violation violation = Violation.getById(reassignedListCases.get(positionAssigned).getApp_case_id());
            creator_id = violation.getCreatorId();
        } else if(reassignedListCases.get(positionAssigned).getApp_case_type() == DraftCase.TYPE_RECOGNITION){
            Recognition reco = Recognition.getById(reassignedListCases.get(positionAssigned).getApp_case_id());
            creator_id = reco.getCreatorId();
        } else if(reassignedListCases.get(positionAssigned).getApp_case_type() == DraftCase.TYPE_INCIDENT){
            Incident incident = Incident.getById(reassignedListCases.get(positionAssigned).getApp_case_id());
            creator_id = incident.getCreatorId();
        } else if(reassignedListCases.get(positionAssigned).getApp_case_type() == DraftCase.TYPE_OBSERVATION){
            Observation observation = Observation.getById(reassignedListCases.get(positionAssigned).getApp_case_id());
            creator_id = observation.getCreator_id();
        }
        // The reassign request carries an employee number, not the local user id.
        String emp_number_creator = User.getEmployeeNumberFromId(creator_id);
        wtconsumer.reassign(mToken, issue_id, emp_number_creator);
    }

    /**
     * The comment is URL-decoded, with each "%" kept, before it is Base64-encoded for the request.
     * comment_id is not sent; the success handler finds the comment through positionComment instead.
     */
    public void createComment(long comment_id, String comment, int reportTypeId, long app_case_id){
        // Because every % is escaped first, the decode changes only the + signs, which become
        // spaces. For example, "50% a+b" becomes "50%25 a+b", then "50% a b", and that text is
        // Base64-encoded.
        wtconsumer.addComment(
                mToken,
                Base64.encodeToString(URLDecoder.decode(comment.replace("%","%25")).getBytes(), Base64.DEFAULT),
                app_case_id,
                reportTypeId
        );
    }

    /**
     * Builds the issue-create form for the case at positionCreated and runs NewIssueOnBackground
     * with this instance as its callback. Fields are read from the model row looked up by the
     * case's local id. Numbers are sent as decimal strings, and additional_information is sent as
     * Base64.
     */
    public void createdCase(){
        HashMap<String, String> postParams = new HashMap<>();
        postParams.put("token", mToken);
        postParams.put("action", "issue create");

        // Violation and Recognition send the same set of fields, each read through its own model's
        // getters.
        if(createdListCases.get(positionCreated).toString() == "Violation" || createdListCases.get(positionCreated).toString() == "Recognition"){
            if(createdListCases.get(positionCreated).toString() == "Violation"){
                Violation v = Violation.getById(createdListCases.get(positionCreated).get_id());

                postParams.put("affected_user_employee_number", String.valueOf(User.getEmployeeNumberFromId(v.getAffectedUserId())));
                postParams.put("building_id", String.valueOf(v.getBuildingId()));
                postParams.put("floor_id", String.valueOf(v.getFloor_id()));
                postParams.put("app_case_type_id", String.valueOf(v.getAppCaseTypeId()));
                postParams.put("app_case_sf_code_id", String.valueOf(v.getAppCaseSfCodeId()));
                postParams.put("app_case_priority_id", String.valueOf(v.getAppCasePriorityId()));
                // Base64.DEFAULT output ends with a line break and wraps every 76 characters.
                postParams.put("additional_information", Base64.encodeToString(v.getAdditionalInformation().getBytes(), Base64.DEFAULT));
                postParams.put("trade_id", String.valueOf(v.getTradeId()));
                // foreman_id is sent only when it is positive and subjobsite_id only when it is
                // non-zero. Otherwise the key is left out of the form.
                if(v.getForeman() > 0)
                    postParams.put("foreman_id", String.valueOf(v.getForeman()));
                postParams.put("correction_date", v.getCorrectionDate());
                postParams.put("newsflash", String.valueOf(v.getNewsflash_allowed()));
                if(v.getSubjobsite_id() != 0)
                    postParams.put("subjobsite_id", String.valueOf(v.getSubjobsite_id()));
                postParams.put("contractor_id", String.valueOf(v.getContractorId()));

            } else {

                Recognition r = Recognition.getById(createdListCases.get(positionCreated).get_id());

                postParams.put("affected_user_employee_number", String.valueOf(User.getEmployeeNumberFromId(r.getAffectedUserId())));
                postParams.put("building_id", String.valueOf(r.getBuildingId()));
                postParams.put("floor_id", String.valueOf(r.getFloor_id()));
                postParams.put("app_case_type_id", String.valueOf(r.getAppCaseTypeId()));
                postParams.put("app_case_sf_code_id", String.valueOf(r.getAppCaseSfCodeId()));
                postParams.put("app_case_priority_id", String.valueOf(r.getAppCasePriorityId()));
                postParams.put("additional_information", Base64.encodeToString(r.getAdditionalInformation().getBytes(), Base64.DEFAULT));
                postParams.put("trade_id", String.valueOf(r.getTradeId()));
                if(r.getForeman() > 0)
                    postParams.put("foreman_id", String.valueOf(r.getForeman()));
                postParams.put("correction_date", r.getCorrectionDate());
                postParams.put("newsflash", String.valueOf(r.getNewsflash_allowed()));
                if(r.getSubjobsite_id() != 0)
                    postParams.put("subjobsite_id", String.valueOf(r.getSubjobsite_id()));
                postParams.put("contractor_id", String.valueOf(r.getContractorId()));

            }

            // The createIssue branch reads positionCreated, so the counter must stay unchanged
            // until that branch has handled this case.
            new NewIssueOnBackground(mContext, this, postParams).execute();
        } else if(createdListCases.get(positionCreated).toString() == "Incident"){
            Incident i = Incident.getById(createdListCases.get(positionCreated).get_id());

            postParams.put("affected_user_employee_number", String.valueOf(User.getEmployeeNumberFromId(i.getAffectedUserId())));
            postParams.put("building_id", String.valueOf(i.getBuildingId()));
            postParams.put("floor_id", String.valueOf(i.getFloor_id()));
            // An area_id of -1 is sent as an empty string rather than being left out.
            postParams.put("area_id", (i.getArea_id() == -1) ? "" : String.valueOf(i.getArea_id()));
            postParams.put("app_case_type_id", String.valueOf(i.getAppCaseTypeId()));
            postParams.put("app_case_sf_code_id", String.valueOf(i.getAppCaseSfCodeId()));
            postParams.put("app_case_priority_id", String.valueOf(i.getAppCasePriorityId()));
            postParams.put("additional_information", Base64.encodeToString(i.getAdditionalInformation().getBytes(), Base64.DEFAULT));
            postParams.put("trade_id", String.valueOf(i.getTradeId()));
            postParams.put("report_type_id", String.valueOf(i.getReport_type_id()));
            postParams.put("report_topic_id", String.valueOf(i.getReport_topic_id()));
            postParams.put("incident_datetime", i.getIncident_datetime());
            postParams.put("recordable", String.valueOf(i.getRecordable()));
            postParams.put("lost_time", String.valueOf(i.getLost_time_days()));
            postParams.put("body_part_id", String.valueOf(i.getBody_part_id()));
            postParams.put("injury_type_id", String.valueOf(i.getInjury_type_id()));
            postParams.put("newsflash", String.valueOf(i.getNewsflash_allowed()));
            if(i.getSubjobsite_id() != 0)
                postParams.put("subjobsite_id", String.valueOf(i.getSubjobsite_id()));
            // A causation id of 0 still sends the key, with a null value.
            if(i.getCausationId() != 0)
                postParams.put("causation_factor", String.valueOf(i.getCausationId()));
            else postParams.put("causation_factor", null);
            // The three flags are sent as the model's own strings, while lost_time and dart_time
            // carry day counts.
            postParams.put("is_lost_time", i.getLostTimevalue());
            postParams.put("is_property_damage", i.getPropertyDamageValue());
            postParams.put("contractor_id", String.valueOf(i.getContractorId()));
            postParams.put("is_dart", i.getDartvalue());
            postParams.put("dart_time", String.valueOf(i.getDart_days()));

            new NewIssueOnBackground(mContext, this, postParams).execute();
        } else if(createdListCases.get(positionCreated).toString() == "Observation"){
            Observation o = Observation.getById(createdListCases.get(positionCreated).get_id());

            postParams.put("affected_user_employee_number", String.valueOf(User.getEmployeeNumberFromId(o.getAffected_user_id())));
            postParams.put("building_id", String.valueOf(o.getBuilding_id()));
            postParams.put("floor_id", String.valueOf(o.getFloor_id()));
            postParams.put("app_case_type_id", String.valueOf(o.getAppCaseTypeId()));
            postParams.put("app_case_sf_code_id", String.valueOf(o.getApp_case_sf_code_id()));
            postParams.put("app_case_priority_id", String.valueOf(o.getAppCasePriorityId()));
            postParams.put("additional_information", Base64.encodeToString(o.getAdditionalInformation().getBytes(), Base64.DEFAULT));
            postParams.put("trade_id", String.valueOf(o.getTradeId()));
            if(o.getForeman() > 0)
                postParams.put("foreman_id", String.valueOf(o.getForeman()));
            postParams.put("correction_date", o.getCorrectionDate());
            // Only Observation sends coaching_provider. It has none of Incident's area, report or
            // injury fields.
            postParams.put("coaching_provider", o.getCoachingProvider());
            postParams.put("newsflash", String.valueOf(o.getNewsflash_allowed()));
            if(o.getSubjobsite_id() != 0)
                postParams.put("subjobsite_id", String.valueOf(o.getSubjobsite_id()));
            postParams.put("contractor_id", String.valueOf(o.getContractorId()));

            new NewIssueOnBackground(mContext, this, postParams).execute();
        }
    }

}
