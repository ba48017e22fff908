/*
 * Routes the app at launch. onCreate first copies a notification message and deep-link query
 * parameters into this activity's intent, then branches on the stored app mode. In promoter mode
 * it may reset state, then PackageLoadTask imports the bundled configuration and the server
 * package in the background, and its onPostExecute opens onboarding or the app splash depending on
 * whether the stored app id resolves. In app and tour modes it resets when the app id changed,
 * inserts a missing configuration row, and defers the hand-off to the splash app through an empty
 * CallbackTask. Every route copies this intent's extras, so the special launch extras reach the
 * next screen, and -999 marks an invalid app id throughout.
 */
package com.bridania.master;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.config.ApplicationConfig;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.social.news.twitter.TwitterFragment;
import com.bridania.master.util.ApplicationUtils;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Activity for loading/resolving routing for promoter apps data
 */
public class SplashPromoterActivity extends AnalyticActivity  {
    private static final String logTag = SplashPromoterActivity.class.getSimpleName();

    /**
     * Kept so onDestroy can cancel it; only the promoter branch assigns it.
     */
    private PackageLoadTask packageTask;
    /**
     * Bound only in the promoter branch, so it stays null in the other modes, which is why
     * onResume checks it.
     */
    private TextView splashText;

    /**
     * Run on the main thread once a CallbackTask completes.
     */
    private interface TaskCallback {
        void onReady();
    }

    /**
     * Does no background work. Its only job is to run the callback from onPostExecute, on the main
     * thread after a pass through the task executor, so navigation happens after onCreate has
     * returned.
     */
    private final class CallbackTask extends AsyncTask<Object, Void, Object> {
        private TaskCallback callback;
        CallbackTask(final TaskCallback callback) {
            this.callback = callback;
        }

        @Override
        protected final Object doInBackground(final Object[] params) {
            return null;
        }

