/*
 * Stand-in for Twitter Kit 2.x tweet-ui (com.twitter.sdk.android.tweetui), not served here: a
 * timeline of the tweets it is built with.
 */
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * next() with a null maxId gets every tweet it was built with, any other maxId an empty page.
 */
public class FixedTweetTimeline implements Timeline<Tweet> {

    private final List<Tweet> tweets;

    FixedTweetTimeline(List<Tweet> tweets) {
        this.tweets = tweets == null ? new ArrayList<Tweet>() : tweets;
    }

    @Override
    public void next(Long maxId, Callback<TimelineResult<Tweet>> callback) {
        List<Tweet> page = maxId == null ? tweets : Collections.<Tweet>emptyList();
        callback.success(new Result<>(new TimelineResult<>(page)));
    }

    public static class Builder {
        private List<Tweet> tweets;

        public Builder setTweets(List<Tweet> tweets) {
            this.tweets = tweets;
            return this;
        }

        public FixedTweetTimeline build() {
            return new FixedTweetTimeline(tweets);
        }
    }
}
