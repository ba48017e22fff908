package com.bridania.master.api;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * POST request for JSON that asks for gzip and decodes the body itself.
 */
public final class JsonPostRequest extends JsonObjectRequest {

    /**
     * Creates a new request.
     *
     * @param url           URL to fetch the JSON at
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors
     */
    public JsonPostRequest(String url, JSONObject requestObject, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, requestObject, listener, errorListener);
    }

    /**
     * Creates a new request.
     *
     * @param url           URL to fetch the JSON at
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors
     */
    public JsonPostRequest(String url, JSONObject requestObject, RequestFuture<JSONObject> listener, RequestFuture<JSONObject> errorListener) {
        super(Method.POST, url, requestObject, listener, errorListener);
    }

    /**
     * Inflates gzip bodies and decodes others with the charset from the headers. A body that isn't
     * valid JSON becomes an empty JSONObject rather than an error. Only an IOException while
     * reading gives a ParseError.
     */
    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String url = getUrl();
        String statusCode = response.statusCode + "";

        StringBuilder buffer = new StringBuilder();
        try {
            if (response.data != null) {
                // The value must equal "gzip" exactly; anything else is decoded as plain text.
                if (response.headers.containsKey("Content-Encoding") && response.headers.get("Content-Encoding").equals("gzip")) {

                    // Setup a zip stream to read the response
                    ByteArrayInputStream bais = new ByteArrayInputStream(response.data);
                    GZIPInputStream gis = new GZIPInputStream(bais);
                    InputStreamReader isr = new InputStreamReader(gis);
                    BufferedReader in = new BufferedReader(isr);

                    // Parse the entire response from the output buffer
                    String line;
                    // readLine drops line breaks. Joining the lines is harmless for JSON, because
                    // raw newlines can only appear as whitespace between tokens.
                    while ((line = in.readLine()) != null) {
                        buffer.append(line);
                    }
                    // Cleanup streams
                    isr.close();
                    in.close();
                    gis.close();
                } else {
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    buffer.append(jsonString);
                }

            }
        } catch (IOException e) {
            return Response.error(new ParseError());
        }

        JSONObject result = new JSONObject();

        try {
            if (buffer.length() > 0) {
                result = new JSONObject(buffer.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 304 Not Modified
        if (response.statusCode == 304) {
            return Response.success(null, null);
        } else {
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        }
    }

    /**
     * Builds a new map, so no headers from the base class are sent. Asking for gzip is why
     * parseNetworkResponse inflates bodies.
     */
    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/vnd.example.events.cobra+json");
        headers.put("Accept-Encoding", "gzip");

        return headers;
    }

}
