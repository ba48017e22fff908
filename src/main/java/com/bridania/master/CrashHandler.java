package com.bridania.master;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.AppContext;
import com.crashlytics.android.Crashlytics;

/**
 * Central handler for what happens upon uncaught exceptions,
 *  namely, informing the user and ending the process.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String logTag = CrashHandler.class.getSimpleName();

    public CrashHandler() {
    }

    /**
     * Called when an uncaught exception is thrown
     *
     * @param thread the thread in which the exception was thrown
     * @param ex     the exception itself
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e(logTag, "Application Experienced an UncaughtException:", ex);

        Context context = AppContext.context; // Cannot use getApplicationContext()

        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        long time = System.currentTimeMillis();

        if(PreferencesManager.getGlobalPreferences().getCounter() < 2) {
            // On the first or second crash carry on to the Splash activity; the first one's time
            // starts the 30 seconds
            if(PreferencesManager.getGlobalPreferences().getCounter() == 0) {
                PreferencesManager.getGlobalPreferences().setTimestamp(time);
            }
            PreferencesManager.getGlobalPreferences().incrementCounter();
            intent.setClass(context, SplashPromoterActivity.class);
        } else if (time - PreferencesManager.getGlobalPreferences().getTimestamp() >= 1000 * 30) {
            // If at least 30 seconds passed since the stored timestamp, carry on to the Splash activity
            PreferencesManager.getGlobalPreferences().resetCounter();
            PreferencesManager.getGlobalPreferences().setTimestamp(time);
            intent.setClass(context, SplashPromoterActivity.class);

            // Else we crashed again within 30 seconds, so reset and show the crash screen
        } else {
            Crashlytics.log("Launched AppCrashActivity");

            PreferencesManager.getGlobalPreferences().resetCounter();
            PreferencesManager.getGlobalPreferences().setTimestamp(time);

            // If we are in promoter apps state set the app id to invalid so we can be routed back to the onboarding page
            if(PreferencesManager.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER){
                PreferencesManager.getGlobalPreferences().setAppId(-999);
            }
            // Reset cached data and launch the crash activity

            PreferencesManager.getAppPreferences().resetAfterCrash();
            ModelManager.clearCache();
            DatabaseProvider.getActiveDatabase().clear();
            // Unlike resetAppState, this also clears the global database.
            DatabaseProvider.getGlobalDatabase().clear();
            DatabaseProvider.getProximityDatabase().clear();
            MapConfiguration.resetUpdates(context);
            intent.setClass(context, AppCrashActivity.class);
        }

        // The launch is requested before System.exit(10) ends the process, so the target activity
        // starts in a new process.
        context.startActivity(intent);
        System.exit(10);
    }
}
