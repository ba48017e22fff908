/*
 * Failure counterpart of ClientConnectListener: on a failed connection it only disconnects the
 * shared client if it is connected. The stored ClientCallback is not called here, so its owner
 * gets no report of the failure.
 */
package com.bridania.master.util;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public final class ClientFailureListener implements GoogleApiClient.OnConnectionFailedListener {

    final GoogleApiHelper.ClientCallback callback;
    final boolean disconnectWhenDone;

    public ClientFailureListener(GoogleApiHelper.ClientCallback callback) {
        this.callback = callback;
        this.disconnectWhenDone = true;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        if (disconnectWhenDone)
            GoogleApiHelper.disconnectIfConnected();
    }
}
