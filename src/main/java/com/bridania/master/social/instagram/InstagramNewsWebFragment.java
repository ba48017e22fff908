/*
 * Shows the Instagram feed URL from schedule preferences in a WebView instead of the inherited
 * list. onViewCreated puts the base fragment in its web view state and wires back-key navigation
 * and a page-finished callback into the WebView. It then strips the connect layout and list from
 * the inflated view and loads the URL. The base class's connect and list hooks are overridden as
 * no-ops, so none of the list flow runs here.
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

public class InstagramNewsWebFragment extends SocialFeedFragment {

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
                // Only key-down events are handled. Back steps one page back in the WebView
                // history and is consumed. With no history, or for any other key, false lets the
                // activity handle the key as usual.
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
                // Every finished page load is forwarded to onWebViewReady, which does nothing in
                // this class.
                InstagramNewsWebFragment.this.onWebViewReady(view);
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

        // Progress is turned off here, before the page load starts, not when the page finishes.
        setProgressVisible(false);

        webView.loadUrl(PreferencesManager.getSchedulePreferences().getInstagramUrl());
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
    protected final void onWebViewReady(WebView webView) {}
}
