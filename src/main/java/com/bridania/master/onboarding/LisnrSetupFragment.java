/*
 * Onboarding page that asks whether to turn on Lisnr, with a toggle that starts on. When next is
 * pressed with the toggle on, it compares the Lisnr modes enabled in the app preferences against
 * the granted runtime permissions. It then either finishes at once or requests what is missing:
 * location plus microphone under request code 101 when onsite mode is on, microphone alone under
 * 102 otherwise. The permission callback either turns the toggle and the Lisnr setting off with a
 * snackbar, or finishes. Finishing stores the choice, may start LisnrManager, logs an on/off event
 * and asks the host OnboardingNavigator for the next page.
 */
package com.bridania.master.onboarding;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.lisnr.LisnrManager;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.view.FestToggle;

import java.util.ArrayList;
import java.util.List;

public class LisnrSetupFragment extends BaseFragment{

    /**
     * Host activity as navigator, looked up when attached; every finished setup calls onContinue
     * on it.
     */
    private OnboardingNavigator listener;

    /**
     * Its checked field is read directly, and both the setup path and the logged event follow its
     * state.
     */
    private FestToggle toggle;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        listener = getListener(OnboardingNavigator.class);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.onboarding_lisnr_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      toggle = (FestToggle) view.findViewById(AppResources.Id.onboarding_lisnr_toggle);
      // Starts on each time the view is created, whatever the stored Lisnr setting is.
      toggle.setChecked(true);

      // Both the next button and the toggle are routed to onClick below.
      setOnClickListeners(new int[]{
        AppResources.Id.onboarding_lisnr_next_btn,
        AppResources.Id.onboarding_lisnr_toggle
      });

