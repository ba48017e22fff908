/*
 * Stand-in for Twitter Kit 2.x (com.twitter.sdk.android), not served here: a photo or video in a
 * tweet.
 */
package com.twitter.sdk.android.core.models;

/**
 * Stands alone with its own start and end fields; in Twitter Kit MediaEntity extends UrlEntity,
 * which holds url, expandedUrl, displayUrl and the indices.
 */
public class MediaEntity {

    public final String url;
    public final String expandedUrl;
    public final String displayUrl;
    public final int start;
    public final int end;
    public final long id;
    public final String idStr;
    public final String mediaUrl;
    public final String mediaUrlHttps;
    public final Sizes sizes;
    public final long sourceStatusId;
    public final String sourceStatusIdStr;
    public final String type;
    public final VideoInfo videoInfo;

    public MediaEntity(String url, String expandedUrl, String displayUrl, int start, int end, long id, String idStr,
                       String mediaUrl, String mediaUrlHttps, Sizes sizes, long sourceStatusId,
                       String sourceStatusIdStr, String type, VideoInfo videoInfo) {
        this.url = url;
        this.expandedUrl = expandedUrl;
        this.displayUrl = displayUrl;
        this.start = start;
        this.end = end;
        this.id = id;
        this.idStr = idStr;
        this.mediaUrl = mediaUrl;
        this.mediaUrlHttps = mediaUrlHttps;
        this.sizes = sizes;
        this.sourceStatusId = sourceStatusId;
        this.sourceStatusIdStr = sourceStatusIdStr;
        this.type = type;
        this.videoInfo = videoInfo;
    }

    public static class Sizes {
        public final Size thumb;
        public final Size small;
        public final Size medium;
        public final Size large;

        public Sizes(Size thumb, Size small, Size medium, Size large) {
            this.thumb = thumb;
            this.small = small;
            this.medium = medium;
            this.large = large;
        }
    }

    public static class Size {
        public final int w;
        public final int h;
        public final String resize;

        public Size(int w, int h, String resize) {
            this.w = w;
            this.h = h;
            this.resize = resize;
        }
    }
}
