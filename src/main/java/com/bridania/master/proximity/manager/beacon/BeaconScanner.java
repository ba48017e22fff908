package com.bridania.master.proximity.manager.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.proximity.ProximityListener;

import java.util.ArrayList;
import java.util.List;

import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.Region;

/**
 * Monitors the beacon regions of the proximity rules. Each region's unique id is the id of its
 * rule, and entering or leaving a region is reported to the listener under that id.
 */
public class BeaconScanner implements BeaconConsumer, MonitorNotifier {

    public static final String TAG = BeaconScanner.class.getSimpleName();

    private final Context context;
    private final ProximityListener listener;
    public BeaconManager beaconManager;
    /**
     * The regions to monitor. They are started when the beacon service is connected, or at once
     * while it is.
     */
    public List<Region> regions;

    public BeaconScanner(Context context, ProximityListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.beaconManager = BeaconManager.getInstanceForApplication(this.context);
        this.regions = new ArrayList<>();
    }

    public static boolean isFrameworkEnabled() {
        return PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_BEACON_FRAMEWORK_ENABLED);
    }

    public boolean isBound() {
        return beaconManager.isBound(this);
    }

    /**
     * Binds to the beacon service. Monitoring of every region starts once it is connected.
     */
    public void init() {
        beaconManager.bind(this);
    }

    public void startMonitoring(Region region) throws RemoteException {
        beaconManager.startMonitoringBeaconsInRegion(region);
    }

    public void startMonitoringAll() {
        for (Region region : regions) {
            try {
                startMonitoring(region);
            } catch (RemoteException e) {
                Log.e(TAG, "Error registering region " + region, e);
            }
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        beaconManager.addMonitorNotifier(this);
        startMonitoringAll();
    }

    @Override
    public Context getApplicationContext() {
        return context;
    }

    @Override
    public void unbindService(ServiceConnection connection) {
        context.unbindService(connection);
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int mode) {
        return context.bindService(intent, connection, mode);
    }

    @Override
    public void didEnterRegion(Region region) {
        listener.onRuleTriggered(region.getUniqueId(), true, 0);
    }

    @Override
    public void didExitRegion(Region region) {
        listener.onRuleTriggered(region.getUniqueId(), false, 0);
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
    }
}
