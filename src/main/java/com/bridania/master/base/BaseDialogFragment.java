package com.bridania.master.base;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

/**
 * Base of the app's dialogs. It is the click listener of the views it registers (subclasses
 * handle them in onClick and pass the rest to super), and lets the user dismiss the dialog by Back
 * or a tap outside only while isDismissAllowed says so.
 */
public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(isDismissAllowed());
	}

	/** Whether Back or a tap outside may dismiss this dialog. */
	public boolean isDismissAllowed() {
		return true;
	}

	@Override
	public void onClick(View v) {
	}

	/** Makes this dialog the click listener of the view with each id in its view. */
	protected final void setClickListeners(int... ids) {
		ClickBinder.bind(this, getView(), ids);
	}

	protected final void registerClickListener(int id) {
		setClickListeners(id);
	}

	/** Makes this dialog the click listener of every view in its view that has the id. */
	protected final void setOnClickListenerForAllMatching(int id) {
		ClickBinder.bindAllMatching(this, getView(), id);
	}
}
