/*
 * Tests the comment list of a case and the NewComment screen, both online and offline, including
 * the queue of unsynced comments that UploadUnsyncService sends. The helpers chain screens as a
 * user would: comments goes from IssueDetail to Comments, and write goes from Comments to
 * NewComment, types the text and presses Save. Each result is checked in up to three places: the
 * rows Comments shows, the local Comment table, and the comments the test service has stored.
 * Replies and uploads finish asynchronously, so the tests wait with waitFor for a dialog message
 * or for the service's contents.
 */
package com.jalmebex.whitingturner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.google.gson.JsonObject;
import com.jalmebex.whitingturner.asynctask.UploadUnsyncService;
import com.jalmebex.whitingturner.model.Comment;
import com.jalmebex.whitingturner.model.IncidentNew;
import com.jalmebex.whitingturner.model.ReportType;
import com.jalmebex.whitingturner.model.Violation;
import com.jalmebex.whitingturner.views.Comments;
import com.jalmebex.whitingturner.views.HomeActivity;
import com.jalmebex.whitingturner.views.IncidentDetail;
import com.jalmebex.whitingturner.views.IssueDetail;
import com.jalmebex.whitingturner.views.NewComment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommentsTest extends CaseScreenTest {

    /** Opens Comments from the detail of the case, as its Comments item does. */
    private Comments comments(long violationId) {
        IssueDetail detail = open(IssueDetail.class, "issue", Violation.getById(violationId));
        // The menu click only records the started intent, and start then builds the activity from
        // it.
        shadowOf(detail).clickMenuItem(R.id.action_comment);
        return start(Comments.class, shadowOf(detail).getNextStartedActivity());
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Checks that the intent targets the expected screen before building it.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Types the text into NewComment, opened from Comments' New item, and presses Save. */
    private NewComment write(Comments comments, String text) {
        shadowOf(comments).clickMenuItem(R.id.action_new);
        NewComment screen = start(NewComment.class, shadowOf(comments).getNextStartedActivity());
        ((EditText) screen.findViewById(R.id.commentArea)).setText(text);
        // Save starts the checks and the submit, and the caller inspects the dialog or the queue
        // that follows.
        shadowOf(screen).clickMenuItem(R.id.save);
        return screen;
    }

    private static List<String> shownTexts(Comments comments) {
        ListView list = comments.findViewById(R.id.commentList);
        ListAdapter adapter = list.getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            texts.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.comment)).getText().toString());
        return texts;
    }

    private List<String> serviceTexts(long caseId) {
        List<String> texts = new ArrayList<>();
        // Reads only the comment text of each stored comment, in the order the service keeps them.
        for (JsonObject c : service.comments(caseId)) texts.add(c.get("comment").getAsString());
        return texts;
    }

    @Test
    public void commentsListsTheCaseComments() {
        startHome();

        List<String> shown = shownTexts(comments(101));

        // Case 101 starts with these two comments, and case 102 has none.
        assertEquals(2, shown.size());
        assertTrue(shown.contains("Please install a guardrail before the end of the shift."));
        assertTrue(shown.contains("Guardrail ordered, it arrives tomorrow morning."));
        assertTrue(shownTexts(comments(102)).isEmpty());
    }

    @Test
    public void newCommentOnlineIsSavedUnderTheServiceCommentId() {
        startHome();
        Comments comments = comments(102);

        NewComment screen = write(comments, "50% of cords moved onto hooks.");
        // The wait matches the success message exactly, spelling included, so any other dialog
        // does not end it.
        waitFor("the comment reply", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Your comment was submitted succesfully".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Pressing OK on the success dialog is what finishes NewComment, and the idle runs that
        // finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(screen.isFinishing());
        JsonObject sent = service.comments(102).get(0);
        assertEquals("50% of cords moved onto hooks.", sent.get("comment").getAsString());
        List<Comment> saved = Comment.getCommentsForCaseWithId(102);
        assertEquals(1, saved.size());
        // The local row keeps the id the service assigned, so it is stored as sent rather than
        // queued.
        assertEquals(sent.get("id").getAsLong(), saved.get(0).get_id());
        assertTrue(Comment.getUnsyncComments().isEmpty());
        // Reopening Comments must show the saved comment.
        assertEquals(List.of("50% of cords moved onto hooks."), shownTexts(comments(102)));
    }

    @Test
    public void newCommentOfflineIsQueuedAndSentByTheNextSync() {
        HomeActivity home = startHome();
        // The device is cut off before Comments opens, so NewComment saves the comment locally
        // instead of sending it.
        setOnline(false);
        Comments comments = comments(102);

        NewComment screen = write(comments, "50% of cords moved onto hooks.");

        assertTrue(screen.isFinishing());
        // The comment sits in the unsynced queue, and the service has received nothing.
        assertEquals(1, Comment.getUnsyncComments().size());
        assertTrue(service.comments(102).isEmpty());

        setOnline(true);
        // The sync uploads the queue before it reports done.
        sync(home);
        assertEquals(List.of("50% of cords moved onto hooks."), serviceTexts(102));
        assertTrue(Comment.getUnsyncComments().isEmpty());
    }

    /** Queues a comment as NewComment does offline. */
    private static void queue(long id, String text, long caseId) {
        // The text is stored Base64-encoded, as NewComment stores it when offline.
        Comment.saveInLocal(id, 1, Base64.encodeToString(text.getBytes(), Base64.DEFAULT), 1, caseId, 1);
    }

    @Test
    public void aCommentTheServiceRefusesStaysQueued() {
        HomeActivity home = startHome();
        // Case 999 is no longer on the service, which refuses its comment.
        queue(900, "Rail fixed", 999);
        queue(901, "Cords moved", 102);
        // Comment 901 goes through, while 900, refused by the service, stays as the only queued
        // comment.
        sync(home);
        assertEquals(List.of("Cords moved"), serviceTexts(102));
        assertEquals(1, Comment.getUnsyncComments().size());
        assertEquals(900, Comment.getUnsyncComments().get(0).get_id());

        queue(902, "Hooks on 50% of posts", 102);
        // Runs the uploader directly with the stored token, without a full sync, to check that
        // later runs still skip the refused comment.
        UploadUnsyncService upload = new UploadUnsyncService(home, prefs.getString("token", ""));
        upload.uploadStart();
        // Two comments on the service with one still queued shows that 902 was sent and 900 was
        // not.
        waitFor("the second comment", () -> serviceTexts(102).size() == 2 && Comment.getUnsyncComments().size() == 1);
        assertEquals(900, Comment.getUnsyncComments().get(0).get_id());

        queue(903, "Tags hung", 102);
        upload.uploadStart();
        // At least 3 on the service is enough to stop waiting; the next assertion then checks that
        // the texts are exact and in queue order.
        waitFor("the third comment", () -> serviceTexts(102).size() >= 3 && Comment.getUnsyncComments().size() == 1);
        assertEquals(List.of("Cords moved", "Hooks on 50% of posts", "Tags hung"), serviceTexts(102));
    }

    @Test
    public void anIncidentCommentWithNoReportTypesStoredIsSentWithoutOne() {
        startHome();
        // Clears every stored report type, so the incident comment has none to attach.
        new Delete().from(ReportType.class).execute();
        IncidentDetail detail = open(IncidentDetail.class, "incidentnew", IncidentNew.getById(301));
        shadowOf(detail).clickMenuItem(R.id.action_comment);
        Comments comments = start(Comments.class, shadowOf(detail).getNextStartedActivity());

        write(comments, "Hand bandaged on site.");
        waitFor("the comment reply", () -> service.comments(301).size() == 1);
        // With no report types stored, the comment is sent with report_type_id 0.
        assertEquals(0, service.comments(301).get(0).get("report_type_id").getAsInt());
    }

    @Test
    public void aFailedUploadLeavesNoUploadingNotification() {
        startHome();
        Comments comments = comments(102);
        // Stops the service, so the comment upload fails.
        service.stop();

        NewComment screen = write(comments, "Cords moved.");
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null && "Error while submitting the comment. Please try again!"
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        // On failure the form stays open for another try, and no uploading notification is left
        // behind.
        assertFalse(screen.isFinishing());
        assertTrue(shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void emptyCommentIsRefused() {
        startHome();

        NewComment screen = write(comments(102), "");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The expected message uses a typographic apostrophe, so a plain one would not match.
        assertEquals("Comment can’t be empty", shadowOf(dialog).getMessage().toString());
        assertFalse(screen.isFinishing());
        // The empty comment is neither stored locally nor sent.
        assertTrue(Comment.getCommentsForCaseWithId(102).isEmpty());
        assertTrue(service.comments(102).isEmpty());
    }
}
