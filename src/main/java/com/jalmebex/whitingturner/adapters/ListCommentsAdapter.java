/*
 * Shows comment rows. Each row has a formatted creation time, the decoded comment text, the
 * author's name and the report type. The adapter keeps the caller's list as mData and reads it
 * directly, so clearData empties that same list. getView inflates one row layout, caches its four
 * text views in a ViewHolder, and looks up author and report type through static lookups on User
 * and ReportType.
 */
package com.jalmebex.whitingturner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalmebex.whitingturner.R;
import com.jalmebex.whitingturner.model.Comment;
import com.jalmebex.whitingturner.model.ReportType;
import com.jalmebex.whitingturner.model.User;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ListCommentsAdapter extends ArrayAdapter {

    private List<Comment> mData = new ArrayList<>();
    private LayoutInflater mInflater;

    public ListCommentsAdapter(Context context, List<Comment> data) {
        super(context, R.layout.adapter_issuecustomlist, data);
        // Keeps the caller's list itself, which the superclass also holds, so both see the same
        // entries.
        this.mData = data;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public void clearData() {
        // This also empties the caller's list. It does not call notifyDataSetChanged, so the
        // caller must trigger a redraw.
        mData.clear();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Comment getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView creator;
        public TextView created;
        public TextView comment;
        public TextView type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        View v = null;

        if (convertView == null) {

            holder = new ViewHolder();
            v = mInflater.inflate(R.layout.adapter_listcommentadapter, parent, false);
            holder.created = (TextView) v.findViewById(R.id.dateComment);
            holder.comment= (TextView) v.findViewById(R.id.comment);
            holder.creator = (TextView) v.findViewById(R.id.commentowner);
            holder.type = (TextView) v.findViewById(R.id.caseType);
            v.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
            v = convertView;
        }

        // Each null check lets the row still bind when its layout lacks one of these views.
        if (holder.created != null) {

            SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd hh:mm a");
            // Stored times are parsed as "yyyy-MM-dd HH:mm:ss" and shown on a 12-hour clock; for
            // example, a time of day of 14:05:00 becomes 02:05 PM, followed by " (UTC)".
            SimpleDateFormat sdfDateIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {


                String formattedDate = sdfDate.format(sdfDateIn.parse((this.mData.get(position).getCreated())));
                String TimeZone = "UTC";
                String message = String.format("%s (%s)", formattedDate, TimeZone);
                holder.created.setText(message);

            } catch (ParseException e) {
                e.printStackTrace();
                // When the stored text cannot be parsed, the row shows the current time, formatted
                // in UTC, instead.
                sdfDate.setTimeZone(TimeZone.getTimeZone("UTC"));
                String currentDateandTime = sdfDate.format(new Date());
                String TimeZone = "UTC";
                String message = String.format("%s (%s)", currentDateandTime, TimeZone);
                holder.created.setText(message);
            }
        }

        if (holder.comment != null) {
            // Turns '+' into spaces; each "%" is escaped first, so "50%" stays "50%".
            String decodedString = java.net.URLDecoder.decode(this.mData.get(position).getComment().replace("%","%25"));
            holder.comment.setText(decodedString);
        }
        if (holder.creator != null) {
            // The author's display name is looked up from the comment's user id.
            holder.creator.setText(User.getUserByIdName(this.mData.get(position).getUser_id()));
        }
        if(holder.type != null)
        {
            // When no report type matches, the text is set to an empty string so a recycled row
            // does not keep the previous row's type.
            if(ReportType.getById(this.mData.get(position).getReport_type_id()) != null)
            {
                holder.type.setText(ReportType.getById(this.mData.get(position).getReport_type_id()).toString());
            }
            else
            {
                holder.type.setText("");
            }
        }


        return v;
    }
}
