/*
 * Shows the tweets of the account whose handle is stored in the schedule preferences, as a user
 * timeline that BaseTwitterFragment displays and refreshes.
 */
package com.bridania.master.social.news.twitter;

import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.SocialPreferences;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.Timeline;
import com.twitter.sdk.android.tweetui.UserTimeline;

public class TwitterNewsFragment extends BaseTwitterFragment {
    @Override
    protected final Timeline<Tweet> createTimeline() {
        SocialPreferences prefs = PreferencesManager.getSchedulePreferences();
        UserTimeline.Builder builder = new UserTimeline.Builder();
        builder.screenName(prefs.getTwitterHandle());
        return builder.build();
    }
}
