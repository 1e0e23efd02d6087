/*
 * Tests the home screen's navigation drawer through HomeScreens' openHome and drawer(index). Each
 * row puts its section fragment in the container and sets the action bar title, and the profile,
 * about and log sections show the stored user, app and rejected-upload data.
 */
package com.jalmebex.whitingturner;

import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.jalmebex.whitingturner.model.User;
import com.jalmebex.whitingturner.model.Violation;
import com.jalmebex.whitingturner.views.About;
import com.jalmebex.whitingturner.views.EmployeesView;
import com.jalmebex.whitingturner.views.Jobsites;
import com.jalmebex.whitingturner.views.Log;
import com.jalmebex.whitingturner.views.Observations;
import com.jalmebex.whitingturner.views.ProfileDetail;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DrawerSectionsTest extends HomeScreens {

    @Test
    public void eachRowOpensItsSectionWithItsTitle() {
        openHome(0);
        // Each entry is a drawer index, the fragment class it must show, and the expected title.
        Object[][] rows = {{2, ProfileDetail.class, "Profile"}, {3, Jobsites.class, "Jobsites"},
                {4, EmployeesView.class, "Employees"}, {5, Log.class, "Log"}, {6, About.class, "About"}};
        for (Object[] row : rows) {
            drawer((Integer) row[0]);
            assertEquals(row[1], section().getClass());
            assertEquals(row[2], home.getSupportActionBar().getTitle().toString());
        }
        // Row 1 leads back to the home section, Observations.
        drawer(1);
        assertEquals(Observations.class, section().getClass());
        // Back home, the bar holds the home menu once, with the bell shown.
        idle();
        Menu menu = ((Toolbar) home.findViewById(R.id.action_bar)).getMenu();
        // Back home, the bar must hold seven items, so the home menu has not been added a second
        // time.
        assertEquals(7, menu.size());
        assertTrue(menu.findItem(R.id.action_notification).getActionView().isShown());
    }

    @Test
    public void profileAboutAndLogShowTheStoredData() {
        openHome(0);
        // A violation reported offline on an employee whom the service no longer knows.
        new User(999, 1, "", 6, "", "", "", "", "", "", "9999", 2, 0).save();
        new Violation(900001, 1, "2024-05-02 10:00:00", 1, "2024-05-02 10:00:00", 999, 2, 1, 1, 1, 1, 3, 1,
                "Rejected offline report", 1, 900001, 0, "2024-05-09 00:00:00", 1, 0, 0, 0, "Mobile - Android").save();
        // Clearing last_update lets the wait below see the new sync finish.
        prefs.edit().remove("last_update").commit();
        home.findViewById(R.id.updateBtn).performClick();
        waitFor("the upload and sync", () -> !prefs.getString("last_update", "").isEmpty());

        drawer(2);
        assertEquals("Sarah Mitchell", text(R.id.profileName));
        assertEquals("smitchell@example.com", text(R.id.profileEmail));
        assertEquals("1001", text(R.id.profileEmployee));
        drawer(6);
        assertEquals("Site Safety", text(R.id.aboutAppName));
        assertEquals("Version 20", text(R.id.aboutVersion));
        drawer(5);
        // After the upload and sync, the log lists only violation 900001, the report the service
        // would not accept.
        assertEquals(ids(900001), caseIds(home.findViewById(R.id.logList)));
    }

    private Fragment section() {
        // The current section is whichever fragment sits in the container.
        return home.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
