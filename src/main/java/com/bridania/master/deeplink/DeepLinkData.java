/*
 * Parses a deep link URI into its host, item id and app id.
 */
package com.bridania.master.deeplink;

import android.net.Uri;

import com.bridania.master.preferences.PreferencesManager;

public final class DeepLinkData {
    public int appId;
    public long newsId;
    public String host;
    public Uri uri;

    /**
     * Parses related data members from a deep link URI.
     *
     * @param uri Data.
     */
    public DeepLinkData(Uri uri) {
        this.uri = uri;
        this.host = uri.getHost();
        String newsIdStr = uri.getQueryParameter("id");
        String appIdStr = uri.getQueryParameter("appId");

        // A missing parameter reaches parseLong or parseInt as null, which also throws
        // NumberFormatException, so absent and malformed values share the fallback; for example,
        // ?id=42&appId=x gives newsId 42 and the stored app id.
        try {
            this.newsId = Long.parseLong(newsIdStr);
        } catch (NumberFormatException e) {
            this.newsId = 0;
        }
        try {
            this.appId = Integer.parseInt(appIdStr);
        } catch (NumberFormatException e) {
            this.appId = PreferencesManager.getGlobalPreferences().getAppId();
        }
    }
}
