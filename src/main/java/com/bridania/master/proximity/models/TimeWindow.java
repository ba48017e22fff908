/*
 * Describes a time span during which a reaction may be displayed, with a display cap and a count
 * of displays so far, stored in the timeWindows table. fromJson fills one from server JSON for a
 * given reaction, ProximityModel's save methods write it, and findActive returns a reaction's
 * windows that contain a given moment. Times are kept in milliseconds.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TimeWindow extends ProximityModel {

    private static final String logTag6 = TimeWindow.class.getSimpleName();
    public static int count = 0;

    public long id;
    public long reactionId;
    public long startTime;
    public long endTime;
    /**
     * Stored in the count column. It is not set from JSON, so only local code changes it.
     */
    public int displayCount;
    public int maxDisplays;
    public boolean removed;


    public TimeWindow() {
        super();
        count++;
        new StringBuilder("Created new TimeWindow object. Total count = ").append(count);
    }

    @Override
    protected String getTableName() {
        return "timeWindows";
    }

    @Override
    protected String getIdColumn() {
        return "id";
    }

    /**
     * reactionId comes from the caller, not from the JSON. Start and end arrive in seconds and are
     * scaled by optMillis; a missing startTime becomes -1 and a missing endTime becomes
     * Long.MAX_VALUE, which leaves the window open on that side. displayCount is left unchanged,
     * and the result is the passed object, or null for null json.
     */
    public static TimeWindow fromJson(TimeWindow timeWindow, JSONObject json, long reactionId) {
        TimeWindow t;

        if (json == null) {
            t = null;
        } else {
            t = timeWindow;

            t.id = json.optLong("id", -1);
            t.reactionId = reactionId;
            t.startTime = optMillis(json, "startTime", -1);
            t.endTime = optMillis(json, "endTime", Long.MAX_VALUE);
            t.maxDisplays = json.optInt("maxDisplays");
            t.removed = json.optBoolean("isRemoved", false);
        }
        return t;
    }

    @Override
    public JSONObject toReportJson(Location location) {
        // Returns null, not an empty object as ReactionsGroups does.
        return null;
    }

    @Override
    protected ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("id", id);
        cv.put("reactionId", reactionId);
        cv.put("startTime", startTime);
        cv.put("endTime", endTime);
        cv.put("count", displayCount);
        cv.put("maxDisplays", maxDisplays);
        cv.put("isRemoved", removed);

        return cv;
    }

    @Override
    protected ContentValues toUpdateValues() {
        ContentValues cv = toContentValues();
        cv.remove("count");
        return cv;
    }

    public static String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + "timeWindows" +
                "(" +
                "id INTEGER PRIMARY KEY," +
                "reactionId INTEGER," +
                "startTime INTEGER," +
                "endTime INTEGER," +
                "count INTEGER," +
                "maxDisplays INTEGER" +
                ")";
    }

    /**
     * Both bounds are strict and in milliseconds, so a window from 1000 to 5000 is active at 3000
     * but not at 1000 or 5000. An SQLiteException ends the read and returns what was gathered so
     * far.
     */
    public static List<TimeWindow> findActive(long reactionId, long currentTime) {
        List<TimeWindow> list = new ArrayList<>();

        String sql = "SELECT * FROM timeWindows WHERE reactionId=" + reactionId + " AND startTime<" + currentTime + " AND endTime>" + currentTime;

        Database db = DatabaseProvider.getProximityDatabase();
        Cursor cursor = db.rawQuery(sql);

        try {
            if (cursor.moveToFirst()) {
                do {
                    TimeWindow timeWindow;
                    if (cursor == null) {
                        timeWindow = null;
                    } else {
                        timeWindow = new TimeWindow();

                        timeWindow.id = cursor.getLong(cursor.getColumnIndex("id"));
                        timeWindow.reactionId = cursor.getLong(cursor.getColumnIndex("reactionId"));
                        timeWindow.startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
                        timeWindow.endTime = cursor.getLong(cursor.getColumnIndex("endTime"));
                        timeWindow.displayCount = cursor.getInt(cursor.getColumnIndex("count"));
                        timeWindow.maxDisplays = cursor.getInt(cursor.getColumnIndex("maxDisplays"));
                    }
                    list.add(timeWindow);
                } while (cursor.moveToNext());
            }

        } catch (SQLiteException e) {
            //Do Nothing
        } finally {
            cursor.close();
        }

        return list;
    }
}
