/*
 * Tests what happens as the app's first screens start: a stored VERSION_CODE that logs the user
 * out, a newer service version that asks for an update, the sync screen's slideshow after the
 * screen is destroyed, and the first sync filling the database and the home list. Each test signs
 * in through ServiceTest, starts activities with Robolectric, and polls with waitFor until work
 * posted to the looper has finished. Preloader keeps static fields, which the @After hook clears
 * so that a screen from one test cannot be seen by the next.
 */
package com.jalmebex.whitingturner;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.activeandroid.query.Select;
import com.jalmebex.whitingturner.model.IncidentNew;
import com.jalmebex.whitingturner.model.Observation;
import com.jalmebex.whitingturner.model.Profile;
import com.jalmebex.whitingturner.model.Recognition;
import com.jalmebex.whitingturner.model.Violation;
import com.jalmebex.whitingturner.views.EmployeeTypeActivity;
import com.jalmebex.whitingturner.views.HomeActivity;
import com.jalmebex.whitingturner.views.Preloader;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Set;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeStartTest extends ServiceTest {

    /**
     * Preloader.activity and progressBig are static and would outlive this test's activity, so
     * they are nulled after each test.
     */
    @After
    public void forgetThePreloader() {
        Preloader.activity = null;
        Preloader.progressBig = null;
    }

    @Test
    public void anOldVersionCodeLogsOut() {
        signIn("smitchell@example.com", "safety123");
        // The token is read before the logout removes it, so the test can later ask the service
        // whether it still accepts it.
        String token = prefs.getString("token", "");
        // The assertions below show that a stored VERSION_CODE of 19 makes HomeActivity log out as
        // it starts.
        prefs.edit().putInt("VERSION_CODE", 19).commit();

        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        waitFor("the logout", home::isFinishing);

        // The logout must also end the session on the service, not only clear the prefs.
        assertTrue(AccountTest.refused(service, token));
        assertFalse(prefs.contains("token") || prefs.contains("login"));
        // The launcher is started for a result, so it is read with getNextStartedActivityForResult
        // rather than getNextStartedActivity.
        assertEquals(EmployeeTypeActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void anOldVersionCodeLogsOutThroughAPause() {
        signIn("smitchell@example.com", "safety123");
        prefs.edit().putInt("VERSION_CODE", 19).commit();

        // Drives the activity through a pause and a resume after setup; the logout must still
        // complete on this path.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().pause().resume().get();
        waitFor("the logout", home::isFinishing);

        assertFalse(prefs.contains("token") || prefs.contains("login"));
    }

    @Test
    public void theSyncScreenStopsItsSlideshowWhenDestroyed() {
        ActivityController<Preloader> controller = Robolectric.buildActivity(Preloader.class).setup();
        // The activity is destroyed before its drawable is cleared, so an image that comes back
        // could only come from a slideshow still running.
        controller.pause().stop().destroy();
        controller.get().gallery.setImageDrawable(null);

        // Three seconds of looper time lets any pending slideshow step run; a null drawable
        // afterwards shows that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertNull(controller.get().gallery.getDrawable());
    }

    @Test
    public void aNewerServiceVersionAsksForTheUpdate() {
        // The service's version is set before sign-in; the test expects it to be newer than the
        // app's, so Home asks for an update.
        service.setVersion(3);
        signIn("smitchell@example.com", "safety123");

        Robolectric.setupActivity(HomeActivity.class);
        waitFor("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update", shadowOf(dialog).getTitle());
        assertTrue(dialog.isShowing());
        // No notification means that the sync did not start while the update is pending.
        assertTrue("no sync", shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
    }

    @Test
    public void theFirstSyncFillsTheDatabaseAndTheHomeList() {
        signIn("smitchell@example.com", "safety123");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Home starts the Preloader after asynchronous work, so the started intent is polled for
        // rather than read at once.
        waitFor("the preloader", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent preloader = shadowOf(home).getNextStartedActivity();
        assertEquals(Preloader.class.getName(), preloader.getComponent().getClassName());
        // Robolectric does not run an activity that another one starts, so the Preloader is built
        // from the intent that Home sent.
        Preloader screen = Robolectric.buildActivity(Preloader.class, preloader).setup().get();
        // last_update is written when the sync ends, so a non-empty value marks that the sync is
        // complete.
        waitFor("the first sync", () -> !prefs.getString("last_update", "").isEmpty());

        assertTrue(screen.isFinishing());
        assertEquals(1, prefs.getInt("init", 0));
        assertEquals("smitchell@example.com", Profile.getOne()._email);
        // The four case tables are summed so the total can match the service's case count; a case
        // missing from, or doubled in, any table breaks the equality.
        int stored = new Select().from(Violation.class).execute().size() + new Select().from(Recognition.class).execute().size()
                + new Select().from(Observation.class).execute().size() + new Select().from(IncidentNew.class).execute().size();
        assertEquals(service.cases().size(), stored);

        // The first sync of the day lists the jobsite's incidents in progress; once its countdown
        // is over, closing it shows all the jobsite's cases.
        waitFor("the alert list", () -> list(home) != null && list(home).getAdapter() != null);
        ListView list = list(home);
        assertEquals(Set.of(301L), ids(list.getAdapter()));
        // Eleven seconds of looper time runs out the popup's countdown, after which its close
        // button is visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.VISIBLE, HomeActivity.closeButton.getVisibility());
        HomeActivity.closeButton.performClick();
        waitFor("the home list", () -> ids(list.getAdapter()).size() > 1);
        // The default jobsite 1 of the seed holds buildings 1 and 2.
        assertEquals(Set.of(101L, 102L, 201L, 301L, 401L, 402L), ids(list.getAdapter()));
    }

    private static ListView list(HomeActivity home) {
        return home.findViewById(R.id.listTabAll);
    }

    /**
     * Collects the ids of rows with view type 0 and skips the other types. A null adapter gives an
     * empty set, so waitFor conditions can call this before the list is filled.
     */
    private static Set<Long> ids(ListAdapter adapter) {
        Set<Long> ids = new TreeSet<>();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == 0) {
                ids.add(((Issue) adapter.getItem(i)).get_id());
            }
        }
        return ids;
    }
}
