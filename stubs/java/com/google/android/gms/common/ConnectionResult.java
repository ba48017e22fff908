/*
 * Stand-in for Google Play services (play-services-basement), not served here: the result of a
 * GoogleApiClient connection. Only what the app calls.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int statusCode;

    public ConnectionResult(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getErrorCode() {
        return statusCode;
    }

    /**
     * The stand-in never has a resolution to start.
     */
    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution");
    }
}
