/*
 * Builds, on a background thread, a sectioned list of every user name under an Employees header
 * followed by every contractor name under a Contractors header, then attaches it to the given list
 * view on the UI thread.
 */
package com.jalmebex.whitingturner.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ListView;

import com.jalmebex.whitingturner.adapters.ListEmployeeAndContractorAdapter;
import com.jalmebex.whitingturner.model.Contractor;
import com.jalmebex.whitingturner.model.User;

import java.util.List;

public class FillListEmployeesAndContractors extends AsyncTask<Void, Void, Void> {

    private ListEmployeeAndContractorAdapter mAdapter;
    private Context mContext;
    private ListView list;

    public FillListEmployeesAndContractors(Context mContext, ListView list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    protected Void doInBackground(Void... params) {

        mAdapter = new ListEmployeeAndContractorAdapter(mContext);

        List<User> employees = User.getAll();

        // Each header is added before its names so they fall under it; an empty table still gets
        // its header.
        mAdapter.addSectionHeaderItem("Employees");
        for (int i = 0; i < employees.size(); i++)
            mAdapter.addItem(employees.get(i).getName());

        List<Contractor> contractors = Contractor.getAll();

        mAdapter.addSectionHeaderItem("Contractors");
        for (int i = 0; i < contractors.size(); i++)
            mAdapter.addItem(contractors.get(i).getName());

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // Set on the UI thread only after every row is added.
        list.setAdapter(mAdapter);

    }

}
