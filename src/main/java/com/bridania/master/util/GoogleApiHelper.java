/*
 * Shared client state used by both connection listeners, which call disconnectIfConnected once a
 * connection attempt ends.
 */
package com.bridania.master.util;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Holds a shared GoogleApiClient in a static field.
 */

public final class GoogleApiHelper {

    public static GoogleApiClient apiClient;

    /**
     * apiClient must be assigned before this runs; a null field throws NullPointerException.
     */
    public static void disconnectIfConnected() {
        if (apiClient.isConnected())
            apiClient.disconnect();
    }

    public interface ClientCallback {

        void onClientReady(GoogleApiClient client);

    }

}
