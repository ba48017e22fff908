/*
 * Opens the settings screen that hosts SettingsFragment, optionally asking it to start a social
 * login right away. The static factories resolve the activity class from a string resource and
 * mark the intent with AUTO_LOGIN and AUTO_LOGIN_TYPE. onCreate reads those extras and finishes
 * with RESULT_OK when the wanted login state already holds; otherwise it passes the type on in the
 * fragment's arguments. onActivityResult stores a Spotify access token and refreshes the
 * fragment's Spotify button, then forwards every result to the Twitter fragment.
 */
package com.bridania.master.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.AppResources;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.SocialPreferences;
import com.bridania.master.radio.spotify.SpotifyClient;
import com.bridania.master.social.news.twitter.TwitterFragment;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.ClassFinder;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationResponse;

public class SettingsActivity extends BaseActivity implements SettingsFragment.SettingsCallbacks {

    public static Intent createIntent(Context context) {
        // The class name comes from a string resource, so which activity opens is set in
        // resources, not here.
        Class<?> settingsActivityClass = getSettingsClass(context);
        return new Intent(context, settingsActivityClass);
    }

    public static Intent createFacebookLoginIntent(Context context) {
        Class<?> settingsActivityClass = getSettingsClass(context);
        Intent intent = new Intent(context, settingsActivityClass);
        // Type 1 makes onCreate check the Facebook login; type 2 in the Twitter intent checks
        // isGlobalEnabled instead.
        intent.putExtra("AUTO_LOGIN", true);
        intent.putExtra("AUTO_LOGIN_TYPE", 1);
        return intent;
    }

    public static Intent createTwitterLoginIntent(Context context) {
        Class<?> settingsActivityClass = getSettingsClass(context);
        Intent intent = new Intent(context, settingsActivityClass);
        intent.putExtra("AUTO_LOGIN", true);
        intent.putExtra("AUTO_LOGIN_TYPE", 2);
        return intent;
    }

    private static Class<?> getSettingsClass(Context context) {
        String settingsActivityClassName = context.getString(AppResources.StringIds.launch_settings_activity);
        return ClassFinder.findClass(context, settingsActivityClassName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawersEnabled(false);

        Bundle args = getIntent().getExtras();

        //if there is a social login desired
        boolean autoLogin = BundleUtils.getOrDefault("AUTO_LOGIN", false, args);

        // Stays empty unless a login is still needed, and becomes the fragment's arguments either
        // way.
        Bundle socialLoginArgs = new Bundle();
        if (autoLogin) {

            // Required once AUTO_LOGIN is true; both login factories always set it along with
            // AUTO_LOGIN.
            int autoLoginType = (Integer) BundleUtils.getRequired("AUTO_LOGIN_TYPE", args);
            //if nothing is left to do, finish right away
            if (autoLoginType == 1) {
                PreferencesManager.getSchedulePreferences();
                // If the user is already logged in there is nothing to do, so the caller gets
                // RESULT_OK and this screen closes.
                if (SocialPreferences.isFacebookLoggedIn()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    socialLoginArgs.putInt("AUTO_LOGIN_TYPE", 1);
                }
            } else if (autoLoginType == 2) {
                PreferencesManager.getSchedulePreferences();
                if (SocialPreferences.isGlobalEnabled()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    socialLoginArgs.putInt("AUTO_LOGIN_TYPE", 2);
                }
            } else if (autoLoginType == 3) {
                // Type 3 is the reverse check: it finishes when Facebook is not logged in, and
                // only otherwise hands the request to the fragment.
                PreferencesManager.getSchedulePreferences();
                if (!SocialPreferences.isFacebookLoggedIn()) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    socialLoginArgs.putInt("AUTO_LOGIN_TYPE", 3);
                }
            }
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        SettingsFragment fragment = new SettingsFragment();
        // Types other than 1, 2 or 3 leave the arguments empty.
        fragment.setArguments(socialLoginArgs);
        // Adding the fragment with a tag lets onActivityResult find it later through
        // SettingsFragment.TAG.
        fragmentTransaction.replace(AppResources.Id.content_frame, fragment, SettingsFragment.TAG);
        fragmentTransaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 1337:
                // Check if result comes from the correct activity
                final AuthorizationResponse response = AuthorizationClient.getResponse(resultCode, intent);
                switch (response.getType()) {
                    // Response was successful and contains auth token
                    case TOKEN:
                        AnalyticsManagerVersion4.trackEventWithLabel(this, getString(AppResources.StringIds.analytics_category_radio), getString(AppResources.StringIds.analytics_action_authenticate), getString(AppResources.StringIds.analytics_label_spotify_login));
                        String authToken = response.getAccessToken();
                        //Save auth token to preferences
                        PreferencesManager.getUserPreferences().setSpotifyToken(authToken);

                        // The callback can arrive after the fragment is gone, so it looks the
                        // fragment up by tag and skips the update when none is found.
                        SpotifyClient.loadProfile(getApplicationContext(), new SpotifyClient.ProfileCallback() {
                            @Override
                            public void onProfileLoaded() {
                                SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(SettingsFragment.TAG);
                                if (fragment != null) {
                                    fragment.updateSpotifyButton();
                                }
                            }

                            @Override
                            public void onProfileError(int statusCode) {
                                Toast.makeText(getBaseContext(), "Spotify login failed.", Toast.LENGTH_SHORT).show();
                            }
                        });
                        break;

                    // Auth flow returned an error
                    case ERROR:
                        Toast.makeText(this, AppResources.StringIds.spotify_login_failed, Toast.LENGTH_SHORT).show();
                        break;

                    default:
                        new StringBuilder().append(response.getType());
                        break;
                }
                break;
        }

        // This runs for every request code, including 1337, so results meant for the Twitter
        // fragment reach it whichever request produced them.
        Fragment twitterFragment = TwitterFragment.getOrAddFragment(getSupportFragmentManager());
        if (twitterFragment != null) {
            twitterFragment.onActivityResult(requestCode, resultCode, intent);
        }
    }

}
