/*
 * Stand-in for Twitter Kit 2.x (com.twitter.sdk.android), not served here: the video of a media
 * entity.
 */
package com.twitter.sdk.android.core.models;

import java.util.List;

public class VideoInfo {

    public final List<Integer> aspectRatio;
    public final List<Variant> variants;

    public VideoInfo(List<Integer> aspectRatio, List<Variant> variants) {
        this.aspectRatio = aspectRatio;
        this.variants = variants;
    }

    public static class Variant {
        public final long bitrate;
        public final String contentType;
        public final String url;

        public Variant(long bitrate, String contentType, String url) {
            this.bitrate = bitrate;
            this.contentType = contentType;
            this.url = url;
        }
    }
}
