/*
 * Lists issues grouped under building headers. Each issue row shows its additional information, a
 * type-and-creator line, its creation date coloured by status, and a status icon. Rows are
 * appended to mData through addItem and addSectionHeaderItem. addSectionHeaderItem also records
 * the row's index in sectionHeader, so getItemViewType gives that row the header layout, which
 * binds only the building name. getView reuses recycled rows through a ViewHolder whose unused
 * fields stay null, and each binding step checks its view for null, so one method serves both
 * layouts. The list passed to the constructor goes only to the superclass; getCount, getItem and
 * getView read mData.
 */
package com.jalmebex.whitingturner.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmebex.whitingturner.Issue;
import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.model.Building;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class ListCustomAdapter extends ArrayAdapter {

    private ArrayList<Issue> mData = new ArrayList();
    private LayoutInflater mInflater;
    /**
     * Positions in mData of header rows. getItemViewType checks this set for every row it binds.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet();
    private ArrayList<Issue> originalList;

    private final static int TYPE_ITEM = 0;
    private final static int TYPE_SEPARATOR = 1;

    public ListCustomAdapter(Context context, List<Issue> data) {
        super(context, R.layout.adapter_issuecustomlist, data);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        originalList = new ArrayList<Issue>();
    }

    public void addItem(final Issue item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final Issue item) {
        mData.add(item);
        // The header takes the new last index; for example, with four rows already added it is
        // recorded as 4.
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // This count must cover both values from getItemViewType, so the list recycles header
        // views only at header positions and item views only at item positions.
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Issue getItem(int position) {
        // Reads mData, not the list given to the constructor.
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView titulo;
        public TextView descripcion;
        public TextView grupo;

        public ImageView iconStatus;
        public TextView timeStatus;
        public ImageView recentIcon;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        final int type = getItemViewType(position);

        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_ITEM:
                    convertView = mInflater.inflate(R.layout.adapter_issuecustomlist, parent, false);
                    holder.titulo = (TextView) convertView.findViewById(R.id.lblTituloAll);
                    holder.descripcion = (TextView) convertView.findViewById(R.id.lblDescripcionAll);
                    holder.grupo = (TextView) convertView.findViewById(R.id.headerOcultoAll);

                    holder.iconStatus = (ImageView) convertView.findViewById(R.id.iconStatusAll);
                    holder.timeStatus = (TextView) convertView.findViewById(R.id.timeStatusAll);

                    holder.recentIcon = (ImageView) convertView.findViewById(R.id.recentIcon);

                    break;
                case TYPE_SEPARATOR:
                    // Inflating with a null parent drops the layout_* attributes on the header
                    // layout's root, so the list view applies its default row params.
                    convertView = mInflater.inflate(R.layout.list_view_header, null);
                    holder.grupo = (TextView) convertView.findViewById(R.id.textViewHeader);
                    break;
            }
            // Storing the holder as the tag lets a recycled view skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only item rows set titulo; header holders leave it null, so this step is skipped for
        // them.
        if (holder.titulo != null) {
            holder.titulo.setText(this.mData.get(position).getAdditionalInformation());
        }

        if (holder.descripcion != null) {

            // When isCreate is 2, the issue's text followed by the invalid employee number message
            // replaces the creator line.
            if(mData.get(position).getIsCreate() == 2)
            {
                holder.descripcion.setText(mData.get(position).toString() + " -         Error : Invalid Employee Number");
            }
            else
            {
                if(mData.get(position).toString() == "IncidentNew")
                {
                    // createdBy is split once on " - ", and the second part becomes the displayed
                    // name; for example, "X - Y Z" gives "Y Z". With no separator, or nothing
                    // after it, the name falls back to "Inactive User".
                    String[] separated = this.mData.get(position).getCreatedBy().split(" - ", 2);

                    String Lastname = separated.length >1 ? separated[1] : "";

                    String name = "Incident";
                    Lastname = Lastname == null || Lastname.isEmpty() ? "Inactive User" : Lastname;
                    String item = name + " | " + Lastname;
                    SpannableStringBuilder str = new SpannableStringBuilder(item);
                    // The span runs from where the name starts after the prefix. For "Incident |
                    // Inactive User", start is 8 + 3 = 11 and end is 11 + 13 = 24.
                    int start = item.indexOf(Lastname);
                    int end = start + Lastname.length();
                    // Both spans cover only the name, which is shown in bold italic black while
                    // the prefix keeps the view's default style.
                    str.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    str.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), start,
                            end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.descripcion.setText(str);

                }
                else
                {
                    // Formats the same way as the branch above, but the prefix is the issue's
                    // toString instead of "Incident".
                    String[] separated = this.mData.get(position).getCreatedBy().split(" - ", 2);

                    String Lastname = separated.length >1 ? separated[1] : "";

                    String name = this.mData.get(position).toString();
                    Lastname = Lastname == null || Lastname.isEmpty() ? "Inactive User" : Lastname;
                    String item = name + " | " + Lastname;
                    SpannableStringBuilder str = new SpannableStringBuilder(item);
                    int start = item.indexOf(Lastname);
                    int end = start + Lastname.length();
                    str.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    str.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), start,
                            end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.descripcion.setText(str);
                }
            }
        }

        if (holder.grupo != null) {
            // Both layouts bind grupo, so header and item rows alike show the building name for
            // the issue's building id.
            holder.grupo.setText(Building.getBuildinNameById(this.mData.get(position).getBuildingId()));
        }



        if (holder.timeStatus != null) {

            String description = "";

            // A null date or any other exception leaves the text empty. Otherwise the pattern
            // gives an abbreviated month, a two-digit day and a four-digit year.
            try {
                Date created = this.mData.get(position).GetCreatedDate();
                SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy");
                description = String.format("%s", dateFormat.format(created));
            } catch (Exception e) {

            }

            holder.timeStatus.setText(description);

            // Statuses 1 and 4 use the open colour, 2 and 5 the closed colour, and 3 the overdue
            // colour; any other id sets no colour.
            switch (this.mData.get(position).getAppCaseStatusId()) {
                case 1:
                    holder.timeStatus.setTextColor(convertView.getResources().getColor(R.color.status_open));
                    break;
                case 2:
                    holder.timeStatus.setTextColor(convertView.getResources().getColor(R.color.status_closed));
                    break;
                case 3:
                    holder.timeStatus.setTextColor(convertView.getResources().getColor(R.color.status_overdue));
                    break;
                case 4:
                    holder.timeStatus.setTextColor(convertView.getResources().getColor(R.color.status_open));
                    break;
                case 5:
                    holder.timeStatus.setTextColor(convertView.getResources().getColor(R.color.status_closed));
                    break;
            }
        }

        if (holder.iconStatus != null) {

            // Status 5 shows the closed icon, as its date takes the closed colour.
            switch (this.mData.get(position).getAppCaseStatusId()) {
                // Statuses 1 and 4 show the running icon, 2 the closed icon and 3 the caution
                // icon; any other id sets no icon.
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

        if (holder.recentIcon != null) {
            // The recent marker is hidden on every item row. INVISIBLE, unlike GONE, keeps the
            // marker's space in the layout.
            holder.recentIcon.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

}
