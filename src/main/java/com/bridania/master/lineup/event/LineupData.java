/*
 * Builds an in-memory snapshot of a set of events plus the lookup tables that list rows need: each
 * event's artist, each artist's full event list, each event's stage name and each event's artists.
 * load fetches the events from ids and ofEvents takes an existing list; both then fill the four
 * maps from that list. The maps are built once and never refreshed, so callers create a new
 * instance to pick up database changes.
 */
package com.bridania.master.lineup.event;

import com.bridania.master.database.Database;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.util.ApplicationUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LineupData implements Cacheable {

    /**
     * All fields are public and set by the factory methods; they stay null on an instance created
     * directly.
     */
    public List<Event> events = null;
    public Map<Long, Artist> artistsById = null;
    public Map<Long, List<Event>> eventsByArtist = null;
    // Map of event id to stage name
    public Map<Long, String> eventNames = null;
    public Map<Long, List<Artist>> artistsByEvent = null;

    /**
     * daysSorting is passed on to ApplicationUtils.getEvents. artistsById must be built before
     * eventsByArtist because eventsByArtist iterates its values.
     */
    public static LineupData load(List<Long> eventIds, Database database, boolean daysSorting) {
        LineupData inst = new LineupData();
        if (inst.events != null) {
            inst.events.clear();
        }
        inst.events = ApplicationUtils.getEvents(eventIds, daysSorting);
        inst.artistsById = mapArtistsById(inst.events);
        inst.eventsByArtist = mapEventsByArtist(inst.artistsById, database);
        inst.eventNames = mapEventNames(inst.events, database);
        inst.artistsByEvent = mapArtistsByEvent(inst.events, database);

        return inst;
    }

    /**
     * Shorthand for load with daysSorting set to true.
     */
    public static LineupData load(List<Long> eventIds, Database database) {
        return LineupData.load(eventIds, database, true);
    }

    public static LineupData ofEvents(List<Event> events, Database database) {
        LineupData inst = new LineupData();
        if (inst.events != null) {
            inst.events.clear();
        }
        // Keeps the caller's list itself, so later changes to that list show through events.
        inst.events = events;
        inst.artistsById = mapArtistsById(inst.events);
        inst.eventsByArtist = mapEventsByArtist(inst.artistsById, database);
        inst.eventNames = mapEventNames(inst.events, database);
        inst.artistsByEvent = mapArtistsByEvent(inst.events, database);

        return inst;
    }

    /**
     * Events that share an artist collapse to one entry keyed by artist id. An artist that fails
     * to load is logged and left out, so the map can have fewer entries than there are events.
     */
    public static HashMap<Long, Artist> mapArtistsById(List<Event> events) {
        final ModelManager modelManager = ModelManager.getInstance();
        final HashMap<Long, Artist> artistsById = new HashMap<>();

        for (final Event event : events) {
            try {
                final Artist artist = (Artist) modelManager.getModel(Model.ModelType.ARTIST, event.getArtistId(), true);

                artistsById.put(artist.getId(), artist);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return artistsById;
    }

    public static HashMap<Long, List<Event>> mapEventsByArtist(Map<Long, Artist> artistsById, Database database) {
        final HashMap<Long, List<Event>> eventsByArtist = new HashMap<>();

        // For each artist, all of that artist's events are queried from the database, not only
        // those in this snapshot, and loaded without day sorting.
        for (final Artist artist : artistsById.values()) {
            final List<Long> eventIds = EventQueries.getEventIdsForArtist(database, artist.getId());
            final List<Event> events = ApplicationUtils.getEvents(eventIds, false);

            eventsByArtist.put(artist.getId(), events);
        }

        return eventsByArtist;
    }

    private static HashMap<Long, String> mapEventNames(List<Event> events,
                                                       Database database) {
        HashMap<Long, String> eventNames = new HashMap<>();

        for (Event event : events) {
            String eventName = EventQueries.getStageName(database, event.getStageId());
            eventNames.put(event.getId(), eventName);
        }

        return eventNames;
    }

    private static HashMap<Long, List<Artist>> mapArtistsByEvent(List<Event> events,
                                                      Database database) {
        HashMap<Long, List<Artist>> artistsForEvent = new HashMap<>();

        for (Event event : events) {
            // Each event's artists come from Event.Companion.getArtists, stored under the event
            // id.
            List<Artist> listOfArtists = Event.Companion.getArtists(database, event);
            artistsForEvent.put(event.getId(), listOfArtists);
        }

        return artistsForEvent;
    }
}
