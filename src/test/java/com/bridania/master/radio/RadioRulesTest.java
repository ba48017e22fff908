/*
 * Drives the radio and SoundCloud screens under Robolectric against the server from
 * TestServer.point(), checking what the app does with a played track, an unopenable stream, a
 * missing network and SoundCloud addresses. Each test opens screens through AppDrive, clicks the
 * real views, then polls with AppDrive.waitFor for asynchronous work before asserting. Media and
 * network conditions are set through Robolectric shadows (ShadowMediaPlayer,
 * ShadowMediaMetadataRetriever, the ConnectivityManager shadow) before the click that starts
 * playback, so the order of setup and click matters.
 */
package com.bridania.master.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.radio.history.RadioHistoryActivity;
import com.bridania.master.soundcloud.SoundCloudLoader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import standin.StandInServer;

/** Radio and audio rules: history, a broken stream, no network, SoundCloud addresses and their errors. */
@RunWith(AppTestRunner.class)
public class RadioRulesTest {
    /**
     * Set afresh before each test; stream addresses and the SoundCloud API address are built from
     * its url().
     */
    private StandInServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        // The server comes first because the SoundCloud preference written below is built from its
        // url().
        server = TestServer.point();
        app = RuntimeEnvironment.getApplication();
        AppDrive.loadPackage();
        // Sends SoundCloud API calls to the server's soundcloud/ path by writing the address
        // preference directly; commit() writes synchronously, so the value is in place before any
        // test runs the loader.
        app.getSharedPreferences("AppPreferences_12", 0).edit().putString("_AP_SOUNDCLOUD_API_URL", server.url() + "soundcloud/").commit();
    }

    @Test
    public void aPlayedTrackIsListedInTheHistory() throws Exception {
        String stream = server.url() + "app/12/audio/track_2.wav";
        // The stream address goes into the app settings as JSON under Radio.StreamURL, which the
        // radio screen then plays.
        AppDrive.settings("{\"Radio\": {\"StreamURL\": \"" + stream + "\"}}");
        RadioJobsTest.playable(stream);
        // Registers a title for this exact data source, so the metadata retriever returns "Second
        // Tone" for it; the wait below depends on the radio reading that title.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(stream), MediaMetadataRetriever.METADATA_KEY_TITLE, "Second Tone");
        RadioActivity radio = AppDrive.start(AppDrive.click("onClickRadio"));
        radio.findViewById(R.id.radio_playpause).performClick();
        // Playback and the title lookup finish asynchronously, so the test polls until the title
        // view shows the registered title before it opens the history.
        AppDrive.waitFor(() -> "Second Tone".equals(((TextView) radio.findViewById(R.id.radio_title)).getText().toString()));

        radio.findViewById(R.id.radio_history).performClick();
        // The history click only starts an activity; the intent is taken from the shadow and
        // started explicitly.
        Intent open = shadowOf(radio).getNextStartedActivity();
        RadioHistoryActivity history = AppDrive.start(open);
        ListView list = listIn(history.getWindow().getDecorView());
        // Exactly one row, for the single track played in this test.
        assertEquals(1, list.getAdapter().getCount());
        // Builds row 0 with no recycled view and reads the platform text1 view, where the title is
        // expected.
        assertEquals("Second Tone", ((TextView) list.getAdapter().getView(0, null, list).findViewById(android.R.id.text1)).getText().toString());
    }

    /**
     * Depth-first search for the first ListView in child order, returning null if the tree has
     * none. The loop condition tests for ViewGroup itself, so a leaf view ends the loop before any
     * cast.
     */
    static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aStreamThatCannotBeOpenedLeavesTheRadioStopped() throws Exception {
        String stream = server.url() + "app/12/audio/missing.wav";
        AppDrive.settings("{\"Radio\": {\"StreamURL\": \"" + stream + "\"}}");
        // Makes setting this data source throw the IOException, so the play click below takes the
        // open-failure path.
        ShadowMediaPlayer.addException(DataSource.toDataSource(stream), new IOException("no such stream"));
        RadioActivity radio = AppDrive.start(AppDrive.click("onClickRadio"));
        radio.findViewById(R.id.radio_playpause).performClick();
        // After the failed open, the controller taken from the activity must not report playing.
        assertFalse(RadioController.getInstance(radio).isPlaying());
    }

    @Test
    public void withoutNetworkTheRadioOnlySaysSo() throws Exception {
        RadioActivity radio = AppDrive.start(AppDrive.click("onClickRadio"));
        // The network is removed after the screen is open but before the click, so only the play
        // action sees no active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        radio.findViewById(R.id.radio_playpause).performClick();
        // A dialog is the only feedback expected, and playback stays off.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(RadioController.getInstance(radio).isPlaying());
    }

    @Test
    public void aUsersAddressGivesTheUsersTracks() throws Exception {
        List<Track> loaded = new ArrayList<>();
        // The callback fills a list that the lambdas share; onLoadFailed does nothing, so on a
        // failed load the list stays empty and the wait below never sees a track.
        SoundCloudLoader.loadTracks("https://soundcloud.com/bridaniafest", new SoundCloudLoader.TrackListCallback() {
            public void onTracksLoaded(ArrayList<Track> tracks) {
                loaded.addAll(tracks);
            }

            public void onLoadFailed() {
            }
        });
        AppDrive.waitFor(() -> !loaded.isEmpty());
        // Two tracks for the user's address; the second track's stream URL is the server's
        // track_2.wav, the same file the history test plays.
        assertEquals(2, loaded.size());
        assertEquals(server.url() + "app/12/audio/track_2.wav", loaded.get(1).streamUrl);
    }

    @Test
    public void anUnknownPlaylistShowsTheErrorScreen() throws Exception {
        View link = new View(app);
        // The tag of the clicked view carries the SoundCloud address, here a playlist the server
        // does not know.
        link.setTag("https://soundcloud.com/nobody/sets/none");
        AudioPlayerActivity player = AppDrive.start(AppDrive.click("onClickSoundcloud", link));
        // the player asks the service what it plays; the service, not yet set up, says nothing
        AudioPlayerService service = org.robolectric.Robolectric.buildService(AudioPlayerService.class).create().get();
        // Each poll hands the service to RadioJobsTest.deliver and ends only once deliver returns
        // true and the content frame holds an AudioErrorFragment.
        AppDrive.waitFor(() -> RadioJobsTest.deliver(service)
                && player.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof AudioErrorFragment);
        // The error code travels in the fragment's arguments under error_code; 403 is the one
        // expected for the unknown playlist.
        assertEquals(403, player.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments().getInt("error_code"));
    }

    @Test
    public void offlineThePlayerShowsTheConnectionError() throws Exception {
        // The network is gone before the player opens, so no wait is needed: the error fragment is
        // already in place when start returns, carrying 400 for the connection error.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AudioPlayerActivity player = AppDrive.start(AppDrive.click("onClickSoundcloud"));
        assertEquals(400, player.getSupportFragmentManager().findFragmentById(R.id.content_frame).getArguments().getInt("error_code"));
    }
}
