package com.bridania.master.base;

import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;

/**
 * Base of the app's list fragments. It keeps the adapter last set on the list, is the click
 * listener of the views it registers (subclasses handle them in onClick and pass the rest to
 * super), finds the listeners its host provides, and sets the host's title.
 */
public abstract class BaseListFragment extends ListFragment implements View.OnClickListener {

	/** The adapter last set on the list, or null. */
	protected ListAdapter listAdapter;

	@Override
	public void setListAdapter(ListAdapter adapter) {
		super.setListAdapter(adapter);
		listAdapter = adapter;
	}

	protected final void setAdapter(ListAdapter adapter) {
		setListAdapter(adapter);
	}

	protected final void showAdapter(ListAdapter adapter) {
		setListAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
	}

	/** Makes this fragment the click listener of the view with each id in its view. */
	protected final void setClickListeners(int... ids) {
		ClickBinder.bind(this, getView(), ids);
	}

	/**
	 * The listener of the given type that the host provides: the nearest parent fragment that
	 * implements it, else the activity.
	 *
	 * @throws ClassCastException when no host implements it
	 */
	protected final <T> T getCallback(Class<T> type) {
		return BaseFragment.findCallback(this, type);
	}

	/** Sets the title shown in the host's action bar. */
	public void setActionBarTitle(CharSequence title) {
		getActivity().setTitle(title);
	}

	/** A hook that subclasses answer for themselves; nothing in the app reads it. */
	public boolean isHeaderEnabled() {
		return true;
	}
}
