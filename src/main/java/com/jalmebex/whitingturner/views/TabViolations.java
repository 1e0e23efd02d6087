/*
 * Shows the violations tab as three counts (mine, recent, all) for the jobsite stored in shared
 * preferences, plus a row for reporting a new violation. onCreateView builds the adapter from the
 * current counts and wires the click handler. onResume then refreshes the counts through
 * updateList, or through filterListWith when HomeActivity.filterMenuWith holds a filter. Both
 * static methods rebuild the adapter held in a static field and read the pref and adapter left by
 * the latest onCreateView, so they must not run before a view has been created. A tap opens
 * ListIssueType with type 0 and a section index, or opens NewIssue for the report row.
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
import com.jalmebex.whitingturner.model.Violation;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TabViolations#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TabViolations extends Fragment {

    /**
     * Static so the static refresh methods can reach it. Each onCreateView replaces it.
     */
    private static IssueTabListCustomAdapter adapter;

    private static Context mContext;
    private OnFragmentInteractionListener mListener;

    private ArrayList<ListIssueTab> items;

    private static ListView lstOpciones;
    private ViewGroup rootView;
    private static SharedPreferences pref;
    public static String isQuery = "";
    /**
     * Set to true by onCreateView and never reset here. isViewCreated exposes it.
     */
    public static boolean isCreated;

    public static TabViolations newInstance() {
        TabViolations fragment = new TabViolations();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // Keeps this fragment instance across configuration changes instead of recreating it.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tab_violations, container, false);
        // container must be non-null here, because getContext on a null container would throw.
        mContext = container.getContext();

        // Private preferences file (mode 0). The jobsite defaults to 0 when not stored.
        pref = mContext.getSharedPreferences("WhitingTurnerPreferences", 0);
        Long filterID = pref.getLong("jobsite", 0);

        isCreated = true;
        // Read once and reused for the My Violations count. It is 0 when no user id is stored.
        int userId = pref.getInt("user_id", 0);

        items = new ArrayList<ListIssueTab>();
        // The order of these rows fixes list positions 0 to 2 for the click handler. Every row
        // carries the tag "TABViolationsSID".
        items.add(new ListIssueTab( "My Violations", "TABViolationsSID", Violation.getMyViolationsCountByJobsite(userId, filterID)));
        items.add(new ListIssueTab( "Recent Violations", "TABViolationsSID", Violation.getRecentViolationsCountByJobsite(filterID)));
        items.add(new ListIssueTab( "All Violations", "TABViolationsSID", Violation.getAllViolationsCountByJobsite(filterID)));

        adapter = new IssueTabListCustomAdapter(mContext, items);

        for (int i = 0; i < items.size(); i++) {
            adapter.addItem(items.get(i));
        }
        // Added after the three counts, which places it at the position 3 the click handler
        // checks.
        adapter.addItemMenu(new ListIssueTab("Report New Violation", "newviolation", 0));
        lstOpciones =  rootView.findViewById(R.id.issuestablist);
        lstOpciones.setAdapter(adapter);

        lstOpciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

                // Position 3 opens the new-issue form preset to Violation. Every other position
                // opens the list screen.
                if (position == 3) {
                    Intent newIssue = new Intent(getActivity(), NewIssue.class);
                    newIssue.putExtra("typeFormDefault", "Violation");
                    startActivity(newIssue);
                } else {
                    Intent intent = new Intent(getActivity(), ListIssueType.class);
                    String title = "";
                    // Section 0 is mine, 1 is recent and 2 is all. For example, position 0 sends
                    // title "My Violations" with section 0. Any position outside 0 to 3 would send
                    // an empty title with section 0.
                    int section = 0;
                    switch (position) {
                        case 0:
                            title = "My Violations";
                            break;

                        case 1:
                            title = "Recent Violations";
                            section = 1;
                            break;

                        case 2:
                            title = "All Violations";
                            section = 2;
                            break;

                    }
                    intent.putExtra("title", title);
                    intent.putExtra("type", 0);//violations
                    intent.putExtra("section", section);
                    // Passes the current menu filter text on to the list screen.
                    intent.putExtra("like", HomeActivity.filterMenuWith);
                    startActivity(intent);
                }
            }
        });

        return rootView;
    }

    /**
     * Reports whether any onCreateView has run, which is the precondition for the static refresh
     * methods.
     */
    public static boolean isViewCreated(){
        return isCreated;
    }

    /**
     * Rebuilds the three unfiltered counts for filterID and swaps them into the shared adapter.
     * The user id comes from pref, so a null pref throws NullPointerException.
     */
    public static void updateList(Long filterID) {
        ArrayList<ListIssueTab> items = new ArrayList<ListIssueTab>();
        int userId = pref.getInt("user_id", 0);
        items.add(new ListIssueTab( "My Violations", "TABViolationsSID", Violation.getMyViolationsCountByJobsite(userId, filterID)));
        items.add(new ListIssueTab( "Recent Violations", "TABViolationsSID", Violation.getRecentViolationsCountByJobsite(filterID)));
        items.add(new ListIssueTab( "All Violations", "TABViolationsSID", Violation.getAllViolationsCountByJobsite(filterID)));
        // Empties the adapter so that the rows added below replace the old ones.
        adapter.clearData();

        for (int i = 0; i < items.size(); i++) {
            adapter.addItem(items.get(i));
        }
        adapter.addItemMenu(new ListIssueTab("Report New Violation", "newviolation", 0));
        adapter.notifyDataSetChanged();
        Log.i("MY RECOGNITIONS", String.valueOf(Violation.getMyViolationsCountByJobsite(userId, filterID)));
    }

    /**
     * Empties the adapter and notifies the list before the filtered counts are queried. It then
     * refills the adapter with the three Like-based counts plus the report row and notifies again.
     */
    public static void filterListWith(String like, Long filterID) {
        adapter.clearData();
        adapter.notifyDataSetChanged();
        ArrayList<ListIssueTab> items = new ArrayList<ListIssueTab>();
        int userId = pref.getInt("user_id", 0);
        // Count for the stored user id, limited to records matching like.
        items.add(new ListIssueTab( "My Violations", "TABViolationsSID", Violation.getMyViolationsCountLikeByJobsite(userId, like, filterID)));
        items.add(new ListIssueTab( "Recent Violations", "TABViolationsSID", Violation.getRecentViolationsCountLikeByJobsite(like, filterID)));
        items.add(new ListIssueTab( "All Violations", "TABViolationsSID", Violation.getAllViolationsCountLikeByJobsite(like, filterID)));

        for (int i = 0; i < items.size(); i++) {
            adapter.addItem(items.get(i));
        }
        adapter.addItemMenu(new ListIssueTab("Report New Violation", "newviolation", 0));
        adapter.notifyDataSetChanged();
    }

    private void setUpView(){
        ArrayList<ListIssueTab> items = new ArrayList<ListIssueTab>();
        items.add(new ListIssueTab( "My Issues", "TABViolationsSID", 6));

        adapter = new IssueTabListCustomAdapter(mContext, items);

        for (int i = 0; i < items.size(); i++) {
            adapter.addItem(items.get(i));
        }
        lstOpciones =  rootView.findViewById(R.id.issuestablist);
        lstOpciones.setAdapter(adapter);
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
    public void onDetach() {
        super.onDetach();
        // Drops the listener reference when the fragment leaves its activity.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The jobsite is read afresh on each resume. The filtered counts are used when
        // HomeActivity.filterMenuWith is not the "" literal, and the plain counts otherwise.
        Long filterID = pref.getLong("jobsite", 0);
        if(HomeActivity.filterMenuWith!=""){
            filterListWith(HomeActivity.filterMenuWith, filterID);
        }else {
            updateList(filterID);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
