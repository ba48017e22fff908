/*
 * Shows the photo bingo landing screen. It starts the card download as soon as it is created and
 * tags the prizes and rules buttons with their short links. The two card-choice buttons log an
 * analytics event and then hand off to the host. The host is obtained through getCallback when the
 * fragment attaches, and the click handlers call it directly.
 */
package com.bridania.master.photobingo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.view.FestButton;

/**
 * Fragment used for the landing page of the PhotoBingo screen.
 */
public class PhotoBingoLandingFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Implemented by the hosting activity, which decides what to show for each card choice.
     */
    public interface LandingClickListener {
        public void onClickUseOfficial(View view);
        public void onClickUseGenerated(View view);
    }

    private LandingClickListener listener;

    public static PhotoBingoLandingFragment newInstance() {
        return new PhotoBingoLandingFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fetched on attach, before any view exists, so the click handlers can use it without
        // another lookup.
        listener = getCallback(LandingClickListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.photo_bingo_landing_fragment, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        // Set the text tags to the short links
        ((FestButton)v.findViewById(AppResources.Id.btn_photobingo_prizes)).setTag(getString(AppResources.StringIds.AP_PRIZES_SHORTLINK));
        ((FestButton)v.findViewById(AppResources.Id.btn_photobingo_official_rules)).setTag(getString(AppResources.StringIds.AP_RULES_SHORTLINK));

        // Only the two card-choice buttons are registered here; the prizes and rules buttons only
        // receive their tags.
        setOnClickListeners(new int[] {AppResources.Id.btn_photobingo_use_generated_card});
        setOnClickListeners(new int[] {AppResources.Id.btn_photobingo_use_offical_card});
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // load cards
        BingoCardRepository.loadCards(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first for every click; after it, only the two card-choice buttons are
        // dispatched.
        super.onClick(v);
        int i = v.getId();
        if (i == AppResources.Id.btn_photobingo_use_offical_card) {
            // The event is logged before the host is notified, so it is recorded even though the
            // host then replaces this fragment.
            AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getString(AppResources.StringIds.analytics_category_bingo), getString(AppResources.StringIds.analytics_action_view), getString(AppResources.StringIds.analytics_label_officail));
            listener.onClickUseOfficial(v);
        } else if (i == AppResources.Id.btn_photobingo_use_generated_card) {
            AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getString(AppResources.StringIds.analytics_category_bingo), getString(AppResources.StringIds.analytics_action_view), getString(AppResources.StringIds.analytics_label_random));
            listener.onClickUseGenerated(v);
        }
    }
}
