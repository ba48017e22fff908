/*
 * Supplies one row per parking model in the fragment's shared data holder. The fragment swaps the
 * package-visible data field and calls notifyDataSetChanged to change what is shown, so count,
 * items and ids always come from whichever holder is current.
 */
package com.bridania.master.map.pro.parking.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.AdapterBase;
import com.bridania.master.model.ParkingModel;

public final class ParkingListAdapter extends AdapterBase {
	/**
	 * Replaced by the fragment on resume and on every search query, so no list reference should be
	 * cached from it.
	 */
	ParkingListFragment.ParkingListData data;

	/**
	 * Holds the row's child views so findViewById runs once per inflated row rather than on each
	 * bind.
	 */
	private static final class ViewHolder {
		public final ImageView icon;
		public final TextView name;
		public final TextView subtext;

		public ViewHolder(View layout) {
			icon = (ImageView) layout.findViewById(R.id.parking_list_item_image);
			name = (TextView) layout.findViewById(R.id.parking_list_item_name);
			subtext = (TextView) layout.findViewById(R.id.parking_list_item_subtext);
		}
	}

	public ParkingListAdapter(ParkingListFragment.ParkingListData data) {
		this.data = data;
	}

	@Override
	public final int getCount() {
		return data.items.size();
	}

	@Override
	public final Object getItem(int position) {
		return data.items.get(position);
	}

	/**
	 * The parking model's own id is used rather than the position, so an id stays with its model
	 * when filtering changes positions.
	 */
	@Override
	public final long getItemId(int position) {
		return data.items.get(position).getId();
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		ViewHolder holder;
		if (v == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			v = inflater.inflate(R.layout.parking_list_item, null);
			holder = new ViewHolder(v);
			// The holder is stored in the tag here, and this is the only place a tag is set, so
			// the cast on reuse below finds a ViewHolder.
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		ParkingModel current = data.items.get(position);
		holder.name.setText(current.getName());
		// Every row gets the same icon; only name and description differ per model.
		holder.icon.setImageResource(R.drawable.parking_detail_icon);
		holder.subtext.setText(current.description);

		return v;
	}
}