        @Override
        protected final void onPostExecute(final Object result) {
            // A null callback fails loudly here instead of silently skipping navigation; the one
            // caller passes a non-null callback.
            if (callback == null) {
                throw new IllegalStateException("A valid instance of MapConfigurationTaskCallback must exist for MapConfigurationTask");
            }
            callback.onReady();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When this activity is not the root of its task, it closes at once and does no routing or
        // resetting.
        if (!isTaskRoot()) {
            finish();
        } else {
            String notifMessage = getIntent().getStringExtra("NOTIFICATION_MSG");
            if(notifMessage != null && !"".equalsIgnoreCase(notifMessage)){
                putSpecialLaunchExtra("NOTIFICATION_MSG", notifMessage);
            }

            // Deep-link data is parsed as URI query parameters. For example, a query
            // "?ArtistId=42" yields the pair ArtistId=42, which becomes the extra
            // SPECIAL_LAUNCH_ARTIST with data "42". Unknown keys are ignored.
            String data = getIntent().getDataString();
            if (!TextUtils.isEmpty(data)) {
                try {
                    List<NameValuePair> params = URLEncodedUtils.parse(new URI(data), "UTF-8");
                    for (NameValuePair pair : params) {
                        String key = pair.getName();
                        String value = pair.getValue();
                        if ("MapPinId".equals(key)) {
                            putSpecialLaunchExtra("SPECIAL_LAUNCH_MAP", value);
                        } else if ("StageId".equals(key)) {
                            putSpecialLaunchExtra("SPECIAL_LAUNCH_STAGE", value);
                        } else if ("ArtistId".equals(key)) {
                            putSpecialLaunchExtra("SPECIAL_LAUNCH_ARTIST", value);
                        } else if ("AppId".equals(key)) {
                            // AppId is written straight into global preferences instead of into an
                            // extra; a non-numeric value is only logged, and the stored id is left
                            // unchanged.
                            try {
                                PreferencesManager.getGlobalPreferences().setAppId(Integer.parseInt(value));
                            } catch (NumberFormatException e) {
                                Log.e(logTag, "Unable to parse AppId from data.", e);
                            }
                        } else if ("pin".equals(key)) {
                            putSpecialLaunchExtra("SPEACIAL_LAUNCH_EVENTBRITE", value);
                        }
                    }
                } catch (URISyntaxException e) {
                    Log.e(logTag, "Unable to parse data as a URI.", e);
                }
            }

            GlobalPreferences globalPreferences = PreferencesManager.getGlobalPreferences();

            GlobalPreferences.AppMode mode = globalPreferences.getAppMode();

            // Any mode other than the three handled cases throws at default.
            switch (mode) {
                case FEST_PROMOTER:
                    // Clear the app state when a valid previous master id differs from the current one
                    if (globalPreferences.getLastMasterId() != -999 && globalPreferences.getLastMasterId() != globalPreferences.getResInt(AppResources.IntIds.GP_APP_ID)) {
                        // Resets only when a previous master id was recorded (not -999) and it
                        // differs from the resource app id. Because resetAppState clears global
                        // preferences, including the last master id, the next statement writes the
                        // current id back after the wipe.
                        resetAppState();
                    }

                    // Next we set the last app id to the current id, so we know what it is
                    globalPreferences.setLastMasterId(globalPreferences.getResInt(AppResources.IntIds.GP_APP_ID));

                    // While onboarding is enabled but not yet complete, the app id is seeded from
                    // the resource id. Otherwise the stored app id is kept, whether it was picked
                    // earlier or set by the AppId parameter above.
                    if(!PreferencesManager.getGlobalPreferences().isOnboardingComplete() && PreferencesManager.getGlobalPreferences().getResBoolean(AppResources.Bool.GP_ONBOARDING_ENABLED)) {
                        globalPreferences.setAppId(globalPreferences.getResInt(AppResources.IntIds.GP_APP_ID));
                    }
                    // Only this branch shows a layout; the other modes forward without one.
                    setContentView(AppResources.Layout.splash_activity);

                    splashText = (TextView) findViewById(AppResources.Id.txtView_splashText);

                    packageTask = new PackageLoadTask();
                    ApplicationUtils.executeTask(packageTask, new Object[0]);
                    break;
                case FEST_APP:
                case FEST_TOUR:
                    final Context context = this.getApplicationContext();

                    // Hard reset here if the app id changed
                    final int prevAppId = globalPreferences.getAppId();
                    // The resource id is written first and then compared with the previous value.
                    // For example, a previous id of 12 and a resource id of 15 differ, so the app
                    // resets. The reset clears global preferences, so the app id is written again
                    // and onboarding is marked incomplete afterwards.
                    globalPreferences.setAppId(globalPreferences.getResInt(AppResources.IntIds.GP_APP_ID));
                    if (prevAppId != globalPreferences.getAppId()) {
                        resetAppState();
                        globalPreferences.setAppId(globalPreferences.getResInt(AppResources.IntIds.GP_APP_ID));
                        PreferencesManager.getGlobalPreferences().setOnboardingComplete(false);
                        // Any failure while wiping the cache directory is swallowed, so a partial
                        // wipe does not stop startup.
                        try {
                            File cacheDir = context.getCacheDir();
                            if (cacheDir != null && cacheDir.isDirectory()) {
                                deleteRecursively(cacheDir);
                            }
                        } catch (Exception ex) {
                            // Do Nothing
                        }
                    }

                    // Recorded the same way as in the promoter branch, after any reset has run.
                    globalPreferences.setLastMasterId(globalPreferences.getResInt(AppResources.IntIds.GP_APP_ID));

                    // Add this app's entry to the ApplicationConfiguration table if it is missing
                    ApplicationConfig config = new ApplicationConfig(globalPreferences.getResInt(AppResources.IntIds.GP_APP_ID));
                    Cursor cursor;
                    Database db = DatabaseProvider.getGlobalDatabase();
                    // The bundled configuration (this app's push tags), as the promoter branch imports it
                    ModelManager.getInstance().importData(getResources().openRawResource(AppResources.Raw.application_configuration), db, true);
                    try {
                        // Looks up this app's row by AppID. A SQLiteException is reported to
                        // Crashlytics and leaves the cursor null.
                        cursor = db.query("ApplicationConfiguration", null, "AppID=?", new String[]{Long.toString(ApplicationConfig.getAppId(config))}, null);
                    } catch (SQLiteException e) {
                        cursor = null;
                        Crashlytics.logException(e);
                    }

                    // Stays false when the query failed, so a failed lookup also leads to an
                    // insert attempt. The cursor is closed in finally even if getCount throws.
                    boolean configExists = false;
                    if (cursor != null) {
                        try {
                            configExists = cursor.getCount() > 0;
                        } finally {
                            cursor.close();
                        }
                    }

                    if (!configExists) {
                        // The missing row is built entirely from this app's ApplicationConfig, one
                        // column per getter.
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("AppID", ApplicationConfig.getAppId(config));
                        contentValues.put("Details", ApplicationConfig.getDetails(config));
                        contentValues.put("DisplayName", ApplicationConfig.getDisplayName(config));
                        contentValues.put("IsRemoved", ApplicationConfig.isRemoved(config));
                        contentValues.put("Logo", ApplicationConfig.getLogo(config));
                        contentValues.put("Package", ApplicationConfig.getPackageName(config));
                        contentValues.put("SortOrder", ApplicationConfig.getSortOrder(config));
                        contentValues.put("BackgroundDrawableName", ApplicationConfig.getBackgroundDrawableName(config));
                        contentValues.put("LogoDrawableName", ApplicationConfig.getLogoDrawableName(config));
                        contentValues.put("TextColor", ApplicationConfig.getTextColor(config));

                        db.insert("ApplicationConfiguration", contentValues);
                    }

                    // Unlike the promoter branch, the import and the row check above ran
                    // synchronously on the main thread; only the navigation is deferred through
                    // the task.
                    ApplicationUtils.executeTask(new CallbackTask(new TaskCallback() {
                        @Override
                        public void onReady() {
                            Intent intent = new Intent(SplashPromoterActivity.this, ActivityClassResolver.splashAppActivityClass());
                            // Copies the incoming extras, including any special launch keys set
                            // above, to the next activity.
                            intent.putExtras(getIntent());
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                            // Called after finish to suppress the transition animation, so the
                            // hand-off shows no visible switch between screens.
                            overridePendingTransition(0, 0);
                        }
                    }), new Object[0]);

                    break;
                default:
                    throw new RuntimeException("Unknown app mode: " + mode.name());
            }
        }
    }

