/*
 * Receives the item load for DeepLinkActivity. If the two-second delay already ran, it starts the
 * stored intent; otherwise it sets responseReceived so that the delayed runnable starts it
 * instead. The loaded model itself is not read.
 */
package com.bridania.master.deeplink;

import android.content.Intent;

import com.bridania.master.api.ContentValuesModel;
import com.bridania.master.api.FestApiClient;

final class DeepLinkCallback implements FestApiClient.ModelCallback {
    private final DeepLinkActivity activity;
    private final Intent intent;

    @Override
    public final void onModelLoaded(ContentValuesModel contentValuesModel) {
        DeepLinkActivity deepLinkActivity = activity;
        Intent intent0 = intent;
        if (deepLinkActivity.timerElapsed) {
            deepLinkActivity.startIntent(intent0);
        } else {
            deepLinkActivity.responseReceived = true;
        }
    }

    DeepLinkCallback(DeepLinkActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }
}
