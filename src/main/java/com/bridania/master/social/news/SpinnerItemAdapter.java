/*
 * Answers each query by position from the given entry list, and the position is also the item id.
 * Title and label both come from the entry's getTitle, and there is no subtitle.
 */
package com.bridania.master.social.news;

import com.bridania.master.adapter.TextSpinnerAdapter;
import com.bridania.master.social.base.SocialSpinnerFragment.SpinnerEntry;

import java.util.List;

/**
 * The entries of a SocialSpinnerFragment's spinner, shown by their titles.
 */
public class SpinnerItemAdapter extends TextSpinnerAdapter {

	private final List<SpinnerEntry> entries;

	public SpinnerItemAdapter(List<SpinnerEntry> entries) {
		this.entries = entries;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public SpinnerEntry getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids change whenever the list is reordered or changed.
		return position;
	}

	@Override
	public CharSequence getTitle(int position) {
		return entries.get(position).getTitle();
	}

	@Override
	public CharSequence getSubtitle(int position) {
		return null;
	}

	@Override
	public CharSequence getLabel(int position) {
		return entries.get(position).getTitle();
	}
}
