/*
 * A dialog offering two ways to post: a Facebook share dialog, or a tweet prefilled with the
 * configured Twitter handle and hashtag. onViewCreated wires both buttons and prepares a
 * non-cancelable progress dialog, which onActivityResult shows or dismisses by request code.
 */
package com.bridania.master.social;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.RefreshProgressDialog;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class PostDialogFragment extends BaseDialogFragment {

    private RefreshProgressDialog progressDialog;

    public static PostDialogFragment newInstance() {
        return new PostDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.post_status_activity, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar. requestFeature must be called before the dialog gets its content,
        // which happens after this method returns.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setClickListeners(AppResources.Id.post_dialog_fb_btn, AppResources.Id.post_dialog_twitter_btn);
        // onActivityResult uses this, so a result arriving before the view exists would hit a null
        // progressDialog.
        progressDialog = new RefreshProgressDialog(getActivity());
        progressDialog.setCancelable(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1 shows progress, code 2 hides it and closes this dialog, and any other code only
        // hides it.
        switch (requestCode) {
        case 1:
            progressDialog.show();
            break;
        case 2:
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            dismiss();
            break;
        default:
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == AppResources.Id.post_dialog_fb_btn) {
            final ShareDialog shareDialog = new ShareDialog(this);
            // The link content carries only an empty description; no URL is set here.
            final ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentDescription("")
                    .build();
            shareDialog.show(linkContent);
        } else if (id == AppResources.Id.post_dialog_twitter_btn) {
            shareToTwitter();
        } else {
            super.onClick(v);
        }
    }

    protected void shareToTwitter() {
        // Example: handle example and hashtag tag give "@example #tag ", with a trailing space so
        // typed text follows the hashtag.
        final String shareOverride = "@" + PreferencesManager.getSchedulePreferences().getTwitterHandle() + " #" + PreferencesManager.getSchedulePreferences().getHashtag() + " ";
        TweetShare.share(this, shareOverride);
    }

}
