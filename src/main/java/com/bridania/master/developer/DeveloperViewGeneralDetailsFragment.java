/*
 * Shows a read-only list of app, device and account identifiers for developers and can email them.
 * onViewCreated reads each value once from the preference stores, AppInfo and a fixed core version
 * into String fields, writes them into the matching text views and sets up a toolbar with a back
 * arrow. onClick then builds the email body from those same fields, so the mail carries exactly
 * what was displayed when the view was created.
 */
package com.bridania.master.developer;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.AppResources.AppColors;
import com.bridania.master.AppResources.Id;
import com.bridania.master.AppResources.Layout;
import com.bridania.master.AppResources.StringIds;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GcmPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.UserPreferences;
import com.bridania.master.util.AppInfo;

import java.util.List;
import java.util.Locale;

public class DeveloperViewGeneralDetailsFragment extends BaseFragment {

    private TextView appIdText, appVersionText, coreVersionText, userIdText,
                     deviceIdText, gcmTokenText, gaKeyText, userOauthText, baseUrlText;
    private Toolbar toolbar;

    /**
     * Snapshot of the displayed values, kept as fields so onClick can reuse them without reading
     * preferences again.
     */
    private String appId, appVersion, userId, deviceId, gcmToken, gaKey,
                   userOauth, baseUrl, coreVersion;

    String tag = DeveloperViewGeneralDetailsFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layout.developer_view_general_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AppPreferences appPreferences = PreferencesManager.getAppPreferences();
        GlobalPreferences globalPreferences = PreferencesManager.getGlobalPreferences();
        UserPreferences userPreferences = PreferencesManager.getUserPreferences();
        GcmPreferences gcmPreferences = PreferencesManager.getGcmPreferences();
        AppInfo appInfo = AppInfo.collect();

        // The app id row is filled from the index field of the app preferences.
        appId = String.valueOf(appPreferences.index);
        appVersion = appInfo.versionName;
        coreVersion = "9.0.4";
        // The row labelled user id holds the last sync time from user preferences, converted to
        // text.
        userId = String.valueOf(userPreferences.getLastSyncTime());
        deviceId = globalPreferences.getUdid();
        gcmToken = gcmPreferences.getRegistrationId();
        gaKey = globalPreferences.getTrackingId();
        userOauth = UserPreferences.getUserIdentifier();
        baseUrl = appPreferences.getBaseUrl();

        appIdText = (TextView) view.findViewById(Id.details_app_id_value_textview);
        appVersionText = (TextView) view.findViewById(Id.app_version_value_textview);
        coreVersionText = (TextView) view.findViewById(Id.core_version_value_textview);
        deviceIdText = (TextView) view.findViewById(Id.device_id_value_textview);
        userIdText = (TextView) view.findViewById(Id.user_id_value_textview);
        gcmTokenText = (TextView) view.findViewById(Id.gcm_token_value_textview);
        gaKeyText = (TextView) view.findViewById(Id.ga_key_value_textview);
        userOauthText = (TextView) view.findViewById(Id.user_oauth_value_textview);
        baseUrlText = (TextView) view.findViewById(Id.base_url_value_textview);


        // TextView.setText shows a null value as empty text, while the email body below would
        // print such a value as the word null.
        appIdText.setText(appId);
        appVersionText.setText(appVersion);
        coreVersionText.setText(coreVersion);
        deviceIdText.setText(deviceId);
        userIdText.setText("" + userId);
        gcmTokenText.setText(gcmToken);
        gaKeyText.setText(gaKey);
        userOauthText.setText(userOauth);
        baseUrlText.setText(baseUrl);

        // Only the send button is registered here; onClick handles it and passes any other view to
        // the base class.
        int[] clickableIds = {
                Id.general_details_send_button
        };
        setOnClickListeners(clickableIds);

        toolbar = (Toolbar) view.findViewById(Id.developer_view_general_details_toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        Drawable drawable = getResources().getDrawable(AppResources.Drawable2.ic_action_arrow_back);
        // SRC_ATOP recolours only the arrow's opaque pixels with the nav bar text colour, keeping
        // its shape and transparency.
        drawable.setColorFilter(getResources().getColor(AppColors.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(drawable);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == Id.general_details_send_button) {

            // The body starts with two blank lines and a dashed rule, then holds one localized
            // label plus value per line; a null field appears as the text null.
            final String emailBody = "\n\n--------------------\n " +
                    getResources().getString(StringIds.developer_view_app_id_title) + appId + "\n" +
                    getResources().getString(StringIds.developer_view_app_version_number_title) + appVersion + "\n" +
                    getResources().getString(StringIds.developer_view_core_version_number_title) + coreVersion + "\n" +
                    getResources().getString(StringIds.developer_view_device_id_title) + deviceId + "\n" +
                    getResources().getString(StringIds.developer_view_user_id_title) + userId + "\n" +
                    getResources().getString(StringIds.developer_view_gcm_token_title) + gcmToken + "\n" +
                    getResources().getString(StringIds.developer_view_ga_key_title) + gaKey + "\n" +
                    getResources().getString(StringIds.developer_view_user_oauth_title) + userOauth + "\n" +
                    getResources().getString(StringIds.developer_view_base_url_title) + baseUrl;
            try {
                final String appName = getString(StringIds.developer_view_email_subject_start);
                final String appName2 = getString(StringIds.homescreen_android_app);
                final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                // EXTRA_EMAIL expects an array of addresses; here it holds one, the feedback
                // address from global preferences.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{PreferencesManager.getGlobalPreferences().getResString(StringIds.GP_FEEDBACK_EMAIL)});
                // The subject joins the subject-start string, the festival name, a space and the
                // app string, with no separator after the first part.
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, appName + PreferencesManager.getGlobalPreferences().getResString(StringIds.GP_FESTIVAL_NAME) + " " + appName2);
                emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
                emailIntent.setType("plain/text");

                // Prefer Gmail when it is installed
                List<ResolveInfo> matches = getActivity().getPackageManager().queryIntentActivities(emailIntent, 0);
                ResolveInfo best = null;
                for (final ResolveInfo info : matches)
                    if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase(Locale.US).contains("gmail"))
                        best = info;
                // With no match the intent stays implicit, so the system lets the user pick an app
                // or opens the only handler.
                if (best != null)
                    emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);

                startActivity(emailIntent);
            } catch (Exception ex) {
                final String toastMessage = getString(AppResources.StringIds.toast_app_not_found);
                Toast.makeText(getActivity(), toastMessage, Toast.LENGTH_LONG).show();
            }
        } else {
            super.onClick(view);
        }
    }
}