    /**
     * Deletes a file, or a directory together with all of its contents.
     */
    static private boolean deleteRecursively(File file) {
        // Depth-first: children are deleted before their directory, because File.delete fails on a
        // non-empty directory. The first failed child stops the walk and returns false, leaving
        // the remaining entries in place.
        if (file != null && file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return file.delete();
    }

    /**
     * Both keys are overwritten on each call, so only the last special launch survives. For
     * example, a notification message followed by an ArtistId parameter leaves
     * SPECIAL_LAUNCH_ARTIST as the extra.
     */
    private void putSpecialLaunchExtra(String key, String value) {
        getIntent().putExtra("SPEACIAL_LAUNCH", key);
        getIntent().putExtra("SPEACIAL_LAUNCH_DATA", value);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the spinner flag is on, the splash text is hidden; it is only present in the
        // promoter layout.
        if(PreferencesManager.getGlobalPreferences().getResBoolean(AppResources.Bool.GP_SPLASH_SPINNER_ENABLED)){
            if(splashText!=null){
                splashText.setVisibility(View.GONE);
            }
        }
    }

    final private class PackageLoadTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected final Void doInBackground(Object... params) {
            // The bundled import and the network download run off the main thread; routing waits
            // for onPostExecute.
            return loadPackages();
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);

            final GlobalPreferences globalPreferences = PreferencesManager.getGlobalPreferences();

            // An app id that is set but whose configuration lookup throws is downgraded to -999.
            // For example, stored id 42 with a failing lookup sends the user to onboarding.
            if (!openAppDatabase()) {
                globalPreferences.setAppId(-999);
            }

            // -999 means no usable app, so onboarding is opened; any other id goes to the app
            // splash. Both paths forward this intent's extras and finish without animation.
            if (globalPreferences.getAppId() == -999) {
                Intent intent = new Intent(SplashPromoterActivity.this, ActivityClassResolver.onboardingActivityClass(getApplicationContext()));
                intent.putExtras(SplashPromoterActivity.this.getIntent());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            } else {
                Intent intent = new Intent(SplashPromoterActivity.this, ActivityClassResolver.splashAppActivityClass());
                intent.putExtras(SplashPromoterActivity.this.getIntent());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        }

        private Void loadPackages() {
            InputStream in;

            final Resources res = getResources();

            // The bundled configuration is imported first, so the global database holds it even
            // when the download below fails.
            ModelManager.getInstance().importData(res.openRawResource(AppResources.Raw.application_configuration), DatabaseProvider.getGlobalDatabase(), true);

            // The URL uses the resource app id, not the stored one. For a resource id of 7 it
            // becomes the server URL followed by "/api/Fest.svc/packages/7".
            String masterPackageUrl = PreferencesManager.getGlobalPreferences().getServerUrl()
                    + "/api/Fest.svc/packages/" + PreferencesManager.getGlobalPreferences().getResInt(AppResources.IntIds.GP_APP_ID);

            //now download the rest of the things
            try {
                in = ApplicationUtils.openUrlStream(masterPackageUrl);
                ModelManager.getInstance().importData(in, DatabaseProvider.getGlobalDatabase(), true);
            } catch (Exception e) {
                // Any download or import error is only logged; the task still finishes and
                // onPostExecute routes with whatever data was imported.
                Log.e(logTag, "Error retrieving master package!", e);
            }

            return null;
        }
    }

