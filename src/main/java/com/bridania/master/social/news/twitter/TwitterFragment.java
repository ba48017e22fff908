/*
 * Headless fragment that runs Twitter sign-in with TwitterAuthClient and reports the result to a
 * LoginCallback. getOrAddFragment keeps one instance per FragmentManager under its tag. login
 * creates the client on first use, and onActivityResult forwards the sign-in result to it. So
 * login must run on the same instance that receives the activity result. syncSession clears the
 * stored Twitter login.
 */
package com.bridania.master.social.news.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.SocialPreferences;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterFragment extends Fragment {
    private static final String TAG = TwitterFragment.class.getSimpleName();

    private TwitterAuthClient authClient;

    /**
     * Returns the fragment already registered under TAG, and adds a new one otherwise.
     */
    public static TwitterFragment getOrAddFragment(android.support.v4.app.FragmentManager manager) {
        TwitterFragment fragment = (TwitterFragment) manager.findFragmentByTag(TAG);

        if (fragment == null) {
            fragment = new TwitterFragment();

            manager.beginTransaction().add(fragment, TAG).commit();
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view, so this fragment has no UI.
        return null;
    }

    public final void login(final Activity activity, final LoginCallback callback) {
        // Created on the first login and reused for later attempts and for onActivityResult.
        if (authClient == null) {
            authClient = new TwitterAuthClient();
        }

        authClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
            try {
                callback.onLoginSuccess();
            } catch (Exception e) {
                Log.e(TAG, "Twitter login successful but failed to post data to user endpoint.", e);
                callback.onLoginSuccess();
            }
            }

            @Override
            public void failure(TwitterException exception) {
                exception.printStackTrace();
                Log.e(TAG, "Twitter login failed.", exception);
                // Login failures are logged and then reported to the caller.
                callback.onLoginFailure();
            }
        });
    }


    /**
     * Only clears the Twitter login held in the schedule preferences; it reads no session.
     */
    public static void syncSession() {
        SocialPreferences prefs = PreferencesManager.getSchedulePreferences();

        prefs.logOutTwitter();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // If login never ran on this instance, the result is not delivered and only an error is
        // logged.
        if (authClient != null) {
            authClient.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.e(TAG, "TwitterAuthClient is null!");
        }
    }

    /**
     * Receives the outcome of login.
     */
    public interface LoginCallback {
        void onLoginSuccess();
        void onLoginFailure();
    }
}
