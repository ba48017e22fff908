package com.bridania.master.axs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.axs.sdk.core.models.AccessToken;
import com.bridania.master.AppResources;
import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesManager;

/**
 * AXS pages in a web view: the sign-in page that AxsWebLogin opens, whose redirect to
 * AxsWebLogin.REDIRECT_URI hands over the access token, or, started without an address, the
 * signed-in user's events.
 */
public class AxsAuthActivity extends BaseActivity {

    public static Intent createIntent(Context context, String url) {
        Intent intent = new Intent(context, AxsAuthActivity.class);
        intent.putExtra("url", url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(AppResources.StringIds.axs_tickets);
        setDrawersEnabled(false);

        String url = getIntent().getStringExtra("url");
        if (url == null) {
            url = PreferencesManager.getAppPreferences().getResString(R.string.AP_AXS_EVENTS_URL);
        }

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String address) {
                if (address.startsWith(AxsWebLogin.REDIRECT_URI)) {
                    onRedirect(Uri.parse(address));
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }

    /**
     * Keeps the token of the redirect, given as "#access_token=..." or "?access_token=...", and
     * closes the sign-in.
     */
    private void onRedirect(Uri redirect) {
        String token = redirect.getQueryParameter("access_token");
        if (token == null && redirect.getFragment() != null) {
            token = Uri.parse(AxsWebLogin.REDIRECT_URI + "?" + redirect.getFragment()).getQueryParameter("access_token");
        }
        if (token != null) {
            AccessToken.setCurrentAccessToken(new AccessToken(token));
        }
        finish();
    }
}
