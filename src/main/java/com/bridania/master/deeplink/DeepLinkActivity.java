/*
 * Routes an incoming deep link URI to the screen it names, either at once or after a splash layout
 * that waits for both a two-second delay and the linked item to load. DeepLinkData parses the URI,
 * its app id is stored in global preferences, and a view intent aimed at the target activity is
 * built. timerElapsed and responseReceived are shared with DeepLinkCallback, and whichever of the
 * delay or the load finishes second calls startIntent.
 */
package com.bridania.master.deeplink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.TaskStackBuilder;

import com.bridania.master.AppResources.Layout;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.model.EventQueries;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.social.news.NewsDetailActivity;

public class DeepLinkActivity extends Activity {

    /**
     * Read by DeepLinkCallback: when true, the load finished last and must start the intent
     * itself.
     */
    boolean timerElapsed = false;
    boolean responseReceived = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Uri data = intent.getData();

        int appId;

        if (data == null) {
            return;
        }

        final boolean appIsKilled =
                intent.getBooleanExtra("is_updated", false);

        DeepLinkData deepLinkData = new DeepLinkData(data);
        final Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.setData(data);

        // Only the news host picks a target activity and passes the parsed item id; for any other
        // host the intent keeps only its action and data.
        switch (deepLinkData.host) {
            case "news":
                i.setClass(this, NewsDetailActivity.class);
                i.putExtra("OpenNewsItemById", deepLinkData.newsId);
                break;
        }

        appId = deepLinkData.appId;

        PreferencesManager.getGlobalPreferences().setAppId(appId);

        // With the flag set and the item already stored locally, the splash layout and network
        // wait are skipped and the activity is made translucent.
        if (appIsKilled && EventQueries.hasNewsItem(deepLinkData.host, deepLinkData.newsId)) {
            super.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
            startIntent(i);

        } else {
            setContentView(Layout.deeplink_activity_layout);
            // Open the target only once both the delay has passed and the item has loaded
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            timerElapsed = true;
                            if (responseReceived) {
                                startIntent(i);
                            }
                        }
                    },
                    2000);
            FestApiClient.getInstance().loadFestItem(deepLinkData.host, deepLinkData.newsId,
                    deepLinkData.appId, new DeepLinkCallback(this, i));
        }
    }

    /**
     * The intent is started together with its declared parent activities, so Back goes to the
     * parent screen instead of leaving the app.
     */
    final void startIntent(Intent i) {
        TaskStackBuilder.create(this)
                .addNextIntentWithParentStack(i)
                .startActivities();
    }
}
