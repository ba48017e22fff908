/*
 * Shows the splash screen while it starts background setup and decides when to move to the next
 * screen. If onboarding is complete, a countdown of the configured length runs, and the screen
 * moves on once that countdown has finished and the activity is resumed. Otherwise no countdown
 * starts, and the move happens when the package sync completes. That completion callback also
 * registers or refreshes the user, restarts proximity when no rule is stored, refreshes maps off
 * the main thread and may start LisnrManager. A Google API client, connected between onStart and
 * onStop, stores the last known location, and getLaunchIntent picks onboarding or the configured
 * landing activity.
 */
package com.bridania.master;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.bridania.master.api.ApiClient;
import com.bridania.master.content.ContentFetcher;
import com.bridania.master.content.ContentRequest;
import com.bridania.master.lineup.ScheduleSync;
import com.bridania.master.lisnr.LisnrManager;
import com.bridania.master.map.update.MapUpdater;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.SocialPreferences;
import com.bridania.master.preferences.UserPreferences;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.manager.beacon.BeaconScanner;
import com.bridania.master.push.gcm.ErrorDialogRunnable;
import com.bridania.master.push.gcm.RegistrationIntentService;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.LanguageUtils;
import com.bridania.master.util.PackageSyncManager;
import com.bridania.master.util.PermissionUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

import org.altbeacon.beacon.BeaconManager;

