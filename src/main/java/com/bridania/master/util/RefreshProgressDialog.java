/*
 * Spinner dialog that shows the localized refreshing label. It is indeterminate and not
 * cancelable, so back presses and outside taps leave it open and the code that shows it must
 * dismiss it.
 */
package com.bridania.master.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.bridania.master.AppResources;

public final class RefreshProgressDialog extends ProgressDialog {

    private String message;

    public RefreshProgressDialog(Context context) {
        super(context);
        this.message = context.getString(AppResources.StringIds.pull_to_refresh_refreshing_label);
        this.setMessage(message);
        this.setIndeterminate(true);
        this.setCancelable(false);
    }

}
