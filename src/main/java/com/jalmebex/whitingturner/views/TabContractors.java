/*
 * Shows the contractors of the saved jobsite in a list with pull-to-refresh. onCreateView inflates
 * the layout, keeps the container's context in a static field, then calls setUpView, which finds
 * the views and starts FillListContractors. That task reads the jobsite id from shared
 * preferences, builds a string adapter on a pool thread and attaches it to the list on the main
 * thread. A pull calls the refresh callback if one is set, and the spinner is cleared half a
 * second later. Any scroll state change hides the soft keyboard.
 */
package com.jalmebex.whitingturner.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.jalmebex.whitingturner.model.Contractor;

import java.util.ArrayList;

public class TabContractors extends Fragment {

    private InputMethodManager imm;
    private ViewGroup viewContainer;
    private ListView listContractors;
    private View rootView;
    private SwipeRefreshLayout pullToRefresh;

    private IRefreshCallback _callback;

    /**
     * The callback lives only in a field and the arguments bundle stays empty, so a pull on an
     * instance without a callback just shows and clears the spinner.
     */
    public static TabContractors newInstance(IRefreshCallback callback) {
        TabContractors fragment = new TabContractors();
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
     * Static, so every instance and the inner task share one adapter; the task assigns it and
     * onPostExecute reads it.
     */
    public static ArrayAdapter<String> adapterC;
    public static Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_tab_contractros, container, false);

        // Must be set before setUpView, because the task started there needs this context for
        // preferences and for the adapter.
        mContext = container.getContext();
        imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        viewContainer = container;

        setUpView();

        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (_callback != null)
                    _callback.PullToRefresh();

                // Created on the main thread, so the runnable also runs there; the spinner stops
                // after 500 ms whether or not the callback's work is done.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullToRefresh.setRefreshing(false);
                    }
                }, 500);
            }
        });

        return rootView;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setUpView(){
        listContractors = (ListView)rootView.findViewById(R.id.listContractors);
        // The empty view shows while the list has no adapter and while the adapter has no rows.
        listContractors.setEmptyView(rootView.findViewById(R.id.empty));
        listContractors.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                //Hide soft keyboard
                imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                //No implementation needed
            }
        });

        // Looked up here because onCreateView sets its listener right after setUpView returns.
        pullToRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.pullToRefresh);

        TabContractors.FillListContractors t = new TabContractors.FillListContractors();
        // The pool executor lets this load run alongside other AsyncTasks instead of waiting on
        // the default serial queue.
        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    class FillListContractors extends AsyncTask<Void, Void, Void> {

        ArrayList<String> data = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            //Get Jobsite from SharedPreferences
            SharedPreferences perferences = mContext.getSharedPreferences("WhitingTurnerPreferences", 0);
            // With no saved jobsite the default 0 is passed to the query.
            Long jobsiteID = perferences.getLong("jobsite", 0);

            //Fill ListView
            data.addAll(Contractor.getAllContractorStringByJobsite(jobsiteID));
            adapterC = new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_1, data);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // Runs on the main thread after doInBackground has assigned adapterC.
            listContractors.setAdapter(adapterC);
        }
    }

}
