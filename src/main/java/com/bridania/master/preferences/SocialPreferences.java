/*
 * Holds social settings for Instagram, Facebook and Twitter on top of the inherited keyed string
 * and boolean accessors, with an app id passed to the parent at construction. Most values are
 * plain strings written by setters and read back with an empty-string default. Some getters fall
 * back to app resources instead, and several keys are only written here. The Facebook token and
 * login state come from the SDK's current AccessToken, not from stored values. The hashtag setters
 * drop a leading '#' before storing.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.text.TextUtils;

import com.bridania.master.AppResources;
import com.facebook.AccessToken;

public class SocialPreferences extends IndexedPreferences {

    //region Constructors
    SocialPreferences(Context context, int appId) {
        // Package-private, so instances are built only from inside this package.
        super(context, SocialPreferences.class.getSimpleName(), appId);
    }
    //endregion

    //region Instagram Preferences

    private static final String SP_SOCIAL_INSTAGRAM_NEWS_URL = "SP_SOCIAL_INSTAGRAM_NEWS_URL";

    /**
     * Reads the key written by setInstagramNewsUrl; an unset value gives "".
     */
    public final String getInstagramUrl() {
        return getString(SP_SOCIAL_INSTAGRAM_NEWS_URL, "");
    }

    public final void setInstagramNewsUrl(String rss) {
        putString(SP_SOCIAL_INSTAGRAM_NEWS_URL, rss);
    }

    private static final String SP_SOCIAL_INSTAGRAM_SOCIAL_URL = "SP_SOCIAL_INSTAGRAM_SOCIAL_URL";

    public final String getInstagramSocialUrl() {
        return getString(SP_SOCIAL_INSTAGRAM_SOCIAL_URL, "");
    }

    public final void setInstagramSocialUrl(String rss) {
        putString(SP_SOCIAL_INSTAGRAM_SOCIAL_URL, rss);
    }

    /**
     * No setter in this class writes this key, so unless it is stored elsewhere, the value comes
     * from the SP_MASS_RELEVANCE_URL string resource.
     */
    public final String getMassRelevanceUrl() {
        return getString("SP_MASS_RELEVANCE_URL", getResString(AppResources.StringIds.SP_MASS_RELEVANCE_URL));
    }

    //endregion

    //region Facebook Preferences

    private static final String SP_PREF_007 = "SP_PREF_007";

    public final void setPref007(String url) {
        putString(SP_PREF_007, url);
    }

    /**
     * Shares SP_PREF_007 with setPref007, so the URL stored there is what this returns.
     */
    public final String getFacebookUrl() {
        return getString(SP_PREF_007, "");
    }

    public final String getFacebookAppId() {
        int stringId = AppResources.StringIds.facebook_app_id;
        // The "" goes to Resources.getString(int, Object...) as a format argument, not as a
        // fallback value.
        return context.getResources().getString(stringId, "");
    }

    private static final String SP_PREF_010 = "SP_PREF_010";

    public final void setFacebookNamespace(String url) {
        putString(SP_PREF_010, url);
    }

    /**
     * Returns the namespace written by setFacebookNamespace, or the
     * SP_FACEBOOK_SHARE_APP_NAMESPACE resource when none is stored.
     */
    public final String getPref010() {
        String def = getResString(AppResources.StringIds.SP_FACEBOOK_SHARE_APP_NAMESPACE);
        return getString(SP_PREF_010, def);
    }

    public final String getFacebookToken() {
        // The token comes from the Facebook SDK's current token, not from stored preferences, so
        // it is null whenever there is no current token.
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token == null ? null : token.getToken();
    }

    public static boolean isFacebookLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    private static final String SP_PREF_011 = "SP_PREF_011";

    public final void setFacebookScheduleIcon(String val) {
        putString(SP_PREF_011, val);
    }

    private static final String SP_PREF_012 = "SP_PREF_012";

    public final void setFacebookLocationIcon(String val) {
        putString(SP_PREF_012, val);
    }

    private static final String SP_PREF_013 = "SP_PREF_013";

    public final void setFacebookLocationTitle(String val) {
        putString(SP_PREF_013, val);
    }

    private static final String SP_PREF_014 = "SP_PREF_014";

    public final void setFacebookScheduleTitle(String val) {
        putString(SP_PREF_014, val);
    }

    private static final String SP_PREF_016 = "SP_PREF_016";
    public final void setFacebookUserName(String val) {
        putString(SP_PREF_016, val);
    }
    /**
     * Reads the key written by setFacebookUserName; it defaults to null rather than "" when
     * nothing is stored.
     */
    public final String getFacebookPageId() {
        String def = null;
        return getString(SP_PREF_016, def);
    }

    private static final String SP_PREF_019 = "SP_PREF_019";
    public final void setFacebookApiSecret(String val) {
        putString(SP_PREF_019, val);
    }

    /**
     * Though it sits among the Facebook keys, this key holds the Instagram user id.
     */
    private static final String SP_PREF_005 = "SP_PREF_005";
    public final void setInstagramUserId(String val) {
        putString(SP_PREF_005, val);
    }

    //endregion

    //region Twitter Preferences

    private static final String SP_PREF_003 = "SP_PREF_003";

    public final void setTwitterUserWidgetId(String url) {
        putString(SP_PREF_003, url);
    }

    public final String getPref003() {
        return getString(SP_PREF_003, "");
    }

    private static final String SP_PREF_004 = "SP_PREF_004";

    public final void setTwitterHashtag(String url) {
        // The tag is stored without its leading '#', so "#news" becomes "news" and
        // getTwitterHashtag returns the bare tag.
        putString(SP_PREF_004, stripHash(url));
    }

    public final String getTwitterHashtag() {
        return getString(SP_PREF_004, "");
    }

    public final String getHashtag() {
        return getTwitterHashtag();
    }

    private static final String SP_PREF_006 = "SP_PREF_006";

    public final void setTwitterMentionsWidgetId(String url) {
        putString(SP_PREF_006, url);
    }

    private static final String SP_PREF_009 = "SP_PREF_009";

    public final void setInstagramHashtag(String url) {
        putString(SP_PREF_009, stripHash(url));
    }

    private static final String SP_PREF_008 = "SP_PREF_008";

    public final void setTwitterUserName(String handle) {
        putString(SP_PREF_008, handle);
    }

    public final String getTwitterHandle() {
        return getString(SP_PREF_008, "");
    }

    private static final String SP_SOCIAL_TWITTER_HASHTAG_WIDGET_ID = "SP_SOCIAL_TWITTER_HASHTAG_WIDGET_ID";

    public final void setTwitterHashtagWidgetId(String id) {
        putString(SP_SOCIAL_TWITTER_HASHTAG_WIDGET_ID, id);
    }

    private static final String SP_PREF_020 = "SP_PREF_020";

    public final Boolean getTwitterShowAtName() {
        // A stored value wins; otherwise the SP_SOCIAL_TWITTER_SHOW_AT_NAME resource decides. The
        // boxed result is never null, since both sources are primitive booleans.
        return getBoolean(SP_PREF_020,
                getResBoolean(AppResources.Bool.SP_SOCIAL_TWITTER_SHOW_AT_NAME));
    }

    private static final String SP_SOCIAL_TWITTER_NEWS_URL = "SP_SOCIAL_TWITTER_NEWS_URL";

    public final String getTwitterUrl() {
        return getString(SP_SOCIAL_TWITTER_NEWS_URL, "");
    }

    public final void setTwitterNewsUrl(String rss) {
        putString(SP_SOCIAL_TWITTER_NEWS_URL, rss);
    }

    private static final String SP_SOCIAL_TWITTER_SOCIAL_URL = "SP_SOCIAL_TWITTER_SOCIAL_URL";

    public final String getTwitterSocialUrl() {
        return getString(SP_SOCIAL_TWITTER_SOCIAL_URL, "");
    }

    public final void setTwitterSocialUrl(String rss) {
        putString(SP_SOCIAL_TWITTER_SOCIAL_URL, rss);
    }

    public static String getTwitterConsumerKey() {
        // Static, so it reads resources through the global preferences instance rather than this
        // object's context.
        return PreferencesManager.getGlobalPreferences().getResString(AppResources.StringIds.SP_KEYS_TWITTER_CONSUMER_KEY);
    }

    public static String getTwitterConsumerSecret() {
        return PreferencesManager.getGlobalPreferences().getResString(AppResources.StringIds.SP_KEYS_TWITTER_CONSUMER_SECRET);
    }

    public static boolean isTwitterLoggedIn() {
        return GlobalPreferences.isTwitterLoggedIn();
    }

    public static boolean isGlobalEnabled() {
        PreferencesManager.getGlobalPreferences();
        return GlobalPreferences.isTwitterLoggedIn();
    }

    public static void logOutTwitter() {
        com.twitter.sdk.android.Twitter.logOut();
    }
    //endregion

    //region Utils
    private static String stripHash(String str) {
        // Removes only the first '#', so "##tag" becomes "#tag". Null and "" pass through
        // unchanged, because TextUtils.isEmpty is checked before startsWith.
        if (!TextUtils.isEmpty(str) && str.startsWith("#")) {
            return str.substring(1);
        }
        return str;
    }
    //endregion
}
