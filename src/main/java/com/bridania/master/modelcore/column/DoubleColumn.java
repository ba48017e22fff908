package com.bridania.master.modelcore.column;

import android.content.ContentValues;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * A DOUBLE column; the value is stored as a Double.
 */
public class DoubleColumn extends Column {

    public DoubleColumn(String name) {
        super(name);
    }

    @Override
    protected void readValue(JsonReader reader, ContentValues values) throws IOException {
        values.put(name, reader.nextDouble());
    }
}
