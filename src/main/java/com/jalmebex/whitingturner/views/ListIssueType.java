/*
 * Full list of one case type and one section, opened from the rows of TabViolations,
 * TabRecognitions, TabIncidents and TabObservations with the extras title, type (0 violations,
 * 1 recognitions, 2 incidents, 3 observations), section (0 mine, 1 recent, 2 all) and like (the
 * search filter, may be null). The matching FillList task builds a sectioned adapter and hands it
 * back through TaskCompleted. The list is loaded in onResume, so changes made in a detail screen
 * show on return.
 */
package com.jalmebex.whitingturner.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.jalmebex.whitingturner.Issue;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.TaskCompleted;
import com.jalmebex.whitingturner.asynctask.FillListIncidents;
import com.jalmebex.whitingturner.asynctask.FillListObservations;
import com.jalmebex.whitingturner.asynctask.FillListRecognitions;
import com.jalmebex.whitingturner.asynctask.FillListViolations;
import com.jalmebex.whitingturner.model.IncidentNew;

public class ListIssueType extends AppCompatActivity implements TaskCompleted {

    private static final int TYPE_VIOLATIONS = 0;
    private static final int TYPE_RECOGNITIONS = 1;
    private static final int TYPE_INCIDENTS = 2;
    private static final int TYPE_OBSERVATIONS = 3;

    /**
     * Status flag value that includes a status in the query.
     */
    private static final int INCLUDE = 1;

    /**
     * Grouping key of the FillList tasks and their adapters (0 building, 1 date, 2 status). The
     * tasks always sort the rows by building and then by created date, so grouping by building
     * gives one header per building.
     */
    private static final int SORT_BY_BUILDING = 0;

    /**
     * View type the list adapters give their section header rows.
     */
    private static final int TYPE_SEPARATOR = 1;

    private int type;
    private int section;
    private String like;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_issue_type);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            type = extras.getInt("type", TYPE_VIOLATIONS);
            section = extras.getInt("section", 0);
            like = extras.getString("like");
            String title = extras.getString("title");
            if (title != null) {
                setTitle(title);
            }
        }

        list = (ListView) findViewById(R.id.list_issue_type_list);
        list.setEmptyView(findViewById(R.id.list_issue_type_empty));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // Header rows hold the first case of their group too, so they are skipped by type.
                if (l.getAdapter().getItemViewType(position) == TYPE_SEPARATOR) {
                    return;
                }

                Object item = l.getItemAtPosition(position);
                if (item instanceof IncidentNew) {
                    Intent i = new Intent(ListIssueType.this, IncidentDetail.class);
                    i.putExtra("incidentnew", (Issue) item);
                    startActivity(i);
                } else if (item instanceof Issue) {
                    Intent i = new Intent(ListIssueType.this, IssueDetail.class);
                    i.putExtra("issue", (Issue) item);
                    startActivity(i);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshList();
    }

    /**
     * Runs the task of this screen's type. Violations, recognitions and observations take
     * [section, flag, flag, flag, sort]; incidents take [section, flag, flag, sort]. Every status
     * flag is on so the whole section shows.
     */
    private void refreshList() {
        switch (type) {
            case TYPE_VIOLATIONS:
                new FillListViolations(this, like).execute(section, INCLUDE, INCLUDE, INCLUDE, SORT_BY_BUILDING);
                break;
            case TYPE_RECOGNITIONS:
                new FillListRecognitions(this, like).execute(section, INCLUDE, INCLUDE, INCLUDE, SORT_BY_BUILDING);
                break;
            case TYPE_INCIDENTS:
                new FillListIncidents(this, like).execute(section, INCLUDE, INCLUDE, SORT_BY_BUILDING);
                break;
            case TYPE_OBSERVATIONS:
                new FillListObservations(this, like).execute(section, INCLUDE, INCLUDE, INCLUDE, SORT_BY_BUILDING);
                break;
        }
    }

    @Override
    public void onTaskComplete(ArrayAdapter result) {
        list.setAdapter(result);
    }

    @Override
    public void onTaskError(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
