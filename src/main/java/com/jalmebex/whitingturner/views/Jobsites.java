/*
 * A fragment that lists jobsites by name and makes the tapped one the default. Choosing a jobsite
 * other than the stored default saves its id in preferences, then starts a chain of requests in a
 * fixed order: default-jobsite, cases, parameters, users. Each successful payload goes to a sync
 * task, and its insertDataFinish callback uses currentRequest to start the next request. The last
 * step refreshes TabHome and closes the progress dialog. Static fields hold the adapter, jobsites,
 * default id and checked index, so updateList can refresh the list without an instance, but only
 * after onCreateView has assigned adapterJ.
 */
package com.jalmebex.whitingturner.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.jalmebex.whitingturner.InsertDataCallback;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.asynctask.WebServiceCallback;
import com.jalmebex.whitingturner.asynctask.WebServiceConsumer;
import com.jalmebex.whitingturner.model.Contractor;
import com.jalmebex.whitingturner.model.Jobsite;
import com.jalmebex.whitingturner.synchronizers.SyncCases;
import com.jalmebex.whitingturner.synchronizers.SyncParameters;
import com.jalmebex.whitingturner.synchronizers.SyncUsers;

import java.util.ArrayList;
import java.util.List;

public class Jobsites extends Fragment  implements WebServiceCallback,InsertDataCallback {
    private Context mContext;
    /**
     * Static so that updateList can refill the visible list from outside the fragment.
     */
    public static ArrayAdapter<String> adapterJ;
    public static boolean isCreated = false;
    private static List<Jobsite> listJobsites;
    /**
     * Mirrors the "jobsite" preference; it is 0 when none is stored.
     */
    private static long jobsiteDefault;
    /**
     * Index of the default jobsite in the list built by LoadData, or -1 until a match is found.
     */
    private static int selection = -1;
    private InputMethodManager imm;
    private ProgressDialog mUpdateDialog;
    private SharedPreferences prefs;
    private ViewGroup viewContainer;
    private View rootView;
    /**
     * Name of the request in progress, recorded in onWSPreRequest; insertDataFinish uses it to
     * choose the next step.
     */
    private String currentRequest = "";
    /**
     * Contractors of the default jobsite, loaded at request start and checked in onWSRequestError
     * to see whether offline data exists.
     */
    ArrayList<Contractor> contractor;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);

    }

    private void setUpViews() {

    }

    /**
     * Rebuilds the names and listJobsites in the same order. The search filters only the names, so
     * a tapped row is matched to its Jobsite by name.
     */
    private static ArrayList<String> LoadData() {

        ArrayList<String> list = new ArrayList<String>();
        int i = 0;
        listJobsites = Jobsite.getAll();

        for(Jobsite jobsite : listJobsites){
            list.add(jobsite.getName());
            // For example, with ids 5, 9, 12 and a default of 9, selection becomes 1.
            if(jobsite.getIdWS() == jobsiteDefault){ selection = i;}
            i++;
        }

        return list;
    }

    public static boolean isViewCreated() {
        return isCreated;
    }

    public static void updateList() {
        ArrayList<String> list = LoadData();

        // Refills the same adapter instance, so the ListView keeps its binding and only needs the
        // change notification.
        adapterJ.clear();

        for (int i = 0; i < list.size(); i ++)
        {
            adapterJ.add(list.get(i));
        }

        adapterJ.notifyDataSetChanged();
    }

    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setUpViews();
        isCreated = true;
        rootView =
                inflater.inflate(R.layout.fragment_jobsites, container, false);
        mContext = container.getContext();
        mUpdateDialog = new ProgressDialog(getActivity());
        prefs = mContext.getSharedPreferences("WhitingTurnerPreferences",Context.MODE_PRIVATE);
        imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        viewContainer = container;

        // Read before LoadData so that selection is computed against the stored default.
        jobsiteDefault = prefs.getLong("jobsite",0);
        android.util.Log.i("ID JOBSITE DEFAULT", String.valueOf(jobsiteDefault));

        ArrayList<String> list = LoadData();

        ListView listView = (ListView) rootView.findViewById(R.id.list_jobsites);

        adapterJ = new ArrayAdapter<String>(rootView.getContext(),
                R.layout.adapter_checklist_jobsite, list);

        listView.setAdapter(adapterJ);

        final Jobsites that = this;

        View empty = rootView.findViewById(R.id.empty);
        listView.setEmptyView(empty);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);
                mUpdateDialog.setMessage("Please Wait...");
                mUpdateDialog.show();
                Jobsite jobsite = null;
                // Matched by name because filtering shifts positions; the loop does not stop
                // early, so if names repeat, the last match wins.
                for (Jobsite j : listJobsites)
                    if (j.getName().equals(parent.getItemAtPosition(position))) jobsite = j;
                Long jobsiteID = jobsite.getIdWS();

                // Tapping the current default does no network work and only closes the progress
                // dialog.
                if(jobsiteDefault != jobsiteID) {
                    try {
                        // commit writes synchronously, so the new id, the change flag and the
                        // removal of "savedData" are stored before the request chain starts.
                        jobsiteDefault = jobsiteID;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putLong("jobsite", jobsiteDefault);
                        editor.putBoolean("jobsitechanged",true);
                        editor.remove("savedData");
                        editor.commit();
                        WebServiceConsumer webService = new WebServiceConsumer(mContext,that);
                        webService.defaultJobsite();
                    }
                    catch(Exception e)
                    {
                        // Any exception while saving or starting the request only closes the
                        // progress dialog.
                        DismissDilaog();
                    }
                } else
                {
                    DismissDilaog();
                }

            }

        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                imm.hideSoftInputFromWindow(viewContainer.getWindowToken(), 0);

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // Checks the default's row using its index in the unfiltered list.
        if(selection != -1)
            listView.setItemChecked(selection, true);

        return rootView;
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        //Only the search menu is shown in this tab
        super.onCreateOptionsMenu(menu, inflater);
        menu.setGroupVisible(R.id.observationsmenu, false);
        menu.setGroupVisible(R.id.searchmenu, true);
        menu.setGroupVisible(R.id.searchdos, false);

    }

    @Override
    public void onWSPreRequest(String webserviceRequested)
    {
        currentRequest = webserviceRequested;
        // Snapshot of the contractors for the newly stored default, taken before the reply
        // arrives.
        contractor = Contractor.getAllContractorByJobsite(Jobsites.jobsiteDefault);
        android.util.Log.i("'default-jobsite'", webserviceRequested);
    }

    @Override
    public void onWSRequestSuccessful(String webserviceRequested, String responseBody)
    {
        android.util.Log.i("Default-jobsite", responseBody);
        // A successful default-jobsite reply starts the cases request, using the stored token (""
        // if none).
        if(webserviceRequested.equals("default-jobsite"))
        {
            WebServiceConsumer webService = new WebServiceConsumer(getActivity(), this);
            webService.cases(prefs.getString("token", ""));
        }

        // Each payload goes to its sync task with this fragment as callback; insertDataFinish then
        // advances the chain.
        if(webserviceRequested.equals("cases"))
        {
            SyncCases sync = new SyncCases(this);
            sync.execute(new String[] { responseBody });
        } else if(webserviceRequested.equals("parameters"))
        {
            SyncParameters sync = new SyncParameters(this, prefs);
            sync.execute(new String[] { responseBody });
        } else if(webserviceRequested.equals("users"))
        {
            SyncUsers sync = new SyncUsers(this);
            sync.execute(new String[] { responseBody });
        }

    }

    @Override
    public void onWSRequestError(String webserviceRequested, String errorCode) {

        String errorDescription = "";

        // A null error code is treated as "", so the comparisons below never get a null.
        if (errorCode != null)
            errorDescription = errorCode;

        //Alert dialog when there is no data found for selected Jobsite
        if(webserviceRequested.equals("default-jobsite") && errorDescription.equals("INTERNET_ERROR"))
        {
            if ( contractor.size()  >  0){
                TabHome.updateList(jobsiteDefault);
            }else{
                AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                builder1.setTitle("Alert");
                builder1.setMessage("No data found for this jobsite. Due to network issue. Please try again");
                builder1.setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                TabHome.cleanAdapters();
                                dialog.cancel();
                            }
                        });
                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        }else {
            DismissDilaog();
        }
        // Reached on every branch, so the progress dialog is always closed after an error.
        DismissDilaog();
        android.util.Log.e("ERROR 'default-jobsite'", errorDescription);
    }

    private void DismissDilaog()
    {
        // The guard makes this a no-op when the dialog was never shown or is already closed.
        if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
            mUpdateDialog.dismiss();
        }
    }

    /**
     * Advances the chain after a sync task finishes: cases leads to parameters, parameters leads
     * to users, and any other value ends the chain.
     */
    public void insertDataFinish()
    {
        if(currentRequest.equals("cases")){
            WebServiceConsumer service = new WebServiceConsumer(getActivity(),this);
            service.caseParameters(prefs.getString("token", ""));
        } else
            if(currentRequest.equals("parameters"))
            {
                WebServiceConsumer service = new WebServiceConsumer(getActivity(),this);
                service.getAllUsers(prefs.getString("token", ""));
            } else {
                // The chain has ended: currentRequest is reset and TabHome is refreshed for the
                // new default jobsite before the progress dialog closes.
                currentRequest = "";
                TabHome.updateList(jobsiteDefault);
                DismissDilaog();
            }

    }

}
