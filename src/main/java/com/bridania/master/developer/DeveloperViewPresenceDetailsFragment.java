/*
 * Developer screen that shows four presence-related values, read from the app preferences and
 * ApplicationUtils, and passes clicks on its beacon logs button to the host activity. onAttach
 * keeps the host as an OnClickPresenceLogsCallback, so every host must implement that interface.
 * onViewCreated then fills the text views, registers the button id with the base fragment, and
 * installs the layout's toolbar as the action bar with a tinted back arrow. onClick depends on the
 * callback stored in onAttach.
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

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.IndexedPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ApplicationUtils;

public class DeveloperViewPresenceDetailsFragment extends BaseFragment {
    String tag = DeveloperViewPresenceDetailsFragment.class.getSimpleName();

    private TextView appIdValue;
    private TextView expoIdValue;
    private TextView presenceEndpointValue;
    private TextView presenceTokenValue;

    private String appId;
    private String expoId;
    private String presenceEndpoint;
    private String presenceToken;

    private Toolbar toolbar;
    private OnClickPresenceLogsCallback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The failed cast is rethrown with a message naming the host, so a host that lacks the
        // interface fails at attach time rather than on the first button click.
        try {
            callback = (OnClickPresenceLogsCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnClickPresenceLogsCallback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                AppResources.Layout.developer_view_presence_details_fragment,
                container, false
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        IndexedPreferences appPreferences = PreferencesManager.getAppPreferences();

        appIdValue = (TextView) view.findViewById(AppResources.Id.details_app_id_value_textview);
        expoIdValue = (TextView) view.findViewById(AppResources.Id.details_expo_id_value_textview);
        presenceEndpointValue = (TextView) view.findViewById(AppResources.Id.details_presence_endpoint_value_textview);
        presenceTokenValue = (TextView) view.findViewById(AppResources.Id.details_presence_token_value_textview);

        // The app id shown is the index field of the app preferences, turned into its decimal
        // text.
        appId = String.valueOf(appPreferences.index);
        expoId = String.valueOf(ApplicationUtils.getPresenceAppId());
        presenceEndpoint = ApplicationUtils.getApiBaseUrl();
        presenceToken = ApplicationUtils.getPresenceToken();

        appIdValue.setText(appId);
        expoIdValue.setText(expoId);
        presenceEndpointValue.setText(presenceEndpoint);
        presenceTokenValue.setText(presenceToken);

        // These ids go to the inherited registerClickListeners; onClick below acts on this single
        // button only.
        int[] ids = {
                AppResources.Id.presence_details_beacon_logs_button
        };

        registerClickListeners(ids);

        // Both casts require the host to be an AppCompatActivity. The toolbar must become the
        // support action bar before getSupportActionBar is called, or the arrow and the up flag
        // would be applied to a different or missing action bar.
        toolbar = (Toolbar)view.findViewById(AppResources.Id.developer_view_presence_details_toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        // SRC_ATOP tints only the arrow's opaque pixels with the nav bar text color, so its shape
        // is kept.
        Drawable upArrow = getResources().getDrawable(AppResources.Drawable2.ic_action_arrow_back);
        upArrow.setColorFilter(getResources().getColor(AppResources.AppColors.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.Id.presence_details_beacon_logs_button) {
            callback.onBeaconLogsClicked();
        }
    }

    public interface OnClickPresenceLogsCallback {
        void onBeaconLogsClicked();
    }
}
