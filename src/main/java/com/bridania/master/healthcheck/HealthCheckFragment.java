/*
 * Shows a dialog that checks whether Bluetooth is on, whether location services are on and whether
 * fine location permission is granted, with a row for each that the user can tap to fix it.
 * Fragment arguments pick which rows appear. onViewCreated binds the views, hides unwanted rows
 * and calls refreshStatus, which turns each satisfied row into a grey, unclickable row with a
 * check mark. onClick starts the fix for a tapped row. The status is refreshed again when
 * Bluetooth polling succeeds, when the permission result arrives and in onResume, and an OK button
 * can turn off the on-site alert preference before closing.
 */
package com.bridania.master.healthcheck;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.view.FestTextView;

public class HealthCheckFragment extends BaseDialogFragment {

    public static String TAG = HealthCheckFragment.class.getSimpleName();

    /**
     * Argument keys read in onViewCreated; a missing key counts as true, so a bundle without them
     * shows every row.
     */
    public static String CHECK_BLUETOOTH_ARG = "check_bluetooth";
    public static String CHECK_LOCATION_ARG = "check_location";

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results carrying any
     * other code are handed to the superclass.
     */
    private static final int LOCATION_REQUEST_CODE = 123;

    private RelativeLayout locationButton;
    /**
     * Set from the arguments in onViewCreated and read by refreshStatus, so a hidden row is never
     * restyled.
     */
    boolean showBluetooth;
    private RelativeLayout bluetoothButton;
    boolean showLocation;
    private RelativeLayout locationPermissionButton;
    private CheckBox onsiteAlertCheckbox;

    private FestTextView bluetoothText;
    private FestTextView locationText;
    private FestTextView locationPermissionText;

    private ImageView bluetoothIcon;
    private ImageView locationIcon;
    private ImageView locationPermissionIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(AppResources.Layout.health_check_dialog, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState){
        super.onViewCreated(v,savedInstanceState);

        // getArguments() must not be null here, since getBoolean is called on it directly; the
        // fragment has to be created with an argument bundle.
        Bundle args = getArguments();

        showBluetooth = args.getBoolean(CHECK_BLUETOOTH_ARG, true);
        showLocation = args.getBoolean(CHECK_LOCATION_ARG, true);

        bluetoothButton = (RelativeLayout) v.findViewById(AppResources.Id.enable_bluetooth_btn);
        locationButton = (RelativeLayout) v.findViewById(AppResources.Id.enable_location_btn);
        locationPermissionButton = (RelativeLayout) v.findViewById(AppResources.Id.grant_location_permission_btn);
        onsiteAlertCheckbox = (CheckBox) v.findViewById(AppResources.Id.onsite_alert_checkbox);

        bluetoothText = (FestTextView) v.findViewById(AppResources.Id.bluetooth_text);
        locationText = (FestTextView) v.findViewById(AppResources.Id.location_text);
        locationPermissionText = (FestTextView) v.findViewById(AppResources.Id.location_permission_text);

        bluetoothIcon = (ImageView) v.findViewById(AppResources.Id.bluetooth_icon);
        locationIcon = (ImageView) v.findViewById(AppResources.Id.location_icon);
        locationPermissionIcon = (ImageView) v.findViewById(AppResources.Id.location_permission_icon);

        // Hiding location hides both the location services row and the permission row, because
        // refreshStatus treats them as one group under showLocation.
        if(!showBluetooth){
            bluetoothButton.setVisibility(View.GONE);
        }

        if(!showLocation){
            locationButton.setVisibility(View.GONE);
            locationPermissionButton.setVisibility(View.GONE);
        }

        // Marks rows that are already satisfied before the user can tap anything.
        refreshStatus();

        // Each id registered here has a matching branch in onClick; the OK button has no status
        // row.
        registerClickListener(AppResources.Id.enable_bluetooth_btn);
        registerClickListener(AppResources.Id.enable_location_btn);
        registerClickListener(AppResources.Id.grant_location_permission_btn);
        registerClickListener(AppResources.Id.onsite_alert_ok_btn);
    }

