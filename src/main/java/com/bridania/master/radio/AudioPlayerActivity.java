/*
 * Hosts the audio player and swaps one of three fragments into content_frame: the Spotify login
 * screen, the player, or the error screen. Player type and media data arrive as Intent extras in
 * onCreate or onNewIntent and then drive showContent, which checks the network and whether a
 * Spotify token is stored. The Spotify login result comes back through onActivityResult under
 * request code 1138, the same code startSpotifyLogin passes, and a token triggers a profile load
 * before the player is shown. The fragments call back through the implemented listener interfaces,
 * and each error path ends in showError with a code the error fragment maps to a panel.
 */
package com.bridania.master.radio;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.radio.spotify.SpotifyClient;
import com.bridania.master.radio.spotify.SpotifyLoginFragment;
import com.bridania.master.util.ApplicationUtils;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationRequest;
import com.spotify.sdk.android.auth.AuthorizationResponse;

public class AudioPlayerActivity extends BaseActivity implements AudioPlayerFragment.ErrorListener,
															             AudioPlayerFragment.LoginListener,
															             SpotifyLoginFragment.SpotifyLoginListener{

    /**
     * 0 selects Spotify and 1 the other service; it stays 0 if no extras arrived, and it is also
     * handed to each error fragment to pick its logo.
     */
    private int playerType;
    private String mediaData;


	@Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.audio_player_activity);

	    // Parse player type and data from Intent
	    Bundle extras = getIntent().getExtras();
	    // Without extras nothing is placed in content_frame, so the screen stays on the bare
	    // layout.
	    if (extras != null) {
		    playerType = extras.getInt("type");
		    mediaData = extras.getString("data");
		    showContent();
	    }
    }


	@Override
    public void onNewIntent(Intent intent) {

    	Bundle extras = intent.getExtras();
	    if (extras != null) {
		    playerType = extras.getInt("type");
		    mediaData = extras.getString("data");
		    showContent();
	    }
    }


    private void showContent() {

    	if (!ApplicationUtils.isNetworkConnected(getApplicationContext())) {
    		showError(400);
    	} else {

    		// Only type 1 skips the token check; any other type without a stored token goes to
    		// SpotifyLoginFragment first, and the onClickLogin callback then starts the auth flow.
    		if (playerType != 1 && PreferencesManager.getUserPreferences().getSpotifyToken() == null) {
    			FragmentTransaction spotifyFragmentManager = getSupportFragmentManager().beginTransaction();
			    spotifyFragmentManager.replace(AppResources.id.content_frame,
					    new SpotifyLoginFragment());
			    // commitAllowingStateLoss lets this run from async callbacks and onActivityResult
			    // even after the activity state has been saved, at the cost that the change may be
			    // lost if the activity is restored.
			    spotifyFragmentManager.commitAllowingStateLoss();
    		} else {
			    showPlayer();
		    }
	    }
	}


    public final void showPlayer() {

	    FragmentTransaction playerFragmentManager = getSupportFragmentManager().beginTransaction();
	    playerFragmentManager.replace(AppResources.id.content_frame,
        		AudioPlayerFragment.newInstance(playerType, mediaData));
        playerFragmentManager.commitAllowingStateLoss();
    }


	/**
	 * Retry reruns the whole decision, so a restored connection or a newly stored token leads to a
	 * different fragment.
	 */
	public void onClickRetry(View v) {
		showContent();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Check if result comes from the correct activity
		if (requestCode == 1138) {
			AuthorizationResponse response = AuthorizationClient.getResponse(resultCode, intent);

			switch (response.getType()) {

				case TOKEN:
					AnalyticsManagerVersion4.trackEventWithLabel(this, getString(
							AppResources.string.analytics_category_radio),
							getString(AppResources.string.analytics_action_authenticate),
							getString(AppResources.string.analytics_label_spotify_login));
					final String token = response.getAccessToken();
					// Stored before the profile request, so any later showContent call treats the
					// user as logged in.
					PreferencesManager.getUserPreferences().setSpotifyToken(token);
					SpotifyClient.loadProfile(getApplicationContext(), new SpotifyClient.ProfileCallback() {
						@Override
						public void onProfileLoaded() {
							showPlayer();
						}

						@Override
						public void onProfileError(int errorCode) {
							// A 401 from the profile request restarts the login flow; any other
							// code shows the generic 403 panel.
							if (errorCode == 401) {
								startSpotifyLogin();
							} else {
								showError(403);
							}
						}
					});
					break;

				// Auth flow returned an error
				case ERROR:
				// Any response type other than TOKEN is handled the same way as ERROR.
				default:
					showError(403);
					break;
			}
		}
	}


	@Override
	public void onClickLogin() {
		startSpotifyLogin();
	}


	final void startSpotifyLogin() {
		String clientId = PreferencesManager.getAppPreferences().getSpotifyClientId();
		String redirectUri = PreferencesManager.getAppPreferences().getSpotifyRedirectUri();

		// Both values come from app preferences; if either is missing no request can be built, so
		// the generic panel is shown instead.
		if (clientId == null || redirectUri == null) {
			showError(403);
		} else {
			AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
					clientId, AuthorizationResponse.Type.TOKEN, redirectUri);
			builder.setScopes(new String[]{"user-read-private", "playlist-read-private", "streaming", "user-read-email"});
			AuthorizationRequest request = builder.build();
			// The request code must stay 1138 to match the check in onActivityResult.
			AuthorizationClient.openLoginActivity(this, 1138, request);
		}
	}


	@Override
	public final void onLoginRequested() {
		startSpotifyLogin();
	}


	@Override
	public final void showError(int errorCode) {
		FragmentTransaction errorFragmentManager = getSupportFragmentManager().beginTransaction();
		errorFragmentManager.replace(AppResources.id.content_frame,
				AudioErrorFragment.newInstance(errorCode, playerType));
		errorFragmentManager.commitAllowingStateLoss();
	}


	@Override
	public void onResume() {

		super.onResume();

		// Screen tracking is only sent for types 0 and 1; other values record nothing.
		if(AudioPlayerActivity.this.playerType == 0){
			AnalyticsManagerVersion4.trackScreen(this, getString(AppResources.string.spotify_radio));

		} else if (AudioPlayerActivity.this.playerType == 1) {
			AnalyticsManagerVersion4.trackScreen(this, getString(AppResources.string.soundcloud_radio));

		}
	}
}
