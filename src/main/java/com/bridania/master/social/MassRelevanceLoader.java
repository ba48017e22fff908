/*
 * Fetches a JSON array of tweet objects over HTTP and turns each element into a Twitter SDK Tweet.
 * fetch runs the GET synchronously, and FetchTask runs fetch on a background thread and hands the
 * result to a TweetsListener on the UI thread. parseTweets walks the array and calls parseMedia,
 * which calls parseSizes and parseVideoInfo, and parseUser for each element. Failures are absorbed
 * at different levels: a bad tweet discards the whole list, a bad media element drops only that
 * element, and bad sizes, video_info or user data leaves that one field null.
 */
package com.bridania.master.social;

import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.util.ApplicationUtils;
import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.models.VideoInfo;
import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.core.models.TweetBuilder;
import com.twitter.sdk.android.core.models.TweetEntities;
import com.twitter.sdk.android.core.models.UserBuilder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a JSON array from url and builds one Tweet per element, parsing media, video and user
 * fields by hand.
 */
public final class MassRelevanceLoader {
    /**
     * The tag comes from MassRelevanceFragment's simple name, so this loader's messages log under
     * that fragment's tag.
     */
    private static final String LOG_TAG = MassRelevanceFragment.class.getSimpleName();
    /**
     * Set once by the constructor; fetch checks it for null or empty on every call rather than at
     * construction.
     */
    private String url;

    /**
     * Raw AsyncTask: the caller must execute it, and any params passed to execute are ignored.
     */
    final class FetchTask extends AsyncTask {
        TweetsListener loader;

        public FetchTask(TweetsListener tweetsListener) {
            this.loader = tweetsListener;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Reads the url of the enclosing loader, so one loader's tasks always hit the same
            // address.
            return MassRelevanceLoader.this.fetch();
        }

        @Override
        protected final void onPostExecute(Object result) {
            // The result can be null when fetch failed, so listeners receive null rather than an
            // empty list; the cast is unchecked.
            this.loader.onTweetsLoaded((List) result);
        }
    }

    /**
     * Callback for FetchTask results; the list is null on any failure and empty only when the
     * server returned an empty array.
     */
    public interface TweetsListener {
        void onTweetsLoaded(List<Tweet> list);
    }

    public MassRelevanceLoader(String url) {
        this.url = url;
    }

    /**
     * Blocking call. The result stays null for a null or empty url, any status other than 200, any
     * thrown exception, or any parse failure.
     */
    public final List<Tweet> fetch() {
        List<Tweet> list = null;
        StringBuilder jsonResults = new StringBuilder();
        // A new client is built per call, and its connection manager is shut down in finally, so a
        // client never outlives one fetch.
        HttpClient client = new DefaultHttpClient(ApplicationUtils.getHttpParams());
        try {
            if (this.url == null || this.url.isEmpty()) {
                Log.e(LOG_TAG, "Mass Relevance url is null or empty!");
            } else {
                HttpResponse response = client.execute(new HttpGet(this.url));
                // Any other status, including other 2xx codes, skips the body and leaves the list
                // null.
                if (response.getStatusLine().getStatusCode() == 200) {
                    InputStream inputStream = response.getEntity().getContent();
                    Reader readStream = new InputStreamReader(inputStream);
                    BufferedReader bufferedReader = new BufferedReader(readStream);
                    // readLine strips line terminators, so lines are joined with nothing between
                    // them; JSON strings cannot contain raw newlines, so the joined text parses
                    // the same.
                    while (true) {
                        String readLine = bufferedReader.readLine();
                        if (readLine == null) {
                            break;
                        }
                        jsonResults.append(readLine);
                    }
                    bufferedReader.close();
                    // parseTweets returns null on any parse error, which becomes fetch's result.
                    list = parseTweets(jsonResults.toString());
                }
            }
        } catch (Exception e) {
            // Catches IO and protocol errors and runtime exceptions alike; only a log entry
            // remains, and the method returns null.
            Log.e(LOG_TAG, "Failed to fetch Mass Relevance tweets", e);
        } finally {
            // Runs on every path, including the branch that never sent a request.
            client.getConnectionManager().shutdown();
        }
        return list;
    }

