/*
 * Onboarding page that decides whether onsite proximity notifications are turned on, with a toggle
 * that starts on. Pressing next with the toggle on needs fine location, requested under code 123
 * if missing; once it is held, or with the toggle off, enableProximityAndContinue runs. If the
 * toggle is on but Bluetooth is off, that method first shows a dialog. Declining flips the toggle
 * off and keeps the user here. Accepting turns Bluetooth on, enables proximity, starts
 * ProximityManager and advances, and a background thread later shows a toast once Bluetooth
 * reports on. Otherwise the method stores the proximity setting from the toggle, logs the choice
 * and advances through the host OnboardingNavigator.
 */
package com.bridania.master.onboarding;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.view.FestToggle;

public class OnsiteNotificationSetupFragment extends BaseFragment {

  /**
   * Host activity as navigator from onAttach; each path that finishes the page calls onContinue on
   * it.
   */
  private OnboardingNavigator listener;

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
    return inflater.inflate(AppResources.Layout.onboarding_onsite_notification_setup_fragment, container, false);
  }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);

      toggle = (FestToggle) view.findViewById(AppResources.Id.onboarding_onsite_notification_toggle);
      // Each new view starts with the toggle on, so proximity is offered by default.
      toggle.setChecked(true);

      // The next button and the toggle both route to onClick below.
      setOnClickListeners(new int[]{
        AppResources.Id.onboarding_onsite_notification_next_btn,
        AppResources.Id.onboarding_onsite_notification_toggle
      });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

  @Override
  public void onClick(final View v) {
    int id = v.getId();
    if (id == AppResources.Id.onboarding_onsite_notification_next_btn) {
      // The permission matters only when the toggle is on; the else branch runs exactly when
      // location is missing, and its answer comes back through code 123.
      if (!toggle.checked || hasLocationPermission()) {
          // Toggle is off or permission already granted - continue.
          enableProximityAndContinue();
        } else if (!hasLocationPermission()) {
          requestPermissions(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, 123);
      }
    } else if (id == AppResources.Id.onboarding_onsite_notification_toggle) {
      //Switch toggle
      toggleSwitch();
    } else {
      super.onClick(v);
    }
  }

  private boolean hasLocationPermission() {
    return ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
           == PackageManager.PERMISSION_GRANTED;
  }

    /**
     * Runs once location is settled, either from a next press or from a granted request. The
     * Bluetooth dialog appears only when the toggle is on and Bluetooth is off; every other case
     * stores the setting and advances immediately.
     */
    private void enableProximityAndContinue() {
    if (toggle.checked && !ApplicationUtils.isBluetoothEnabled()) {

      AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
      builder.setMessage(getString(AppResources.StringIds.onsite_bluetooth_message))
             .setTitle(getString(AppResources.StringIds.onsite_bluetooth_enable));

      // Declining flips the toggle, which is on in this path, so the next press continues with
      // proximity off.
      builder.setNegativeButton(getString(AppResources.StringIds.onsite_bluetooth_enable_cancel),new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          toggleSwitch();
        }
      });
      builder.setPositiveButton(getString(AppResources.StringIds.onsite_bluetooth_enable_positive), new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
          final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
          // The adapter is asked to turn on; the runnable below waits until it reports enabled.
          btAdapter.enable();

          // Re-checks the Bluetooth state repeatedly at background priority until it is on. It
          // then shows a toast on the UI thread only if the fragment still has an activity,
          // because by then the pager may have moved on or onboarding may have ended.
          final Runnable waitForBluetoothEnabled = new Runnable() {
            @Override
            public void run() {
              android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

              // Wait for bluetooth to be enabled.
              boolean isEnabled = ApplicationUtils.isBluetoothEnabled();
              while (!isEnabled) {
                isEnabled = ApplicationUtils.isBluetoothEnabled();
              }

              if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    Toast.makeText(getActivity(), getString(AppResources.StringIds.onsite_bluetooth_enabled), Toast.LENGTH_SHORT).show();
                  }
                });
              }
            }
          };

          dialog.dismiss();
          // A Handler made without a looper binds to the current thread, which is the UI thread in
          // this click callback, so both posted runnables run there.
          Handler handler = new Handler();
          // The wait loop runs on its own thread so it does not block the UI thread.
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              // The thread starts 500 ms after the click, so the runnable posted below without
              // delay runs first, and onboarding advances before Bluetooth is confirmed on.
              new Thread(waitForBluetoothEnabled).start();
            }
          }, 500);
          handler.post(new Runnable() {
            @Override
            public void run() {
              // Enable proximity & initialize ProximityManager.
              PreferencesManager.getGlobalPreferences().setProximityEnabled(true);
              // Proximity is enabled and started in this path even though Bluetooth may not be on
              // yet.
              ProximityManager.init(getActivity().getApplicationContext());

              // Track analytics and continue.
              trackToggleAnalytics();
              listener.onContinue();
            }
          });
        }
      });

      builder.create()
             .show();
    } else {
      // Track analytics, enable proximity if toggled on and continue.
      if (toggle.checked) {
        // Reached with Bluetooth already on or with the toggle off. The stored proximity flag
        // mirrors the toggle, and ProximityManager is started only when the toggle is on.
        PreferencesManager.getGlobalPreferences().setProximityEnabled(true);
        ProximityManager.init(getActivity().getApplicationContext());
      } else {
        // User has toggle switch off - continue.
        PreferencesManager.getGlobalPreferences().setProximityEnabled(false);
      }

      trackToggleAnalytics();
      listener.onContinue();
    }
  }

  /**
   * Logs on or off under the proximity category, based on the toggle at the time of the call.
   */
  private void trackToggleAnalytics() {
    if (toggle.checked) {
      AnalyticsManagerVersion4.trackEventWithLabel(getActivity(),
                                                       getString(AppResources.StringIds.analytics_category_onboarding_proximity),
                                                       getString(AppResources.StringIds.analytics_action_on),
                                                       getString(AppResources.StringIds.analytics_label_on));
    } else {
      AnalyticsManagerVersion4.trackEventWithLabel(getActivity(),
                                                       getString(AppResources.StringIds.analytics_category_onboarding_proximity),
                                                       getString(AppResources.StringIds.analytics_action_off),
                                                       getString(AppResources.StringIds.analytics_label_off));
    }
  }

  /**
   * Used by both the toggle click and the dialog's decline button.
   */
  private void toggleSwitch() {
    toggle.setChecked(!toggle.checked);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch (requestCode) {
      case 123:
        // A grant re-enters enableProximityAndContinue, which may still show the Bluetooth dialog.
        // A denial or an empty result only shows a toast: the toggle stays on, so the next press
        // asks again.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          enableProximityAndContinue();
        } else {
          Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT)
               .show();
        }
        break;

      default:
        // Other codes go to the base fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }


}
