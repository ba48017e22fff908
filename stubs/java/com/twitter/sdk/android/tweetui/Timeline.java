/*
 * Stand-in for Twitter Kit 2.x tweet-ui (com.twitter.sdk.android.tweetui), not served here: a
 * source of tweets, read a page at a time.
 */
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;

public interface Timeline<T> {

    /**
     * Loads the items older than maxId, or the newest ones when maxId is null.
     */
    void next(Long maxId, Callback<TimelineResult<T>> callback);
}
