/*
 * Stand-in for Twitter Kit 2.x tweet-ui (com.twitter.sdk.android.tweetui), not served here: the
 * tweets of one user, read from the local server (TimelineServer).
 */
package com.twitter.sdk.android.tweetui;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.models.Tweet;

public class UserTimeline implements Timeline<Tweet> {

    private final String screenName;

    UserTimeline(String screenName) {
        this.screenName = screenName;
    }

    @Override
    public void next(Long maxId, Callback<TimelineResult<Tweet>> callback) {
        TimelineServer.load("statuses/user_timeline.json", "screen_name", screenName, maxId, callback);
    }

    public static class Builder {
        private String screenName;

        public Builder screenName(String screenName) {
            this.screenName = screenName;
            return this;
        }

        public UserTimeline build() {
            return new UserTimeline(screenName);
        }
    }
}
