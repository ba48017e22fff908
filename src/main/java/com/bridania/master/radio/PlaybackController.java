package com.bridania.master.radio;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * Binds a screen to AudioPlayerService: it sends the service its actions as intents and hands
 * the service's local broadcasts to the screen's PlaybackListener while connected.
 */
public class PlaybackController {

    /**
     * Each screen implements the callbacks it uses; the others do nothing.
     */
    public interface PlaybackListener {
        /**
         * The controller listens to the service and has asked for its state.
         */
        default void onConnected() {
        }

        default void onDisconnected() {
        }

        /**
         * The service's current track and playback state.
         */
        default void updatePlayback(int trackIndex, String trackUri, int color, String title,
                                    String artist, String artwork, long duration, int currentPosition, boolean isPlaying) {
        }

        /**
         * The service's answer to the state request: whether its player was already set up, and
         * then the playlist it plays.
         */
        default void onRemoteTracksChanged(boolean serviceRestarted, int playerType, String mediaUrl, ArrayList<Track> tracks) {
        }

        /**
         * The service dropped its playlist after stopPlayback, so the screen can load its own.
         */
        default void onPlaylistRetry() {
        }

        /**
         * The position in the current track, in milliseconds.
         */
        default void onProgress(int position) {
        }

        /**
         * The player's sign-in failed.
         */
        default void onSessionExpired() {
        }

        default void showErrorDialog(String msg) {
        }

        default void onPlaybackInfo(String text) {
        }

        default void onPlaybackError(int errorCode) {
        }

        default void onPlaybackComplete() {
        }

        default void onPlaybackPaused() {
        }

        /**
         * The service already plays a playlist when the screen connects.
         */
        default void onPlayerShown() {
        }

        /**
         * The service's player was torn down.
         */
        default void onPlayerDismissed() {
        }

        /**
         * The player is ready with the tracks given to loadTracks or startPlaylist.
         */
        default void onPlaybackResult(boolean success, int query, String data, ArrayList<Track> tracks) {
        }

        /**
         * The same as updatePlayback, with the playlist's data and player type.
         */
        default void onTrackSelected(int position, String elementId, int query, String elementTitle, String userName,
                                     String artworkUrl, long duration, int offset, boolean isPlaying) {
        }
    }

    public final Context context;
    private final PlaybackListener listener;