    @Override
    public void onClick(View v){
        int viewId = v.getId();
        if(viewId == AppResources.Id.enable_bluetooth_btn){
            // enable() returns before the radio is on, so the runnable below polls every 100 ms
            // until ApplicationUtils.isBluetoothEnabled() reports true, then refreshes the rows.
            BluetoothAdapter.getDefaultAdapter().enable();

            final Handler handler = new Handler();
            Runnable evaluateBluetoothRunnable = new Runnable() {
                @Override
                public void run() {

                    // Stops polling once the fragment is detached, since refreshStatus needs the
                    // activity and its resources.
                    if(getActivity() == null)
                        return;
                    // Check again later until the adapter reports that bluetooth is on
                    if(!ApplicationUtils.isBluetoothEnabled()){
                        handler.postDelayed(this, 100);
                        return;
                    }
                    refreshStatus();
                }
            };
            handler.postDelayed(evaluateBluetoothRunnable, 100);
        } else if (viewId == AppResources.Id.enable_location_btn){
            // Opens the system location settings; when the user comes back, onResume calls
            // refreshStatus to pick up the change.
            Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(locationIntent);
        }else if(viewId == AppResources.Id.grant_location_permission_btn){
            // Requests only when the permission is missing; if it is already granted, the tap does
            // nothing more here.
            if(!PermissionUtils.hasLocationPermission(getActivity().getApplicationContext())) {
                requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                        LOCATION_REQUEST_CODE);
            }
        }else if(viewId == AppResources.Id.onsite_alert_ok_btn){
            // Ticking the box persists the opt-out through the global preferences; the dialog is
            // dismissed whether or not it is ticked.
            final boolean dontShow = onsiteAlertCheckbox.isChecked();
            if(dontShow){
                PreferencesManager.getGlobalPreferences().disableOnsiteAlert();
            }
            dismiss();
        }
        // Runs after every branch, including after dismiss() on the OK button.
        super.onClick(v);
    }

    /**
     * Only moves rows into the satisfied style; nothing here restores a row if Bluetooth or
     * location is turned off later while the dialog is shown. The null checks cover a call made
     * before onViewCreated has found the views. The permission check does not depend on the
     * location services check, so a granted permission is shown even when location services are
     * off.
     */
    final void refreshStatus(){
        if(showBluetooth) {
            if (ApplicationUtils.isBluetoothEnabled()) {
                if (bluetoothButton != null) {
                    bluetoothButton.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), AppResources.Drawable2.text_field, null));
                    bluetoothButton.setClickable(false);

                    bluetoothIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), AppResources.Drawable2.checkmark_circle_ic, null));
                    bluetoothText.setTextColor(getActivity().getResources().getColor(AppResources.AppColors.medium_gray));
                    bluetoothText.setText(getString(AppResources.StringIds.bluetooth_enabled));
                }
            }
        }
        if(showLocation){
            if(isLocationEnabled()){
                if (locationButton != null) {
                    locationButton.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), AppResources.Drawable2.text_field, null));
                    locationButton.setClickable(false);

                    locationIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), AppResources.Drawable2.checkmark_circle_ic, null));
                    locationText.setTextColor(getActivity().getResources().getColor(AppResources.AppColors.medium_gray));
                    locationText.setText(getString(AppResources.StringIds.location_services_enabled));
                }
            }
            // Checked on each refresh, so a grant made from the system settings shows up when
            // onResume runs.
            boolean locationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            if(locationPermission){
                showLocationPermissionGranted();
            }
        }
    }

    /**
     * Shared by refreshStatus and onRequestPermissionsResult to style the permission row as
     * granted.
     */
    private void showLocationPermissionGranted(){
        if (locationPermissionButton != null) {
            locationPermissionButton.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), AppResources.Drawable2.text_field, null));
            locationPermissionButton.setClickable(false);

            locationPermissionIcon.setImageDrawable(ResourcesCompat.getDrawable(getResources(), AppResources.Drawable2.checkmark_circle_ic, null));
            locationPermissionText.setTextColor(getActivity().getResources().getColor(AppResources.AppColors.medium_gray));
            locationPermissionText.setText(getString(AppResources.StringIds.location_permission_granted));
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case LOCATION_REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // refreshStatus runs as well, so the Bluetooth and location services rows also
                    // catch up.
                    showLocationPermissionGranted();
                    refreshStatus();
                } else {
                    // After a denial, a false rationale flag means the system will no longer show
                    // the prompt, so the dialog from PermissionUtils.buildSettingsDialog is shown;
                    // otherwise a short toast reports the denial and the row stays tappable.
                    boolean showRationale = shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION);
                    if(!showRationale){
                        PermissionUtils.buildSettingsDialog(getActivity()).show();
                    }else{
                        Toast.makeText(getActivity().getApplicationContext(), getString(AppResources.StringIds.location_permission_denied), Toast.LENGTH_SHORT).show();
                    }
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads the system LOCATION_MODE setting. The starting value 0 equals LOCATION_MODE_OFF, so a
     * missing setting, caught below, reads as disabled.
     */
    private boolean isLocationEnabled(){
        int locationMode = 0;

        try {
            locationMode = Settings.Secure.getInt(getActivity().getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    @Override
    public void onResume() {
        // Refreshes whenever the dialog comes back into view, for example after the location
        // settings screen opened by onClick.
        super.onResume();
        refreshStatus();
    }

}
