package com.bridania.master.web;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.bridania.master.base.BaseFragment;

/**
 * Shows the page at the "webview_url" argument in a WebView, following its links inside it.
 * Arguments, each on unless given false: "show_progress" (a spinner until the page has loaded),
 * "use_wide_view" (the page's own viewport width), "set_init_zoom" (the page starts zoomed out to
 * fit) and "show_zoom" (zoom controls).
 */
public class WebFragment extends BaseFragment {

	private WebView webView;
	private ProgressBar progressBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(getActivity());

		webView = new WebView(getActivity());
		frame.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		progressBar = new ProgressBar(getActivity());
		frame.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		return frame;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		final Bundle args = getArguments() != null ? getArguments() : new Bundle();

		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(args.getBoolean("use_wide_view", true));
		settings.setLoadWithOverviewMode(args.getBoolean("set_init_zoom", true));
		settings.setBuiltInZoomControls(args.getBoolean("show_zoom", true));

		progressBar.setVisibility(args.getBoolean("show_progress", true) ? View.VISIBLE : View.GONE);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});

		final String url = args.getString("webview_url");
		if (url != null && !url.isEmpty()) {
			webView.loadUrl(url);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}
}