    private boolean registered;
    private boolean isPlaying;
    /**
     * Set when pause() paused the playback, so that start() resumes it.
     */
    private boolean resumeOnStart;
    /**
     * Set by startPlaylist: the first track plays as soon as the player is ready.
     */
    private boolean playWhenInitialized;
    private int pendingType;
    private String pendingData;
    private ArrayList<Track> pendingTracks;
    private ArrayList<Track> tracks;
    private ProgressDialog progressDialog;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onServiceBroadcast(intent);
        }
    };

    public PlaybackController(Context context, PlaybackListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Starts listening to the service's broadcasts.
     */
    public void bind() {
        if (!registered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("update_player_view");
            filter.addAction("update_current_position");
            filter.addAction("player_initialized");
            filter.addAction("initialization_check");
            filter.addAction("player_destroyed");
            filter.addAction("login_error");
            filter.addAction("permission_error");
            filter.addAction("reset_complete");
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
            registered = true;
        }
    }

    /**
     * Asks the service what it plays, and resumes the playback that pause() paused.
     */
    public void start() {
        sendAction("check_if_initialized", null);
        if (resumeOnStart) {
            resumeOnStart = false;
            togglePlayback();
        }
    }

    /**
     * Pauses the playback, if any, for start() to resume, and stops listening.
     */
    public void pause() {
        if (isPlaying) {
            resumeOnStart = true;
            togglePlayback();
        }
        unregister();
    }

    public void connect() {
        bind();
        start();
        listener.onConnected();
    }

    public void disconnect() {
        unregister();
        listener.onDisconnected();
    }

    /**
     * Hands the playlist to the service, which sets up its player (a premium one for a premium
     * Spotify user, type 0) and then reports onPlaybackResult. A progress dialog shows until
     * hideProgress.
     */
    public void loadTracks(boolean isPremiumUser, int type, String data, ArrayList<Track> tracks) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
        sendPlaylist(isPremiumUser, type, data, tracks);
    }

    /**
     * Like loadTracks, without the progress dialog, and plays the first track once the player
     * is ready.
     */
    public void startPlaylist(boolean isPremiumUser, int type, String data, ArrayList<Track> tracks) {
        playWhenInitialized = true;
        sendPlaylist(isPremiumUser, type, data, tracks);
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Plays the playlist from its first track.
     */
    public void startPlayback() {
        Bundle extras = new Bundle();
        extras.putInt("track_index", 0);
        sendAction("play_track", extras);
    }

    /**
     * Play/pause of the current track.
     */
    public void togglePlayback() {
        sendAction("play", null);
    }

    /**
     * Asks the service for its current track, which comes back as updatePlayback.
     */
    public void requestPlaybackState() {
        sendAction("request_update_player_view", null);
    }

    public void refresh() {
        requestPlaybackState();
    }

    /**
     * Makes the service drop its player and playlist; onPlaylistRetry follows.
     */
    public void stopPlayback() {
        sendAction("reset_player", null);
    }

    public void stop() {
        stopPlayback();
    }

    public void showNotification() {
        sendAction("show_notification", null);
    }

    public void hideNotification() {
        sendAction("remove_notification", null);
    }

    private void sendPlaylist(boolean isPremiumUser, int type, String data, ArrayList<Track> tracks) {
        pendingType = type;
        pendingData = data;
        pendingTracks = tracks;
        Bundle extras = new Bundle();
        extras.putBoolean("is_premium_user", isPremiumUser);
        extras.putInt("type", type);
        extras.putString("data", data);
        extras.putParcelableArrayList("playlist", tracks);
        sendAction("start_foreground", extras);
    }

    private void sendAction(String action, Bundle extras) {
        Intent intent = new Intent(context, AudioPlayerService.class);
        intent.setAction(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startService(intent);
    }

    private void unregister() {
        if (registered) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            registered = false;
        }
    }

    private void onServiceBroadcast(Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        switch (intent.getAction()) {
            case "update_player_view":
                int trackIndex = extras.getInt("track_index");
                String title = extras.getString("song_title");
                String artist = extras.getString("artist_name");
                String artwork = extras.getString("album_art_url");
                long duration = extras.getLong("track_duration");
                int position = extras.getInt("current_position");
                isPlaying = extras.getBoolean("is_playing");
                String trackUri = (tracks != null && trackIndex < tracks.size()) ? tracks.get(trackIndex).streamUrl : null;
                // The service sends no color for the track.
                listener.updatePlayback(trackIndex, trackUri, 0, title, artist, artwork, duration, position, isPlaying);
                listener.onTrackSelected(trackIndex, extras.getString("data"), extras.getInt("type"), title, artist,
                        artwork, duration, position, isPlaying);
                if (!isPlaying) {
                    listener.onPlaybackPaused();
                }
                break;

            case "update_current_position":
                listener.onProgress(extras.getInt("current_position"));
                break;

            case "player_initialized":
                if (pendingTracks != null) {
                    tracks = pendingTracks;
                    pendingTracks = null;
                    listener.onPlaybackResult(true, pendingType, pendingData, tracks);
                    if (playWhenInitialized) {
                        playWhenInitialized = false;
                        startPlayback();
                    }
                }
                break;

            case "initialization_check":
                boolean initialized = extras.getBoolean("is_player_initialized");
                ArrayList<Track> playlist = extras.getParcelableArrayList("playlist");
                if (initialized) {
                    tracks = playlist;
                }
                listener.onRemoteTracksChanged(initialized, extras.getInt("player_type"), extras.getString("player_data"), playlist);
                if (initialized) {
                    listener.onPlayerShown();
                }
                break;

            case "player_destroyed":
                isPlaying = false;
                listener.onPlayerDismissed();
                break;

            case "login_error":
                listener.onSessionExpired();
                break;

            case "permission_error":
                listener.showErrorDialog(extras.getString("error_message"));
                break;

            case "reset_complete":
                isPlaying = false;
                listener.onPlaylistRetry();
                break;
        }
    }
}
