/*
 * Stand-in for Twitter Kit 2.x (com.twitter.sdk.android), not served here: the token of a signed-in
 * user.
 */
package com.twitter.sdk.android.core;

public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
