/*
 * Drives the lineup screens under Robolectric against the bundled package and checks which
 * artists, shows and stages each filter leaves on screen. Each test starts an activity from an
 * intent and waits through Screens until the expected texts appear. It then works a spinner, a
 * button view or a list row and waits again. The helpers artists and stages cut the collected
 * screen texts down to known names, so membership and order can be compared directly.
 */
package com.bridania.master.lineup;

import static com.bridania.master.lineup.Screens.click;
import static com.bridania.master.lineup.Screens.next;
import static com.bridania.master.lineup.Screens.start;
import static com.bridania.master.lineup.Screens.texts;
import static com.bridania.master.lineup.Screens.untilShown;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import com.bridania.master.AppTestRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.lineup.lineup.LineupActivity;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.lineup.whenwhere.WhereFragment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The lineup's filters: by event type (the lineup's own filter and a filtered lineup), by day, by stage. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class LineupRulesTest {
    /**
     * The artists of the bundled package in the order the unfiltered lineup shows them; the
     * type-filter test compares the whole shown list with this one, so the order matters.
     */
    private static final List<String> ARTISTS = Arrays.asList("Cobalt Hours", "Dune Radio", "Mira Vale", "The Paper Lanterns", "Sunday Kites", "Theo Marsh");
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs before each test, so every test starts from a freshly loaded package and not from
        // the cache of the one before.
        Screens.loadPackage();
    }

    /**
     * Keeps only screen texts that are known artist names, in screen order and with repeats kept;
     * e.g. texts [Lineup, an artist, Talks] give just that artist.
     */
    private static List<String> artists(Activity activity) {
        List<String> names = new ArrayList<>(texts(activity));
        names.retainAll(ARTISTS);
        return names;
    }

    /** Checking a type in the lineup's filter keeps the artists with a show of that type; none checked shows all. */
    @Test
    public void typeFilterOfTheArtistList() throws Exception {
        Activity lineup = start(new Intent(app, LineupActivity.class));
        untilShown(lineup, "Theo Marsh");
        Spinner filter = Screens.spinnerWith(lineup, "Talks");
        // Entry 2 of the filter's drop-down is the talks entry; clicking its row view toggles that
        // type's check, as a tap on the entry would.
        View talks = filter.getAdapter().getDropDownView(2, null, filter);
        talks.performClick();
        // With talks checked, only the three artists who give talks remain, still in lineup order.
        Screens.until("the talks' artists", () -> artists(lineup).equals(Arrays.asList("Mira Vale", "The Paper Lanterns", "Theo Marsh")));

        // The same row view is passed back as convertView so the adapter rebinds it; a second
        // click unchecks talks, and with no type checked the full list returns.
        filter.getAdapter().getDropDownView(2, talks, filter).performClick();
        Screens.until("all artists", () -> artists(lineup).equals(ARTISTS));
    }

    /** A lineup button for one type narrows every tab to it, and hands the filter on to the artist. */
    @Test
    public void typeFilterOfALineupButtonReachesTabsAndArtist() throws Exception {
        LandingActivity home = start(new Intent(app, LandingActivity.class));
        View talks = new View(home);
        // The tag "2" names the event type the button stands for; it shows up again below as
        // filter id 2 in the artist intent.
        talks.setTag("2");
        home.onClickLineup(talks);
        // onClickLineup only records the intent it starts, and start builds the lineup activity
        // from that intent.
        Activity lineup = start(next());
        untilShown(lineup, "Theo Marsh");
        // The When and Where tabs are fetched from the fragment manager, which holds the pager's
        // pages too, so each tab's texts can be read on their own.
        View when = Screens.fragment(lineup, WhenFragment.class).getView();
        View where = Screens.fragment(lineup, WhereFragment.class).getView();
        untilShown(lineup, "Songwriters' Circle");
        List<String> shows = texts(when);
        assertTrue(shows.containsAll(Arrays.asList("Growing Food in Small Spaces", "Songwriters' Circle")));
        // An artist without a talk must be missing from the When tab.
        assertFalse(shows.contains("Cobalt Hours"));
        // Only the stage that hosts talks is left in the Where tab; stages drops every text that
        // is not a stage name.
        assertEquals(Arrays.asList("Garden Stage"), stages(texts(where)));

        click(Screens.fragment(lineup, com.bridania.master.lineup.lineup.LineupFragment.class).getView(), "The Paper Lanterns");
        Intent intent = next();
        // The type filter is handed on to the artist screen as a long array holding the one id.
        assertArrayEquals(new long[] {2}, intent.getLongArrayExtra("event_type_filter_ids"));
        Activity artist = start(intent);
        untilShown(artist, "3:00 PM - 4:00 PM");
        // The artist's other show, which is not of the filtered type, is left out.
        assertFalse(texts(artist).contains("7:00 PM - 8:30 PM"));
    }

    private static List<String> stages(List<String> texts) {
        List<String> stages = new ArrayList<>(texts);
        stages.retainAll(Arrays.asList("Main Stage", "Garden Stage"));
        return stages;
    }

    /** A stage lists its own shows, on all days or on the day picked. */
    @Test
    public void stageScheduleByDay() throws Exception {
        Intent intent = new Intent(app, com.bridania.master.lineup.stage.StageActivity.class);
        // Stage id 1 picks the stage; the talk asserted absent below is held on another stage.
        intent.putExtra("StageId", 1L);
        Activity stage = start(intent);
        untilShown(stage, "The Paper Lanterns", "Cobalt Hours", "Dune Radio", "Mira Vale and Friends");
        assertFalse(texts(stage).contains("Growing Food in Small Spaces"));

        // Spinner position 2 picks a single day, and idling the looper lets the selection listener
        // run before the wait.
        Screens.spinnerWith(stage, "Saturday").setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        untilShown(stage, "Dune Radio", "Mira Vale and Friends");
        // The stage's two shows on the other day drop out of the list.
        assertFalse(texts(stage).contains("The Paper Lanterns"));
        assertFalse(texts(stage).contains("Cobalt Hours"));
    }
}
