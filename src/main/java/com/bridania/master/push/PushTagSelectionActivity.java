/*
 * Hosts the tag selection fragment with the drawers turned off. It passes on the on-site mode flag
 * from the launching intent, false when absent, as the fragment's argument, and finishes when the
 * fragment reports that selection is done.
 */
package com.bridania.master.push;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.BundleUtils;

public class PushTagSelectionActivity extends BaseActivity implements PushTagSelectionFragment.OnSelectionDoneListener {
	public static final String TAG = PushTagSelectionActivity.class.getSimpleName();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDrawersEnabled(false);
		Bundle fragmentArgs = new Bundle();
		fragmentArgs.putBoolean(PushTagSelectionFragment.KEY_ON_SITE_MODE, BundleUtils.getOrDefault(PushTagSelectionFragment.KEY_ON_SITE_MODE, false, getIntent().getExtras()));
		// Runs only on first creation; after a recreation the restored fragment is kept instead of
		// being replaced by a fresh instance.
		if (savedInstanceState == null) {
			FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
			fm.replace(AppResources.Id.content_frame, Fragment.instantiate(this, PushTagSelectionFragment.class.getName(), fragmentArgs));
			fm.commit();
		}
	}

	@Override
	public final void onSelectionDone() {
		finish();
	}
}
