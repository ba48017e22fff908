/*
 * Developer screen that shows read-only identifiers for the push and news feeds and the Facebook
 * settings, taken from the app and social preference stores. The values are read once in
 * onViewCreated and copied into text views, so later preference changes appear only after the view
 * is rebuilt. It then installs the layout's toolbar as the action bar with a tinted back arrow. It
 * handles no clicks and needs nothing from its host beyond being an AppCompatActivity.
 */
package com.bridania.master.developer;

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
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.SocialPreferences;

public class DeveloperViewSocialDetailsFragment extends BaseFragment {
    String tag = DeveloperViewSocialDetailsFragment.class.getSimpleName();

    private TextView appIdValue;
    private TextView pushFeedIdValue;
    private TextView newsFeedIdValue;
    private TextView facebookAppIdValue;
    private TextView facebookTokenValue;

    private String appId;
    private String pushFeedId;
    private String newsFeedId;
    private String facebookAppId;
    private String facebookToken;

    private Toolbar toolbar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                AppResources.Layout.developer_view_social_details_fragment,
                container, false
        );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppPreferences appPreferences = PreferencesManager.getAppPreferences();
        // The social settings come from getSchedulePreferences; the Facebook app id and token
        // below are read from this object.
        SocialPreferences schedulePreferences = PreferencesManager.getSchedulePreferences();

        appIdValue = (TextView) view.findViewById(AppResources.Id.details_app_id_value_textview);
        pushFeedIdValue = (TextView) view.findViewById(AppResources.Id.details_push_feed_id_value_textview);
        newsFeedIdValue = (TextView) view.findViewById(AppResources.Id.details_news_feed_id_value_textview);
        facebookAppIdValue = (TextView) view.findViewById(AppResources.Id.details_facebook_app_id_value_textview);
        facebookTokenValue = (TextView) view.findViewById(AppResources.Id.details_facebook_token_value_textview);

        appId = String.valueOf(appPreferences.index);
        // Feed ids pass through Long.valueOf before becoming decimal text, so an id of 42 is shown
        // as "42".
        pushFeedId = String.valueOf(Long.valueOf(appPreferences.getPushFeedId()));
        newsFeedId = String.valueOf(Long.valueOf(appPreferences.getNewsFeedId()));
        facebookAppId = schedulePreferences.getFacebookAppId();
        facebookToken = schedulePreferences.getFacebookToken();

        appIdValue.setText(appId);
        pushFeedIdValue.setText(pushFeedId);
        newsFeedIdValue.setText(newsFeedId);
        facebookAppIdValue.setText(facebookAppId);
        facebookTokenValue.setText(facebookToken);

        // The host must be an AppCompatActivity. setSupportActionBar has to run first so that the
        // following calls configure this toolbar's action bar.
        toolbar = (Toolbar)view.findViewById(AppResources.Id.developer_view_social_details_toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        Drawable upArrow = getResources().getDrawable(AppResources.Drawable2.ic_action_arrow_back);
        upArrow.setColorFilter(getResources().getColor(AppResources.AppColors.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeAsUpIndicator(upArrow);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
