/*
 * A started Android service that owns one AudioPlayer and a playlist of Track objects, and is
 * driven by action strings sent to onStartCommand from screens and from its own notification
 * buttons. Each action loads, plays, skips, seeks, resets or reports on playback, and results go
 * back to in-app receivers as LocalBroadcastManager intents such as "update_player_view",
 * "update_current_position" and "player_initialized". The "start_foreground" action has to arrive
 * first: it stores the type, data, premium flag and playlist and creates the player, whose
 * onPlayerInitialized callback then sets playerInitialized. Every play path first requests audio
 * focus, and later focus changes pause, resume or duck the player. The foreground notification
 * appears only after "show_notification" has set notificationVisible.
 */
package com.bridania.master.radio;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RemoteViews;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.util.NotificationChannelHelper;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;

public class AudioPlayerService extends Service implements AudioManager.OnAudioFocusChangeListener, AudioPlayer.AudioPlayerListener {

    /**
     * Created in the "start_foreground" action and null before that; pausePlayback,
     * onAudioFocusChange and the seek action use it without a null check, so they rely on that
     * action having run.
     */
    private AudioPlayer player;

    /**
     * Position of the current track in tracks. The "next" and "prev" actions keep it between 0 and
     * size-1, but playTrack stores whatever index it is given, so "play_track" senders must pass
     * an index inside the playlist.
     */
    private int trackIndex;
    /**
     * Replaced whole by "start_foreground" and "update_playlist" and set to null by resetPlayer;
     * playTrack, playNext, pausePlayback and the "play" action check it for null before indexing.
     */
    public ArrayList<Track> tracks;
    /**
     * A value of 0 together with premiumUser selects PremiumAudioPlayer and each track's
     * premiumUri; every other combination uses StandardAudioPlayer and streamUrl.
     */
    private int playerType;
    private String playerData;
    /**
     * Set true only by the player's onPlayerInitialized callback and false by resetPlayer; while
     * true, "start_foreground" keeps the existing player instead of building a second one.
     */
    private boolean playerInitialized = false;
    /**
     * Set by the first run of the position loop rather than when it is scheduled, and never
     * cleared in this class.
     */
    private boolean positionUpdatesStarted = false;
    private boolean premiumUser;

    /**
     * Switched by the "show_notification" and "remove_notification" actions; showNotification does
     * nothing while it is false.
     */
    private boolean notificationVisible = false;

