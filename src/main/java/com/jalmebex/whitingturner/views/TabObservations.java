/*
 * Shows the observations tab as a list of three counts (mine, recent, all) for the jobsite saved
 * in shared preferences, followed by a row for reporting a new observation. onCreateView builds
 * the adapter and the list, wires the click handler and fills in the counts. onResume refreshes
 * the counts again each time the tab comes back. Each refresh goes through updateList, or through
 * filterListWith when HomeActivity.filterMenuWith holds a filter, and both rewrite the adapter
 * kept in a static field. A tap opens ListIssueType with a title, type 3 and a section index, or
 * opens NewIssue for the report row.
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
import com.jalmebex.whitingturner.model.Observation;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TabObservations#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TabObservations extends Fragment {
    /**
     * Tag passed with each of the three count rows built by this class.
     */
    private static final String TAB_ID = "TABObservationsSID";
    /**
     * Static so that the static updateList and filterListWith can reach it. It holds the adapter
     * of the most recently created view, so those methods only work after onCreateView has run.
     */
    private static IssueTabListCustomAdapter adapter;

    private Context mContext;
    private OnFragmentInteractionListener mListener;

    private ArrayList<ListIssueTab> items;

    private static ListView lstOpciones;
    private static SharedPreferences pref;
    /**
     * Set to true by onCreateView and never reset in this class. isViewCreated exposes it so
     * callers can check that pref and adapter exist before calling the static refresh methods.
     */
    public static boolean isCreated;

    public static TabObservations newInstance() {
        TabObservations fragment = new TabObservations();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // Keeps this fragment instance across configuration changes instead of recreating it.
        fragment.setRetainInstance(true);
        return fragment;
    }

    public TabObservations() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        mContext = container.getContext();

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tab_observations, container, false);
        isCreated = true;
        // Private preferences file (mode 0) that holds the selected jobsite and the user id. Both
        // read as 0 when absent.
        pref = mContext.getSharedPreferences("WhitingTurnerPreferences", 0);
        Long filterID = pref.getLong("jobsite", 0);
        items = new ArrayList<ListIssueTab>();
        // The order of these rows fixes list positions 0 to 2, which the click handler relies on.
        // The first count uses the stored user id.
        items.add(new ListIssueTab( "My Observations", TAB_ID, Observation.getMyObservationsCountByJobsite(pref.getInt("user_id", 0), filterID)));
        items.add(new ListIssueTab( "Recent Observations", TAB_ID, Observation.getRecentObservationsCountByJobsite(filterID)));
        items.add(new ListIssueTab( "All Observations", TAB_ID, Observation.getAllObservationsCountByJobsite(filterID)));

        adapter = new IssueTabListCustomAdapter(mContext, items);

        for (int i = 0; i < items.size(); i++) {
            adapter.addItem(items.get(i));
        }

        // Added after the three counts, so the click handler expects it at position 3.
        adapter.addItemMenu(new ListIssueTab("Report New Observation", "newobservation", 0));

        lstOpciones =  rootView.findViewById(R.id.observationstablist);
        lstOpciones.setAdapter(adapter);

        lstOpciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

                // Position 3 is the report row. Positions 0 to 2 are the count rows in the order
                // they were added.
                if (position == 3) {
                    Intent newIssue = new Intent(getActivity(), NewIssue.class);
                    newIssue.putExtra("typeFormDefault", "Observation");
                    startActivity(newIssue);
                } else {
                    Intent intent = new Intent(getActivity(), ListIssueType.class);
                    String title = "";
                    // Section 0 is mine, 1 is recent and 2 is all. For example, tapping Recent
                    // Observations sends title "Recent Observations" with section 1. Any other
                    // position would send an empty title with section 0.
                    int section = 0;
                    switch (position) {
                        case 0:
                            title = "My Observations";
                            break;

                        case 1:
                            title = "Recent Observations";
                            section = 1;
                            break;

                        case 2:
                            title = "All Observations";
                            section = 2;
                            break;

                    }
                    intent.putExtra("title", title);
                    intent.putExtra("type", 3);//observations
                    intent.putExtra("section", section);
                    // Passes the current menu filter text on to the list screen.
                    intent.putExtra("like", HomeActivity.filterMenuWith);
                    startActivity(intent);
                }
            }
        });

        // Uses the filtered counts when filterMenuWith is not the "" literal, and the plain counts
        // otherwise.
        if(HomeActivity.filterMenuWith!=""){
            filterListWith(HomeActivity.filterMenuWith, filterID);
        }else {
            updateList(filterID);
        }

        return rootView;
    }


    public static boolean isViewCreated(){
        return isCreated;
    }

    /**
     * Forwards uri only when a listener is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the jobsite again on every resume, so a jobsite changed while the tab was hidden
        // is picked up.
        Long filterID = pref.getLong("jobsite", 0);
        if(HomeActivity.filterMenuWith!=""){
            filterListWith(HomeActivity.filterMenuWith, filterID);
        }else {
            updateList(filterID);
        }
    }

    /**
     * Rebuilds the three unfiltered counts for filterID and replaces the adapter rows. It needs
     * pref and adapter from onCreateView; without them the pref.getInt call throws
     * NullPointerException.
     */
    public static void updateList(Long filterID) {
        ArrayList<ListIssueTab> items = new ArrayList<ListIssueTab>();
        items.add(new ListIssueTab( "My Observations", TAB_ID, Observation.getMyObservationsCountByJobsite(pref.getInt("user_id", 0), filterID)));
        items.add(new ListIssueTab( "Recent Observations", TAB_ID, Observation.getRecentObservationsCountByJobsite(filterID)));
        items.add(new ListIssueTab( "All Observations", TAB_ID, Observation.getAllObservationsCountByJobsite(filterID)));

        // Empties the adapter first so that the rows added below replace the previous ones rather
        // than being appended to them.
        adapter.clearData();

        for (int i = 0; i < items.size(); i++) {
            adapter.addItem(items.get(i));
        }
        adapter.addItemMenu(new ListIssueTab("Report New Observation", "newviolation", 0));
        // Makes the ListView redraw with the new rows.
        adapter.notifyDataSetChanged();

        Log.i("MY OBSERVATIONS", String.valueOf(Observation.getMyObservationsCountByJobsite(1, filterID)));
    }

    /**
     * Same flow as updateList, except that each count comes from the model's Like query variant
     * with the filter text passed through unchanged.
     */
    public static void filterListWith(String like, Long filterID) {
        ArrayList<ListIssueTab> items = new ArrayList<ListIssueTab>();
        items.add(new ListIssueTab( "My Observations", TAB_ID, Observation.getMyObservationsCountLikeByJobsite(pref.getInt("user_id", 0), like, filterID)));
        items.add(new ListIssueTab( "Recent Observations", TAB_ID, Observation.getObservationsCountLikeByJobsite(like, filterID)));
        items.add(new ListIssueTab( "All Observations", TAB_ID, Observation.getAllObservationsCountLikeByJobsite(like, filterID)));

        adapter.clearData();

        for (int i = 0; i < items.size(); i++) {
            adapter.addItem(items.get(i));
        }
        adapter.addItemMenu(new ListIssueTab("Report New Observation", "newviolation", 0));
        adapter.notifyDataSetChanged();

        Log.i("MY OBSERVATIONS", String.valueOf(Observation.getMyObservationsCountByJobsite(1, filterID)));
    }

    @Override
    public void onDetach() {
        // Drops the listener reference when the fragment leaves its activity.
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
