/*
 * Backs a list of plain strings that mixes section header rows with ordinary rows. addItem appends
 * a normal row, and addSectionHeaderItem appends a header and records its index. getItemViewType
 * reads those indexes so that getView inflates and fills the matching layout, and the rows shown
 * come only from mData.
 */
package com.jalmebex.whitingturner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalmebex.whitingturner.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class ListEmployeeAndContractorAdapter extends ArrayAdapter {

    private ArrayList<String> mData = new ArrayList<>();

    private LayoutInflater mInflater;
    /**
     * Indexes in mData that are headers, each stored as size minus one right after the add. Adding
     * a header and then two items gives {0}, with rows 1 and 2 as items.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<>();
    private ArrayList originalList;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    public ListEmployeeAndContractorAdapter(Context context) {
        super(context, R.layout.adapter_issuecustomlist);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        originalList = new ArrayList<>();
    }

    public void addItem(final String item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final String item) {
        mData.add(item);
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    /**
     * With two view types, the list hands back a recycled view only from a row of the same type,
     * so the cast holder's fields match the layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return  (sectionHeader.contains(position)) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public String getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it shifts whenever rows are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int rowType = getItemViewType(position);

        // Only a new view is inflated and given a holder; a recycled view reuses the holder kept
        // in its tag.
        if (convertView == null) {
            holder = new ViewHolder();

            switch (rowType) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.adapter_list_employeesandcontractors, parent, false);
                    holder.titulo = (TextView) convertView.findViewById(R.id.lblTituloAll);
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.list_view_header, null);
                    holder.grupo = (TextView) convertView.findViewById(R.id.textViewHeader);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Item rows set only titulo and header rows set only grupo, so these null checks decide
        // which TextView receives the same string.
        if (holder.titulo != null) {
            holder.titulo.setText(mData.get(position));
        }

        if (holder.grupo != null) {
            holder.grupo.setText(mData.get(position));
        }

        return convertView;
    }

    public static class ViewHolder {

        public TextView titulo;
        public TextView grupo;
    }
}
