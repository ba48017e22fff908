/*
 * Restores the global app id that was swapped before a deep-link item load, then shows the
 * deep-link notification. GCMIntentService creates it with the saved id and the notification text
 * and passes it to FestApiClient.loadFestItem as the callback.
 */
package com.bridania.master.push.gcm;

import com.bridania.master.api.ContentValuesModel;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.deeplink.DeepLinkData;
import com.bridania.master.preferences.GlobalPreferences;

final class DeepLinkRegistrationCallback implements FestApiClient.ModelCallback {
    private final String title;
    private final String message;
    private final GlobalPreferences preferences;
    private final GCMIntentService service;
    private final DeepLinkData link;
    private final int previousValue;

    DeepLinkRegistrationCallback(GCMIntentService service, GlobalPreferences preferences,
                                  int previousValue, String title, String message, DeepLinkData link) {
        this.service = service;
        this.preferences = preferences;
        this.previousValue = previousValue;
        this.title = title;
        this.message = message;
        this.link = link;
    }

    @Override
    public final void onModelLoaded(ContentValuesModel model) {
        // Puts back the app id that GCMIntentService replaced with the link's app id just before
        // the load.
        preferences.setAppId(previousValue);
        // A non-null model becomes the success flag, sent as "is_updated" to DeepLinkActivity; id
        // and date are 0, and the tag is read from the service at this moment, not when the
        // message arrived.
        service.showNotification(title, message, link.uri.toString(), model != null, 0, 0, service.pushTag);
    }
}
