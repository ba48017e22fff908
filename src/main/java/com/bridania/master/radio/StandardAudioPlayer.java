/*
 * Plays one track URL at a time through a single MediaPlayer that initialize creates, so
 * initialize must come before any other call. load resets the player and prepares it
 * asynchronously; onPrepared then starts playback unless a pause came first, and the prepared flag
 * gates every call that needs a ready player. play toggles: while playing it pauses, a paused and
 * prepared track with the same URI resumes, and anything else loads anew. A finished track clears
 * the playing flag and asks the listener for the next one; an error clears both flags, so the next
 * play reloads.
 */
package com.bridania.master.radio;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Plays a track's URL through a MediaPlayer. A track that ends asks for the next one.
 */
public class StandardAudioPlayer extends AudioPlayer implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = StandardAudioPlayer.class.getSimpleName();

    /**
     * Volume factor for both channels while ducked; resume sets them back to 1.
     */
    private static final float DUCK_VOLUME = 0.2f;

    private MediaPlayer mediaPlayer;
    private AudioPlayerListener listener;
    private String currentUri;
    private boolean prepared;

    @Override
    public void initialize(Context context, AudioPlayerListener listener) {
        this.listener = listener;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        listener.onPlayerInitialized();
    }

    @Override
    public void load(String uri) {
        currentUri = uri;
        // Cleared first so that seek, pause, duck and position calls do nothing until the new
        // source reports prepared.
        prepared = false;
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(uri);
            // Playback starts in onPrepared.
            mediaPlayer.prepareAsync();
            // Set before preparing finishes, so a play() call that comes meanwhile is taken as a
            // pause.
            playing = true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot play " + uri, e);
            playing = false;
        }
    }

    @Override
    public void play(String uri) {
        if (playing) {
            pause();
        } else if (prepared && uri != null && uri.equals(currentUri)) {
            resume();
        } else {
            load(uri);
        }
    }

    @Override
    public void pause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        playing = false;
    }

    @Override
    public void resume() {
        if (prepared) {
            mediaPlayer.setVolume(1f, 1f);
            mediaPlayer.start();
            playing = true;
        }
    }

    @Override
    public void duck() {
        if (prepared) {
            mediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
        }
    }

    @Override
    public void seekTo(int position) {
        if (prepared) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public int getCurrentPosition() {
        return prepared ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void release() {
        playing = false;
        prepared = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // A pause that came while preparing keeps the track paused.
        if (playing) {
            mp.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playing = false;
        listener.onNextRequested();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(TAG, "Playback error " + what + "/" + extra + " for " + currentUri);
        playing = false;
        prepared = false;
        return true;
    }
}
