/*
 * Stand-in for Crashlytics (com.crashlytics.android, a Fabric kit), not served here: breadcrumbs
 * and caught exceptions go to the log; nothing is reported.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.w(TAG, "logException", throwable);
    }
}
