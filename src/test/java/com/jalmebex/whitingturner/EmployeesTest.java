/*
 * Tests the Employees section, drawer row 4. It lists the jobsite's employees and contractors in
 * two tabs and refills the employee list after the User rows are deleted, both from the download
 * item and from a pull-to-refresh. It also covers the search filter, two overlapping loads and
 * their progress dialogs, the message shown when a download fails, and SyncUsers keeping one user
 * on several jobsites.
 */
package com.jalmebex.whitingturner;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.jalmebex.whitingturner.model.User;
import com.jalmebex.whitingturner.views.TabEmployee;
import com.jalmebex.whitingturner.synchronizers.SyncUsers;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EmployeesTest extends HomeScreens {

    /**
     * Rows show the name followed by the badge number in brackets, in this order.
     */
    private static final List<String> EMPLOYEES = Arrays.asList("David Chen (1002)", "Maria Lopez (2001)", "Sarah Mitchell (1001)");

    @Test
    public void tabsListTheJobsitePeopleAndDownloadOrPullFetchesTheUsers() throws Exception {
        openHome(0);
        drawer(4);
        ListView employees = home.findViewById(R.id.listEmployees);
        ListView contractors = home.findViewById(R.id.listContractors);
        waitFor("the employees", () -> rows(employees).equals(EMPLOYEES));
        waitFor("the contractors", () -> rows(contractors).equals(
                Arrays.asList("Apex Electrical LLC", "Bayside Concrete Inc.", "Summit Builders Inc.")));

        // Deleting every local user means only a fresh download can fill the list again.
        new Delete().from(User.class).execute();
        shadowOf(home).clickMenuItem(R.id.action_download);
        waitFor("the downloaded employees", () -> rows(home.findViewById(R.id.listEmployees)).equals(EMPLOYEES));

        new Delete().from(User.class).execute();
        // As in SyncTest: the spinner's animation that would call the listener never ends here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.pullToRefresh))).onRefresh();
        waitFor("the pulled employees", () -> rows(home.findViewById(R.id.listEmployees)).equals(EMPLOYEES));

        SearchView search = (SearchView) ((Toolbar) home.findViewById(R.id.action_bar)).getMenu().findItem(R.id.searchdos).getActionView();
        // "lopez" matches "Maria Lopez (2001)", so the filter ignores case, and no contractor
        // matches.
        search.setQuery("lopez", false);
        waitFor("the filtered lists", () -> rows(home.findViewById(R.id.listEmployees)).equals(Arrays.asList("Maria Lopez (2001)"))
                && rows(contractors).isEmpty());
    }

    @Test
    public void aLoadOverlappingTheNextOneLeavesNoDialogOpen() {
        openHome(0);
        // Holding the database keeps the first load running while the tab's view is made again.
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        db.beginTransaction();
        drawer(4);
        // Keeps the first load's dialog from the static field before the tab's view is made again.
        ProgressDialog first = TabEmployee.mProgressDialog;
        drawer(2);
        drawer(4);
        // Ending the transaction releases both loads.
        db.endTransaction();

        waitFor("the employees", () -> rows(home.findViewById(R.id.listEmployees)).equals(EMPLOYEES));
        waitFor("both loads", () -> !TabEmployee.mProgressDialog.isShowing());
        // The second load's dialog replaced the first in the static field, and the first dialog
        // must be closed as well.
        assertFalse(first == TabEmployee.mProgressDialog || first.isShowing());
    }

    @Test
    public void aFailedDownloadShowsTheServiceMessage() {
        openHome(0);
        // With an expired token the service's reply is the message SESSION_ERR, which the alert
        // shows.
        prefs.edit().putString("token", "expired").commit();
        drawer(4);
        shadowOf(home).clickMenuItem(R.id.action_download);
        // Progress dialogs are skipped, so the wait ends only on the error alert.
        waitFor("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals("SESSION_ERR", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aUserListedOnSeveralJobsitesIsKeptOnEachOfThem() {
        openHome(0);
        // The data lists user 4 on jobsites 1 and 2, with no user rows in the same payload.
        SyncUsers.insertData("{\"users_data\": [], \"user_jobsites\": [{\"user_id\": 4, \"id\": 1}, {\"user_id\": 4, \"id\": 2}]}");
        assertTrue(User.getAllEmployeesByJobsiteWithBadges(1L).contains("James Walker (3001)"));
        assertTrue(User.getAllEmployeesByJobsiteWithBadges(2L).contains("James Walker (3001)"));
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // A list with no adapter yet yields an empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add((String) list.getItemAtPosition(i));
        }
        return rows;
    }
}
