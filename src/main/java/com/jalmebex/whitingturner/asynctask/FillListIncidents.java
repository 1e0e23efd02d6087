/*
 * Loads incidents for the stored user and jobsite, sorts and groups them into a sectioned list
 * adapter, and hands that adapter to the caller. onPreExecute reads user_id and jobsite from
 * shared preferences and shows a spinner; the background query needs those fields, so the read
 * must come first. doInBackground runs the query chosen by params[0], sorts and groups by
 * params[3], and adds a header row wherever the group key changes. onPostExecute dismisses the
 * spinner and passes the adapter to the context through TaskCompleted.
 */
package com.jalmebex.whitingturner.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.jalmebex.whitingturner.TaskCompleted;
import com.jalmebex.whitingturner.adapters.ListIncidentsAdapter;
import com.jalmebex.whitingturner.helpers.IssueBuildingComparator;
import com.jalmebex.whitingturner.helpers.IssueComparator;
import com.jalmebex.whitingturner.helpers.IssueLastUpdatedComparator;
import com.jalmebex.whitingturner.model.Building;
import com.jalmebex.whitingturner.model.IncidentNew;

import java.util.Collections;
import java.util.List;

public class FillListIncidents extends AsyncTask<Integer, Void, Void> {

    private Context context;
    private String like;
    private List<IncidentNew> mDatos;
    private ListIncidentsAdapter mAdapterIncidents;
    private String grupoActual = "";
    private TaskCompleted _callback;
    private ProgressDialog pDialog;
    private SharedPreferences pref;
    private int user_id; //shared preferences
    private Long jobsite; //shared preferences

    public FillListIncidents(Context context) {
        this.context = context;
        // The context must implement TaskCompleted, or this cast throws ClassCastException at
        // construction.
        this._callback = (TaskCompleted) context;
    }

    /**
     * Adds a search string for the query; the other constructor leaves it null.
     */
    public FillListIncidents(Context context, String like) {
        this.context = context;
        this._callback = (TaskCompleted) context;
        this.like = like;
    }

    @Override
    protected Void doInBackground(Integer... params) {
        // params needs at least four values; params[0] is forwarded as the first query argument.
        switch (params[0]) {
            // Only 0, 1 and 2 are handled; any other params[0] leaves mDatos null, and the sort or
            // loop below then fails.
            case 0: // by building
                mDatos = IncidentNew.getAllIncidentsByJobsite(0, user_id, params[1], params[2], params[3], like, jobsite);
                break;
            case 1: // by date
                mDatos = IncidentNew.getAllIncidentsByJobsite(1, user_id, params[1], params[2], params[3], like, jobsite);
                break;
            case 2: // by status
                mDatos = IncidentNew.getAllIncidentsByJobsite(2, user_id, params[1], params[2], params[3], like, jobsite);
                break;
        }

        // Sorting must precede the grouping loop, since a header is added only when the key
        // differs from the previous item's. By building, the newest come first in each building;
        // by date, the newest first; by status, the query's order by status is kept.
        if (params[3] == 0)
            Collections.sort(mDatos, new IssueComparator(
                    new IssueBuildingComparator(), new IssueLastUpdatedComparator()));
        else if (params[3] == 1)
            Collections.sort(mDatos, new IssueLastUpdatedComparator());

        // The adapter gets the whole list and params[3], and each header and item is then added to
        // it in order below.
        mAdapterIncidents = new ListIncidentsAdapter(context, mDatos, params[3]);

        for(int i=0; i<mDatos.size(); i++){

            String tabSelected = "";

            switch (params[3]){
                case 0: // by building
                    tabSelected = Building.getBuildinNameById(mDatos.get(i).getBuildingId());
                    break;
                case 1: // by date
                    // Keeps the text before the first space of created, so items that differ only
                    // after it share one header.
                    String stringDateTime[] = mDatos.get(i).getCreated().split(" ");
                    tabSelected = stringDateTime[0];
                    break;
                case 2: // by status
                    // 1 is Open, 2 Closed, 4 In-Progress and 5 Final; any other id, 3 included,
                    // falls into Overdue.
                    if(mDatos.get(i).getAppCaseStatusId() == 1)
                        tabSelected = "Open";
                    else if(mDatos.get(i).getAppCaseStatusId() == 2)
                        tabSelected = "Closed";
                    else if(mDatos.get(i).getAppCaseStatusId() == 4)
                        tabSelected = "In-Progress";
                    else if(mDatos.get(i).getAppCaseStatusId() == 5)
                        tabSelected = "Final";
                    else
                        tabSelected = "Overdue";
                    break;
            }

            // A header goes before the first item and before each item whose key differs from the
            // previous one: keys A, A, B give header, A, A, header, B.
            if(grupoActual.equals("") || !grupoActual.equals(tabSelected)){
                mAdapterIncidents.addSectionHeaderItem(mDatos.get(i));
                grupoActual = tabSelected;
            }
            mAdapterIncidents.addItem(mDatos.get(i));
        }

        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pref = context.getSharedPreferences("WhitingTurnerPreferences", Context.MODE_PRIVATE);
        //get data from preferences
        user_id = pref.getInt("user_id", 0);
        jobsite = pref.getLong("jobsite", 0);
        pDialog = new ProgressDialog(context);
        pDialog.setMessage("Loading Incidents");
        // Cancelable only lets the user hide the dialog; the task keeps running and still delivers
        // its adapter.
        pDialog.setCancelable(true);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();
    }

    @Override
    protected void onPostExecute(Void result) {
        pDialog.dismiss();
        _callback.onTaskComplete(mAdapterIncidents);
    }
}
