/*
 * Part of the stand-in for Twitter Kit 2.x tweet-ui (com.twitter.sdk.android.tweetui), not served
 * here; no class of the kit. It reads timelines from the local server (stubs/server) instead of
 * Twitter, with Twitter's REST API 1.1 paths under {base}twitter/1.1/:
 *
 *   GET {base}twitter/1.1/statuses/user_timeline.json?screen_name={name}   a JSON array of tweets
 *   GET {base}twitter/1.1/search/tweets.json?q={query}                     {"statuses": [tweets]}
 *   (either with &max_id={id} for the page of tweets up to that id)
 *
 * {base} comes from TweetUi.getBaseUrl(). Tweets are in Twitter's own JSON, newest first; read are
 * id, id_str, text, created_at, source, truncated, and user with id, id_str, name, screen_name,
 * location, url, profile_image_url_https, profile_use_background_image.
 * The request runs on its own thread; the callback is called on the main thread.
 */
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.TweetBuilder;
import com.twitter.sdk.android.core.models.UserBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

final class TimelineServer {

    private TimelineServer() {
    }

    static void load(final String path, final String key, final String value, final Long maxId,
                     final Callback<TimelineResult<Tweet>> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = TweetUi.getBaseUrl() + "twitter/1.1/" + path + "?" + key + "="
                            + URLEncoder.encode(value == null ? "" : value, "UTF-8") + (maxId != null ? "&max_id=" + maxId : "");
                    String body = get(url).trim();
                    final List<Tweet> tweets = parse(body.startsWith("{") ? new JSONObject(body).getJSONArray("statuses") : new JSONArray(body));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.success(new Result<>(new TimelineResult<>(tweets)));
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(new TwitterException("timeline request failed", e));
                        }
                    });
                }
            }
        }).start();
    }

    private static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new TwitterException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static List<Tweet> parse(JSONArray array) throws Exception {
        List<Tweet> tweets = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject t = array.getJSONObject(i);
            TweetBuilder builder = new TweetBuilder()
                    .setId(t.optLong("id"))
                    .setIdStr(t.optString("id_str", String.valueOf(t.optLong("id"))))
                    .setText(t.optString("text"))
                    .setCreatedAt(t.optString("created_at", null))
                    .setSource(t.optString("source", null))
                    .setTruncated(t.optBoolean("truncated"));
            JSONObject u = t.optJSONObject("user");
            if (u != null) {
                builder.setUser(new UserBuilder()
                        .setId(u.optLong("id"))
                        .setIdStr(u.optString("id_str", String.valueOf(u.optLong("id"))))
                        .setName(u.optString("name", null))
                        .setScreenName(u.optString("screen_name", null))
                        .setLocation(u.optString("location", null))
                        .setUrl(u.optString("url", null))
                        .setProfileImageUrlHttps(u.optString("profile_image_url_https", null))
                        .setProfileUseBackgroundImage(u.optBoolean("profile_use_background_image"))
                        .build());
            }
            tweets.add(builder.build());
        }
        return tweets;
    }
}
