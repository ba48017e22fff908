/*
 * Holds the saved state of one map pin, stored in the MapPinSaves table of the user database as
 * three flags (IsDirty, IsUserMenu, IsTried) plus the text columns KeyAdd1 and KeyAdd2. The
 * constructor loads the flags if a row exists; otherwise all three start false. save() and
 * toggleUserMenu() change the in-memory flags and then insert or update the row, using getAllIds
 * to choose between the two. hasNote, getKeyAdd2Int and getKeyAdd1 query the row on every call
 * instead of caching. Static methods list pin ids by flag.
 */
package com.bridania.master.saves;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.util.ApplicationUtils;

import java.util.ArrayList;

public class MapPinSave extends SaveBase implements SaveState{

    private static final String TAG = MapPinSave.class.getSimpleName();

    /**
     * Static object that callers can synchronize on; no method here locks it.
     */
    public static MapPinSaveLock LOCK = new MapPinSaveLock();
    public static final class MapPinSaveLock{}

    public Database database = DatabaseProvider.getUserDatabase();

    public long mapPinId;

    public boolean isDirty;
    public boolean isUserMenu;
    public boolean isTried;
    /**
     * Unix time in seconds, set only by save(). It is not loaded from or written to the table, so
     * it is 0 for a freshly built object.
     */
    public long timestamp;

