package com.bridania.master.general;

import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

/**
 * The screen for a feature that has no content yet. Extras: "nothing_title" (the screen's title)
 * and "nothing_disable_menu" (locks the slide-in menu).
 */
public class NothingHereYetActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		final String title = intent.getStringExtra("nothing_title");
		if (title != null) {
			setTitle(title);
		}
		if (intent.getBooleanExtra("nothing_disable_menu", false)) {
			setDrawersEnabled(false);
		}

		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(AppResources.Id.content_frame, new NothingHereYetFragment()).commit();
		}
	}
}
