/*
 * Holds one proximity reaction and moves it between server JSON, the reactions SQLite table and
 * report JSON. populateFromJson fills a Reaction from server data, records each group link through
 * GroupReaction.link and saves each valid time window as it parses it. fromCursor rebuilds a
 * Reaction from a row. toContentValues and toUpdateValues produce rows for writing, and
 * getReactionsForGroup reads the reactions linked to a group through the group_reaction table.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reaction extends ProximityModel {
    private final static String TAG = Reaction.class.getSimpleName();

    /**
     * Counts each Reaction constructed in the process; it is static and is never decremented.
     */
    public static int instanceCount = 0;

    /**
     * Reaction kind. The label is the text held in the mode key and column, matched
     * case-insensitively, so "live message" maps to msglive; null or unmatched text gives unknown.
     */
    public static enum Type {
        message("Message"),
        msglive("Live Message"),
        unknown("null");

        private String label;

        Type(String label) {
            this.label = label;
        }

        public static Type fromLabel(String label) {
            if (label != null) {
                for (Type type : values()) {
                    if (label.equalsIgnoreCase(type.label)) {
                        return type;
                    }
                }
            }
            return unknown;
        }
    }

    public long id;
    public String name;
    public Type type;
    /**
     * Milliseconds after populateFromJson, which multiplies the JSON seconds by 1000; fromCursor
     * uses the stored value as it is.
     */
    public int interval;

    public long reactionsGroupId;
    public String content;
    public String richContent;
    public String intent;
    public List<Long> groupIds;

    public boolean isRemoved;
    /**
     * Not set by populateFromJson and left out of the update values, so its value comes only from
     * the table.
     */
    public long timestamp;

    public Reaction() {
        super();
        instanceCount++;
        new StringBuilder("Created new Reaction object. Total count = ").append(instanceCount);
    }

    public static Reaction fromJson(JSONObject json) {
        // A fresh TimeWindow is passed in so that the time windows can be parsed into it.
        return populateFromJson(new Reaction(), new TimeWindow(), json);
    }

    /**
     * Returns null when json is null. The type comes from the mode key, a missing
     * reactions_group_id reads as 0, and missing strings read as empty. id is set first because
     * the group links and time windows use it.
     */
    public static Reaction populateFromJson(Reaction reaction, TimeWindow timeWindow, JSONObject json) {
        if (json == null) return null;

        reaction.id = json.optLong("id", -1);
        reaction.name = json.optString("name", "Unknown");
        reaction.type = Type.fromLabel(json.optString("mode"));
        reaction.interval = json.optInt("interval")*1000;
        reaction.reactionsGroupId = json.optLong("reactions_group_id");
        reaction.content = json.optString("content");
        reaction.richContent = json.optString("richContent");
        reaction.intent = json.optString("intent");

        List<Long> groupIds = new ArrayList<>();
        JSONArray array = json.optJSONArray("groupIds");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // A non-numeric entry falls back to 1, and an entry of -1 is skipped without a
                // link.
                long groupId = array.optLong(i, 1L);
                if (groupId != -1) {
                    groupIds.add(groupId);
                    GroupReaction.link(reaction.id, groupId);
                }
            }
        }
        reaction.groupIds = groupIds;

        reaction.isRemoved = json.optBoolean("isRemoved", false);

        JSONArray windows = json.optJSONArray("timeWindows");
        if (windows != null) {
            for (int i = 0; i < windows.length(); i++) {
                // The window returned by each call is passed into the next one, so each window is
                // saved before the next entry is parsed. A null result or a window with id -1 is
                // not saved.
                timeWindow = TimeWindow.fromJson(timeWindow, windows.optJSONObject(i), reaction.id);
                if (timeWindow != null && timeWindow.id != -1) {
                    ProximityModel.saveWithoutTimestamp(timeWindow);
                }
            }
        }

        return reaction;
    }

    /**
     * Reads the current row; the caller moves and closes the cursor. The type comes from the mode
     * column, and isRemoved is not read.
     */
    private static Reaction fromCursor(Cursor cursor) {
        if (cursor == null) return null;
        Reaction react = new Reaction();
        react.id = cursor.getLong(cursor.getColumnIndex("id"));
        react.name = cursor.getString(cursor.getColumnIndex("name"));
        react.type = Type.fromLabel(cursor.getString(cursor.getColumnIndex("mode")));
        react.interval = cursor.getInt(cursor.getColumnIndex("interval"));
        react.reactionsGroupId = cursor.getLong(cursor.getColumnIndex("reactions_group_id"));
        react.content = cursor.getString(cursor.getColumnIndex("content"));
        react.richContent = cursor.getString(cursor.getColumnIndex("richContent"));
        react.intent = cursor.getString(cursor.getColumnIndex("intent"));
        react.groupIds = ProximityModel.splitIds(cursor.getString(cursor.getColumnIndex("groupIds")));
        react.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
        return react;
    }

    @Override
    protected String getTableName() {
        return "reactions";
    }

    @Override
    protected String getIdColumn() {
        return "id";
    }

    @Override
    public JSONObject toReportJson(Location location) {
        JSONObject result = new JSONObject();

        try {
            result.put("id", id);
            result.put("deviceId", PreferencesManager.getGlobalPreferences().getDeviceId());
            // The timestamp is sent in whole seconds, and a null location is reported as three
            // zeros. On a JSONException the partly built object is still returned.
            result.put("timestamp", timestamp/1000);
            if (location != null) {
                result.put("geoLat", location.getLatitude());
                result.put("geoLon", location.getLongitude());
                result.put("geoAccuracy", location.getAccuracy());
            } else {
                result.put("geoLat", 0);
                result.put("geoLon", 0);
                result.put("geoAccuracy", 0);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create group report, id: "+id);
            e.printStackTrace();
        }

        return result;
    }

    /**
     * These column names must match the ones read in fromCursor.
     */
    public static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append("reactions").append("(");
        sb.append("id INTEGER PRIMARY KEY,");
        sb.append("name TEXT,");
        sb.append("mode TEXT,");
        sb.append("interval INTEGER,");

        sb.append("reactions_group_id INTEGER,");
        sb.append("content TEXT,");
        sb.append("richContent TEXT,");
        sb.append("intent TEXT,");
        sb.append("groupIds TEXT,");

        sb.append("timestamp INTEGER");
        sb.append(")");
        return sb.toString();
    }


    @Override
    protected ContentValues toContentValues() {
        ContentValues value = new ContentValues();

        value.put("id", id);
        value.put("name", name);
        // type must be non-null here; both parsers set it through fromLabel, which never returns
        // null.
        value.put("mode", type.label);
        value.put("interval", interval);

        value.put("reactions_group_id", reactionsGroupId);
        value.put("content", content);
        value.put("richContent", richContent);
        value.put("intent", intent);
        value.put("groupIds", joinIds(groupIds));

        value.put("isRemoved", isRemoved);
        value.put("timestamp", timestamp);
        return value;
    }

    @Override
    protected ContentValues toUpdateValues() {
        ContentValues values = toContentValues();
        // Only timestamp is dropped, so a row updated with these values keeps its stored
        // timestamp.
        values.remove("timestamp");
        return values;
    }


    @Override
    public boolean equals(Object o) {
        try {
            if (o instanceof Reaction) {
                return id == ((Reaction) o).id;
            } else if (o instanceof Long) {
                return id == ((Long) o).longValue();
            } else if (o instanceof String) {
                return id == Long.valueOf((String) o).longValue();
            }
        } catch (Exception e) {
            // ignore
        }
        return super.equals(o);
    }



    /**
     * Two-step lookup: reaction ids come from group_reaction, then each row is read from
     * reactions. An exception ends the scan, and the reactions gathered so far are returned.
     */
    public static List<Reaction> getReactionsForGroup(long groupId) {


        List<Reaction> list = new ArrayList<>();
        Database dataBase = DatabaseProvider.getProximityDatabase();

        Cursor cursor = dataBase.rawQuery("SELECT "+"reaction_id"+" FROM "+"group_reaction"+
                " WHERE "+ "group_id"+" = "+groupId);

        try {
            if (cursor.moveToFirst()) {
                do {
                    Cursor reaction = dataBase.rawQuery("SELECT * FROM "+"reactions"+" WHERE "+"id"+" = "
                            + cursor.getLong(cursor.getColumnIndex("reaction_id")));
                    try {
                        if (reaction.moveToFirst()) {
                            Reaction react = fromCursor(reaction);
                            if (react != null) {
                                list.add(react);
                            }
                        }
                    } finally {
                        // The inner cursor is closed on every path, and the outer one is closed in
                        // the finally below.
                        reaction.close();
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return list;
    }
}
