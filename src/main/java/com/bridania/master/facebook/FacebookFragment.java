package com.bridania.master.facebook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.api.ApiClient;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.settings.SettingsFragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Headless fragment that logs the user in to Facebook through the Facebook SDK's login and
 * receives the login's result. A screen adds it to its fragment manager once and calls login.
 */
public class FacebookFragment extends Fragment {

    private static final String TAG = FacebookFragment.class.getSimpleName();

    public interface LoginCallback {
        void onSuccess();

        void onCancel();

        void onFailure();
    }

    /**
     * Told of every login's outcome, besides the callback of that login.
     */
    private static LoginCallback listener;

    private CallbackManager callbackManager;
    private LoginCallback loginCallback;

    /**
     * The fragment in this manager, added first when it isn't there. The adding is committed, not
     * executed, so this may be called while the manager executes a transaction.
     */
    public static FacebookFragment getOrAddFragment(FragmentManager fragmentManager) {
        FacebookFragment fragment = (FacebookFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new FacebookFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commit();
        }
        return fragment;
    }

    /**
     * Adds the fragment to this manager and starts a login.
     */
    public static void addTo(FragmentManager fragmentManager) {
        FacebookFragment fragment = getOrAddFragment(fragmentManager);
        fragmentManager.executePendingTransactions();
        fragment.login();
    }

    public static void setListener(LoginCallback loginListener) {
        listener = loginListener;
    }

    /**
     * Ends the Facebook session: the SDK forgets the access token and profile.
     */
    public static void logOut() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                PreferencesManager.getAppPreferences().setFacebookEnabled(true);
                PreferencesManager.getUserPreferences().setFacebookUserId(loginResult.getAccessToken().getUserId());
                // The SDK fetches the profile itself after this; the email needs only the user's id.
                SettingsFragment.fetchFacebookEmail(new Profile(loginResult.getAccessToken().getUserId(), null, null, null, null, null));
                if (PreferencesManager.getGlobalPreferences().getResBoolean(AppResources.Bool.GP_ENABLE_V3_USER_ACCOUNT)) {
                    ApiClient.postAnalytics(getActivity().getApplicationContext());
                }

                if (loginCallback != null) {
                    loginCallback.onSuccess();
                }
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onCancel() {
                if (loginCallback != null) {
                    loginCallback.onCancel();
                }
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                Log.e(TAG, "Facebook login failed", error);
                if (loginCallback != null) {
                    loginCallback.onFailure();
                }
                if (listener != null) {
                    listener.onFailure();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        LoginManager.getInstance().unregisterCallback(callbackManager);
        super.onDestroy();
    }

    public void login() {
        login(null);
    }

    /**
     * Starts the SDK's login for the profile, email and friends list; the callback hears how it
     * ended.
     */
    public void login(LoginCallback callback) {
        loginCallback = callback;
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email", "user_friends"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
