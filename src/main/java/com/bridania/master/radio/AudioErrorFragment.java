/*
 * Shows one of four error panels for the audio player, chosen from an integer code passed in
 * through the arguments Bundle, and a logo for the player type. newInstance stores both values,
 * and onViewCreated reads them back, hides every panel and then makes at most one visible. For
 * player type 0 with code 404 it also clears the stored Spotify token and premium flag, so the
 * activity's next showContent call goes to the login screen again. The down button hands off to
 * the activity's back handling.
 */
package com.bridania.master.radio;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridania.master.AppResources;
import com.bridania.master.preferences.PreferencesManager;

public class AudioErrorFragment extends Fragment {

    private LinearLayout noConnectionLayout;
    private LinearLayout noTracksLayout;
    private LinearLayout noPreviewTracksLayout;
    private LinearLayout genericErrorLayout;

    /**
     * Codes the activity sends are 400 for no network, 401 for an empty playlist, 402 for no
     * playable previews, and 403 or 404 for generic failures; the argument keys here must match
     * those read in onViewCreated.
     */
    public static AudioErrorFragment newInstance(int errorCode, int playerType) {
        AudioErrorFragment fragment = new AudioErrorFragment();
        Bundle args = new Bundle();
        args.putInt("error_code", errorCode);
        args.putInt("player_type", playerType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.layout.audio_error_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int errorCode = getArguments().getInt("error_code");
        int playerType = getArguments().getInt("player_type");

        noConnectionLayout = (LinearLayout) view.findViewById(AppResources.id.no_connection_layout);
        noTracksLayout = (LinearLayout) view.findViewById(AppResources.id.no_tracks_layout);
        noPreviewTracksLayout = (LinearLayout) view.findViewById(AppResources.id.no_preview_tracks_layout);
        genericErrorLayout = (LinearLayout) view.findViewById(AppResources.id.generic_error_layout);

        ImageView downButton = (ImageView) view.findViewById(AppResources.id.down);
        downButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });

        ImageView playerLogo = (ImageView) view.findViewById(AppResources.id.player_logo);
        // Type 0 is the Spotify player; any other value, not only 1, gets the second logo.
        if (playerType == 0) {
            playerLogo.setImageResource(AppResources.drawable.spotify_nav_ic);

            // Spotify session expired, forget the stored login
            if(errorCode == 404) {
                PreferencesManager.getUserPreferences().setSpotifyToken(null);
                PreferencesManager.getUserPreferences().setSpotifyPremium(false);
            }
        } else {
            playerLogo.setImageResource(AppResources.drawable.soundcloud_nav_ic);
        }

        // All panels are hidden first so that only the matched panel shows; a code outside the
        // switch, such as 500, shows none of them.
        noConnectionLayout.setVisibility(View.GONE);
        noTracksLayout.setVisibility(View.GONE);
        noPreviewTracksLayout.setVisibility(View.GONE);
        genericErrorLayout.setVisibility(View.GONE);

        switch (errorCode) {
            case 400:
                noConnectionLayout.setVisibility(View.VISIBLE);
                break;
            case 401:
                noTracksLayout.setVisibility(View.VISIBLE);
                break;
            case 402:
                noPreviewTracksLayout.setVisibility(View.VISIBLE);
                break;
            case 403:
            // 404 shares the generic panel with 403; its only extra effect is the credential reset
            // above.
            case 404:
                genericErrorLayout.setVisibility(View.VISIBLE);
                break;
        }
    }
}
