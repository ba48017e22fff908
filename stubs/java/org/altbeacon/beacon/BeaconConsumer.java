/*
 * Stand-in for the AltBeacon library (org.altbeacon.beacon), not served here: the component that
 * binds to the beacon service and is told when it is connected.
 */
package org.altbeacon.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public interface BeaconConsumer {

    void onBeaconServiceConnect();

    Context getApplicationContext();

    void unbindService(ServiceConnection connection);

    boolean bindService(Intent intent, ServiceConnection connection, int mode);
}
