/*
 * Runs a paged onboarding flow: subclasses supply the page fragments, a ViewPager shows them, and
 * a row of header circles marks the current page. Pages advance through onContinue, either
 * directly or through onSelectionDone, and the back key steps back. Each move restyles two circles
 * and may log a screen view. Continuing past the last page stores the completed flag, logs the
 * event, launches the splash screen and finishes.
 */
package com.bridania.master.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.push.PushTagSelectionFragment;
import com.bridania.master.social.news.twitter.TwitterFragment;
import com.bridania.master.util.ApplicationUtils;

import java.util.List;

public abstract class BaseOnboardingActivity extends BaseActivity implements OnboardingNavigator, PushTagSelectionFragment.OnSelectionDoneListener {
    /**
     * Holds one circle view per page, matched to the pager position by child index;
     * updateHeaderCircles casts each child to TextView.
     */
    protected LinearLayout positionHeader;
    protected ViewPager viewPager;
    protected List<Fragment> fragments;

    public ListPagerAdapter adapter;
    /**
     * Index of the page being left, set just before each page change and then outlined as the
     * no-longer-current circle.
     */
    protected int currentPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.Layout.base_onboarding_activity);
        setDrawersEnabled(false);

        positionHeader = (LinearLayout) findViewById(AppResources.Id.onboarding_position_header);
        viewPager = (ViewPager) findViewById(AppResources.Id.onboarding_view_pager);
        // Keeps up to four pages on each side of the visible one alive, so moving between nearby
        // pages does not tear down and recreate their fragments.
        viewPager.setOffscreenPageLimit(4);

        // Page order comes from the subclass, so list index equals both pager position and header
        // circle index.
        fragments = createFragments();
        adapter = new ListPagerAdapter(fragments, getSupportFragmentManager());

        viewPager.setAdapter(adapter);
        // The saved index only feeds the circle styling; the pager item itself is not set here.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("current_position");
        }
        // On a fresh start both indexes are 0, so circle 0 is outlined and then filled, and it
        // ends filled because the second style wins.
        updateHeaderCircles(currentPosition, viewPager.getCurrentItem());
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the key that onCreate reads back after recreation.
        outState.putInt("current_position", viewPager.getCurrentItem());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        /*
        Check for push dialog
         */
        ApplicationUtils.showPushDialog(intent, BaseOnboardingActivity.this);
        // After any push dialog, the same new intent is also checked for a special launch.
        ApplicationUtils.handleSpecialLaunch(intent, BaseOnboardingActivity.this);
    }

    @Override
    public void onBackPressed() {
        // On the first page the normal back behaviour runs; otherwise back steps one page left.
        // Example: on page 2, currentPosition becomes 2, the pager moves to 1, circle 2 is
        // outlined and circle 1 is filled.
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            currentPosition = viewPager.getCurrentItem();
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            updateHeaderCircles(viewPager.getCurrentItem(), currentPosition);
        }
    }

    @Override
    public final void onContinue() {
        // Final so that every page advance goes through this check. Example: with four pages,
        // continuing on index 3 completes onboarding, while on index 1 it moves to 2, filling
        // circle 2 and outlining circle 1.
        if (viewPager.getCurrentItem() == adapter.getCount() - 1) {
            completeOnboarding();
        } else {
            currentPosition = viewPager.getCurrentItem();
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            updateHeaderCircles(viewPager.getCurrentItem(), currentPosition);
        }
    }

    /**
     * This tracks the completion of the onboarding funnel and directs the user
     * to the primary content of the application
     */
    protected void completeOnboarding() {
        // Mark onboarding as completed in preferences
        PreferencesManager.getGlobalPreferences().setOnboardingCompleted(true);

        // Track onboarding completion
        AnalyticsManagerVersion4.trackEventWithLabel(BaseOnboardingActivity.this, getString(AppResources.StringIds.analytics_category_onboarding), getString(AppResources.StringIds.analytics_action_complete), getString(AppResources.StringIds.analytics_label_onboarding_completed));

        // The splash screen gets an empty intent, and finish ends this activity so back does not
        // return to onboarding.
        startActivity(SplashAppActivity.getLaunchIntent(BaseOnboardingActivity.this, new Intent()));
        finish();
    }

    /**
     * Outlines the circle at previousPosition and fills the one at position, in that order, so
     * when both are equal that circle ends filled. It then logs a screen view for the page at
     * position if it is a BaseFragment that asks for tracking.
     */
    protected void updateHeaderCircles(final int position, final int previousPosition) {
        TextView selectedTextView;
        TextView unselectedTextView;

        // An index with no header child makes getChildAt return null, and a child that is not a
        // TextView fails the cast; either exception is printed and the rest, including screen
        // tracking, is skipped.
        try {
            selectedTextView = (TextView) positionHeader.getChildAt(previousPosition);
            unselectedTextView = (TextView) positionHeader.getChildAt(position);

            selectedTextView.setTextColor(getResources().getColor(AppResources.AppColors.onboarding_circle_text_u));
            selectedTextView.setBackgroundDrawable(getResources().getDrawable(AppResources.Drawable2.onboarding_header_circle_outline));
            unselectedTextView.setTextColor(getResources().getColor(AppResources.AppColors.onboarding_circle_text_s));
            unselectedTextView.setBackgroundDrawable(getResources().getDrawable(AppResources.Drawable2.onboarding_header_circle_filled));

            final Fragment visibleFragment = adapter.getItem(position);
            if (visibleFragment instanceof BaseFragment) {
                final BaseFragment visibleFragmentAsBaseFragment = (BaseFragment)visibleFragment;
                if (visibleFragmentAsBaseFragment.shouldTrackScreenView()) {
                    AnalyticsManagerVersion4.trackScreenForClass(getApplicationContext(), visibleFragment.getClass());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After super has handled the result, it is also passed to the fragment returned by
        // TwitterFragment.getOrAddFragment when that is non-null.
        Fragment twitterFragment = TwitterFragment.getOrAddFragment(getSupportFragmentManager());

        if (twitterFragment != null) {
            twitterFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Subclasses return the onboarding pages in display order; called once in onCreate, and the
     * list size decides which page onContinue treats as last.
     */
    public abstract List<Fragment> createFragments();

    @Override
    public final void onSelectionDone() {
        onContinue();
    }
}
