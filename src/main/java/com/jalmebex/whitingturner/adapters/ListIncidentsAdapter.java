/*
 * Shows incidents as a sectioned list: callers append header and item rows with
 * addSectionHeaderItem and addItem, and getView fills either a header layout or an item layout.
 * The orderBy value chosen in the constructor decides the group label, which is the building, the
 * created date or the status. Each item row also gets its text, a formatted date with timezone, a
 * status color and a status icon, all taken from the incident. The constructor list is copied into
 * originalList and given to the superclass, while counts and rows come only from mData.
 */
package com.jalmebex.whitingturner.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.model.Building;
import com.jalmebex.whitingturner.model.IncidentNew;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class ListIncidentsAdapter extends ArrayAdapter {

    private ArrayList<IncidentNew> datos;
    /**
     * Rows actually displayed; getCount and getItem read this list rather than the one passed to
     * the superclass.
     */
    private ArrayList<IncidentNew> mData = new ArrayList<>();
    private Activity mActivity;
    private Context mContext;
    private LayoutInflater mInflater;
    private TreeSet<Integer> sectionHeader = new TreeSet<>();
    private int orderBy;
    private SimpleDateFormat dates;
    private SimpleDateFormat sdf;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    private ArrayList<IncidentNew> originalList;

    /**
     * orderBy picks the group label in getView: 0 is the building name, 1 the created date and 2
     * the status text. Any other value leaves the label empty.
     */
    public ListIncidentsAdapter(Context context, List<IncidentNew> list, int orderBy) {
        super(context, R.layout.adapter_issuecustomlist, list);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        originalList = new ArrayList<>();
        originalList.addAll(list);
        this.orderBy = orderBy;
    }

    public void addItem(final IncidentNew item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * Marks the new last index as a header, so a header has to be added before the items of its
     * section for them to follow it.
     */
    public void addSectionHeaderItem(final IncidentNew item) {
        mData.add(item);
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * A position is a header only if addSectionHeaderItem recorded it; every other position
     * renders as an item.
     */
    @Override
    public int getItemViewType(int position) {
        return (sectionHeader.contains(position)) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public IncidentNew getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        int rowType = getItemViewType(position);

        // Inflated only when the list has no view to recycle. The holder stored in the tag then
        // caches the lookups, and any field the layout lacks stays null.
        if (convertView == null) {
            holder = new ViewHolder();

            switch (rowType) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.adapter_listissuetypeadapter, parent, false);
                    holder.descripcion = (TextView) convertView.findViewById(R.id.lblTituloAll);
                    holder.grupo = (TextView) convertView.findViewById(R.id.headerOculto);
                    holder.timeStatusAll = convertView.findViewById(R.id.timeStatusAll);
                    holder.status = convertView.findViewById(R.id.status);
                    holder.iconStatus = convertView.findViewById(R.id.iconStatus);
                    break;
                case TYPE_SEPARATOR:
                    convertView = mInflater.inflate(R.layout.list_view_header, null);
                    holder.grupo = convertView.findViewById(R.id.textViewHeader);
                    break;
            }
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each null check below limits a step to the row kind whose layout set that holder field;
        // header rows have only grupo.
        if (holder.descripcion != null) {
            holder.descripcion.setText(mData.get(position).getAdditionalInformation());
        }

        if (holder.timeStatusAll != null) {
            Date date = null;
            String dateSDF="";
            // Any failure while getting or formatting the created date is swallowed and leaves
            // dateSDF empty. The text then becomes a space followed by the timezone in
            // parentheses, for example " (UTC)".
            try {
                date = mData.get(position).GetCreatedDate();
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                dateSDF = sdf.format(date);
            } catch (Exception e) {}
            holder.timeStatusAll.setText(String.format("%s (%s)", dateSDF, mData.get(position).getTimezone() ));
        }

        if (holder.grupo != null) {
            String value = "";
            Date date = null;
            // The same label is written to header rows and to the grupo view of item rows, so both
            // show the section the incident falls in.
            switch (orderBy) {
                case 0: value = Building.getBuildinNameById(mData.get(position).getBuildingId());
                    break;
                case 1:
                    try {
                        date = mData.get(position).GetCreatedDate();
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                        value = sdf.format(date);
                    } catch (Exception e) {
                        // When the created date cannot be formatted, the label falls back to the
                        // part of the updated string before its first space.
                        value = mData.get(position).getUpdated().split(" ")[0];
                    }

                    break;
                case 2:
                    // Status id 1 reads Open, 2 Closed, 4 In-Progress and 5 Final; every other id,
                    // 3 included, reads Overdue.
                    value = mData.get(position).getAppCaseStatusId() == 1 ? "Open"
                            :mData.get(position).getAppCaseStatusId() == 2 ? "Closed"
                            :mData.get(position).getAppCaseStatusId() == 4 ? "In-Progress"
                            :mData.get(position).getAppCaseStatusId() == 5 ? "Final"
                            :"Overdue";
                    break;
            }
            holder.grupo.setText(value);
        }

        if (holder.status != null) {
            // Ids 1 and 4 share the open color, 2 and 5 share the closed color, and 3 takes the
            // overdue color. Any other id sets no color here, so the view keeps whatever
            // background it already had.
            switch (mData.get(position).getAppCaseStatusId()) {
                case 1:
                    holder.status.setBackgroundColor(convertView.getResources().getColor(R.color.status_open));
                    break;
                case 2:
                    holder.status.setBackgroundColor(convertView.getResources().getColor(R.color.status_closed));
                    break;
                case 3:
                    holder.status.setBackgroundColor(convertView.getResources().getColor(R.color.status_overdue));
                    break;
                case 4:
                    holder.status.setBackgroundColor(convertView.getResources().getColor(R.color.status_open));
                    break;
                case 5:
                    holder.status.setBackgroundColor(convertView.getResources().getColor(R.color.status_closed));
                    break;
            }
        }

        if (holder.iconStatus != null) {
            // Icons follow the same pairing as the colors: 1 and 4 get the run icon, 2 and 5 the
            // closed icon, and 3 the caution icon.
            switch (mData.get(position).getAppCaseStatusId()) {
                case 1:
                    holder.iconStatus.setImageDrawable(convertView.getResources().getDrawable(R.drawable.icon_run));
                    break;
                case 2:
                    holder.iconStatus.setImageDrawable(convertView.getResources().getDrawable(R.drawable.icon_closed));
                    break;
                case 3:
                    holder.iconStatus.setImageDrawable(convertView.getResources().getDrawable(R.drawable.icon_caution));
                    break;
                case 4:
                    holder.iconStatus.setImageDrawable(convertView.getResources().getDrawable(R.drawable.icon_run));
                    break;
                case 5:
                    holder.iconStatus.setImageDrawable(convertView.getResources().getDrawable(R.drawable.icon_closed));
                    break;
            }
        }
        return convertView;
    }

    public static class ViewHolder {

        public TextView timeStatusAll;
        public ImageView iconStatus;
        public TextView descripcion;
        public TextView grupo;
        public RelativeLayout status;
    }
}
