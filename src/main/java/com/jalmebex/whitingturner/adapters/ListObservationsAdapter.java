/*
 * Shows observations as a sectioned list built by addSectionHeaderItem and addItem, with getView
 * choosing a header or item layout from the recorded header indexes. orderBy, fixed in the
 * constructor, makes the group label the building name, the created date or a status word. Item
 * rows also get the observation text, the created date, a status color and a status icon from the
 * status id. Only ids 1, 2 and 3 get colors and icons, and the date line carries no timezone.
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
import com.jalmebex.whitingturner.model.Observation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class ListObservationsAdapter extends ArrayAdapter {

    private ArrayList<Observation> datos;
    private ArrayList<Observation> mData = new ArrayList<>();
    private Activity mActivity;
    private Context mContext;
    private LayoutInflater mInflater;
    private TreeSet<Integer> sectionHeader = new TreeSet<>();
    private int orderBy;
    private SimpleDateFormat dates;
    private SimpleDateFormat sdf;

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    private ArrayList<Observation> originalList;

    /**
     * The given list goes to the superclass and a copy goes to originalList, but the rows shown
     * come only from mData, so callers fill it through the add methods.
     */
    public ListObservationsAdapter(Context context, List<Observation> list, int orderBy) {
        super(context, R.layout.adapter_issuecustomlist, list);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        originalList = new ArrayList<>();
        originalList.addAll(list);
        this.orderBy = orderBy;
    }

    public void addItem(final Observation item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * Records the header at the index it just took. Adding a header and then three items marks 0
     * and leaves 1 to 3 as items.
     */
    public void addSectionHeaderItem(final Observation item) {
        mData.add(item);
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions recorded in sectionHeader render with the header layout, and all others render
        // as items; the two types keep recycled views within the same kind.
        return (sectionHeader.contains(position)) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Observation getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        int rowType = getItemViewType(position);

        // A fresh view gets a new holder stored as its tag, and recycled views reuse that holder
        // instead of looking their views up again.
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

        if (holder.descripcion != null) {
            holder.descripcion.setText(mData.get(position).getAdditionalInformation());
        }

        // A failed date lookup or format is swallowed, which leaves the date line empty instead of
        // stopping the row from rendering.
        if (holder.timeStatusAll != null) {
            Date date = null;
            String dateSDF="";
            try {
                date = mData.get(position).GetCreatedDate();
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                dateSDF = sdf.format(date);
            } catch (Exception e) {}
            holder.timeStatusAll.setText(String.format("%s", dateSDF ));
        }

        if (holder.grupo != null) {
            String value = "";
            Date date = null;
            // The label goes to header rows and to the grupo view of item rows; an orderBy outside
            // 0 to 2 leaves it empty.
            switch (orderBy) {
                case 0: value = Building.getBuildinNameById(mData.get(position).getBuilding_id());
                    break;
                case 1:
                    try {
                        date = mData.get(position).GetCreatedDate();
                        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
                        value = sdf.format(date);
                    } catch (Exception e) {
                        // The fallback keeps the text of the updated value before its first space.
                        value = mData.get(position).getUpdated().split(" ")[0];
                    }

                    break;
                case 2:
                    // Id 1 reads Open and 2 reads Closed; every other id, 3 included, reads
                    // Overdue.
                    value = mData.get(position).getApp_case_status_id() == 1 ? "Open"
                            :mData.get(position).getApp_case_status_id() == 2 ? "Closed"
                            :"Overdue";
                    break;
            }
            holder.grupo.setText(value);
        }

        if (holder.status != null) {
            // Only ids 1 to 3 set a color, mapping to open, closed and overdue; other ids leave
            // the background as it was.
            switch (mData.get(position).getApp_case_status_id()) {
                case 1:
                    holder.status.setBackgroundColor(convertView.getResources().getColor(R.color.status_open));
                    break;
                case 2:
                    holder.status.setBackgroundColor(convertView.getResources().getColor(R.color.status_closed));
                    break;
                case 3:
                    holder.status.setBackgroundColor(convertView.getResources().getColor(R.color.status_overdue));
                    break;
            }
        }

        if (holder.iconStatus != null) {
            // Icons follow the same ids: 1 gets the run icon, 2 the closed icon and 3 the caution
            // icon, while other ids set no icon.
            switch (mData.get(position).getApp_case_status_id()) {
                case 1:
                    holder.iconStatus.setImageDrawable(convertView.getResources().getDrawable(R.drawable.icon_run));
                    break;
                case 2:
                    holder.iconStatus.setImageDrawable(convertView.getResources().getDrawable(R.drawable.icon_closed));
                    break;
                case 3:
                    holder.iconStatus.setImageDrawable(convertView.getResources().getDrawable(R.drawable.icon_caution));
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
