/*
 * Shows a menu of incident counts for the saved jobsite (the user's own, recent and all), followed
 * by a Report New Incident row. onCreateView builds the adapter and stores it with context and
 * preferences in static fields. The static updateList and filterListWith refill those fields
 * later, so both need a created view first. onResume recomputes the counts, applying
 * HomeActivity.filterMenuWith when it is not empty. Tapping a count row opens ListIssueType with
 * that row's title and section, and the last row opens NewIssue preset to Incident.
 */
package com.jalmebex.whitingturner.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jalmebex.whitingturner.ListIssueTab;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.adapters.IssueTabListCustomAdapter;
import com.jalmebex.whitingturner.model.IncidentNew;

import java.util.ArrayList;

public class TabIncidents extends Fragment {

    /**
     * Tags the three count rows; the menu row uses its own tag instead.
     */
    private static final String TAB_ID = "TABIncidentSID";
    private static Context mContext;
    private static IssueTabListCustomAdapter adapter;
    private ArrayList<ListIssueTab> items;
    private static ListView lstOpciones;

    private OnFragmentInteractionListener mListener;
    private static SharedPreferences pref;

    public static boolean isCreated = false;

    public static TabIncidents newInstance() {
        TabIncidents fragment = new TabIncidents();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // A retained instance keeps the fragment object across configuration changes while
        // onCreateView refreshes the static fields.
        fragment.setRetainInstance(true);
        return fragment;
    }

    public TabIncidents() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // pref is set in onCreateView, which the lifecycle runs before onResume.
        Long jobsite = pref.getLong("jobsite", 0);

        // A non-empty shared filter switches all three counts to their filtered queries; otherwise
        // the plain counts are recomputed.
        if (!"".equals(HomeActivity.filterMenuWith)) {
            filterListWith(HomeActivity.filterMenuWith, jobsite);
        } else {
            updateList(jobsite);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tab_incidents, container, false);

        isCreated = true;

        mContext = container.getContext();
        pref = mContext.getSharedPreferences("WhitingTurnerPreferences", Context.MODE_PRIVATE);

        Long jobsite = pref.getLong("jobsite", 0);
        items = new ArrayList<ListIssueTab>();
        // Row order fixes the positions the click handler relies on: 0 for my, 1 for recent, 2 for
        // all. The my count uses the saved user_id, defaulting to 0.
        items.add(new ListIssueTab("My Incidents", TAB_ID, IncidentNew.getMyIncidentsCountByJobsite(pref.getInt("user_id", 0), jobsite)));
        items.add(new ListIssueTab("Recent Incidents", TAB_ID, IncidentNew.getRecentIncidentsCountByJobsite(jobsite)));
        items.add(new ListIssueTab("All Incidents", TAB_ID, IncidentNew.getAllIncidentsCountByJobsite(jobsite)));

        adapter = new IssueTabListCustomAdapter(mContext, items);
        for (int i = 0; i < items.size(); i++) {

            adapter.addItem(items.get(i));
        }
        // The menu row is added last so it lands at position 3.
        adapter.addItemMenu(new ListIssueTab("Report New Incident", "newviolation", 0));

        lstOpciones = (ListView) rootView.findViewById(R.id.incidentstablist);
        lstOpciones.setAdapter(adapter);
        lstOpciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // section stays 0 for My Incidents, while the recent and all rows send 1 and 2;
                // type 2 is sent for every count row.
                int section = 0;
                if(position == 3){
                    // Last row is the "Report New Incident" menu entry
                    Intent n = new Intent(getActivity(), NewIssue.class);
                    String incidenttitle = "Incident";
                    n.putExtra("typeFormDefault", incidenttitle);

                    startActivity(n);
                }else {

                    Intent i = new Intent(getActivity(), ListIssueType.class);
                    String title = "";
                    switch (position) {
                        case 0:
                            title = "My Incidents";
                            break;
                        case 1:
                            title = "Recent Incidents";
                            section = 1;
                            break;
                        case 2:
                            title = "All Incidents";
                            section = 2;
                            break;
                    }

                    i.putExtra("title", title);
                    i.putExtra("type", 2);
                    i.putExtra("section", section);
                    // The current menu filter is forwarded so the opened list can narrow its rows
                    // the same way the counts were narrowed.
                    i.putExtra("like", HomeActivity.filterMenuWith);
                    startActivity(i);
                }

            }
        });

        return rootView;
    }

    public static boolean isViewCreated() {
        return isCreated;
    }

    public static void updateList (Long jobsite) {

        ArrayList<ListIssueTab> items = new ArrayList<ListIssueTab>();
        items.add(new ListIssueTab("My Incidents", TAB_ID, IncidentNew.getMyIncidentsCountByJobsite(pref.getInt("user_id", 0), jobsite)));
        items.add(new ListIssueTab("Recent Incidents", TAB_ID, IncidentNew.getRecentIncidentsCountByJobsite(jobsite)));
        items.add(new ListIssueTab("All Incidents", TAB_ID, IncidentNew.getAllIncidentsCountByJobsite(jobsite)));

        // Clears before re-adding so the rows keep positions 0 to 3 for the click handler. The
        // counts are queried on the calling thread.
        adapter.clearData();
        for (int i = 0; i < items.size(); i++) {

            adapter.addItem(items.get(i));
        }
        adapter.addItemMenu(new ListIssueTab("Report New Incident", "newviolation", 0));
        adapter.notifyDataSetChanged();
        Log.i("MY IncidentS", String.valueOf(IncidentNew.getMyIncidentsCountByJobsite(1, jobsite)));

    }

    /**
     * Same rebuild as updateList, but each count is restricted by like; the menu row again goes
     * last.
     */
    public static void filterListWith(String like, Long jobsite) {

        ArrayList<ListIssueTab> items = new ArrayList<ListIssueTab>();
        items.add(new ListIssueTab("My Incidents", TAB_ID, IncidentNew.getMyIncidentsCountLikeByJobsite(pref.getInt("user_id", 0), like, jobsite)));
        items.add(new ListIssueTab("Recent Incidents", TAB_ID, IncidentNew.getRecentIncidentsCountLikeByJobsite(like, jobsite)));
        items.add(new ListIssueTab("All Incidents", TAB_ID, IncidentNew.getAllIncidentsCountLikeByJobsite(like, jobsite)));

        adapter.clearData();
        for (int i = 0; i < items.size(); i++) {

            adapter.addItem(items.get(i));
        }
        adapter.addItemMenu(new ListIssueTab("Report New Incident", "newviolation", 0));
        adapter.notifyDataSetChanged();
        Log.i("MY IncidentS", String.valueOf(IncidentNew.getMyIncidentsCountByJobsite(1, jobsite)));

    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Callback for passing interactions in this fragment on to its host.
     */
    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

}
