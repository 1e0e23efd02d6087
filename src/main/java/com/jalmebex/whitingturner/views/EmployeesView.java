/*
 * A fragment holding a tabbed pager that can download the full user list from the web service.
 * setUpView links the pager to the tab strip and reads the stored API token. The download menu
 * item or PullToRefresh calls downloadUsers, which prepares a progress dialog and calls
 * getAllUsers. A success response goes to SyncUsers on the thread pool, and insertDataFinish then
 * closes the dialog and refills the employee list. A server-reported failure closes the dialog and
 * shows its description.
 */
package com.jalmebex.whitingturner.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.jalmebex.whitingturner.IRefreshCallback;
import com.jalmebex.whitingturner.InsertDataCallback;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.adapters.TabPagerEmployeerAdapter;
import com.jalmebex.whitingturner.asynctask.WebServiceCallback;
import com.jalmebex.whitingturner.asynctask.WebServiceConsumer;
import com.jalmebex.whitingturner.synchronizers.SyncUsers;

import org.json.JSONObject;

public class EmployeesView extends Fragment implements WebServiceCallback, InsertDataCallback, IRefreshCallback {

    private View rootView;
    private ListView listItem;
    private String mToken;
    private Context mContext;
    private SharedPreferences prefs;
    private WebServiceConsumer ws;
    private ProgressDialog mProgressDialog;

    @Override
    public void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_employees_view, container, false);
        // Context of the inflated view, used below for preferences, the dialog and the web service
        // consumer.
        mContext = rootView.getContext();
        setUpView();

        return rootView;
    }

    private void setUpView() {
        ViewPager pager = (ViewPager)rootView.findViewById(R.id.pagerEmployeersAndContractors);
        // Keeps up to two pages on each side of the current one alive, so switching tabs does not
        // rebuild them.
        pager.setOffscreenPageLimit(2);

        TabPagerEmployeerAdapter adapter = new TabPagerEmployeerAdapter(getChildFragmentManager(), this);
        adapter.notifyDataSetChanged();
        pager.setAdapter(adapter);

        PagerSlidingTabStrip tab = (PagerSlidingTabStrip)rootView.findViewById(R.id.tabs);
        tab.setShouldExpand(true);
        tab.setViewPager(pager);

        prefs = mContext.getSharedPreferences("WhitingTurnerPreferences", Context.MODE_PRIVATE);
        // Token saved by the login flow; empty if none, and sent unchanged in that case.
        mToken = prefs.getString("token", "");
        // One consumer reused for every download; its callbacks come back to this fragment.
        ws = new WebServiceConsumer(mContext, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // While this fragment is shown, only the download group appears in the menu.
        menu.setGroupVisible(R.id.observationsmenu, false);
        menu.setGroupVisible(R.id.searchmenu, false);
        menu.setGroupVisible(R.id.downloadmenu, true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_download) {
            downloadUsers();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void downloadUsers() {
        // prepare the Progress Dialog
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("Downloading User List");
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        // Null formats hide the count and percentage text, leaving only the bar.
        mProgressDialog.setProgressNumberFormat(null);
        mProgressDialog.setProgressPercentFormat(null);
        ws.getAllUsers(mToken);
    }

    @Override
    public void onWSRequestSuccessful(String apiName, String response) {
        try {
            JSONObject resultObj = new JSONObject(response);

            boolean success = resultObj.getBoolean("success");

            // The dialog stays open during the sync; insertDataFinish closes it.
            if (success) {
                new SyncUsers(this)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, response);
            }
            else {
                if (mProgressDialog != null) {
                    if (mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                }

                // getString throws if error is missing, which lands in the catch and only closes
                // the dialog.
                String error = resultObj.getString("error");
                String description = "";

                // Prefer the readable description; otherwise show the error field itself.
                if (resultObj.has("description"))
                    description = resultObj.getString("description");
                else
                    description = error;

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(description);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        } catch (Exception e) {
            // Any parse failure closes the dialog without a message.
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }

    @Override
    public void onWSRequestError(String apiName, String response) {
        mProgressDialog.dismiss();
    }

    @Override
    public void onWSPreRequest(String apiName) {
        mProgressDialog.show();
    }

    @Override
    public void insertDataFinish() {
        mProgressDialog.dismiss();

        // Refills the employee tab's list once the sync is done.
        new TabEmployee.FillListEmployees().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void PullToRefresh() {
        // Pull-to-refresh repeats the full download rather than an incremental one.
        downloadUsers();
    }
}
