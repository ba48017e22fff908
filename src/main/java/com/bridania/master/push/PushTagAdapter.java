/*
 * Binds the push tags held in a shared TagSelectionState to list rows, each showing a tag name and
 * a FestToggle for that tag's selected flag. The adapter reads state.tags on every call, so
 * whatever list the owner puts into that state is what the rows show after notifyDataSetChanged.
 * Tapping a row or its toggle flips the tag's selected flag, updates the toggle and calls the
 * listener so the owning fragment can refresh.
 */
package com.bridania.master.push;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.AppResources.Id;
import com.bridania.master.AppResources.Layout;
import com.bridania.master.adapter.AdapterBase;
import com.bridania.master.model.PushTag;
import com.bridania.master.view.FestToggle;

public class PushTagAdapter extends AdapterBase {
	public static final String TAG = PushTagAdapter.class.getSimpleName();

	@Override
	public Object getItem(int position) {
		return getTagAt(position);
	}

	private PushTagSelectionFragment fragment;
	private PushTagSelectionFragment.TagSelectionState state;
	private LayoutInflater inflater;

	protected PushTagSelectionFragment.OnDataChangedListener listener;

	// ------------------------------------------------------------------------
	// Constructors
	// ------------------------------------------------------------------------

	public PushTagAdapter(
		PushTagSelectionFragment fragment,
		PushTagSelectionFragment.TagSelectionState state,
		PushTagSelectionFragment.OnDataChangedListener listener) {

		this.fragment = fragment;
		this.state = state;
		this.inflater = LayoutInflater.from(fragment.getActivity());

		this.listener = listener;
	}

	// ------------------------------------------------------------------------
	// Required Methods
	// ------------------------------------------------------------------------

	@Override
	public int getCount () {
		// The count comes from the shared state each time, so it follows whatever list the
		// fragment later assigns to state.tags.
		return state.tags.size();
	}

	@Override
	public int getViewTypeCount() { return 2; }

	private PushTag getTagAt(int index) {
		return state.tags.get(index);
	}

	@Override
	public long getItemId (int index) {
		// The row id is the tag's own id, not its position in the list.
		return getTagAt(index).getId();
	}

	@Override
	public View getView (int position, View convertView, final ViewGroup parent) {

		View view = convertView;
		if( view == null ) {
			view = inflater.inflate(Layout.push_tag_item, null);
		}

		final PushTag tag = getTagAt(position);

		final TextView title = (TextView) view.findViewById(Id.push_tag_title_text);

		// When the fragment kept only tags with a prefix, the prefix is hidden in the title; e.g.
		// prefix "fest_" on "fest_music" shows "music". String.replace removes every occurrence in
		// the name.
		if (state.filtered) {
			title.setText(tag.name.replace(state.prefix, ""));
		} else {
			title.setText(tag.name);
		}

		View btnCheck = view.findViewById(Id.push_tag_status_btn);
		setToggleState( btnCheck, tag.selected);

		// One listener serves both the toggle and the whole row. It finds the toggle again from
		// the clicked view v: that works for the row, which contains it, and for the toggle
		// itself, because findViewById also matches the view's own id.
		View.OnClickListener click = new View.OnClickListener() {

			@Override
			public final void onClick(View v) {

				boolean flipped = !tag.selected;
				tag.setSelected(flipped);
				View btnCheck = v.findViewById(Id.push_tag_status_btn);
				setToggleState(btnCheck, flipped);
				listener.onDataChanged();
			}
		};

		btnCheck.setOnClickListener(click);
		view.setOnClickListener(click);

		view.setTag(tag.name);

		return view;
	}

	/**
	 * Views that are not a FestToggle are left unchanged.
	 */
	protected static void setToggleState(final View view, final boolean state) {
		if (view instanceof FestToggle) {
			((FestToggle) view).setChecked(state);
		}
	}
}
