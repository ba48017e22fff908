package com.bridania.master.modelcore.column;

import android.content.ContentValues;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

/**
 * One column of a table: reads its JSON value from a package record and puts it into the row's
 * ContentValues under the column name.
 */
public abstract class Column {

    protected final String name;

    public Column(String name) {
        this.name = name;
    }

    /**
     * Reads the next JSON value; a JSON null stores a null under the column name.
     */
    public final void read(JsonReader reader, ContentValues values) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            values.putNull(name);
        } else {
            readValue(reader, values);
        }
    }

    protected abstract void readValue(JsonReader reader, ContentValues values) throws IOException;
}
