/*
 * Holds the tour lineup state and does the database loading for TourLineupFragment. loadArtists()
 * builds the name-sorted list of artists that pass filteringManager, together with each artist's
 * event type ids, and keeps both for the fragment's search and category filter. loadEventTypes()
 * builds the name-sorted list of event types that have artists and pass the same filter. Both read
 * filteringManager, which the fragment must set first, and the fragment runs both off the main
 * thread.
 */
package com.bridania.master.lineup.lineup;

import android.arch.lifecycle.ViewModel;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.sponsor.SponsorRotation;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Category;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.EventType;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TourLineupViewModel extends ViewModel {

    private EventTypeLoader.EventTypeData eventTypeData;

    /**
     * Set by the fragment before either load; both loads dereference it.
     */
    EventTypeFilteringManager filteringManager;
    /**
     * Holds the last full load; the category filter reads artists and artistEventTypeIds from it.
     */
    TourLineupFragment.LineupData lineupData;

    /**
     * Holds the currently shown list, either the full load or one event type's artists; the search
     * filters from it.
     */
    List<Artist> artists;

    /**
     * Both conditions must hold; the fragment uses the result to decide whether the header shows.
     */
    public static boolean isFilteringAllowed() {
        return SponsorRotation.hasSponsors()
                && PreferencesManager.getAppPreferences().isFilteringEnabled();
    }

    public final TourLineupFragment.LineupData loadArtists() {

        TourLineupFragment.LineupData lineupData = new TourLineupFragment.LineupData();

        Database db = DatabaseProvider.getActiveDatabase();
        ModelManager modelManager = ModelManager.getInstance();

        List<Long> artistIds = EventQueries.getAllArtistIds(db);
        Map<Long, List<Long>> artistEventTypeIds = new HashMap<>();

        for (long id : artistIds) {

            try {
                Artist artist = (Artist) modelManager.getModel(Model.ModelType.ARTIST, id, true);

                List<Long> artistEventIds = getEventIds(id);
                // Recorded for every artist that loads, including ones the filter drops, so the
                // category filter can look any of them up.
                artistEventTypeIds.put(id, artistEventIds);

                // The artist is added once, at the first event type id the filter accepts; the
                // break stops duplicates when several ids match.
                for (long eventId : artistEventIds) {
                    if (filteringManager.includesEvent(eventId)) {
                        lineupData.artists.add(artist);
                        break;
                    }
                }

            } catch (Exception exception) {
                // An artist that fails to load is logged and left out of both the list and the
                // map.
                exception.printStackTrace();
            }
        }

        lineupData.artistEventTypeIds = artistEventTypeIds;

        // Sort by name, ignoring a leading "the "; artists without a name go last
        Collections.sort(lineupData.artists, new Comparator<Artist>() {
            @Override
            public int compare(Artist artist, Artist t1) {
                String p1 = artist.getName();
                String p2 = t1.getName();
                int result;

                if (p1 == null && p2 == null) {
                    result = 0;
                } else if (p1 == null) {
                    result = 1;
                } else if (p2 == null) {
                    result = -1;
                } else {
                    // For example, "The Zoo" compares as "Zoo" and sorts after "Abba", while
                    // "Theatre" keeps its full name because the space is required.
                    if (p1.toLowerCase().startsWith("the ")) {
                        p1 = p1.substring(4);
                    }

                    if (p2.toLowerCase().startsWith("the ")) {
                        p2 = p2.substring(4);
                    }
                    result = p1.toLowerCase().compareTo(p2.toLowerCase());
                }

                return result;
            }
        });

        // Saved so the fragment's filters can rebuild from the full result later.
        this.lineupData = lineupData;
        this.artists = lineupData.artists;
        return lineupData;
    }

    /**
     * Returns the event type id of each event the artist appears in, one per event, so the same
     * type can occur more than once; an event whose model fails to load is logged and skipped.
     */
    private static List<Long> getEventIds(long id) {
        List<Long> eventTypeIds = new ArrayList<>();

        List<Long> eventIds = EventQueries.getEventIdsForArtist(DatabaseProvider.getActiveDatabase(), id);
        if (!eventIds.isEmpty()) {

            ModelManager modelManager = ModelManager.getInstance();

            for (Long eventId : eventIds) {
                Event event;

                try {
                    event = (Event) modelManager.getModel(Model.ModelType.EVENT, eventId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                eventTypeIds.add(event.getEventTypeId());
            }
        }

        return eventTypeIds;
    }

    public final EventTypeLoader.EventTypeData loadEventTypes() {
        EventTypeLoader.EventTypeData data = new EventTypeLoader.EventTypeData();

        Database db = DatabaseProvider.getActiveDatabase();
        ModelManager modelManager = ModelManager.getInstance();
        List<Long> eventTypeIds = EventQueries.getEventTypeIds(db);

        for (long eventTypeId : eventTypeIds) {
            EventType eventType;

            try {
                eventType = (EventType) modelManager.getModel(Model.ModelType.EVENT_TYPE, eventTypeId, true);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }

            List<Long> artistIds = EventQueries.getArtistIdsForEventType(db, eventTypeId);

            // Event types without any artist are left out, so they never appear in the filter.
            if (artistIds.size() > 0) {

                //If its applying filters, only add the event types that fit the filter criteria
                if (filteringManager.hasEventIds()) {
                    // Checks the event type's own id with includesEvent, the same check
                    // loadArtists applies to each artist's event type ids.
                    if (filteringManager.includesEvent(eventType.getId())) {
                        data.eventTypes.add(eventType);
                    }
                } else {
                    data.eventTypes.add(eventType);
                }
            }
        }

        //Sort
        Collections.sort(data.eventTypes, new Comparator<Category>() {
            @Override
            public int compare(Category category, Category t1) {
                // The sort is case-insensitive using Locale.US lowercasing, so "Blues" sorts
                // before "rock".
                return category.getName().toLowerCase(Locale.US)
                        .compareTo(t1.getName().toLowerCase(Locale.US));
            }
        });

        this.eventTypeData = data;
        return data;
    }

    public interface ArtistsCallback {
        void onArtistsLoaded(TourLineupFragment.LineupData lineupData);
    }

    public interface EventTypesCallback {
        void onEventTypesLoaded(EventTypeLoader.EventTypeData eventTypeData);
    }
}
