package com.bridania.master.api;

import com.bridania.master.preferences.PreferencesManager;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * POST request that sends the stored authorization header instead of building "OAuth " plus the
 * identifier as the parent does.
 */
public final class UserJsonRequest extends AuthenticatedJsonRequest {

    /**
     * Creates a new request.
     *
     * @param url           URL to fetch the JSON at
     * @param requestObject Json Object
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors
     */
    public UserJsonRequest(String url, JSONObject requestObject, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, requestObject, listener, errorListener);
    }

    /**
     * Authorization is added only while a user identifier exists, but its value comes from the app
     * preferences, not from the identifier.
     */
    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        final Map<String, String> headers = new HashMap<>();
        if (PreferencesManager.getUserPreferences().getUserIdentifier() != null) {
            headers.put("Authorization", PreferencesManager.getAppPreferences().getAuthorizationHeader());
        }

        headers.put("Accept", "application/vnd.example.events.cobra+json");
        headers.put("Accept-Encoding", "gzip");

        headers.put("X-Bridania-Deviceid", PreferencesManager.getGlobalPreferences().getDeviceId());
        headers.put("Content-Type", "application/json");


        return headers;
    }
}
