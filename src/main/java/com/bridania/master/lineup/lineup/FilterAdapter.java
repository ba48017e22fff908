package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.widget.CheckBox;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.CheckBoxSpinnerAdapter;
import com.bridania.master.model.Category;
import com.bridania.master.preferences.PreferencesManager;

import java.util.Locale;

/**
 * Spinner adapter listing event categories, each with a checkbox whose checked state is the saved
 * "enabled" preference for that category's id.
 */
public final class FilterAdapter extends CheckBoxSpinnerAdapter {

	private final EventTypeLoader.EventTypeData data;
	private final String filterLabel;

	public FilterAdapter(Context context, EventTypeLoader.EventTypeData adaptedData) {
		data = adaptedData;
		this.filterLabel = context.getString(AppResources.StringIds.filter);

		// catch any changes to item checked state
		super.setListener(new CheckBoxSpinnerAdapter.OnItemCheckedListener() {
			@Override
			public void onItemChecked(int position, boolean isChecked) {

				// Positions match data.eventTypes, so the checkbox position maps straight to the
				// category.
				Category eventType = getEntry(position); // same position as in adaptedData.eventTypes
				PreferencesManager.getEventPreferences().setEnabled(eventType.getId(), isChecked);

				// notify other listener that item state has changed
				if (listener2 != null)
					listener2.onItemChecked(position, isChecked);

			}
		});
	}

	@Override
	public int getCount() {
		return data.eventTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return getEntry(position);
	}

	public Category getEntry(int position) {
		return data.eventTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids change if the category list is reordered.
		return position;
	}

	@Override
	public CharSequence getTitle(int position) {
		final Category category = getEntry(position);
		return category.getName();
	}

	@Override
	public CharSequence getSubtitle(int position) {
		return null; 	// not implemented
	}

	@Override
	public CharSequence getLabel(int position) {
		// Every row gets the same label, upper-cased in the device locale.
		return filterLabel.toUpperCase(Locale.getDefault());
	}

	@Override
	public boolean isItemChecked(CheckBox checkBox, int position) {
		Category eventType = getEntry(position);
		return PreferencesManager.getEventPreferences().isEnabled(eventType.getId());
	}

	/**
	 * Second listener, called after the preference is written; it may be null.
	 */
	OnItemCheckedListener listener2; 			// store listener which called when the checkbox state is changed

	@Override
	public void setListener(OnItemCheckedListener listener) {
		// save the handler used for checkbox state changes
		listener2 = listener;
	}

}
