package com.bridania.master.facebook;

import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

/**
 * Asks the Graph API, through the Facebook SDK, for the email address of a user.
 */
public final class FacebookEmailFetcher {

    public interface FacebookEmailCallback {
        void onSuccess(String email);

        void onFailure(Exception exception);
    }

    private FacebookEmailFetcher() {
    }

    /**
     * Fetches in the background with the current access token and answers on the main thread.
     */
    public static void fetchEmail(String userId, final FacebookEmailCallback callback) {
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "/" + userId, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    callback.onFailure(response.getError().getException());
                } else {
                    callback.onSuccess(response.getJSONObject().optString("email", null));
                }
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
