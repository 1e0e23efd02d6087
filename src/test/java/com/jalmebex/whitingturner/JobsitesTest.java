/*
 * Tests the jobsites screen, reached through drawer row 3 because row 0 is the drawer's header.
 * Tapping a jobsite makes it the default, online through the service and offline from the stored
 * data. Both tests open Home through HomeScreens and use the latest dialog to tell when the
 * request has ended.
 */
package com.jalmebex.whitingturner;

import android.app.ProgressDialog;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.activeandroid.query.Delete;
import com.jalmebex.whitingturner.model.Contractor;
import com.jalmebex.whitingturner.model.User;
import com.jalmebex.whitingturner.model.Violation;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JobsitesTest extends HomeScreens {

    @Test
    public void aTapMakesTheJobsiteTheDefaultAndReloadsItsData() {
        openHome(0);
        drawer(3);
        ListView list = home.findViewById(R.id.list_jobsites);
        assertEquals("Harbor Point Tower", list.getItemAtPosition(0));
        assertEquals("Riverside Medical Center", list.getItemAtPosition(1));
        // The stored cases, contractors and users are cleared, so the counts below can only come
        // from the reload for the tapped jobsite.
        new Delete().from(Violation.class).execute();
        new Delete().from(Contractor.class).execute();
        new Delete().from(User.class).execute();

        // Searched first, so the tapped row is the first of the filtered list.
        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.action_bar)).getMenu().findItem(R.id.searchjobsites).getActionView();
        search.setQuery("river", false);
        // Searching "river" leaves a single row, so position 0 is the jobsite to tap.
        waitFor("the filtered list", () -> list.getCount() == 1);
        assertEquals("Riverside Medical Center", list.getItemAtPosition(0));
        tap(list, 0);
        waitFor("cases, parameters and users", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The service and the prefs must both record jobsite 2 as the default.
        assertEquals(2, service.findUser("smitchell@example.com").get("default_jobsite").getAsLong());
        assertEquals(2, prefs.getLong("jobsite", 0));
        assertEquals(3, Violation.getAll().size());
        assertEquals(2, Contractor.getAllContractorByJobsite(2L).size());
        assertEquals(4, User.getAll().size());
    }

    @Test
    public void offlineATapFallsBackToTheStoredData() {
        openHome(0);
        drawer(3);
        ListView list = home.findViewById(R.id.list_jobsites);
        // With no active network the tap's request fails.
        offline();

        tap(list, 1);
        waitFor("the failed request", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, prefs.getLong("jobsite", 0));
        // The latest alert is still the progress dialog, so the failed request raised no error
        // while contractors were stored for jobsite 2.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);

        // With no contractors stored for the jobsite there is no data to fall back to.
        new Delete().from(Contractor.class).execute();
        tap(list, 0);
        waitFor("the alert", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("No data found for this jobsite. Due to network issue. Please try again",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // After this tap the stored jobsite is 1.
        assertEquals(1, prefs.getLong("jobsite", 0));
    }
}
