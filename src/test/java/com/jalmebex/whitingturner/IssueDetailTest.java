/*
 * Tests IssueDetail for violations, recognitions and observations: the rows and status it shows,
 * its menu, and closing, reassigning, mailing and sending a newsflash for a case. Online actions
 * are checked both in the local model and in the service's copy, read through serviceCase. Offline
 * actions must change the local row at once and queue a DraftCase, which the next sync sends and
 * then deletes. A closed case carries app_case_status_id 2 in both places, where it held 1 before.
 * Reassign goes through the pick helper, which drives the spinner dialog.
 */
package com.jalmebex.whitingturner;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.activeandroid.util.SQLiteUtils;
import com.jalmebex.whitingturner.model.DraftCase;
import com.jalmebex.whitingturner.model.Observation;
import com.jalmebex.whitingturner.model.Recognition;
import com.jalmebex.whitingturner.model.Violation;
import com.jalmebex.whitingturner.views.HomeActivity;
import com.jalmebex.whitingturner.views.IssueDetail;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class IssueDetailTest extends CaseScreenTest {

    /**
     * Passes the case under the "issue" extra, the key this screen reads, where IncidentDetail
     * uses "incidentnew".
     */
    private IssueDetail open(Issue issue) {
        return open(IssueDetail.class, "issue", issue);
    }

    @Test
    public void showsViolationRecognitionAndObservationWithRowsAndStatus() {
        startHome();

        // All three case types share this screen, and each is checked for rows that its own form
        // fills, such as Coaching Provided for an observation.
        IssueDetail violation = open(Violation.getById(102));
        assertEquals("OVERDUE", status(violation));
        assertEquals("Extension cords running through standing water on P1.", row(violation, "Additional Information"));
        assertEquals("Parking Garage", row(violation, "Building"));
        assertEquals("2001 - Maria Lopez", row(violation, "Employee"));

        IssueDetail recognition = open(Recognition.getById(201));
        assertEquals("OPEN", status(recognition));
        assertEquals("Kept the work area clean and organized all week.", row(recognition, "Additional Information"));

        IssueDetail observation = open(Observation.getById(401));
        assertEquals("OPEN", status(observation));
        assertEquals("Sarah Mitchell", row(observation, "Coaching Provided"));
        assertEquals("Level 2", row(observation, "Floor"));
    }

    @Test
    public void closeOnlineClosesTheCaseOnTheService() {
        HomeActivity home = startHome();
        IssueDetail detail = open(Violation.getById(101));

        shadowOf(detail).clickMenuItem(R.id.action_close);
        // The close runs asynchronously, and the label switching to CLOSED marks the service's
        // reply.
        waitFor("the close reply", () -> status(detail).equals("CLOSED"));

        // Both the service's record and the local row are checked, so a close that updates only
        // one side fails.
        assertEquals(2, serviceCase(101).get("app_case_status_id").getAsInt());
        assertEquals(2, Violation.getById(101).getAppCaseStatusId());
        // Once the case is closed, the Close item is hidden.
        assertFalse(shown(detail, R.id.action_close));

        shadowOf(open(Recognition.getById(201))).clickMenuItem(R.id.action_close);
        waitFor("the recognition closed", () -> Recognition.getById(201).getAppCaseStatusId() == 2);

        // Back on Home, offline so that no sync refills it, the list shows the case closed.
        setOnline(false);
        // A pause and a resume is what makes Home refill its list from the database.
        getInstrumentation().callActivityOnPause(home);
        getInstrumentation().callActivityOnResume(home);
        ListView list = home.findViewById(R.id.listTabAll);
        // Polls until the row for case 101 appears with status 2; while the row is missing the
        // condition is false, so a list that is still empty keeps the test waiting.
        waitFor("the refilled list", () -> {
            for (int i = 0; i < list.getCount(); i++)
                if (((Issue) list.getItemAtPosition(i)).get_id() == 101) return ((Issue) list.getItemAtPosition(i)).getAppCaseStatusId() == 2;
            return false;
        });
    }

    @Test
    public void closeOfflineIsQueuedAndSentByTheNextSync() {
        HomeActivity home = startHome();
        setOnline(false);
        IssueDetail detail = open(Observation.getById(401));

        shadowOf(detail).clickMenuItem(R.id.action_close);

        // Offline, the close is applied to the local row without waiting for the service, so these
        // are checked at once.
        assertEquals("CLOSED", status(detail));
        assertEquals(2, Observation.getById(401).getAppCaseStatusId());
        // The queued draft records the case id together with the close type.
        assertEquals(401, DraftCase.getAllDraftCasesWithUpdateId(DraftCase.TYPE_CLOSE).get(0).getApp_case_id());
        // getLastId must return the id of the one draft that was just queued.
        assertEquals(DraftCase.getAllDraftCases().get(0).getId().intValue(), DraftCase.getLastId());
        // The service keeps status 1 until a sync sends the draft.
        assertEquals(1, serviceCase(401).get("app_case_status_id").getAsInt());

        setOnline(true);
        // The sync sends the queued drafts, and the empty queue afterwards means that a later sync
        // will not send them again.
        sync(home);
        assertEquals(2, serviceCase(401).get("app_case_status_id").getAsInt());
        assertTrue(DraftCase.getAllDraftCases().isEmpty());
    }

    @Test
    public void aClosedObservationIsMailedAsAnObservation() {
        startHome();
        IssueDetail detail = open(Observation.getById(401));

        shadowOf(detail).clickMenuItem(R.id.action_close);
        waitFor("the close reply", () -> status(detail).equals("CLOSED"));
        shadowOf(detail).clickMenuItem(R.id.action_email);

        // The mail for a closed observation uses the observation form's wording, "Coaching
        // Provider".
        assertTrue(shadowOf(detail).getNextStartedActivity().getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Coaching Provider"));
    }

    @Test
    public void aCaseClosedOfflineTakesNoMoreCommentsOrPhotos() {
        startHome();
        setOnline(false);
        IssueDetail detail = open(Violation.getById(101));

        shadowOf(detail).clickMenuItem(R.id.action_close);

        shadowOf(detail).clickMenuItem(R.id.action_comment);
        // getBooleanExtra defaults to true here, so false means that the screen passed false
        // explicitly.
        assertFalse(shadowOf(detail).getNextStartedActivity().getBooleanExtra("add_comment", true));
        shadowOf(detail).clickMenuItem(R.id.action_attach);
        assertFalse(shadowOf(detail).getNextStartedActivity().getBooleanExtra("add_attachment", true));
    }

    @Test
    public void reassignOnlineAssignsThePickedEmployeeOnTheService() {
        startHome();
        IssueDetail detail = open(Violation.getById(101));

        pick(detail, "1002 - David Chen");
        // Picking "1002 - David Chen" must set creator id 2, both locally and on the service.
        waitFor("the assign reply", () -> Violation.getById(101).getCreatorId() == 2);

        assertEquals(2, serviceCase(101).get("creator_id").getAsLong());
        assertEquals("1002 - David Chen", row(detail, "Created By"));

        pick(open(Recognition.getById(201)), "1002 - David Chen");
        waitFor("the recognition assigned", () -> Recognition.getById(201).getCreatorId() == 2);
    }

    @Test
    public void aReassignTheServiceRefusesChangesNothing() {
        startHome();
        // The test expects the service to refuse any request that carries this token.
        prefs.edit().putString("token", "expired").commit();
        IssueDetail detail = open(Violation.getById(101));

        pick(detail, "1002 - David Chen");
        waitFor("the error", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Error while Reassigning the issue.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));

        // After the refusal the local creator stays 1, the row keeps the first employee, and Home
        // is not flagged for a refresh.
        assertEquals(1, Violation.getById(101).getCreatorId());
        assertEquals("1001 - Sarah Mitchell", row(detail, "Created By"));
        assertFalse(HomeActivity._needToRefreshApp);
    }

    @Test
    public void reassignOfflineIsQueuedAndSentByTheNextSync() {
        HomeActivity home = startHome();
        setOnline(false);
        IssueDetail detail = open(Recognition.getById(201));

        pick(detail, "1002 - David Chen");

        // Offline, the reassign applies to the local row at once, while the service keeps creator
        // 1 until the sync.
        assertEquals(2, Recognition.getById(201).getCreatorId());
        assertEquals(201, DraftCase.getAllDraftCasesWithUpdateId(DraftCase.TYPE_REASSIGN).get(0).getApp_case_id());
        assertEquals(1, serviceCase(201).get("creator_id").getAsLong());

        setOnline(true);
        sync(home);
        assertEquals(2, serviceCase(201).get("creator_id").getAsLong());
        assertTrue(DraftCase.getAllDraftCases().isEmpty());
    }

    @Test
    public void menuFollowsTheCaseAndTheJobsite() {
        startHome();

        IssueDetail open = open(Violation.getById(101));
        assertTrue(shown(open, R.id.action_close));
        assertTrue(shown(open, R.id.action_reassign));
        assertTrue(shown(open, R.id.action_attach));
        assertTrue(shown(open, R.id.action_send_newsflash));
        assertFalse(shown(open, R.id.action_share));

        // A closed case on a jobsite without photos, seen with that jobsite selected.
        prefs.edit().putLong("jobsite", 2).commit();
        IssueDetail closed = open(Violation.getById(103));
        assertFalse(shown(closed, R.id.action_close));
        assertFalse(shown(closed, R.id.action_attach));
        assertFalse(shown(closed, R.id.action_send_newsflash));

        // A case made offline and not yet uploaded, seen by a user whose role sends no newsflash.
        prefs.edit().putLong("jobsite", 1).commit();
        // These edits go straight to the tables, so the next open reads them without any sync.
        SQLiteUtils.execSql("UPDATE violation SET is_created = 1 WHERE id = 102");
        SQLiteUtils.execSql("UPDATE profile SET role = 'wt employee'");
        IssueDetail offline = open(Violation.getById(102));
        assertFalse(shown(offline, R.id.action_reassign));
        assertFalse(shown(offline, R.id.action_send_newsflash));

        // A user whose profile has no role.
        SQLiteUtils.execSql("UPDATE profile SET role = NULL");
        // A NULL role must hide News Flash just as the 'wt employee' role does.
        assertFalse(shown(open(Violation.getById(101)), R.id.action_send_newsflash));
    }

    @Test
    public void emailHandsAMailtoIntentWithTheCase() {
        startHome();
        IssueDetail detail = open(Violation.getById(101));

        shadowOf(detail).clickMenuItem(R.id.action_email);

        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // ACTION_SENDTO with a bare "mailto:" leaves the recipient open. The subject joins status,
        // type and building: OPEN, VIOLATION and North Tower give "OPEN VIOLATION at North Tower".
        assertEquals("mailto:", mail.getDataString());
        assertEquals("OPEN VIOLATION at North Tower", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString()
                .contains("Open floor edge without guardrail near the east stairwell."));
    }

    @Test
    public void newsflashIsSentToTheService() {
        startHome();
        IssueDetail detail = open(Violation.getById(101));

        shadowOf(detail).clickMenuItem(R.id.action_send_newsflash);

        waitFor("the newsflash reply", () -> "News Flash was sent successfully".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks the employee in Reassign's SpinnerDialog and presses OK. */
    private static void pick(IssueDetail detail, String employee) {
        shadowOf(detail).clickMenuItem(R.id.action_reassign);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner spinner = dialog.findViewById(R.id.dialog_spinner);
        // Selects the row whose text equals the employee; if none matches, the selection stays as
        // it was and the assertion below fails.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).equals(employee)) spinner.setSelection(i);
        assertEquals(employee, spinner.getSelectedItem());
        // OK sends the reassign with the employee now selected.
        dialog.findViewById(R.id.dialogOK).performClick();
    }
}
