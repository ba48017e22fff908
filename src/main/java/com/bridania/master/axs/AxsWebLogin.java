package com.bridania.master.axs;

import android.app.Activity;
import android.net.Uri;

import com.bridania.master.R;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesManager;

/**
 * The AXS web sign-in: builds the sign-in address for the app's AXS client and opens it in
 * AxsAuthActivity, which takes the access token from the redirect.
 */
public final class AxsWebLogin {

    /**
     * Where the sign-in page sends the browser back, with the token in the fragment.
     */
    static final String REDIRECT_URI = "bridania-axs://auth";

    private final Activity activity;

    public AxsWebLogin(Activity activity) {
        this.activity = activity;
    }

    public void generateAndOpenUrl() {
        AppPreferences preferences = PreferencesManager.getAppPreferences();
        Uri.Builder url = Uri.parse(preferences.getResString(R.string.AP_AXS_LOGIN_URL)).buildUpon();
        if (preferences.getAxsClientId() != null) {
            url.appendQueryParameter("client_id", preferences.getAxsClientId());
        }
        url.appendQueryParameter("response_type", "token");
        url.appendQueryParameter("redirect_uri", REDIRECT_URI);
        activity.startActivity(AxsAuthActivity.createIntent(activity, url.build().toString()));
    }
}
