/*
 * Stand-in for Twitter Kit 2.x (com.twitter.sdk.android), not served here: builds a Tweet.
 */
package com.twitter.sdk.android.core.models;

/**
 * Sets only the fields this Tweet keeps; the kit's TweetBuilder has a setter for every field of
 * its larger Tweet model.
 */
public class TweetBuilder {

    private String createdAt;
    private TweetEntities entities;
    private long id;
    private String idStr;
    private String source;
    private String text;
    private boolean truncated;
    private User user;

    public TweetBuilder setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
        return this;
    }

    public TweetBuilder setEntities(TweetEntities entities) {
        this.entities = entities;
        return this;
    }

    public TweetBuilder setId(long id) {
        this.id = id;
        return this;
    }

    public TweetBuilder setIdStr(String idStr) {
        this.idStr = idStr;
        return this;
    }

    public TweetBuilder setSource(String source) {
        this.source = source;
        return this;
    }

    public TweetBuilder setText(String text) {
        this.text = text;
        return this;
    }

    public TweetBuilder setTruncated(boolean truncated) {
        this.truncated = truncated;
        return this;
    }

    public TweetBuilder setUser(User user) {
        this.user = user;
        return this;
    }

    public Tweet build() {
        return new Tweet(createdAt, entities, id, idStr, source, text, truncated, user);
    }
}
