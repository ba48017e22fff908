package com.bridania.master.soundcloud;

import java.util.HashMap;
import java.util.Map;

/**
 * Whether each SoundCloud address checked so far gives tracks, kept while the app runs.
 */
public final class SoundCloudCache {

    private static final Map<String, Boolean> availability = new HashMap<String, Boolean>();

    private SoundCloudCache() {
    }

    public static synchronized boolean isCached(String soundcloudUrl) {
        return availability.containsKey(soundcloudUrl);
    }

    /**
     * False for an address not checked yet.
     */
    public static synchronized boolean isAvailable(String soundcloudUrl) {
        return Boolean.TRUE.equals(availability.get(soundcloudUrl));
    }

    public static synchronized void setAvailable(String soundcloudUrl, boolean available) {
        availability.put(soundcloudUrl, available);
    }
}
