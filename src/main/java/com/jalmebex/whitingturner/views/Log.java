/*
 * Drawer section Log: lists the cases that the upload could not create and moved to the log
 * (is_created = 2), newest first. The list is read again each time the view is built. Incidents
 * come from IncidentNew, as on the home list. The class name hides android.util.Log inside this
 * package, so files here that log import it or write it fully qualified.
 */
package com.jalmebex.whitingturner.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jalmebex.whitingturner.Issue;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.adapters.ListCustomAdapter;
import com.jalmebex.whitingturner.helpers.IssueLastUpdatedComparator;
import com.jalmebex.whitingturner.model.IncidentNew;
import com.jalmebex.whitingturner.model.Observation;
import com.jalmebex.whitingturner.model.Recognition;
import com.jalmebex.whitingturner.model.Violation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Log extends Fragment {

    public Log() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required so onCreateOptionsMenu is called and can hide the observations group.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_log, container, false);

        List<Issue> failed = new ArrayList<Issue>();
        failed.addAll(Violation.getAllViolationsFailed());
        failed.addAll(Recognition.getAllRecognitionsFailed());
        failed.addAll(IncidentNew.getAllIncidentsFailed());
        failed.addAll(Observation.getAllObservationsFailed());

        Collections.sort(failed, new IssueLastUpdatedComparator());

        // The adapter shows only what addItem adds; no building headers are added. Rows with
        // is_created = 2 show the adapter's error text after the case type.
        ListCustomAdapter adapter = new ListCustomAdapter(rootView.getContext(), failed);
        for (Issue issue : failed) {
            adapter.addItem(issue);
        }

        ListView list = (ListView) rootView.findViewById(R.id.logList);
        list.setEmptyView(rootView.findViewById(R.id.logEmpty));
        list.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.setGroupVisible(R.id.observationsmenu, false);
    }
}
