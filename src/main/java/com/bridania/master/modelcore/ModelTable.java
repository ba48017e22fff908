/*
 * Base for table descriptions that turn package JSON records into ContentValues and cursor rows
 * into models. Subclasses register columns with addColumn under their package key, and
 * readContentValues walks one JSON object, letting the matching Column convert each value. Most
 * other members are chains of aliases ending in a method that throws
 * UnsupportedOperationException, so a subclass must override the end of each chain it uses
 * (getTableName, getCreateSql, createModel) or an earlier link. The static cursor helpers read a
 * named column of the current row.
 */
package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.column.Column;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * A table of one model: its columns keyed by their name in the package JSON, its SQL, and the
 * reading of a row into its {@link Model}.
 */
public abstract class ModelTable {

    /**
     * Package key of each column, e.g. "Lat" for the column named Latitude.
     */
    protected final Map<String, Column> columns = new HashMap<>();

    protected ModelTable() {
    }

    /**
     * A second call with the same key replaces the earlier column, since the map keeps one column
     * per key.
     */
    protected final void addColumn(String key, Column column) {
        columns.put(key, column);
    }

    /**
     * Throws unless overridden; getSectionNames, and through it getTableNames and getTableKeys,
     * depend on it.
     */
    public String getTableName() {
        throw new UnsupportedOperationException();
    }

    public String getIdColumn() {
        throw new UnsupportedOperationException();
    }

    public Model.ModelType getModelType() {
        throw new UnsupportedOperationException();
    }

    /**
     * Builds the model of the cursor's current row.
     */
    public Model fromCursor(Cursor c) {
        return createModel(c);
    }

    /**
     * Throws unless overridden, so fromCursor works only in a subclass that overrides this or
     * fromCursor itself.
     */
    public Model createModel(Cursor c) {
        throw new UnsupportedOperationException();
    }

    /**
     * The keys the package lists this table's records under.
     */
    public Collection<String> getTableKeys() {
        return getTableNames();
    }

    public Collection<String> getTableNames() {
        return getSectionNames();
    }

    public Collection<String> getSectionNames() {
        // A fixed-size list of one name; adding to it throws.
        return Arrays.asList(getTableName());
    }

    public String getCreateTableSql() {
        return getCreateStatement();
    }

    public String getCreateStatement() {
        return getCreateSql();
    }

    /**
     * End of the getCreateTableSql to getCreateStatement chain; throws unless a subclass overrides
     * some link.
     */
    public String getCreateSql() {
        throw new UnsupportedOperationException();
    }

    public ModelTable getTableForKey(String key) {
        throw new UnsupportedOperationException();
    }

    public Model getModel(Model.ModelType modelType, long id) {
        throw new UnsupportedOperationException();
    }

    /**
     * Reads one record (a JSON object) through the columns of the given table; names without a
     * column are skipped.
     */
    public ContentValues readContentValues(JsonReader r, ModelTable table, Database db) throws IOException {
        final ContentValues values = new ContentValues();
        // The reader must sit at the start of an object, or beginObject throws; endObject below
        // leaves it after the closing brace.
        r.beginObject();
        while (r.hasNext()) {
            // Columns come from the table argument, not this one, so a record can be read through
            // another table's columns; a repeated name overwrites the earlier value in values.
            final Column column = table.columns.get(r.nextName());
            if (column == null) {
                // skipValue consumes the whole value, nested objects and arrays included, so the
                // loop resumes at the next name.
                r.skipValue();
            } else {
                column.read(r, values);
            }
        }
        r.endObject();
        return values;
    }

    public ContentValues readValues(JsonReader r, ModelTable table, Database db) throws IOException {
        return readContentValues(r, table, db);
    }

    protected static String getString(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no such
        // column, so a misspelt name fails instead of reading another column.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    protected static long getLong(Cursor c, String column) {
        return c.getLong(c.getColumnIndexOrThrow(column));
    }

    protected static int getInt(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    protected static boolean getBoolean(Cursor c, String column) {
        // Any non-zero integer is true, e.g. 2 gives true and 0 false.
        return c.getInt(c.getColumnIndexOrThrow(column)) != 0;
    }

    protected static boolean getFlag(Cursor c, String column) {
        return getBoolean(c, column);
    }

    protected static double getDouble(Cursor c, String column) {
        return c.getDouble(c.getColumnIndexOrThrow(column));
    }

    /**
     * A null value gives -1, the "no value" of the price columns.
     */
    protected static double getDoubleOrDefault(Cursor c, String column) {
        final int index = c.getColumnIndexOrThrow(column);
        // A stored -1 reads the same as a null, so callers cannot tell them apart.
        return c.isNull(index) ? -1 : c.getDouble(index);
    }

    /**
     * The read helpers are aliases of the get helpers above.
     */
    protected static String readString(Cursor c, String column) {
        return getString(c, column);
    }

    protected static long readLong(Cursor c, String column) {
        return getLong(c, column);
    }

    protected static int readInt(Cursor c, String column) {
        return getInt(c, column);
    }

    protected static boolean readBoolean(Cursor c, String column) {
        return getBoolean(c, column);
    }

    protected static double readDouble(Cursor c, String column) {
        return getDouble(c, column);
    }

    // The column types under the names the tables use them by.

    public static class TextColumn extends com.bridania.master.modelcore.column.TextColumn {
        /**
         * The name given here is the ContentValues key the column writes under, not the package
         * key passed to addColumn.
         */
        public TextColumn(String name) {
            super(name);
        }
    }

    public static class IntegerColumn extends com.bridania.master.modelcore.column.IntegerColumn {
        public IntegerColumn(String name) {
            super(name);
        }
    }

    public static class BooleanColumn extends com.bridania.master.modelcore.column.BooleanColumn {
        public BooleanColumn(String name) {
            super(name);
        }
    }

    public static class DoubleColumn extends com.bridania.master.modelcore.column.DoubleColumn {
        public DoubleColumn(String name) {
            super(name);
        }
    }

    public static class RealColumn extends com.bridania.master.modelcore.column.RealColumn {
        public RealColumn(String name) {
            super(name);
        }
    }

    public static class PathColumn extends com.bridania.master.modelcore.column.PathColumn {
        public PathColumn(String name) {
            super(name);
        }
    }
}
