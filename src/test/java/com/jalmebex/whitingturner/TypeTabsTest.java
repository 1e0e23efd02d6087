/*
 * Checks the home screen's type tabs (ViewPager pages 1 to 4) against the seeded data. For each
 * tab it checks the My, Recent and All counts in rows 0 to 2. Tapping the All row must open
 * ListIssueType with the right title, type and section 2, and tapping that list's first case must
 * open the matching detail screen. Row 3 must open NewIssue with the type preset. Further tests
 * check that incidents reported by others appear under Recent and All, that a sync refreshes the
 * observations tab on screen, and that grouping by status gives one section for each status.
 * openHome, home, idle, tap, started, tapCase, caseIds and ids come from HomeScreens.
 */
package com.jalmebex.whitingturner;

import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.activeandroid.query.Delete;
import com.jalmebex.whitingturner.asynctask.FillListObservations;
import com.jalmebex.whitingturner.asynctask.FillListViolations;
import com.jalmebex.whitingturner.model.IncidentNew;
import com.jalmebex.whitingturner.model.Observation;
import com.jalmebex.whitingturner.model.Violation;
import com.jalmebex.whitingturner.views.IncidentDetail;
import com.jalmebex.whitingturner.views.IssueDetail;
import com.jalmebex.whitingturner.views.ListIssueType;
import com.jalmebex.whitingturner.views.NewIssue;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Set;

import static org.junit.Assert.assertEquals;

public class TypeTabsTest extends HomeScreens {

    @Test
    public void countsComeFromTheDatabaseAndEachRowOpensItsList() {
        openHome(0);
        // page, list, type name, type extra, My / Recent / All counts, All's cases (jobsite 1)
        Object[][] tabs = {
                {1, R.id.observationstablist, "Observation", 3, "1 0 2", ids(401, 402)},
                {2, R.id.recognitionstablist, "Recognition", 1, "1 1 1", ids(201)},
                {3, R.id.incidentstablist, "Incident", 2, "1 1 1", ids(301)},
                {4, R.id.issuestablist, "Violation", 0, "1 1 2", ids(101, 102)}};
        // For example, the Observation row expects "1 0 2" on page 1, title "All Observations",
        // type 3, and cases 401 and 402 in its All list.
        for (Object[] tab : tabs) {
            ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem((Integer) tab[0]);
            // The main looper is idled after the page change so the page's list is filled before
            // it is read.
            idle();
            ListView rows = home.findViewById((Integer) tab[1]);
            // The three counts are joined with single spaces so that they compare with the table's
            // string column.
            assertEquals(tab[4], count(rows, 0) + " " + count(rows, 1) + " " + count(rows, 2));

            tap(rows, 2);
            Intent all = started(ListIssueType.class);
            assertEquals("All " + tab[2] + "s", all.getStringExtra("title"));
            assertEquals(tab[3], all.getIntExtra("type", -1));
            assertEquals(2, all.getIntExtra("section", -1));
            ListIssueType list = Robolectric.buildActivity(ListIssueType.class, all).setup().get();
            ListView cases = list.findViewById(R.id.list_issue_type_list);
            // The list fills in the background, so the test polls; both sides are Sets, so the
            // order of the cases does not matter.
            waitFor("the list of " + tab[2], () -> caseIds(cases).equals(tab[5]));
            // The first case in the set's iteration order is tapped; for the one-case tabs this is
            // their only case.
            long first = ((Set<Long>) tab[5]).iterator().next();
            tapCase(cases, first);
            // Type 2 (Incident) opens IncidentDetail with the extra incidentnew; the other types
            // open IssueDetail with the extra issue.
            Intent detail = started(list, tab[3].equals(2) ? IncidentDetail.class : IssueDetail.class);
            assertEquals(first, ((Issue) detail.getSerializableExtra(tab[3].equals(2) ? "incidentnew" : "issue")).get_id());

            tap(rows, 3);
            // Row 3 presets the new form to the tab's type name, for example "Violation".
            assertEquals(tab[2], started(NewIssue.class).getStringExtra("typeFormDefault"));
        }
    }

    @Test
    public void recentAndAllIncidentsListOtherReportersIncidentsToo() {
        openHome(0);
        IncidentNew.assignIssue(301, 2);
        // Sections 0, 1 and 2 are My, Recent and All; My must be empty, while Recent and All must
        // hold incident 301.
        for (int section = 0; section <= 2; section++) {
            Intent intent = new Intent(context, ListIssueType.class).putExtra("type", 2).putExtra("section", section);
            ListView cases = Robolectric.buildActivity(ListIssueType.class, intent).setup().get().findViewById(R.id.list_issue_type_list);
            // Only the adapter is awaited here; its cases are compared on the next line.
            waitFor("section " + section, () -> cases.getAdapter() != null);
            assertEquals(section == 0 ? ids() : ids(301), caseIds(cases));
        }
    }

    @Test
    public void aSyncRefreshesTheObservationsTabOnScreen() {
        openHome(0);
        // All local observations are deleted, so the All count reads 0 until the sync brings back
        // the service's 2.
        new Delete().from(Observation.class).execute();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        idle();
        ListView rows = home.findViewById(R.id.observationstablist);
        assertEquals("0", count(rows, 2));

        home.findViewById(R.id.updateBtn).performClick();
        waitFor("the synced counts", () -> count(rows, 2).equals("2"));
    }

    @Test
    public void groupingByStatusGivesEachStatusOneSection() {
        openHome(0);
        // An open violation and observation in the Parking Garage, older than its overdue ones.
        new Violation(900, 1, hoursAgo(480), 1, hoursAgo(480), 3, 1, 2, 3, 1, 1, 3, 1,
                "Loose rebar caps", 1, 900, 0, "2031-01-15 00:00:00", 0, 0, 0, 0, "Mobile - Android").save();
        new Observation(901, 1, hoursAgo(480), 1, hoursAgo(480), 3, 1, 2, 3, 4, 1, 3, 1,
                "Cones on the ramp", 1, 901, 0, "2031-01-15 00:00:00", 0, 0, "", 0, 0, "Mobile - Android").save();
        // Type 0 lists violations and type 3 lists observations, each in section 2 (All).
        for (int type : new int[]{0, 3}) {
            Intent intent = new Intent(context, ListIssueType.class).putExtra("type", type).putExtra("section", 2);
            ListIssueType list = Robolectric.buildActivity(ListIssueType.class, intent).setup().get();
            ListView cases = list.findViewById(R.id.list_issue_type_list);
            waitFor("the list by building", () -> cases.getAdapter() != null);
            // The first adapter is kept so that the wait below can see the new adapter that the
            // task installs.
            Adapter byBuilding = cases.getAdapter();
            // Each task is run again directly, and its result replaces the list grouped by
            // building.
            if (type == 0) new FillListViolations(list).execute(2, 1, 1, 1, 2);
            else new FillListObservations(list).execute(2, 1, 1, 1, 2);
            waitFor("the list by status", () -> cases.getAdapter() != byBuilding);
            int headers = 0;
            // Summing the view types counts the header rows, since the test takes items as type 0
            // and headers as type 1; two headers means one section for Open and one for Overdue.
            for (int i = 0; i < cases.getAdapter().getCount(); i++) headers += cases.getAdapter().getItemViewType(i);
            assertEquals("Open and Overdue", 2, headers);
        }
    }

    /**
     * getView with a null convertView builds a new row view, and its textView2 holds the count for
     * that row.
     */
    private static String count(ListView rows, int position) {
        return ((TextView) rows.getAdapter().getView(position, null, rows).findViewById(R.id.textView2)).getText().toString();
    }
}
