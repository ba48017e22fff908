/*
 * Onboarding page for location services, with a toggle that starts on. Pressing continue with the
 * toggle on asks for fine location under request code 123 unless it is already granted. With the
 * toggle off, or once the permission is granted, the page logs an on/off analytics event and asks
 * the host OnboardingNavigator for the next page. A denied request turns the toggle off and shows
 * a toast, leaving the user on the page. No preference is written here: the toggle only decides
 * the permission request and the logged event.
 */
package com.bridania.master.onboarding;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.view.FestToggle;

public class LocationSetupFragment extends BaseFragment {

    /**
     * Host activity as navigator, found when attached; completeSetup advances through it.
     */
    private OnboardingNavigator listener;

    private FestToggle toggle;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        listener = getListener(OnboardingNavigator.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.onboarding_location_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      toggle = (FestToggle) view.findViewById(AppResources.Id.location_toggle);
      // Every new view starts with the toggle on.
      toggle.setChecked(true);

      setOnClickListeners(new int[]{
        AppResources.Id.location_continue_btn,
        AppResources.Id.location_continue_btn,
        AppResources.Id.location_toggle
      });
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(final View v) {
      int id = v.getId();

      if (id == AppResources.Id.location_toggle) {
        toggle.setChecked(!toggle.checked);
      } else if (id == AppResources.Id.location_continue_btn) {
        // With the toggle on, setup waits for the permission; with it off, it continues without
        // asking.
        if (toggle.checked) {

          //Check whether location permission is already granted
          if (PermissionUtils.hasLocationPermission(getActivity())) {
            completeSetup();
          } else if (!PermissionUtils.hasLocationPermission(getActivity())) {
            // The answer comes back to onRequestPermissionsResult with code 123.
            requestPermissions(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, 123);
          }
        } else {
          //Toggle is off, continue to next screen
          completeSetup();
        }
      } else {
        super.onClick(v);
      }
    }

    /**
     * Logs the toggle state under the location services category and then advances; it stores no
     * setting of its own.
     */
    private void completeSetup() {
      if (toggle.checked) {
        AnalyticsManagerVersion4.trackEventWithLabel(getActivity(),
                getString(AppResources.StringIds.analytics_category_onboarding_location_services),
                getString(AppResources.StringIds.analytics_action_on),
                getString(AppResources.StringIds.analytics_label_on));
      } else {
        AnalyticsManagerVersion4.trackEventWithLabel(getActivity(),
                getString(AppResources.StringIds.analytics_category_onboarding_location_services),
                getString(AppResources.StringIds.analytics_action_off),
                getString(AppResources.StringIds.analytics_label_off));
      }

      listener.onContinue();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123:
              // Only the first result is read, because exactly one permission was requested. A
              // denial or an empty result flips the toggle off, so the next continue press moves
              // on with location off.
              if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                completeSetup();
              }
              else {
                toggle.setChecked(false);
                Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
              }
              break;
            default:
            // Other codes go to the base fragment.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
