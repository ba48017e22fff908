/*
 * Registers a batch of geofence notifications with Google Play services location APIs and reports
 * the outcome through local broadcasts. addGeofences stores the list and starts a connection.
 * onConnected trims the list, converts each entry with toGeofence and submits them with a shared
 * PendingIntent. The result callback then broadcasts success or failure and disconnects. The
 * geofencesAdding flag and the geofences field are shared between these callbacks, and a list
 * replaced while a submission is in flight is sent by reconnecting once the callback finishes.
 */
package com.bridania.master.proximity.manager.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.bridania.master.R;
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

public class GeofenceManager2 implements
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

  static final String TAG = GeofenceManager2.class.getSimpleName();

  final Context context;

  /**
   * Cached by onConnected; once it is set, getPendingIntent returns it, so later submissions reuse
   * the same PendingIntent.
   */
  private PendingIntent pendingIntent;

  private GoogleApiClient client;

  /**
   * True from the connect call until the add result arrives or the connection fails or is
   * suspended; while it is true, addGeofences only swaps the list and leaves the connection alone.
   */
  boolean geofencesAdding;
  List<GeoNotification> geofences;

  public GeofenceManager2(Context context) {
    this.context = context;
    this.pendingIntent = null;
    this.client = null;
    this.geofencesAdding = false;
    this.geofences = new ArrayList<>(0);
  }

  /**
   * The argument is cast to ArrayList, so any other List implementation fails with
   * ClassCastException. The list is kept by reference, so onConnected may later sort the caller's
   * list in place. An empty list starts no connection. A call made while an add is in progress
   * only replaces the list, and the result callback then sends it on a fresh connection.
   */
  public final void addGeofences(List<GeoNotification> geofences) throws UnsupportedOperationException {
    this.geofences = (ArrayList<GeoNotification>) geofences;
    if (!geofencesAdding && this.geofences.size() > 0) {
      // connect() is asynchronous; the work continues in onConnected or onConnectionFailed.
      getClient().connect();
      geofencesAdding = true;
    }
  }

  final GoogleApiClient getClient() {
    // Built lazily. It is built again after onConnectionSuspended clears the field.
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
  public final void onConnected(Bundle bundle) {
    context.getString(R.string.connected);
    // Stored before the add call so that the callback path and later connections use the same
    // intent.
    this.pendingIntent = getPendingIntent();

    // Trims the list to 49 geofences, nearest first when the last location is known
    if (geofences.size() > 49) {
      // Last known fused location, which may be null; in that case the list keeps its current
      // order and its first 49 entries are kept.
      Location location = LocationServices.FusedLocationApi.getLastLocation(client);

      if (null != location) {
        Collections.sort(geofences, new DistanceComparator(location));
      }

      // The guard above means size is at least 50 here, so cutIndex is always 49. For example, 80
      // geofences keep the first 49.
      int cutIndex = geofences.size() >= 50 ? 49 : geofences.size() - 1;
      // subList returns a view backed by the original list, and the field now points at that view.
      geofences = geofences.subList(0, cutIndex);
    }

    List<Geofence> googleGeofences = new ArrayList<>();
    for (GeoNotification notification : geofences) {
      googleGeofences.add(notification.toGeofence());
    }
    if (geofences != null && !geofences.isEmpty()) {
      // Reference to the list actually submitted; the callback compares the field against it by
      // identity to detect a list swapped in by addGeofences in the meantime.
      final List<GeoNotification> added = geofences;
      LocationServices.GeofencingApi.addGeofences(client, googleGeofences, pendingIntent).setResultCallback(new ResultCallback() {
        @Override
        public final void onResult(Result result) {
          Status status = (Status) result;
          int statusCode = status.getStatusCode();
          Intent broadcastIntent = new Intent();
          // Status code 0 is treated as success; both messages format the current geofences field
          // into their text.
          if (statusCode == 0) {
            String statusMessage = context.getString(R.string.add_geofences_result_success, geofences);
            broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_ADDED")
                    .addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES")
                    .putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS", statusMessage);
          } else if (1001 != statusCode) {
            String statusMessage = context.getString(R.string.add_geofences_result_failure, statusCode, geofences);
            Log.e(TAG, statusMessage);
            broadcastIntent.setAction("com.example.android.geofence.ACTION_GEOFENCES_ERROR")
                    .addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES")
                    .putExtra("com.example.android.geofence.EXTRA_GEOFENCE_STATUS", statusMessage);
          }

          android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

          geofencesAdding = false;
          // The client is disconnected after every result, so each batch uses its own connection;
          // a replaced, non-empty list reconnects, which leads back into onConnected.
          getClient().disconnect();
          if (geofences != added && !geofences.isEmpty()) {
            getClient().connect();
            geofencesAdding = true;
          }
        }
      });
    } else {
      // Nothing to register, so the connection opened by addGeofences is closed at once.
      geofencesAdding = false;
      getClient().disconnect();
    }
  }

  @Override
  public final void onConnectionSuspended(int cause) {
    geofencesAdding = false;
    context.getString(R.string.disconnected);
    client.disconnect();
    // The field is cleared so that getClient builds a new client on the next use.
    client = null;
  }

  public final PendingIntent getPendingIntent() {
    if (pendingIntent != null) {
      return pendingIntent;
    }
    Intent intent = new Intent(context, ReceiveTransitionsIntentService.class);
    // Request code 0 with FLAG_UPDATE_CURRENT means a matching existing PendingIntent is reused,
    // with its extras replaced by this intent's. The result is not cached here; onConnected stores
    // it.
    return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
  }

  @Override
  public final void onConnectionFailed(ConnectionResult connectionResult) {
    geofencesAdding = false;
    // When a resolution is available the failure is only logged; without one, the error code is
    // broadcast locally.
    if (connectionResult.hasResolution()) {
      Log.e(TAG, "onConnectionFailed...!");
    } else {
      Intent broadcastIntent = new Intent("com.example.android.geofence.ACTION_CONNECTION_ERROR");
      broadcastIntent.addCategory("com.example.android.geofence.CATEGORY_LOCATION_SERVICES")
              .putExtra("com.example.android.geofence.EXTRA_CONNECTION_ERROR_CODE", connectionResult.getErrorCode());
      android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
    }
  }

  /**
   * Orders GeoNotification entries by straight-line distance from a fixed reference location,
   * nearest first; onConnected uses it only when the last location is known.
   */
  private final class DistanceComparator implements Comparator {
    private Location location;

    @Override
    public final int compare(Object lhs, Object rhs) {
      GeoNotification left = (GeoNotification) lhs;
      GeoNotification right = (GeoNotification) rhs;

      // A null entry compares equal to any other, so nulls stay wherever the sort places them.
      if (left == null || right == null) {
        return 0;
      }

      Geofence leftGeofence = left.toGeofence();
      Geofence rightGeofence = right.toGeofence();

      // Each Location takes the geofence's request id as its provider name; only latitude and
      // longitude feed distanceTo.
      Location leftLocation = new Location(leftGeofence.getRequestId());
      leftLocation.setLatitude(left.latitude);
      leftLocation.setLongitude(left.longitude);

      Location rightLocation = new Location(rightGeofence.getRequestId());
      rightLocation.setLatitude(right.latitude);
      rightLocation.setLongitude(right.longitude);

      // The distances are compared as floats. For example, 12.7 m ranks after 3.2 m.
      return Float.compare(location.distanceTo(leftLocation), location.distanceTo(rightLocation));
    }

    public DistanceComparator(Location location) {
      this.location = location;
    }
  }
}
