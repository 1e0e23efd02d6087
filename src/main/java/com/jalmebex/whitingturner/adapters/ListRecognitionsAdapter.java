/*
 * Feeds a ListView of Recognition records split by section headers, building each row from one of
 * two layouts. Callers append rows with addItem or addSectionHeaderItem; a header call also
 * records its index in sectionHeader, which getItemViewType reads so getView inflates the matching
 * layout and caches its child views in a ViewHolder tag. The orderBy value given at construction
 * picks the group label text: building name, created date or status.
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
import com.jalmebex.whitingturner.model.Recognition;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class ListRecognitionsAdapter extends ArrayAdapter {
	private ArrayList<Recognition> mData = new ArrayList<Recognition>();
	private ArrayList<Recognition> datos;
	private Context mContext;
	private Activity mActivity;
	private SimpleDateFormat sdf;
	private SimpleDateFormat dates;
	private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();
	private LayoutInflater mInflater;
	private ArrayList<Recognition> originalList;
	/**
	 * Selects the group label in getView: 0 building name, 1 created date, 2 status text; any
	 * other value leaves the label empty.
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
	 * The given items are copied into originalList, but displayed rows come from mData, so
	 * getCount stays zero until addItem or addSectionHeaderItem runs.
	 */
	public ListRecognitionsAdapter(Context context, List<Recognition> items, int order) {
		super(context, R.layout.adapter_issuecustomlist, items);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		originalList = new ArrayList<Recognition>();
		originalList.addAll(items);
		orderBy = order;
	}

	public void addItem(final Recognition item) {
		mData.add(item);
		notifyDataSetChanged();
	}

	/**
	 * The header's index is the list size after appending minus one; after two addItem calls, a
	 * header lands at index 2.
	 */
	public void addSectionHeaderItem(final Recognition item) {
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
	public Recognition getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must match the two type constants so the ListView recycles a view only into a row of the
	 * same type and the cached ViewHolder fits its layout.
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
				// Header rows fill only grupo and leave the other holder fields null, which the
				// null checks below rely on to skip them.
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
			// A created date that cannot be formatted, null included, throws into the empty catch
			// and leaves the time text blank.
			try {
				Date f = mData.get(position).GetCreatedDate();
				fecha = new SimpleDateFormat("MMM dd, yyyy").format(f);
			} catch (Exception e) {
			}
			holder.timeStatusAll .setText(String.format("%s", fecha));
		}
		if (holder.grupo != null) {
			String group = new String("");

			// Item rows also write this label into headerOculto, so both row types get the same
			// group text.
			switch(orderBy){
				case 0:
					group = Building.getBuildinNameById(mData.get(position).getBuildingId());
					break;
				case 1:
					try {
						Date f = mData.get(position).GetCreatedDate();
						group = new SimpleDateFormat("MMM dd, yyyy").format(f);
					} catch (Exception e) {
						// Falls back to the text before the first space of getUpdated(), or the
						// whole string when it has no space.
						group = mData.get(position).getUpdated().split(" ")[0];
					}
					break;
				case 2:
					// Status 1 maps to Open, 2 to Closed, and every other id, not only 3, to
					// Overdue.
					group = mData.get(position).getAppCaseStatusId() == 1 ? "Open" : mData.get(position).getAppCaseStatusId() == 2 ? "Closed" : "Overdue";
					break;

			}


			holder.grupo.setText(group);
		}
		// Only ids 1 to 3 set a colour here or an icon below; any other id sets nothing, so a
		// recycled row keeps what it showed before.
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
