package com.bridania.master.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bridania.master.AppResources;

/**
 * Drop-down rows carry a check box whose state changes go to one optional listener.
 */
public abstract class CheckBoxSpinnerAdapter extends TextSpinnerAdapter {
	
	public interface OnItemCheckedListener {
		public void onItemChecked(int position, boolean isChecked);
	}
	
	private OnItemCheckedListener listener;
	
	@Override
	public View getDropDownView(final int position, View convertView, final ViewGroup parent) {
		final boolean newView = convertView == null;
		
		View view = super.getDropDownView(position, convertView, parent);
		
		// Recycled views already have this click listener, so it is only attached to newly
		// inflated ones.
		if (newView) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// click on the view should be the same as clicking
					// on the check box
					CheckBox cb = (CheckBox) v.findViewById(AppResources.Id.checkBox);
					cb.toggle();
				}
			});
		}
		
		CheckBox cb = (CheckBox) view.findViewById(AppResources.Id.checkBox);
		
		// set the listener to null so we don't actually get
		// a checked event when in fact we are just displaying
		// a check box that is already checked
		cb.setOnCheckedChangeListener(null);
		
		// By default this keeps whatever state the check box already has, which may come from a
		// recycled row; override to give each item its own state.
		boolean isChecked = isItemChecked(cb, position);
		if (isChecked != cb.isChecked()) {
			cb.setChecked(isChecked);
		}
		
		// now add the listener back
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (listener != null) {
					listener.onItemChecked(position, isChecked);
				}
			}
		});
		
		return view;
	}

	@Override
	final int getDropDownLayout() {
		return AppResources.Layout.spinner_checked_dropdown_item;
	}
	
	public void setListener(OnItemCheckedListener listener) {
		this.listener = listener;
	}
	
	public boolean isItemChecked(CheckBox cb, int position) {
		return cb.isChecked();
	}
}
