/*
 * Models one row of the Events table in the active database, and only EventTable.fromCursor builds
 * one. Its private fields sit behind getters, and some pairs of its public fields hold the same
 * value. isScheduled asks the user database whether the current user scheduled this event, while
 * resolve and Queries.getArtists load the related artists and stage through ModelManager.
 * EventTable lists the table's columns and SQL, and reads either the events for a selection, by
 * start time, or the most scheduled ones; both paths go through readAll, which closes the cursor.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.discover.DiscoverItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.ModelTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * One performance: an artist on a stage between two times (in seconds), of an event type. Events
 * with participants list their other artists in EventArtists.
 */
public class Event extends Model implements DiscoverItem {

    private long id;
    private String title;
    private long artistId;
    private long stageId;
    private long eventTypeId;
    /**
     * Start and end times are in seconds; getTimeMillis converts the start for code that takes
     * milliseconds.
     */
    private long startTime;
    private long endTime;
    /**
     * Filled from the Scheduled column, so it counts people in general, unlike isScheduled, which
     * concerns only the current user.
     */
    private long scheduleCount;
    private String imageUrl;
    private String cityName;
    private String dateHtml;

    /**
     * The event's text; showInfo holds the same value.
     */
    public String description;
    public String showInfo;
    /**
     * An alert shown with the event; alertMessage holds the same value.
     */
    public String alertText;
    public String alertMessage;
    public String ticketUrl;
    public String ticketStatus;
    public String registerUrl;
    /**
     * Whether tickets are sold for the event; ticketsEnabled holds the same value.
     */
    public boolean hasTickets;
    public boolean ticketsEnabled;
    public double seatsRemaining;
    public boolean featured;
    public long reviewCount;
    public double averageRating;
    /**
     * Whether the event's participants are shown; hasParticipants holds the same value.
     */
    public boolean showParticipants;
    public boolean hasParticipants;
    public boolean isMultiArtist;

    /**
     * Private, so instances come only from EventTable.fromCursor.
     */
    private Event() {
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.EVENT;
    }

