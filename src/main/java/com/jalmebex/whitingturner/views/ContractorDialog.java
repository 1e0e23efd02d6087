/*
 * A dialog that lists the contractors of the jobsite stored in preferences. The user can narrow
 * the list by typing in a search box and pick one, and the pick goes to an IContractor callback
 * when Select is pressed. The adapter keeps a full list and a filtered list, and the search box's
 * query listener runs the adapter's filter, whose results replace the filtered list on the UI
 * thread. selectedContractor holds the chosen item and selectedIndex its position in the current
 * filtered list. That position is recomputed by text match after every click and every filter, so
 * the check mark follows the contractor. The source string picks which callback overload Select
 * uses.
 */
package com.jalmebex.whitingturner.views;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import com.jalmebex.whitingturner.IContractor;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.model.Contractor;

import java.util.ArrayList;

public class ContractorDialog extends Dialog implements android.view.View.OnClickListener, SearchView.OnQueryTextListener{


    private IContractor mCallback;
    private Contractor selectedContractor;
    private Context mContext;
    private ListView listview;
    private Button select, cancel;
    private SearchView filterText = null;
    /**
     * Null when the three-argument constructor is used, which makes Select use the one-argument
     * callback.
     */
    private String source;
    /**
     * Position of the check mark in the adapter's current filtered list, or -1 when the selected
     * contractor is not shown.
     */
    private int selectedIndex = -1;
    CustomAdapter adapter = null;
    private TextWatcher filterTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            adapter.getFilter().filter(s);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    /**
     * A preselected contractor is marked in the list when one of the jobsite's contractors has the
     * same text.
     */
    public ContractorDialog(Context context, IContractor callback, Contractor selected) {
        super(context);
        mContext = context;
        mCallback = callback;
        setContentView(R.layout.contractorslist);
        setTitle("Select contractor");
        filterText = (SearchView) findViewById(R.id.listSearchBox);
        filterText.setOnQueryTextListener(this);
        selectedContractor = selected;
        listview = (ListView)findViewById(R.id.contractorList);
        ArrayList<Contractor> list = getContractors();
        // Computed before the adapter is attached, because getView reads it when the first rows
        // are drawn.
        selectedIndex = getContractorPosition(list);
        adapter = new CustomAdapter(mContext,list );
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // getItemAtPosition reads from the adapter's filtered list, so the position
                // matches the tapped row even while a filter is active.
                selectedContractor = (Contractor)listview.getItemAtPosition(position);
                // The index is found by comparing text, so when two contractors share the same
                // text the check goes to the first of them.
                selectedIndex = getContractorPosition(adapter.getFilteredList());
                adapter.notifyDataSetChanged();
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener(){

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard once scrolling stops so it does not cover the list.
                if(scrollState == SCROLL_STATE_IDLE){
                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        select = (Button) findViewById(R.id.select);
        cancel = (Button) findViewById(R.id.cancel);
        select.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // Back presses and outside touches cannot close the dialog. Only Cancel, or Select with a
        // contractor chosen, dismisses it.
        setCancelable(false);
    }

    /**
     * Same setup as the other constructor, with Source recorded to choose the callback form on
     * Select.
     */
    public ContractorDialog(Context context, IContractor callback, Contractor selected, String Source) {
        super(context);
        mContext = context;
        mCallback = callback;
        setContentView(R.layout.contractorslist);
        setTitle("Select contractor");
        source = Source;
        filterText = (SearchView) findViewById(R.id.listSearchBox);
        filterText.setOnQueryTextListener(this);
        selectedContractor = selected;
        listview = (ListView)findViewById(R.id.contractorList);
        ArrayList<Contractor> list = getContractors();
        selectedIndex = getContractorPosition(list);
        adapter = new CustomAdapter(mContext,list );
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                selectedContractor = (Contractor)listview.getItemAtPosition(position);
                selectedIndex = getContractorPosition(adapter.getFilteredList());
                adapter.notifyDataSetChanged();
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener(){

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState == SCROLL_STATE_IDLE){
                    InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        select = (Button) findViewById(R.id.select);
        cancel = (Button) findViewById(R.id.cancel);
        select.setOnClickListener(this);
        cancel.setOnClickListener(this);
        setCancelable(false);
    }

    @Override
    public void onClick(View view){
        switch (view.getId()) {
            case R.id.cancel:
                dismiss();
                break;
            case R.id.select:
                // With nothing selected, Select does nothing and the dialog stays open.
                if (selectedContractor != null) {
                    if(mCallback != null){
                        // Company sends 0 and ResponsibleCompany sends 1 as the second argument.
                        // Any other source, including null, uses the one-argument callback, and
                        // the comparison is case-sensitive.
                        if("Company".equals(source)){
                            mCallback.selectedContractor(selectedContractor, 0);
                        }else if("ResponsibleCompany".equals(source)){
                            mCallback.selectedContractor(selectedContractor, 1);
                        }else{
                            mCallback.selectedContractor(selectedContractor);
                        }
                    }
                    dismiss();
                }
                break;

        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // perform query here
        adapter.getFilter().filter(query);
        // Returning false lets SearchView also carry out its default handling of the event.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each change filters again from the full list, since performFiltering always starts from
        // contractorList.
        adapter.getFilter().filter(newText);
        return false;
    }
    private ArrayList<Contractor> getContractors() {
        SharedPreferences settings1 = mContext.getSharedPreferences("WhitingTurnerPreferences", Context.MODE_PRIVATE);
        // Reads the jobsite id from the same preferences file ChangePasswordActivity clears; 0 is
        // passed when none is stored.
        return Contractor.getAllContractorByJobsite(settings1.getLong("jobsite", 0));
    }

    /**
     * Returns the index of the first entry whose toString equals that of selectedContractor, or -1
     * if there is no selection, no list or no match. For example, with the list Acme, Beta, Core
     * and Core selected, the result is 2.
     */
    private int getContractorPosition(ArrayList<Contractor> list1){
        int index = 0;
        if(selectedContractor != null && list1 != null){

            for(Contractor contractor: list1){
                try{
                    if (selectedContractor.toString().equals(contractor.toString())) {
                        return index;
                    }
                    index++;
                }catch(Exception e){
                    Log.e("ContractorDialog", "Error for string " + contractor.toString() + "-" + e.getMessage());
                }
            }
        }
        return -1;
    }


    class CustomAdapter extends BaseAdapter implements Filterable{

        /**
         * contractorList is the full list and is never reassigned. filteredList is what the rows
         * show, and it starts as the same list object.
         */
        ArrayList<Contractor> contractorList;
        ArrayList<Contractor> filteredList;
        Context _context;
        LayoutInflater inf;

        ValueFilter valueFilter;

        public CustomAdapter(Context context, ArrayList<Contractor> aList){
            filteredList = aList;
            contractorList = aList;
            _context = context;
            inf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public ArrayList<Contractor> getFilteredList(){
            return filteredList;
        }

        @Override
        public int getCount() {
            return filteredList.size();
        }

        @Override
        public Object getItem(int i) {
            return filteredList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Positions serve as ids, so the same id can name a different contractor after the
            // filter changes.
            return i;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if(view == null){
                // Rows are reused when possible, so the label and the check mark visibility are
                // both set on every call to clear a recycled row's old state.
                view = inf.inflate(R.layout.contractorrow, null);
            }
            TextView label = (TextView) view.findViewById(R.id.contractorLabel);
            label.setText(filteredList.get(i).toString());

            if (selectedIndex == i) {
                ((ImageView) view.findViewById(R.id.imagev))
                        .setVisibility(View.VISIBLE);
            } else {
                ((ImageView) view.findViewById(R.id.imagev))
                        .setVisibility(View.GONE);
            }
            return view;
        }

        @Override
        public Filter getFilter() {
            // Created once and reused, so every filter request goes through the same Filter
            // instance.
            if(valueFilter==null) {

                valueFilter = new ValueFilter();
            }

            return valueFilter;
        }

        private class ValueFilter extends Filter {

            //Invoked in a worker thread to filter the data according to the constraint.
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                FilterResults results=new FilterResults();

                // A null or empty constraint restores the whole list. Otherwise matching is a
                // case-insensitive substring search on each contractor's toString, so the text co
                // keeps Core but not Acme or Beta.
                if(constraint != null && constraint.length()>0)
                {
                    ArrayList<Contractor> filterList=new ArrayList<Contractor>();

                    for(Contractor a : contractorList)
                    {
                        if(a.toString().toUpperCase().contains(constraint.toString().toUpperCase()) )
                        {
                            filterList.add(a);
                        }
                    }
                    results.count=filterList.size();
                    results.values=filterList;
                }
                else
                {
                    results.count = contractorList.size();
                    // The full list itself is returned, so clearing the search points filteredList
                    // back at contractorList.
                    results.values = contractorList;
                }
                return results;

            }

            //Invoked in the UI thread to publish the filtering results in the user interface.
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results)
            {
                // Replaces the rows first and then recomputes selectedIndex against the new list.
                // For example, with Acme, Beta, Core and Core selected at 2, typing co leaves only
                // Core and the index becomes 0.
                filteredList = (ArrayList<Contractor>) results.values;
                selectedIndex = getContractorPosition(filteredList);
                notifyDataSetChanged();
            }

        }
    }
}
