package com.bridania.master.radio;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.preferences.PreferencesManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The live radio player: one MediaPlayer on the stream URL of the app preferences, shared by the
 * whole app. While it plays, it reads the stream's title, artist and album, hands them to its
 * observers, keeps each new track in the radio history, and reads them again every time the
 * screen's listener runs the posted refresh.
 */
public final class RadioController implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private static final String TAG = RadioController.class.getSimpleName();

    private static RadioController instance;

    /**
     * Told about the track that plays.
     */
    public interface PlaybackObserver {
        void onTrackPlaying(String title, String artist, String album);

        void onTrackInfoUpdate(TrackInfo info, boolean isTransitioning);
    }

    /**
     * The screen that started the radio, or the one that observes it last; the track info is read
     * again each time it runs the posted runnable.
     */
    public interface RadioManagerListener {
        void postDelayedToView(Runnable runnable);
    }

    public static final class TrackInfo {
        public final String title;
        public final String artist;
        public final String album;

        private TrackInfo(String title, String artist, String album) {
            this.title = title;
            this.artist = artist;
            this.album = album;
        }

        public static TrackInfo of(String title, String artist, String album) {
            return new TrackInfo(title, artist, album);
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<PlaybackObserver> observers = new ArrayList<PlaybackObserver>();
    private MediaPlayer mediaPlayer;
    private RadioManagerListener managerListener;
    private String streamUrl;
    private String currentTitle = "";
    /**
     * The track info last handed to the observers since play(), or null.
     */
    private TrackInfo lastInfo;

    /**
     * True from play() until stop() or release(), also while the stream is still preparing.
     */
    public boolean isPlaying;

    private final Runnable refreshTrackInfo = new Runnable() {
        @Override
        public void run() {
            readTrackInfo();
        }
    };

    private RadioController() {
    }

    public static synchronized RadioController getInstance(Context context) {
        if (instance == null) {
            instance = new RadioController();
        }
        return instance;
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    /**
     * Whether a player exists, playing or stopped, that release() would free.
     */
    public boolean isActive() {
        return mediaPlayer != null;
    }

    public String getCurrentTitle() {
        return currentTitle;
    }

    /**
     * An observer that is also a screen's listener runs the posted refresh from then on, so the
     * reads go on when the screen that started the radio is recreated.
     */
    public void addListener(PlaybackObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
        if (observer instanceof RadioManagerListener) {
            managerListener = (RadioManagerListener) observer;
        }
    }

    public void removeListener(PlaybackObserver observer) {
        observers.remove(observer);
        if (managerListener == observer) {
            managerListener = null;
        }
    }

    /**
     * Play/pause: stops the radio while it plays, else starts the stream. spotifyEnabled is not
     * used by the stream player.
     */
    public void play(Activity activity, boolean spotifyEnabled, RadioManagerListener listener) {
        if (isPlaying) {
            stop();
            return;
        }

        managerListener = listener;
        streamUrl = PreferencesManager.getAppPreferences().getRadioStreamUrl();
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
        } else {
            mediaPlayer.reset();
        }

        try {
            mediaPlayer.setDataSource(streamUrl);
            mediaPlayer.prepareAsync();
            isPlaying = true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot play the stream " + streamUrl, e);
            isPlaying = false;
        }
    }

    /**
     * Stops the stream and keeps the player for the next play().
     */
    public void stop() {
        isPlaying = false;
        currentTitle = "";
        lastInfo = null;
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    public void release() {
        isPlaying = false;
        currentTitle = "";
        lastInfo = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (isPlaying) {
            mp.start();
            readTrackInfo();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Stream error " + what + "/" + extra);
        stop();
        return true;
    }

    /**
     * Reads the stream's metadata off the main thread, hands it to the observers on the main
     * thread, and has the listener run the next read.
     */
    private void readTrackInfo() {
        final String url = streamUrl;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String title = "";
                String artist = "";
                String album = "";
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(url, new HashMap<String, String>());
                    title = orEmpty(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
                    artist = orEmpty(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
                    album = orEmpty(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
                } catch (RuntimeException e) {
                    Log.e(TAG, "No track info for " + url, e);
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }

                final String trackTitle = title;
                final String trackArtist = artist;
                final String trackAlbum = album;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isPlaying) {
                            return;
                        }
                        // Observers hear of a track once, when it starts.
                        if (lastInfo == null || !lastInfo.title.equals(trackTitle) || !lastInfo.artist.equals(trackArtist)
                                || !lastInfo.album.equals(trackAlbum)) {
                            lastInfo = TrackInfo.of(trackTitle, trackArtist, trackAlbum);
                            currentTitle = trackTitle;
                            if (!trackTitle.isEmpty()) {
                                recordHistory(trackTitle, trackArtist, trackAlbum);
                            }
                            for (PlaybackObserver observer : new ArrayList<PlaybackObserver>(observers)) {
                                observer.onTrackInfoUpdate(lastInfo, false);
                                observer.onTrackPlaying(trackTitle, trackArtist, trackAlbum);
                            }
                        }
                        if (managerListener != null) {
                            managerListener.postDelayedToView(refreshTrackInfo);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Keeps a track that started in the RadioHistory table, which RadioHistoryActivity lists.
     */
    private static void recordHistory(String title, String artist, String album) {
        ContentValues values = new ContentValues();
        values.put("SongName", title);
        values.put("ArtistName", artist);
        values.put("AlbumName", album);
        values.put("Date", System.currentTimeMillis() / 1000L);
        DatabaseProvider.getActiveDatabase().insert("RadioHistory", values);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
