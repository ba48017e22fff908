package com.bridania.master.modelcore.cache;

import android.util.SparseArray;

import com.bridania.master.preferences.PreferencesManager;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * This class manages a cache for each appId
 */
public final class ModelCache {

    /**
     * One map per appId. Values are soft references, so the garbage collector may clear an entry
     * under memory pressure and callers must handle a null get().
     */
    private static final SparseArray<Map<String, SoftReference<Cacheable>>> cachesById = new SparseArray<>();

    /**
     * Get the cache for the current appId.  Will create one if it wasn't already.
     */
    public static Map<String, SoftReference<Cacheable>> getCache() {
        // The appId is read on every call, so a change of appId switches to another cache without
        // clearing the old one.
        final int appId = PreferencesManager.getGlobalPreferences().getAppId();

        Map<String, SoftReference<Cacheable>> cache = cachesById.get(appId);

        if (cache == null) {
            cache = new HashMap<>();
            cachesById.put(appId, cache);
        }

        return cache;
    }
}
