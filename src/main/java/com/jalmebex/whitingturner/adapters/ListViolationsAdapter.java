/*
 * Supplies a ListView with Violation rows divided by section headers, using one layout for headers
 * and another for entries. Rows enter through addItem or addSectionHeaderItem, which append to
 * mData; header calls also store the new index in sectionHeader. getItemViewType checks that set,
 * and getView inflates the matching layout once per recycled view, keeps its children in a
 * ViewHolder tag, then fills whichever fields exist using the orderBy chosen at construction.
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
import com.jalmebex.whitingturner.model.Violation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class ListViolationsAdapter extends ArrayAdapter {
	private ArrayList<Violation> mData = new ArrayList<Violation>();
	private ArrayList<Violation> datos;
	private Context mContext;
	private Activity mActivity;
	private SimpleDateFormat sdf;
	private SimpleDateFormat dates;
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
	private LayoutInflater mInflater;
	private ArrayList<Violation> originalList;
	/**
	 * Chooses the group text: 0 gives the building name, 1 the created date, 2 a status word;
	 * other values give an empty string.
	 */
	private int orderBy;
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;

	public static class ViewHolder {

		public TextView descripcion;
		public TextView timeStatusAll;
		public TextView grupo;
		public RelativeLayout status;
		public ImageView iconStatus;

	}

	/**
	 * Rows shown come from mData, not from items; items is only copied into originalList, so
	 * nothing displays before rows are added.
	 */
	public ListViolationsAdapter(Context context, List<Violation> items, int order) {
		super(context, R.layout.adapter_issuecustomlist, items);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		originalList = new ArrayList<Violation>();
		originalList.addAll(items);
		orderBy = order;
	}

	public void addItem(final Violation item) {
		mData.add(item);
		notifyDataSetChanged();
	}

	/**
	 * Records size minus one as the header position, so three prior rows put this header at index
	 * 3.
	 */
	public void addSectionHeaderItem(final Violation item) {
		mData.add(item);
		sectionHeader.add(mData.size() - 1);
		notifyDataSetChanged();
	}

	@Override
	public int getItemViewType(int position) {
		return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Violation getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Two view types let the ListView keep separate recycle pools, so a header view is never
	 * handed back for an item row and the tag holder always matches its layout.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case TYPE_ITEM:
				convertView = mInflater.inflate(R.layout.adapter_listissuetypeadapter, parent, false);
				holder.descripcion = (TextView) convertView.findViewById(R.id.lblTituloAll);
				holder.grupo = (TextView) convertView.findViewById(R.id.headerOculto);
				holder.timeStatusAll = (TextView) convertView.findViewById(R.id.timeStatusAll);
				holder.status = (RelativeLayout) convertView.findViewById(R.id.status);
				holder.iconStatus = (ImageView) convertView.findViewById(R.id.iconStatus);				
				break;
			case TYPE_SEPARATOR:
				// Only grupo is looked up here; the remaining holder fields stay null and are
				// skipped when the row is filled.
				convertView = mInflater.inflate(R.layout.list_view_header, null);
				holder.grupo = (TextView) convertView.findViewById(R.id.textViewHeader);
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (holder.descripcion != null)
			holder.descripcion.setText(mData.get(position).getAdditionalInformation());
		if (holder.timeStatusAll != null) {
			String fecha = "";
			// Any failure formatting the created date, a null date included, is swallowed and the
			// time text shows an empty string.
			try {
				Date f = mData.get(position).GetCreatedDate();
				fecha = new SimpleDateFormat("MMM dd, yyyy").format(f);
			} catch (Exception e) {
			}
			holder.timeStatusAll .setText(String.format("%s", fecha));
		}
		if (holder.grupo != null) {
			String group = new String("");

			// Item rows set this same text into headerOculto as well as header rows into
			// textViewHeader.
			switch(orderBy){
				case 0:
					group = Building.getBuildinNameById(mData.get(position).getBuildingId());
					break;
				case 1:
					try {
						Date f = mData.get(position).GetCreatedDate();
						group = new SimpleDateFormat("MMM dd, yyyy").format(f);
					} catch (Exception e) {
						// On a date failure uses the part of getUpdated() before its first space,
						// or the full string if no space exists.
						group = mData.get(position).getUpdated().split(" ")[0];
					}
					break;
				case 2:
					// Ids other than 1 and 2 all read Overdue, including values beyond 3.
					group = mData.get(position).getAppCaseStatusId() == 1 ? "Open" : mData.get(position).getAppCaseStatusId() == 2 ? "Closed" : "Overdue";
					break;

			}


			holder.grupo.setText(group);
		}
		// Ids outside 1 to 3 leave the background unchanged, so a reused view keeps its earlier
		// colour.
		if (holder.status != null) {
			switch (mData.get(position).getAppCaseStatusId())
			{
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
		// Same rule for the icon: an unmatched id keeps whatever drawable the recycled view
		// already held.
		if (holder.iconStatus != null) {
			switch (mData.get(position).getAppCaseStatusId())
			{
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
}
