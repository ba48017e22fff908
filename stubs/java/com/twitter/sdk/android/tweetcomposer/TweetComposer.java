/*
 * Stand-in for Twitter Kit 2.x tweet-composer (com.twitter.sdk.android.tweetcomposer), not served
 * here: the tweet-composer kit and its Builder, which opens the Twitter app to compose a tweet, or
 * the web intent https://twitter.com/intent/tweet when the app is not installed.
 */
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.fabric.sdk.android.Kit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TweetComposer extends Kit {

    public static class Builder {
        private final Context context;
        private String text;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            if (text == null) {
                throw new IllegalArgumentException("text must not be null.");
            }
            if (this.text != null) {
                throw new IllegalStateException("text already set.");
            }
            this.text = text;
            return this;
        }

        public void show() {
            Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, text).setPackage("com.twitter.android");
            if (context.getPackageManager().resolveActivity(intent, 0) == null) {
                // The url parameter is always empty here, as this Builder lacks the kit's url()
                // and image() setters.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(
                        "https://twitter.com/intent/tweet?text=%s&url=%s", urlEncode(text), urlEncode(""))));
            }
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }

        private static String urlEncode(String s) {
            try {
                return URLEncoder.encode(s == null ? "" : s, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
