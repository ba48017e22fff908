package com.bridania.master.social;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.twitter.sdk.android.tweetcomposer.m;

import io.fabric.sdk.android.services.network.h;

public class TweetShare {
    private static final String LOG_TAG = TweetShare.class.getSimpleName();

    /**
     * Throws IllegalArgumentException for null text, before anything is started.
     */
    public static void share(Fragment fragment, String tweetText) {
        m.a tweetBuilder = new m.a(fragment.getActivity());
        if (tweetText == null) {
            throw new IllegalArgumentException("text must not be null.");
        }
        if (tweetBuilder.b != null) {
            throw new IllegalStateException("text already set.");
        }
        tweetBuilder.b = tweetText;
        Intent intent = tweetBuilder.a();
        // No Twitter app intent available: fall back to the web intent
        if (intent == null) {
            String str;
            // An unset c becomes an empty url parameter rather than the text "null".
            if (tweetBuilder.c == null) {
                str = "";
            } else {
                str = tweetBuilder.c.toString();
            }
            intent = new Intent("android.intent.action.VIEW", Uri.parse(String.format("https://twitter.com/intent/tweet?text=%s&url=%s", h.a(tweetBuilder.b), h.a(str))));
        }
        tweetBuilder.a.startActivity(intent);
    }
}
