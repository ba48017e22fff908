/*
 * Holds a reaction group (its name, interval, interval start, display cap and fire count),
 * persisted in the reactions_groups table. fromJson fills a caller-supplied object from server
 * JSON, ProximityModel's save methods write it through upsert, and findById reads one row back
 * into a new object.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;

import org.json.JSONObject;

public class ReactionsGroups extends ProximityModel{

    private static final String logTag5 = ReactionsGroups.class.getSimpleName();
    public static int count = 0;

    public long id;
    public String name;
    public long interval;
    public long intervalStart;
    public int maxDisplays;
    public int firedCount;

    public ReactionsGroups() {
        super();
        count++;
        new StringBuilder("Created new ReactionsGroups object. Total count = ").append(count);
    }

    /**
     * Fills and returns the object passed in, or returns null when json is null. A missing id,
     * interval or max_displays becomes -1, and a missing name becomes "Unknown". intervalStart and
     * firedCount are not read from the JSON, so they keep whatever the passed object already held.
     */
    public static ReactionsGroups fromJson(ReactionsGroups reactionsGroups, JSONObject json) {
        ReactionsGroups g;

        if (json == null) {
            g = null;
        } else {
            g = reactionsGroups;

            g.id = json.optLong("id", -1);
            g.name = json.optString("name", "Unknown");
            g.interval = json.optLong("interval", -1);
            g.maxDisplays = json.optInt("max_displays", -1);
        }
        return g;
    }

    public static String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + "reactions_groups" +
                "(" +
                "id INTEGER PRIMARY KEY," +
                "name STRING," +
                "interval INTEGER," +
                "interval_start INTEGER," +
                "max_displays INTEGER," +
                "fired_count INTEGER" +
                ")";
    }

    /**
     * isRemoved is always false here, so upsert never deletes a group row; it only updates or
     * inserts.
     */
    @Override
    protected ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("id", id);
        cv.put("name", name);
        cv.put("interval", interval);
        cv.put("interval_start", intervalStart);
        cv.put("max_displays", maxDisplays);
        cv.put("fired_count", firedCount);
        cv.put("isRemoved", false);

        return cv;
    }

    @Override
    protected ContentValues toUpdateValues() {
        return toContentValues(); // There is no time stamp column in this group object
    }

    @Override
    protected String getTableName() {
        return "reactions_groups";
    }

    @Override
    protected String getIdColumn() {
        return "id";
    }

    @Override
    public JSONObject toReportJson(Location location) {
        // Groups add nothing to reports; callers get an empty object, not null.
        return new JSONObject();
    }

    /**
     * Builds the query by concatenating the numeric id. Because id is the primary key, at most one
     * row matches, and the result is null when none does. If reading a column throws, the
     * exception is printed and whatever object was built so far is returned.
     */
    public static ReactionsGroups findById(long id) {

        String sql = "SELECT * FROM reactions_groups WHERE id = " + id;

        Database db = DatabaseProvider.getProximityDatabase();
        Cursor cursor = db.rawQuery(sql);

        ReactionsGroups reactionsGroups = null;
        try {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor == null) {
                        reactionsGroups = null;
                    } else {

                        reactionsGroups = new ReactionsGroups();

                        reactionsGroups.id = cursor.getLong(cursor.getColumnIndex("id"));
                        reactionsGroups.name = cursor.getString(cursor.getColumnIndex("name"));
                        reactionsGroups.interval = cursor.getLong(cursor.getColumnIndex("interval"));
                        reactionsGroups.intervalStart = cursor.getLong(cursor.getColumnIndex("interval_start"));
                        reactionsGroups.maxDisplays = cursor.getInt(cursor.getColumnIndex("max_displays"));
                        reactionsGroups.firedCount = cursor.getInt(cursor.getColumnIndex("fired_count"));
                    }
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            cursor.close();
        }

        return reactionsGroups;
    }
}