      TextView headerText = (TextView) view.findViewById(AppResources.Id.onboarding_lisnr_header_text);
      // The header text is joined from three string resources separated by single spaces.
      headerText.setText(getString(AppResources.StringIds.onboarding_lisnr_header_text_prefix) + " " +
              getString(AppResources.StringIds.onboarding_lisnr_header_text_festival_name) + " " +
              getString(AppResources.StringIds.onboarding_lisnr_header_text_suffix));
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(final View v) {
      int id = v.getId();

      if (id == AppResources.Id.onboarding_lisnr_next_btn) {
        // With the toggle off, no permission is needed and setup finishes at once, storing Lisnr
        // as disabled.
        if (toggle.checked) {

          // If onsite enabled, Location permission required
          // If offsite enabled, only microphone needed
          if (PreferencesManager.getAppPreferences().isLisnrOffsiteEnabled() &&
                  PreferencesManager.getAppPreferences().isLisnrOnsiteEnabled() &&
                  PermissionUtils.hasAudioPermission(getActivity()) &&
                  PermissionUtils.hasLocationPermission(getActivity())) {

            completeSetup();

          } else if (PreferencesManager.getAppPreferences().isLisnrOffsiteEnabled() &&
                  !PreferencesManager.getAppPreferences().isLisnrOnsiteEnabled() &&
                  PermissionUtils.hasAudioPermission(getActivity())) {

            completeSetup();

          } else {

            // Reached when a needed permission is missing, and also in cases the two checks above
            // do not cover, such as onsite on with offsite off, or both modes off. Example: with
            // onsite on, offsite off and both permissions granted, nothing is added below and
            // setup finishes without a request.
            List<String> permissions = new ArrayList<>();
            List<String> namesOfPermissions = new ArrayList<>();

            //If Lisnr Onsite is enabled
            if (PreferencesManager.getAppPreferences().isLisnrOnsiteEnabled()) {
              // Location is checked first, so the request array lists it before audio when both
              // are missing.
              if (addPermissionIfDenied(permissions, Manifest.permission.ACCESS_FINE_LOCATION)) {
                namesOfPermissions.add("Location");
              }
              if (addPermissionIfDenied(permissions, Manifest.permission.RECORD_AUDIO)) {
                namesOfPermissions.add("Microphone");
              }

              // The two lists grow together, so this is true exactly when some permission was
              // missing; the answer arrives in onRequestPermissionsResult with code 101.
              if (permissions.size() > 0 && namesOfPermissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 101);
              } else {
                completeSetup();
              }
              //If Lisnr Onsite is not enabled
            } else {
              // Without onsite mode only the microphone is checked, and it is requested under code
              // 102.
              if (addPermissionIfDenied(permissions, Manifest.permission.RECORD_AUDIO)) {
                namesOfPermissions.add("Microphone");
              }
              if (permissions.size() > 0 && namesOfPermissions.size() > 0) {
                requestPermissions(permissions.toArray(new String[permissions.size()]), 102);
              } else {
                completeSetup();
              }
            }
          }
        } else {
          completeSetup();
        }
      } else if (id == AppResources.Id.onboarding_lisnr_toggle) {
        toggle.setChecked(!toggle.checked);
      } else {
        super.onClick(v);
      }
    }

    /**
     * Appends the permission only when the activity does not yet hold it, and reports whether it
     * did so that callers can record a matching display name.
     */
    private boolean addPermissionIfDenied(final List<String> permissions, final String permission) {
        boolean permissionWasAdded = false;

        if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED){
            permissions.add(permission);
            permissionWasAdded = true;
        }

        return permissionWasAdded;
    }

    /**
     * Shared by both request codes when audio ends up denied: stores Lisnr as disabled, flips the
     * toggle off and shows why. The user stays on this page, and the next press then finishes with
     * Lisnr off.
     */
    private void onMicrophoneDenied() {
        PreferencesManager.getAppPreferences().setLisnrEnabled(false);
        toggle.setChecked(false);

        final Resources resources = getResources();
        final String multiplePermissionsDeniedString = resources.getString(AppResources.StringIds.microphone_permission_denied);
        Snackbar.make(getView(), multiplePermissionsDeniedString, Snackbar.LENGTH_LONG).show();
    }

    /**
     * With the toggle on, Lisnr is enabled and LisnrManager created only when audio is granted,
     * plus location when onsite mode is enabled. If one is missing, the stored setting is left as it was. Both
     * branches track the choice and advance the pager.
     */
    private void completeSetup() {
      //Set Lisnr Offsite toggle in Preferences Manager according to user's choice on screen
      if (toggle.checked) {
        if (PermissionUtils.hasAudioPermission(getActivity()) &&
                (!PreferencesManager.getAppPreferences().isLisnrOnsiteEnabled() || PermissionUtils.hasLocationPermission(getActivity()))) {
          PreferencesManager.getAppPreferences().setLisnrEnabled(true);
          // The new LisnrManager receives the application and the onsite flag, and this fragment
          // does not keep a reference to it.
          new LisnrManager(getActivity().getApplication(), PreferencesManager.getAppPreferences().isLisnrOnsiteEnabled());
        }

        //Track analytics and continue
        trackToggleAnalytics();
        listener.onContinue();
      } else {
        PreferencesManager.getAppPreferences().setLisnrEnabled(false);
        trackToggleAnalytics();
        listener.onContinue();
      }
    }

    /**
     * Logs the same category with an on or off action and label, chosen from the toggle state at
     * the time of the call.
     */
    private void trackToggleAnalytics() {
        if (toggle.checked) {
            AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getString(AppResources.StringIds.analytics_category_onboarding_lisnr), getString(AppResources.StringIds.analytics_action_on), getString(AppResources.StringIds.analytics_label_on));
        } else {
            AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getString(AppResources.StringIds.analytics_category_onboarding_lisnr), getString(AppResources.StringIds.analytics_action_off), getString(AppResources.StringIds.analytics_label_off));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result, as when the request is interrupted, is ignored: nothing changes and the
        // page stays. The default branch also runs only for non-empty results.
        if (grantResults.length > 0) {
            switch (requestCode) {
                // Lisnr Onsite Enabled
                case 101:
                    // Location and audio denied
                    if (!PermissionUtils.hasLocationPermission(getActivity()) && !PermissionUtils.hasAudioPermission(getActivity())) {
                        PreferencesManager.getAppPreferences().setLisnrEnabled(false);
                        toggle.setChecked(false);

                        final Resources resources = getResources();
                        final String multiplePermissionsDeniedString = resources.getString(AppResources.StringIds.multiple_permissions_denied);
                        Snackbar.make(getView(), multiplePermissionsDeniedString, Snackbar.LENGTH_LONG).show();

                    // Location denied only
                    } else if (!PermissionUtils.hasLocationPermission(getActivity())) {
                        PreferencesManager.getAppPreferences().setLisnrEnabled(false);
                        toggle.setChecked(false);

                        final Resources resources = getResources();
                        final String locationPermissionsDeniedString = resources.getString(AppResources.StringIds.location_permission_denied);
                        Snackbar.make(getView(), locationPermissionsDeniedString, Snackbar.LENGTH_LONG).show();
                    // Audio denied only
                    } else if (!PermissionUtils.hasAudioPermission(getActivity())) {
                      onMicrophoneDenied();

                    // Both accepted
                    } else{
                        // With both granted, completeSetup re-checks them and enables Lisnr.
                        completeSetup();
                    }
                    break;

                // Lisnr Onsite not enabled, audio only
                case 102:
                  // Code 102 concerns audio only, so location is not examined here.
                  if (!PermissionUtils.hasAudioPermission(getActivity())) {
                    onMicrophoneDenied();
                  } else {
                    completeSetup();
                  }
                  break;

                default:
                    // Unknown codes are passed on to the base fragment.
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }
}
