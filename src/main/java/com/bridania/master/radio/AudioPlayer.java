package com.bridania.master.radio;

import android.content.Context;

/**
 * The player behind AudioPlayerService: StandardAudioPlayer plays a track's URL, PremiumAudioPlayer
 * a Spotify premium track. It reports back through AudioPlayerListener.
 */
public abstract class AudioPlayer {

    /**
     * Whether the player is playing or about to play what it was last given.
     */
    public boolean playing;

    public interface AudioPlayerListener {
        void onPlayerInitialized();

        /**
         * The current track ended, so the next one should play.
         */
        void onNextRequested();

        void onLoginError();

        void onPermissionError(String message);
    }

    /**
     * Prepares the player; it calls onPlayerInitialized once it can play.
     */
    public abstract void initialize(Context context, AudioPlayerListener listener);

    /**
     * Starts the track at uri from its beginning.
     */
    public abstract void load(String uri);

    /**
     * Play/pause: pauses while playing, else resumes the track at uri, or starts it when another
     * one was loaded.
     */
    public abstract void play(String uri);

    public abstract void pause();

    public abstract void resume();

    /**
     * Lowers the volume while another app briefly holds the audio focus; resume restores it.
     */
    public abstract void duck();

    public abstract void seekTo(int position);

    /**
     * The position in the current track, in milliseconds.
     */
    public abstract int getCurrentPosition();

    public abstract void release();
}
