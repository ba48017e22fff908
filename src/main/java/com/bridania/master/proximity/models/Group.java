/*
 * Holds one group of proximity rules and moves it between server JSON, the groups SQLite table and
 * report JSON. fromJson fills a Group from server data and records each rule link through
 * RuleGroup.link, and fromCursor rebuilds one from a table row. toContentValues and toUpdateValues
 * produce rows for writing. The fields from firedRuleIds to startGeoAcc track progress at run
 * time; they are stored in the table but are not taken from JSON. getGroupsForRule finds the
 * groups linked to a rule through the rule_group table.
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

public class Group extends ProximityModel {
    private final static String TAG = Group.class.getSimpleName();

    /**
     * Counts each Group constructed in the process; it is static and is never decremented.
     */
    public static int instanceCount = 0;

    /**
     * Combination mode of the group; each constant's label is the text stored in the mode column
     * and read from the mode key.
     */
    public static enum Mode {
        and("AND"),
        or("OR"),
        sequence("SEQ"),
        unknown("NULL");

        private String label;
        Mode(String label) {
            this.label = label;
        }
        /**
         * Matching is case-insensitive, so "seq" gives sequence. A null or unmatched label gives
         * unknown, so the result is never null.
         */
        public static Mode fromLabel(String label) {
            if (label != null) {
                for (Mode mode : values()) {
                    if (label.equalsIgnoreCase(mode.label)) {
                        return mode;
                    }
                }
            }
            return unknown;
        }
    }

    public long id;
    public String name;
    public Mode mode;
    /**
     * Milliseconds: fromJson multiplies the JSON seconds by 1000, and the table stores that value.
     */
    public long interval;

    /**
     * Ordered rule ids; hasRule reads them by position, while firedRuleIds holds the ones already
     * matched.
     */
    public List<Long> ruleIds;
    public List<Long> firedRuleIds;

    public boolean isRemoved;
    public long lastReactionTime;

    /**
     * Both are -1 until set; report timestamps divide them by 1000.
     */
    public long startTime = -1;
    public long finishTime = -1;
    public double startGeoLat;
    public double startGeoLon;
    public float startGeoAcc;

    public Group() {
        super();

        instanceCount++;
        new StringBuilder("Created new GROUP object. Total count = ").append(instanceCount);
    }

    /**
     * Fills the given group instead of creating one, and returns null without touching it when
     * json is null. id is set before the rule loop because each link uses it. A missing interval
     * reads as 0; for example, 30 gives 30000.
     */
    public static Group fromJson(Group group, JSONObject json) {
        if (json == null) return null;
        group.id = json.optLong("id", -1);
        group.name = json.optString("name", "Unknown");
        group.mode = Mode.fromLabel(json.optString("mode"));
        group.interval = json.optInt("interval")*1000;

        List<Long> ruleIds = new ArrayList<>();
        JSONArray array = json.optJSONArray("ruleIds");
        if (array != null && array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
                // A non-numeric entry falls back to 1, and an entry of -1 is skipped without a
                // link.
                long ruleId = array.optLong(i, 1L);
                if (ruleId != -1) {
                    ruleIds.add(ruleId);
                    RuleGroup.link(group.id, ruleId);
                }
            }
        }
        group.ruleIds = ruleIds;

        group.isRemoved = json.optBoolean("isRemoved", false);

        return group;
    }

    /**
     * Reads the row at the cursor's current position; the caller positions and closes the cursor.
     * isRemoved is not read here and stays false.
     */
    private static Group fromCursor(Cursor cursor) {
        if (cursor == null) return null;
        Group group = new Group();
        group.id = cursor.getLong(cursor.getColumnIndex("id"));
        group.name = cursor.getString(cursor.getColumnIndex("name"));
        group.mode = Mode.fromLabel(cursor.getString(cursor.getColumnIndex("mode")));
        // Read as stored, already in milliseconds, so no scaling is applied here.
        group.interval = cursor.getLong(cursor.getColumnIndex("interval"));
        group.ruleIds = splitIds(cursor.getString(cursor.getColumnIndex("ruleIds")));
        group.firedRuleIds = splitIds(cursor.getString(cursor.getColumnIndex("firedRuleIds")));
        group.lastReactionTime = cursor.getLong(cursor.getColumnIndex("lastReactionTime"));
        group.startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
        group.finishTime = cursor.getLong(cursor.getColumnIndex("finishTime"));
        group.startGeoLat = cursor.getDouble(cursor.getColumnIndex("startGeoLat"));
        group.startGeoLon = cursor.getDouble(cursor.getColumnIndex("startGeoLon"));
        group.startGeoAcc = cursor.getFloat(cursor.getColumnIndex("startGeoAcc"));
        return group;
    }

    @Override
    protected String getTableName() {
        return "groups";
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

            JSONObject startJson = new JSONObject();
            JSONObject finishJson = new JSONObject();

            startJson.put("timestamp", startTime/1000);
            finishJson.put("timestamp", finishTime/1000);

            // OR groups report the given location for both start and finish; other modes report
            // the stored start position at start and the given location at finish.
            if (mode == Mode.or) {
                putLocation(startJson, location);
                putLocation(finishJson, location);

            } else {
                putGeoLocation(startJson, startGeoLat, startGeoLon, startGeoAcc);
                putLocation(finishJson, location);
            }

            result.put("start", startJson);
            result.put("finish", finishJson);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create group report, id: "+id);
            e.printStackTrace();
        }

        new StringBuilder("Group ").append(name).append(" Log: ").append(result.toString());

        return result;
    }

    private void putLocation(JSONObject json, Location location) {
        if (location == null) {
            // With no location, all three values are written as 0.
            putGeoLocation(json, 0, 0, 0);
        } else {
            putGeoLocation(json, location.getLatitude(), location.getLongitude(), location.getAccuracy());
        }
    }

    private void putGeoLocation(JSONObject json, double latitude, double longitude, float accuracy) {
        try {
            json.put("geoLat", latitude);
            json.put("geoLon", longitude);
            json.put("geoAccuracy", accuracy);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create group location report, id: "+id);
            e.printStackTrace();
        }
    }

    @Override
    protected ContentValues toContentValues() {
        ContentValues value = new ContentValues();

        value.put("id", id);
        value.put("name", name);
        // mode must be non-null here; fromJson and fromCursor both set it through fromLabel, which
        // never returns null.
        value.put("mode", mode.label);
        value.put("interval", interval);
        value.put("ruleIds", joinIds(ruleIds));
        // A null list is stored as SQL NULL instead of being passed to joinIds.
        value.put("firedRuleIds", firedRuleIds == null ? null : joinIds(firedRuleIds));
        value.put("isRemoved", isRemoved);
        value.put("lastReactionTime", lastReactionTime);

        value.put("startTime", startTime);
        value.put("finishTime", finishTime);
        value.put("startGeoLat", startGeoLat);
        value.put("startGeoLon", startGeoLon);
        value.put("startGeoAcc", startGeoAcc);

        return value;
    }

    @Override
    public ContentValues toUpdateValues() {
        // Starts from the full set and drops the run-time tracking columns. A row updated with
        // these values therefore keeps its stored firedRuleIds, lastReactionTime, times and start
        // position.
        ContentValues value = toContentValues();
        value.remove("firedRuleIds");
        value.remove("lastReactionTime");
        value.remove("startTime");
        value.remove("finishTime");
        value.remove("startGeoLat");
        value.remove("startGeoLon");
        value.remove("startGeoAcc");
        return value;
    }

    /**
     * These column names must match the ones read in fromCursor.
     */
    public static String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ").append("groups").append("(");
        sb.append("id INTEGER PRIMARY KEY,");
        sb.append("name TEXT,");
        sb.append("mode TEXT,");
        sb.append("interval INTEGER,");
        sb.append("ruleIds TEXT,");
        sb.append("firedRuleIds TEXT,");
        sb.append("lastReactionTime INTEGER,");
        sb.append("startTime INTEGER,");
        sb.append("finishTime INTEGER,");
        sb.append("startGeoLat DOUBLE,");
        sb.append("startGeoLon DOUBLE,");
        sb.append("startGeoAcc REAL");
        sb.append(")");
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        try {
            if (o instanceof Group) {
                return id == ((Group) o).id;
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

    // True when ruleId is the next rule expected after the ones already fired
    public final boolean hasRule(long ruleId) {
        try {
            // The Long from the list is unboxed for ==, so the values compare numerically. For
            // example, ruleIds [4, 7, 9] with one fired rule gives true only for 7. Any exception,
            // such as a null list or an index past the end once every rule has fired, gives false.
            return ruleIds.get(firedRuleIds.size())==ruleId;
        }catch(Exception e)
        {
            return false;
        }
    }

    /**
     * Two-step lookup: the rule_group table gives the group ids for the rule, then each id is read
     * from groups. An exception stops the loop, and the groups collected so far are returned.
     */
    public static List<Group> getGroupsForRule(long ruleId) {

        List<Group> list = new ArrayList<>();
        Database dataBase = DatabaseProvider.getProximityDatabase();

        Cursor cursor = dataBase.rawQuery("SELECT "+"group_id"+" FROM "+"rule_group"+
                " WHERE "+ "rule_id"+" = "+ruleId);

        try {
            if (cursor.moveToFirst()) {
                do {
                    Cursor group = dataBase.rawQuery("SELECT * FROM "+"groups"+" WHERE "+"id"+" = "
                            + cursor.getLong(cursor.getColumnIndex("group_id")));
                    try {
                        if (group.moveToFirst()) {
                            Group grp = fromCursor(group);
                            if (grp != null) {
                                list.add(grp);
                            }
                        }
                    } finally {
                        if (group != null) {
                            group.close();
                        }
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
