package com.bridania.master.sharing;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.SocialPreferences;
import com.bridania.master.util.AppContext;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares the user's last location with Facebook friends and reads theirs. Each user who shares has
 * one object of the Parse class "LocationShare" (userId, name, latitude, longitude; its update time
 * is the time of the location) on the Parse server that the application sets up; turning sharing
 * off deletes it. Whether the user shares is kept on the device.
 */
public final class LocationSharing {

    private static final String TAG = LocationSharing.class.getSimpleName();

    private static final String PARSE_CLASS = "LocationShare";
    private static final String KEY_SHARING = "sharing";

    public interface LocationShareCallback {
        void onLocationShared(LocationShare locationShare);

        void onLocationShareFailed();
    }

    private LocationSharing() {
    }

    /**
     * Whether the app has location sharing (GP_SHARING_LOCATION_ENABLED).
     */
    public static boolean isEnabled() {
        return PreferencesManager.getGlobalPreferences().getResBoolean(R.bool.GP_SHARING_LOCATION_ENABLED);
    }

    public static boolean isAvailable() {
        return isEnabled();
    }

    public static boolean isSharingEnabled() {
        return getPreferences().getBoolean(KEY_SHARING, false);
    }

    public static boolean isSharing() {
        return isSharingEnabled();
    }

    /**
     * Stores the choice. Turning sharing on shares the last known location, and turning it off
     * deletes the shared one.
     */
    public static void setSharing(boolean enabled) {
        getPreferences().edit().putBoolean(KEY_SHARING, enabled).apply();

        if (enabled) {
            GlobalPreferences preferences = PreferencesManager.getGlobalPreferences();
            if (preferences.getLatitude() != 0.0 || preferences.getLongitude() != 0.0) {
                share(preferences.getLatitude(), preferences.getLongitude(), true);
            }
        } else {
            share(0.0, 0.0, false);
        }
    }

    public static void toggleSharing() {
        setSharing(!isSharingEnabled());
    }

    /**
     * Shares the location while the user shares it.
     */
    public static void updateLocation(Location location) {
        if (isSharingEnabled()) {
            share(location.getLatitude(), location.getLongitude(), true);
        }
    }

    /**
     * Puts the user's location on the server, or deletes it from there. Needs a Facebook login;
     * runs in the background.
     */
    private static void share(final double latitude, final double longitude, final boolean share) {
        if (!isAvailable() || !SocialPreferences.isFacebookLoggedIn()) {
            return;
        }

        final String userId = AccessToken.getCurrentAccessToken().getUserId();
        final Profile profile = Profile.getCurrentProfile();
        final String name = profile != null ? profile.getName() : null;

        ParseQuery.getQuery(PARSE_CLASS).whereEqualTo("userId", userId).findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e != null) {
                    Log.e(TAG, "Could not read the shared location", e);
                    return;
                }

                if (share) {
                    ParseObject locationShare = objects.isEmpty() ? new ParseObject(PARSE_CLASS) : objects.get(0);
                    locationShare.put("userId", userId);
                    if (name != null) {
                        locationShare.put("name", name);
                    }
                    locationShare.put("latitude", latitude);
                    locationShare.put("longitude", longitude);
                    locationShare.saveInBackground();
                } else {
                    for (ParseObject locationShare : objects) {
                        locationShare.deleteInBackground();
                    }
                }
            }
        });
    }

    /**
     * Fetches the location that the user with this Facebook id shares, and answers on the main
     * thread.
     */
    public static void fetchMyLocationShare(String userId, final LocationShareCallback callback) {
        if (!isAvailable()) {
            callback.onLocationShareFailed();
            return;
        }

        ParseQuery.getQuery(PARSE_CLASS).whereEqualTo("userId", userId).findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e != null || objects.isEmpty()) {
                    callback.onLocationShareFailed();
                } else {
                    callback.onLocationShared(toLocationShare(objects.get(0)));
                }
            }
        });
    }

    /**
     * The locations that these friends share. It blocks, so it must run off the main thread.
     */
    public static List<LocationShare> getFriendShares(List<FacebookFriend> friends) {
        List<LocationShare> shares = new ArrayList<>();
        if (!isAvailable()) {
            return shares;
        }

        List<String> ids = new ArrayList<>();
        for (FacebookFriend friend : friends) {
            ids.add(friend.id);
        }

        try {
            for (ParseObject object : ParseQuery.getQuery(PARSE_CLASS).whereContainedIn("userId", ids).find()) {
                shares.add(toLocationShare(object));
            }
        } catch (ParseException e) {
            Log.e(TAG, "Could not read friends' locations", e);
        }
        return shares;
    }

    /**
     * The location that the friend with this Facebook id shares, or null. It blocks, so it must
     * run off the main thread.
     */
    public static LocationShare getFriendShare(String userId) {
        // Parse is set up when either kind of sharing is on.
        if (!isEnabled() && !ScheduleSharing.isEnabled()) {
            return null;
        }

        try {
            List<ParseObject> objects = ParseQuery.getQuery(PARSE_CLASS).whereEqualTo("userId", userId).find();
            return objects.isEmpty() ? null : toLocationShare(objects.get(0));
        } catch (ParseException e) {
            Log.e(TAG, "Could not read the friend's location", e);
            return null;
        }
    }

    private static LocationShare toLocationShare(ParseObject object) {
        LocationShare share = new LocationShare();
        share.userId = object.getString("userId");
        share.name = object.getString("name");
        share.latitude = object.getDouble("latitude");
        share.longitude = object.getDouble("longitude");
        share.timestamp = object.getUpdatedAt();
        return share;
    }

    private static SharedPreferences getPreferences() {
        return AppContext.context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }
}
