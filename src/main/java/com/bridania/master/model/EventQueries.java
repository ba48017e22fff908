package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries over the tables of an app database. Times are in seconds. A type list is a
 * comma-separated list of event type ids, e.g. "3,7". Where two names are given for one query,
 * both give the same result.
 */
public final class EventQueries {

    private EventQueries() {
    }

    // ---------------------------------------------------------------------------------------
    // Reading results
    // ---------------------------------------------------------------------------------------

    /**
     * The first column of every row, as ids; closes the cursor.
     */
    public static List<Long> readIds(Cursor c) {
        return ApplicationUtils.readIdsFromCursor(c);
    }

    private static List<Long> ids(Database db, String sql, String... args) {
        return readIds(db.rawQuery(sql, args));
    }

    /**
     * The first column of the first row, or null when there is none.
     */
    private static String text(Database db, String sql, String... args) {
        final Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    /**
     * The first column of the first row, or the fallback when there is none.
     */
    private static long number(Database db, long fallback, String sql, String... args) {
        final Cursor c = db.rawQuery(sql, args);
        try {
            return c.moveToFirst() ? c.getLong(0) : fallback;
        } finally {
            c.close();
        }
    }

    private static List<String> texts(Database db, String sql, String... args) {
        final List<String> result = new ArrayList<>();
        final Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                result.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /**
     * Every row of the table's query, read through the table.
     */
    @SuppressWarnings("unchecked")
    private static <T> List<T> models(ModelTable table, Database db, String sql, String... args) {
        final List<T> result = new ArrayList<>();
        final Cursor c = db.rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                result.add((T) table.fromCursor(c));
            }
        } finally {
            c.close();
        }
        return result;
    }

