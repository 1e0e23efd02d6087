/*
 * Tests of the alert popup for in-progress incidents, which appears after a sync and shows a close
 * countdown. They also cover the notification bell and its badge. The tests read the home list's
 * case ids and the visibility of the tabs, update strip, close button and countdown.
 */
package com.jalmebex.whitingturner;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jalmebex.whitingturner.views.HomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlertsTest extends HomeScreens {

    @Test
    public void inProgressIncidentsPopUpAfterTheSyncAndTheBellListsThem() {
        openHome(-1);
        ListView list = home.findViewById(R.id.listTabAll);
        TextView countdown = home.findViewById(R.id.countdownTimer);
        // The popup lists only the in-progress case 301 and hides the tabs and Close until the
        // countdown ends.
        waitFor("the popup", () -> countdown.isShown() && caseIds(list).equals(ids(301)));
        assertTrue(countdown.getText().toString().matches("You can close the popup in \\d+ second\\(s\\)"));
        assertEquals(View.GONE, home.findViewById(R.id.tabs).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.close).getVisibility());
        // Showing the popup records its time in alertscreen; the next test relies on that pref for
        // the one-day rule.
        assertFalse(prefs.getString("alertscreen", "").isEmpty());

        // Eleven simulated seconds run out the countdown, after which Close can be used.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(View.GONE, countdown.getVisibility());
        close();

        TextView badge = home.findViewById(R.id.notification_badge);
        assertEquals("1", badge.getText().toString());
        home.findViewById(R.id.action_notification).performClick();
        waitFor("the bell's list", () -> caseIds(list).equals(ids(301)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.close).getVisibility());
        close();
    }

    @Test
    public void theSyncPopsUpOnlyWhenADayHasPassedSinceTheLastPopup() {
        openHome(23);
        ListView list = home.findViewById(R.id.listTabAll);
        // openHome(23) gives no popup, so the plain list of six cases shows.
        waitFor("the plain list", () -> caseIds(list).size() == 6);
        assertEquals(View.GONE, home.findViewById(R.id.countdownTimer).getVisibility());

        // Moving the last popup back 25 hours, past one day, makes the next manual sync pop up
        // again.
        prefs.edit().putString("alertscreen", hoursAgo(25)).commit();
        home.findViewById(R.id.updateBtn).performClick();
        waitFor("the popup", () -> home.findViewById(R.id.countdownTimer).isShown() && caseIds(list).equals(ids(301)));
    }

    @Test
    public void theBadgeCountsOnlyTheDefaultJobsitesInProgressIncidents() {
        prefs.edit().putInt("init", 1).commit();
        // jwalker's default jobsite is 2, and the badge stays at 0 because that jobsite has no
        // in-progress incidents.
        signIn("jwalker@example.com", "walker456");
        home = Robolectric.setupActivity(HomeActivity.class);
        waitFor("the first sync", () -> !prefs.getString("last_update", "").isEmpty());
        assertEquals(2, prefs.getLong("jobsite", 0));
        assertEquals("0", ((TextView) home.findViewById(R.id.notification_badge)).getText().toString());
    }

    /** Taps Close: the plain list and the update strip come back. */
    private void close() {
        home.findViewById(R.id.close).performClick();
        // Six rows is the plain list these tests expect once the popup is gone.
        waitFor("the plain list", () -> caseIds(home.findViewById(R.id.listTabAll)).size() == 6);
        assertEquals(View.VISIBLE, home.findViewById(R.id.tabs).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.updateBtn).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.close).getVisibility());
    }
}
