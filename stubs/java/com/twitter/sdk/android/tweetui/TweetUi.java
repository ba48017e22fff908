/*
 * Stand-in for Twitter Kit 2.x tweet-ui (com.twitter.sdk.android.tweetui), not served here: the
 * tweet-ui kit. It also holds the address of the local server that the user and search timelines
 * read from (see TimelineServer): setBaseUrl, else the system property "stubs.server.url", else
 * http://localhost:8080/.
 */
package com.twitter.sdk.android.tweetui;

import io.fabric.sdk.android.Kit;

public class TweetUi extends Kit {

    private static volatile String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    static String getBaseUrl() {
        String url = baseUrl != null ? baseUrl : System.getProperty("stubs.server.url", "http://localhost:8080/");
        return url.endsWith("/") ? url : url + "/";
    }
}
