/*
 * Draws the alphabetical section headers for the parking list: one method decides from two parking
 * models whether a header belongs between them, the other fills a header view with the uppercase
 * first letter of a name.
 */
package com.bridania.master.map.pro.parking.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.model.ParkingModel;

public final class ParkingHeaderRenderer implements SectionedAdapter.SectionHandler {
	private final LayoutInflater inflater;

	public ParkingHeaderRenderer(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Returns true when a is null or when the two names start with different letters, ignoring
	 * case; for example "alpha" then "Avenue" gives false, "Avenue" then "bay" gives true.
	 */
	@Override
	public final boolean isSameSection(final Object a, final Object b) {
		ParkingModel left = (ParkingModel) a;
		ParkingModel right = (ParkingModel) b;

		boolean headerFirst = left == null;
		boolean letterMismatch = !headerFirst && (Character.toLowerCase(left.getName().charAt(0)) != Character.toLowerCase(right.getName().charAt(0)));

		return headerFirst || letterMismatch;
	}

	/**
	 * The view passed in is reused when non-null, so only the text changes; for "bay lot" the
	 * header shows "B".
	 */
	@Override
	public final View getHeaderView(final Object current, View v) {
		ParkingModel item = (ParkingModel) current;

		if (v == null) {
			v = inflater.inflate(R.layout.list_separator_small, null);
		}

		char firstLetter = Character.toUpperCase(item.getName().charAt(0));
		TextView separatorView = (TextView) v.findViewById(R.id.text);
		separatorView.setText(String.valueOf(firstLetter));

		return v;
	}
}
