/*
 * Configures the AXS SDK for the production environment, using partner and client credentials
 * taken from app preferences. It then shows either a login prompt or a view-events entry,
 * depending on whether an AXS access token exists. Each onResume re-reads that state and
 * re-attaches the click handlers, so the label and the logout button's visibility are updated
 * whenever the screen returns.
 */
package com.bridania.master.axs;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bridania.master.base.BaseFragment;
import com.bridania.master.AppResources;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestTextView;
import com.axs.sdk.core.Settings;
import com.axs.sdk.core.enums.Environment;
import com.axs.sdk.core.models.AccessToken;

public class AxsLoginFragment extends BaseFragment {

    //FRONT END
    private RelativeLayout loginLayout;
    FestTextView loginText;
    FestButton logoutButton;

    /**
     * The SDK is set up here, before any click can start a login. Environment.valueOf throws
     * IllegalArgumentException for a name the enum does not declare.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Retrieve AXS values
        AppPreferences preferences = PreferencesManager.getAppPreferences();
        String apiEnvironment = "PRODUCTION";
        Environment env  = Environment.valueOf(apiEnvironment);

        // Initialize AXS SDK settings
        Settings.getInstance().setApiEnvironment(env);
        Settings.getInstance().setClientProperties(preferences.getAxsPartnerId(),
                preferences.getAxsClientId(),
                preferences.getAxsClientSecret(),
                getActivity().getApplication());
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate your view
        return inflater.inflate(AppResources.Layout.axs_verify_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // The title is set only while the fragment is attached to an activity.
        if (getActivity() != null) {
            this.setActionBarTitle(getString(AppResources.StringIds.axs_tickets));
        }

        //Setup UI Components
        loginLayout = (RelativeLayout) view.findViewById(AppResources.Id.login);
        loginText = (FestTextView) view.findViewById(AppResources.Id.login_text);
        logoutButton = (FestButton) view.findViewById(AppResources.Id.logout);
    }

    @Override
    public void onResume() {

        super.onResume();

        //Adjusts UI elements to the login state
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        // A missing token means the user is logged out, so the login label is shown and logout is
        // hidden. Otherwise the view-events label is shown and logout is offered.
        if ( accessToken == null ) {
            loginText.setText(getString(AppResources.StringIds.axs_login));
            logoutButton.setVisibility(View.GONE);
        } else {
            loginText.setText(getString(AppResources.StringIds.axs_view_my_events));
            logoutButton.setVisibility(View.VISIBLE);
        }

        //Listen for buttons...
        loginLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                //VIEW EVENTS BUTTON IS PRESSED...
                if (AccessToken.getCurrentAccessToken() != null) {

                    Intent webBrowserIntent = new Intent(getActivity(), AxsAuthActivity.class);

                    startActivity(webBrowserIntent);

                } else {

                    //Begin AXS Login Workflow
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            // Click handlers already run on the UI thread, and there runOnUiThread
                            // executes the runnable immediately.
                            new AxsWebLogin(getActivity()).generateAndOpenUrl();
                        }
                    });
                }
            }
        });

        // Logout is handed off to AxsUtil; the button is visible only while a token exists.
        logoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AxsUtil.logout();
            }
        });
    }
}
