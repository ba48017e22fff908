package com.bridania.master.camera;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.BundleUtils;

import java.io.File;

/**
 * Takes a photo through the system camera into a file that the camera FileProvider shares.
 * Started for a result ("start_for_result"), it hands the photo's file Uri back as the result's
 * data; otherwise the photo goes on to the filter screen, which comes back here when done.
 */
public class CameraActivity extends BaseActivity {

    private static final int REQUEST_CAPTURE = 100;
    private static final String KEY_PHOTO_PATH = "PhotoPath";

    private File photoFile;

    public static Intent createIntent(BaseActivity activity) {
        return new Intent(activity, CameraActivity.class);
    }

    /**
     * Where the photos are kept; res/xml/camera_paths.xml shares this folder.
     */
    static File getPhotoDirectory(Context context) {
        File directory = new File(context.getFilesDir(), "camera");
        directory.mkdirs();
        return directory;
    }

    /**
     * The content Uri under which the camera FileProvider shares a photo file.
     */
    static Uri getSharedUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider.camera", file);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.getString(KEY_PHOTO_PATH) != null) {
            // The camera app is still open; its result comes to onActivityResult.
            photoFile = new File(savedInstanceState.getString(KEY_PHOTO_PATH));
        } else {
            takePhoto();
        }
    }

    private void takePhoto() {
        photoFile = new File(getPhotoDirectory(this), "photo_" + System.currentTimeMillis() + ".jpg");

        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, getSharedUri(this, photoFile));
        capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(capture, REQUEST_CAPTURE);
        } catch (ActivityNotFoundException e) {
            // No camera app: nothing to take the photo with.
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode != REQUEST_CAPTURE) {
            return;
        }

        // A cancelled capture, or one that wrote nothing, ends with no result.
        if (resultCode == RESULT_OK && photoFile.length() > 0) {
            Bundle extras = getIntent().getExtras();
            boolean autoSave = BundleUtils.getOrDefault("AutoSave", false, extras);
            if (BundleUtils.getOrDefault("start_for_result", false, extras)) {
                Intent result = new Intent();
                result.setData(Uri.fromFile(photoFile));
                setResult(RESULT_OK, result);
            } else {
                startActivity(FilterActivity.createIntent(this, getSharedUri(this, photoFile), autoSave, false));
            }
        }
        finish();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (photoFile != null) {
            outState.putString(KEY_PHOTO_PATH, photoFile.getPath());
        }
        super.onSaveInstanceState(outState);
    }
}
