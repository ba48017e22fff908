package com.bridania.master.social.news.twitter;

import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.SocialPreferences;
import com.twitter.sdk.android.tweetui.ao;
import com.twitter.sdk.android.tweetui.w;

public class TwitterNewsFragment extends BaseTwitterFragment {
    @Override
    protected final w createTimeline() {
        SocialPreferences prefs = PreferencesManager.getSchedulePreferences();
        ao.a builder = new ao.a();
        builder.b = prefs.getTwitterHandle();
        return new ao(builder.a, builder.b, builder.c, builder.d, builder.e);
    }
}
