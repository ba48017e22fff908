/*
 * createIntent sets only the URL and the title, so an intent built by it gets zoom controls and no
 * slide-in menu. onCreate copies the URL and the zoom flag into the arguments of a new WebFragment
 * in the content frame.
 */
package com.bridania.master.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

/**
 * Opens a URL in a WebFragment. Extras: "webview_url", "title_string" (the screen's title),
 * "show_zoom" (zoom controls, on by default) and "show_menu" (the slide-in menu, off by default).
 */
public class WebActivity extends BaseActivity {

	public static Intent createIntent(Context context, String url, String title) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("webview_url", url);
		intent.putExtra("title_string", title);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		final String title = intent.getStringExtra("title_string");
		if (title != null) {
			setTitle(title);
		}
		if (!intent.getBooleanExtra("show_menu", false)) {
			setDrawersEnabled(false);
		}

		// On recreation the fragment manager restores the fragment added before; adding another
		// one would stack a second WebFragment.
		if (savedInstanceState == null) {
			Bundle args = new Bundle();
			args.putString("webview_url", intent.getStringExtra("webview_url"));
			// The default of true matches what WebFragment itself assumes when the argument is
			// missing.
			args.putBoolean("show_zoom", intent.getBooleanExtra("show_zoom", true));

			WebFragment fragment = new WebFragment();
			fragment.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(AppResources.Id.content_frame, fragment).commit();
		}
	}
}
