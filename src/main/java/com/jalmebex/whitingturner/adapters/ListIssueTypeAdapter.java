/*
 * Lists IssueOLD records as sectioned rows. addSectionHeaderItem records header indexes that drive
 * the row type, and getView fills either a header or an item layout. Item rows show a fixed
 * description, the record's group and a background color taken from its status string.
 */
package com.jalmebex.whitingturner.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalmebex.whitingturner.IssueOLD;
import com.jalmebex.whitingturner.R;

import java.util.ArrayList;
import java.util.TreeSet;

public class ListIssueTypeAdapter extends ArrayAdapter {

    private ArrayList<IssueOLD> datos;
    /**
     * Rows shown. getCount and getItem use this list, while the constructor list goes only to the
     * superclass and to the originalList copy.
     */
    private ArrayList<IssueOLD> mData = new ArrayList<>();
    private Activity mActivity;
    private Context mContext;
    private LayoutInflater mInflater;
    private TreeSet<Integer> sectionHeader = new TreeSet<>();

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    private ArrayList<IssueOLD> originalList;

    public ListIssueTypeAdapter(Context context, ArrayList<IssueOLD> list) {
        super(context, R.layout.adapter_issuecustomlist, list);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        originalList = new ArrayList<>();
        originalList.addAll(list);
    }

    public void addItem(final IssueOLD item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    /**
     * The header index is the size after the add minus one, which is the position the new row now
     * holds.
     */
    public void addSectionHeaderItem(final IssueOLD item) {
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
        return (sectionHeader.contains(position)) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public IssueOLD getItem(int position) {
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

        if (convertView == null) {
            holder = new ViewHolder();

            // Header rows get a holder with only grupo set, while item rows set descripcion, grupo
            // and status. The null checks below use this to pick what each row fills.
            switch (rowType) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.adapter_listissuetypeadapter, parent, false);
                    holder.descripcion = (TextView) convertView.findViewById(R.id.lblTituloAll);
                    holder.grupo = (TextView) convertView.findViewById(R.id.headerOculto);
                    holder.status = (RelativeLayout) convertView.findViewById(R.id.status);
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

        if (holder.titulo != null) {
            holder.titulo.setText("Truck with no parking tag");
        }

        // Every item row shows the same fixed word here, whatever the record holds.
        if (holder.descripcion != null) {
            holder.descripcion.setText("Violation");
        }

        // Both header and item rows show the record's group text, one in the header layout and the
        // other in the item layout's grupo view.
        if (holder.grupo != null) {
            holder.grupo.setText(mData.get(position).getGroup());
        }

        if (holder.status != null) {
            // Matching is exact and case-sensitive on open, closed and overdue, and any other
            // string sets no color. A null status would make this String switch throw
            // NullPointerException.
            switch (mData.get(position).getStatus()) {
                case "open":
                    holder.status.setBackgroundColor(convertView.getResources().getColor(R.color.status_open));
                    break;
                case "closed":
                    holder.status.setBackgroundColor(convertView.getResources().getColor(R.color.status_closed));
                    break;
                case "overdue":
                    holder.status.setBackgroundColor(convertView.getResources().getColor(R.color.status_overdue));
                    break;
            }
        }
        return convertView;
    }

    public static class ViewHolder {

        public TextView titulo;
        public TextView descripcion;
        public TextView grupo;
        public RelativeLayout status;
    }
}
