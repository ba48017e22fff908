/*
 * Loads the package bundled under 12 into the database opened for 12 before each test, then checks
 * what reads back through the model manager, the EventQueries helpers and the app preferences. The
 * setup resets the model cache before loading, so each test starts from the bundled rows. Tests
 * that load more JSON through the load helper write into the same database, and later reads show
 * which rows and settings the load changed and which it kept. Direct db.update calls change rows
 * underneath the cache, to show when getModel returns a cached object and when it reads the table
 * again.
 */
package com.bridania.master.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.ContentValues;
import com.bridania.master.AppTestRunner;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesManager;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The bundled package read into the app database, and the queries, cache and reloads the jobs rest on. */
@RunWith(AppTestRunner.class)
public class DataLayerTest {
    /**
     * The database the bundled package goes into; the tests' update calls write to it directly,
     * without going through the model manager.
     */
    private Database db;

    @Before
    public void loadBundledPackage() throws Exception {
        // the model cache is kept in a static final map that the runner does not empty
        ModelManager.reset();
        db = DatabaseProvider.getAppDatabase(12);
        // Loading after the reset means the first getModel in each test reads rows from this load,
        // not an object cached by an earlier test.
        ModelManager.getInstance().load(RuntimeEnvironment.getApplication().getAssets().open("pkgs/12/eng/package.json"), db, false);
    }

    private static Artist artist(long id, boolean useCache) {
        // The model manager's result is cast to Artist; with useCache false the lookup bypasses
        // the cache, and an id with no row gives null.
        return (Artist) ModelManager.getInstance().getModel(Model.ModelType.ARTIST, id, useCache);
    }

