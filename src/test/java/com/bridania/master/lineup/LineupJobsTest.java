/*
 * Runs the lineup, artist, stage, What's Hot, partner and tour screens under Robolectric, each
 * from the entry the app itself uses. It checks the intents the screens start, the texts they show
 * and the state they save. setUp loads the package before every test, and tests marked with the
 * TourMode shadows run the tour variants of the screens. Saved state is read back through
 * ScheduledEvent, EventAlert and ArtistLikes, and alarms and notifications through Robolectric's
 * shadows. names reduces screen texts to the known artist names so that list order can be compared
 * exactly.
 */
package com.bridania.master.lineup;

import static com.bridania.master.lineup.Screens.click;
import static com.bridania.master.lineup.Screens.next;
import static com.bridania.master.lineup.Screens.start;
import static com.bridania.master.lineup.Screens.texts;
import static com.bridania.master.lineup.Screens.until;
import static com.bridania.master.lineup.Screens.untilShown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.Spinner;
import com.bridania.master.R;
import com.bridania.master.SplashPromoterActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.artist.TourPerformerDetailActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.event.TourEventViewAllActivity;
import com.bridania.master.lineup.lineup.LineupActivity;
import com.bridania.master.lineup.partner.PartnersFragment;
import com.bridania.master.lineup.participant.ParticipantsActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.EventAlert;
import com.bridania.master.saves.ArtistLikes;
import com.bridania.master.saves.ScheduledEvent;
import com.bridania.master.web.WebActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import com.bridania.master.AppTestRunner;
import com.bridania.master.LandingActivity;

