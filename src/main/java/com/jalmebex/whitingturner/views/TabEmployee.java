/*
 * Shows the employees of the saved jobsite, with their badges, in a list with pull-to-refresh. The
 * flow matches the contractors tab, plus a progress dialog that blocks until loading ends and a
 * log of the elapsed time. FillListEmployees is a static nested class, so it reaches the fragment
 * only through the static fields listEmployees, mContext, mProgressDialog and adapterE.
 * onCreateView must assign mContext and mProgressDialog before setUpView builds the task, because
 * the task reads both. A new view overwrites these shared fields.
 */
package com.jalmebex.whitingturner.views;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalmebex.whitingturner.IRefreshCallback;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.model.User;

import java.util.ArrayList;

public class TabEmployee extends Fragment{

    private InputMethodManager imm;
    private ViewGroup viewContainer;
    /**
     * Static so the static task can attach its adapter to this list in onPostExecute.
     */
    public static ListView listEmployees;
    public static View rootView;
    private SwipeRefreshLayout pullToRefresh;

    private IRefreshCallback _callback;

    /**
     * The callback is kept only in a field, not in the arguments bundle.
     */
    public static TabEmployee newInstance(IRefreshCallback callback) {
        TabEmployee fragment = new TabEmployee();
        fragment.SetRefreshCallback(callback);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void SetRefreshCallback(IRefreshCallback callback){
        _callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Static for the same reason, so the static task can take the dialog it dismisses.
     */
    public static ProgressDialog mProgressDialog;
    /**
     * The static task uses this context to open shared preferences and to build the adapter.
     */
    public static Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_tab_employee, container, false);

        mContext = container.getContext();
        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        viewContainer = container;

        //progress Dialog
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("Loading User List");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Not cancelable, so the dialog stays until the task's onPostExecute dismisses it.
        mProgressDialog.setCancelable(false);
        // Null formats hide the count and percent text that the horizontal style would show.
        mProgressDialog.setProgressNumberFormat(null);
        mProgressDialog.setProgressPercentFormat(null);
        // Shown before setUpView, because the task copies mProgressDialog into its own field when
        // it is built.
        mProgressDialog.show();

        setUpView();

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                if (_callback != null)
                    _callback.PullToRefresh();

                // Created on the main thread, so the delayed runnable runs there; the spinner
                // stops after 500 ms no matter how far the callback's work has got.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        pullToRefresh.setRefreshing(false);
                    }
                }, 500);
            }
        });

        return rootView;
    }

    static class FillListEmployees extends AsyncTask<Void, Void, Void> {

        ArrayList<String> data;
        long time;
        // The dialog of the view that started this load; a later view replaces the static field.
        ProgressDialog dialog = mProgressDialog;

        @Override
        protected void onPreExecute() {
            data = new ArrayList<>();
            // Stamped on the main thread just before the background work begins, so the measured
            // time covers both the query and building the adapter.
            time = System.currentTimeMillis();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            //Get Jobsite from SharedPreferences
            SharedPreferences perferences = mContext.getSharedPreferences("WhitingTurnerPreferences", 0);
            // A missing jobsite key gives the default 0, which is passed straight to the query.
            Long jobsiteID = perferences.getLong("jobsite", 0);

            //Fill ListView
            data.addAll(User.getAllEmployeesByJobsiteWithBadges(jobsiteID));
            // Assigned on the pool thread and published through the static field that
            // onPostExecute reads.
            adapterE = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, data);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            listEmployees.setAdapter(adapterE);

            // Dismisses the captured dialog, not the static field, so a newer view's dialog is
            // left alone.
            dialog.dismiss();

            long noww = System.currentTimeMillis();

            long timeTaken = noww - time;
            // For example, a start of 1000 and an end of 3500 log 2500 ms and 2, because the
            // division by 1000 is integer division.
            Log.i("Performance","UI Execution time : " + timeTaken + ", :" + timeTaken/1000);
        }
    }

    /**
     * Shared by every instance; the task reassigns it on each load.
     */
    public static ArrayAdapter<String> adapterE;

    @SuppressLint("ClickableViewAccessibility")
    private void setUpView(){
        listEmployees = (ListView)rootView.findViewById(R.id.listEmployees);
        // The empty view shows until an adapter is attached and whenever the adapter has no rows.
        listEmployees.setEmptyView(rootView.findViewById(R.id.empty));
        listEmployees.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //Hide soft keyboard
                imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                //No implementation needed
            }
        });

        // Must be found here, because onCreateView sets the refresh listener right after this
        // returns.
        pullToRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.pullToRefresh);

        FillListEmployees t = new FillListEmployees();
        // The pool executor runs this load in parallel with other AsyncTasks instead of on the
        // serial default queue.
        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

}
