/*
 * Checks whether the app holds fine location, external storage write or audio recording
 * permission. It also builds a dialog that sends the user to this app's system settings page to
 * grant location access. The dialog is returned without being shown, so the caller must call show.
 */
package com.bridania.master.util;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.bridania.master.AppResources;

/**
 * Helper methods for checking permissions.
 */
public final class PermissionUtils {

    /**
     * Each check covers exactly one permission and is true only when it is granted right now; a
     * denied permission and one never requested both give false.
     */
    public static boolean hasLocationPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED;
    }

    public static boolean hasAudioPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PERMISSION_GRANTED;
    }


    /**
     * Provides a dialog asking the user to enable the location permission and
     * sending them to the app settings to approve it
     */
    public static AlertDialog buildSettingsDialog(final Context context) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(context, AppResources.StyleIds.FestAlertDialogTheme);

        builder.setMessage(AppResources.StringIds.permissions_enable_location_permission);

        // Opens the system app-details screen for this package, built from a URI such as
        // "package:a.b" for package name a.b.
        OnClickListener settingsListener = new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);

            }
        };
        // Positive button text and listener
        builder.setPositiveButton(AppResources.StringIds.settings_enable, settingsListener);

        // Cancel does nothing beyond the dismissal that the dialog performs on its own.
        builder.setNegativeButton(AppResources.StringIds.general_cancel, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        return builder.create();
    }


}
