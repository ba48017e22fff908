/*
 * Stand-in for the AltBeacon library (org.altbeacon.beacon), not served here: the beacon manager.
 * bind() connects the consumer at once (onBeaconServiceConnect on the main thread); the regions
 * started are kept until stopped. No beacon is ever seen, so the monitor notifiers are never
 * called.
 */
package org.altbeacon.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BeaconManager {

    private static BeaconManager instance;

    private final List<BeaconConsumer> consumers = new ArrayList<>();
    private final List<MonitorNotifier> monitorNotifiers = new ArrayList<>();
    private final Set<Region> monitoredRegions = new LinkedHashSet<>();
    private final Set<Region> rangedRegions = new LinkedHashSet<>();
    /**
     * Kept but read by nothing here; AltBeacon uses this setting to keep monitored region states
     * across restarts.
     */
    private boolean regionStatePersistenceEnabled = true;

    private BeaconManager() {
    }

    public static synchronized BeaconManager getInstanceForApplication(Context context) {
        if (instance == null) {
            instance = new BeaconManager();
        }
        return instance;
    }

    public void setRegionStatePeristenceEnabled(boolean enabled) {
        regionStatePersistenceEnabled = enabled;
    }

    public synchronized void bind(final BeaconConsumer consumer) {
        if (consumers.contains(consumer)) {
            return;
        }
        consumers.add(consumer);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isBound(consumer)) {
                    consumer.onBeaconServiceConnect();
                }
            }
        });
    }

    public synchronized void unbind(BeaconConsumer consumer) {
        consumers.remove(consumer);
    }

    public synchronized boolean isBound(BeaconConsumer consumer) {
        return consumers.contains(consumer);
    }

    public synchronized void addMonitorNotifier(MonitorNotifier notifier) {
        monitorNotifiers.add(notifier);
    }

    /**
     * Never throws and needs no bound consumer here; AltBeacon throws RemoteException when the
     * manager is not yet bound to its service.
     */
    public synchronized void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        monitoredRegions.add(region);
    }

    public synchronized void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
        monitoredRegions.remove(region);
    }

    public synchronized void stopRangingBeaconsInRegion(Region region) throws RemoteException {
        rangedRegions.remove(region);
    }
}
