/*
 * Wraps one named SQLite file with SQLiteOpenHelper and opens it lazily. The first call that needs
 * the database builds a Helper, whose onCreate, onUpgrade or onDowngrade hands over to the
 * subclass's createTables or upgrade before the open finishes. Every query, insert, update and
 * delete then goes through getDatabase to the same cached SQLiteDatabase. getTableNames lists the
 * file's tables from sqlite_master, for clearing rows here or dropping tables in subclasses.
 */
package com.bridania.master.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One SQLite database file. Subclasses create their tables and upgrade them between versions;
 * the file is opened on first use.
 */
public abstract class Database {

    private final Context context;
    private final String name;
    private SQLiteDatabase database;

    protected Database(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    protected abstract void createTables();

    /**
     * @return the version the database is at afterwards
     */
    protected abstract int upgrade(int oldVersion, int newVersion);

    public abstract int getVersion();

    /**
     * While the tables are created or upgraded this is the database being opened.
     */
    private synchronized SQLiteDatabase getDatabase() {
        // Synchronized so two threads opening at once share one connection; once set, the field is
        // returned on every later call.
        if (database == null) {
            database = new Helper().getWritableDatabase();
        }
        return database;
    }

    protected final void execSql(String sql) {
        getDatabase().execSQL(sql);
    }

    public Cursor rawQuery(String sql) {
        return getDatabase().rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] args) {
        return getDatabase().rawQuery(sql, args);
    }

    public Cursor rawQueryWithArgs(String sql, String[] args) {
        return getDatabase().rawQuery(sql, args);
    }

    public Cursor query(String sql, String[] args) {
        return getDatabase().rawQuery(sql, args);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy) {
        return getDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
        return getDatabase().query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
    }

    public Cursor queryWithOptions(String table, String[] columns, String selection, String[] selectionArgs, String orderBy, String limit) {
        return query(table, columns, selection, selectionArgs, orderBy, limit);
    }

    /**
     * @return the row id of the new row, or -1 on failure
     */
    public long insert(String table, ContentValues values) {
        return getDatabase().insert(table, null, values);
    }

    /**
     * @return the number of rows changed
     */
    public int update(String table, ContentValues values, String whereClause) {
        return getDatabase().update(table, values, whereClause, null);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getDatabase().update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause) {
        return getDatabase().delete(table, whereClause, null);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return getDatabase().delete(table, whereClause, whereArgs);
    }

    /**
     * Runs one statement of any kind with its arguments; rows it returns are dropped.
     */
    public void execute(String sql, String[] args) {
        // rawQuery does not run the statement until the cursor is moved, so moveToFirst is what
        // executes it. Closing in finally frees the cursor even when that step throws.
        final Cursor cursor = getDatabase().rawQuery(sql, args);
        try {
            cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes every row of every table; the tables stay.
     */
    public void clear() {
        for (String table : getTableNames()) {
            // A null where clause deletes all rows. AUTOINCREMENT counters live in
            // sqlite_sequence, which is skipped, so new ids continue from the old highest ones.
            getDatabase().delete(table, null, null);
        }
    }

    /**
     * The names of the database's own tables.
     */
    protected final List<String> getTableNames() {
        final List<String> tables = new ArrayList<>();
        // Leaves out SQLite's own tables, such as sqlite_sequence, and the android_metadata table
        // Android keeps for the locale, so callers never touch them.
        final Cursor cursor = getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'", null);
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return tables;
    }

    private final class Helper extends SQLiteOpenHelper {

        Helper() {
            // getVersion is read when the helper is built; a stored version that differs from it
            // triggers onUpgrade or onDowngrade during getWritableDatabase.
            super(context, name, null, getVersion());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Set before createTables because getWritableDatabase has not returned yet; otherwise
            // execSql would call it again, and SQLiteOpenHelper rejects the recursive open.
            database = db;
            createTables();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            database = db;
            upgrade(oldVersion, newVersion);
        }

        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // SQLiteOpenHelper throws on a downgrade by default; here the subclass's upgrade
            // decides, with oldVersion above newVersion.
            database = db;
            upgrade(oldVersion, newVersion);
        }
    }
}
