/*
 * Lists safety codes as single text rows and filters them by a case-insensitive substring match on
 * each code's toString(). The first filtering pass copies the current list into mOriginalValues,
 * which then serves as the full set for every later search. arrayList is replaced by each
 * published result, so getCount, getItem and getView show only the matches. As with Android's
 * Filter, performFiltering runs on a worker thread and publishResults on the UI thread.
 */
package com.jalmebex.whitingturner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.model.SafetyCode;

import java.util.ArrayList;
import java.util.List;

public class SafetyCodeSearchAdapter extends BaseAdapter implements Filterable {
    LayoutInflater inflater;
    List<SafetyCode> arrayList;
    /**
     * Full list captured on the first filter pass; it stays null until then.
     */
    List<SafetyCode> mOriginalValues; // Original Values

    public SafetyCodeSearchAdapter(Context context, List<SafetyCode> arrayList) {
        this.arrayList = arrayList;
        inflater =  LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public SafetyCode getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_search_safetycode, null);
            holder.textView = (TextView) convertView.findViewById(R.id.searchTV);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Row text is the code's toString(), the same text the filter searches.
        holder.textView.setText(arrayList.get(position).toString());
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps the displayed list for the results. For an empty query the result is
                // mOriginalValues itself, so both fields then refer to the same list.
                arrayList = (List<SafetyCode>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                List<SafetyCode> FilteredArrList = new ArrayList<>();

                // Copied only once, before arrayList is first replaced, so later queries still
                // search every code rather than only the previous matches.
                if (mOriginalValues == null) {

                    mOriginalValues = new ArrayList<>(arrayList); // saves the original data in mOriginalValues
                }

                /********
                 *
                 *  If constraint(CharSequence that is received) is null returns the mOriginalValues(Original) values
                 *  else does the Filtering and returns FilteredArrList(Filtered)
                 *
                 ********/
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = mOriginalValues.size();
                    results.values = mOriginalValues;
                } else {
                    // Both the query and each item are lowercased, which makes the match
                    // case-insensitive; for example, "Fall" keeps "A12 - Fall Protection".
                    constraint = constraint.toString().toLowerCase();
                    for (int i = 0; i < mOriginalValues.size(); i++) {
                        String item = mOriginalValues.get(i).toString().toLowerCase();
                        if (item.contains(constraint.toString())) {
                            FilteredArrList.add(mOriginalValues.get(i));
                        }
                    }
                    // set the Filtered result to return
                    results.count = FilteredArrList.size();
                    results.values = FilteredArrList;
                }
                return results;
            }
        };
    }

    private class ViewHolder {
        TextView textView;
    }
}
