package com.bridania.master.geofence;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.proximity.manager.geofence.GeofenceUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;

import java.util.List;

/**
 * Removes geofences either by PendingIntent or by a list of ids, as chosen by removeType. The
 * removal is issued from onConnected, and every outcome is reported through LocalBroadcastManager.
 */
public class GeofenceRemover implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    static final String TAG = GeofenceRemover.class.getSimpleName();
    /**
     * The entry point to Google Play services, used to remove geofences.
     */
    private GoogleApiClient client;
    /**
     * Callers set removeType and its matching source (geofenceIds for LIST, pendingIntent for
     * INTENT) before connecting. The other source is not read.
     */
    List<String> geofenceIds;
    public boolean inProgress;
    public PendingIntent pendingIntent;
    public GeofenceUtils.REMOVE_TYPE removeType;
    Context context;

    /**
     * @param context
     *            A Context for the application whose geofences are being
     *            removed.
     */
    public GeofenceRemover(final Context context) {
        this.context = context;
        geofenceIds = null;
        client = null;
        inProgress = false;
    }

    /**
     * @return A client for handling connection, etc.
     */
    public final GoogleApiClient getClient() {
        if (client == null) {
            // Built lazily and rebuilt after onConnectionSuspended drops it. Registering this
            // object for both callbacks is what routes onConnected and the failure handlers here.
            client = new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
                    .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
                    .build();
        }
        return client;
    }

    /**
     * When request for geofence removal is complete, releases the client. The PendingIntent is
     * left live: the store adds the refreshed geofences with that same intent.
     */
    final void reset() {
        inProgress = false;
        getClient().disconnect();
    }

    /**
     * Once the client is connected, send a request to remove the geofences.
     *
     * @param dataBundle Bundle sent by Google Play services upon connection, currently ignored.
     */
    @Override
    public final void onConnected(final Bundle dataBundle) {
        // removeType must be set before the client connects, because a null value makes the switch
        // below throw NullPointerException.
        final String message = context.getString(AppResources.StringIds.connected);
        // Remove geofences.
        switch (removeType) {
            case INTENT:
                LocationServices.GeofencingApi.removeGeofences(client, pendingIntent).setResultCallback(new ResultCallback() {
                    @Override
                    public final void onResult(final Result result) {
                        final Status status = (Status) result;
                        final int statusCode = status.getStatusCode();
                        final Intent broadcastIntent = new Intent();
                        // Only a zero status code takes the success branch. Any other code is
                        // logged and sent under the error action, with the code in the message.
                        if (statusCode == 0) {
                            final String message = context.getString(AppResources.StringIds.remove_geofences_intent_success);
                            broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_DELETED");
                            broadcastIntent.putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS", context.getString(AppResources.StringIds.remove_geofences_intent_success));
                        } else {
                            final String message = context.getString(AppResources.StringIds.remove_geofences_intent_failure, statusCode);
                            Log.e(TAG, message);

                            broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_ERROR");
                            broadcastIntent.putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS", context.getString(AppResources.StringIds.remove_geofences_intent_failure, statusCode));
                        }
                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                        // Runs on both outcomes, so the client is released even when removal failed.
                        reset();
                    }

                });
                break;
            case LIST:
                LocationServices.GeofencingApi.removeGeofences(client, geofenceIds).setResultCallback(new ResultCallback() {
                    @Override
                    public final void onResult(final Result result) {
                        final Status status = (Status) result;
                        final int statusCode = status.getStatusCode();
                        // Read when the result arrives, so the message lists whatever geofenceIds
                        // holds then, not necessarily what was submitted.
                        final List<String> strings = geofenceIds;
                        final Intent broadcastIntent = new Intent();
                        if (statusCode == 0) {
                            final String message = context.getString(AppResources.StringIds.remove_geofences_id_success, strings);
                            broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_DELETED").addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES").putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS", message);
                        } else {
                            final String message = context.getString(AppResources.StringIds.remove_geofences_id_failure, statusCode, strings);
                            Log.e(TAG, message);
                            broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_ERROR").addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES").putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS", message);
                        }
                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                        reset();
                    }
                });
                break;
        }
    }

    /**
     * Since the client was disconnected, drop it so that a new one is built on next use.
     */
    @Override
    public final void onConnectionSuspended(final int cause) {
        // Cleared so another removal can be started after the suspension.
        inProgress = false;
        final String message = context.getString(AppResources.StringIds.disconnected);
        client = null;
    }

    /**
     * Invoked if a connection to location services cannot be created.
     * <p/>
     * If Google Play services can resolve the problem, the resolution is
     * started from the context, which must then be an Activity. Otherwise a
     * broadcast carrying the error code is sent.
     *
     * @param result The connection result passed in from Google Play services.
     */
    @Override
    public final void onConnectionFailed(final ConnectionResult result) {
        // Cleared before either branch, so the remover is free for another request however the
        // failure is handled.
        inProgress = false;
        /*
         * Google Play services can resolve some errors it detects. If the error
         * has a resolution, try sending an Intent to start a Google Play
         * services activity that can resolve error.
         */
        if (result.hasResolution()) {
            try {
                // Throws ClassCastException if context is not an Activity. A SendIntentException
                // is only printed, and no broadcast is sent for it.
                result.startResolutionForResult((Activity) context, 9000);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();            }
        } else {
            /*
             * If no resolution is available, broadcast the error code.
             */

            final Intent broadcastIntent = new Intent("com.example.android.geofence.ACTION_CONNECTION_ERROR");
            broadcastIntent.addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES").putExtra("com.example.android.geofence.EXTRA_CONNECTION_ERROR_CODE", result.getErrorCode());
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
        }
    }
}
