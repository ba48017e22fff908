/*
 * Spinner adapter over parallel label and value arrays: labels are shown upper-cased in the
 * default locale and values serve as item ids.
 */
package com.bridania.master.adapter;

import java.util.Locale;

public final class StringArrayAdapter extends TextSpinnerAdapter {
	
	private String[] entries;
	private int[] values;
	
    public StringArrayAdapter(String[] entries, int[] values) {
		// Both arrays must line up so that entry i pairs with value i.
		if( entries.length != values.length ) {
			throw new IllegalArgumentException("entries and values must be the same length.");
		}
		
		this.entries = entries;
		this.values = values;
	}
    
    @Override
    public int getCount() {
        return entries == null ? 0 : entries.length;
    }
    
    /**
     * Upper-cases with the device's default locale, so results can differ by locale.
     */
    private String getUpperEntry(int position) {
    	return entries[position].toUpperCase(Locale.getDefault());
    }

    @Override
    public Object getItem(int position) {
        return getUpperEntry(position);
    }

    @Override
    public long getItemId(int position) {
    	// The id is the paired int value; with values [10, 20], position 1 gives 20.
    	return values == null ? position : values[position];
    }

	@Override
	public CharSequence getTitle(int position) {
		return getUpperEntry(position).toUpperCase((Locale.getDefault()));
	}

	@Override
	public CharSequence getSubtitle(int position) {
		return null;
	}

	@Override
	public CharSequence getLabel(int position) {
		return getUpperEntry(position).toUpperCase((Locale.getDefault()));
	}
}
