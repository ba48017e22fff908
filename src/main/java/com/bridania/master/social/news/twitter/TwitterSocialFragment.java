/*
 * Shows tweets matching the hashtag stored in the schedule preferences, as a search timeline that
 * BaseTwitterFragment displays and refreshes.
 */
package com.bridania.master.social.news.twitter;

import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.SocialPreferences;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.SearchTimeline;
import com.twitter.sdk.android.tweetui.Timeline;

public class TwitterSocialFragment extends BaseTwitterFragment {

    @Override
    protected final Timeline<Tweet> createTimeline() {
        SocialPreferences preferences = PreferencesManager.getSchedulePreferences();

        SearchTimeline.Builder builder = new SearchTimeline.Builder();
        // The hashtag sign is added here, so a stored value of fest searches for #fest.
        builder.query("#" + preferences.getTwitterHashtag());
        return builder.build();
    }
}
