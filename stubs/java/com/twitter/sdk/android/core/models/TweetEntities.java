/*
 * Stand-in for Twitter Kit 2.x (com.twitter.sdk.android), not served here: the entities found in a
 * tweet's text.
 */
package com.twitter.sdk.android.core.models;

import java.util.List;

public class TweetEntities {

    public final List<?> urls;
    public final List<?> userMentions;
    public final List<MediaEntity> media;
    public final List<?> hashtags;
    public final List<?> symbols;

    public TweetEntities(List<?> urls, List<?> userMentions, List<MediaEntity> media, List<?> hashtags, List<?> symbols) {
        this.urls = urls;
        this.userMentions = userMentions;
        this.media = media;
        this.hashtags = hashtags;
        this.symbols = symbols;
    }
}
