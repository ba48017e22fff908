package com.bridania.master.modelcore.column;

import android.content.ContentValues;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

/**
 * An INTEGER column; the value is stored as a Long (a boolean as 1 or 0).
 */
public class IntegerColumn extends Column {

    public IntegerColumn(String name) {
        super(name);
    }

    @Override
    protected void readValue(JsonReader reader, ContentValues values) throws IOException {
        if (reader.peek() == JsonToken.BOOLEAN) {
            values.put(name, reader.nextBoolean() ? 1L : 0L);
        } else {
            values.put(name, reader.nextLong());
        }
    }
}
