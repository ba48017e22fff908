/*
 * Shows the app ID from the global preferences, sets up the toolbar with a tinted back arrow, and
 * forwards taps on three buttons to the hosting activity. The activity must implement
 * GeneralDetailsCallback, PresenceDetailsCallback and SocialDetailsCallback. onAttach casts it to
 * each one and rethrows a ClassCastException with a message naming the callback, so a host lacking
 * any of them fails as soon as the fragment attaches. Clicks on other ids fall through to
 * BaseFragment's handler.
 */
package com.bridania.master.developer;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.base.BaseFragment;
import com.bridania.master.AppResources;
import com.bridania.master.preferences.PreferencesManager;

/**
 * DeveloperViewMenuFragment: Houses the main access points for the developer mode.
 */

public class DeveloperViewMenuFragment extends BaseFragment{

    // **********************
    // UI
    // **********************

    private GeneralDetailsCallback generalDetailsCallback;
    /**
     * All three fields hold the same activity object, cast once per interface in onAttach.
     */
    private PresenceDetailsCallback presenceDetailsCallback;
    private SocialDetailsCallback socialDetailsCallback;
    private TextView appIdTextView;

    private Toolbar toolbar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        //Sets activity to interface so fragment can get access to the button click callback
        try{
            // Each cast has its own try so that the rethrown message says which callback the
            // activity lacks.
            generalDetailsCallback = (GeneralDetailsCallback)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnClickGeneralDetailsCallback");
        }
        try{
            presenceDetailsCallback = (PresenceDetailsCallback)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnClickPresenceDetailsCallback");
        }
        try{
            socialDetailsCallback = (SocialDetailsCallback)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnClickSocialDetailsCallback");
        }
    }

    // **********************
    // Lifecycle
    // **********************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.developer_view_menu_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // **********************
        // App ID
        // **********************
        appIdTextView = (TextView) view.findViewById(AppResources.Id.app_id_value_textview);
        // Concatenating with an empty string turns the app ID into text for setText, whatever type
        // getAppId returns.
        appIdTextView.setText("" + PreferencesManager.getGlobalPreferences().getAppId());

        // **********************
        //  OnClick Listeners
        //***********************
        setOnClickListenerForAllMatching(AppResources.Id.general_details_button);
        setOnClickListenerForAllMatching(AppResources.Id.presence_details_button);
        setOnClickListenerForAllMatching(AppResources.Id.social_details_button);

        // **********************
        // Toolbar
        // **********************
        toolbar = (Toolbar) view.findViewById(AppResources.Id.developer_view_menu_toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        // SRC_ATOP tints the arrow with the nav bar text colour while keeping its shape, before it
        // is set as the up indicator.
        Drawable navBarIcon = getResources().getDrawable(AppResources.Drawable2.ic_action_arrow_back);
        navBarIcon.setColorFilter(getResources().getColor(AppResources.AppColors.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(navBarIcon);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    // **********************
    // Listeners
    // **********************

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == AppResources.Id.general_details_button) {
            // The callbacks are set in onAttach, so they are present whenever the attached
            // fragment receives a click.
            generalDetailsCallback.onGeneralDetailsClick();
        } else if (id == AppResources.Id.presence_details_button) {
            presenceDetailsCallback.onPresenceDetailsClick();
        } else if (id == AppResources.Id.social_details_button) {
            socialDetailsCallback.onSocialDetailsClick();
        } else {
            super.onClick(view);
        }
    }

    // **********************
    // Callbacks
    // **********************

    public interface GeneralDetailsCallback {
        /**
         * Implemented by the host activity; called when the general details button is tapped.
         */
        public void onGeneralDetailsClick();
    }

    public interface PresenceDetailsCallback {
        /**
         * Implemented by the host activity; called when the presence details button is tapped.
         */
        public void onPresenceDetailsClick();
    }

    public interface SocialDetailsCallback {
        /**
         * Implemented by the host activity; called when the social details button is tapped.
         */
        public void onSocialDetailsClick();
    }
}
