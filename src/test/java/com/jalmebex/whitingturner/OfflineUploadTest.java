/*
 * Tests the offline queue: cases submitted with the network off are kept locally, and the home
 * screen's update button, pressed once the network is back, uploads them along with queued
 * reassignments, comments and closes. storedOffline and incidentStoredOffline create the queued
 * case, and syncAgain turns the network on and taps update. Each test then waits on the local
 * unsynced flags or on last_update in prefs. Removing last_update before syncAgain lets a test
 * tell the sync that follows the upload from an earlier one. Other tests point the upload at a
 * failing server or at a fresh service that rejects the case, and check what stays queued.
 */
package com.jalmebex.whitingturner;

import android.app.NotificationManager;
import android.util.Base64;

import com.activeandroid.query.Delete;
import com.google.gson.JsonObject;
import com.jalmebex.whitingturner.model.Comment;
import com.jalmebex.whitingturner.model.DraftAttachment;
import com.jalmebex.whitingturner.model.DraftCase;
import com.jalmebex.whitingturner.model.IncidentNew;
import com.jalmebex.whitingturner.model.Observation;
import com.jalmebex.whitingturner.model.User;
import com.jalmebex.whitingturner.model.Violation;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import standin.SafetyWebService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OfflineUploadTest extends NewIssueScreen {

    /** Fills an observation with a photo and, with no network, answers yes to keeping it. */
    private Observation storedOffline() throws IOException {
        open("Observation");
        addPhoto(true, 300, 200);
        fillCase(true, "Crew tied off on level 2");
        network(false);
        submit();
        answerYes();
        // With no network, the first yes on submit leads to this keep-for-later question; its yes
        // stores the case and closes the form.
        assertEquals("Would you like to save current report and submit when data connection is available", message());
        answerYes();
        assertTrue(form.isFinishing());
        assertEquals(1, Observation.getCreatedOffline().size());
        Observation stored = Observation.getCreatedOffline().get(0);
        // The photo is kept as one DraftAttachment under the observation's local id.
        assertEquals(1, DraftAttachment.getAttachmentFromIssue(stored.get_id()).size());
        return stored;
    }

    private void syncAgain() {
        network(true);
        // No idle here; each caller's waitFor does the waiting for the upload and sync.
        home.findViewById(R.id.updateBtn).performClick();
    }

    @Test
    public void aCaseKeptOfflineIsUploadedWithTheQueuedChangesByTheNextSync() throws IOException {
        Observation stored = storedOffline();
        // A reassignment, a comment and a close queued offline, as IssueDetail and NewComment keep them.
        Violation.assignIssue(101, 2);
        DraftCase.saveDraft(101, DraftCase.TYPE_VIOLATION, DraftCase.TYPE_REASSIGN);
        // The comment takes the id after the last stored one, and its text is Base64-encoded
        // before saveInLocal stores it.
        Comment.saveInLocal(Comment.getLastId() + 1, 1, Base64.encodeToString("Rail fixed".getBytes(), Base64.DEFAULT), 0, 101, 1);
        Violation.closeIssue(102);
        DraftCase.saveDraft(102, DraftCase.TYPE_VIOLATION, DraftCase.TYPE_CLOSE);
        prefs.edit().remove("last_update").commit();

        syncAgain();
        // The upload is over once no unsynced observation, draft attachment or unsynced comment
        // remains locally.
        waitFor("the upload", () -> !Observation.issetUnsyncdata() && DraftAttachment.getAllDraftCases().isEmpty()
                && Comment.getUnsyncComments().isEmpty());
        // The newest service case is the uploaded observation.
        JsonObject created = service.cases().get(service.cases().size() - 1);
        assertEquals("Crew tied off on level 2", created.get("additional_information").getAsString());
        long id = created.get("id").getAsLong();
        assertEquals(1, service.attachments(id).size());
        // The local observation now records the service's id as its app case id.
        assertEquals(id, Observation.getById(id).getApp_case_id());
        // The queued reassignment reaches the service: case 101's creator_id becomes 2, as in
        // assignIssue(101, 2).
        assertEquals(2, serviceCase(101).get("creator_id").getAsInt());
        // The queued comment becomes the third comment in case 101's list on the service.
        assertEquals("Rail fixed", service.comments(101).get(2).get("comment").getAsString());
        // The queued close reaches the service as status id 2 on case 102.
        assertEquals(2, serviceCase(102).get("app_case_status_id").getAsInt());
        waitFor("the sync after the upload", () -> !prefs.getString("last_update", "").isEmpty());
    }

    @Test
    public void aSecondUploadInTheSameSessionSendsItsOwnWork() throws IOException {
        storedOffline();
        prefs.edit().remove("last_update").commit();
        syncAgain();
        waitFor("the first upload and sync", () -> !prefs.getString("last_update", "").isEmpty());

        // A comment saved after the first upload and sync must still be sent by a second sync in
        // the same session, as the third comment of case 101.
        Comment.saveInLocal(900, 1, Base64.encodeToString("Rail fixed".getBytes(), Base64.DEFAULT), 0, 101, 1);
        prefs.edit().remove("last_update").commit();
        syncAgain();
        waitFor("the second upload and sync", () -> !prefs.getString("last_update", "").isEmpty());
        assertEquals("Rail fixed", service.comments(101).get(2).get("comment").getAsString());
    }

    /** Fills an incident and, with no network, answers yes to keeping it; returns its IN_… id. */
    private String incidentStoredOffline() {
        open("Incident");
        fillIncident("Load swung over the ramp");
        network(false);
        submit();
        answerYes();
        answerYes();
        // The offline incident's id is held in its platform field.
        return IncidentNew.getCreatedOffline().get(0).getPlatform();
    }

    @Test
    public void anIncidentKeptOfflineIsSentWithItsOwnIdAndListedInProgress() {
        String id = incidentStoredOffline();
        // The id must have the form IN_1_<digits>_Android_Off; the id itself is the failure
        // message.
        assertTrue(id, id.matches("IN_1_\\d+_Android_Off"));

        prefs.edit().remove("last_update").commit();
        syncAgain();
        waitFor("the upload", () -> !IncidentNew.issetUnsyncdata());
        JsonObject created = service.cases().get(service.cases().size() - 1);
        // The service keeps the app-made id as unique_incident_id.
        assertEquals(id, created.get("unique_incident_id").getAsString());
        waitFor("the sync after the upload", () -> !prefs.getString("last_update", "").isEmpty());
        // The created incident must appear in both jobsite incident lists and in the in-progress
        // list for the stored jobsite (0 when none is stored).
        long jobsite = prefs.getLong("jobsite", 0);
        // Recent and All Incidents as ListIssueType fills them, then the in-progress alert's and bell's list.
        for (List<IncidentNew> list : Arrays.asList(IncidentNew.getAllIncidentsByJobsite(1, 1, 1, 1, 0, null, jobsite),
                IncidentNew.getAllIncidentsByJobsite(2, 1, 1, 1, 0, null, jobsite), IncidentNew.getinprogressIncidentsByJobsite(jobsite)))
            assertTrue(list.stream().anyMatch(incident -> incident.get_id() == created.get("id").getAsLong()));
    }

    @Test
    public void anIncidentWhoseAffectedUserIsNotStoredHereIsUploaded() {
        incidentStoredOffline();
        // Deleting every User row leaves the affected user picked in the form unknown locally at
        // upload time.
        new Delete().from(User.class).execute();
        prefs.edit().remove("last_update").commit();
        syncAgain();
        waitFor("the upload and sync", () -> !prefs.getString("last_update", "").isEmpty());
        // After the sync no unsynced incident remains and the newest service case is this one.
        assertFalse(IncidentNew.issetUnsyncdata());
        assertEquals("Load swung over the ramp", service.cases().get(service.cases().size() - 1).get("additional_information").getAsString());
    }

    @Test
    public void aServerErrorEndsTheUploadAndKeepsTheCaseForTheNextSync() throws IOException {
        Observation stored = storedOffline();
        // Port 0 picks a free port; every path answers 500 with a failure body.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            byte[] body = "{\"success\":false,\"error\":\"Internal Server Error\"}".getBytes();
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        // Setting ws.safety.uri to this server is expected to send the sync's requests there
        // instead of the test service.
        System.setProperty("ws.safety.uri", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");

        syncAgain();
        // The upload's dialog closing marks the end of the upload.
        waitFor("the end of the upload", () -> !ShadowDialog.getLatestDialog().isShowing());
        failing.stop(0);
        // is_created stays 1, the queued value, so the case waits for the next sync, and no
        // notification is posted.
        assertEquals(1, Observation.getById(stored.get_id()).getIs_created());
        assertTrue(shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void aCaseTheServiceRejectsMovesToTheLog() throws IOException {
        Observation stored = storedOffline();
        int port = service.getPort();
        // A new service started on the same port replaces the one the case was prepared against;
        // the test expects it to reject the queued observation.
        service.stop();
        service = SafetyWebService.start(port);

        syncAgain();
        waitFor("the upload", () -> !Observation.issetUnsyncdata());
        // A rejected case gets is_created 2 and is listed by getAllObservationsFailed.
        assertEquals(2, Observation.getById(stored.get_id()).getIs_created());
        assertEquals(1, Observation.getAllObservationsFailed().size());
    }
}
