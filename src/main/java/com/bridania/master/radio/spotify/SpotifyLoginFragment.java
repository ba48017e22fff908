/*
 * Shows the Spotify login screen and forwards the login button press to the hosting activity,
 * which must implement SpotifyLoginListener. onAttach captures the activity as the listener before
 * the views exist, so the click handler set in onViewCreated can call it. The down-arrow image
 * leaves the screen by sending a back press to the activity.
 */
package com.bridania.master.radio.spotify;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridania.master.AppResources;
import com.bridania.master.view.FestButton;

public class SpotifyLoginFragment extends Fragment {

    private SpotifyLoginListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.spotify_login_layout, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FestButton loginBtn = (FestButton) view.findViewById(AppResources.Id.spotify_login_btn);

        ImageView indicator = (ImageView) view.findViewById(AppResources.Id.down);
        indicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onClickLogin();
            }
        });

    }

    public interface SpotifyLoginListener {
        void onClickLogin();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // An activity that does not implement the interface fails at attach time, with a
            // message naming it, rather than at the first click.
            listener = (SpotifyLoginListener)activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement SpotifyLoginListener");
        }
    }
}
