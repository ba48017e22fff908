/*
 * Drives the radio and audio screens against media served by the local server: live radio with its
 * track details and notification, a SoundCloud playlist played through AudioPlayerService, and the
 * Spotify login. Robolectric's media shadows are primed first, since ShadowMediaPlayer and
 * ShadowMediaMetadataRetriever only answer for sources registered in advance. Services are not run
 * by the framework here, so deliver passes each queued AudioPlayerService start to one service
 * instance the test built itself. Screens are opened through AppDrive.click with the landing
 * handler names, as a tap on the landing screen would.
 */
package com.bridania.master.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.radio.spotify.SpotifyLoginFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import standin.StandInServer;

/** The radio and audio jobs. */
@RunWith(AppTestRunner.class)
public class RadioJobsTest {
    private StandInServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = TestServer.point();
        app = RuntimeEnvironment.getApplication();
        // Loads the festival package, whose settings the radio tests change through
        // AppDrive.settings.
        AppDrive.loadPackage();
    }

    static void playable(String url) {
        // Registers the URL with a 2000 ms duration and no preparation delay; without this,
        // ShadowMediaPlayer has no media info for the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    /** Hands each intent started for AudioPlayerService to the one running service, as the system would. */
    static boolean deliver(AudioPlayerService service) {
        Intent next;
        // Drains the whole queue of started services; starts for other services are consumed and
        // dropped.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (AudioPlayerService.class.getName().equals(next.getComponent().getClassName())) {
                service.onStartCommand(next, 0, 1);
            }
        }
        // Always returns true so it can run inside a waitFor condition, before the check after &&.
        return true;
    }

    /** The package's radio stream, playable, its track titled so; returns the stream's address. */
    String liveStream(String title) {
        String stream = server.url() + "app/12/audio/track_1.wav";
        // Sets the package's radio stream URL to the local server's audio file.
        AppDrive.settings("{\"Radio\": {\"StreamURL\": \"" + stream + "\"}}");
        playable(stream);
        // The title is what the radio shows as the current track.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(stream), MediaMetadataRetriever.METADATA_KEY_TITLE, title);
        return stream;
    }

    @Test
    public void liveRadioPlaysTheStreamAndShowsItsTrack() throws Exception {
        String stream = liveStream("Opening Tone");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(stream), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Bridania Fest");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(stream), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Warm-up");

        RadioActivity radio = AppDrive.start(AppDrive.click("onClickRadio"));
        radio.findViewById(R.id.radio_playpause).performClick();
        TextView title = radio.findViewById(R.id.radio_title);
        AppDrive.waitFor(() -> "Opening Tone".equals(title.getText().toString()));
        // The artist is shown upper-cased, so "Bridania Fest" reads "BRIDANIA FEST".
        assertEquals("BRIDANIA FEST", ((TextView) radio.findViewById(R.id.radio_artist)).getText().toString());
        assertTrue(RadioController.getInstance(radio).isPlaying());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The playback notification is posted under id 123 and shows the track title as its text.
        Notification notification = shadowOf(manager).getNotification(123);
        assertEquals("Opening Tone", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // A second press of the same button pauses playback.
        radio.findViewById(R.id.radio_playpause).performClick();
        assertFalse(RadioController.getInstance(radio).isPlaying());
    }

    /** The track shown keeps up with the stream after the radio screen is recreated (e.g. turned). */
    @Test
    public void theTrackKeepsUpdatingAfterTheRadioScreenIsRecreated() throws Exception {
        String stream = liveStream("Opening Tone");
        // An ActivityController is kept so the screen can be recreated, as it would be on a
        // rotation.
        ActivityController<RadioActivity> radio = Robolectric.buildActivity(RadioActivity.class, AppDrive.click("onClickRadio")).setup();
        radio.get().findViewById(R.id.radio_playpause).performClick();
        AppDrive.waitFor(() -> "Opening Tone".equals(((TextView) radio.get().findViewById(R.id.radio_title)).getText().toString()));

        // After recreation, the new screen must keep following the stream's metadata.
        radio.recreate();
        for (String next : new String[] {"Second Tone", "Third Tone"}) {
            // Each new title is registered for the stream, and the test waits for the screen to
            // show it before the next.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(stream), MediaMetadataRetriever.METADATA_KEY_TITLE, next);
            AppDrive.waitFor(() -> next.equals(((TextView) radio.get().findViewById(R.id.radio_title)).getText().toString()));
        }
    }

    @Test
    public void soundCloudPlaylistPlaysThroughTheService() throws Exception {
        // The SoundCloud API base is written into the package's preferences so playlist requests
        // reach the local server.
        app.getSharedPreferences("AppPreferences_12", 0).edit().putString("_AP_SOUNDCLOUD_API_URL", server.url() + "soundcloud/").commit();
        playable(server.url() + "app/12/audio/track_1.wav");
        // The handler reads the playlist address from the tag of the view it gets, so a bare View
        // carries it.
        View link = new View(app);
        link.setTag("https://soundcloud.com/bridaniafest/sets/warm-up");
        Intent open = AppDrive.click("onClickSoundcloud", link);
        // The service exists before the screen starts so deliver can hand it every start the
        // screen queues.
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().get();
        ActivityController<AudioPlayerActivity> controller = Robolectric.buildActivity(AudioPlayerActivity.class, open).setup();
        AudioPlayerActivity player = controller.get();

        TextView trackTitle = player.findViewById(R.id.track_title);
        // Each poll delivers any new service starts before checking the title, since playback
        // begins only once the service has them.
        AppDrive.waitFor(() -> deliver(service) && "Opening Tone".equals(trackTitle.getText().toString()));
        // The playlist's two tracks show in the list and are held by the service.
        assertEquals(2, ((RecyclerView) player.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertTrue(service.tracks.size() == 2);

        // leaving the screen puts the player in a foreground notification
        controller.pause();
        // Delivers the starts the pause queued, which move the player into the foreground.
        deliver(service);
        Notification foreground = shadowOf(service).getLastForegroundNotification();
        assertNotNull(foreground);
        // Tapping the foreground notification returns to the player screen.
        assertEquals(AudioPlayerActivity.class.getName(), shadowOf(foreground.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void spotifyAsksForALoginThenOpensSpotifysAuthorization() throws Exception {
        // Only the Spotify client id and redirect URI are configured, which makes the player ask
        // for a login first.
        AppDrive.settings("{\"Radio\": {\"SpotifyClientID\": \"festival-client\", \"SpotifyRedirectURI\": \"festival://spotify\"}}");
        View link = new View(app);
        link.setTag("spotify:playlist:warmup");
        AudioPlayerActivity player = AppDrive.start(AppDrive.click("onClickSpotify", link));
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof SpotifyLoginFragment);

        player.findViewById(R.id.spotify_login_btn).performClick();
        // The login starts an activity for a result, and that activity must come from the Spotify
        // auth SDK package.
        Intent login = shadowOf(player).getNextStartedActivityForResult().intent;
        assertTrue(login.toString(), login.getComponent().getClassName().startsWith("com.spotify.sdk.android.auth"));
    }
}
