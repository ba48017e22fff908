/*
 * Dismisses any dialog passed in and builds a new untitled, non-cancelable dialog in the
 * backgroundless theme around the given view; the new dialog is returned without being shown.
 */
package com.bridania.master.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.bridania.master.AppResources;

public final class DialogUtils {

    public static Dialog replaceDialog(final View dialogContentView, final Dialog existingDialog, final Context context) {
        if (null != existingDialog) {
            existingDialog.dismiss();
        }

        final Dialog dialog = new Dialog(context, AppResources.Style.Theme_Dialog_Backgroundless);
        // Android requires this before setContentView, or it throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogContentView);
        dialog.setCancelable(false);

        return dialog;
    }
}
