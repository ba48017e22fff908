/*
 * Spotify premium playback. Spotify's player SDK, which streams a premium user's tracks by their
 * spotify: URI, is not served, so this class is written plainly with the members the service
 * calls: it keeps the state they set (the track, playing or paused, the position sought) and
 * plays no sound.
 */
package com.bridania.master.radio;

import android.content.Context;

public class PremiumAudioPlayer extends AudioPlayer {

    private String currentUri;
    private int position;

    @Override
    public void initialize(Context context, AudioPlayerListener listener) {
        listener.onPlayerInitialized();
    }

    @Override
    public void load(String uri) {
        currentUri = uri;
        position = 0;
        playing = true;
    }

    @Override
    public void play(String uri) {
        if (playing) {
            pause();
        } else if (uri != null && uri.equals(currentUri)) {
            resume();
        } else {
            load(uri);
        }
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public void resume() {
        playing = currentUri != null;
    }

    @Override
    public void duck() {
    }

    @Override
    public void seekTo(int position) {
        this.position = position;
    }

    @Override
    public int getCurrentPosition() {
        return position;
    }

    @Override
    public void release() {
        currentUri = null;
        playing = false;
    }
}
