/*
 * Modal dialog for picking one affected employee from a searchable list. The rows are display
 * strings built from the Users for the stored jobsite and the given contractor, sorted by full
 * name. CustomAdapter shows the currently filtered rows and puts a check mark on the row at
 * selectedIndex. That index is recomputed on construction, after every click and after every
 * filter pass. Select hands the chosen string to the IAffectedEmployee callback, with a 0 or 1
 * flag or with no flag depending on source, and Cancel just closes the dialog.
 */
package com.jalmebex.whitingturner.views;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.jalmebex.whitingturner.IAffectedEmployee;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.model.Contractor;
import com.jalmebex.whitingturner.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AffectedEmployeeDialog extends Dialog implements
        android.view.View.OnClickListener, SearchView.OnQueryTextListener {
    private static final String TAG = "AffectedEmployeeDialog";

    private Context mContext;

    private SearchView filterText = null;
    CustomAdapter adapter = null;
    private Button select;
    private Button cancel;

    /**
     * Holds the bare employee ID passed in until a row is clicked, and the full row string after
     * that.
     */
    private String selectedEmployee;

    private ListView listview;
    private String source;

    private String[] list = {};
    /**
     * Index into the adapter's current filtered list; -1 means no row shows the check mark.
     */
    private int selectedIndex = -1;
    /**
     * The ID the dialog was opened with; onClick compares the selection to it.
     */
    private String previousEmployeeID = null;
    /**
     * Starts empty, so a null contractor gives an empty list instead of null.
     */
    ArrayList<String> afList = new ArrayList<>();

    private IAffectedEmployee mCallback;

    /**
     * Leaves source null, so onClick reports the selection through the callback form that takes no
     * flag.
     */
    public AffectedEmployeeDialog(Context context, IAffectedEmployee theCallbackClass,
                                  String employeeID, Contractor contractor) {
        super(context);

        mContext = context;
        mCallback = theCallbackClass;

        this.setContentView(R.layout.affectedemployeelist);
        this.setTitle("Select affected employee");

        filterText = (SearchView) findViewById(R.id.listSearchBox);
        filterText.setOnQueryTextListener(this);
        previousEmployeeID = employeeID;
        selectedEmployee = employeeID;
        listview = (ListView) findViewById(R.id.afemplist);

        if (contractor != null) {
            afList = getAffctedEmployees(contractor);
        }
        // The initial lookup matches on the ID part of each row, because selectedEmployee is still
        // a bare ID here.
        selectedIndex = getEmployeePosition(afList, selectedEmployee, true);

        adapter = new CustomAdapter(mContext, afList);


        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // getItemAtPosition reads through the adapter, so position refers to the filtered
                // list, not the full one.
                selectedEmployee = (String) listview.getItemAtPosition(position);
                // The index is looked up in the filtered list by whole string, which gives the
                // first row with that text.
                selectedIndex = getEmployeePosition(adapter.getFilteredList(), selectedEmployee, false);
                adapter.notifyDataSetChanged();
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the soft keyboard once scrolling stops, so the search box no longer covers
                // the list.
                if (scrollState == SCROLL_STATE_IDLE) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        select = (Button) findViewById(R.id.selectAFUser);
        cancel = (Button) findViewById(R.id.cancelAFUser);

        select.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // With this set, back presses and taps outside the dialog do not close it; only the Select
        // and Cancel buttons do.
        setCancelable(false);
    }

    /**
     * Same setup as the first constructor, but it also stores source, which picks the callback
     * form in onClick.
     */
    public AffectedEmployeeDialog(Context context, IAffectedEmployee theCallbackClass,
                                  String employeeID, Contractor contractor, String source) {
        super(context);

        mContext = context;
        mCallback = theCallbackClass;

        this.setContentView(R.layout.affectedemployeelist);
        this.setTitle("Select affected employee");
        this.source = source;

        filterText = (SearchView) findViewById(R.id.listSearchBox);
        filterText.setOnQueryTextListener(this);
        previousEmployeeID = employeeID;
        selectedEmployee = employeeID;
        listview = (ListView) findViewById(R.id.afemplist);

        if (contractor != null) {
            afList = getAffctedEmployees(contractor);
        }
        selectedIndex = getEmployeePosition(afList, selectedEmployee, true);

        adapter = new CustomAdapter(mContext, afList);


        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                selectedEmployee = (String) listview.getItemAtPosition(position);
                selectedIndex = getEmployeePosition(adapter.getFilteredList(), selectedEmployee, false);
                adapter.notifyDataSetChanged();
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

        select = (Button) findViewById(R.id.selectAFUser);
        cancel = (Button) findViewById(R.id.cancelAFUser);

        select.setOnClickListener(this);
        cancel.setOnClickListener(this);

        setCancelable(false);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets SearchView do its default handling on submit after the filter
        // starts.
        adapter.getFilter().filter(query);
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The list is filtered again on every keystroke.
        adapter.getFilter().filter(newText);
        return false;
    }

    private TextWatcher filterTextWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            adapter.getFilter().filter(s);
        }
    };

    // On the initial call the ID is taken from the part before the first '-', minus its last character
    private int getEmployeePosition(ArrayList<String> employees, String employeeID, boolean isInitialFire) {
        // Returns the index of the first row that matches, or -1 when there is no match or either
        // argument is null. On the initial call a row like "1234 -Ann Lee" gives arr[0] "1234 "
        // and the ID "1234". A row that starts with '-' has an empty arr[0], so substring(0, -1)
        // throws; that row is logged and skipped.
        int iPos = -1;
        if ((employeeID != null) & (employees != null)) {
            for (String employee : employees) {
                try {
                    String[] arr =
                            employee.split("-");

                    // On later calls selectedEmployee is a full row string, so whole rows are
                    // compared.
                    String arrEmployeeID = isInitialFire ? arr[0].substring(0, arr[0].length() - 1) : employee;

                    if (arrEmployeeID.equals(employeeID)) {
                        return employees.indexOf(employee);
                    }
                } catch (Exception ex) {
                    android.util.Log.e(TAG, "Error for string " + employee + "-" + ex.getMessage());
                }
            }
        }
        return iPos;
    }

    private ArrayList<String> getAffctedEmployees(Contractor contractor) {
        SharedPreferences prefs = mContext.getSharedPreferences(
                "WhitingTurnerPreferences", Context.MODE_PRIVATE);

        // The jobsite ID comes from the shared preferences and is 0 if none was stored.
        Long wtJobsiteID = prefs.getLong("jobsite", 0);
        prefs.getString("contractor_id", null);

        List<User> allAffectedEmployees = User.getAllAffectedEmployeesByJobsiteAndContractorID(wtJobsiteID, contractor);

        // Sorts case-insensitively by "first last", so "ann Lee" comes before "Bob Ray"; a null
        // name part is joined as the text "null".
        Collections.sort(allAffectedEmployees, new Comparator<User>() {
            @Override
            public int compare(User u1, User u2) {
                String user1FirstName = u1.getFirst_name();
                String user1LastName = u1.getLast_name();

                String user2FirstName = u2.getFirst_name();
                String user2LastName = u2.getLast_name();

                String user1Name = user1FirstName + " " + user1LastName;
                String user2Name = user2FirstName + " " + user2LastName;

                return user1Name.compareToIgnoreCase(user2Name);
            }
        });

        ArrayList<String> affectedEmployeeList = new ArrayList<>();

        for (User affectedEmployee : allAffectedEmployees) {
            // Each row shows the text from getAFName; the ID parsing in getEmployeePosition
            // depends on that text's part before the first '-'.
            affectedEmployeeList.add(affectedEmployee.getAFName());
        }

        return affectedEmployeeList;
    }

    /**
     * Keeps the full list in employeeList and the rows on screen in filteredList; both start as
     * the same list object.
     */
    class CustomAdapter extends BaseAdapter implements Filterable {

        Context _context;
        ArrayList<String> filteredList;
        ArrayList<String> employeeList;
        LayoutInflater inf;
        ValueFilter valueFilter;

        public ArrayList<String> getFilteredList() {
            return filteredList;
        }

        public CustomAdapter(Context context, ArrayList<String> list) {
            // Filtering only swaps filteredList for another list and never changes employeeList,
            // so clearing the search brings back every row.
            filteredList = list;
            employeeList = list;
            _context = context;
            inf = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return filteredList.size();
        }

        public Object getItem(int position) {
            return filteredList.get(position);
        }

        public long getItemId(int position) {
            // The ID is the position in the filtered list, so it shifts whenever the filter
            // changes.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {


            // Recycled rows are reused, and both the label and the check mark are set on every
            // call, so a recycled row never keeps a stale check.
            if (convertView == null) {
                convertView = inf.inflate(R.layout.affectedemployeerow, null);
            }

            String employee = filteredList.get(position);
            TextView textv = (TextView) convertView.findViewById(R.id.afNameLabel);

            textv.setText(employee);

            if (selectedIndex == position) {
                ((ImageView) convertView.findViewById(R.id.imagev)).setVisibility(View.VISIBLE);
            } else
                ((ImageView) convertView.findViewById(R.id.imagev)).setVisibility(View.GONE);

            return convertView;
        }

        @Override
        public Filter getFilter() {
            // Built once on first use and then reused for every query.
            if (valueFilter == null) {
                valueFilter = new ValueFilter();
            }
            return valueFilter;
        }

        private class ValueFilter extends Filter {
            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // A null or empty query gives back the full list object; otherwise a row is kept
                // if it contains the query anywhere, ignoring case, so "smi" keeps "... Smith".
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<String> filterList = new ArrayList<String>();
                    for (String item : employeeList) {
                        if (item.toUpperCase().contains(constraint.toString().toUpperCase())) {
                            filterList.add(item);
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = employeeList.size();
                    results.values = employeeList;
                }
                return results;
            }

            //Invoked in the UI thread to publish the filtering results in the user interface
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Runs on the UI thread. The check mark index is recomputed by whole string, so it
                // follows the selected row, or becomes -1 if that row is filtered out or no row
                // has been clicked yet.
                filteredList = (ArrayList<String>) results.values;
                selectedIndex = getEmployeePosition(filteredList, selectedEmployee, false);

                notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectAFUser:
                // With no starting ID and no row clicked, Select does nothing and the dialog stays
                // open.
                if (selectedEmployee != null) {
                    // "Employee" sends flag 0, "ResponsibleEmployee" sends flag 1, and any other
                    // source, null included, uses the callback form without a flag; both branches
                    // of each ID comparison make the same call.
                    if("Employee".equals(source)) {
                        if (selectedEmployee != previousEmployeeID) {
                            String[] arr =
                                    selectedEmployee.split("-");

                            if (mCallback != null) {
                                mCallback.selectedEmployee(selectedEmployee, 0);
                            }
                        } else {
                            mCallback.selectedEmployee(selectedEmployee, 0);
                        }
                    } else if("ResponsibleEmployee".equals(source)){
                        if (selectedEmployee != previousEmployeeID) {
                            String[] arr =
                                    selectedEmployee.split("-");

                            if (mCallback != null) {
                                mCallback.selectedEmployee(selectedEmployee, 1);
                            }
                        } else {
                            mCallback.selectedEmployee(selectedEmployee, 1);
                        }
                    } else{
                        if (selectedEmployee != previousEmployeeID) {
                            String[] arr =
                                    selectedEmployee.split("-");
                            if (mCallback != null) {
                                mCallback.selectedEmployee(selectedEmployee);
                            }
                        } else {
                            mCallback.selectedEmployee(selectedEmployee);
                        }
                    }
                    // The dialog closes only after the callback has been given the selection.
                    dismiss();
                }
                break;
            case R.id.cancelAFUser:
                // Cancel closes the dialog without calling the callback, so the caller's selection
                // stays as it was.
                dismiss();
                break;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
