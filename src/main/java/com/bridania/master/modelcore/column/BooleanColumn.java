/*
 * Converts a package JSON value to a boolean stored under the column's name, accepting several
 * spellings.
 */
package com.bridania.master.modelcore.column;

import android.content.ContentValues;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;

/**
 * A boolean column; JSON true/false, a number (non-zero is true) or the text "true"/"1".
 */
public class BooleanColumn extends Column {

    public BooleanColumn(String name) {
        super(name);
    }

    @Override
    protected void readValue(JsonReader reader, ContentValues values) throws IOException {
        final JsonToken token = reader.peek();
        if (token == JsonToken.BOOLEAN) {
            values.put(name, reader.nextBoolean());
        } else if (token == JsonToken.NUMBER) {
            // Any non-zero number is true, e.g. 5 gives true; nextLong throws on a fraction such
            // as 0.5.
            values.put(name, reader.nextLong() != 0);
        } else {
            final String text = reader.nextString();
            // Case is ignored only for "true", so "TRUE" is true but "yes" and "2" are false.
            values.put(name, "true".equalsIgnoreCase(text) || "1".equals(text));
        }
    }
}