    @Override
    protected void onDestroy() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so no routing starts
        // from a destroyed activity.
        if (packageTask != null && packageTask.getStatus() != AsyncTask.Status.FINISHED) {
            packageTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Returns true only when the app id is not -999 and the lookup by that id throws no
     * SQLiteException. The lookup's result is not used; other exception types propagate to the
     * caller.
     */
    static private boolean openAppDatabase() {
        boolean success = false;
        final GlobalPreferences preferences = PreferencesManager.getGlobalPreferences();
        if (preferences.getAppId() != -999) {
            try {
                ApplicationConfig.SCHEMA.getByAppId(preferences.getAppId());
                success = true;
            } catch (SQLiteException ex) {
                // The caller to this function checks if success is false.
                // If the call fails, we don't need to do anything else
            }
        }
        return success;
    }

    private void resetAppState() {
        // Each social fragment is fetched or added to the fragment manager before its static
        // log-out or session sync is called.
        FacebookFragment.getOrAddFragment(getSupportFragmentManager());
        FacebookFragment.logOut();

        TwitterFragment.getOrAddFragment(getSupportFragmentManager());
        TwitterFragment.syncSession();

        ModelManager.clearCache();
        DatabaseProvider.getActiveDatabase().clear();

        // The proximity flag is read from app preferences before those preferences are cleared
        // below; moving the clear earlier would change this check.
        if (PreferencesManager.getAppPreferences().getResBoolean(AppResources.Bool.AP_PROXIMITY_FRAMEWORK_ENABLED)) {
            DatabaseProvider.getProximityDatabase().clear();
        }
        DatabaseProvider.getUserDatabase().clear();

        MapConfiguration.resetUpdates(this);

        // Clearing global preferences removes the app id, the last master id and the onboarding
        // state, which is why onCreate writes those values again after calling this method.
        PreferencesManager.getAppPreferences().clear();
        PreferencesManager.getGlobalPreferences().clear();
        PreferencesManager.getUserPreferences().clear();
        PreferencesManager.getGcmPreferences().clear();
        PreferencesManager.getAppSpecificPreferences().clear();
        PreferencesManager.getMapPreferences().clear();
        PreferencesManager.getEventPreferences().clear();
        PreferencesManager.getSchedulePreferences().clear();
        PreferencesManager.getExtraPreferences().clear();
        PreferencesManager.getFlagPreferences().clear();

        // Wipe out notification channels for O
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            for (NotificationChannel channel : channels) {
                notificationManager.deleteNotificationChannel(channel.getId());
            }
        }
    }
}