    /**
     * Returning null means the service cannot be bound, so clients reach it only through start
     * intents and the local broadcasts it sends back.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Builds matching collapsed and expanded RemoteViews, wires their buttons to PendingIntents
     * that send the "prev", "play", "next" and "stop_foreground" actions back to this service, and
     * posts the result through startForeground. The fixed id 101 makes each call replace the same
     * notification rather than add a new one. Any exception is caught and printed, so a failed
     * build leaves the previous notification as it was.
     */
    private void showNotification(final String title, final String artist, String imageUrl, boolean isPlaying) {
        if(notificationVisible) {
            try {
                final RemoteViews collapsedView = new RemoteViews(getPackageName(), R.layout.radio_player_notification_layout);
                final RemoteViews expandedView = new RemoteViews(getPackageName(), R.layout.radio_player_notification_expanded_layout);

                Intent notificationIntent = new Intent(this, AudioPlayerActivity.class);
                Bundle extras = new Bundle();
                extras.putInt("type", playerType);
                extras.putString("data", playerData);
                notificationIntent.putExtras(extras);
                notificationIntent.setAction("main");
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK);

                // With FLAG_UPDATE_CURRENT, an existing PendingIntent with request code 0 has its
                // extras replaced, so a tap always reopens AudioPlayerActivity with the latest
                // type and data.
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                Intent prevIntent = new Intent(this, getClass());
                prevIntent.setAction("prev");
                // The four button intents share request code 0 and differ only in their action;
                // because the action is part of Intent equality, each still gets its own
                // PendingIntent.
                PendingIntent prev = PendingIntent.getService(this, 0, prevIntent, 0);

                Intent playIntent = new Intent(this, getClass());
                playIntent.setAction("play");

                PendingIntent play = PendingIntent.getService(this, 0, playIntent, 0);

                Intent nextIntent = new Intent(this, getClass());
                nextIntent.setAction("next");

                PendingIntent next = PendingIntent.getService(this, 0, nextIntent, 0);

                Intent stopIntent = new Intent(this, getClass());
                stopIntent.setAction("stop_foreground");

                PendingIntent stopNotification = PendingIntent.getService(this, 0, stopIntent, 0);

                collapsedView.setOnClickPendingIntent(R.id.status_bar_play, play);
                expandedView.setOnClickPendingIntent(R.id.status_bar_play, play);

                collapsedView.setOnClickPendingIntent(R.id.status_bar_next, next);
                expandedView.setOnClickPendingIntent(R.id.status_bar_next, next);

                collapsedView.setOnClickPendingIntent(R.id.status_bar_prev, prev);
                expandedView.setOnClickPendingIntent(R.id.status_bar_prev, prev);

                collapsedView.setOnClickPendingIntent(R.id.status_bar_collapse, stopNotification);
                expandedView.setOnClickPendingIntent(R.id.status_bar_collapse, stopNotification);

                // The play button keeps sending "play" in both states; only its icon changes,
                // showing pause while the player reports playing.
                if (isPlaying) {
                    collapsedView.setImageViewResource(R.id.status_bar_play, R.drawable.notification_player_pause);
                    expandedView.setImageViewResource(R.id.status_bar_play, R.drawable.notification_player_pause);
                }
                else {
                    collapsedView.setImageViewResource(R.id.status_bar_play, R.drawable.notification_player_play);
                    expandedView.setImageViewResource(R.id.status_bar_play, R.drawable.notification_player_play);
                }

                collapsedView.setTextViewText(R.id.status_bar_track_name, title);
                expandedView.setTextViewText(R.id.status_bar_track_name, title);

                collapsedView.setTextViewText(R.id.status_bar_artist_name, artist);
                expandedView.setTextViewText(R.id.status_bar_artist_name, artist);

                String channelId = getString(R.string.playback_channel_id);
                String channelName = getString(R.string.playback_channel_name);
                NotificationChannelHelper.createChannel(this, channelId, channelName, false, false, NotificationManager.IMPORTANCE_LOW);

                final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "playback")
                        .setSmallIcon(R.drawable.status_bar_audio_ic);

                builder.setContent(collapsedView);
                builder.setCustomBigContentView(expandedView);

                builder.setContentIntent(pendingIntent);

                final Notification notification = builder.setAutoCancel(true).build();
                // Assigning flags replaces those set by the builder, so the notification ends up
                // carrying only FLAG_ONGOING_EVENT and cannot be swiped away.
                notification.flags = Notification.FLAG_ONGOING_EVENT;

                int notifyId = 101;
                startForeground(notifyId, notification);

                // A null imageUrl throws here and lands in the catch below, after the notification
                // has already been posted without art.
                if (!imageUrl.isEmpty()) {
                    // Refresh the notification once the album art has loaded
                    Picasso.with(this)
                            .load(imageUrl)
                            .placeholder(R.drawable.album_default)
                            .into(new Target() {
                                @Override
                                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                                    // Both layouts get the bitmap and the notification is posted
                                    // again under id 101, replacing the one already shown.
                                    collapsedView.setImageViewBitmap(R.id.status_bar_album_art, bitmap);
                                    expandedView.setImageViewBitmap(R.id.status_bar_album_art, bitmap);

                                    int notifyId = 101;
                                    startForeground(notifyId, notification);
                                }

                                @Override
                                public void onBitmapFailed(Drawable errorDrawable) {

                                }

                                @Override
                                public void onPrepareLoad(Drawable placeHolderDrawable) {
                                }

                            });
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns without changing anything when there is no playlist or audio focus is refused.
     * Otherwise it records the index, makes sure the position loop runs, loads the track through
     * the player, then sends analytics, refreshes the notification and broadcasts the player view.
     * An index outside the list makes ArrayList.get throw.
     */
    private void playTrack(int index){
        if((tracks == null) ||
                (requestAudioFocus2() == AudioManager.AUDIOFOCUS_REQUEST_FAILED)) {
            return;
        }

        trackIndex = index;
        startPositionUpdates();

        if((playerType == 0) && premiumUser) {
            player.load(tracks.get(index).premiumUri);
        }
        else {
            String fileUrl = tracks.get(index).streamUrl;
            player.load(fileUrl);
        }


        Track track = tracks.get(trackIndex);
        sendPlayAnalytics(track.artist, track.title);
        showNotification(track.title, track.artist, track.imageUrl, player.playing);
        broadcastPlayerView();
    }

    /**
     * Stops at the end instead of wrapping: with 3 tracks and trackIndex 2, the test 2 < 2 fails
     * and nothing happens. The player's onNextRequested callback uses this too, so automatic
     * advance ends on the last track.
     */
    private void playNext(){
        if((tracks != null) && (trackIndex < (tracks.size() - 1))){
            trackIndex++;
            playTrack(trackIndex);
        }
    }

    /**
     * After pausing, the notification and player view are refreshed with the player's current
     * playing flag, so the notification button switches icons.
     */
    private void pausePlayback(){
        player.pause();

        if(tracks != null) {
            Track track = tracks.get(trackIndex);
            sendPlayAnalytics(track.artist, track.title);
            showNotification(track.title, track.artist, track.imageUrl, player.playing);
            broadcastPlayerView();
        }
    }

    /**
     * Asks for lasting focus on the music stream and registers this service for
     * onAudioFocusChange; callers treat any result other than AUDIOFOCUS_REQUEST_FAILED as
     * granted.
     */
    private int requestAudioFocus2() {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        return am.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    private void sendPlayAnalytics(String artist, String title) {
        String category = getString(R.string.analytics_category_radio);
        String action = getString(R.string.analytics_action_listened);
        // For artist "A" and title "B" the label is "A - B".
        String label = artist + " - " + title;
        AnalyticsManagerVersion4.trackEventWithLabel(this, category, action, label);
    }

    // Broadcasts the playback position every 250 ms while playing
    private void startPositionUpdates() {
        // The Handler binds to the calling thread's looper, the main thread when called from
        // onStartCommand. The runnable posts itself again every 250 ms without ever being removed,
        // so it keeps ticking after a pause; it sends a position broadcast only while the player
        // reports playing, up to four per second.
        if(!positionUpdatesStarted) {
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    positionUpdatesStarted = true;
                    if (player.playing) {
                        final int currentPosition = player.getCurrentPosition();
                        final Intent i = new Intent("update_current_position");
                        final Bundle b = new Bundle();
                        b.putInt("current_position", currentPosition);
                        i.putExtras(b);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i);
                    }

                    handler.postDelayed(this, 250);
                }
            });
        }
    }

    /**
     * A null intent, which the system delivers when it restarts a sticky service, does nothing. A
     * switch on a null String throws NullPointerException, so every start intent must carry an
     * action, and actions that read extras need getExtras to be non-null.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final Intent receivedIntent = intent;

        if(receivedIntent != null) {
            switch (receivedIntent.getAction()) {
                case "start_foreground":
                    premiumUser = receivedIntent.getExtras().getBoolean("is_premium_user", false);

                    playerType = receivedIntent.getExtras().getInt("type");
                    playerData = receivedIntent.getExtras().getString("data");
                    tracks = receivedIntent.getExtras().getParcelableArrayList("playlist");

                    // When the player already exists, the new playlist and settings are stored but
                    // the old player is kept even if type or premium status changed; only the
                    // initialized broadcast is sent again.
                    if(!playerInitialized) {
                        if((playerType == 0) && premiumUser) {
                            player = new PremiumAudioPlayer();
                        }
                        else {
                            player = new StandardAudioPlayer();
                        }
                        // Initialization finishes asynchronously through onPlayerInitialized,
                        // which sets playerInitialized and broadcasts "player_initialized".
                        player.initialize(this.getApplicationContext(), this);
                    }
                    else {
                        broadcastPlayerInitialized();
                    }
                    break;

                case "play":
                    // The action name is broadcast back first so in-app screens mirror presses
                    // made on the notification.
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("play"));

                    if((tracks != null) && (requestAudioFocus2() != AudioManager.AUDIOFOCUS_REQUEST_FAILED)) {
                        if((playerType == 0) && premiumUser) {
                            player.play(tracks.get(0).premiumUri);
                        }
                        else {
                            String fileUrl = tracks.get(trackIndex).streamUrl;
                            player.play(fileUrl);
                        }
                        startPositionUpdates();

                        Track track = tracks.get(trackIndex);
                        sendPlayAnalytics(track.artist, track.title);
                        showNotification(track.title, track.artist, track.imageUrl, player.playing);
                        broadcastPlayerView();
                    }
                    break;

                case "next":
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("next"));
                    playNext();
                    break;

                case "prev":
                    LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("prev"));

                    // Stops at the first track; with trackIndex 0 nothing is played.
                    if(trackIndex > 0){
                        trackIndex--;
                        playTrack(trackIndex);
                    }
                    break;

                case "stop_foreground":
                    // Sends "player_destroyed", releases the player and stops the service.
                    destroyPlayer();
                    break;

                case "request_update_player_view":
                    broadcastPlayerView();
                    break;

                case "play_track":
                    playTrack(receivedIntent.getExtras().getInt("track_index"));
                    break;

                case "check_if_initialized":
                    // Replies with a snapshot of the service state so a reopened screen can
                    // rebuild itself without restarting playback.
                    final Intent i = new Intent("initialization_check");
                    final Bundle b = new Bundle();
                    b.putBoolean("is_player_initialized", playerInitialized);
                    b.putInt("player_type", playerType);
                    b.putBoolean("is_premium_user", premiumUser);
                    b.putString("player_data", playerData);
                    b.putParcelableArrayList("playlist", tracks);
                    i.putExtras(b);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(i);
                    break;

                case "update_playlist":
                    // Only the list is replaced; trackIndex and the loaded track stay as they are.
                    tracks = receivedIntent.getExtras().getParcelableArrayList("playlist");
                    break;

                case "user_change_position":
                    int position = receivedIntent.getExtras().getInt("current_position");
                    // The position is sent out straight after the seek so screens update without
                    // waiting for the next 250 ms tick.
                    player.seekTo(position);

                    final Intent i2 = new Intent("update_current_position");
                    final Bundle b2 = new Bundle();
                    b2.putInt("current_position", position);
                    i2.putExtras(b2);
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(i2);
                    break;

                case "reset_player":
                    resetPlayer();

                    final Intent intent2 = new Intent("reset_complete");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent2);
                    break;

                case "show_notification":
                    notificationVisible = true;

                    // Indexes tracks without a null check, so this action needs a playlist from
                    // "start_foreground".
                    Track track = tracks.get(trackIndex);
                    showNotification(track.title, track.artist, track.imageUrl, player.playing);
                    break;

                case "remove_notification":
                    notificationVisible = false;

                    // Removes the notification and leaves foreground state while the service keeps
                    // running.
                    stopForeground(true);
                    break;
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // the null-intent case above.
        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Guards only on player, so tracks must also be set. The view gets albumArtUrl, while the
     * notification uses imageUrl.
     */
    private void broadcastPlayerView(){
        if(player != null) {
            final Track track = tracks.get(trackIndex);

            final Intent intent = new Intent("update_player_view");
            final Bundle bundle = new Bundle();
            bundle.putString("album_art_url", track.albumArtUrl);
            bundle.putString("song_title", track.title);
            bundle.putString("artist_name", track.artist);
            bundle.putInt("track_index", trackIndex);
            bundle.putBoolean("is_playing", player.playing);
            bundle.putLong("track_duration", track.duration);
            bundle.putInt("current_position", player.getCurrentPosition());
            bundle.putString("data", playerData);
            bundle.putInt("type", playerType);
            intent.putExtras(bundle);

            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    private void broadcastPlayerInitialized(){
        final Intent intent = new Intent("player_initialized");
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
    }

    private void destroyPlayer(){
        final Intent intent = new Intent("player_destroyed");
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);

        resetPlayer();
    }

    /**
     * Clears the playlist and initialized flag, releases the player, removes the notification and
     * stops the service. The player field keeps its released object.
     */
    private void resetPlayer(){
        playerInitialized = false;
        tracks = null;

        if(player != null) {
            player.release();
        }

        stopForeground(true);
        stopSelf();
    }


    @Override
    public final void onPlayerInitialized() {
        playerInitialized = true;
        broadcastPlayerInitialized();
    }

    @Override
    public final void onNextRequested() {
        playNext();
    }

    /**
     * Ordered so receivers see "player_destroyed" before "login_error".
     */
    @Override
    public final void onLoginError() {
        destroyPlayer();

        final Intent intent = new Intent("login_error");
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public final void onPermissionError(String message) {
        final Intent intent = new Intent("permission_error");
        final Bundle bundle = new Bundle();
        bundle.putString("error_message", message);
        intent.putExtras(bundle);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * GAIN resumes, including after a duck; both LOSS and LOSS_TRANSIENT pause and refresh the
     * notification; CAN_DUCK only lowers volume. Other values are ignored.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                player.resume();
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                pausePlayback();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                player.duck();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pausePlayback();
                break;
        }
    }
}
