/*
 * Checks that each way the home screen starts a sync (the update button, the pull-to-refresh
 * listener, and a pause followed by a resume) uploads work stored offline and then writes
 * last_update and the update label. It also checks that a sync which cannot reach the service
 * closes its dialog and the Preloader, and that an upload with nothing pending still hands over to
 * the Synchronizer. openHome and home come from HomeScreens, and syncAfter gives every trigger the
 * same wait and check.
 */
package com.jalmebex.whitingturner;

import android.util.Base64;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalmebex.whitingturner.asynctask.Synchronizer;
import com.jalmebex.whitingturner.asynctask.UploadUnsyncIssues;
import com.jalmebex.whitingturner.model.Comment;
import com.jalmebex.whitingturner.views.Preloader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import standin.SafetyWebService;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SyncTest extends HomeScreens {

    @Test
    public void buttonPullAndComingBackUploadOfflineWorkThenSync() throws Exception {
        openHome(0);
        // A comment written offline, as NewComment stores it.
        Comment.saveInLocal(0, 1, Base64.encodeToString("Guardrail fixed".getBytes(), Base64.DEFAULT), 1, 101, 1);

        syncAfter(() -> home.findViewById(R.id.updateBtn).performClick());
        assertEquals("Guardrail fixed", service.comments(101).get(service.comments(101).size() - 1).get("comment").getAsString());
        // After the upload, no comment may remain marked as unsynced in the local database.
        assertTrue(Comment.getUnsyncComments().isEmpty());

        // Robolectric draws no frames, so the spinner's animation that would call TabHome's
        // refresh listener at its end never ends: call the listener as it would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // mListener is private in SwipeRefreshLayout, so it is read by reflection and depends on
        // that field name.
        listener.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener pull = (SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.pullToRefresh));
        syncAfter(pull::onRefresh);

        // The third trigger is a pause followed by a resume of the home screen.
        syncAfter(() -> {
            getInstrumentation().callActivityOnPause(home);
            getInstrumentation().callActivityOnResume(home);
        });
    }

    @Test
    public void aSyncThatCannotReachTheServiceClosesItsDialog() {
        openHome(0);
        // The port is kept so that the service restarted at the end takes the same one, which the
        // app's URLs still name.
        int port = service.getPort();
        service.stop();
        // As on a first sync, which also shows the full-screen Preloader.
        prefs.edit().remove("init").commit();
        Preloader screen = Robolectric.buildActivity(Preloader.class).setup().get();
        home.findViewById(R.id.updateBtn).performClick();
        // Both must hold: the sync's latest dialog is closed, and the Preloader has finished.
        waitFor("the sync to give up", () -> !ShadowDialog.getLatestDialog().isShowing() && screen.isFinishing());
        // Preloader keeps its screen and progress bar in static fields, which outlive this test,
        // so they are set to null here.
        Preloader.activity = null;
        Preloader.progressBig = null;
        // A new service on the same port gives ServiceTest.stopService a running service to stop.
        service = SafetyWebService.start(port);
    }

    @Test
    public void anUploadWithNothingPendingGoesOnToTheSync() {
        openHome(0);
        ViewGroup root = (ViewGroup) home.getWindow().getDecorView();
        String token = prefs.getString("token", "");
        // The Synchronizer is passed as the step that runs once the upload is done; with nothing
        // to upload, the wait below shows that it still ran.
        syncAfter(() -> new UploadUnsyncIssues(home, root, token, new Synchronizer(home, root, token)).uploadStart());
    }

    /** Clears the last update, runs the trigger and waits until the sync has written it again. */
    private void syncAfter(Runnable trigger) {
        TextView updateText = home.findViewById(R.id.updateText);
        // Both the stored value and the label are cleared first, so the wait can end only on
        // values that this sync wrote.
        prefs.edit().remove("last_update").commit();
        updateText.setText("");
        trigger.run();
        waitFor("the sync", () -> !prefs.getString("last_update", "").isEmpty());
        // The label is "Update:" followed by four spaces and the stored value.
        assertEquals("Update:    " + prefs.getString("last_update", ""), updateText.getText().toString());
    }
}
