package com.bridania.master.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One post of a Facebook page feed.
 */
public class FeedItem {

    public String id;
    /**
     * The name of the post's author.
     */
    public String title;
    public String message;
    public String link;
    public String pictureUrl;
    public Date created;

    /**
     * Reads the posts of a feed page's "data" array; created_time is ISO 8601, e.g.
     * "2020-06-01T18:00:00+0000" (an unreadable one gives the present time).
     */
    public static List<FeedItem> fromJsonArray(JSONArray data) {
        final List<FeedItem> items = new ArrayList<>();
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);

        for (int i = 0; i < data.length(); i++) {
            final JSONObject post = data.optJSONObject(i);
            if (post == null) {
                continue;
            }

            final FeedItem item = new FeedItem();
            item.id = post.optString("id", null);
            item.message = post.optString("message", null);
            item.link = post.optString("link", null);
            item.pictureUrl = post.optString("full_picture", null);
            final JSONObject from = post.optJSONObject("from");
            item.title = from != null ? from.optString("name", null) : null;
            try {
                item.created = format.parse(post.optString("created_time"));
            } catch (ParseException e) {
                item.created = new Date();
            }
            items.add(item);
        }

        return items;
    }
}
