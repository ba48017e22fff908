/*
 * Stand-in for Twitter Kit 2.x (com.twitter.sdk.android), not served here: builds a User.
 */
package com.twitter.sdk.android.core.models;

/**
 * Builds a User from eight fields only; the kit's UserBuilder has setters for every field of its
 * larger User model.
 */
public class UserBuilder {

    private long id;
    private String idStr;
    private String location;
    private String name;
    private String profileImageUrlHttps;
    private boolean profileUseBackgroundImage;
    private String screenName;
    private String url;

    public UserBuilder setId(long id) {
        this.id = id;
        return this;
    }

    public UserBuilder setIdStr(String idStr) {
        this.idStr = idStr;
        return this;
    }

    public UserBuilder setLocation(String location) {
        this.location = location;
        return this;
    }

    public UserBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public UserBuilder setProfileImageUrlHttps(String profileImageUrlHttps) {
        this.profileImageUrlHttps = profileImageUrlHttps;
        return this;
    }

    public UserBuilder setProfileUseBackgroundImage(boolean profileUseBackgroundImage) {
        this.profileUseBackgroundImage = profileUseBackgroundImage;
        return this;
    }

    public UserBuilder setScreenName(String screenName) {
        this.screenName = screenName;
        return this;
    }

    public UserBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public User build() {
        return new User(id, idStr, location, name, profileImageUrlHttps, profileUseBackgroundImage, screenName, url);
    }
}
