/*
 * Shows a jobsite's violations, recognitions, incidents and observations in one list with building
 * section headers, and switches between all and recent entries through a segmented control.
 * onCreateView sets the static fields that every static method and nested task reads: context,
 * preferences, list and segment group. None of those may run before a view has been created. The
 * fill tasks query on the thread-pool executor, build a ListCustomAdapter into the shared
 * mAdapter, and pass it to the host activity through TaskCompleted. The preference flags showalert
 * and alerticon switch loads to in-progress incidents only.
 */
package com.jalmebex.whitingturner.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalmebex.whitingturner.IRefreshCallback;
import com.jalmebex.whitingturner.Issue;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.TaskCompleted;
import com.jalmebex.whitingturner.adapters.ListCustomAdapter;
import com.jalmebex.whitingturner.helpers.IssueBuildingComparator;
import com.jalmebex.whitingturner.helpers.IssueComparator;
import com.jalmebex.whitingturner.helpers.IssueLastUpdatedComparator;
import com.jalmebex.whitingturner.model.Building;
import com.jalmebex.whitingturner.model.IncidentNew;
import com.jalmebex.whitingturner.model.Observation;
import com.jalmebex.whitingturner.model.Recognition;
import com.jalmebex.whitingturner.model.Violation;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TabHome extends Fragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Adapter most recently built by any task; static so the nested tasks can publish it, and the
     * host receives it in onTaskComplete.
     */
    private static ListCustomAdapter mAdapter;
    /**
     * Cached adapter for the all segment, shown directly when switching back to all. Only two
     * things set it: a non-recent fill that returned at least one entry, or updateList.
     */
    private static ListCustomAdapter auxAdapter;
    private static ListView lstOpciones;
    private static Context mContext;
    private static View rootView;
    private InputMethodManager imm;

    private int user_id;
    private static SharedPreferences pref;
    private static SegmentedGroup seg;

    private SwipeRefreshLayout pullToRefresh;

    /**
     * Set once a view has been created and never reset in this class; callers check it through
     * isViewCreated before using the static methods.
     */
    public static boolean isCreated = false;
    /**
     * Set by updateList and consumed by reloadList, which clears it and then starts the
     * in-progress timer and a countdown of 10.
     */
    public static boolean jobsitechange = false;

    private OnFragmentInteractionListener mListener;
    private ViewGroup viewContainer;
    private HomeActivity parentActivity;

    public TabHome() {
        // Required empty public constructor
    }

    public static TabHome newInstance() {
        TabHome fragment = new TabHome();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // A retained instance keeps the fragment object across configuration changes, so
        // onCreateView runs again on the same object and refreshes the static view fields.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_tab_home, container, false);

        // The container's context is cast to HomeActivity, so hosting this fragment in any other
        // activity throws ClassCastException here.
        parentActivity = (HomeActivity) container.getContext();
        mContext = container.getContext();
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        viewContainer = container;

        pullToRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.pullToRefresh);


        // Saved preferences stuff
        pref = mContext.getSharedPreferences("WhitingTurnerPreferences", Context.MODE_PRIVATE);
        user_id = pref.getInt("user_id", 0);

        seg = (SegmentedGroup) rootView.findViewById(R.id.segmentedAll);
        seg.setTintColor(Color.parseColor("#FF6300"), Color.WHITE);
        // Segment changes arrive in onCheckedChanged on this fragment.
        seg.setOnCheckedChangeListener(this);


        isCreated = true;

        lstOpciones = (ListView) rootView.findViewById(R.id.listTabAll);

        // The callback is optional and is skipped when SetRefreshCallback was never called. The
        // spinner is stopped after a fixed 500 ms whether or not the callback's work has finished.
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (_callback != null)
                    _callback.PullToRefresh();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefresh.setRefreshing(false);
                    }
                }, 500);
            }
        });

        // Only wires the list's listeners; rows arrive later from a fill task or from reloadList
        // on resume.
        loadAll();

        return rootView;
    }
    private IRefreshCallback _callback;
    public void SetRefreshCallback(IRefreshCallback callback) {
        _callback = callback;
    }

    public static boolean isViewCreated() {
        return isCreated;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the all segment reloads on resume; with recent checked, the list keeps whatever
        // adapter it already had.
        if(seg.getCheckedRadioButtonId() == R.id.segAll) {
            reloadList();
        }


    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Both flags are read fresh on every change, and either one makes both segments load
        // in-progress incidents instead of the mixed issue list.
        Boolean showalert = pref.getBoolean("showalert", false);
        Boolean alerticon = pref.getBoolean("alerticon", false);

        switch (checkedId) {
            case R.id.segAll:

                if(showalert){
                    fillIncidentList(false);
                    Log.i("incidentrecent", "all");
                }else if (alerticon){
                    fillIncidentList(false);
                    Log.i("incidenticonrecent", "all");
                }else{
                    Log.i("recent", "all");
                    // Switching back to all reuses the cached auxAdapter without a query. If no
                    // non-empty full load has happened yet, it is null and the list shows its
                    // empty view.
                    lstOpciones.setAdapter(auxAdapter);
                }

                break;
            case R.id.segRecent:

                if(showalert) {
                    fillIncidentList(true);
                    Log.i("incidentrecent", "recent");
                }else if (alerticon) {
                    fillIncidentList(true);
                    Log.i("incidenticonrecent", "recent");
                }
                else {
                    // Recent is queried again on every selection, because recent results are never
                    // cached.
                    fillList(true);
                    Log.i("recent", "recent");
                }


                break;
        }
    }

    public void loadAll() {

        lstOpciones.setTextFilterEnabled(true);
        lstOpciones.setEmptyView(rootView.findViewById(R.id.empty));
        lstOpciones.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {

                imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);

                LinearLayout lay = (LinearLayout) v;

                // Rows whose first child is disabled are ignored, so only enabled rows open a
                // detail screen.
                if (lay.getChildAt(0).isEnabled()) {
                    // An incident is recognised by the item's toString() being exactly IncidentNew
                    // and goes to IncidentDetail under the incidentnew extra. Every other item
                    // goes to IssueDetail under issue.
                    if( "IncidentNew".equals(l.getItemAtPosition(position).toString())){
                        Intent i = new Intent(getActivity(), IncidentDetail.class);
                        i.putExtra("incidentnew", (Issue) l.getItemAtPosition(position));
                        startActivity(i);
                    }else {
                        Intent i = new Intent(getActivity(), IssueDetail.class);
                        i.putExtra("issue", (Issue) l.getItemAtPosition(position));
                        startActivity(i);
                    }
                }
            }
        });


        lstOpciones.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The keyboard is hidden whenever the scroll state changes, so a search field's
                // keyboard does not cover the list while scrolling.
                imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        }

    /**
     * Picks the recent or full load from the segment currently checked, for callers that do not
     * know which segment is shown.
     */
    public static void fillList() {
        if(seg.getCheckedRadioButtonId() == R.id.segAll) {
            fillList(false);
        }else {
            fillList(true);
        }
    }
    public static void fillIncidentList() {
        if(seg.getCheckedRadioButtonId() == R.id.segAll) {
            fillIncidentList(false);
        }else {
            fillIncidentList(true);
        }
    }

    /**
     * Tasks run on the thread pool, so two fills started close together can overlap; whichever
     * finishes last leaves its adapter in mAdapter.
     */
    public static void fillList(boolean showRecent) {
        FillListIssuesTabHome task = new FillListIssuesTabHome(mContext, showRecent);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void fillIncidentList(boolean showRecent) {
        FillIncidents task = new FillIncidents(mContext, showRecent);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Async task
    public static class FillListIssuesTabHome extends AsyncTask<Void, Void, Void> {

        private Context context;
        /**
         * The jobsite is read when the task object is created and defaults to 0; a jobsite saved
         * after construction is not seen by this task.
         */
        private Long jobsite = pref.getLong("jobsite", 0);
        private TaskCompleted _callback;
        private ProgressDialog dialog;
        private Boolean showRecent = false;

        public FillListIssuesTabHome(Context c, Boolean showRecent) {
            this.context = c;
            // The context must implement TaskCompleted, otherwise construction throws
            // ClassCastException.
            this._callback = (TaskCompleted)c;
            this.showRecent = showRecent;
        }

        @Override
        protected Void doInBackground(Void... params) {

            List<Issue> auxlist = new ArrayList<Issue>();
            // All four issue types are appended in a fixed order and then sorted together, so the
            // order of these calls does not decide the displayed order.
            if (showRecent) {
                auxlist.addAll(Violation.getAllRecentViolationsByJobsite(jobsite));
                auxlist.addAll(Recognition.getAllRecentRecognitionsByJobsite(jobsite));
                auxlist.addAll(IncidentNew.getAllRecentIncidentsByJobsite(jobsite));
                auxlist.addAll(Observation.getAllRecentObservationsByJobsite(jobsite));
            } else {
                auxlist.addAll(Violation.getAllViolationsByJobsite(jobsite));
                auxlist.addAll(Recognition.getAllRecognitionsByJobsite(jobsite));
                auxlist.addAll(IncidentNew.getAllIncidentsByJobsite(jobsite));
                auxlist.addAll(Observation.getAllObservationsByJobsite(jobsite));
            }

            // Sorting must come before the header loop. A header is added whenever an item's
            // building name differs from the previous item's, so one building forms a single
            // section only if the sort puts its items next to each other.
            Collections.sort(auxlist, new IssueComparator(new IssueBuildingComparator(),
                    new IssueLastUpdatedComparator()));

            mAdapter = new ListCustomAdapter(context, auxlist);

            String auxbuilding = "";
            for (int i = 0; i < auxlist.size(); i++) {
                // Example with building names A, A, B: the first item gets a header because
                // auxbuilding is still empty, the second matches A and gets none, and the third
                // gets a header for B.
                if (auxbuilding.equals("") || !auxbuilding.equals(Building.getBuildinNameById(auxlist.get(i).getBuildingId()))) {
                    mAdapter.addSectionHeaderItem(auxlist.get(i));
                    auxbuilding = Building.getBuildinNameById(auxlist.get(i).getBuildingId());
                }
                mAdapter.addItem(auxlist.get(i));
            }

            // auxlist is never null at this point. An empty or recent result leaves the previously
            // cached adapter in place.
            if ((auxlist != null && auxlist.size() != 0) && !showRecent) {
                auxAdapter = mAdapter;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(Void result) {
            // Delivers the static mAdapter rather than a task-local one, so if another fill
            // finished in between, its adapter is what the host receives.
            _callback.onTaskComplete(mAdapter);
            hideProgressDialog();
        }

        public void showProgressDialog() {
            // Built on the fragment's static context rather than the task's own, and not
            // cancelable, so the user waits until onPostExecute dismisses it.
            dialog = new ProgressDialog(mContext);
            dialog.setTitle("Synchronizing");
            dialog.setMessage("Please wait...");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(true);
            dialog.setProgressNumberFormat(null);
            dialog.setProgressPercentFormat(null);
            dialog.setCancelable(false);
            dialog.show();
        }

        public void hideProgressDialog() {

            dialog.dismiss();

            // Update notification count
            HomeActivity.badgetext.setText(pref.getString("count", ""));


        }

    }

    public static class FillIncidents extends AsyncTask<Void, Void, Void> {

        private Context context;
        private Long jobsite = pref.getLong("jobsite", 0);
        private TaskCompleted _callback;
        private ProgressDialog dialog;
        private Boolean showRecent = false;

        public FillIncidents(Context c, Boolean showRecent) {
            this.context = c;
            this._callback = (TaskCompleted)c;
            this.showRecent = showRecent;
        }

        @Override
        protected Void doInBackground(Void... params) {

            List<Issue> auxlist = new ArrayList<Issue>();
            // Only in-progress incidents are loaded here, using the same sorting, header grouping
            // and caching rule as the mixed list.
            if (showRecent) {

                auxlist.addAll(IncidentNew.getinprogressRecentIncidentsByJobsite(jobsite));
            } else {
                auxlist.addAll(IncidentNew.getinprogressIncidentsByJobsite(jobsite));
            }

            Collections.sort(auxlist, new IssueComparator(new IssueBuildingComparator(),
                    new IssueLastUpdatedComparator()));

            mAdapter = new ListCustomAdapter(context, auxlist);

            String auxbuilding = "";
            for (int i = 0; i < auxlist.size(); i++) {
                if (auxbuilding.equals("") || !auxbuilding.equals(Building.getBuildinNameById(auxlist.get(i).getBuildingId()))) {
                    mAdapter.addSectionHeaderItem(auxlist.get(i));
                    auxbuilding = Building.getBuildinNameById(auxlist.get(i).getBuildingId());
                }
                mAdapter.addItem(auxlist.get(i));
            }

            if ((auxlist != null && auxlist.size() != 0) && !showRecent) {
                auxAdapter = mAdapter;
            }

            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(Void result) {
            _callback.onTaskComplete(mAdapter);
            hideProgressDialog();
        }

        public void showProgressDialog() {
            dialog = new ProgressDialog(mContext);
            dialog.setTitle("Synchronizing");
            dialog.setMessage("Please wait...");
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setIndeterminate(true);
            dialog.setProgressNumberFormat(null);
            dialog.setProgressPercentFormat(null);
            dialog.setCancelable(false);
            dialog.show();
        }

        public void hideProgressDialog() {

            // Update notification count
            Log.i("testdata2", pref.getString("count", ""));
            HomeActivity.badgetext.setText(pref.getString("count", ""));
            Boolean alerticon = pref.getBoolean("alerticon", false);
            // alerticon takes precedence and calls HomeActivity.inprogress. Only when it is off
            // does showalert start the in-progress timer and a countdown of 10. The dialog is
            // dismissed after these calls.
            if(alerticon){
                HomeActivity.inprogress();
                Log.i("tabhome1", "ch");
            }else {

                Boolean showalert = pref.getBoolean("showalert", false);
                Log.i("tabhome1" , "checking if hide is called");
                if (showalert) {
                    HomeActivity.inprogresstimer();

                    HomeActivity.startCountdown(10);
                    Log.i("tabhome1", "checkin");
                }

            }
            dialog.dismiss();
        }

    }



    public static void setLstOpciones(ArrayAdapter adapter) {
        lstOpciones.setAdapter(adapter);
    }

    /**
     * Searches all four issue types by title within the saved jobsite and shows the result without
     * section headers. It also skips the progress dialog and TaskCompleted and leaves auxAdapter
     * unchanged.
     */
    public static class FillDataByFilter extends AsyncTask<Void, Void, Void> {

        Context context;
        String filter;
        private Long jobsite = pref.getLong("jobsite", 0);

        public FillDataByFilter(Context cont, String filter) {
            this.context = cont;
            this.filter = filter;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... arg0) {

            ArrayList<Issue> auxlistIssue = new ArrayList<Issue>();
            auxlistIssue.addAll(Violation.getAllViolationsByTitleByJobsite(filter, jobsite));
            auxlistIssue.addAll(Recognition.getAllRecognitionsByTitleByJobsite(filter, jobsite));
            auxlistIssue.addAll(IncidentNew.getAllIncidentsByTitleByJobsite(filter, jobsite));
            auxlistIssue.addAll(Observation.getAllObservationsByTitleByJobsite(filter, jobsite));

            Collections.sort(auxlistIssue, new IssueComparator(new IssueBuildingComparator(),
                    new IssueLastUpdatedComparator()));

            mAdapter = new ListCustomAdapter(mContext, auxlistIssue);
            for (Issue issue : auxlistIssue) {
                mAdapter.addItem(issue);
            }

            return null;
        }


        @Override
        protected void onPostExecute(Void mess) {
            // The list is looked up again from rootView, the most recently created view, before
            // the adapter is attached.
            lstOpciones = (ListView) rootView.findViewById(R.id.listTabAll);
            lstOpciones.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            HomeActivity.badgetext.setText(pref.getString("count", ""));

            super.onPostExecute(mess);
        }
    }

    /**
     * Repeats the all-segment branching of onCheckedChanged, plus the follow-up for a jobsite
     * change in the plain case.
     */
    public static void reloadList() {

        Boolean showalert = pref.getBoolean("showalert", false);
        Boolean alerticon = pref.getBoolean("alerticon", false);

        if(showalert){
            fillIncidentList(false);
            Log.i("incidentrecent", "all");
        }else if (alerticon){
            fillIncidentList(false);
            Log.i("incidenticonrecent", "all");
        }else{
            Log.i("recent", "all");
            lstOpciones.setAdapter(auxAdapter);
            if(jobsitechange){
                // The flag is cleared before the timer calls, so the follow-up runs once for each
                // updateList.
                jobsitechange = false;
                Log.i("data", String.valueOf(false));

                HomeActivity.inprogresstimer();

                HomeActivity.startCountdown(10);

            }

            Log.i("incidenticonrecent", "adapterdata");
        }




    }

    public static void fillDataByFilter(String filter) {

        FillDataByFilter task = new FillDataByFilter(mContext, filter);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * After this, selecting all or calling reloadList in the plain case attaches a null adapter
     * until a non-empty full load runs again.
     */
    public static void cleanAdapters() {

        auxAdapter = null;
        mAdapter = null;

    }

    /**
     * Runs synchronously on the caller's thread and rebuilds auxAdapter from the jobsite's
     * in-progress incidents with the same header grouping. It does not attach the adapter to the
     * list; that happens on the next reloadList, where jobsitechange then starts the timer.
     */
    public static void updateList(Long jobsite) {

        List<Issue> auxlist = new ArrayList<Issue>();

        auxlist.addAll(IncidentNew.getinprogressIncidentsByJobsite(jobsite));

        Collections.sort(auxlist, new IssueComparator(new IssueBuildingComparator(),
                new IssueLastUpdatedComparator()));

        auxAdapter = new ListCustomAdapter(mContext, auxlist);

        String auxbuilding = "";
        for (int i = 0; i < auxlist.size(); i++) {
            if (auxbuilding.equals("") || !auxbuilding.equals(Building.getBuildinNameById(auxlist.get(i).getBuildingId()))) {
                auxAdapter.addSectionHeaderItem(auxlist.get(i));
                auxbuilding = Building.getBuildinNameById(auxlist.get(i).getBuildingId());
            }
            auxAdapter.addItem(auxlist.get(i));
        }

        auxAdapter.notifyDataSetChanged();
                jobsitechange = true;




    }

}
