/*
 * Hands out one preferences object per kind, created lazily and kept in static fields. The global,
 * user, event and GCM stores are single instances. The others are cached in SparseArrays keyed by
 * the app id that GlobalPreferences.getAppId returns at call time. Changing the stored app id
 * therefore makes later calls return a different store, while earlier ones stay cached. initialize
 * must run before any getter so that constructors receive the application context.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.util.SparseArray;

public final class PreferencesManager {

    /**
     * Stays null until initialize runs; getters called earlier pass null to the constructors.
     */
    private static Context appContext;
    /**
     * Keyed by app id. Entries are never removed here, so one object for each app id seen stays
     * for the life of the process.
     */
    private static SparseArray<AppPreferences> appPreferencesCache = new SparseArray<>();
    private static GlobalPreferences globalPreferences;
    private static UserPreferences userPreferences;
    private static SparseArray<MapPreferences> mapPreferencesCache = new SparseArray<>();
    private static SparseArray<SocialPreferences> schedulePreferencesCache = new SparseArray<>();
    private static EventPreferences eventPreferences;
    private static SparseArray<FlagPreferences> flagPreferencesCache = new SparseArray<>();
    private static SparseArray<ExtraPreferences> extraPreferencesCache = new SparseArray<>();
    private static GcmPreferences gcmPreferences;
    private static SparseArray<AppSpecificPreferences> appSpecificPreferencesCache = new SparseArray<>();

    public static AppPreferences getAppPreferences() {
        // The app id is read on every call, so a changed GP_PREF_002 leads to another cached or
        // newly built instance.
        int appId = getGlobalPreferences().getAppId();

        AppPreferences ret = appPreferencesCache.get(appId);
        if (ret == null) {
            ret = new AppPreferences(appContext, appId);
            appPreferencesCache.put(appId, ret);
        }

        return ret;
    }

    public static GlobalPreferences getGlobalPreferences() {
        // Created on first use and reused afterwards. Every indexed getter comes here first to
        // find the app id.
        if (globalPreferences == null) {
            globalPreferences = new GlobalPreferences(appContext);
        }

        return globalPreferences;
    }

    public static UserPreferences getUserPreferences() {
        if (userPreferences == null) {
            userPreferences = new UserPreferences(appContext);
        }

        return userPreferences;
    }

    public static MapPreferences getMapPreferences() {
        int appId = getGlobalPreferences().getAppId();

        MapPreferences ret = mapPreferencesCache.get(appId);
        if (ret == null) {
            ret = new MapPreferences(appContext, appId);
            mapPreferencesCache.put(appId, ret);
        }

        return ret;
    }

    public static EventPreferences getEventPreferences() {
        if (eventPreferences == null) {
            eventPreferences = new EventPreferences(appContext);
        }

        return eventPreferences;
    }

    /**
     * This cache holds SocialPreferences objects; getSocialPreferences and getSharePreferences
     * return the same instance.
     */
    public static SocialPreferences getSchedulePreferences() {
        int appId = getGlobalPreferences().getAppId();

        SocialPreferences ret = schedulePreferencesCache.get(appId);
        if (ret == null) {
            ret = new SocialPreferences(appContext, appId);
            schedulePreferencesCache.put(appId, ret);
        }

        return ret;
    }

    public static FlagPreferences getFlagPreferences() {
        int appId = getGlobalPreferences().getAppId();

        FlagPreferences ret = flagPreferencesCache.get(appId);
        if (ret == null) {
            ret = new FlagPreferences(appContext, appId);
            flagPreferencesCache.put(appId, ret);
        }

        return ret;
    }

    public static ExtraPreferences getExtraPreferences() {
        int appId = getGlobalPreferences().getAppId();

        ExtraPreferences ret = extraPreferencesCache.get(appId);
        if (ret == null) {
            ret = new ExtraPreferences(appContext, appId);
            extraPreferencesCache.put(appId, ret);
        }

        return ret;
    }

    public static GcmPreferences getGcmPreferences() {
        if (gcmPreferences == null) {
            gcmPreferences = new GcmPreferences(appContext);
        }

        return gcmPreferences;
    }

    public static AppSpecificPreferences getAppSpecificPreferences() {
        int appId = getGlobalPreferences().getAppId();

        AppSpecificPreferences ret = appSpecificPreferencesCache.get(appId);
        if (ret == null) {
            ret = new AppSpecificPreferences(appContext, appId);
            appSpecificPreferencesCache.put(appId, ret);
        }

        return ret;
    }

    public static GlobalPreferences getInstance() {
        return getGlobalPreferences();
    }

    public static SocialPreferences getSocialPreferences() {
        return getSchedulePreferences();
    }

    public static SocialPreferences getSharePreferences() {
        return getSchedulePreferences();
    }

    public static void ensureLoaded() {
        // Creates the global store if it is absent; nothing else is loaded.
        getGlobalPreferences();
    }

    public static void initialize(Context context) {
        // Stores built after this receive the application context rather than the passed one.
        // Calling again replaces it, but stores already built are not recreated.
        appContext = context.getApplicationContext();
    }

}
