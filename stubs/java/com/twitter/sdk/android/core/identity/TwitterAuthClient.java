/*
 * Stand-in for Twitter Kit 2.x (com.twitter.sdk.android), not served here: the sign-in service. It
 * opens no sign-in screen: authorize() succeeds with the active session when one has been set
 * (Twitter.getSessionManager().setActiveSession) and fails with a TwitterAuthException otherwise.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

    /**
     * The request code of the kit's sign-in activity.
     */
    private static final int REQUEST_CODE = 140;

    public TwitterAuthClient() {
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        TwitterSession session = Twitter.getSessionManager().getActiveSession();
        if (session != null) {
            callback.success(new Result<>(session));
        } else {
            callback.failure(new TwitterAuthException("Authorize failed."));
        }
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
