/*
 * A dialog for picking one or more incident categories from a fixed list, with a search box that
 * narrows the rows shown. Tapping a row toggles its label in the shared selection list and redraws
 * the list, and the adapter's row views read that same list to show or hide each checkmark icon.
 * Typing in the search box runs the adapter's filter, which swaps the adapter's visible list
 * without touching the selection. Select passes a copy of the selection to the callback and
 * closes, but only when something is chosen; Cancel closes without calling it.
 */
package com.jalmebex.whitingturner.views;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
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

import com.jalmebex.whitingturner.IIncident;
import com.jalmebex.whitingturner.R;

import java.util.ArrayList;
import java.util.List;

public class IncidentDialog extends Dialog implements android.view.View.OnClickListener,SearchView.OnQueryTextListener {
    CustomAdapter adapter;
    private Context mContext;
    private ListView listview;
    private Button select;
    private Button cancel;
    /**
     * Selected labels, shared with CustomAdapter.getView, which reads it to decide each row's
     * checkmark visibility.
     */
    private List<String> selectedIncidents = null;
    private IIncident mCallback;
    private SearchView filterText = null;

    public IncidentDialog(Context context, IIncident callback, List<String> incidentSelected) {
        super(context);
        this.adapter = null;
        mContext = context;
        mCallback = callback;
        setContentView(R.layout.incidentslist);
        setTitle("Select Incident");
        filterText = (SearchView) findViewById(R.id.listSearchBox);
        filterText.setOnQueryTextListener(this);
        // A non-null list is kept by reference, so toggles change the caller's list directly, even
        // if the user then cancels.
        if(incidentSelected != null){
            selectedIncidents = incidentSelected;
        }else{
            selectedIncidents = new ArrayList<String>();
        }

        listview = (ListView) findViewById(R.id.incidentsList);
        ArrayList<String> incidents = getIncidents();
        adapter = new CustomAdapter(mContext, incidents);
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The ListView reads this through the adapter's filteredList, so the position
                // refers to the visible filtered row, not to the full list.
                String valueInCell=(String)listview.getItemAtPosition(position);

                // Toggle: remove drops only the first equal entry, so a duplicate passed in by the
                // caller would need two taps to clear.
                if(selectedIncidents.contains(valueInCell)){
                    selectedIncidents.remove(valueInCell);
                }else{
                    selectedIncidents.add(valueInCell);
                }
                // Rebinds the visible rows so the checkmark icons match the new selection.
                adapter.notifyDataSetChanged();
            }

        });


        // The same ListView as listview, looked up again to attach the scroll listener.
        ListView listView = (ListView) findViewById(R.id.incidentsList);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The keyboard is hidden only once scrolling stops, not on every scroll event.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });


        select = (Button) findViewById(R.id.select);
        cancel = (Button) findViewById(R.id.cancel);
        select.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // Neither the back key nor a touch outside closes the dialog, so only the two buttons can
        // dismiss it.
        this.setCancelable(false);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.select:
                // With an empty selection, Select does nothing and the dialog stays open.
                if(!selectedIncidents.isEmpty()){
                    // The callback gets a copy, so later toggles do not change what it received.
                    if(mCallback != null) mCallback.selectedIncidents(new ArrayList<String>(selectedIncidents));
                    dismiss();
                }

                break;
            case R.id.cancel:
                this.dismiss();
                break;
            default:
                break;
        }
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        adapter.getFilter().filter(query);
        // Returning false leaves the SearchView's default handling in place after filtering.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        adapter.getFilter().filter(newText);
        return false;
    }

    /**
     * Returns the five fixed labels in display order; they are also the values stored in the
     * selection.
     */
    private ArrayList<String> getIncidents() {
        SharedPreferences prefs = mContext.getSharedPreferences("WhitingTurnerPreferences",Context.MODE_PRIVATE);

        Long jobsiteSel = prefs.getLong("jobsite",0);
        ArrayList<String> list = new ArrayList<String>();

        list.add("Whiting-Turner Employee");
        list.add("Subcontractor");
        list.add("Other persons");
        list.add("Property Damage");
        list.add("Near Miss");

        return list;
    }


    /**
     * Keeps the full list in incidentList and the rows currently shown in filteredList; at
     * construction both refer to the same list.
     */
    class CustomAdapter extends BaseAdapter implements Filterable {
        ArrayList<String> filteredList;
        ArrayList<String> incidentList;
        ValueFilter valueFilter;

        public ArrayList<String> getFilteredList() {
            return filteredList;
        }

        LayoutInflater inf;
        Context _context;

        public CustomAdapter(Context context, ArrayList<String> filteredIncidents) {
            this.filteredList = filteredIncidents;
            incidentList = filteredIncidents;
            _context = context;
            inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return filteredList.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions within the current filtered list, so the same id can point to a
            // different label after filtering.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            View view = convertView;
            // Recycled rows are reused, which is why the icon visibility below is set in both
            // branches rather than only when selected.
            if (view == null) {
                view = inf.inflate(R.layout.incidentrow, null);

            }
            String currentString = filteredList.get(position);
            final TextView textView = (TextView) view.findViewById(R.id.incidentLabel);
            textView.setText(currentString);

            if((selectedIncidents != null ) && selectedIncidents.contains(currentString)){
                ImageView iconSelected = (ImageView) view.findViewById(R.id.imagev);
                iconSelected.setVisibility(View.VISIBLE);
            }else{
                ImageView iconSelected = (ImageView) view.findViewById(R.id.imagev);
                iconSelected.setVisibility(View.GONE);
            }

            return view;
        }

        @Override
        public Filter getFilter() {
            // A single filter is created lazily and reused for every query.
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

                // A null or empty query restores the full list; otherwise the match is a
                // case-insensitive substring test, e.g. "miss" becomes "MISS" and keeps only "Near
                // Miss".
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<String> filterList = new ArrayList<String>();
                    for (String lst : incidentList) {
                        if ((lst.toUpperCase()).contains(constraint.toString().toUpperCase())) {
                            filterList.add(lst);
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    results.count = incidentList.size();
                    results.values = incidentList;
                }
                return results;

            }


            //Invoked in the UI thread to publish the filtering results in the user interface.
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the list reference changes; the selection lives outside the adapter, so
                // checkmarks survive filtering.
                filteredList = (ArrayList<String>) results.values;
                notifyDataSetChanged();
            }

        }
    }
}