public class SplashAppActivity extends AnalyticActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = SplashAppActivity.class.getSimpleName();

    /**
     * Set only when the countdown finishes. It stays false when onboarding is incomplete, so
     * launchNextIfReady never moves on in that case.
     */
    boolean timerElapsed = false;
    /**
     * True between onResume and onPause; onPause clears it, so a countdown that ends while the
     * activity is paused waits for the next onResume.
     */
    private boolean resumed = true;
    private GoogleApiClient googleApiClient;
    /**
     * Holds the onStart timestamp until onConnected replaces it with the elapsed connection time.
     * For example, a start at 1000 ms and a connection at 1250 ms leave 250.
     */
    private long connectStartTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(AppResources.Layout.splash_activity);

        if (PreferencesManager.getGlobalPreferences().isOnboardingComplete()) {
            // Splash length in milliseconds from app resources, used below as both the total time
            // and the tick interval.
            long duration = PreferencesManager.getAppPreferences().getResInt(AppResources.IntIds.AP_SPLASH_DISPLAY_LENGTH);

            // With the interval equal to the total, onTick does nothing useful and onFinish fires
            // once after duration ms on the main thread.
            new CountDownTimer(duration, duration) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    timerElapsed = true;
                    launchNextIfReady();
                }
            }.start();
        }

        // Built here, but connected only in onStart and disconnected in onStop.
        googleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

        // Check for Google play services for registering notifications
        if (checkPlayServices()) {
            // The registration service starts only when checkPlayServices returns true; otherwise
            // push registration is skipped for this launch.
            startService(new Intent(this, RegistrationIntentService.class));
        }

        String baseUrl = ApplicationUtils.getApiBaseUrl();
        // The warning shows when the base URL contains "beacons-" or the presence app id equals
        // 95, and only if both proximity and the beacon framework are enabled. It is only a toast;
        // nothing else changes.
        if ((baseUrl.contains("beacons-") || ApplicationUtils.getPresenceAppId() == 95l)
                && ProximityManager.isProximityEnabled() && BeaconScanner.isFrameworkEnabled()) {

            Toast.makeText(this, "Application is using the beacon test environment!",
                    Toast.LENGTH_LONG).show();
        }

        // Schedule sync runs only in NOVA sync mode with schedule sync enabled in app preferences.
        if (PreferencesManager.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.NOVA
                && PreferencesManager.getAppPreferences().isScheduleSyncEnabled()) {
            ScheduleSync.syncSchedule();
        }


        // Everything in onFinished runs only after the package sync manager reports completion,
        // not at onCreate time.
        new PackageSyncManager(getApplicationContext(), new PackageSyncManager.CompletionListener() {
            @Override
            public void onFinished() {

                // Any exception in the user-account steps is printed and swallowed, so proximity,
                // map and launch handling below still run.
                try {
                    if (PreferencesManager.getGlobalPreferences().getResBoolean(AppResources.Bool.GP_ENABLE_V3_USER_ACCOUNT)) {

                        PreferencesManager.getUserPreferences();
                        // With no stored user identifier an anonymous user is posted; otherwise
                        // push notifications are fetched. In both branches the callbacks are
                        // empty, so the outcome is not acted on here.
                        if (UserPreferences.getUserIdentifier() == null) {
                            ApiClient.postAnonymousUser(SplashAppActivity.this, ApiClient.getAnonymousUserUrl(), new ApiClient.Callback() {

                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                        } else {
                            ApiClient.fetchPushNotifications(SplashAppActivity.this, new ApiClient.Callback() {
                                @Override
                                public void onSuccess() {
                                }

                                @Override
                                public void onFailure() {
                                }
                            });
                        }
                        // Retries the analytics post when an earlier attempt was flagged as
                        // failed, whichever branch ran above.
                        if (PreferencesManager.getUserPreferences().isAnalyticsPostFailed()) {
                            ApiClient.postAnalytics(getApplicationContext());
                        }

                    }
                } catch (Exception e){
                    e.printStackTrace();
                }


                // Proximity started before the package stored its presence endpoint and
                // exposition (a first launch, no rule stored yet) fetches its configuration now.
                if (ProximityManager.getInstance() != null && Rule.getAll().isEmpty()) {
                    ProximityManager.init(getApplicationContext());
                }

                // Turns off region state persistence on the app-wide BeaconManager.
                BeaconManager bmanager = BeaconManager.getInstanceForApplication(getApplicationContext());
                bmanager.setRegionStatePeristenceEnabled(false);

                // AsyncTask.execute runs the Runnable on AsyncTask's serial executor, keeping the
                // content fetches off the main thread.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Map content is refreshed only during first-run onboarding or when
                        // MapUpdater reports it is not up to date.
                        if (!PreferencesManager.getGlobalPreferences().isOnboardingComplete() || !MapUpdater.isUpdated()) {
                            ArrayList<Integer> appIds = PreferencesManager.getGlobalPreferences().getAppIds();

                            // Promoter app ids are skipped. Every other id gets its own request
                            // for "mapupdate.json" from the "maps" category of
                            // "map_configurations" in the preferred language, and a null fetch
                            // result is skipped.
                            for (int i = 0; i < appIds.size(); i++) {
                                if (ApplicationUtils.isPromoterAppId(appIds.get(i))) {
                                    continue;
                                }
                                ContentRequest request = new ContentRequest();
                                request.appId = appIds.get(i);
                                request.table = "map_configurations";
                                request.category = "maps";
                                request.fileName = "mapupdate.json";
                                request.language = LanguageUtils.getPreferredLanguageCode();

                                String mapJson = ContentFetcher.fetch(getApplicationContext(), request);
                                if (mapJson != null) {
                                    MapUpdater.applyUpdate(mapJson);
                                }
                            }

                            // Runs once after the loop, even when every fetch returned null.
                            MapUpdater.runUpdates(getApplicationContext());
                        }
                    }
                });

                // Init Lisnr framework
                if (PreferencesManager.getAppPreferences().isLisnrEnabled()
                        && PermissionUtils.hasAudioPermission(getApplicationContext())) {
                    // Starts only if LisnrManager is enabled and audio permission is already
                    // granted; without the permission it is skipped and no prompt is shown.
                    LisnrManager.init(getApplication(), PreferencesManager.getAppPreferences().getLisnrApiKey());
                }

                // This is the only exit when onboarding is incomplete, because no countdown was
                // started in onCreate.
                if (!PreferencesManager.getGlobalPreferences().isOnboardingComplete()) {
                    Intent launchedIntent = getLaunchIntent(getApplicationContext(), new Intent().putExtras(getIntent()));
                    startActivity(launchedIntent);
                    finish();
                }

            }
        });
    }

    /**
     * The following will determine if we can transition out of the splash screen. If the a user is not resumed when  the timer
     * is finished, then we will wait for onResume.
     */
    final void launchNextIfReady() {
        // Called both from the countdown's onFinish and from onResume, so whichever comes last
        // does the launch. For example, if the countdown ends while paused, resumed is false and
        // nothing happens; the next onResume sets it true and launches.
        if (timerElapsed && resumed) {
            // Always call launch intent on resume or timer finished
            Intent launchedIntent = getLaunchIntent(this, new Intent().putExtras(getIntent()));
            startActivity(launchedIntent);
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        launchNextIfReady();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared so that a countdown finishing while the activity is hidden waits until it is
        // shown again.
        resumed = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Start proximity once onboarding is complete
        if (PreferencesManager.getGlobalPreferences().isOnboardingComplete()) {
            // Proximity starts when this activity is destroyed, for any reason, as long as
            // onboarding is complete.
            ProximityManager.init(getApplicationContext());
        }
    }

    /**
     * Back presses are ignored, so the splash cannot be left by the back button.
     */
    @Override
    public void onBackPressed() {
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The connection and the timestamp are paired with the disconnect in onStop, so each start
        // measures a fresh connection.
        googleApiClient.connect();
        connectStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    public void onConnected(Bundle bundle) {

        // Turns the start timestamp into elapsed milliseconds; nothing here reads it afterwards.
        connectStartTime = System.currentTimeMillis() - connectStartTime;

        if (googleApiClient != null) {
            if (googleApiClient.isConnected()) {
                Location locationG = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                // getLastLocation can return null when no fix is known, and then nothing is stored
                // or shared.
                if (locationG != null) {
                    double lat = locationG.getLatitude();
                    double lng = locationG.getLongitude();

                    PreferencesManager.getGlobalPreferences().setLatitude(lat);
                    PreferencesManager.getGlobalPreferences().setLongitude(lng);

                    PreferencesManager.getSocialPreferences();
                    // The location is shared only while Facebook login is active; otherwise it is
                    // just saved to global preferences.
                    if (SocialPreferences.isFacebookLoggedIn()) {
                        LocationSharing.updateLocation(locationG);
                    }

                }
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only failures that carry a resolution start one; all other failures are ignored.
        if (connectionResult.hasResolution()) {
            try {
                // Launches the resolution flow with 9000 as the request code; a
                // SendIntentException is only printed.
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e1) {
                e1.printStackTrace();
            }
        }
    }

    private boolean checkPlayServices() {
        // Returns true only for SUCCESS; any other result returns false.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // For a recoverable error, the ErrorDialogRunnable is posted to the UI thread before
            // returning false; an unrecoverable error returns false with no dialog.
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                // Let the user resolve the error on the UI thread
                ErrorDialogRunnable gcmManager = new ErrorDialogRunnable(resultCode, this);
                runOnUiThread(gcmManager);
            }

            return false;
        }

        return true;
    }

    /**
     * Sets the target class on the passed intent and returns that same intent. Onboarding is
     * chosen only when onboarding is both incomplete and enabled; in every other case the landing
     * class named by launch_landing_activity is used.
     */
    public static Intent getLaunchIntent(Context context, Intent intent) {
        Class toLaunch;

        // If it is marked as onboarding complete or onboarding is disabled, go to the normal landing
        if (!PreferencesManager.getGlobalPreferences().isOnboardingComplete()
                && PreferencesManager.getGlobalPreferences().getResBoolean(AppResources.Bool.GP_ONBOARDING_ENABLED)) {
            toLaunch = ActivityClassResolver.onboardingActivityClass(context);
            intent.setClass(context, toLaunch);
        } else {
            // The class is looked up by the name stored in the string resource; a null result
            // means that name could not be resolved.
            toLaunch = ClassFinder.findClass(context, context.getString(AppResources.StringIds.launch_landing_activity));

            // The STARTUP_HANDLER CAN launch this way if LANDING_ACTIVITY is defined properly.
            if (toLaunch != null) {
                intent.setClass(context, toLaunch);
            } else {
                // Thrown instead of returning an intent without a target, so a wrong resource name
                // fails at launch time.
                throw new IllegalStateException("STARTUP_HANDLER launch mode MUST have R.string.launch_landing_activity properly defined");
            }
        }

        return intent;
    }


}
