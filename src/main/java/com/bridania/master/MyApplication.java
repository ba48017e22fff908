/*
 * Application base class whose onCreate initialises shared services in a fixed sequence. That
 * sequence is the app context, DBFlow and the database provider, preferences, the geofence
 * singleton and analytics, then a crash handler, optional Lokalise, the Fabric kits and optional
 * Parse, and finally a reflection change to the menu key flag. Every preference read for Lokalise,
 * Twitter and Parse comes after PreferencesManager.initialize. The lifecycle callbacks, registered
 * first, time each activity pause with a three-second Timer. When an activity resumes after that
 * timer has fired, they start a package download.
 */
package com.bridania.master;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ViewConfiguration;

import co.ralverio.android.sdk.Lokalise;

import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.proximity.manager.geofence.GeofenceManager;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.SocialPreferences;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.PackageSyncManager;
import com.crashlytics.android.Crashlytics;
import com.parse.Parse;
import com.raizlabs.android.dbflow.config.FlowConfig;
import com.raizlabs.android.dbflow.config.FlowManager;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.twitter.sdk.android.tweetui.TweetUi;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public abstract class MyApplication extends Application {

    private static final String TAG = MyApplication.class.getSimpleName();

    /**
     * Set true only by the pause timer task after 3000 ms. It is cleared on every pause and
     * whenever SplashPromoterActivity resumes.
     */
    boolean wasInBackground = false;
    /**
     * These hold the latest pause timer and its task so the next resume can cancel them; each
     * pause replaces both.
     */
    Timer timer;
    TimerTask timerTask;

    @Override
    public void onCreate() {
        super.onCreate();

        wasInBackground = false;
        // Registered before any other setup, so the callbacks are in place by the time the first
        // activity runs.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);

        AppContext.setContext(this);

        //Init DBFLOW
        FlowConfig.Builder flowConfig = new FlowConfig.Builder(this);
        // Makes FlowManager.init open the databases at once rather than on first access.
        flowConfig.openDatabasesOnInit(true);
        FlowManager.init(flowConfig.build());
        DatabaseProvider.init(this);

        PreferencesManager.initialize(this);

        // Creates the geofence singleton only when none is set, keeping any existing instance.
        if (GeofenceManager.instance == null) {
            GeofenceManager.instance = new GeofenceManager(this);
        }

        AnalyticsManagerVersion4.init(this);

        //Setup Uncaught exception handler
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());

        // Start Lokalise only when project id and api token are configured
        if (PreferencesManager.getAppPreferences().getResString(AppResources.StringIds.AP_LOKALISE_PROJECT_ID) != null
                && PreferencesManager.getAppPreferences().getResString(AppResources.StringIds.AP_LOKALISE_API_TOKEN) != null) {

            // The API token is passed first and the project id second; both strings are read from
            // app preferences again here.
            Lokalise.init(
                    PreferencesManager.getAppPreferences().getResString(AppResources.StringIds.AP_LOKALISE_API_TOKEN),
                    PreferencesManager.getAppPreferences().getResString(AppResources.StringIds.AP_LOKALISE_PROJECT_ID),
                    this);

            Lokalise.c();
            Lokalise.e();
        }

        // The returned preferences object is not used; the Twitter key and secret come from static
        // SocialPreferences getters.
        PreferencesManager.getSocialPreferences();
        String twitterKey = SocialPreferences.getTwitterConsumerKey();
        PreferencesManager.getSocialPreferences();
        String twitterSecret = SocialPreferences.getTwitterConsumerSecret();

        TwitterAuthConfig authConfig = new TwitterAuthConfig(twitterKey, twitterSecret);
        // Any exception from Fabric.with is swallowed, so startup carries on to Parse and
        // forceMenu even if the kits fail to start.
        try {
            Fabric.with(this, new Crashlytics(), new Twitter(authConfig), new TweetUi(), new TweetComposer());
        } catch (Exception e) {
        }

        // Parse is set up only when schedule sharing or location sharing is enabled.
        if (ScheduleSharing.isEnabled() || LocationSharing.isEnabled()) {
            String parseAppId = PreferencesManager.getAppPreferences().getResString(AppResources.StringIds.AP_PARSE_APPLICATION_ID);
            String parseClientKey = PreferencesManager.getAppPreferences().getResString(AppResources.StringIds.AP_PARSE_CLIENT_KEY);

            Parse.Configuration.Builder parseConfigBuilder = new Parse.Configuration.Builder(this);
            parseConfigBuilder.applicationId(parseAppId);
            parseConfigBuilder.clientKey(parseClientKey);
            String parseServer = PreferencesManager.getAppPreferences().getResString(R.string.AP_PARSE_SERVER_URL);
            // Ensures the server URL ends with a slash; for example, a value ending in "/parse"
            // becomes "/parse/", while "/parse/" is left as is.
            parseConfigBuilder.server(!parseServer.endsWith("/") ? parseServer + "/" : parseServer);

            Parse.Configuration parseConfig = parseConfigBuilder.build();
            Parse.initialize(parseConfig);
        }

        // Runs last, after all service setup.
        forceMenu();
    }

    /**
     * Tracks whether the app stayed in the background for more than three seconds;
     * when it comes back after that, a package download is started.
     **/
    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityResumed(Activity activity) {
            //when its a timer task, then we need to cancel so that it does not execute
            if (timerTask != null) {
                // Cancelling here, before the three seconds pass, keeps wasInBackground false. For
                // example, a pause at 0 s and a resume at 2 s start no download, but a resume at 5
                // s does.
                timerTask.cancel();
            }
            if (timer != null) {
                timer.cancel();
            }

            // Resuming SplashPromoterActivity clears the flag, so that screen never triggers the
            // download.
            if (activity.getClass().getSimpleName().equals("SplashPromoterActivity")) {
                wasInBackground = false;
            }

            if (wasInBackground) {
                // The download runs on AsyncTask's thread pool, off the main thread.
                new PackageSyncManager.PackageDownloadTask(getApplicationContext()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

            // Reset on each pause. Only the task below can set it again, and only if no resume
            // cancels the task within 3000 ms.
            wasInBackground = false;
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own background thread, not the main thread.
                    wasInBackground = true;
                }
            };
            // One-shot schedule, so the task fires at most once per pause.
            timer.schedule(timerTask, 3000); //delay in milliseconds

        }

        @Override
        public void onActivitySaveInstanceState(Activity p1, Bundle p2) {
        }

        @Override
        public void onActivityStopped(Activity p1) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }


    };

    /**
     * Clears ViewConfiguration's permanent menu key flag so the overflow menu is shown in the action bar
     */
    private void forceMenu() {
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            // Reads the field by reflection. Any failure, including a missing field, lands in the
            // empty catch and is ignored.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                // Writes false into the shared ViewConfiguration instance, so it reports no
                // permanent menu key.
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
        }
    }
}