    public MapPinSave(long mapPinId) {
        this.mapPinId = mapPinId;
        if(getAllIds(database).contains(mapPinId)) {
            this.isDirty = isDirtyInDb(mapPinId);
            this.isTried = isTriedInDb(mapPinId);
            this.isUserMenu = isUserMenuInDb(mapPinId);
        }
        else {
            this.isDirty = false;
            this.isTried = false;
            this.isUserMenu = false;
        }
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public boolean isDirty() {
        return isDirty;
    }
    @Override
    public boolean isTried() {
        return isTried;
    }

    /**
     * Flips all three flags together. Example: a pin with no row starts false/false/false; save()
     * makes all three true and inserts a row with MapPinId; a second save() makes them false again
     * and updates that row.
     */
    public void save() {
        isUserMenu = !isUserMenu;
        isTried = !isTried;
        isDirty = !isDirty;
        timestamp = System.currentTimeMillis() / 1000;

        ContentValues values = new ContentValues();
        values.put("IsDirty", isDirty ? 1 : 0);
        values.put("IsUserMenu", isUserMenu ? 1 : 0);
        values.put("IsTried", isTried ? 1 : 0);

        // getAllIds decides between insert and update; the id column is added only for the insert,
        // since the update matches on MapPinId.
        if(getAllIds(database).contains(mapPinId)) {
            database.update("MapPinSaves", values,
                    "MapPinId=" + mapPinId);
        }
        else {
            values.put("MapPinId", mapPinId);
            database.insert("MapPinSaves", values);
        }
    }

    // Return true if there's a note for the MapPinSave
    @Override
    public boolean hasNote() {
        // A note here is a non-null, non-empty KeyAdd2; a missing row, a null or an empty string
        // gives false.
        Cursor cursor = database.query("MapPinSaves", new String[] {
                "KeyAdd2"
        }, "MapPinId=?", new String[]{
                String.valueOf(mapPinId)
        }, null);

        try {
            if(cursor.moveToFirst()){
                String note = cursor.getString(cursor.getColumnIndex("KeyAdd2"));
                if(note != null){
                    if(!note.isEmpty()) return true;
                }
            }

            return false;
        } finally {
            cursor.close();
        }
    }

    /**
     * Reads the same KeyAdd2 column as hasNote and parses it. A missing row, null or empty value
     * gives 0, and text that is not an int makes Integer.parseInt throw NumberFormatException.
     */
    public int getKeyAdd2Int() {
        Cursor cursor = database.query("MapPinSaves", new String[] {
                "KeyAdd2"
        }, "MapPinId=?", new String[]{
                String.valueOf(mapPinId)
        }, null);

        try {
            if(cursor.moveToFirst()){
                String keyAdd2 = cursor.getString(cursor.getColumnIndex("KeyAdd2"));
                if(keyAdd2 != null && !keyAdd2.isEmpty()){
                    return Integer.parseInt(keyAdd2);
                }
            }

            return 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns KeyAdd1, mapping an empty string to null just as it does a missing row.
     */
    public String getKeyAdd1() {
        Cursor cursor = database.query("MapPinSaves", new String[] {
                "KeyAdd1"
        }, "MapPinId=?", new String[]{
                String.valueOf(mapPinId)
        }, null);

        try {
            if(cursor.moveToFirst()){
                String keyAdd1 = cursor.getString(cursor.getColumnIndex("KeyAdd1"));
                if(keyAdd1 != null){
                    if(!keyAdd1.isEmpty()) return keyAdd1;
                }
            }

            return null;
        } finally {
            cursor.close();
        }
    }

    @Override
    public boolean isUserMenu() {
        return isUserMenu;
    }

    /**
     * Flips only isUserMenu; the current isDirty and isTried are written back unchanged, and the
     * timestamp is left as it is.
     */
    public void toggleUserMenu(){

        isUserMenu = !isUserMenu;

        ContentValues values = new ContentValues();
        values.put("IsDirty", isDirty ? 1 : 0);
        values.put("IsUserMenu", isUserMenu ? 1 : 0);
        values.put("IsTried", isTried ? 1 : 0);

        if(getAllIds(database).contains(mapPinId)) {
            database.update("MapPinSaves", values,
                    "MapPinId=" + mapPinId);
        }
        else {
            values.put("MapPinId", mapPinId);
            database.insert("MapPinSaves", values);
        }
    }

    /**
     * Returns true only for a stored 1; the true default applies only if no row matches, which the
     * constructor checks first.
     */
    private boolean isDirtyInDb(long id) {
        boolean isTried = true;
        String query = "SELECT IsDirty FROM MapPinSaves WHERE MapPinId=" + id;
        Cursor c = database.rawQuery(query);
        try {
            if(c.moveToFirst()) {
                int isDirty = c.getInt(0);
                if(isDirty == 1) isTried = true;
                else isTried = false;
            }
        }
        finally {
            c.close();
        }
        return isTried;
    }
    private boolean isTriedInDb(long id) {
        boolean isTried = true;
        String query = "SELECT IsTried FROM MapPinSaves WHERE MapPinId=" + id;
        Cursor c = database.rawQuery(query);
        try {
            if(c.moveToFirst()) {
                int isTriedInt = c.getInt(0);
                if(isTriedInt == 1) isTried = true;
                else isTried = false;
            }
        }
        finally {
            c.close();
        }

        return isTried;
    }
    private boolean isUserMenuInDb(long id) {
        boolean isUserMenu = true;
        String query = "SELECT IsUserMenu FROM MapPinSaves WHERE MapPinId=" + id;
        Cursor c = database.rawQuery(query);
        try {
            if(c.moveToFirst()) {
                int isUserMenuInt = c.getInt(0);
                if(isUserMenuInt == 1) isUserMenu = true;
                else isUserMenu = false;
            }
        }
        finally {
            c.close();
        }

        return isUserMenu;
    }

    public static ArrayList<Long> getAllIds(Database db) {
        String query = "SELECT MapPinId FROM MapPinSaves";
        Cursor c = db.rawQuery(query);
        return ApplicationUtils.readIdsFromCursor(c);
    }
    public static ArrayList<Long> getDirtyIds(Database database) {
        String query = "SELECT MapPinId FROM MapPinSaves WHERE IsDirty=1";
        Cursor c = database.rawQuery(query);
        return ApplicationUtils.readIdsFromCursor(c);
    }

    public static ArrayList<Long> getTriedIds(Database db) {
        String query = "SELECT MapPinId FROM MapPinSaves WHERE IsTried=1";
        Cursor c = db.rawQuery(query);
        return ApplicationUtils.readIdsFromCursor(c);

    }

    public static ArrayList<Long> getUserMenuIds(Database db) {
        String query = "SELECT MapPinId FROM MapPinSaves WHERE IsUserMenu=1";
        Cursor c = db.rawQuery(query);
        return ApplicationUtils.readIdsFromCursor(c);
    }
}
