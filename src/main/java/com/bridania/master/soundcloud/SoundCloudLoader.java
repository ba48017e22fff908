/*
 * loadTracks sends a resolve request through get, which joins the path to the API root and queues
 * a Volley StringRequest. Its listener branches on the resolved kind; a user leads to a second
 * request for that user's tracks. Both paths feed parseTracks. Every failure path (a Volley error,
 * a JSON error or an unknown kind) ends in one onLoadFailed call on the caller's callback.
 * checkAvailability wraps loadTracks and only reports whether the resulting list is non-empty.
 */
package com.bridania.master.soundcloud;

import android.net.Uri;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bridania.master.api.RequestQueueManager;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.radio.Track;
import com.bridania.master.util.AppContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the tracks behind a SoundCloud address (a playlist, a user or a track) from the SoundCloud
 * API whose root is the AP_SOUNDCLOUD_API_URL setting (a preference, by default the resource). Results arrive on the main thread.
 */
public final class SoundCloudLoader {

    private static final String TAG = SoundCloudLoader.class.getSimpleName();

    public interface TrackListCallback {
        void onTracksLoaded(ArrayList<Track> tracks);

        void onLoadFailed();
    }

    public interface SoundCloudCallback {
        void onResult(boolean success);
    }

    private SoundCloudLoader() {
    }

    /**
     * Resolves the address; a user's address gives the user's tracks.
     */
    public static void loadTracks(final String soundcloudUrl, final TrackListCallback callback) {
        get("resolve?url=" + Uri.encode(soundcloudUrl), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject resolved = new JSONObject(response);
                    // A missing or unknown kind matches no branch and fails the load.
                    String kind = resolved.optString("kind");
                    if ("playlist".equals(kind)) {
                        callback.onTracksLoaded(parseTracks(resolved.getJSONArray("tracks")));
                    } else if ("track".equals(kind)) {
                        // A lone track is wrapped in a one-element array so it gets the same
                        // filtering as a playlist. An unstreamable track therefore gives an empty
                        // list, not a failure.
                        JSONArray single = new JSONArray();
                        single.put(resolved);
                        callback.onTracksLoaded(parseTracks(single));
                    } else if ("user".equals(kind)) {
                        // The user lookup answers later through the same callback, so this branch
                        // calls nothing itself.
                        loadUserTracks(resolved.getLong("id"), callback);
                    } else {
                        callback.onLoadFailed();
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Unreadable answer for " + soundcloudUrl, e);
                    callback.onLoadFailed();
                }
            }
        }, callback);
    }

    /**
     * Whether the address gives at least one track.
     */
    public static void checkAvailability(String soundcloudUrl, final SoundCloudCallback callback) {
        loadTracks(soundcloudUrl, new TrackListCallback() {
            @Override
            public void onTracksLoaded(ArrayList<Track> tracks) {
                // Any load failure counts as unavailable, and so does an address whose tracks were
                // all filtered out.
                callback.onResult(!tracks.isEmpty());
            }

            @Override
            public void onLoadFailed() {
                callback.onResult(false);
            }
        });
    }

    private static void loadUserTracks(final long userId, final TrackListCallback callback) {
        get("users/" + userId + "/tracks", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    callback.onTracksLoaded(parseTracks(new JSONArray(response)));
                } catch (JSONException e) {
                    Log.e(TAG, "Unreadable tracks of user " + userId, e);
                    callback.onLoadFailed();
                }
            }
        }, callback);
    }

    private static void get(String path, Response.Listener<String> listener, final TrackListCallback callback) {
        // The path is appended as is, so the configured root must already end with the separator
        // these paths need.
        String url = PreferencesManager.getAppPreferences().getSoundcloudApiUrl() + path;
        StringRequest request = new StringRequest(url, listener, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "SoundCloud request failed", error);
                callback.onLoadFailed();
            }
        });
        RequestQueueManager.getInstance(AppContext.context).getRequestQueue().add(request);
    }

    /**
     * The streamable tracks of a SoundCloud track array.
     */
    private static ArrayList<Track> parseTracks(JSONArray array) throws JSONException {
        ArrayList<Track> tracks = new ArrayList<Track>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // Items without a stream_url are skipped, and so are items whose streamable flag is
            // false. A missing flag counts as true.
            String streamUrl = item.optString("stream_url", null);
            if (streamUrl == null || !item.optBoolean("streamable", true)) {
                continue;
            }
            Track track = new Track();
            // getLong throws on a missing id, which fails the whole parse rather than skipping
            // that item.
            track.id = String.valueOf(item.getLong("id"));
            track.title = item.optString("title");
            JSONObject user = item.optJSONObject("user");
            track.artist = user != null ? user.optString("username") : "";
            // When artwork_url is missing or null, the uploader's avatar is used instead, or null
            // if there is no user either.
            track.imageUrl = item.isNull("artwork_url")
                    ? (user != null ? user.optString("avatar_url", null) : null)
                    : item.optString("artwork_url");
            track.albumArtUrl = track.imageUrl;
            track.streamUrl = streamUrl;
            // Defaults to 0 when duration is absent.
            track.duration = item.optLong("duration");
            tracks.add(track);
        }
        return tracks;
    }
}
