/*
 * Fetches Spotify artist top tracks, user playlists and the signed-in profile through the Volley
 * request queue, and hands the results to callbacks. loadPlaylist maps a spotify: URI to a Web API
 * URL and builds a SpotifyRequest. Its listener turns the JSON into a Playlist, using parseTrack
 * for each track, and the request is queued only when the network is connected. parseTrack and the
 * artist URL both read the country stored in user preferences, which loadProfile writes, so market
 * filtering depends on an earlier profile load. URI, connection and request failures end in an
 * error callback carrying an HTTP status or 0, while JSON parse failures still deliver a partly
 * filled Playlist.
 */
package com.bridania.master.radio.spotify;

import android.content.Context;

import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.radio.Playlist;
import com.bridania.master.radio.Track;
import com.bridania.master.api.RequestQueueManager;
import com.bridania.master.util.ApplicationUtils;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpotifyClient {

    public static final String TAG = SpotifyClient.class.getSimpleName();

    /**
     * Accepts URIs of the forms spotify:artist:ID and spotify:user:USER:playlist:ID. For example,
     * spotify:user:ann:playlist:p1 splits on ':' into [spotify, user, ann, playlist, p1], so
     * parts[2] is ann and parts[4] is p1. A null URI, or one not starting with spotify:, gives
     * onPlaylistError(0) and no request is made.
     */
    public static void loadPlaylist(final Context context, String playlistUri, final PlaylistCallback playlistCallback) {

        SpotifyRequest request = null;

        if(playlistUri != null && playlistUri.startsWith("spotify:")) {
            try {
                // A URI too short for the indexes read below throws
                // ArrayIndexOutOfBoundsException, which the outer catch turns into
                // onPlaylistError(0).
                String[] parts = playlistUri.split("[:]");
                String resourceType = parts[1];
                if(resourceType.equals("artist")) {
                    // Top tracks are requested for the stored Spotify country, the same value
                    // parseTrack later checks against each track's markets.
                    String tracksUrl = "https://api.spotify.com/v1/artists/" + parts[2] + "/top-tracks?country=" + PreferencesManager.getUserPreferences().getSpotifyCountry();
                    request = new SpotifyRequest(tracksUrl, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject playlistObj) {
                            Playlist playlist = new Playlist();
                            try {
                                // The top-tracks response keeps tracks in a flat array, unlike the
                                // playlist response, which wraps each one in items[i].track.
                                JSONArray tracks = playlistObj.getJSONArray("tracks");
                                ArrayList<Track> trackList = new ArrayList<Track>();

                                for(int i =0; i < tracks.length(); i++) {
                                    JSONObject trackObj = tracks.getJSONObject(i);
                                    Track track = parseTrack(trackObj);
                                    // Tracks rejected by parseTrack (wrong market or incomplete
                                    // data) are dropped, so the list can be shorter than the
                                    // response.
                                    if(track != null)
                                        trackList.add(track);
                                }

                                playlist.tracks = trackList;

                            } catch(Exception e) {
                                // A parse failure is only logged. The callback below still runs
                                // with the playlist as filled so far, for example with tracks
                                // never assigned here if the tracks array is missing.
                                e.printStackTrace();
                            }

                            playlistCallback.onPlaylistLoaded(playlist);

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d(TAG, "Error: " + error.getMessage());


                            // networkResponse is null when no HTTP response arrived, and that case
                            // is reported as 0; otherwise the HTTP status, such as 401, is passed
                            // on.
                            playlistCallback.onPlaylistError(error.networkResponse != null ? error.networkResponse.statusCode : 0);
                        }
                    });
                } else if (resourceType.equals("user")) {
                    String tracksUrl = "https://api.spotify.com/v1/users/" + parts[2] + "/playlists/" + parts[4];
                    request = new SpotifyRequest(tracksUrl, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject playlistObj) {
                            Playlist playlist = new Playlist();
                            try {
                                // Playlist responses nest each track as tracks.items[i].track.
                                JSONArray items = playlistObj.getJSONObject("tracks").getJSONArray("items");
                                for(int i =0; i < items.length(); i++) {
                                    JSONObject trackObj = items.getJSONObject(i).getJSONObject("track");
                                    Track track = parseTrack(trackObj);
                                    if(track != null) {
                                        // Appends to the Playlist's own tracks list, whereas the
                                        // artist branch assigns a new list.
                                        playlist.tracks.add(track);
                                    }
                                }
                                // Metadata is read after the tracks, so a missing field keeps the
                                // tracks already added but leaves that field and later ones unset.
                                // An empty images array, for example, leaves only imageUrl unset.
                                playlist.id = playlistObj.getString("id");
                                playlist.name = playlistObj.getString("name");
                                playlist.description = playlistObj.getString("description");
                                playlist.imageUrl = playlistObj.getJSONArray("images").getJSONObject(0).getString("url");
                            } catch(Exception e) {
                                e.printStackTrace();
                            }

                            playlistCallback.onPlaylistLoaded(playlist);

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            VolleyLog.d(TAG, "Error: " + error.getMessage());
                            playlistCallback.onPlaylistError(error.networkResponse != null ? error.networkResponse.statusCode : 0);
                        }
                    });
                }

                // Both branches end here. Without a connection no request is queued and the error
                // code is 0.
                if(ApplicationUtils.isNetworkConnected(context.getApplicationContext()))
                    RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().add(request);
                else
                    playlistCallback.onPlaylistError(0);

            }catch(Exception e) {
                // Any exception while building or queueing the request, including the out-of-range
                // URI parts above, is logged and reported as error 0.
                e.printStackTrace();
                playlistCallback.onPlaylistError(0);
            }
        } else {
            playlistCallback.onPlaylistError(0);
        }
    }

    /**
     * Returns null when the track can't be played in the stored country: the markets list is empty
     * or doesn't contain it. Any parse error, including a missing available_markets, also returns
     * null.
     */
    private static Track parseTrack(JSONObject trackObj) {
        Track track = new Track();
        try {
            String userMarket = PreferencesManager.getUserPreferences().getSpotifyCountry();
            boolean available = false;
            JSONArray markets = trackObj.getJSONArray("available_markets");
            if(markets.length() > 0) {
                for(int j = 0; j < markets.length(); j++) {
                    if(markets.getString(j).equals(userMarket)) {
                        available = true;
                        break;
                    }
                }
            } else {
                return null;
            }

            if(!available)
                return null;

            track.id = trackObj.getString("id");
            track.title = trackObj.getString("name");
            track.duration = trackObj.getLong("duration_ms");
            track.previewUrl = trackObj.getString("preview_url");
            // The preview URL doubles as the stream URL, and premiumUri keeps the spotify: URI of
            // the track.
            track.streamUrl = track.previewUrl;
            track.premiumUri = trackObj.getString("uri");

            JSONObject album = trackObj.getJSONObject("album");
            track.albumName = album.getString("name");

            // Image 1 is used as the thumbnail and image 0 as the full image, so at least two
            // images are needed. With only one, the thumbnail read throws and null is returned.
            track.imageUrl = album.getJSONArray("images").getJSONObject(1).getString("url");
            track.albumArtUrl = album.getJSONArray("images").getJSONObject(0).getString("url");
            // Only the first listed artist is kept.
            track.artist = trackObj.getJSONArray("artists").getJSONObject(0).getString("name");


        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return track;
    }

    /**
     * Reads /v1/me with the stored access token and saves the display name, email, id, premium
     * flag and country into user preferences, then calls onProfileLoaded. The country saved here
     * is what parseTrack and the artist top-tracks URL use later.
     */
    public static void loadProfile(Context context, final ProfileCallback profileCallback) {

        String profileUrl = "https://api.spotify.com/v1/me/";
        SpotifyRequest request = new SpotifyRequest(profileUrl, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject profileObj) {

                try {
                    String name = profileObj.getString("display_name");
                    String email = profileObj.getString("email");
                    String id = profileObj.getString("id");
                    // Premium is true only when product equals premium; any other value, such as
                    // free, gives false.
                    boolean premium = profileObj.getString("product").equals("premium");
                    String country = profileObj.getString("country");

                    // All five reads come before the first setter, so a missing field gives
                    // onProfileError(0) and leaves the stored values unchanged.
                    PreferencesManager.getUserPreferences().setSpotifyDisplayName(name);
                    PreferencesManager.getUserPreferences().setSpotifyEmail(email);
                    PreferencesManager.getUserPreferences().setSpotifyUserId(id);
                    PreferencesManager.getUserPreferences().setSpotifyPremium(premium);
                    PreferencesManager.getUserPreferences().setSpotifyCountry(country);

                    profileCallback.onProfileLoaded();

                } catch(Exception e) {
                    e.printStackTrace();
                    profileCallback.onProfileError(0);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                profileCallback.onProfileError(error.networkResponse != null ? error.networkResponse.statusCode : 0);

            }
        });

        // Same connectivity check as loadPlaylist: when offline, no request is made and the error
        // code is 0.
        if(ApplicationUtils.isNetworkConnected(context.getApplicationContext()))
            RequestQueueManager.getInstance(context.getApplicationContext()).getRequestQueue().add(request);
        else
            profileCallback.onProfileError(0);

    }

    /**
     * The error code is an HTTP status, or 0 when there was no HTTP response, no connection or a
     * parse failure.
     */
    public interface ProfileCallback {
        void onProfileLoaded();
        void onProfileError(int error);
    }

    /**
     * onPlaylistError receives an HTTP status or 0. onPlaylistLoaded can receive a Playlist with
     * missing fields when the JSON was incomplete.
     */
    public interface PlaylistCallback {
        void onPlaylistLoaded(Playlist playlist);
        void onPlaylistError(int error);
    }

}
