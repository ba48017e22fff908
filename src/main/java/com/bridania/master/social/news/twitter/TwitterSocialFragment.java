package com.bridania.master.social.news.twitter;

import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.SocialPreferences;
import com.twitter.sdk.android.tweetui.SearchTimeline;
import com.twitter.sdk.android.tweetui.w;

public class TwitterSocialFragment extends BaseTwitterFragment {

    @Override
    protected final w createTimeline() {
        SocialPreferences preferences = PreferencesManager.getSchedulePreferences();

        SearchTimeline.a builder = new SearchTimeline.a();
        // The query is the configured hashtag with a leading "#".
        builder.a = "#" + preferences.getTwitterHashtag();
        if (builder.a == null) {
            throw new IllegalStateException("query must not be null");
        }
        return new SearchTimeline(builder.a, builder.f, builder.c, builder.b, builder.d, builder.e);
    }
}
