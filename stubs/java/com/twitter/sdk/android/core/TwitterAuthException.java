/*
 * Stand-in for Twitter Kit 2.x (com.twitter.sdk.android), not served here: a failed or refused
 * sign-in.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthException extends TwitterException {

    public TwitterAuthException(String detailMessage) {
        super(detailMessage);
    }
}
