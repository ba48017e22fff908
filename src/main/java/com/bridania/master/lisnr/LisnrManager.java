/*
 * LISNR's tone SDK, which this class would drive, is not served, and it listens through the
 * microphone, a device part. So this class is written plainly with the members the app calls: it
 * keeps the state they set (the API key, the manager that was started, whether it may use
 * location). No tone is heard unless one is given to toneHeard, the SDK's side: a heard tone
 * triggers the LISNR rule with its tone id, as a beacon seen triggers its beacon rule.
 */
package com.bridania.master.lisnr;

import android.app.Application;

import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.models.Rule;

public final class LisnrManager {

    private static String apiKey;
    /** The manager listening for tones since it was started; null until then. */
    private static LisnrManager started;
    private static boolean locationEnabled;

    /**
     * Starts listening for tones; usesLocation lets tones be matched with the device's location.
     */
    public LisnrManager(Application application, boolean usesLocation) {
        started = this;
        locationEnabled = usesLocation;
    }

    /**
     * Sets the app's LISNR API key.
     */
    public static void init(Application application, String key) {
        apiKey = key;
    }

    public static void start(Application application, boolean usesLocation) {
        new LisnrManager(application, usesLocation);
    }

    /**
     * A tone heard: while LISNR is enabled and started, the LISNR rule with its tone id is
     * triggered through the proximity manager, as an entry.
     */
    public static void toneHeard(String toneId) {
        Rule rule = Rule.findByToneId(toneId);
        if (started != null && PreferencesManager.getAppPreferences().isLisnrEnabled()
                && rule != null && ProximityManager.getInstance() != null) {
            ProximityManager.getInstance().onRuleTriggered(String.valueOf(rule.id), true, 0);
        }
    }
}
