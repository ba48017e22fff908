/*
 * Hosts the photo editing flow. It starts with a FilterFragment that edits the image passed in the
 * launch intent. When that fragment reports a finished image through onImageReady, the activity
 * either swaps in a PhotoShareFragment or finishes straight away, depending on the ShowShare
 * extra. The share fragment's onShare opens a non-cancelable dialog whose buttons send the image
 * URI to email, a chooser or a single app, and its onCancel finishes. The dialog field holds
 * whichever dialog is showing, and dismissDialog runs before each new one is built. finish returns
 * the image URI as the result when one exists and, unless OpenedFromOutside was set, goes back to
 * CameraActivity.
 */
package com.bridania.master.camera;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.util.TypefaceSpan;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.TintLayerDrawable;

import java.io.File;

public class FilterActivity extends BaseActivity implements FilterFragment.FilterListener, PhotoShareFragment.ShareListener {

    /**
     * Null until onImageReady runs or a saved URI is restored in onCreate; finish and every share
     * intent read it.
     */
    protected Uri imageUri;
    protected Dialog dialog;
    protected boolean showShare;
    protected boolean openedFromOutside = false;
    /**
     * Static, so it is shared by all instances and rewritten on each onCreate from the stored
     * hashtag.
     */
    private static String shareText;

