/*
 * Landing screen that sets its layout and title once, then on every resume passes the launch
 * intent to the push-dialog and special-launch helpers and records a landing screen view.
 */
package com.bridania.master;

import android.os.Bundle;

import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.ApplicationUtils;

public class LandingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppResources.Layout.landing);
		setTitle(AppResources.StringIds.landing_title);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so both helpers see the same intent again whenever the screen
		// returns.
		ApplicationUtils.showPushDialog(getIntent(), this);
		ApplicationUtils.handleSpecialLaunch(getIntent(), this);

		AnalyticsManagerVersion4.trackScreen(this, getString(AppResources.StringIds.analytics_screen_landing));
	}

}