    /**
     * All or nothing: a tweet missing any required key (text, entities, created_at, id_str, id,
     * user, truncated, source) throws. For example, with 3 elements where the second lacks source,
     * the result is null, not 2 tweets.
     */
    private static List<Tweet> parseTweets(String json) {
        List<Tweet> tweetList;
        try {
            tweetList = new ArrayList();
            // The body must be a top-level array; an object at the top level throws here.
            JSONArray tweetsJsonArray = new JSONArray(json);
            int i = 0;
            while (i < tweetsJsonArray.length()) {
                JSONObject jsonObject = tweetsJsonArray.getJSONObject(i);
                String text = jsonObject.getString("text");
                List<MediaEntity> mediaEntities = new ArrayList();
                // Required: getJSONObject throws when entities is absent or JSON null.
                JSONObject entitiesJson = jsonObject.getJSONObject("entities");
                // isNull is true for an absent key and for JSON null, so media stays optional in
                // both entities and extended_entities.
                if (!entitiesJson.isNull("media")) {
                    mediaEntities.addAll(parseMedia(entitiesJson.getJSONArray("media")));
                }
                // Extended media is appended after the basic media without merging, so a photo
                // listed in both arrays yields two entries.
                if (!jsonObject.isNull("extended_entities")) {
                    entitiesJson = jsonObject.getJSONObject("extended_entities");
                    if (!entitiesJson.isNull("media")) {
                        mediaEntities.addAll(parseMedia(entitiesJson.getJSONArray("media")));
                    }
                }
                // Only the media list carries parsed data; the other four entity lists are passed
                // empty.
                TweetEntities entities = new TweetEntities(new ArrayList(), new ArrayList(), mediaEntities, new ArrayList(), new ArrayList());
                TweetBuilder nBuilder = new TweetBuilder();
                nBuilder.setCreatedAt(jsonObject.getString("created_at"));
                nBuilder.setIdStr(jsonObject.getString("id_str"));
                nBuilder.setId(jsonObject.getLong("id"));
                nBuilder.setText(jsonObject.getString("text"));
                // parseUser returns null instead of throwing, so a malformed user gives a tweet
                // with a null user rather than failing the list.
                nBuilder.setUser(parseUser(jsonObject.getJSONObject("user")));
                nBuilder.setTruncated(jsonObject.getBoolean("truncated"));
                nBuilder.setSource(jsonObject.getString("source"));
                nBuilder.setEntities(entities);
                tweetList.add(nBuilder.build());
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Replaces the list, discarding tweets already parsed before the failing element.
            tweetList = null;
        }
        return tweetList;
    }

    /**
     * Each element is parsed in its own try, so a bad element is printed and skipped while the
     * others are kept. Required keys: indices (at least two entries), expanded_url, display_url,
     * id, id_str, media_url, media_url_https, sizes. Optional: url, type, source_status_id,
     * source_status_id_str, video_info.
     */
    private static List<MediaEntity> parseMedia(JSONArray mMediaJSON) {
        List<MediaEntity> mediaEntities = new ArrayList();
        // These are reset for each element, so an element without source_status_id gets 0 and
        // null.
        for (int m = 0; m < mMediaJSON.length(); m++) {
            long source_status_id = 0;
            String source_status_id_str = null;
            try {
                JSONObject mObject = mMediaJSON.getJSONObject(m);
                // The first two entries are the start and end offsets in the tweet text, for
                // example [10, 33] gives start 10 and end 33.
                JSONArray indices = mObject.getJSONArray("indices");
                int start = indices.getInt(0);
                int end = indices.getInt(1);
                if (!mObject.isNull("source_status_id")) {
                    source_status_id = mObject.getLong("source_status_id");
                }
                if (!mObject.isNull("source_status_id_str")) {
                    source_status_id_str = mObject.getString("source_status_id_str");
                }
                String url = null;
                if (!mObject.isNull("url")) {
                    url = mObject.getString("url");
                }
                String type = null;
                if (!mObject.isNull("type")) {
                    type = mObject.getString("type");
                }
                // A null Sizes from parseSizes or a null VideoInfo from parseVideoInfo does not
                // stop the element from being added.
                mediaEntities.add(new MediaEntity(url, mObject.getString("expanded_url"), mObject.getString("display_url"), start, end, mObject.getLong("id"), mObject.getString("id_str"), mObject.getString("media_url"), mObject.getString("media_url_https"), parseSizes(mObject.getJSONObject("sizes")), source_status_id, source_status_id_str, type, parseVideoInfo(mObject)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mediaEntities;
    }

    /**
     * Returns null when video_info is absent or any required part is missing. aspect_ratio needs
     * two ints, for example [16, 9] gives the list (16, 9), and each variant needs a url.
     */
    private static VideoInfo parseVideoInfo(JSONObject jsonObject) {
        VideoInfo videoInfo = null;
        if (!jsonObject.isNull("video_info")) {
            try {
                JSONObject vInfoObj = jsonObject.getJSONObject("video_info");
                JSONArray aspectRatioArray = vInfoObj.getJSONArray("aspect_ratio");
                List<Integer> aspectRatio = new ArrayList();
                aspectRatio.add(Integer.valueOf(aspectRatioArray.getInt(0)));
                aspectRatio.add(Integer.valueOf(aspectRatioArray.getInt(1)));
                Long durationMillis = Long.valueOf(0);
                if (!vInfoObj.isNull("duration_millis")) {
                    durationMillis = Long.valueOf(vInfoObj.getLong("duration_millis"));
                }
                JSONArray variantsJSONArray = vInfoObj.getJSONArray("variants");
                List<VideoInfo.Variant> variants = new ArrayList();
                // One variant without a url throws out of the loop, so the whole VideoInfo becomes
                // null, not just that variant.
                for (int a = 0; a < variantsJSONArray.length(); a++) {
                    JSONObject variantsJSONObject = variantsJSONArray.getJSONObject(a);
                    Long bitrate = Long.valueOf(0);
                    if (!variantsJSONObject.isNull("bitrate")) {
                        bitrate = Long.valueOf(variantsJSONObject.getLong("bitrate"));
                    }
                    String content_type = null;
                    if (!variantsJSONObject.isNull("content_type")) {
                        content_type = variantsJSONObject.getString("content_type");
                    }
                    // A missing bitrate becomes 0 and a missing content_type becomes null.
                    variants.add(new VideoInfo.Variant(bitrate.longValue(), content_type, variantsJSONObject.getString("url")));
                }
                videoInfo = new VideoInfo(aspectRatio, variants);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return videoInfo;
    }

    /**
     * All four of medium, large, thumb and small must have w, h and resize, or the result is null.
     * The Sizes constructor takes them in the order thumb, small, medium, large, which differs
     * from the reading order.
     */
    private static MediaEntity.Sizes parseSizes(JSONObject sizeObject) {
        try {
            JSONObject mediumObject = sizeObject.getJSONObject("medium");
            MediaEntity.Size medium = new MediaEntity.Size(mediumObject.getInt("w"), mediumObject.getInt("h"), mediumObject.getString("resize"));
            JSONObject largeObject = sizeObject.getJSONObject("large");
            MediaEntity.Size large = new MediaEntity.Size(largeObject.getInt("w"), largeObject.getInt("h"), largeObject.getString("resize"));
            JSONObject thumbObject = sizeObject.getJSONObject("thumb");
            MediaEntity.Size thumb = new MediaEntity.Size(thumbObject.getInt("w"), thumbObject.getInt("h"), thumbObject.getString("resize"));
            JSONObject smallObject = sizeObject.getJSONObject("small");
            return new MediaEntity.Sizes(thumb, new MediaEntity.Size(smallObject.getInt("w"), smallObject.getInt("h"), smallObject.getString("resize")), medium, large);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * All eight keys read below are required; if any one throws, the partly filled builder is
     * discarded and null is returned.
     */
    private static User parseUser(JSONObject jsonObject) {
        UserBuilder userBuilder = new UserBuilder();
        User user = null;
        try {
            userBuilder.setIdStr(jsonObject.getString("id_str"));
            userBuilder.setId(jsonObject.getLong("id"));
            userBuilder.setName(jsonObject.getString("name"));
            userBuilder.setScreenName(jsonObject.getString("screen_name"));
            userBuilder.setLocation(jsonObject.getString("location"));
            userBuilder.setUrl(jsonObject.getString("url"));
            userBuilder.setProfileUseBackgroundImage(jsonObject.getBoolean("profile_use_background_image"));
            userBuilder.setProfileImageUrlHttps(jsonObject.getString("profile_image_url"));
            // Only the fields set above hold parsed values; the rest keep the builder's defaults.
            user = userBuilder.build();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return user;
    }
}
