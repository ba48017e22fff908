package com.bridania.master.modelcore.column;

import android.content.ContentValues;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import org.json.JSONArray;

import java.io.IOException;

/**
 * A path or URL column: a single string is stored as it is, an array of strings as its JSON text
 * (the readers accept either).
 */
public class PathColumn extends Column {

    public PathColumn(String name) {
        super(name);
    }

    @Override
    protected void readValue(JsonReader reader, ContentValues values) throws IOException {
        if (reader.peek() == JsonToken.BEGIN_ARRAY) {
            final JSONArray paths = new JSONArray();
            reader.beginArray();
            while (reader.hasNext()) {
                paths.put(reader.nextString());
            }
            reader.endArray();
            values.put(name, paths.toString());
        } else {
            values.put(name, reader.nextString());
        }
    }
}
