/*
 * Holds per-user values in one store that is not split by app id: tokens, sync time, display name,
 * third-party account ids and a few flags. The user identifier is the exception. It lives in a
 * separate EncryptedSharedPreferences store, reached through static methods that need no instance.
 */
package com.bridania.master.preferences;

import android.content.Context;

import com.bridania.master.storage.EncryptedSharedPreferences;
import com.bridania.master.util.AppContext;

public class UserPreferences extends BasePreferences {

    UserPreferences(Context context) {
        super(context, UserPreferences.class.getSimpleName());
    }

    //UP_PREF_001 - user identifier
    public static void saveUserIdentifier(String identifier) {
        // The encrypted store is built from AppContext.context, so that context must be set before
        // this call; the value does not go into the UserPreferences store.
        EncryptedSharedPreferences prefs = new EncryptedSharedPreferences(AppContext.context);

        EncryptedSharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString("UP_PREF_001", identifier);
        prefsEditor.commit();
    }

    public static String getUserIdentifier() {
        // Returns null when no identifier has been saved; a new encrypted store object is built on
        // each call.
        return new EncryptedSharedPreferences(AppContext.context).getString("UP_PREF_001", null);
    }

    //UP_PREF_003
    public final void setLastSyncTime(long lastSyncTime) {
        putLong("UP_PREF_003", lastSyncTime);
    }
    public final long getLastSyncTime() {
        // Returns -1 until a sync time has been stored.
        return getLong("UP_PREF_003", -1L);
    }
    public final long getUserId() {
        return getLastSyncTime();
    }

    //UP_PREF_007
    public final void setUserToken(String token) {
        putString("UP_PREF_007", token);
    }
    public final String getUserToken() {
        // Null means no token has been stored.
        return getString("UP_PREF_007", null);
    }

    //UP_PREF_009
    public final boolean isWelcomeShown() {
        // False until markWelcomeShown has stored true.
        return getBoolean("UP_PREF_009", false);
    }
    public final void markWelcomeShown() {
        putBoolean("UP_PREF_009",true);
    }


    //FACEBOOK_USER_ID
    public final void setFacebookUserId(String id) {
        putString("FACEBOOK_USER_ID", id);
    }

    public final String getFacebookUserId() {
        return getString("FACEBOOK_USER_ID", null);
    }

    //UP_PREF_010
    public final void setDisplayName(String displayName) {
        putString("UP_PREF_010", displayName);
    }
    public final String getDisplayName() {
        // Unlike the other string getters here, an unset display name reads as an empty string
        // rather than null.
        return getString("UP_PREF_010", "");
    }

    //SPOTIFY_TOKEN
    public final void setSpotifyToken(String value) {
        putString("SPOTIFY_TOKEN", value);
    }
    public final String getSpotifyToken() {
        return getString("SPOTIFY_TOKEN", null);
    }
    public final String getSpotifyAccessToken() {
        // Returns the same SPOTIFY_TOKEN value as getSpotifyToken, or null when unset.
        return getSpotifyToken();
    }

    //SPOTIFY_PREMIUM
    public final void setSpotifyPremium(boolean value) {
        putBoolean("SPOTIFY_PREMIUM", value);
    }
    public final boolean isSpotifyPremium() {
        return getBoolean("SPOTIFY_PREMIUM", false);
    }
    public final void setSpotifyEnabled(boolean value) {
        // Writes the same SPOTIFY_PREMIUM key as setSpotifyPremium, so isSpotifyPremium reflects
        // both.
        setSpotifyPremium(value);
    }

    //SPOTIFY_ID
    public final void setSpotifyUserId(String value) {
        putString("SPOTIFY_ID", value);
    }
    public final String getSpotifyUserId() {
        return getString("SPOTIFY_ID", null);
    }

    //SPOTIFY_DISPLAY_NAME
    public final void setSpotifyDisplayName(String value) {
        putString("SPOTIFY_DISPLAY_NAME", value);
    }

    //SPOTIFY_EMAIL
    public final void setSpotifyEmail(String value) {
        putString("SPOTIFY_EMAIL", value);
    }

    //SPOTIFY_COUNTRY_CODE
    public final void setSpotifyCountry(String value) {
        putString("SPOTIFY_COUNTRY_CODE", value);
    }
    public final String getSpotifyCountry() {
        return getString("SPOTIFY_COUNTRY_CODE", null);
    }

    //V3_ANALYTICS_POST_FAILED - whether posting analytics events failed
    public final void setAnalyticsPostFailed(boolean value) {
        putBoolean("V3_ANALYTICS_POST_FAILED", value);
    }

    public final boolean isAnalyticsPostFailed() {
        // False unless a failed post has been recorded with setAnalyticsPostFailed(true).
        return getBoolean("V3_ANALYTICS_POST_FAILED", false);
    }


}
