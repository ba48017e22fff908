/*
 * Volley JSON request that adds OAuth and device headers and turns the response body,
 * gzip-compressed or not, into a JSONObject. Volley calls getHeaders before sending and
 * parseNetworkResponse on its worker thread. Parse failures that are not IOExceptions still end in
 * a success response.
 */
package com.bridania.master.api;

import com.bridania.master.preferences.PreferencesManager;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class AuthenticatedJsonRequest extends JsonObjectRequest {

    /**
     * Creates a new request.
     *
     * @param method
     * @param url           URL to fetch the JSON at
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors
     */
    public AuthenticatedJsonRequest(int method, String url, JSONObject requestObject, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, requestObject, listener, errorListener);
    }

    /**
     * Empty or missing data gives an empty JSONObject, and a 304 gives a null result with no cache
     * entry.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        String url = getUrl();
        String statusCode = response.statusCode + "";

        StringBuilder buffer = new StringBuilder();
        try {
            if (response.data != null) {
                // Only an exact "gzip" value triggers decompression; any other encoding is decoded
                // as text with the response charset.
                if (response.headers.containsKey("Content-Encoding") && response.headers.get("Content-Encoding").equals("gzip")) {

                    // Setup a zip stream to read the response
                    ByteArrayInputStream bais = new ByteArrayInputStream(response.data);
                    GZIPInputStream gis = new GZIPInputStream(bais);
                    InputStreamReader isr = new InputStreamReader(gis);
                    BufferedReader in = new BufferedReader(isr);

                    // Parse the entire response from the output buffer
                    String line;
                    // readLine drops line breaks, so the lines are joined without them; JSON still
                    // parses because raw newlines only act as whitespace between tokens.
                    while ((line = in.readLine()) != null) {
                        buffer.append(line);
                    }
                    // Cleanup streams
                    isr.close();
                    in.close();
                    gis.close();
                } else {
                    // Uses the charset named in the Content-Type header, or Volley's default when
                    // none is given.
                    String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                    buffer.append(jsonString);
                }
            }
        } catch (IOException e) {
            // A corrupt gzip stream or read failure reaches the error listener as a ParseError.
            return Response.error(new ParseError());
        }

        JSONObject result = new JSONObject();

        // Malformed JSON is only printed; the listener then receives the empty object created
        // above.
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

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        final Map<String, String> headers = new HashMap<>();

        // The Authorization header is sent only when a user identifier is stored, in the form
        // "OAuth " followed by that identifier.
        if (PreferencesManager.getUserPreferences().getUserIdentifier() != null) {
            headers.put("Authorization", "OAuth " + PreferencesManager.getUserPreferences().getUserIdentifier());
        }

        headers.put("Accept", "application/vnd.example.events.cobra+json");
        headers.put("Accept-Encoding", "gzip");
        // The device id header is sent on every request, signed in or not.
        headers.put("X-Bridania-Deviceid", PreferencesManager.getGlobalPreferences().getDeviceId());
        headers.put("Content-Type", "application/json");


        return headers;
    }

}
