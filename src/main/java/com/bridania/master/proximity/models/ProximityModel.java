/*
 * Base for proximity records that each map to one table in the proximity database. Subclasses
 * supply a table name, an id column and two ContentValues views of themselves. save and
 * saveWithoutTimestamp pass one of those views to upsert, which uses the id and an isRemoved flag
 * to choose between insert, update and delete. Helpers convert comma-joined id lists and read JSON
 * times given in seconds as milliseconds.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class ProximityModel {

    private static final String logTag = ProximityModel.class.getSimpleName();

    protected abstract String getTableName();

    protected abstract String getIdColumn();

    public abstract JSONObject toReportJson(Location location);

    protected abstract ContentValues toContentValues();

    protected abstract ContentValues toUpdateValues();


    /**
     * Joins the ids with commas and no spaces, so [3, 7, 9] gives "3,7,9". An empty list gives an
     * empty string, which splitIds turns back into an empty list.
     */
    protected static String joinIds(List<Long> idList) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < idList.size(); i++) {
            ids.append(idList.get(i));
            if (i + 1 < idList.size()) {
                ids.append(',');
            }
        }
        return ids.toString();
    }

    /**
     * A null or empty string gives an empty list. Otherwise each comma-separated piece must parse
     * as a long: "3,7" gives [3, 7], and a piece with spaces or letters throws
     * NumberFormatException.
     */
    protected static List<Long> splitIds(String ids) {
        List<Long> ruleIdList = new ArrayList<>();

        if (ids != null && !"".equalsIgnoreCase(ids)) {
            String[] ruleIdArray = ids.split(",");
            for (String ruleIdStr : ruleIdArray) {
                ruleIdList.add(Long.valueOf(ruleIdStr));
            }
        }
        return ruleIdList;
    }

    public static void save(ProximityModel model) {
        Database database = DatabaseProvider.getProximityDatabase();
        String table = model.getTableName();
        String idColumn = model.getIdColumn();
        ContentValues cv = model.toContentValues();
        upsert(database, table, idColumn, cv);
    }

    /**
     * Writes toUpdateValues instead of toContentValues. Rule leaves out timestamp and TimeWindow
     * leaves out count, so an update keeps those stored columns as they were.
     */
    public static void saveWithoutTimestamp(ProximityModel model) {
        Database database = DatabaseProvider.getProximityDatabase();
        String table = model.getTableName();
        String idColumn = model.getIdColumn();
        ContentValues cv = model.toUpdateValues();
        upsert(database, table, idColumn, cv);
    }

    /**
     * Only the table name is taken from the model. Its id is not used, and the selection passed is
     * null.
     */
    public static void delete(ProximityModel model) {
        Database db = DatabaseProvider.getProximityDatabase();
        String table = model.getTableName();
        db.delete(table, null);
    }

    /**
     * An existing row flagged as removed is deleted, and any other existing row is updated. A
     * missing row is inserted unless it is flagged as removed, in which case nothing is written.
     */
    private static void upsert(Database database, String table, String idColumn, ContentValues cv) {

        // Check to see if the object has a remove flag on it
        boolean deleteFlag = false;
        // The flag is read from cv, so each subclass's values must include isRemoved. It is
        // stripped before writing because none of the rules, timeWindows or reactions_groups
        // tables declares that column.
        boolean convertedValue = cv.getAsBoolean("isRemoved");
        if (convertedValue) {
            deleteFlag = true;
        }
        cv.remove("isRemoved");

        // If the id entry is missing or unreadable, the error is logged and the lookup goes ahead
        // with id 0.
        long itemId = 0;
        try {
            itemId = cv.getAsLong(idColumn);
        } catch (Exception e) {
            Log.e(logTag, table + " " + idColumn + " caused an error");
            e.printStackTrace();
        }

        String selection = idColumn + "= ?";
        String sql = "SELECT * FROM " + table + " WHERE " + selection;
        Cursor cursor = database.query(sql, new String[]{String.valueOf(itemId)});

        boolean exists = false;

        // An SQLiteException here is ignored and the row is treated as absent, which leads to an
        // insert.
        try {
            exists = cursor.moveToFirst();

        } catch (SQLiteException ignored) {

        } finally {
            cursor.close();
        }

        if (exists) {

            if (deleteFlag) {// We need to drop this record
                database.delete(table, selection, new String[]{String.valueOf(itemId)});

            } else {// This record exists, so we should update it

                // Update the record using the idColumn (what the table uses as the primary key for lookups)
                // with the provided id.
                database.update(table, cv, idColumn + "=" + itemId);
            }

        } else {
            if (!deleteFlag) {
                database.insert(table, cv);// This record does not exists so we want to create it inside the local store
            }
        }

    }

    /**
     * Scales the value to milliseconds only when it differs from the default. So {"startTime": 90}
     * gives 90000, while a missing key returns defaultVal unscaled, which keeps Long.MAX_VALUE
     * from overflowing. A stored value equal to the default is also left unscaled.
     */
    public static long optMillis(JSONObject json, String key, long defaultVal) {
        long seconds = json.optLong(key, defaultVal);
        if (seconds != defaultVal) {
            return seconds * 1000;
        }
        return seconds;
    }


}
