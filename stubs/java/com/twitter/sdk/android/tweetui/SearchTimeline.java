/*
 * Stand-in for Twitter Kit 2.x tweet-ui (com.twitter.sdk.android.tweetui), not served here: the
 * tweets matching a search query, read from the local server (TimelineServer).
 */
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.models.Tweet;

public class SearchTimeline implements Timeline<Tweet> {

    private final String query;

    SearchTimeline(String query) {
        this.query = query;
    }

    @Override
    public void next(Long maxId, Callback<TimelineResult<Tweet>> callback) {
        TimelineServer.load("search/tweets.json", "q", query, maxId, callback);
    }

    public static class Builder {
        private String query;

        public Builder query(String query) {
            this.query = query;
            return this;
        }

        public SearchTimeline build() {
            if (query == null) {
                throw new IllegalStateException("query must not be null");
            }
            return new SearchTimeline(query);
        }
    }
}
