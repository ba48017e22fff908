/*
 * Stand-in for Twitter Kit 2.x (com.twitter.sdk.android), not served here: a Twitter user, with the
 * fields the app reads from its feeds.
 */
package com.twitter.sdk.android.core.models;

public class User {

    public final long id;
    public final String idStr;
    public final String location;
    public final String name;
    public final String profileImageUrlHttps;
    public final boolean profileUseBackgroundImage;
    public final String screenName;
    public final String url;

    User(long id, String idStr, String location, String name, String profileImageUrlHttps,
         boolean profileUseBackgroundImage, String screenName, String url) {
        this.id = id;
        this.idStr = idStr;
        this.location = location;
        this.name = name;
        this.profileImageUrlHttps = profileImageUrlHttps;
        this.profileUseBackgroundImage = profileUseBackgroundImage;
        this.screenName = screenName;
        this.url = url;
    }
}
