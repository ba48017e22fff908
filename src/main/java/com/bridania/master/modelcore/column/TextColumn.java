/*
 * Stores a package JSON value as text under the column's name.
 */
package com.bridania.master.modelcore.column;

import android.content.ContentValues;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

/**
 * A TEXT column; numbers and booleans are stored as their text.
 */
public class TextColumn extends Column {

    public TextColumn(String name) {
        super(name);
    }

    @Override
    protected void readValue(JsonReader reader, ContentValues values) throws IOException {
        if (reader.peek() == JsonToken.BOOLEAN) {
            values.put(name, String.valueOf(reader.nextBoolean()));
        } else {
            // A number reaches nextString, which returns it as written, e.g. 3.50 stays "3.50"; an
            // object or array throws here.
            values.put(name, reader.nextString());
        }
    }
}
