/*
 * Checks the full photo path. The landing's Camera button starts the camera activity,
 * MiscScreens.takePhoto answers its capture request, and the camera hands a content URI to
 * FilterActivity under the "Data" extra. photo() is shared with CameraRulesTest, so both start
 * from a photo taken the same way. The filter test then picks a shipped frame, applies it and
 * shares. It decodes the shared image through the content resolver to check its pixels.
 */
package com.bridania.master.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.MiscScreens;
import com.bridania.master.R;
import java.io.File;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The camera: a photo through the system camera, then a filter and the share. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // ImageView reads a content URI through ImageDecoder
public class CameraTest {
    /** From the landing's button: the photo taken, and the filter screen's intent. */
    static Intent photo() throws Exception {
        Activity camera = MiscScreens.takePhoto(MiscScreens.click(MiscScreens.landing(), "Camera"));
        // The camera finishes once it has started the filter screen, so the next started activity
        // is that screen's intent.
        assertTrue(camera.isFinishing());
        return shadowOf(camera).getNextStartedActivity();
    }

    @Test
    public void theCameraHandsItsPhotoToTheFilters() throws Exception {
        Intent filter = photo();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        Uri data = filter.getParcelableExtra("Data");
        // The URI's authority is the app package plus ".provider.camera". Its last segment names a
        // non-empty file in the app's files/camera directory, so the photo was written before it
        // was handed over.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".provider.camera", data.getAuthority());
        assertTrue(new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera"), data.getLastPathSegment()).length() > 0);
    }

    @Test
    public void aShippedFilterIsLaidOverThePhotoThatIsShared() throws Exception {
        Intent intent = photo();
        FilterActivity activity = MiscScreens.start(intent);
        RecyclerView list = activity.findViewById(R.id.filter_list);
        // Position 0 is "No filter", so clicking position 1 picks "Blue".
        assertEquals(Arrays.asList("No filter", "Blue", "Orange"), AppDrive.texts(list));
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.filter_done).performClick();
        // Runs pending main-looper work so the applied filter is in place before share is tapped.
        MiscScreens.idle();
        activity.findViewById(R.id.filter_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_share_btn_socialize).performClick();
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does, so the
        // actual ACTION_SEND is read from there.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri filtered = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotEquals(intent.getParcelableExtra("Data"), filtered);
        assertTrue(filtered.getLastPathSegment().startsWith("filtered_"));
        // The red photo, now in the blue frame's border and red inside it.
        Bitmap shared = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(filtered));
        // Samples one pixel just inside the left edge at mid-height and one at the centre; for a
        // 100×80 image these would be (1, 40) and (50, 40).
        int edge = shared.getPixel(1, shared.getHeight() / 2), middle = shared.getPixel(shared.getWidth() / 2, shared.getHeight() / 2);
        assertTrue(Color.blue(edge) > 150 && Color.red(edge) < 100);
        assertTrue(Color.red(middle) > 200 && Color.blue(middle) < 60);
    }
}
