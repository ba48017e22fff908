package com.bridania.master.social;

import android.support.v4.app.Fragment;

import com.twitter.sdk.android.tweetcomposer.TweetComposer;

public class TweetShare {
    private static final String LOG_TAG = TweetShare.class.getSimpleName();

    /**
     * Throws IllegalArgumentException for null text, before anything is started.
     */
    public static void share(Fragment fragment, String tweetText) {
        // Opens the Twitter app, or the web intent when the app is not installed.
        new TweetComposer.Builder(fragment.getActivity()).text(tweetText).show();
    }
}
