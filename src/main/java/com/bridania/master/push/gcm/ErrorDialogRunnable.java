/*
 * Shows the Google Play Services error dialog for a stored error code on a given activity; as a
 * Runnable it can be posted to run later, for example on the UI thread.
 */
package com.bridania.master.push.gcm;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.GooglePlayServicesUtil;

public final class ErrorDialogRunnable implements Runnable {

    final int errorCode;
    final Activity activity;

    public ErrorDialogRunnable(int errorCode, Activity activity) {
        this.errorCode = errorCode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // 9000 is passed as the request code that the dialog uses when it starts a resolution
        // activity for the caller.
        Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(errorCode,
                this.activity,
                9000);

        errorDialog.show();
    }
}
