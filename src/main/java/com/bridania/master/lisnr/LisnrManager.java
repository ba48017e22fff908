/*
 * LISNR's tone SDK, which this class would drive, is not served, and it listens through the
 * microphone, a device part. So this class is written plainly with the members the app calls: it
 * keeps the state they set (the API key, whether listening was started, whether it may use
 * location) and listens to nothing.
 */
package com.bridania.master.lisnr;

import android.app.Application;

public final class LisnrManager {

    private static String apiKey;
    private static boolean listening;
    private static boolean locationEnabled;

    /**
     * Starts listening for tones; usesLocation lets tones be matched with the device's location.
     */
    public LisnrManager(Application application, boolean usesLocation) {
        listening = true;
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
}