    private static void load(String json, Database db) {
        // Encodes the JSON as UTF-8 bytes and hands it to the same load call the setup uses, so a
        // test can load a small package into the given database.
        ModelManager.getInstance().load(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), db, false);
    }

    @Test
    public void theBundledPackageReadsBackWithItsSettings() {
        assertEquals("Mira Vale", artist(2, true).getName());
        // her own events and the one she joins, by start
        assertEquals(Arrays.asList(102L, 108L, 107L), EventQueries.getEventIdsForArtist(db, 2));
        // The bundled package yields two schedule days; the first day's bounds are epoch seconds
        // and serve as the query range in queriesFilterAndSortByDayStageAndType.
        List<ScheduleDay> days = EventQueries.loadScheduleDays(db);
        assertEquals(2, days.size());
        assertEquals(1910084400L, days.get(0).startTime);
        assertEquals(1910170800L, days.get(0).endTime);

        // The load writes the package's settings into the app preferences, so the city name and
        // time zone read back here.
        AppPreferences prefs = PreferencesManager.getAppPreferences();
        assertEquals("Riverbend Park", prefs.getCityName());
        assertEquals("America/Chicago", prefs.getTimeZone().getID());
    }

    @Test
    public void queriesFilterAndSortByDayStageAndType() {
        ScheduleDay friday = EventQueries.loadScheduleDays(db).get(0);
        // The expected list fixes the order the query returns, which is not ascending id order.
        assertEquals(Arrays.asList(103L, 102L, 101L, 104L), EventQueries.getEventsInRange(db, friday.startTime, friday.endTime));
        // Type filters are comma-separated strings of type ids; including types 2 and 3 leaves
        // only event 103 on the first day.
        assertEquals(Arrays.asList(103L), EventQueries.getEventsInRangeIncluding(db, friday.startTime, friday.endTime, "2,3"));
        assertEquals(Arrays.asList(101L, 104L, 106L, 107L), EventQueries.getStageEvents(db, 1));
        assertEquals(Arrays.asList(103L, 105L, 108L), EventQueries.getStageEventsIncluding(db, 2, "2,3"));
        // Excluding the same types on stage 2 gives the complement of the line above: 102, against
        // 103, 105 and 108.
        assertEquals(Arrays.asList(102L), EventQueries.getStageEventsExcluding(db, 2, "2,3"));
        // The load helpers return Event models, so ids() maps them to their ids for comparison.
        assertEquals(Arrays.asList(103L, 108L), ids(EventQueries.loadIncludingTypes(db, "2")));
        assertEquals(Arrays.asList(103L, 105L, 108L), ids(EventQueries.loadExcludingTypes(db, "1")));
    }

    @Test
    public void mostScheduledAndMostLikedComeFirst() {
        assertEquals(Arrays.asList(101L, 107L, 104L, 102L, 106L, 105L, 108L, 103L), EventQueries.getScheduledEventIds(db));
        // The limit is passed as a string; "2" gives the first two ids of the full scheduled list
        // above.
        assertEquals(Arrays.asList(101L, 107L), ids(Event.TABLE.loadMostScheduled("2")));
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L, 5L, 6L), EventQueries.getArtistIdsWithLikes(db));
        ContentValues likes = new ContentValues();
        likes.put("Likes", 0);
        // Once artist 1's Likes is set to 0, it drops out of the liked list while the other five
        // stay.
        db.update("Artists", likes, "ArtistId=?", new String[] {"1"});
        assertEquals(Arrays.asList(2L, 3L, 4L, 5L, 6L), EventQueries.getArtistIdsWithLikes(db));
    }

    @Test
    public void getModelServesTheCacheUntilAskedNotTo() {
        Artist cached = artist(2, true);
        ContentValues name = new ContentValues();
        name.put("ArtistName", "Mira Vale Trio");
        db.update("Artists", name, "ArtistId=?", new String[] {"2"});

        // The rename went straight to the table, so a cached read still returns the same object it
        // returned before.
        assertSame(cached, artist(2, true));
        // An uncached read returns the new name, and the cached read after it does too, so the
        // uncached read also replaced the cache entry.
        assertEquals("Mira Vale Trio", artist(2, false).getName());
        assertEquals("Mira Vale Trio", artist(2, true).getName());
        // An id that is not in the package gives null rather than an exception.
        assertNull(artist(99, true));
    }

    @Test
    public void reloadingAPackageReplacesWhatWasThere() {
        // Artist 2 is cached before the reset, so the name read after the reload must come from
        // the reloaded row.
        artist(2, true);
        ModelManager.reset();
        load("{\"Artists\":[{\"ArtistId\":2,\"ArtistName\":\"Mira Vale Trio\",\"Likes\":3}],"
                + "\"Settings\":{\"General\":{\"FestivalLocation\":\"Lakeside\"}}}", db);

        assertEquals("Mira Vale Trio", artist(2, true).getName());
        // The reload carried a single artist, yet six artist ids remain: the load updated the row
        // it named and kept the others.
        assertEquals(6, EventQueries.getArtistIds(db).size());
        assertEquals("Lakeside", PreferencesManager.getAppPreferences().getCityName());
    }

    @Test
    public void sectionsAfterAppSpecificSettingsAreStillRead() {
        // AppSpecific comes before General inside Settings, and Artists comes after Settings, so
        // the load must get past the AppSpecific array and number and still read both later
        // sections.
        load("{\"Settings\":{\"AppSpecific\":{\"BannerColors\":[\"#FB8C00\"],\"BannerCount\":2},\"General\":{\"FestivalLocation\":\"Lakeside\"}},"
                + "\"Artists\":[{\"ArtistId\":7,\"ArtistName\":\"Late Addition\"}]}", db);

        assertEquals("Lakeside", PreferencesManager.getAppPreferences().getCityName());
        // Artist 7 is not in the bundled package, so the name can only come from this load.
        assertEquals("Late Addition", artist(7, true).getName());
    }

    private static List<Long> ids(List<Event> events) {
        // Keeps the events' order, so the assertions also check how the query sorts.
        List<Long> ids = new ArrayList<>();
        for (Event event : events) {
            ids.add(event.getId());
        }
        return ids;
    }
}
