/*
 * A Volley GET request for the Spotify Web API that adds bearer-token and gzip headers and parses
 * the body into a JSONObject. SpotifyClient creates these requests with its listeners and queues
 * them. The header map is rebuilt each time Volley asks for it, so the access token currently
 * stored in preferences is the one sent.
 */
package com.bridania.master.radio.spotify;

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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public final class SpotifyRequest extends JsonObjectRequest {

    public SpotifyRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // There is no request body; only the URL and the listeners vary.
        super(Method.GET, url, null, listener, errorListener);
    }

    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        JSONObject json = null;
        StringBuilder responseBuilder = new StringBuilder();
        try {
            if (response.data != null) {
                // The body is decompressed when it starts with the gzip magic bytes, as requested by
                // the Accept-Encoding: gzip header below. Otherwise it is read as sent.
                boolean gzipped = response.data.length >= 2 && response.data[0] == (byte) 0x1f
                        && response.data[1] == (byte) 0x8b;
                InputStream gStream = gzipped
                        ? new GZIPInputStream(new ByteArrayInputStream(response.data))
                        : new ByteArrayInputStream(response.data);
                InputStreamReader readerStream = new InputStreamReader(gStream);
                BufferedReader in = new BufferedReader(readerStream);
                String read;
                // readLine drops line breaks, so lines are joined without separators. Valid JSON
                // still parses, because raw line breaks can only fall between tokens.
                while ((read = in.readLine()) != null) {
                    responseBuilder.append(read);
                }
                readerStream.close();
                in.close();
                gStream.close();
            }
        } catch (IOException e) {
            // A read or gzip decoding failure becomes a ParseError, which goes to the error
            // listener.
            return Response.error(new ParseError());
        }
        // An empty body, or text that is not JSON, leaves json null, and that null is still
        // delivered as a success. SpotifyClient's listeners then hit an exception inside their try
        // blocks and treat it as a parse failure.
        if (responseBuilder.length() > 0) {
            try {
                json = new JSONObject(responseBuilder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Cache metadata is taken from the response headers.
        return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Authorization", "Bearer " + PreferencesManager.getUserPreferences().getSpotifyAccessToken());
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }
}
