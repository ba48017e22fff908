package com.bridania.master.lineup;

import static com.bridania.master.lineup.Screens.click;
import static com.bridania.master.lineup.Screens.next;
import static com.bridania.master.lineup.Screens.start;
import static com.bridania.master.lineup.Screens.texts;
import static com.bridania.master.lineup.Screens.until;
import static com.bridania.master.lineup.Screens.untilShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import com.bridania.master.AppTestRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.discover.nowandnext.NowAndNextActivity;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventReviewActivity;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.saves.ScheduledEvent;
import com.bridania.master.util.TimeUtils;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import standin.StandInServer;

/** The events and schedule jobs (D), each from the entry that the app itself uses. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class EventsJobsTest {
    /**
     * Application context used to build each intent and to read string resources for comparison.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Kept in a field so writeReview and the review tests can read, through Screens.store,
        // what reached the server's eventReviews store.
        server = TestServer.point();
        Screens.loadPackage();
    }

    /** The Times tab's grid button shows a day's shows by stage and hour; another day is picked; a show opens. */
    @Test
    public void scheduleGridShowsADaysShowsByStage() throws Exception {
        // The cast picks the String overload of createIntent; a bare null would also match the
        // overload taking an AppPreferences.LineupTab and would not compile.
        Activity lineup = start(LineupTabActivity.createIntent(app, (String) null));
        click(lineup, "Times");
        // The grid is reached through a menu item of the Times tab; clickMenuItem runs the
        // activity's menu handler, and next gives back the intent it started.
        shadowOf(lineup).clickMenuItem(R.id.menu_gridview);
        Intent intent = next();
        assertEquals(GridViewActivity.class.getName(), intent.getComponent().getClassName());
        // The grid mode extra must be exactly 20; the -1 default makes a missing extra fail.
        assertEquals(20, intent.getIntExtra("grid_mode", -1));

        Activity grid = start(intent);
        // Friday is the first day shown, and Dune Radio plays on another day, so it must not be
        // listed yet.
        untilShown(grid, "Friday", "Main Stage", "Garden Stage", "The Paper Lanterns", "Cobalt Hours", "Mira Vale", "Growing Food in Small Spaces");
        assertFalse(texts(grid).contains("Dune Radio"));

        // Position 1 of the day spinner is the second day; the switch must both bring in that
        // day's shows and drop Friday's, such as The Paper Lanterns.
        Screens.spinnerWith(grid, "Saturday").setSelection(1);
        untilShown(grid, "Dune Radio", "Sunday Kites Sing-Along");
        assertFalse(texts(grid).contains("The Paper Lanterns"));
        click(grid, "Dune Radio");
        intent = next();
        assertEquals(ArtistDetailActivity.class.getName(), intent.getComponent().getClassName());
        // A show in the grid opens its artist and names the exact event, artist 4 with event 106,
        // so the artist page can single out that show.
        assertEquals(4L, intent.getLongExtra("OPEN_ARTIST_BY_ID", -1));
        assertEquals(106L, intent.getLongExtra("SHOW_SPECIFIC_EVENT", -1));
    }

    /** The Times tab lists every show under its day, by time; a show opens its artist. */
    @Test
    public void timesTabListsShowsByDayAndTime() throws Exception {
        Activity lineup = start(LineupTabActivity.createIntent(app, (String) null));
        click(lineup, "Times");
        // Texts are read from the WhenFragment's own view, so tab titles and other pages cannot
        // affect the order checks below.
        android.view.View when = Screens.fragment(lineup, com.bridania.master.lineup.whenwhere.WhenFragment.class).getView();
        untilShown(lineup, "Sunday Kites Sing-Along");
        List<String> texts = Screens.texts(when);
        // Each indexOf pair checks position in the list: the Friday header precedes its shows,
        // those shows run by start time, and the Saturday header follows Friday's last show.
        assertTrue(texts.indexOf("Friday, July 12") < texts.indexOf("Growing Food in Small Spaces"));
        assertTrue(texts.indexOf("Growing Food in Small Spaces") < texts.indexOf("Mira Vale"));
        assertTrue(texts.indexOf("Mira Vale") < texts.indexOf("Saturday, July 13"));
        assertTrue(texts.indexOf("Saturday, July 13") < texts.indexOf("Sunday Kites Sing-Along"));

        click(when, "Sunday Kites Sing-Along");
        Intent intent = next();
        assertEquals(ArtistDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5L, intent.getLongExtra("OPEN_ARTIST_BY_ID", -1));
        assertEquals(105L, intent.getLongExtra("SHOW_SPECIFIC_EVENT", -1));
    }

    /** A tour app's Times tab lists the first day's shows and searches them; a show opens its tour page. */
    @Test
    @Config(shadows = TourMode.class)
    public void tourTimesTabSearchesShows() throws Exception {
        Activity lineup = start(LineupTabActivity.createIntent(app, (String) null));
        click(lineup, "Times");
        // Under the TourMode shadows the Times tab holds a TourWhenFragment, so the test looks it
        // up by that class.
        com.bridania.master.lineup.whenwhere.TourWhenFragment when = Screens.fragment(lineup, com.bridania.master.lineup.whenwhere.TourWhenFragment.class);
        untilShown(lineup, "Growing Food in Small Spaces", "Cobalt Hours");
        ((android.support.v7.widget.SearchView) when.getView().findViewById(R.id.search_view)).setQuery("cobalt", false);
        // setQuery with false does not submit, so the filter works on the typed text; the test
        // polls until the non-matching show leaves, then checks that the match stayed.
        until("the search", () -> !texts(when.getView()).contains("Growing Food in Small Spaces"));
        assertTrue(texts(when.getView()).contains("Cobalt Hours"));
        click(when.getView(), "Cobalt Hours");
        Intent intent = next();
        // In tour mode a show opens TourEventDetailActivity rather than the artist page.
        assertEquals(com.bridania.master.lineup.event.TourEventDetailActivity.class.getName(), intent.getComponent().getClassName());
        Activity event = start(intent);
        untilShown(event, "Cobalt Hours", "Main Stage");
    }

    /** The home screen's Now & Next footer shows what is on and next; it opens the full list. */
    @Test
    public void nowAndNextShowsWhatIsOnAndNext() throws Exception {
        // Times are festival-clock seconds offset from now: Morning Yoga began 600 s ago and ends
        // in 1800 s, Brass Parade begins as it ends, and Late Show begins 7200 s ahead.
        long now = TimeUtils.getFestivalTime();
        Screens.loadJson("{\"Events\":["
                + "{\"EventId\":201,\"EventTitle\":\"Morning Yoga\",\"ArtistId\":6,\"StageId\":2,\"EventTypeId\":3,\"StartTime\":" + (now - 600) + ",\"EndTime\":" + (now + 1800) + "},"
                + "{\"EventId\":202,\"EventTitle\":\"Brass Parade\",\"ArtistId\":4,\"StageId\":1,\"EventTypeId\":1,\"StartTime\":" + (now + 1800) + ",\"EndTime\":" + (now + 3600) + "},"
                + "{\"EventId\":203,\"EventTitle\":\"Late Show\",\"ArtistId\":3,\"StageId\":1,\"EventTypeId\":1,\"StartTime\":" + (now + 7200) + ",\"EndTime\":" + (now + 9000) + "}]}");
        Activity home = start(new Intent(app, LandingActivity.class));
        untilShown(home, "Morning Yoga");
        click(home, "Morning Yoga");
        Intent intent = next();
        assertEquals(NowAndNextActivity.class.getName(), intent.getComponent().getClassName());

        Activity list = start(intent);
        untilShown(list, "Morning Yoga", "Brass Parade");
        // Only the show on now and the next one are listed; Late Show, two hours out, and the
        // package's own shows such as The Paper Lanterns must be absent.
        assertFalse(texts(list).contains("Late Show"));
        assertFalse(texts(list).contains("The Paper Lanterns"));
    }

    /** The footer counts down to a show's end in hours and minutes. */
    @Test
    public void nowAndNextCountsDownInHoursAndMinutes() throws Exception {
        long now = TimeUtils.getFestivalTime();
        // The show ends 3930 s from now, which is 1 h 5 min 30 s; the footer must read "1 hour 5
        // minutes", so the leftover seconds are dropped.
        Screens.loadJson("{\"Events\":[{\"EventId\":201,\"EventTitle\":\"Morning Yoga\",\"ArtistId\":6,\"StageId\":2,\"EventTypeId\":3,"
                + "\"StartTime\":" + (now - 600) + ",\"EndTime\":" + (now + 3930) + "}]}");
        untilShown(start(new Intent(app, LandingActivity.class)), "Morning Yoga", "1 hour 5 minutes");
    }

    /** A show of artist 1 ("Soundcheck", event 204) that began ten minutes ago. */
    static void loadShowOnNow() throws Exception {
        // Starts 600 s before and ends 1800 s after the festival clock's now, so the show counts
        // as on now and can be reviewed.
        long now = TimeUtils.getFestivalTime();
        Screens.loadJson("{\"Events\":[{\"EventId\":204,\"EventTitle\":\"Soundcheck\",\"ArtistId\":1,\"StageId\":1,\"EventTypeId\":1,"
                + "\"StartTime\":" + (now - 600) + ",\"EndTime\":" + (now + 1800) + "}]}");
    }

    /** Fills in the review dialog that "Write a review" opened (four stars, "Crisp sound"), sends it and waits for it at the server. */
    void writeReview() throws Exception {
        // Takes whichever dialog was shown last, so callers must invoke this right after the click
        // that opened the review dialog.
        android.view.View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // rate4 is the fourth star, giving a four-star rating.
        dialog.findViewById(R.id.rate4).performClick();
        ((android.widget.EditText) dialog.findViewById(R.id.write_review)).setText("Crisp sound");
        dialog.findViewById(R.id.rating_submit).performClick();
        // The send has not reached the server when performClick returns; polling the eventReviews
        // store until the text appears keeps later steps from racing it.
        until("the review at the server", () -> Screens.store(server, "eventReviews").contains("Crisp sound"));
    }

    /** A review written for the show on now (from the home screen's Now & Next) is listed when its reviews are opened again. */
    @Test
    public void aWrittenReviewIsListedOnReopening() throws Exception {
        loadShowOnNow();
        Activity home = start(new Intent(app, LandingActivity.class));
        untilShown(home, "Soundcheck");
        click(home, "Soundcheck");
        // From the home footer the Now & Next list opens, and its row opens the artist page of the
        // show on now.
        Activity list = start(next());
        untilShown(list, "Soundcheck");
        click(list, "Soundcheck");
        Activity artist = start(next());
        // Before any review exists the count reads "0 reviews", and the reviews screen it opens
        // must offer Write a review.
        untilShown(artist, "0 reviews");
        click(artist, "0 reviews");
        Activity reviews = start(next());
        untilShown(reviews, "Write a review");
        // The reviews screen is closed so that the review is written from the artist page.
        reviews.finish();

        click(artist, "Write a review");
        writeReview();
        // The artist page's label is still clicked as "0 reviews"; only the freshly opened reviews
        // screen must list the new text.
        click(artist, "0 reviews");
        untilShown(start(next()), "Crisp sound");
    }

    /** Reviews of a show are read from the server; one is written once the show has begun. */
    @Test
    public void showReviewsAreReadAndWritten() throws Exception {
        // Event 101 already has two reviews at the server and has not begun yet.
        Activity artist = start(ArtistDetailActivity.buildIntent(app, 1, 101));
        untilShown(artist, "2 reviews");
        click(artist, "2 reviews");
        Intent intent = next();
        assertEquals(EventReviewActivity.class.getName(), intent.getComponent().getClassName());
        Activity reviews = start(intent);
        untilShown(reviews, "Best set of the weekend", "Good show");

        click(artist, "Write a review");
        // For a show not yet begun, Write a review shows an alert with the come-back message
        // instead of the review dialog.
        assertEquals(app.getString(R.string.artist_detail_come_back_review), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        loadShowOnNow();
        // Event 204 from loadShowOnNow has begun, so the same button now opens the review dialog.
        Activity started = start(ArtistDetailActivity.buildIntent(app, 1, 204));
        untilShown(started, "Write a review");
        click(started, "Write a review");
        writeReview();
        String kept = Screens.store(server, "eventReviews");
        // The event id is accepted as a JSON number or as a string; on failure the whole store is
        // printed.
        assertTrue(kept, kept.contains("\"EventId\":204") || kept.contains("\"EventId\":\"204\""));
    }

    /** The reviews screen of one of artist 1's shows, opened from its review count on the artist page. */
    private ActivityController<EventReviewActivity> reviewsOf(long eventId, String count) throws Exception {
        Activity artist = start(ArtistDetailActivity.buildIntent(app, 1, eventId));
        untilShown(artist, count);
        click(artist, count);
        // Built with Robolectric.buildActivity rather than start, so the caller gets the
        // controller and can recreate the activity.
        return Robolectric.buildActivity(EventReviewActivity.class, next()).setup();
    }

    /** The reviews of a show keep showing the show when their screen is recreated (e.g. turned). */
    @Test
    public void showReviewsKeepTheirShowWhenRecreated() throws Exception {
        ActivityController<EventReviewActivity> reviews = reviewsOf(101, "2 reviews");
        untilShown(reviews.get(), "Best set of the weekend");
        // recreate destroys and rebuilds the activity as a configuration change would; the show's
        // title must still head the screen beside its reviews.
        reviews.recreate();
        untilShown(reviews.get(), "The Paper Lanterns", "Best set of the weekend");
    }

    /** The review dialog of an ended show is shown again when its screen is recreated (e.g. turned); what is written there is sent as written. */
    @Test
    public void aReviewDialogIsKeptWhenItsScreenIsRecreated() throws Exception {
        // Uses the user clock: the show ended 86400 s (one day) ago and ran for 3600 s before
        // that.
        long ended = TimeUtils.getUserTime() - 86400;
        Screens.loadJson("{\"Events\":[{\"EventId\":205,\"EventTitle\":\"Encore\",\"ArtistId\":1,\"StageId\":1,\"EventTypeId\":1,"
                + "\"StartTime\":" + (ended - 3600) + ",\"EndTime\":" + ended + "}]}");
        ActivityController<EventReviewActivity> reviews = reviewsOf(205, "0 reviews");
        click(reviews.get(), "Write a review");
        // The activity is recreated while the dialog is open; idling the main looper lets the
        // rebuilt activity show the dialog again before isShowing is checked.
        reviews.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        android.view.View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.rate4).performClick();
        ((android.widget.EditText) dialog.findViewById(R.id.write_review)).setText("日本 ☕ encore");
        dialog.findViewById(R.id.rating_submit).performClick();
        until("the review at the server", () -> Screens.store(server, "eventReviews").contains("encore"));
        String kept = Screens.store(server, "eventReviews");
        // The store must hold these exact characters in the ReviewText field, not escaped forms of
        // them.
        assertTrue(kept, kept.contains("\"ReviewText\":\"日本 ☕ encore\""));
    }
}