    /**
     * Always puts ShowShare true and never sets ScreenWidth or RegulatorWidth, so onCreate reads
     * both widths as -1 and uses the three-argument FilterFragment.newInstance.
     */
    public static Intent createIntent(Context context, Uri imageUri, boolean autoSave, boolean openedFromOutside) {
        Intent intent = new Intent(context, ClassFinder.findClass(context, context.getString(AppResources.StringIds.launch_filter_activity)));
        intent.putExtra("Data", imageUri);
        intent.putExtra("Source", "CroppedImage");
        intent.putExtra("AutoSave", autoSave);
        intent.putExtra("ShowShare", true);
        intent.putExtra("OpenedFromOutside", openedFromOutside);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawersEnabled(false);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        setTitle(AppResources.StringIds.camera_edit_photo);

        shareText = PreferencesManager.getSharePreferences().getHashtag();
        // Prefixes only when no # appears anywhere: fest becomes #fest, while a#b is kept as is.
        if (!shareText.contains("#")) {
            shareText = "#" + shareText;
        }

        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the current one, so adding again would stack a second fragment.
        if (savedInstanceState == null) {
            Bundle args = getIntent().getExtras();

            String source = (String) BundleUtils.getRequired("Source", args);
            // Local variable shadowing the field; the field stays null until the fragment reports
            // a finished image.
            Uri imageUri = (Uri) BundleUtils.getRequired("Data", args);
            boolean autoSave = BundleUtils.getOrDefault("AutoSave", false, args);
            int screenWidth = BundleUtils.getOrDefault("ScreenWidth", -1, args);
            int regulatorWidth = BundleUtils.getOrDefault("RegulatorWidth", -1, args);
            showShare = BundleUtils.getOrDefault("ShowShare", true, args);
            openedFromOutside = BundleUtils.getOrDefault("OpenedFromOutside", false, args);

            // The width overload is used unless both extras are absent; with both at -1, as from
            // createIntent, the shorter factory is called.
            FilterFragment filterFragment = (screenWidth == -1 && regulatorWidth == -1) ?
                    FilterFragment.newInstance(source, imageUri, autoSave) :
                    FilterFragment.newInstance(source, imageUri, autoSave, screenWidth, regulatorWidth);

            FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
            fragmentManager.add(AppResources.Id.content_frame, filterFragment);
            fragmentManager.commit();
        } else {
            // The flags come from the launch intent again rather than the saved bundle, so they
            // keep their launch values across recreation.
            Bundle args = getIntent().getExtras();
            showShare = BundleUtils.getOrDefault("ShowShare", true, args);
            openedFromOutside = BundleUtils.getOrDefault("OpenedFromOutside", false, args);

            // Present only if the image was ready before recreation. It was kept as the content
            // URI of the camera's FileProvider.
            String imageUriString = savedInstanceState.getString("ImageUri");
            if (imageUriString != null) {
                imageUri = Uri.parse(imageUriString);
            }
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Looks up the platform's home-as-up image by its id name so it can be tinted white
        // against the black action bar; the null checks skip tinting when no such view or image is
        // found.
        int idUp = Resources.getSystem().getIdentifier("up", "id", "android");
        ImageView upView = (ImageView) findViewById(idUp);
        if (upView != null && upView.getDrawable() != null) {
            Drawable upDrawable = upView.getDrawable();
            int destColor = getResources().getColor(AppResources.AppColors.white);
            upDrawable = new TintLayerDrawable(new Drawable[] {upDrawable}, destColor, destColor, PorterDuff.Mode.SRC_ATOP);

            upView.setImageDrawable(upDrawable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for request code 1 ends this activity, whatever the result code.
        int sharedCode = 1;
        if (requestCode == sharedCode) {
            finish();
        }
    }

    @Override
    public void setTitle(int p) {
        // Wraps the whole string in a bold Roboto span before passing it to the CharSequence
        // overload.
        SpannableString str = new SpannableString(getString(p));
        str.setSpan(new TypefaceSpan(this, CustomTypeface.ROBOTO_BOLD), 0, str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        super.setTitle(str);
    }

    @Override
    public void finish() {
        // RESULT_OK with the URI, as both EXTRA_STREAM and data, is set only once an image exists;
        // otherwise no result is set here.
        if (imageUri != null) {
            Intent data = new Intent();

            data.putExtra(Intent.EXTRA_STREAM, imageUri);
            data.setData(imageUri);

            setResult(RESULT_OK, data);
        }

        // Reached from onCancel, from onImageReady when sharing is off, and from request code 1,
        // so each of these paths returns to the camera unless the editor was opened from outside.
        if (!openedFromOutside) {
            launchActivity(this, CameraActivity.class);
        }

        super.finish();
    }

    @Override
    public final void onCancel() {
        finish();
    }

    @Override
    public final void onImageReady(Uri imageUri) {
        // Stored before the branch so finish can return it as the result in both cases.
        this.imageUri = imageUri;

        if (showShare) {
            setTitle(AppResources.StringIds.camera_share_photo);
            PhotoShareFragment shareFragment = PhotoShareFragment.newInstance(this.imageUri);

            FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
            // replace rather than add, so the filter fragment is removed and the share fragment
            // fills the same frame.
            fragmentManager.replace(AppResources.Id.content_frame, shareFragment);
            fragmentManager.commit();
        } else {
            finish();
        }
    }

    /**
     * Called from the share dialog's fest email button after that dialog is dismissed; this dialog
     * is cancelable, unlike the share dialog.
     */
    protected final void showEmailDialog() {
        View emailView = LayoutInflater.from(this).inflate(AppResources.Layout.camera_fest_email_dialog, null);

        FestButton okButton = (FestButton) emailView.findViewById(AppResources.Id.camera_fest_email_dialog_ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                // The recipient comes from app preferences, passed as a one-element array.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {PreferencesManager.getAppPreferences().getFestEmail()});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(AppResources.StringIds.camera_fest_email_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(AppResources.StringIds.camera_fest_email_body));

                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                startActivity(Intent.createChooser(emailIntent, "Email Photo!"));
            }
        });

        // Closes any dialog still held so the field never loses track of one that is showing.
        dismissDialog();
        dialog = new Dialog(this, AppResources.Style.Theme_Dialog_Backgroundless);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(emailView);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public final void onShare() {
        View shareView = LayoutInflater.from(this).inflate(AppResources.Layout.camera_share_dialog, null);

        Button btnFestEmail = (Button) shareView.findViewById(AppResources.Id.camera_share_btn_fest_email);
        // The button is made visible only when its title string is non-empty; otherwise it keeps
        // the visibility set in its layout.
        if (!TextUtils.isEmpty(getString(AppResources.StringIds.camera_fest_email_btn_title))) {
            btnFestEmail.setVisibility(View.VISIBLE);
            btnFestEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    dismissDialog();
                    showEmailDialog();
                }
            });
        }

        ((Button) shareView.findViewById(AppResources.Id.camera_share_btn_no)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                //none
                dismissDialog();
            }
        });

        ((Button) shareView.findViewById(AppResources.Id.camera_share_btn_email)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                //email
                dismissDialog();

                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, "");
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(
                        AppResources.StringIds.camera_share_email_subject));
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                //"message/rfc822" so only email apps handle this.
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                startActivity(Intent.createChooser(emailIntent, getString(AppResources.StringIds.camera_share_email_title)));
            }
        });

        ((Button) shareView.findViewById(AppResources.Id.camera_share_btn_socialize)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                //social - send the image as a stream
                dismissDialog();

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                // shareText carries the hashtag prepared in onCreate as the post text.
                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

                startActivity(Intent.createChooser(shareIntent, getString(AppResources.StringIds.camera_share)));
            }
        });

        ((Button) shareView.findViewById(AppResources.Id.camera_share_btn_instagram)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                //instagram - send the image as a stream
                if (isPackageInstalled("com.instagram.android")) {
                    // Unlike the other buttons, this one dismisses the dialog only when the app is
                    // installed; otherwise the dialog stays open while the store page is shown.
                    dismissDialog();

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                    shareIntent.setType("image/jpeg");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                    // setPackage limits the chooser to that one app.
                    shareIntent.setPackage("com.instagram.android");

                    startActivity(Intent.createChooser(shareIntent, getString(AppResources.StringIds.camera_share)));
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.instagram.android")));
                    } catch (ActivityNotFoundException ex) {
                        // Falls back to the web store page when no app handles the market: scheme.
                        startActivity(new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=com.instagram.android")));
                    }
                }
            }
        });

        dismissDialog();
        dialog = new Dialog(this, AppResources.Style.Theme_Dialog_Backgroundless);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(shareView);
        // Not cancelable, so it closes only through one of its buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away so no dialog outlives the activity.
        dismissDialog();
        super.onDestroy();
    }

    protected final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    protected final boolean isPackageInstalled(String packagename) {
        // Reports installation by whether package info can be read; NameNotFoundException means
        // the package is not installed.
        PackageManager pm = getPackageManager();
        boolean installed;
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved as a string and read back under the same key in onCreate's recreation branch.
        if (imageUri != null) {
            outState.putString("ImageUri", imageUri.toString());
        }

        super.onSaveInstanceState(outState);
    }
}