    private static String[] args(Object... values) {
        final String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    /**
     * The ids of a type list.
     */
    private static List<String> typeIds(String typeList) {
        final List<String> result = new ArrayList<>();
        for (String id : typeList.split(",")) {
            if (!id.trim().isEmpty()) {
                result.add(id.trim());
            }
        }
        return result;
    }

    /**
     * One "?" per id of the list, comma-separated.
     */
    private static String placeholders(List<String> ids) {
        final StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.size(); i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * The arguments followed by the ids of the list.
     */
    private static String[] withIds(String[] args, List<String> ids) {
        final List<String> all = new ArrayList<>();
        for (String arg : args) {
            all.add(arg);
        }
        all.addAll(ids);
        return all.toArray(new String[all.size()]);
    }

    // ---------------------------------------------------------------------------------------
    // Schedule days
    // ---------------------------------------------------------------------------------------

    /**
     * Every schedule day, by start.
     */
    public static List<ScheduleDay> loadScheduleDays(Database db) {
        return models(ScheduleDay.TABLE, db, "SELECT * FROM ScheduleDays ORDER BY " + ScheduleDay.getStartColumnName() + " ASC");
    }

    // ---------------------------------------------------------------------------------------
    // Stages
    // ---------------------------------------------------------------------------------------

    /**
     * Every stage id, in stage order.
     */
    public static List<Long> getAllIds(Database db) {
        return ids(db, "SELECT StageId FROM Stages ORDER BY StageOrder ASC");
    }

    public static List<Long> getStageIds(Database db) {
        return getAllIds(db);
    }

    /**
     * Stages whose name contains the text.
     */
    public static List<Long> getIdsByNameQuery(Database db, String filter) {
        return ids(db, "SELECT StageId FROM Stages WHERE StageName LIKE ? ORDER BY StageOrder ASC", "%" + filter + "%");
    }

    /**
     * Stages whose name or description contains the text.
     */
    public static List<Long> getIdsByKeyword(Database db, String filter) {
        final String like = "%" + filter + "%";
        return ids(db, "SELECT StageId FROM Stages WHERE StageName LIKE ? OR StageDescription LIKE ? ORDER BY StageOrder ASC", like, like);
    }

    /**
     * Stages whose name contains the text or that have an event whose title or artist's name
     * contains it.
     */
    public static List<Long> getIdsByQuery(Database db, String filter) {
        final String like = "%" + filter + "%";
        return ids(db, "SELECT StageId FROM Stages WHERE StageName LIKE ? OR StageId IN (SELECT Events.StageId FROM Events LEFT JOIN Artists ON Artists.ArtistId=Events.ArtistId WHERE Events.EventTitle LIKE ? OR Artists.ArtistName LIKE ?) ORDER BY StageOrder ASC", like, like, like);
    }

    /**
     * @return the stage's name, or null when there is no such stage
     */
    public static String getStageName(Database db, long stageId) {
        return text(db, "SELECT StageName FROM Stages WHERE StageId=?", args(stageId));
    }

    /**
     * @return the stage's address, or null when it has none
     */
    public static StageAddress getStageAddress(Database db, long stageId) {
        final List<StageAddress> addresses = models(StageAddress.TABLE, db, "SELECT * FROM Address WHERE StageId=?", args(stageId));
        return addresses.isEmpty() ? null : addresses.get(0);
    }

    /**
     * Stages with an event of the type.
     */
    public static List<Long> getStageIdsForEventType(Database db, long eventTypeId) {
        return ids(db, "SELECT StageId FROM Stages WHERE StageId IN (SELECT StageId FROM Events WHERE EventTypeId=?) ORDER BY StageOrder ASC", args(eventTypeId));
    }

    /**
     * The stage's events, by start.
     */
    public static List<Long> getStageEvents(Database db, long stageId) {
        return ids(db, "SELECT EventId FROM Events WHERE StageId=? ORDER BY StartTime ASC", args(stageId));
    }

    public static List<Long> getEventIdsForStage(Database db, long stageId) {
        return getStageEvents(db, stageId);
    }

    /**
     * The stage's events of the listed types, by start.
     */
    public static List<Long> getStageEventsIncluding(Database db, long stageId, String typeList) {
        final List<String> types = typeIds(typeList);
        return ids(db, "SELECT EventId FROM Events WHERE StageId=? AND EventTypeId IN (" + placeholders(types) + ") ORDER BY StartTime ASC", withIds(args(stageId), types));
    }

    /**
     * The stage's events not of the listed types, by start.
     */
    public static List<Long> getStageEventsExcluding(Database db, long stageId, String typeList) {
        final List<String> types = typeIds(typeList);
        return ids(db, "SELECT EventId FROM Events WHERE StageId=? AND EventTypeId NOT IN (" + placeholders(types) + ") ORDER BY StartTime ASC", withIds(args(stageId), types));
    }

    /**
     * The stage's events that start from start up to (not including) end, by start.
     */
    public static List<Long> getEventIdsForStage(Database db, long stageId, long start, long end) {
        return ids(db, "SELECT EventId FROM Events WHERE StageId=? AND StartTime >= ? AND StartTime < ? ORDER BY StartTime ASC", args(stageId, start, end));
    }

    // ---------------------------------------------------------------------------------------
    // Events
    // ---------------------------------------------------------------------------------------

    /**
     * Every event, by start.
     */
    public static List<Long> getEventIds(Database db) {
        return ids(db, "SELECT EventId FROM Events ORDER BY StartTime ASC");
    }

    /**
     * The events of the artist, as main artist or participant, by start.
     */
    public static List<Long> getEventIdsForArtist(Database db, long artistId) {
        return ids(db, "SELECT EventId FROM Events WHERE ArtistId=? OR EventId IN (SELECT EventId FROM EventArtists WHERE ArtistId=?) ORDER BY StartTime ASC", args(artistId, artistId));
    }

    public static List<Long> getEventIdsByArtist(Database db, long artistId) {
        return getUpcomingEventIds(db, artistId);
    }

    public static List<Long> getEventIds(Database db, long artistId) {
        return getEventIdsForArtist(db, artistId);
    }

    /**
     * The artist's events that have not ended, by start.
     */
    public static List<Long> getUpcomingEventIds(Database db, long artistId) {
        return ids(db, "SELECT EventId FROM Events WHERE (ArtistId=? OR EventId IN (SELECT EventId FROM EventArtists WHERE ArtistId=?)) AND EndTime >= ? ORDER BY StartTime ASC", args(artistId, artistId, TimeUtils.getFestivalTime()));
    }

    /**
     * The artist's events that have ended, latest first.
     */
    public static List<Long> getPastEventIds(Database db, long artistId) {
        return ids(db, "SELECT EventId FROM Events WHERE (ArtistId=? OR EventId IN (SELECT EventId FROM EventArtists WHERE ArtistId=?)) AND EndTime < ? ORDER BY StartTime DESC", args(artistId, artistId, TimeUtils.getFestivalTime()));
    }

    public static List<Long> getPastEvents(Database db, long artistId) {
        return getPastEventIds(db, artistId);
    }

    /**
     * The event's main artist, or 0 when there is no such event.
     */
    public static long getArtistIdForEvent(Database db, long eventId) {
        return number(db, 0, "SELECT ArtistId FROM Events WHERE EventId=?", args(eventId));
    }

    public static long findArtistForEvent(Database db, long eventId) {
        return getArtistIdForEvent(db, eventId);
    }

    /**
     * The events of the type, by start.
     */
    public static List<Long> getEventIdsForType(Database db, long eventTypeId) {
        return ids(db, "SELECT EventId FROM Events WHERE EventTypeId=? ORDER BY StartTime ASC", args(eventTypeId));
    }

    public static List<Long> getEventIdsForEventType(Database db, long eventTypeId) {
        return getEventIdsForType(db, eventTypeId);
    }

    /**
     * The events that start from start up to (not including) end, by start.
     */
    public static List<Long> getEventIdsInRange(Database db, long start, long end) {
        return ids(db, "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? ORDER BY StartTime ASC", args(start, end));
    }

    public static List<Long> getEventsInRange(Database db, long start, long end) {
        return getEventIdsInRange(db, start, end);
    }

    public static List<Long> getEventsInRangeIncluding(Database db, long start, long end, String typeList) {
        final List<String> types = typeIds(typeList);
        return ids(db, "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId IN (" + placeholders(types) + ") ORDER BY StartTime ASC", withIds(args(start, end), types));
    }

    public static List<Long> getEventsInRangeExcluding(Database db, long start, long end, String typeList) {
        final List<String> types = typeIds(typeList);
        return ids(db, "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId NOT IN (" + placeholders(types) + ") ORDER BY StartTime ASC", withIds(args(start, end), types));
    }

    /**
     * The events running at some time from start to end (both included), by start.
     */
    public static List<Long> getCurrentEvents(Database db, long start, long end) {
        return ids(db, "SELECT EventId FROM Events WHERE StartTime <= ? AND EndTime >= ? ORDER BY StartTime ASC", args(end, start));
    }

    /**
     * The events that people scheduled, most scheduled first.
     */
    public static List<Long> getScheduledEventIds(Database db) {
        return ids(db, "SELECT EventId FROM Events WHERE Scheduled > 0 ORDER BY Scheduled DESC");
    }

    /**
     * When the last event ends, or 0 when there are no events.
     */
    public static long getFestivalEnd(Database db) {
        return number(db, 0, "SELECT MAX(EndTime) FROM Events");
    }

    /**
     * The ticket service of the event, or 0.
     */
    public static long getTicketServiceId(Database db, long eventId) {
        return number(db, 0, "SELECT TicketServiceId FROM Events WHERE EventId=?", args(eventId));
    }

    /**
     * Every event, by start.
     */
    public static List<Event> loadAll(Database db) {
        return models(Event.TABLE, db, "SELECT * FROM Events ORDER BY StartTime ASC");
    }

    /**
     * The events that start from start up to (not including) end, by start.
     */
    public static List<Event> loadBetween(Database db, long start, long end) {
        return models(Event.TABLE, db, "SELECT * FROM Events WHERE StartTime >= ? AND StartTime < ? ORDER BY StartTime ASC", args(start, end));
    }

    public static List<Event> loadIncludingTypes(Database db, String typeList) {
        final List<String> types = typeIds(typeList);
        return models(Event.TABLE, db, "SELECT * FROM Events WHERE EventTypeId IN (" + placeholders(types) + ") ORDER BY StartTime ASC", withIds(new String[0], types));
    }

    public static List<Event> loadExcludingTypes(Database db, String typeList) {
        final List<String> types = typeIds(typeList);
        return models(Event.TABLE, db, "SELECT * FROM Events WHERE EventTypeId NOT IN (" + placeholders(types) + ") ORDER BY StartTime ASC", withIds(new String[0], types));
    }

    public static List<Event> loadIncludingTypes(Database db, long start, long end, String typeList) {
        final List<String> types = typeIds(typeList);
        return models(Event.TABLE, db, "SELECT * FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId IN (" + placeholders(types) + ") ORDER BY StartTime ASC", withIds(args(start, end), types));
    }

    public static List<Event> loadExcludingTypes(Database db, long start, long end, String typeList) {
        final List<String> types = typeIds(typeList);
        return models(Event.TABLE, db, "SELECT * FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId NOT IN (" + placeholders(types) + ") ORDER BY StartTime ASC", withIds(args(start, end), types));
    }

    /**
     * The event's reviews.
     */
    public static List<Review> getEventReviews(Database db, long eventId) {
        final List<Review> reviews = new ArrayList<>();
        final Cursor c = db.rawQuery("SELECT ReviewId, ReviewTitle, ReviewText, Rating, CreatedOn FROM EventReviews WHERE EventId=?", args(eventId));
        try {
            while (c.moveToNext()) {
                reviews.add(new Review(c.getLong(0), c.getString(1), c.getString(2), c.getInt(3), c.getLong(4)));
            }
        } finally {
            c.close();
        }
        return reviews;
    }

    // ---------------------------------------------------------------------------------------
    // Artists
    // ---------------------------------------------------------------------------------------

    /**
     * Every artist, by name.
     */
    public static List<Long> getArtistIds(Database db) {
        return ids(db, "SELECT ArtistId FROM Artists ORDER BY ArtistName ASC");
    }

    public static List<Long> getAllArtistIds(Database db) {
        return getArtistIds(db);
    }

    /**
     * The event's participants, in their order.
     */
    public static List<Long> getArtistIds(Database db, long eventId) {
        return ids(db, "SELECT ArtistId FROM EventArtists WHERE EventId=? ORDER BY SortOrder ASC", args(eventId));
    }

    /**
     * The main artists of the type's events.
     */
    public static List<Long> getArtistIdsForEventType(Database db, long eventTypeId) {
        return ids(db, "SELECT DISTINCT ArtistId FROM Events WHERE EventTypeId=?", args(eventTypeId));
    }

    /**
     * The artists that have likes, most liked first.
     */
    public static List<Long> getArtistIdsWithLikes(Database db) {
        return ids(db, "SELECT ArtistId FROM Artists WHERE Likes > 0 ORDER BY Likes DESC");
    }

    // ---------------------------------------------------------------------------------------
    // Event types
    // ---------------------------------------------------------------------------------------

    /**
     * Every event type, in sort order.
     */
    public static List<Long> getEventTypeIds(Database db) {
        return ids(db, "SELECT EventTypeId FROM EventTypes ORDER BY SortOrder ASC");
    }

    public static List<Long> getValidEventTypeIds(Database db) {
        return getEventTypeIds(db);
    }

    public static String getEventTypeName(Database db, long eventTypeId) {
        return text(db, "SELECT EventTypeName FROM EventTypes WHERE EventTypeId=?", args(eventTypeId));
    }

    /**
     * The type's color, e.g. "#FF8800", or null.
     */
    public static String getEventTypeColor(Database db, long eventTypeId) {
        return text(db, "SELECT EventTypeColor FROM EventTypes WHERE EventTypeId=?", args(eventTypeId));
    }

    // ---------------------------------------------------------------------------------------
    // Map pin categories and types
    // ---------------------------------------------------------------------------------------

    /**
     * Every map pin category, in sort order.
     */
    public static List<Long> getCategoryIds(Database db) {
        return ids(db, "SELECT MapPinCategoryId FROM MapPinCategories ORDER BY SortOrder ASC");
    }

    public static String getCategoryName(Database db, long categoryId) {
        return text(db, "SELECT MapPinCategoryName FROM MapPinCategories WHERE MapPinCategoryId=?", args(categoryId));
    }

    /**
     * The category of that name, or -1 when there is none.
     */
    public static long getCategoryId(Database db, String name) {
        return number(db, -1, "SELECT MapPinCategoryId FROM MapPinCategories WHERE MapPinCategoryName=?", name);
    }

    public static int getCategorySortOrder(Database db, long categoryId) {
        return (int) number(db, 0, "SELECT SortOrder FROM MapPinCategories WHERE MapPinCategoryId=?", args(categoryId));
    }

    public static int getCategoryIndex(Database db, int categoryId) {
        return getCategorySortOrder(db, categoryId);
    }

    /**
     * The category of the pin type, as a list.
     */
    public static List<Long> getCategoryIdsForPinType(Database db, long pinTypeId) {
        return ids(db, "SELECT MapPinCategoryId FROM MapPinTypes WHERE MapPinTypeId=?", args(pinTypeId));
    }

    /**
     * Every map pin type.
     */
    public static List<Long> getPinTypeIds(Database db) {
        return ids(db, "SELECT MapPinTypeId FROM MapPinTypes");
    }

    public static List<Long> getPinTypeIdsForCategory(Database db, long categoryId) {
        return ids(db, "SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinCategoryId=?", args(categoryId));
    }

    /**
     * The display names of the category's pin types.
     */
    public static List<String> getPinTypeNamesForCategory(Database db, long categoryId) {
        return texts(db, "SELECT MapPinTypeDisplayName FROM MapPinTypes WHERE MapPinCategoryId=?", args(categoryId));
    }

    public static String getPinTypeName(Database db, long pinTypeId) {
        return text(db, "SELECT MapPinTypeDisplayName FROM MapPinTypes WHERE MapPinTypeId=?", args(pinTypeId));
    }

    /**
     * The pin type of that display name, or -1 when there is none.
     */
    public static long getPinTypeId(Database db, String displayName) {
        return number(db, -1, "SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinTypeDisplayName=?", displayName);
    }

    /**
     * The first pin type of the category; a type with only defaults (id 0) when it has none.
     */
    public static MapPinType getMapPinType(Database db, int categoryId) {
        final List<MapPinType> types = models(MapPinType.TABLE, db, "SELECT * FROM MapPinTypes WHERE MapPinCategoryId=? ORDER BY MapPinTypeId ASC", args(categoryId));
        return types.isEmpty() ? new MapPinType() : types.get(0);
    }

    // ---------------------------------------------------------------------------------------
    // Points of interest and their items
    // ---------------------------------------------------------------------------------------

    /**
     * The points of interest of the pin type.
     */
    public static List<Long> getPoiIdsForPinType(Database db, long pinTypeId) {
        return ids(db, "SELECT MapPinId FROM POI WHERE MapPinTypeId=?", args(pinTypeId));
    }

    public static List<Long> getPoiIdsForMapPinType(Database db, long pinTypeId) {
        return getPoiIdsForPinType(db, pinTypeId);
    }

    public static List<Long> loadPoiIdsByType(Database db, int pinTypeId) {
        return getPoiIdsForPinType(db, pinTypeId);
    }

    /**
     * The points of interest whose pin type has that display name.
     */
    public static List<Long> getPoiIdsForPinTypeName(Database db, String displayName) {
        return ids(db, "SELECT MapPinId FROM POI WHERE MapPinTypeId IN (SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinTypeDisplayName=?)", displayName);
    }

    /**
     * The points of interest whose pin type is in the category.
     */
    public static List<Long> getPoiIdsForCategory(Database db, long categoryId) {
        return ids(db, "SELECT MapPinId FROM POI WHERE MapPinTypeId IN (SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinCategoryId=?)", args(categoryId));
    }

    public static List<Long> getPoiIdsForPinCategory(Database db, long categoryId) {
        return getPoiIdsForCategory(db, categoryId);
    }

    /**
     * The pin type of the point of interest, or 0.
     */
    public static long getMapPinTypeId(Database db, long poiId) {
        return number(db, 0, "SELECT MapPinTypeId FROM POI WHERE MapPinId=?", args(poiId));
    }

    /**
     * The name of the point of interest, or null.
     */
    public static String loadTitle(Database db, long poiId) {
        return text(db, "SELECT MapPinName FROM POI WHERE MapPinId=?", args(poiId));
    }

    /**
     * The address of the point of interest's venue, or null when it has none.
     */
    public static PoiAddress getAddress(Database db, long poiId) {
        final Cursor c = db.rawQuery("SELECT VenueName, Street, City, State FROM Venues WHERE MapPinId=?", args(poiId));
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            final PoiAddress address = new PoiAddress();
            address.name = c.getString(0);
            address.street = c.getString(1);
            address.city = c.getString(2);
            address.state = c.getString(3);
            return address;
        } finally {
            c.close();
        }
    }

    /**
     * The reviews of the vendor (a point of interest or a parking lot).
     */
    public static List<Review> getVendorReviews(Database db, long vendorId) {
        final List<Review> reviews = new ArrayList<>();
        final Cursor c = db.rawQuery("SELECT ReviewId, Title, ReviewText, Rating, ReviewDateTime FROM VendorReviews WHERE VendorId=?", args(vendorId));
        try {
            while (c.moveToNext()) {
                reviews.add(new Review(c.getLong(0), c.getString(1), c.getString(2), c.getInt(3), c.getLong(4)));
            }
        } finally {
            c.close();
        }
        return reviews;
    }

    public static List<Review> getReviews(Database db, long vendorId) {
        return getVendorReviews(db, vendorId);
    }

    /**
     * The menu items of the point of interest, in their order.
     */
    public static List<Long> getMapPinItemIds(Database db, long mapPinId) {
        return ids(db, "SELECT MapPinItemId FROM MapPinItem WHERE MapPinId=? ORDER BY MapPinItemSort ASC", args(mapPinId));
    }

    public static List<Long> getMenuItemIds(Database db, long mapPinId) {
        return getMapPinItemIds(db, mapPinId);
    }

    /**
     * The menu items of the points of interest in the category.
     */
    public static List<Long> getMapPinIdsForCategory(Database db, long categoryId) {
        return ids(db, "SELECT MapPinItemId FROM MapPinItem WHERE MapPinId IN (SELECT MapPinId FROM POI WHERE MapPinTypeId IN (SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinCategoryId=?)) ORDER BY MapPinItemSort ASC", args(categoryId));
    }

    /**
     * The sub types the point of interest is tagged with.
     */
    public static List<Long> getSubTypeIds(Database db, long mapPinId) {
        return ids(db, "SELECT SubTypeId FROM MapPinSubType WHERE MapPinId=?", args(mapPinId));
    }

    /**
     * Every sub type, in sort order.
     */
    public static List<SubType> getSubTypes(Database db) {
        return models(SubType.TABLE, db, "SELECT * FROM SubType ORDER BY SortOrder ASC");
    }

    // ---------------------------------------------------------------------------------------
    // FAQ
    // ---------------------------------------------------------------------------------------

    /**
     * Every FAQ category, in sort order.
     */
    public static List<FaqCategory> getFaqCategories(Database db) {
        return models(FaqCategory.TABLE, db, "SELECT * FROM FAQCategories ORDER BY SortOrder ASC");
    }

    public static int getFaqCountForCategory(Database db, long categoryId) {
        return (int) number(db, 0, "SELECT COUNT(*) FROM FAQ WHERE FaqCategoryId=?", args(categoryId));
    }

    /**
     * Every question, in sort order.
     */
    public static List<Long> getFaqIds(Database db) {
        return ids(db, "SELECT FaqId FROM FAQ ORDER BY SortOrder ASC");
    }

    public static List<FaqModel> getFaqs(Database db) {
        return models(FaqModel.TABLE, db, "SELECT * FROM FAQ ORDER BY SortOrder ASC");
    }

    public static List<FaqModel> getFaqsByCategory(Database db, long categoryId) {
        return models(FaqModel.TABLE, db, "SELECT * FROM FAQ WHERE FaqCategoryId=? ORDER BY SortOrder ASC", args(categoryId));
    }

    // ---------------------------------------------------------------------------------------
    // Parking
    // ---------------------------------------------------------------------------------------

    /**
     * Every parking category, in sort order.
     */
    public static List<ParkingCategory> getParkingCategories(Database db) {
        return models(ParkingCategory.TABLE, db, "SELECT * FROM ParkingCategories ORDER BY SortOrder ASC");
    }

    /**
     * @return the parking category, or null when there is none
     */
    public static ParkingCategory loadParkingGroup(Database db, long categoryId) {
        final List<ParkingCategory> categories = models(ParkingCategory.TABLE, db, "SELECT * FROM ParkingCategories WHERE ParkingCategoryId=?", args(categoryId));
        return categories.isEmpty() ? null : categories.get(0);
    }

    /**
     * Every parking lot, by name.
     */
    public static List<Long> getParkingIds(Database db) {
        return ids(db, "SELECT ParkingId FROM Parking ORDER BY ParkingName ASC");
    }

    public static List<Long> getParkingIds(Database db, long categoryId) {
        return ids(db, "SELECT ParkingId FROM Parking WHERE ParkingCategoryId=? ORDER BY ParkingName ASC", args(categoryId));
    }

    // ---------------------------------------------------------------------------------------
    // Partners, news, weather
    // ---------------------------------------------------------------------------------------

    /**
     * Every partner, in partner order.
     */
    public static List<Long> getPartnerIds(Database db) {
        return ids(db, "SELECT PartnerId FROM Partners ORDER BY PartnerOrder ASC");
    }

    /**
     * Whether the active database holds the item a deep link of that host names; only "news"
     * links name items.
     */
    public static boolean hasNewsItem(String host, long id) {
        return "news".equals(host) && number(DatabaseProvider.getActiveDatabase(), 0, "SELECT COUNT(*) FROM News WHERE NewsId=?", args(id)) > 0;
    }

    /**
     * EventQueries keeps nothing between queries, so there is nothing to write out.
     */
    public static void flush() {
    }

    /**
     * The forecasts of the active app, by date.
     */
    public static List<Forecast> getForecasts() {
        return models(Forecast.TABLE, DatabaseProvider.getActiveDatabase(), "SELECT * FROM Forecasts ORDER BY Date ASC");
    }
}
