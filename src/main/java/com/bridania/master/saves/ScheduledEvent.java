/*
 * Tracks whether one event is on the user's schedule, stored in the ScheduledEvents table of the
 * user database with IsScheduled, IsDirty and ScheduledTime columns. The constructor loads these
 * when a row exists; otherwise the event starts unscheduled with time 0. schedule() forces the
 * scheduled state. toggleScheduled() flips it, mirrors the change into the app preferences and
 * tells ScheduleSharing to drop its cache and announce the change. Static helpers list ids by flag
 * and intersect scheduled ids with events from a separate event database.
 */
package com.bridania.master.saves;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.EventQueries;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.util.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

public final class ScheduledEvent extends SaveBase {

    /**
     * Static object that callers can synchronize on; this class never locks it.
     */
    public static final ScheduledEventLock LOCK = new ScheduledEventLock();
    public static final class ScheduledEventLock{}

    public Database database = DatabaseProvider.getUserDatabase();

    public long eventId;
    public boolean isScheduled;
    public boolean isDirty;

    public long scheduledTime;

    public ScheduledEvent (long eventId) {
        this.eventId = eventId;


        if(getAllIds(database).contains(eventId)) {
            this.isDirty = isDirtyInDb(eventId);
            this.isScheduled = isScheduledInDb(eventId);
            this.scheduledTime = getScheduledTimeInDb(eventId);
        }
        else {
            this.isScheduled = false;
            this.isDirty = false;
            this.scheduledTime = 0;
        }
    }

    private boolean isDirtyInDb(long id) {
        boolean isScheduled = true;
        String query = "SELECT IsDirty FROM ScheduledEvents WHERE EventId=" + id;
        Cursor c = database.rawQuery(query);
        try {
            if(c.moveToFirst()) {
                int isDirty = c.getInt(0);
                if(isDirty == 1) isScheduled = true;
                else isScheduled = false;
            }
        }
        finally {
            c.close();
        }
        return isScheduled;
    }
    private boolean isScheduledInDb(long id) {
        boolean isScheduled = true;
        String query = "SELECT IsScheduled FROM ScheduledEvents WHERE EventId=" + id;
        Cursor c = database.rawQuery(query);
        try {
            if(c.moveToFirst()) {
                int isScheduledInt = c.getInt(0);
                if(isScheduledInt == 1) isScheduled = true;
                else isScheduled = false;
            }
        }
        finally {
            c.close();
        }

        return isScheduled;
    }
    /**
     * Returns 0 when no row matches, the same value the constructor uses for an unstored event.
     */
    private long getScheduledTimeInDb(long id) {
        String query = "SELECT ScheduledTime FROM ScheduledEvents WHERE EventId=" + id;
        Cursor c = database.rawQuery(query);
        try {
            if(c.moveToFirst()) {
                return c.getInt(0);
            }
        }
        finally {
            c.close();
        }

        return 0;
    }

    /**
     * Sets scheduled to true and dirty to false whatever the prior state, stamping the current
     * Unix time in seconds. Unlike toggleScheduled, it leaves the preferences and ScheduleSharing
     * untouched.
     */
    public void schedule() {
        ArrayList<Long> scheduledIds = getAllIds(database);

        isScheduled = true;
        isDirty = false;
        scheduledTime = System.currentTimeMillis() / 1000;

        ContentValues values = new ContentValues();
        values.put("IsScheduled", isScheduled ? 1 : 0);
        values.put("IsDirty", isDirty ? 1 : 0);
        values.put("ScheduledTime", scheduledTime);

        if(scheduledIds.contains(eventId)) {
            database.update("ScheduledEvents", values,
                    "EventId=" + eventId);
        }
        else {
            values.put("EventId", eventId);
            database.insert("ScheduledEvents", values);
        }
    }

    /**
     * Example: an unstored event 42 starts unscheduled and clean. One call makes both flags true,
     * adds "42" to the app preferences and inserts a row; a second call sets both false, removes
     * "42" and updates the row. The id list is read before the write, so it reflects whether a row
     * existed before this call.
     */
    public void toggleScheduled() {
        // Get all event ids
        ArrayList<Long> scheduledIds = getAllIds(database);

        isDirty = !isDirty;
        isScheduled = !isScheduled;
        scheduledTime = System.currentTimeMillis() / 1000;

        ContentValues values = new ContentValues();
        values.put("IsDirty", isDirty ? 1 : 0);
        values.put("IsScheduled", isScheduled ? 1 : 0);
        values.put("ScheduledTime", scheduledTime);

        // The preferences track scheduled ids as strings and are updated before the database row
        // is written.
        if(isScheduled)
            PreferencesManager.getAppPreferences().addScheduledEvent(String.valueOf(eventId));
        else
            PreferencesManager.getAppPreferences().removeScheduledEvent(String.valueOf(eventId));

        if(scheduledIds.contains(eventId)) {
            database.update("ScheduledEvents", values,
                    "EventId=" + eventId);
        }
        else {
            values.put("EventId", eventId);
            database.insert("ScheduledEvents", values);
        }

        // Runs after the database write, so the cache reset and the change notice follow the
        // stored state.
        ScheduleSharing.resetCache();
        ScheduleSharing.notifyScheduleChanged();
    }

    /**
     * Lists every stored EventId, scheduled or not, and is private here.
     */
    private static ArrayList<Long> getAllIds(Database db) {
        String query = "SELECT EventId FROM ScheduledEvents";
        Cursor c = db.rawQuery(query);
        return ApplicationUtils.readIdsFromCursor(c);
    }

    public static ArrayList<Long> getScheduledIds(Database database) {
        String query = "SELECT EventId FROM ScheduledEvents WHERE IsScheduled=1";
        Cursor c = database.rawQuery(query);
        return ApplicationUtils.readIdsFromCursor(c);
    }

    public static ArrayList<Long> getDirtyIds(Database database) {
        String query = "SELECT EventId FROM ScheduledEvents WHERE IsDirty=1";
        Cursor c = database.rawQuery(query);
        return ApplicationUtils.readIdsFromCursor(c);
    }

    /**
     * Keeps each id from EventQueries.getEventIdsInRange that is also scheduled in the user
     * database, in the order the event query returns them. List.contains is a linear search, so
     * the cost grows with the product of the two list sizes.
     */
    public static ArrayList<Long> getScheduledIdsInRange(Database userDatabase, Database eventDatabase, long start, long end) {
        List<Long> ids = EventQueries.getEventIdsInRange(eventDatabase, start, end);
        List<Long> scheduledIds = getScheduledIds(userDatabase);

        ArrayList<Long> scheduledEventIds = new ArrayList<>();
        for(long l : ids) {
            if(scheduledIds.contains(l)) {
                scheduledEventIds.add(l);
            }
        }

        return scheduledEventIds;
    }
}
