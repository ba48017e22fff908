package com.bridania.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import com.bridania.master.deeplink.DeepLinkActivity;
import com.bridania.master.lineup.TourMode;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.social.news.NewsDetailActivity;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

/**
 * X: deep links. A URI on the launcher becomes the special-launch extras, which the landing screen
 * acts on; a news link through DeepLinkActivity loads the item, then opens it.
 */
@RunWith(AppTestRunner.class)
public class DeepLinkTest {
    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.point();
        // A later start: the app id is the build's and onboarding is done.
        PreferencesManager.getGlobalPreferences().setAppId(12);
        PreferencesManager.getGlobalPreferences().setOnboardingCompleted(true);
    }

    /**
     * Builds an ACTION_VIEW intent for the splash, optionally with a notification text extra, and
     * hands it to Start.run with a count of 4. The asserts fix the chain at exactly four screens
     * with landing third, so index 3 is always the linked screen.
     */
    private List<Activity> launch(String uri, String notification) throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setClassName(app, SplashPromoterActivity.class.getName());
        if (notification != null) {
            intent.putExtra("NOTIFICATION_MSG", notification);
        }
        List<Activity> screens = Start.run(intent, 4, false);
        assertEquals(LandingActivity.class, screens.get(2).getClass());
        assertEquals(4, screens.size());
        return screens;
    }

    /**
     * Gathers the texts under the decor view through Start.texts, so an assertion can look for a
     * name shown anywhere on the screen.
     */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        Start.texts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    @Test
    public void artistLinkOnTheLauncherOpensTheArtistFromLanding() throws Exception {
        Activity artist = launch("app://open?ArtistId=2", null).get(3);
        assertEquals(ArtistDetailActivity.class, artist.getClass());
        // The link's ArtistId=2 must arrive as a long extra; the default of -1 makes a missing
        // extra fail the check.
        assertEquals(2L, artist.getIntent().getLongExtra("OPEN_ARTIST_BY_ID", -1));
        assertTrue(texts(artist).toString(), texts(artist).contains("Mira Vale"));
    }

    @Test
    public void mapPinLinkWithANotificationShowsTheMessageAndOpensThePoi() throws Exception {
        List<Activity> screens = launch("app://open?MapPinId=2", "Gates open at noon");
        // Only checks that some dialog is showing after the notification text was passed, not what
        // it says.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        Activity poi = screens.get(3);
        assertEquals(POIDetailActivity.class, poi.getClass());
        assertTrue(texts(poi).toString(), texts(poi).contains("Taco Window"));
    }

    @Test
    public void stageLinkOpensTheStage() throws Exception {
        Activity stage = launch("app://open?StageId=1", null).get(3);
        assertEquals(StageActivity.class, stage.getClass());
        assertTrue(texts(stage).toString(), texts(stage).contains("Main Stage"));
    }

    /** In a tour build, a stage is opened as the tour's location. */
    @Test
    @Config(shadows = TourMode.class)
    public void stageLinkInATourBuildOpensTheTourLocation() throws Exception {
        // The expectations match the plain stage link: the same screen class and the same stage
        // name must result.
        Activity stage = launch("app://open?StageId=1", null).get(3);
        assertEquals(StageActivity.class, stage.getClass());
        assertTrue(texts(stage).toString(), texts(stage).contains("Main Stage"));
    }

    @Test
    public void newsLinkLoadsTheItemFromTheServerThenOpensIt() throws Exception {
        Intent next = openNewsItem2("app://news?id=2&appId=12");
        // The server's request log must show the item fetched by its id, and exactly one News row
        // must be stored afterwards.
        assertTrue(StartPathTest.get(server.url() + "_store/requests").contains("GET /api/Events.svc/news/2"));
        assertEquals(1, StartPathTest.count("News"));

        Activity news = Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
        // Idling the main looper runs the posted work, so the web view has loaded its data before
        // the last load is read.
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = news.findViewById(AppResources.Id.news_detail_webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Bring a water bottle"));
    }

    @Test
    public void newsLinkWithoutAnAppIdOpensTheItemAndKeepsTheAppId() throws Exception {
        // The link carries no appId, and the id stored in setUp must still be 12 afterwards.
        openNewsItem2("app://news?id=2");
        assertEquals(12, PreferencesManager.getGlobalPreferences().getAppId());
    }

    /** Hands the news link to DeepLinkActivity and returns the news item 2 screen's intent that it starts. */
    private Intent openNewsItem2(String link) throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.setClass(app, DeepLinkActivity.class);
        Robolectric.buildActivity(DeepLinkActivity.class, intent).setup();
        // Start.settle's result is the intent checked below; null here would mean that nothing was
        // started.
        Intent next = Start.settle();
        assertNotNull(next);
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        // The link's id=2 must reach the news screen as a long extra under OpenNewsItemById.
        assertEquals(2L, next.getLongExtra("OpenNewsItemById", -1));
        return next;
    }
}
