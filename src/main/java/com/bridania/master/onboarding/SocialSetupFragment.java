/*
 * Onboarding screen with Facebook and Twitter login toggles and a save button. A click starts a
 * login or logs out through the shared FacebookFragment and TwitterFragment. refreshToggles then
 * sets both toggles from SocialPreferences, so the toggles show stored login state, not their own
 * click state. The save button logs each toggle as on or off to analytics and then tells the
 * navigator to continue.
 */
package com.bridania.master.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.SocialPreferences;
import com.bridania.master.social.news.twitter.TwitterFragment;
import com.bridania.master.view.FestToggle;
import com.facebook.AccessToken;

public class SocialSetupFragment extends BaseFragment {

    public static SocialSetupFragment newInstance() {
        return new SocialSetupFragment();
    }

    private FestToggle facebookToggle;
    private FestToggle twitterToggle;
    private OnboardingNavigator navigator;

    private FacebookFragment facebookFragment;
    private TwitterFragment twitterFragment;

    private static final String TAG = SocialSetupFragment.class.getSimpleName();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Host callback that the save button uses to advance onboarding.
        navigator = getListener(OnboardingNavigator.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.onboarding_social_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        facebookToggle = (FestToggle) view.findViewById(AppResources.Id.social_facebook_status_btn);
        twitterToggle = (FestToggle) view.findViewById(AppResources.Id.social_twitter_status_btn);

        // Both helper fragments are fetched or added through the fragment manager while the view
        // is set up, before any click can use them.
        twitterFragment = TwitterFragment.getOrAddFragment(getFragmentManager());

        setClickListeners(new int[]{
                AppResources.Id.social_facebook_status_btn,
                AppResources.Id.social_twitter_status_btn,
                AppResources.Id.social_save_btn
        });

        facebookFragment = FacebookFragment.getOrAddFragment(getFragmentManager());
        // Sets the toggles once the views above are bound.
        refreshToggles();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onViewCreated, when the toggles are still null; any
        // exception from the refresh is printed and not rethrown.
        if(isVisibleToUser) {
            try {
                refreshToggles();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshToggles();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == AppResources.Id.social_facebook_status_btn) {
            // No current access token starts a Facebook login; otherwise the user is logged out
            // and the toggles redraw at once.
            if (AccessToken.getCurrentAccessToken() == null) {
                facebookFragment.login();
            } else {
                FacebookFragment.logOut();
                refreshToggles();
            }

        } else if (id == AppResources.Id.social_twitter_status_btn) {

            // Twitter's logged-in state comes from the global enabled flag in SocialPreferences.
            PreferencesManager.ensureLoaded();
            boolean isLoggedIn = SocialPreferences.isGlobalEnabled();

            if (isLoggedIn) {
                // When the flag is already on, the click syncs the session and redraws instead of
                // starting a login.
                TwitterFragment.syncSession();
                refreshToggles();
            } else {
                // Login runs with a callback; only a successful login redraws the toggles, so a
                // failure leaves them as they were.
                twitterFragment.login(getActivity(), new TwitterFragment.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        refreshToggles();
                    }

                    @Override
                    public void onLoginFailure() {
                        String tag = TAG;
                    }
                });
            }
        } else if (id == AppResources.Id.social_save_btn) {
            // Logs Facebook and Twitter as on or off under the social category, read from the
            // toggles as last drawn, then moves on.
            if(facebookToggle.checked) {
                AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getString(AppResources.StringIds.analytics_category_onboarding_social), getString(AppResources.StringIds.analytics_action_on), getString(AppResources.StringIds.analytics_label_facebook));
            } else {
                AnalyticsManagerVersion4.trackEventWithLabel(getActivity(),getString(AppResources.StringIds.analytics_category_onboarding_social),getString(AppResources.StringIds.analytics_action_off), getString(AppResources.StringIds.analytics_label_facebook));
            }
            if(twitterToggle.checked) {
                AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getString(AppResources.StringIds.analytics_category_onboarding_social), getString(AppResources.StringIds.analytics_action_on), getString(AppResources.StringIds.analytics_label_twitter));
            } else {
                AnalyticsManagerVersion4.trackEventWithLabel(getActivity(),getString(AppResources.StringIds.analytics_category_onboarding_social),getString(AppResources.StringIds.analytics_action_off), getString(AppResources.StringIds.analytics_label_twitter));
            }
            navigator.onContinue();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Reads both login flags from SocialPreferences and applies them to the toggles; it needs the
     * toggles bound in onViewCreated.
     */
    public final void refreshToggles() {
        PreferencesManager.ensureLoaded();
        boolean isLoggedInFacebook = SocialPreferences.isFacebookLoggedIn();
        PreferencesManager.ensureLoaded();
        boolean isLoggedInTwitter = SocialPreferences.isGlobalEnabled();
        facebookToggle.setChecked(isLoggedInFacebook);
        twitterToggle.setChecked(isLoggedInTwitter);
    }
}
