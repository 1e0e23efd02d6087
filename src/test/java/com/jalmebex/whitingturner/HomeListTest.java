/*
 * Tests the home list's All and Recent segments, tapping a case, the closed icon of a final
 * incident, and search. The list is read through HomeScreens' caseIds, and a tap's intent through
 * started, which must name IncidentDetail or IssueDetail and carry the case in its extra. Results
 * load off the main thread, so each check waits with waitFor before reading the list.
 */
package com.jalmebex.whitingturner;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.activeandroid.util.SQLiteUtils;
import com.jalmebex.whitingturner.model.IncidentNew;
import com.jalmebex.whitingturner.model.Violation;
import com.jalmebex.whitingturner.views.IncidentDetail;
import com.jalmebex.whitingturner.views.IssueDetail;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeListTest extends HomeScreens {

    @Test
    public void allAndRecentListTheJobsiteCasesAndATapOpensTheCase() {
        openHome(0);
        ListView list = home.findViewById(R.id.listTabAll);
        // Jobsite 1's violations, recognition, incident and observations; 103, 202 and 302 are jobsite 2's.
        waitFor("all cases", () -> caseIds(list).equals(ids(101, 102, 201, 301, 401, 402)));

        home.findViewById(R.id.segRecent).performClick();
        // Recent keeps only today's cases, here 101, 201 and 301.
        waitFor("today's cases", () -> caseIds(list).equals(ids(101, 201, 301)));
        tapCase(list, 301);
        Intent incident = started(IncidentDetail.class);
        // An incident's intent carries the case under the "incidentnew" extra, and a violation's
        // under "issue".
        assertEquals(301, ((IncidentNew) incident.getSerializableExtra("incidentnew")).get_id());

        home.findViewById(R.id.segAll).performClick();
        waitFor("all cases again", () -> caseIds(list).size() == 6);
        tapCase(list, 102);
        assertEquals(102, ((Violation) started(IssueDetail.class).getSerializableExtra("issue")).get_id());
    }

    @Test
    public void aCaseIsRecentWhenTheRecentSegmentListsIt() {
        openHome(0);
        ListView list = home.findViewById(R.id.listTabAll);
        waitFor("all cases", () -> caseIds(list).size() == 6);
        for (int i = 0; i < list.getCount(); i++) {
            // Only rows of view type 0 are cast to Issue, and all other rows are skipped.
            if (list.getAdapter().getItemViewType(i) != 0) continue;
            Issue issue = (Issue) list.getItemAtPosition(i);
            // The message names the case, so a failure shows which case has the wrong recent flag.
            assertEquals("case " + issue.get_id(), ids(101, 201, 301).contains(issue.get_id()), issue.getIsRecent());
        }
        // Maria Lopez (user 3) is the affected employee of incident 301.
        assertEquals(301, IncidentNew.getIncidentsByJobsiteAndAFEmp(1L, 3L).get(0).get_id());
    }

    @Test
    public void aFinalIncidentShowsTheClosedIcon() {
        openHome(0);
        // Sets incident 301's status id to 5 directly in the table, before the list is read.
        SQLiteUtils.execSql("UPDATE incidentnew SET incident_status_id = 5 WHERE id = 301");
        ListView list = home.findViewById(R.id.listTabAll);
        home.findViewById(R.id.segRecent).performClick();
        waitFor("today's cases", () -> caseIds(list).equals(ids(101, 201, 301)));

        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 0 && ((Issue) list.getItemAtPosition(i)).get_id() == 301) {
                ImageView icon = list.getAdapter().getView(i, null, list).findViewById(R.id.iconStatusAll);
                // The icon must be built from the closed drawable's resource id.
                assertEquals(R.drawable.icon_closed, shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
        }
    }

    @Test
    public void searchFiltersFromThreeLettersAndClosingRestoresTheList() {
        openHome(0);
        ListView list = home.findViewById(R.id.listTabAll);
        waitFor("all cases", () -> caseIds(list).size() == 6);
        MenuItem item = ((Toolbar) home.findViewById(R.id.action_bar)).getMenu().findItem(R.id.action_search);
        item.expandActionView();
        SearchView search = (SearchView) item.getActionView();
        idle();
        // The expanded search view must have a width, so the bell does not take all the room.
        assertTrue("the bell leaves the search room", search.getWidth() > 0);

        search.setQuery("la", false);
        idle();
        // Two letters do not filter, so all six cases stay.
        assertEquals(6, caseIds(list).size());
        search.setQuery("lad", false);
        // From three letters on the list filters, and "lad" leaves observation 402 alone.
        waitFor("the ladder observation alone", () -> caseIds(list).equals(ids(402)));

        search.findViewById(R.id.search_close_btn).performClick();
        waitFor("the whole list", () -> caseIds(list).size() == 6);
        // Closing the search also clears the static filter text.
        assertEquals("", com.jalmebex.whitingturner.views.HomeActivity.filterMenuWith);
    }
}
