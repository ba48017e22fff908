/*
 * Models a proximity trigger rule of beacon, geofence or Lisnr tone type with an entry, exit or
 * loiter mode, stored in the rules table. Rules arrive as JSON through fromJson, are written
 * through ProximityModel's upsert, and are read back with fromCursor in getAll, findById and
 * findByToneId. getAll keeps only the rules that pass isValid. toReportJson builds a rule's report
 * payload, adding device, user and location data from preferences and a Location.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Rule extends ProximityModel {

    /**
     * fromString matches labels case-insensitively, and the same labels are written to the mode
     * column, so each mode survives a database round trip. unknown's label is the text "null", and
     * any unmatched or null input also maps to unknown.
     */
    public enum Mode {
        entry("ENTRY"),
        exit("EXIT"),
        loiter("loiter"),
        unknown("null");

        private String label;

        Mode(String label) {
            this.label = label;
        }

        public static Mode fromString(String modeString) {
            if (modeString != null) {
                for (Mode mode : Mode.values()) {
                    if (modeString.equalsIgnoreCase(mode.label)) {
                        return mode;
                    }
                }
            }
            return unknown;
        }
    }

    /**
     * Uses the same scheme as Mode: "geofence" or "GEOFENCE" gives geo. Anything unmatched,
     * including the empty string optString returns for a missing JSON key, gives unknown.
     */
    public enum Type {
        beacon("Beacon"),
        geo("Geofence"),
        lisnr("Lisnr"),
        unknown("null");

        private String label;

        Type(String label) {
            this.label = label;
        }

        public static Type fromString(String typeString) {
            if (typeString != null) {
                for (Type type : Type.values()) {
                    if (typeString.equalsIgnoreCase(type.label)) {
                        return type;
                    }
                }
            }
            return unknown;
        }
    }

    private static final String logTag4 = Rule.class.getSimpleName();
    public static int count = 0;

    public long id;

    public String name;
    public long placementId;
    public Type type;
    public Mode mode;
    public double latitude;
    public double longitude;
    public String uuid;
    public int major;
    public int minor;
    public double radius;
    public long loiterInterval;
    /**
     * Held in milliseconds. fromJson does not set it, and toReportJson sends it as seconds.
     */
    public long timestamp;
    public boolean removed; //TODO: not actually mapped to the database, only so that POJO can indicate removal
    /**
     * Must be non-null for a lisnr rule to pass isValid, and it is the lookup key of findByToneId.
     */
    public String toneId;
    /**
     * Not read from JSON or from the table, so only a value a caller assigns reaches toReportJson.
     */
    public int rssi;


    public Rule() {
        super();
        count++;
        new StringBuilder("Created new Rule object. Total count = ").append(count);
    }

    @Override
    protected String getTableName() {
        return "rules";
    }

    @Override
    protected String getIdColumn() {
        return "id";
    }

    /**
     * Fills and returns the passed rule, or returns null for null json. Afterwards type and mode
     * are never null, because fromString falls back to unknown, and toContentValues depends on
     * that. A missing tone_id leaves toneId null rather than empty. timestamp and rssi keep their
     * prior values.
     */
    public static Rule fromJson(Rule rule, JSONObject json) {
        Rule unpackedRule;
        if (json == null) {
            unpackedRule = null;
        } else {
            unpackedRule = rule;

            unpackedRule.id = json.optLong("id", -1);
            unpackedRule.name = json.optString("name", "Unknown");
            unpackedRule.placementId = json.optLong("placementID");
            unpackedRule.type = Type.fromString(json.optString("type"));
            unpackedRule.mode = Mode.fromString(json.optString("mode"));
            unpackedRule.latitude = json.optDouble("latitude");
            unpackedRule.longitude = json.optDouble("longitude");
            unpackedRule.uuid = json.optString("uuid");
            unpackedRule.major = json.optInt("major");
            unpackedRule.minor = json.optInt("minor");
            unpackedRule.radius = json.optDouble("radius");
            // For example, 30 becomes 30000.
            unpackedRule.loiterInterval = json.optLong("loiterInterval") * 1000; // data is coming in seconds
            unpackedRule.removed = json.optBoolean("isRemoved", false);
            unpackedRule.toneId = json.optString("tone_id", null);
        }
        return unpackedRule;
    }

    /**
     * Expects the cursor to sit on a row of the rules table. removed and rssi stay at false and 0
     * because the table has no columns for them.
     */
    private static Rule fromCursor(Cursor cursor) {
        Rule unpackedRule;
        if (cursor == null) {
            unpackedRule = null;
        } else {

            unpackedRule = new Rule();

            unpackedRule.id = cursor.getLong(cursor.getColumnIndex("id"));
            unpackedRule.name = cursor.getString(cursor.getColumnIndex("name"));
            unpackedRule.placementId = cursor.getLong(cursor.getColumnIndex("placementID"));
            unpackedRule.type = Type.fromString(cursor.getString(cursor.getColumnIndex("type")));
            unpackedRule.mode = Mode.fromString(cursor.getString(cursor.getColumnIndex("mode")));
            unpackedRule.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
            unpackedRule.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
            unpackedRule.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            unpackedRule.major = cursor.getInt(cursor.getColumnIndex("major"));
            unpackedRule.minor = cursor.getInt(cursor.getColumnIndex("minor"));
            unpackedRule.radius = cursor.getDouble(cursor.getColumnIndex("radius"));
            unpackedRule.loiterInterval = cursor.getLong(cursor.getColumnIndex("loiterInterval"));
            unpackedRule.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            unpackedRule.toneId = cursor.getString(cursor.getColumnIndex("tone_id"));
        }
        return unpackedRule;
    }

    @Override
    public JSONObject toReportJson(Location location) {
        JSONObject json = new JSONObject();

        try {
            json.put("id", this.id);
            json.put("deviceId", PreferencesManager.getGlobalPreferences().getDeviceId());
            // For example, 1500000 ms is sent as 1500; integer division drops any remainder.
            json.put("timestamp", this.timestamp / 1000);// data is saved in milliseconds

            if (location != null) {
                json.put("geoLat", location.getLatitude());
                json.put("geoLon", location.getLongitude());
                json.put("geoAccuracy", location.getAccuracy());
            } else {
                json.put("geoLat", 0);
                json.put("geoLon", 0);
                json.put("geoAccuracy", 0);
            }

            // A user id of -1 means there is no user. org.json's put with a null value removes the
            // key, so such a report has no userId entry at all.
            if (PreferencesManager.getUserPreferences().getUserId() == -1) {
                json.put("userId", null);
            } else {
                json.put("userId", PreferencesManager.getUserPreferences().getUserId());
            }

            json.put("rssi", this.rssi);
            json.put("thirdPartyID", PreferencesManager.getGlobalPreferences().getThirdPartyId());

        } catch (JSONException e) {
            Log.e(logTag4, "Failed to create group report, id: " + this.id);
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Reading the labels requires type and mode to be non-null. upsert consumes isRemoved and
     * strips it before the write.
     */
    @Override
    protected ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("id", id);
        cv.put("name", name);
        cv.put("placementID", placementId);
        cv.put("type", type.label);
        cv.put("mode", mode.label);
        cv.put("latitude", latitude);
        cv.put("longitude", longitude);
        cv.put("uuid", uuid);
        cv.put("major", major);
        cv.put("minor", minor);
        cv.put("radius", radius);
        cv.put("loiterInterval", loiterInterval);
        cv.put("isRemoved", removed);
        cv.put("timestamp", timestamp);
        cv.put("tone_id", toneId);

        return cv;
    }

    @Override
    protected ContentValues toUpdateValues() {
        ContentValues cv = toContentValues();
        cv.remove("timestamp");
        return cv;
    }

    public static String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + "rules" +
                "(" +
                "id INTEGER PRIMARY KEY," +
                "name TEXT," +
                "placementID INTEGER," +
                "type TEXT," +
                "mode TEXT," +
                "latitude REAL," +
                "longitude REAL," +
                "uuid STRING," +
                "major INTEGER," +
                "minor INTEGER," +
                "radius INTEGER," +
                "loiterInterval INTEGER," +
                "timestamp INTEGER," +
                "tone_id TEXT" +
                ")";
    }

    /**
     * Reads every row and keeps only those that pass isValid. An SQLiteException ends the read and
     * returns the rules gathered so far, which may be an empty list.
     */
    public static List<Rule> getAll() {
        List<Rule> list = new ArrayList<>();

        String sql = "SELECT * FROM rules";

        Database db = DatabaseProvider.getProximityDatabase();
        Cursor cursor = db.rawQuery(sql);

        try {
            if (cursor.moveToFirst()) {
                do {
                    Rule rule = fromCursor(cursor);
                    if (isValid(rule)) {
                        list.add(rule);
                    }
                } while (cursor.moveToNext());
            }

        } catch (SQLiteException e) {
            //Do Nothing
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Checks the field each type depends on. A beacon uuid must be 32 hex digits once dashes are
     * removed, so a 36-character uuid with four dashes qualifies. A geofence fails if its latitude
     * or longitude is exactly 0, a lisnr rule needs a toneId, and an unknown type always fails.
     */
    public static boolean isValid(Rule rule) {
        boolean outcome = false;
        if (rule.type == Type.beacon) {
            // Check the uuid for length and contents
            String uuid = rule.uuid;
            uuid = uuid.replace("-", "");

            if (uuid.length() != 32) {
                outcome = false;
                new StringBuilder("Rule ").append(rule.id).append(" has a uuid with an invalid length");
                new StringBuilder("Rule: ").append(rule.name).append(" has a uuid with an invalid length");
                return outcome;
            }

            if (!uuid.matches("[0-9a-fA-F]+")) {
                outcome = false;
                new StringBuilder("Rule ").append(rule.id).append(" has a uuid that contains invalid characters");
                new StringBuilder("Rule: ").append(rule.name).append(" has a uuid with invalid characters");
                return outcome;
            }

        } else if (rule.type == Type.geo) {
            // If latitude or longitude are 0, then they are not valid
            if (rule.latitude == 0 || rule.longitude == 0) {
                outcome = false;
                return outcome;
            }

        } else if (rule.type == Type.lisnr) {
            // If the toneId is null, then we are not valid
            if (rule.toneId == null) {
                outcome = false;
                return outcome;
            }

        } else {
            // If we don't have a valid enum type then just default the outcome to be false.
            outcome = false;
            return outcome;
        }

        // Anything that made it this far is good
        outcome = true;
        return outcome;
    }

    /**
     * Compares by id against another Rule, a Long, or a String that parses to the same number, so
     * rule 42 equals 42L and "42". Anything else, including an unparsable string, falls back to
     * identity comparison.
     */
    @Override
    public boolean equals(Object object) {
        if (object instanceof Rule) {
            return this.id == ((Rule) object).id;

        } else if (object instanceof Long) {
            return this.id == ((long) object);

        } else if (object instanceof String) {
            try {
                return this.id == Long.valueOf((String) object);
            } catch (Exception e) {
                //do nothing
            }
        }
        return super.equals(object);
    }

    /**
     * id is the primary key, so at most one row matches, and the result is null when none does.
     * Exceptions raised while reading are printed, not thrown.
     */
    public static Rule findById(long id) {

        String sql = "SELECT * FROM rules WHERE id = " + id;

        Database db = DatabaseProvider.getProximityDatabase();
        Cursor cursor = db.rawQuery(sql);

        Rule rule = null;
        try {
            if (cursor.moveToFirst()) {
                do {
                    rule = fromCursor(cursor);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            cursor.close();
        }

        return rule;
    }

    /**
     * The tone id is passed as a bound parameter. When several rules share a tone id, the loop
     * keeps the last row returned, and the query sets no order.
     */
    public static Rule findByToneId(String toneId) {

        // A null tone id never matches a row
        if (toneId == null) {
            return null;
        }

        String sql = "SELECT * FROM rules WHERE tone_id = ?";

        Database db = DatabaseProvider.getProximityDatabase();
        Cursor cursor = db.query(sql, new String[]{toneId});

        Rule rule = null;
        try {
            if (cursor.moveToFirst()) {
                do {
                    rule = fromCursor(cursor);
                } while (cursor.moveToNext());
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            cursor.close();
        }

        return rule;
    }
}
