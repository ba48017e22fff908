/*
 * Parses a JSON string into an object of the requested type using one shared Gson instance and a
 * lenient reader; on any exception it prints the stack trace and returns null.
 */
package co.ralverio.android.sdk.library.api.util;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;

import java.io.StringReader;
import java.lang.reflect.Type;

public final class GsonParser {

    public static Gson gson = new Gson();

    public static <T> T fromJson(String jsonInString, Type type) {
        T obj = null;
        try {
            JsonReader reader = new JsonReader(new StringReader(jsonInString));
            reader.setLenient(true);
            obj = gson.fromJson(reader, type);
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

}
