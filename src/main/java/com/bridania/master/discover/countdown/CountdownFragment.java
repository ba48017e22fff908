/*
 * Shows a rotating ViewFlipper strip with panels for a live countdown, a ticket purchase link, the
 * event hashtag and a custom text, each gated by resource flags and preferences. onViewCreated
 * builds the panels and starts flipping when more than one exists. onResume shows the strip only
 * while DiscoverCacheUtils reports the cache expired, and creates a FlipperCountdownTimer that
 * onPause cancels and discards. The timer finds its text views inside the flipper, so the
 * countdown panel must be added before a timer is built.
 */
package com.bridania.master.discover.countdown;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.discover.DiscoverCacheUtils;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.ViewUtils;
import com.bridania.master.web.WebActivity;

public class CountdownFragment extends Fragment {

    private final static String TAG = CountdownFragment.class.getSimpleName();

    protected ViewFlipper viewFlipper;
    protected FlipperCountdownTimer countdownTimer;
    protected View countdownView;

    public CountdownFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(AppResources.Layout.countdown_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewFlipper = (ViewFlipper) view.findViewById(AppResources.Id.countdown_view_flipper);
        // Flip speed comes from an integer resource and applies whenever flipping runs.
        viewFlipper.setFlipInterval(getResources().getInteger(AppResources.IntIds.AP_NOW_AND_NEXT_SPEED));

        // Added before the other panels, so the countdown, when present, is child 0 and the first
        // panel displayed.
        addCountdownView();

        // Ticket Sales View
        View twitterView = getLayoutInflater(getArguments()).inflate(AppResources.Layout.buy_tickets_layout, null, false);

        String ticketsString = PreferencesManager.getAppPreferences().getTicketsUrl();
        // The tickets panel needs a non-empty URL, a layout that ViewUtils does not report as
        // removed, and the hide-in-countdown flag off.
        boolean shouldShowTickets = ticketsString != null && !ticketsString.isEmpty() && !ViewUtils.isViewRemoved(twitterView) && !PreferencesManager.getAppPreferences().getResBoolean(AppResources.Bool.AP_HIDE_TICKETS_IN_COUNTDOWN);

        if (shouldShowTickets) {
            twitterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsManagerVersion4.trackEventWithLabel(v.getContext(), v.getContext().getString(AppResources.StringIds.analytics_category_buy_tickets), v.getContext().getString(AppResources.StringIds.analytics_action_click), v.getContext().getString(AppResources.StringIds.analytics_label_marquee));
                    // The URL is read again at click time rather than captured, so it reflects the
                    // preferences at the moment of the tap.
                    getActivity().startActivity(WebActivity.createIntent(getActivity(), PreferencesManager.getAppPreferences().getTicketsUrl(), getString(AppResources.StringIds.tickets_title)));
                }
            });
            viewFlipper.addView(twitterView);
        }

        // Twitter Hash View
        String twitterHash = PreferencesManager.getSchedulePreferences().getTwitterHashtag();
        View hashView = getLayoutInflater(getArguments()).inflate(AppResources.Layout.twitter_hash_layout, null, false);
        boolean showTwitterHash = PreferencesManager.getAppPreferences().getResBoolean(AppResources.Bool.AP_SHOW_TWITTER_HASH_IN_COUNTDOWN);

        if (showTwitterHash && twitterHash.length() != 0) {

            // A '#' is prefixed only when the string contains none anywhere: "fest" becomes
            // "#fest", but "my#fest" stays as it is.
            if (!twitterHash.contains("#")) {
                twitterHash = "#" + twitterHash;
            }

            TextView hashTextView = (TextView) hashView.findViewById(AppResources.Id.landing_twitter_hash);
            hashTextView.setText(twitterHash);
            viewFlipper.addView(hashView);
        }

        // Custom Text View
        String text = PreferencesManager.getSchedulePreferences().getTwitterHashtag();
        View customTextView = getLayoutInflater(getArguments()).inflate(AppResources.Layout.custom_text, null, false);
        boolean shouldShowCustomText = PreferencesManager.getAppPreferences().getResBoolean(AppResources.Bool.AP_SHOULD_SHOW_CUSTOM_TEXT_IN_MARQUEE);
        if (shouldShowCustomText) {
            // The custom text panel is added as inflated, with no text set here.
            viewFlipper.addView(customTextView);
        }

        // The strip is visible only when at least one panel exists and the cache reports expired;
        // onResume repeats this check.
        if (viewFlipper.getChildCount() != 0 && DiscoverCacheUtils.isCacheExpired()) {
            viewFlipper.setVisibility(View.VISIBLE);

        } else {
            viewFlipper.setVisibility(View.GONE);

        }

        // ViewFlipper has nothing to rotate with a single panel, so flipping starts only at two or
        // more.
        if (viewFlipper != null && viewFlipper.getChildCount() > 1) {
            viewFlipper.startFlipping();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (viewFlipper.getChildCount() != 0 && DiscoverCacheUtils.isCacheExpired()) {
            viewFlipper.setVisibility(View.VISIBLE);

            // Restores the countdown panel if it was not added at creation, e.g. when the cache
            // expired after onViewCreated. addCountdownView re-checks its conditions, so
            // countdownView can still stay null.
            if (countdownView == null) {
                addCountdownView();
            }

            if (countdownTimer == null) {
                // getUserTime is multiplied by 1000, so it is treated as seconds. For example,
                // 5,000,000 minus 4,000 × 1000 gives 1,000,000 ms, about 16.7 minutes. A result of
                // zero or less makes the timer hide the flipper.
                long duration = DiscoverCacheUtils.getCacheDurationMillis() - TimeUtils.getUserTime() * 1000L;
                countdownTimer = new FlipperCountdownTimer(duration, viewFlipper, CountdownFragment::onCountdownFinished);
            }

            // Started on every resume; because of the null check above, a fresh timer exists only
            // after onPause discarded the previous one.
            countdownTimer.start();

        } else {
            viewFlipper.setVisibility(View.GONE);
        }

    }

    /**
     * Finish target passed to the timer by method reference; the timer has already hidden the
     * flipper before calling it.
     */
    protected static void onCountdownFinished() {

    }

    @Override
    public void onPause() {
        super.onPause();

        // Cancelling stops ticks while paused, and clearing the field makes onResume rebuild the
        // timer with a recomputed remaining time.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * Adds the countdown view to the flipper when the cache check passes and the countdown is enabled.
     */
    private void addCountdownView() {
        // The countdown panel needs both an expired cache and the countdown flag; otherwise
        // countdownView keeps its current value.
        if (DiscoverCacheUtils.isCacheExpired() && PreferencesManager.getAppPreferences().getResBoolean(AppResources.Bool.AP_SHOULD_SHOW_COUNTDOWN)) {
            countdownView = getLayoutInflater(getArguments()).inflate(AppResources.Layout.count_down_layout, null, false);
            viewFlipper.addView(countdownView);
        }
    }
}
