/*
 * Connection callback that hands the shared GoogleApiHelper.apiClient to a ClientCallback when it
 * connects, then disconnects it because the constructor always sets disconnectWhenDone to true.
 * onClientReady must therefore finish its work with the client before it returns.
 */
package com.bridania.master.util;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

public final class ClientConnectListener implements GoogleApiClient.ConnectionCallbacks {

    final GoogleApiHelper.ClientCallback callback;
    final boolean disconnectWhenDone;

    public ClientConnectListener(GoogleApiHelper.ClientCallback callback) {
        this.callback = callback;
        this.disconnectWhenDone = true;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        callback.onClientReady(GoogleApiHelper.apiClient);
        if (disconnectWhenDone)
            GoogleApiHelper.disconnectIfConnected();
    }

    @Override
    public void onConnectionSuspended(int i) { }

}
