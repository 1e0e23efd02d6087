/*
 * Shows tab rows of issue categories with their record counts, and mixes ordinary rows with menu
 * rows that use a second layout. Rows are kept in mData and filled through addItem and
 * addItemMenu. addItemMenu also records the row's index in sectionMenu, so getItemViewType can
 * pick that row's layout. A ViewHolder caches the two text views of each inflated row. getCount
 * and getView read only the rows added through these methods, not the list passed to the
 * constructor.
 */
package com.jalmebex.whitingturner.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalmebex.whitingturner.ListIssueTab;
import com.jalmebex.whitingturner.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class IssueTabListCustomAdapter extends ArrayAdapter {

    private Context mContext;
    private Activity mActivity;
    private ArrayList<ListIssueTab> mData = new ArrayList();
    private LayoutInflater mInflater;
    /**
     * Holds the indices into mData of rows added by addItemMenu. A TreeSet keeps each index once
     * and makes the per-row lookup in getItemViewType quick.
     */
    private TreeSet<Integer> sectionMenu = new TreeSet();
    private ArrayList<ListIssueTab> originalList;

    private final static int TYPE_ITEM = 0;
    private final static int TYPE_SEPARATOR = 1;


    public IssueTabListCustomAdapter(Context context, ArrayList<ListIssueTab> data) {

        super(context, R.layout.adapter_issuecustomlist, data);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        originalList = new ArrayList<ListIssueTab>();
        originalList.addAll(data);
    }

    /**
     * Clears the rows and their separator marks, so a refilled list marks only its own menu rows.
     */
    public void clearData() {
        mData.clear();
        sectionMenu.clear();
    }

    public void addItem(final ListIssueTab item) {
        mData.add(item);
        notifyDataSetChanged();
    }
    public void addItemMenu(final ListIssueTab item) {
        mData.add(item);
        // After the add, the new row sits at size - 1; for example, the third row added is
        // recorded as index 2.
        sectionMenu.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionMenu.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // With two view types, the list reuses menu-row views only at menu positions and item
        // views only at item positions, so a recycled view always carries the holder for its own
        // layout.
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    public long getItemId(int position) {
        return position;
    }


    public static class ViewHolder {
        public TextView title;
        public TextView records;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // The type is decided before inflating because a non-null convertView always comes from a
        // row of this same type.
        final int type = getItemViewType(position);

        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.list_tabissue_custom, parent, false);
                    holder.title = (TextView) convertView.findViewById(R.id.textView1);
                    holder.records = (TextView) convertView.findViewById(R.id.textView2);
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.adaptar_issuetabfooterlist, parent, false);
                    holder.title = (TextView) convertView.findViewById(R.id.textView1);
                    holder.records = (TextView) convertView.findViewById(R.id.textView2);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both layouts bind the same two view IDs, so one binding serves either row type.
        holder.title.setText(mData.get(position).getCategory());
        holder.records.setText(mData.get(position).getRecordsString());
        return convertView;
    }


}
