/*
 * Holds the saved state of one point of interest, keyed by mapPinId in the POISaves table of the
 * user database. The constructor loads IsDirty, IsTried and IsUserMenu when a row exists and
 * leaves them false otherwise. Nothing in this class writes to the table. The note methods query
 * KeyAdd1 and KeyAdd2 on every call, and static methods list ids by flag.
 */
package com.bridania.master.saves;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.util.ApplicationUtils;

import java.util.ArrayList;

public final class PoiSave extends SaveBase implements SaveState{

    /**
     * Static object that callers can synchronize on; no method here uses it.
     */
    public static PoiSaveLock LOCK = new PoiSaveLock();
    public static final class PoiSaveLock{}

    public Database database = DatabaseProvider.getUserDatabase();

    public long mapPinId;

    public boolean isDirty;
    public boolean isUserMenu;
    public boolean isTried;
    /**
     * Never assigned in this class, so getTimestamp returns 0.
     */
    public long timestamp;

    public PoiSave(long mapPinId) {
        this.mapPinId = mapPinId;
        // getAllIds reads every MapPinId in POISaves, so each construction scans the table to
        // decide whether to load the flags.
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

    // Return true if there's a note for the PoiSave
    @Override
    public boolean hasNote() {
        Cursor cursor = database.query("POISaves", new String[] {
                "KeyAdd1"
        }, "MapPinId=?", new String[]{
                String.valueOf(mapPinId)
        }, null);

        try {
            if(cursor.moveToFirst()){
                String note = cursor.getString(cursor.getColumnIndex("KeyAdd1"));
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
     * Parses the same KeyAdd1 column that hasNote tests. A missing row, null or empty value gives
     * 0, and text that is not an int makes Integer.parseInt throw NumberFormatException.
     */
    public int getKeyAdd1Int() {
        Cursor cursor = database.query("POISaves", new String[] {
                "KeyAdd1"
        }, "MapPinId=?", new String[]{
                String.valueOf(mapPinId)
        }, null);

        try {
            if(cursor.moveToFirst()){
                String integer = cursor.getString(cursor.getColumnIndex("KeyAdd1"));
                if(integer != null){
                    if(!integer.isEmpty()) return Integer.parseInt(integer);
                }
            }

            return 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns KeyAdd2, or null when the row is missing or the value is null or empty.
     */
    public String getKeyAdd2() {
        Cursor cursor = database.query("POISaves", new String[] {
                "KeyAdd2"
        }, "MapPinId=?", new String[]{
                String.valueOf(mapPinId)
        }, null);

        try {
            if(cursor.moveToFirst()){
                String keyAdd2 = cursor.getString(cursor.getColumnIndex("KeyAdd2"));
                if(keyAdd2 != null){
                    if(!keyAdd2.isEmpty()) return keyAdd2;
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
     * Reads a stored 1 as true and anything else as false; the true default is reached only when
     * no row matches.
     */
    private boolean isDirtyInDb(long id) {
        boolean isTried = true;
        String query = "SELECT IsDirty FROM POISaves WHERE MapPinId=" + id;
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
        String query = "SELECT IsTried FROM POISaves WHERE MapPinId=" + id;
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
        String query = "SELECT IsUserMenu FROM POISaves WHERE MapPinId=" + id;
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

    /**
     * Ids come from ApplicationUtils.readIdsFromCursor; the constructor uses this list only for a
     * contains check.
     */
    public static ArrayList<Long> getAllIds(Database db) {
        String query = "SELECT MapPinId FROM POISaves";
        Cursor c = db.rawQuery(query);
        return ApplicationUtils.readIdsFromCursor(c);
    }

    public static ArrayList<Long> getTriedIds(Database db) {
        String query = "SELECT MapPinId FROM POISaves WHERE IsTried=1";
        Cursor c = db.rawQuery(query);
        return ApplicationUtils.readIdsFromCursor(c);

    }

    public static ArrayList<Long> getUserMenuIds(Database db) {
        String query = "SELECT MapPinId FROM POISaves WHERE IsUserMenu=1";
        Cursor c = db.rawQuery(query);
        return ApplicationUtils.readIdsFromCursor(c);
    }
}