    @Override
    public final String getName() {
        return title;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * The event's image, shown where the event is listed among discover items.
     */
    @Override
    public final String getDescription() {
        return imageUrl;
    }

    public final long getArtistId() {
        return artistId;
    }

    public final long getStageId() {
        return stageId;
    }

    public final long getEventTypeId() {
        return eventTypeId;
    }

    /**
     * Returns eventTypeId, the same as getEventTypeId: a long id, not an EventType object.
     */
    public final long getEventType() {
        return eventTypeId;
    }

    public final long getStartTime() {
        return startTime;
    }

    public final long getEndTime() {
        return endTime;
    }

    public final long getTimeMillis() {
        // Multiplying by 1000L keeps the product a long; a start of 3600 gives 3,600,000.
        return startTime * 1000L;
    }

    /**
     * How many people scheduled the event, as the package counts them.
     */
    public final long getScheduleCount() {
        return scheduleCount;
    }

    public final String getCityName() {
        return cityName;
    }

    public final String getDateHtml() {
        return dateHtml;
    }

    /**
     * Whether the user has the event in their schedule.
     */
    public final boolean isScheduled() {
        // The id is bound as a string argument rather than joined into the SQL. moveToFirst is
        // true when at least one row matches, so duplicate rows still give true, and the cursor is
        // closed in finally after the result is taken.
        final Cursor c = DatabaseProvider.getUserDatabase().rawQuery("SELECT EventId FROM ScheduledEvents WHERE EventId=? AND IsScheduled=1", new String[]{String.valueOf(id)});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Loads the event's artist and stage, so they are cached.
     */
    public final void resolve() {
        final ModelManager modelManager = ModelManager.getInstance();
        // The returned models are not kept; the call is made only for what getModel does with
        // them.
        modelManager.getModel(ModelType.ARTIST, artistId, true);
        modelManager.getModel(ModelType.STAGE, stageId, true);
    }

    /**
     * Queries about one event, reached as Event.Companion, Event.QUERIES and Event.queries.
     */
    public static final class Queries {

        private Queries() {
        }

        /**
         * The event's participants (its EventArtists), in the order they were listed.
         */
        public List<Artist> getArtists(Database db, Event event) {
            final List<Artist> artists = new ArrayList<>();
            final ModelManager modelManager = ModelManager.getInstance();
            // Ids come from EventQueries for the event's id, and each one is loaded through
            // ModelManager in that order.
            for (long artistId : EventQueries.getArtistIds(db, event.getId())) {
                try {
                    // An artist that fails to load or cast is logged and left out, so the list can
                    // be shorter than the id list while the rest are still returned.
                    artists.add((Artist) modelManager.getModel(ModelType.ARTIST, artistId, true));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return artists;
        }

        public List<Artist> getPerformers(Database db, Event event) {
            // Returns the same list as getArtists.
            return getArtists(db, event);
        }
    }

    /**
     * One instance under three names; code may use any of them.
     */
    public static final Queries Companion = new Queries();
    public static final Queries QUERIES = Companion;
    public static final Queries queries = Companion;

    public static final class EventTable extends ModelTable {

        private EventTable() {
            // Each key is the column name itself, and it must match the name read in fromCursor
            // and used in getCreateTableSql.
            addColumn("EventId", new IntegerColumn("EventId"));
            addColumn("EventTitle", new TextColumn("EventTitle"));
            addColumn("ArtistId", new IntegerColumn("ArtistId"));
            addColumn("StageId", new IntegerColumn("StageId"));
            addColumn("EventTypeId", new IntegerColumn("EventTypeId"));
            addColumn("StartTime", new IntegerColumn("StartTime"));
            addColumn("EndTime", new IntegerColumn("EndTime"));
            addColumn("Scheduled", new IntegerColumn("Scheduled"));
            addColumn("EventDescription", new TextColumn("EventDescription"));
            addColumn("AlertText", new TextColumn("AlertText"));
            addColumn("TicketUrl", new TextColumn("TicketUrl"));
            addColumn("TicketStatus", new TextColumn("TicketStatus"));
            addColumn("TicketServiceId", new IntegerColumn("TicketServiceId"));
            addColumn("RegisterUrl", new TextColumn("RegisterUrl"));
            addColumn("HasTickets", new BooleanColumn("HasTickets"));
            addColumn("SeatsRemaining", new RealColumn("SeatsRemaining"));
            addColumn("IsFeatured", new BooleanColumn("IsFeatured"));
            addColumn("NumberOfReviews", new IntegerColumn("NumberOfReviews"));
            addColumn("AverageRating", new DoubleColumn("AverageRating"));
            addColumn("ShowParticipants", new BooleanColumn("ShowParticipants"));
            addColumn("IsMultiArtist", new BooleanColumn("IsMultiArtist"));
            addColumn("BigImage", new TextColumn("BigImage"));
            addColumn("CityName", new TextColumn("CityName"));
            addColumn("DateHtml", new TextColumn("DateHtml"));
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
        }

        @Override
        public String getCreateTableSql() {
            // IF NOT EXISTS leaves an existing table as it is, so a column added here reaches only
            // databases that do not yet have the table.
            return "CREATE TABLE IF NOT EXISTS Events(EventId INTEGER PRIMARY KEY,EventTitle TEXT,ArtistId INTEGER,StageId INTEGER,EventTypeId INTEGER,StartTime INTEGER,EndTime INTEGER,Scheduled INTEGER,IsScheduled INTEGER,EventDescription TEXT,AlertText TEXT,TicketUrl TEXT,TicketStatus TEXT,TicketServiceId INTEGER,RegisterUrl TEXT,HasTickets INTEGER,SeatsRemaining REAL,IsFeatured INTEGER,NumberOfReviews INTEGER,AverageRating DOUBLE,ShowParticipants INTEGER,IsMultiArtist INTEGER,BigImage TEXT,CityName TEXT,DateHtml TEXT,IsRemoved INTEGER)";
        }

        @Override
        public String getIdColumn() {
            return "EventId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("Events");
        }

        @Override
        public String getTableName() {
            return "Events";
        }

        @Override
        public Model fromCursor(Cursor c) {
            final Event event = new Event();

            // As with artists, each twin public field gets the same value as its pair right after
            // that pair is read.
            event.id = getLong(c, "EventId");
            event.title = getString(c, "EventTitle");
            event.artistId = getLong(c, "ArtistId");
            event.stageId = getLong(c, "StageId");
            event.eventTypeId = getLong(c, "EventTypeId");
            event.startTime = getLong(c, "StartTime");
            event.endTime = getLong(c, "EndTime");
            // Scheduled holds a count of people, so it goes to scheduleCount and says nothing
            // about the current user.
            event.scheduleCount = getLong(c, "Scheduled");
            event.description = getString(c, "EventDescription");
            event.showInfo = event.description;
            event.alertText = getString(c, "AlertText");
            event.alertMessage = event.alertText;
            event.ticketUrl = getString(c, "TicketUrl");
            event.ticketStatus = getString(c, "TicketStatus");
            event.registerUrl = getString(c, "RegisterUrl");
            event.hasTickets = getBoolean(c, "HasTickets");
            event.ticketsEnabled = event.hasTickets;
            event.seatsRemaining = getDouble(c, "SeatsRemaining");
            event.featured = getBoolean(c, "IsFeatured");
            event.reviewCount = getLong(c, "NumberOfReviews");
            event.averageRating = getDouble(c, "AverageRating");
            event.showParticipants = getBoolean(c, "ShowParticipants");
            event.hasParticipants = event.showParticipants;
            event.isMultiArtist = getBoolean(c, "IsMultiArtist");
            event.imageUrl = getString(c, "BigImage");
            event.cityName = getString(c, "CityName");
            event.dateHtml = getString(c, "DateHtml");

            return event;
        }

        /**
         * Events that match the selection, by start time.
         */
        public List<Event> query(String selection, String[] selectionArgs) {
            // There is no limit, so every match comes back; selectionArgs fill the ? marks in
            // selection, in order.
            final Cursor c = DatabaseProvider.getActiveDatabase().query(getTableName(), null, selection, selectionArgs, "StartTime ASC");
            return readAll(c);
        }

        /**
         * The events most people scheduled, at most limit of them.
         */
        public List<Event> loadMostScheduled(String limit) {
            // Scheduled > 0 leaves out events nobody scheduled, and events with the same Scheduled
            // value come back in whatever order the database gives. limit is text, so "10" gives
            // at most ten events.
            final Cursor c = DatabaseProvider.getActiveDatabase().query(getTableName(), null, "Scheduled > 0", null, "Scheduled DESC", limit);
            return readAll(c);
        }

        /**
         * Takes ownership of the cursor: it reads every row and closes the cursor in finally, so
         * callers must not use the cursor afterwards.
         */
        List<Event> readAll(Cursor c) {
            final List<Event> events = new ArrayList<>();
            try {
                while (c.moveToNext()) {
                    events.add((Event) fromCursor(c));
                }
            } finally {
                c.close();
            }
            return events;
        }
    }

    /**
     * The only EventTable, since its constructor is private; CURSOR_PARSER is the same object
     * under another name.
     */
    public static final EventTable TABLE = new EventTable();
    public static final EventTable CURSOR_PARSER = TABLE;
}
