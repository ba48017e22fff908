/*
 * Registers a list of geofences with Google Play location services through a client built on first
 * use. The caller fills geofences before the client connects, because onConnected reads the list
 * then. If there are more than 50, it keeps 49, nearest to the last known location first. The
 * asynchronous result goes out as a local broadcast, after which inProgress is cleared and the
 * client is disconnected. Requests are tied to one PendingIntent aimed at
 * ReceiveTransitionsIntentService.
 */
package com.bridania.master.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.proximity.manager.geofence.GeoNotification;
import com.bridania.master.proximity.manager.geofence.GeofenceManager;
import com.bridania.master.proximity.manager.geofence.ReceiveTransitionsIntentService;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class GeofenceRegistrar implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
  static final String TAG = GeofenceRegistrar.class.getSimpleName();
  final Context context;
  private GoogleApiClient client;
  boolean inProgress;
  private PendingIntent pendingIntent;
  List<Geofence> geofences;

  public GeofenceRegistrar(final Context context) {
    this.context = context;
    this.pendingIntent = null;
    this.client = null;
    this.inProgress = false;
    geofences = new ArrayList<Geofence>(0);
  }

  /**
   * Builds the client at most once and reuses it. onConnectionSuspended clears it, so the next
   * call builds a new one with this object as both listeners.
   */
  final GoogleApiClient getClient() {
    if (client == null) {
      client = new GoogleApiClient.Builder(context)
          .addApi(LocationServices.API)
          .addConnectionCallbacks((GoogleApiClient.ConnectionCallbacks) this)
          .addOnConnectionFailedListener((GoogleApiClient.OnConnectionFailedListener) this)
          .build();
    }
    return client;
  }

  @Override
  public final void onConnected(final Bundle bundle) {
    final String message = context.getString(AppResources.StringIds.connected);
    pendingIntent = getPendingIntent();
    // Too many geofences: order them by distance from the last known location, if any, and trim the list
    if(geofences.size() > 50){
      Location location = LocationServices.FusedLocationApi.getLastLocation(client);
      if (location != null) {
        // Sorts in place using every stored GeoNotification to find each geofence's coordinates.
        // With no last location the order is left as it is, so trimming keeps the first 49 in the
        // caller's order.
        Collections.sort(geofences, new DistanceComparator(GeoNotification.table.getAll(), location));
      }
      // With more than 50 geofences this is always 49. For example, 60 geofences become subList(0,
      // 49), a view of the first 49 backed by the original list.
      int size = geofences.size() >= 50 ? 49 : geofences.size() - 1;
      geofences = geofences.subList(0, size);
    }
    LocationServices.GeofencingApi.addGeofences(client, geofences, pendingIntent).setResultCallback(new ResultCallback() {
      @Override
      public final void onResult(final Result result) {
        final Status status = (Status) result;
        final int statusCode = status.getStatusCode();
        final List<Geofence> strings = geofences;
        final Intent broadcastIntent = new Intent();
        // Status code 0 is success. The message formats the geofence list into the success string.
        if (statusCode == 0) {
          final String message = context.getString(AppResources.StringIds.add_geofences_result_success, strings);
          broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_ADDED").addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES").putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS", message);
        } else  {
          // For status 1001 the GeofenceManager singleton resets its geofences, and the broadcast
          // below is still sent but has no action set.
          if(1001 == statusCode){
            GeofenceManager geofenceManager = GeofenceManager.getInstance();
            geofenceManager.resetGeofences();
          }else{
            final String message = context.getString(AppResources.StringIds.add_geofences_result_failure, statusCode, strings);
            Log.e(TAG, message);
            broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_ERROR").addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES").putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS", message);
          }
        }
        // Runs on every outcome, so listeners always hear back and the flag and client are
        // released after each attempt.
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
        inProgress = false;
        getClient().disconnect();
      }
    });
  }

  /**
   * Returns the cached intent once onConnected has stored it. Otherwise requestCode 0 with
   * FLAG_UPDATE_CURRENT gives the same PendingIntent for any equal intent, so adds and removals
   * can address one registration.
   */
  final PendingIntent getPendingIntent() {
    if (pendingIntent != null) {
      return pendingIntent;
    }
    final Intent intent = new Intent(context, ReceiveTransitionsIntentService.class);
    return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  /**
   * A failure with a resolution is only logged. Without one, a broadcast carries the error code.
   */
  @Override
  public final void onConnectionFailed(final ConnectionResult result) {
    inProgress = false;

    if (result.hasResolution()) {
      Log.e(TAG, "onConnectionFailed...!");
    } else {
      final Intent broadcastIntent = new Intent("com.example.android.geofence.ACTION_CONNECTION_ERROR");
      broadcastIntent.addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES").putExtra("com.example.android.geofence.EXTRA_CONNECTION_ERROR_CODE", result.getErrorCode());
      LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }
  }

  /**
   * Drops the client so that the next getClient call builds a fresh one instead of reusing the
   * suspended one.
   */
  @Override
  public final void onConnectionSuspended(final int cause) {
    inProgress = false;
    final String message = context.getString(AppResources.StringIds.disconnected);
    client = null;
  }

  /**
   * Orders geofences by straight-line distance from location, nearest first. It requires every
   * request id to parse as a Long and match an entry. Otherwise Long.valueOf throws
   * NumberFormatException, or indexOf returns -1 and get fails.
   */
  private final class DistanceComparator implements Comparator {
    private List<GeoNotification> entries;
    private Location location;

    @Override
    public final int compare(final Object lhs, final Object rhs) {
      Geofence first = (Geofence) lhs;
      Geofence second = (Geofence) rhs;
      GeoNotification distance1 = this.entries.get(this.entries.indexOf(new GeoNotification(Long.valueOf(first.getRequestId()))));
      GeoNotification distance2 = this.entries.get(this.entries.indexOf(new GeoNotification(Long.valueOf(second.getRequestId()))));
      // The request id serves only as the provider label; latitude and longitude come from the
      // matching GeoNotification.
      Location loc1 = new Location(first.getRequestId());
      loc1.setLatitude(distance1.latitude);
      loc1.setLongitude(distance1.longitude);
      Location loc2 = new Location(second.getRequestId());
      loc2.setLatitude(distance2.latitude);
      loc2.setLongitude(distance2.longitude);
      // distanceTo returns metres as a float, and boxing to Float gives a total ordering for
      // compareTo.
      return Float.valueOf(location.distanceTo(loc1)).compareTo(Float.valueOf(location.distanceTo(loc2)));
    }

    public DistanceComparator(List<GeoNotification> entries, Location location) {
      this.entries = entries;
      this.location = location;
    }
  }
}
