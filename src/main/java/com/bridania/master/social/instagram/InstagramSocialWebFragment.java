/*
 * Shows the Instagram social URL from schedule preferences in a WebView in place of the inherited
 * list. onViewCreated sets the web view state, shows progress, and adds back-key navigation and a
 * page-finished callback. It then removes the connect layout, hides the list and loads the URL.
 * The progress indicator stays up until onWebViewReady runs for a finished page.
 */
package com.bridania.master.social.instagram;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.bridania.master.AppResources.Id;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.social.base.SocialFeedFragment;

public class InstagramSocialWebFragment extends SocialFeedFragment {

	@SuppressWarnings("unused")
	private static final String TAG = InstagramSocialWebFragment.class.getSimpleName();

	/* Display */
	WebView webView;


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		setViewState(ViewState.WEBVIEW);
		setProgressVisible(true);
		webView = ((WebView)getView().findViewById(Id.webview));
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// On key-down, Back goes one page back and is consumed when the WebView has
				// history. Otherwise false passes the key on to the activity.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					WebView webView = (WebView) v;
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						if (webView.canGoBack()) {
							webView.goBack();
							return true;
						}
						break;
					}
				}
				return false;
			}

		});

		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url){
				InstagramSocialWebFragment.this.onWebViewReady(view);
			}
		});

		// Remove "Connect to Instagram" layout
		View connectLayout = getView().findViewById(Id.connect_LinearLayout);
		if(connectLayout != null) {
			(((ViewGroup)connectLayout.getParent())).removeView(connectLayout);
		}
		View listView = getView().findViewById(android.R.id.list);
		if(listView != null) {
			listView.setVisibility(View.GONE);
		}

		String url = PreferencesManager.getSchedulePreferences().getInstagramSocialUrl();

		webView.loadUrl(url);
	}

	/* Overrides */
	@Override
	protected final CharSequence getConnectText() {
		return null;
	}

	@Override
	protected final int getConnectLayout() {
		return 0;
	}

	@Override
	protected final void onConnectClicked() {}

	@Override
	protected final void populateList(ListView list, boolean isRefresh) {}

	@Override
	protected final void onWebViewReady(WebView webView) {
		// Reached from onPageFinished, so progress turns off once a load finishes, and again after
		// later navigations inside the WebView.
		setProgressVisible(false);
	}
}
