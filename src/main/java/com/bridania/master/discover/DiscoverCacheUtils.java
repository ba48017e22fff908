/*
 * Scales both the user time from TimeUtils and a long app preference value by 1000. isCacheExpired
 * returns true when the scaled user time is below the scaled preference value.
 */
package com.bridania.master.discover;

import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.TimeUtils;

public final class DiscoverCacheUtils {

    public static boolean isCacheExpired() {
        long lastRefreshedMillis = Long.valueOf(TimeUtils.getUserTime() * 1000L);
        boolean expired = lastRefreshedMillis < getCacheDurationMillis();
        return expired;
    }

    public static long getCacheDurationMillis() {
        AppPreferences appPreferences = PreferencesManager.getAppPreferences();
        return Long.valueOf(appPreferences.getLongValue() * 1000L);
    }
}
