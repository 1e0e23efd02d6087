/*
 * Shows the recognitions tab as three counts (mine, recent, all) for the jobsite stored in shared
 * preferences, plus a row for reporting a new recognition. onCreateView builds the adapter from
 * the current counts and wires the click handler. onResume, which runs after the view exists,
 * refreshes the counts on every resume through updateList or filterListWith. Those static methods
 * work on the static pref and adapter set by the latest onCreateView. A tap opens ListIssueType
 * with type 1 and a section index, or opens NewIssue for the report row.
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
import com.jalmebex.whitingturner.model.Recognition;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link TabRecognitions#newInstance} factory method to
 * create an instance of this fragment.
 */
public class TabRecognitions extends Fragment {
    /**
     * Tag passed with each of the three count rows built by this class.
     */
    private static final String TAB_ID = "TABRECOGNITIONSID";

    /**
     * Static so the static refresh methods can reach it. It is replaced on each onCreateView.
     */
    private static IssueTabListCustomAdapter adapter;
    private static Context mContext;
    private OnFragmentInteractionListener mListener;

    private ArrayList<ListIssueTab> items;

    private static ListView lstOpciones;
    private static SharedPreferences pref;

    /**
     * Set to true by onCreateView and never reset here. It tells callers whether pref and adapter
     * exist yet.
     */
    public static boolean isCreated;

    public static TabRecognitions newInstance() {
        TabRecognitions fragment = new TabRecognitions();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // Keeps this fragment instance across configuration changes instead of recreating it.
        fragment.setRetainInstance(true);
        return fragment;
    }

    public TabRecognitions() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tab_recognitions, container, false);
        isCreated = true;
        // container must be non-null here, because getContext on a null container would throw.
        mContext = container.getContext();
        // Private preferences file (mode 0). The jobsite and user id both default to 0 when not
        // stored.
        pref = mContext.getSharedPreferences("WhitingTurnerPreferences", 0);
        Long filterID = pref.getLong("jobsite", 0);

        items = new ArrayList<ListIssueTab>();
        // The order of these rows fixes list positions 0 to 2 for the click handler.
        items.add(new ListIssueTab( "My Recognitions", TAB_ID, Recognition.getMyRecognitionsCountByJobsite(pref.getInt("user_id", 0), filterID)));
        items.add(new ListIssueTab( "Recent Recognitions", TAB_ID, Recognition.getRecentRecognitionsCountByJobsite(filterID)));
        items.add(new ListIssueTab( "All Recognitions", TAB_ID, Recognition.getAllRecognitionsCountByJobsite(filterID)));

        adapter = new IssueTabListCustomAdapter(mContext, items);

        for (int i = 0; i < items.size(); i++) {
            adapter.addItem(items.get(i));
        }

        // Added after the three counts, which places it at the position 3 the click handler
        // checks.
        adapter.addItemMenu(new ListIssueTab("Report New Recognition", "newviolation", 0));
        lstOpciones =  rootView.findViewById(R.id.recognitionstablist);
        lstOpciones.setAdapter(adapter);

        lstOpciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {

                // Position 3 opens the new-issue form preset to Recognition. Every other position
                // opens the list screen.
                if (position == 3) {
                    Intent newIssue = new Intent(getActivity(), NewIssue.class);
                    newIssue.putExtra("typeFormDefault", "Recognition");
                    startActivity(newIssue);
                } else {
                    Intent intent = new Intent(getActivity(), ListIssueType.class);
                    String title = "";
                    // Section 0 is mine, 1 is recent and 2 is all. For example, position 2 sends
                    // title "All Recognitions" with section 2.
                    int section = 0;
                    switch (position) {
                        case 0:
                            title = "My Recognitions";
                            break;

                        case 1:
                            title = "Recent Recognitions";
                            section = 1;
                            break;

                        case 2:
                            title = "All Recognitions";
                            section = 2;
                            break;

                    }
                    intent.putExtra("title", title);
                    intent.putExtra("type", 1);//recognitions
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
     * Reports whether any onCreateView has run, which is the precondition for updateList and
     * filterListWith.
     */
    public static boolean isViewCreated(){
        return isCreated;
    }

    /**
     * Rebuilds the three unfiltered counts for filterID and swaps them into the shared adapter. It
     * throws NullPointerException if pref is still null because no view was created yet.
     */
    public static void updateList(Long filterID) {
        ArrayList<ListIssueTab> items = new ArrayList<ListIssueTab>();
        items.add(new ListIssueTab( "My Recognitions", TAB_ID, Recognition.getMyRecognitionsCountByJobsite(pref.getInt("user_id", 0), filterID)));
        items.add(new ListIssueTab( "Recent Recognitions", TAB_ID, Recognition.getRecentRecognitionsCountByJobsite(filterID)));
        items.add(new ListIssueTab( "All Recognitions", TAB_ID, Recognition.getAllRecognitionsCountByJobsite(filterID)));
        // Empties the adapter so that the rows added below replace the old ones.
        adapter.clearData();

        for (int i = 0; i < items.size(); i++) {
            adapter.addItem(items.get(i));
        }
        adapter.addItemMenu(new ListIssueTab("Report New Recognition", "newviolation", 0));
        adapter.notifyDataSetChanged();
        Log.i("MY RECOGNITIONS", String.valueOf(Recognition.getMyRecognitionsCountByJobsite(1, filterID)));
    }

    /**
     * Same flow as updateList, but each count comes from the model's Like variant, which takes the
     * filter text as given.
     */
    public static void filterListWith(String like, Long filterID) {
        ArrayList<ListIssueTab> items = new ArrayList<ListIssueTab>();
        items.add(new ListIssueTab( "My Recognitions", TAB_ID, Recognition.getMyRecognitionsCountLikeByJobsite(pref.getInt("user_id", 0), like, filterID)));
        items.add(new ListIssueTab( "Recent Recognitions", TAB_ID, Recognition.getRecentRecognitionsCountLikeByJobsite(like, filterID)));
        items.add(new ListIssueTab( "All Recognitions", TAB_ID, Recognition.getAllRecognitionsCountLikeByJobsite(like, filterID)));

        adapter.clearData();

        for (int i = 0; i < items.size(); i++) {
            adapter.addItem(items.get(i));
        }
        adapter.addItemMenu(new ListIssueTab("Report New Recognition", "newviolation", 0));
        adapter.notifyDataSetChanged();

        Log.i("MY RECOGNITIONS", String.valueOf(Recognition.getMyRecognitionsCountByJobsite(1, filterID)));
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
