/*
 * Base spinner adapter that fills item views from abstract text getters. The closed spinner view
 * shows getLabel, plus getSecondaryText when the layout has a second text view. Each dropdown row
 * shows getTitle and, if non-null, getSubtitle. Views are inflated only when no recycled view is
 * passed in; otherwise the recycled view is refilled.
 */
package com.bridania.master.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.util.CustomTypeface;

public abstract class TextSpinnerAdapter extends BaseAdapter {
	/**
	 * Determines whether or not to use custom layouts for this adapter.
	 * Subclasses must have the following layouts in spinner_item in their
	 * AppResources.Layout:
	 * <ul>
	 * <li>text1, the label displayed as the spinner's item.
	 * <li>text2, an optional "hint" displayed underneath the label.
	 * </ul>
	 */
	protected boolean useCustomLayout;
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			// Package-level hook so subclasses can swap the dropdown layout; the replacement must
			// still contain text1 and text2.
			int layout = getDropDownLayout();
			convertView = inflater.inflate(layout, parent, false);
		}
		
		TextView titleView = (TextView) convertView.findViewById(AppResources.Id.text1);
		titleView.setText(getTitle(position));
		
		TextView subtitleView = (TextView) convertView.findViewById(AppResources.Id.text2);
		
        CharSequence subtitle = getSubtitle(position);
        
        // A null subtitle hides the second line; the else branch sets it VISIBLE again because a
        // recycled row may have been hidden.
        if (subtitle == null) {
	        subtitleView.setVisibility(View.GONE);
        } else {
	        subtitleView.setText(subtitle);
	        subtitleView.setVisibility(View.VISIBLE);
        }
        
        return convertView;
	}
	
	int getDropDownLayout() {
		return AppResources.Layout.spinner_dropdown_item;
	}
	
	public abstract CharSequence getTitle(int position);
	public abstract CharSequence getSubtitle(int position);
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = parent.getContext();
		
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			
			if (useCustomLayout) {
				convertView = inflater.inflate(AppResources.Layout.spinner_item, parent, false);
			} else {
				// The platform layout is restyled only here at inflation; recycled views keep this
				// color, size and typeface.
				convertView = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
			
				TextView titleView = (TextView) convertView.findViewById(android.R.id.text1);
				TypedArray a = context.obtainStyledAttributes(new int[]{AppResources.Attr.actionBarTextColor});
				// Reads the theme's action bar text color, falling back to opaque white when the
				// attribute is unset; the TypedArray is recycled right after.
				int textColor = a.getColor(0, 0xffffffff);
				a.recycle();
				
				titleView.setTextColor(textColor);
				titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				titleView.setTypeface(CustomTypeface.ROBOTO_CONDENSED.getTypeface(context));
			}
		}
		
		TextView titleView = (TextView) convertView.findViewById(android.R.id.text1);
		titleView.setText(getLabel(position));
		
		Configuration configuration = context.getResources().getConfiguration();
		// In landscape the label is hidden; nothing here sets it visible again.
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			titleView.setVisibility(View.GONE);
		}
		
		TextView secondaryLabel = (TextView) convertView.findViewById(android.R.id.text2);
		// The second text view may be absent, as the null check allows, so it is filled only when
		// found.
		if (secondaryLabel != null) {
			secondaryLabel.setText(getSecondaryText(position));
		}
		
        return convertView;
	}

	public abstract CharSequence getLabel(int position);

    // default behavior (overridable per subclass)
    public CharSequence getSecondaryText(int position) {
        return null;
    }
}