/** The lineup and artist jobs (C), each from the entry that the app itself uses. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class LineupJobsTest {
    /**
     * Application context for building intents and for reaching the alarm and notification
     * services.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Every test starts from the loaded package; tests needing other events add them with
        // Screens.loadJson afterwards.
        Screens.loadPackage();
    }

    /** A home-screen button with event type ids in its tag opens the tabbed lineup, filtered. */
    @Test
    public void lineupButtonOpensTheTabsFilteredByItsTypes() throws Exception {
        LandingActivity home = start(new Intent(app, LandingActivity.class));
        // A new view takes the place of the home button; only its tag matters, holding the event
        // type ids as text.
        View button = new View(home);
        button.setTag("1");
        home.onClickLineup(button);
        Intent intent = next();
        assertEquals(LineupTabActivity.class.getName(), intent.getComponent().getClassName());
        // The tag "1" must arrive as the long array {1} under event_type_filter_ids.
        assertArrayEquals(new long[] {1}, intent.getLongArrayExtra("event_type_filter_ids"));

        LineupTabActivity lineup = start(intent);
        // viewPager is read as a static field of LineupTabActivity; its adapter's page titles give
        // the tab order.
        PagerAdapter pages = LineupTabActivity.viewPager.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pages.getCount(); i++) {
            titles.add(String.valueOf(pages.getPageTitle(i)));
        }
        // Seven tabs in this fixed order; the type filter removes none of them.
        assertEquals(Arrays.asList("Lineup", "Times", "Stages", "What's Hot", "My Schedule", "Types", "Partners"), titles);
        untilShown(lineup, "Dune Radio");
        assertTrue(texts(lineup).containsAll(Arrays.asList("Cobalt Hours", "Mira Vale", "The Paper Lanterns")));
        // With type 1 as filter the four artists checked above stay listed, and Theo Marsh must be
        // hidden.
        assertFalse(texts(lineup).contains("Theo Marsh"));
    }

    /** The A-Z artists: searched by name; a row opens the artist. */
    @Test
    public void artistsAreListedSearchedAndOpened() throws Exception {
        LandingActivity home = start(new Intent(app, LandingActivity.class));
        // onClickArtists is called directly with a throwaway view, as the home button's click
        // would call it.
        home.onClickArtists(new View(home));
        Intent opened = next();
        assertEquals(LineupActivity.class.getName(), opened.getComponent().getClassName());
        Activity artists = start(opened);
        untilShown(artists, "Theo Marsh");
        // The A-Z order skips a leading "The": The Paper Lanterns sorts under Paper, after Mira
        // Vale and before Sunday Kites.
        assertEquals(Arrays.asList("Cobalt Hours", "Dune Radio", "Mira Vale", "The Paper Lanterns", "Sunday Kites", "Theo Marsh"),
                names(texts(artists)));

        ((android.support.v7.widget.SearchView) artists.findViewById(R.id.search_view)).setQuery("vale", false);
        // setQuery with false filters without submitting; idling the main looper applies the
        // filter before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // "vale" is lower case and matches the end of the name, leaving only Mira Vale.
        assertEquals(Arrays.asList("Mira Vale"), names(texts(artists)));
        click(artists, "Mira Vale");
        Intent intent = next();
        assertEquals(ArtistDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(2L, intent.getLongExtra("OPEN_ARTIST_BY_ID", -1));
    }

    /**
     * Every artist name in the loaded package, used as the filter set for names.
     */
    private static final List<String> ARTISTS = Arrays.asList("Cobalt Hours", "Dune Radio", "Mira Vale", "The Paper Lanterns", "Sunday Kites", "Theo Marsh");

    /**
     * retainAll keeps the screen's order and any repeats, so a list compared with assertEquals
     * must show each artist once and in the expected order.
     */
    private static List<String> names(List<String> texts) {
        List<String> names = new ArrayList<>(texts);
        names.retainAll(ARTISTS);
        return names;
    }

    /** Artist detail: its shows with day, time and stage; one is added to My Schedule; the stage opens. */
    @Test
    public void artistDetailShowsItsShowsAndAddsOneToTheSchedule() throws Exception {
        // Without an event id the page lists all of artist 2's shows.
        Activity artist = start(ArtistDetailActivity.buildIntent(app, 2));
        untilShown(artist, "Saturday, July 13");
        List<String> texts = texts(artist);
        // Each show gives its day, its time range and its stage; the joined participant line comes
        // from the show with several artists.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Mira Vale", "Friday, July 12", "5:00 PM - 6:00 PM", "Garden Stage",
                "8:00 PM - 9:30 PM", "Main Stage", "The Paper Lanterns | Sunday Kites")));

        click(artist, "Add to My Schedule");
        // A new ScheduledEvent reads event 102's saved state, so this checks that the click saved
        // the show and not only changed the button label.
        assertTrue(new ScheduledEvent(102).isScheduled);
        assertTrue(texts(artist).contains("In My Schedule"));

        click(artist, "Garden Stage");
        Intent intent = next();
        assertEquals(MapTabActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Stage", intent.getStringExtra("ModelType"));
        // The stage row opens the map tab on the Stage model with id 2.
        assertEquals(2L, intent.getLongExtra("ModelId", -1));

        shadowOf(artist).clickMenuItem(R.id.menu_share);
        Intent share = next();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share goes through a chooser; the artist's name is the subject of the intent the chooser
        // wraps.
        assertEquals("Mira Vale", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** A reminder set on the artist page goes off 15 minutes before the show as a notification. */
    @Test
    public void alertIsSetAndItsNotificationOpensTheApp() throws Exception {
        // Opening with event 102 gives the page that show's Set alert button.
        Activity artist = start(ArtistDetailActivity.buildIntent(app, 2, 102));
        untilShown(artist, "Set alert");
        click(artist, "Set alert");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first item of the alert dialog is chosen; the alarm time below shows that it means
        // 15 minutes ahead.
        shadowOf(dialog).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(EventAlert.load(102));
        assertTrue(texts(artist).contains("Alert set"));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Show start 1910124000 s less 15 × 60 s, in milliseconds: (1910124000 − 900) × 1000 =
        // 1910123100000.
        assertEquals((1910124000L - 15 * 60) * 1000, alarm.getTriggerAtMs());
        // Sending the alarm's PendingIntent by hand replays the alarm going off; idling the looper
        // lets the notification be posted.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Exactly one notification must be posted.
        assertEquals(1, posted.size());
        String message = posted.get(0).extras.getString(Notification.EXTRA_TEXT);
        assertTrue(message, message.contains("Mira Vale") && message.contains("Garden Stage") && message.contains("15 minutes"));
        // Tapping the notification starts SplashPromoterActivity, carrying the same message text
        // as NOTIFICATION_MSG.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(SplashPromoterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(message, open.getStringExtra("NOTIFICATION_MSG"));
    }

    /** The like button on the artist page likes the artist and marks the like for upload. */
    @Test
    public void likingAnArtistCountsAndMarksTheLikeForUpload() throws Exception {
        Activity artist = start(ArtistDetailActivity.buildIntent(app, 2));
        // 95 is artist 2's like count before the click; waiting for it shows that the page has
        // loaded.
        untilShown(artist, "95");
        artist.findViewById(R.id.profile_like_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ArtistLikes like = new ArtistLikes(2);
        assertTrue(like.isLiked);
        assertTrue(like.isDirty);
        // The count on the page must rise by one, to 96.
        assertTrue(texts(artist).toString(), texts(artist).contains("96"));
        // getDirtyIds lists the likes still to be uploaded; here that is only artist 2.
        assertEquals(Arrays.asList(2L), ArtistLikes.getDirtyIds(like.database));
    }

    /** A stage row in the Stages tab opens the stage with its own shows only. */
    @Test
    public void stageListOpensAStageWithItsShows() throws Exception {
        // createIntent with a LineupTab opens straight on that tab.
        Activity lineup = start(LineupTabActivity.createIntent(app, com.bridania.master.preferences.AppPreferences.LineupTab.STAGES));
        untilShown(lineup, "Garden Stage");
        // The click is kept to the WhereFragment's view so it hits the stage row rather than the
        // same name on another page.
        click(Screens.fragment(lineup, com.bridania.master.lineup.whenwhere.WhereFragment.class).getView(), "Garden Stage");
        Intent intent = next();
        assertEquals(StageActivity.class.getName(), intent.getComponent().getClassName());
        Activity stage = start(intent);
        untilShown(stage, "Mira Vale");
        List<String> texts = texts(stage);
        assertTrue(texts.containsAll(Arrays.asList("Growing Food in Small Spaces", "Sunday Kites Sing-Along", "Songwriters' Circle")));
        // Cobalt Hours has no show on this stage and must be absent.
        assertFalse(texts.contains("Cobalt Hours"));
    }

    /** What's Hot ranks the artists by likes, and the events by how often they are scheduled. */
    @Test
    public void whatsHotRanksByLikesAndBySchedules() throws Exception {
        Activity lineup = start(LineupTabActivity.createIntent(app, com.bridania.master.preferences.AppPreferences.LineupTab.WHATS_HOT));
        // The fourth rank showing marks the likes ranking as loaded; ranks are written from 1 in
        // front of each name.
        untilShown(lineup, "4. Dune Radio");
        List<String> texts = texts(lineup);
        assertTrue(texts.indexOf("1. The Paper Lanterns") < texts.indexOf("2. Mira Vale"));
        assertTrue(texts.indexOf("2. Mira Vale") < texts.indexOf("3. Cobalt Hours"));

        // The mode spinner is found by its "Most scheduled" entry; position 2 switches to the
        // schedule ranking, and idling lets the list reload.
        Spinner modes = Screens.spinnerWith(lineup, "Most scheduled");
        modes.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        untilShown(lineup, "40 scheduled", "8. Theo Marsh");
        // indexOfSubList needs these six texts side by side: each rank is followed directly by its
        // count, and the counts fall 40, 37, 31.
        assertTrue(texts(lineup).toString(), java.util.Collections.indexOfSubList(texts(lineup),
                Arrays.asList("1. The Paper Lanterns", "40 scheduled", "2. Mira Vale", "37 scheduled", "3. Cobalt Hours", "31 scheduled")) >= 0);
    }

    /** An artist liked on its page is listed under What's Hot -> My likes, with no "no likes" notice over it. */
    @Test
    public void myLikesListsTheLikedArtist() throws Exception {
        LandingActivity home = start(new Intent(app, LandingActivity.class));
        click(home, "Lineup");
        // The lineup activity is kept after the artist page opens over it, so it can be clicked
        // again once the like is saved.
        Activity lineup = start(next());
        untilShown(lineup, "Mira Vale");
        click(lineup, "Mira Vale");
        Activity artist = start(next());
        untilShown(artist, "95");
        artist.findViewById(R.id.profile_like_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        click(lineup, "What's Hot");
        // Position 1 of the mode spinner is My likes; the like made on the artist page must appear
        // here as rank 1.
        Screens.spinnerWith(lineup, "My likes").setSelection(1);
        untilShown(lineup, "1. Mira Vale");
        // Once a like exists, the empty-list notice must be gone.
        assertFalse(texts(lineup).toString(), texts(lineup).contains("You have not liked any artists yet."));
    }

    /** A multi-artist show lists its participants; the Types tab lists a type's artists. */
    @Test
    public void participantsOfAShowAndArtistsOfAType() throws Exception {
        // Event 107 is the joint show whose participant line names two artists.
        Activity artist = start(ArtistDetailActivity.buildIntent(app, 2, 107));
        untilShown(artist, "The Paper Lanterns | Sunday Kites");
        click(artist, "The Paper Lanterns | Sunday Kites");
        Intent intent = next();
        assertEquals(ParticipantsActivity.class.getName(), intent.getComponent().getClassName());
        Activity participants = start(intent);
        untilShown(participants, "Sunday Kites");
        // Participants come in this order, Sunday Kites first, unlike the A-Z lineup, where The
        // Paper Lanterns sorts before Sunday Kites.
        assertEquals(Arrays.asList("Sunday Kites", "The Paper Lanterns"), names(texts(participants)));

        Activity lineup = start(LineupTabActivity.createIntent(app, com.bridania.master.preferences.AppPreferences.LineupTab.TYPES));
        untilShown(lineup, "Talks");
        click(lineup, "Talks");
        intent = next();
        assertEquals(EventTypeListActivity.class.getName(), intent.getComponent().getClassName());
        Activity talks = start(intent);
        untilShown(talks, "Theo Marsh");
    }

    /** The Partners tab lists the partners and opens a partner's link; the lineup shows a sponsor banner. */
    @Test
    public void partnersAndSponsorBanner() throws Exception {
        Activity lineup = start(LineupTabActivity.createIntent(app, com.bridania.master.preferences.AppPreferences.LineupTab.PARTNERS));
        PartnersFragment partners = Screens.fragment(lineup, PartnersFragment.class);
        // The test polls until the partner list holds the package's two partners.
        until("the partners", () -> partners.getListView().getCount() == 2);
        // performItemClick with a null view still runs the list's item handler for row 0, which
        // opens the partner's link as the intent's data.
        partners.getListView().performItemClick(null, 0, partners.getListView().getItemIdAtPosition(0));
        Intent intent = next();
        assertEquals("https://example.com/bakery", intent.getDataString());

        LineupActivity artists = start(new Intent(app, LineupActivity.class));
        untilShown(artists, "Theo Marsh");
        artists.findViewById(R.id.sponsor_banner).performClick();
        intent = next();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        // Either sponsor may fill the banner, so both titles are accepted.
        assertTrue(Arrays.asList("Maple Radio", "Blue Door Coffee").contains(intent.getStringExtra("title_string")));
    }

    /** A tour app's lineup (its home screen's "Tour lineup") is a grid of performers; a performer opens the performer page. */
    @Test
    @Config(shadows = TourMode.class)
    public void tourLineupIsAPerformerGrid() throws Exception {
        LandingActivity home = start(new Intent(app, LandingActivity.class));
        // With the TourMode shadows the home screen offers "Tour lineup".
        click(home, "Tour lineup");
        Activity lineup = start(next());
        untilShown(lineup, "Theo Marsh");
        click(lineup, "Sunday Kites");
        Intent intent = next();
        assertEquals(TourPerformerDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Sunday Kites is artist 5, the same id the Times tab gives for the Sing-Along.
        assertEquals(5L, intent.getLongExtra("OPEN_ARTIST_BY_ID", -1));
    }

    /** The performer page lists the coming shows; once some are past, "View all" lists them all. */
    @Test
    @Config(shadows = TourMode.class)
    public void tourPerformerShowsItsDatesAndViewsAll() throws Exception {
        // Event 109 gives artist 2 a past show beside the coming ones; the performer page must
        // hide it, while View all must list it.
        Screens.loadJson("{\"Events\":[{\"EventId\":109,\"EventTitle\":\"Mira Vale Warm-up\",\"ArtistId\":2,\"StageId\":2,"
                + "\"EventTypeId\":1,\"StartTime\":1500000000,\"EndTime\":1500003600}]}"); // a show of the last tour
        Activity performer = start(TourPerformerDetailActivity.buildIntent(app, 2));
        untilShown(performer, "Mira Vale and Friends", "View all");
        assertFalse(texts(performer).contains("Mira Vale Warm-up"));
        click(performer, "View all");
        Intent intent = next();
        assertEquals(TourEventViewAllActivity.class.getName(), intent.getComponent().getClassName());
        Activity all = start(intent);
        untilShown(all, "Mira Vale and Friends", "Songwriters' Circle", "Mira Vale Warm-up");
    }

    /** A performer that is gone from the package (e.g. removed by an update while the lineup showed) closes its page. */
    @Test
    @Config(shadows = TourMode.class)
    public void tourPerformerNotInThePackageClosesItsPage() throws Exception {
        // created and started only: a device does not resume an activity that finished on starting
        Activity performer = Robolectric.buildActivity(TourPerformerDetailActivity.class, TourPerformerDetailActivity.buildIntent(app, 99)).create().start().get();
        // Artist 99 is not in the package, so the page must already be finishing after create and
        // start.
        assertTrue(performer.isFinishing());
    }

    /** A tour event: its time, stage and performers; an alert is set; a performer opens. */
    @Test
    @Config(shadows = TourMode.class)
    public void tourEventDetailSetsAnAlertAndOpensAPerformer() throws Exception {
        // The performer id, 2, and the event id, 107.
        Activity event = start(TourEventDetailActivity.createIntent(app, 2, 107));
        untilShown(event, "Sunday Kites");
        // The date line puts a middle dot between the date and the time, and writes the time with
        // a lower-case pm.
        assertTrue(texts(event).containsAll(Arrays.asList("Mira Vale and Friends", "Sat, Jul 13, 2030 \u00B7 8:00pm", "Main Stage", "The Paper Lanterns")));
        click(event, "Set alert");
        // Set alert saves the alert straight from the click; no dialog item is chosen before this
        // check.
        assertNotNull(EventAlert.load(107));
        assertTrue(texts(event).contains("Alert set"));
        click(event, "Sunday Kites");
        Intent intent = next();
        assertEquals(TourPerformerDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5L, intent.getLongExtra("OPEN_ARTIST_BY_ID", -1));
    }

    /** Screens no code opens (a configured tab or link may): the featured shows, and an artist's bio page. */
    @Test
    public void featuredShowsAndArtistBio() throws Exception {
        // Started directly by class; only featured shows appear, so Cobalt Hours must not.
        Activity featured = start(new Intent(app, com.bridania.master.lineup.feature.FeaturedEventsActivity.class));
        untilShown(featured, "The Paper Lanterns", "Mira Vale and Friends");
        assertFalse(texts(featured).contains("Cobalt Hours"));

        Intent intent = new Intent(app, com.bridania.master.lineup.artist.ArtistBioActivity.class);
        // The artist id is put as a long, hence 2L, matching how the other tests read
        // OPEN_ARTIST_BY_ID with getLongExtra.
        intent.putExtra("OPEN_ARTIST_BY_ID", 2L);
        Activity bio = start(intent);
        // The bio is loaded into a WebView as data; the shadow returns the last such load, so its
        // HTML can be searched.
        String page = shadowOf((android.webkit.WebView) bio.findViewById(R.id.artist_bio_webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Mira Vale") && page.contains("plays the piano and the ukulele"));
    }
}
