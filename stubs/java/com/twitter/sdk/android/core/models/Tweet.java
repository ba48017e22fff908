/*
 * Stand-in for Twitter Kit 2.x (com.twitter.sdk.android), not served here: a tweet.
 */
package com.twitter.sdk.android.core.models;

/**
 * Keeps eight fields; the kit's Tweet also has counts and retweet data.
 */
public class Tweet {

    public final String createdAt;
    public final TweetEntities entities;
    public final long id;
    public final String idStr;
    public final String source;
    public final String text;
    public final boolean truncated;
    public final User user;

    Tweet(String createdAt, TweetEntities entities, long id, String idStr, String source, String text,
          boolean truncated, User user) {
        this.createdAt = createdAt;
        this.entities = entities;
        this.id = id;
        this.idStr = idStr;
        this.source = source;
        this.text = text;
        this.truncated = truncated;
        this.user = user;
    }
}
