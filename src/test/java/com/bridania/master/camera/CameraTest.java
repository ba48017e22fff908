package com.bridania.master.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import com.bridania.master.AppTestRunner;
import com.bridania.master.MiscScreens;
import com.bridania.master.R;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The camera (jobs O1, O2): a photo through the system camera, then a filter and the share. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // ImageView reads a content URI through ImageDecoder
public class CameraTest {
    /** From the landing's button: the photo taken, and the filter screen's intent. */
    static Intent photo() throws Exception {
        Activity camera = MiscScreens.takePhoto(MiscScreens.click(MiscScreens.landing(), "Camera"));
        assertTrue(camera.isFinishing());
        return shadowOf(camera).getNextStartedActivity();
    }

    @Test
    public void theCameraHandsItsPhotoToTheFilters() throws Exception {
        Intent filter = photo();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        Uri data = filter.getParcelableExtra("Data");
        assertEquals(RuntimeEnvironment.getApplication().getPackageName() + ".provider.camera", data.getAuthority());
        assertTrue(new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera"), data.getLastPathSegment()).length() > 0);
    }

    @Test
    public void aFilteredPhotoIsShared() throws Exception {
        File filters = new File(RuntimeEnvironment.getApplication().getFilesDir(), "camera_filters");
        filters.mkdirs();
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(filters, "Frame.png"))) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = photo();
        FilterActivity activity = MiscScreens.start(intent);
        RecyclerView list = activity.findViewById(R.id.filter_list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.filter_done).performClick();
        MiscScreens.idle();
        activity.findViewById(R.id.filter_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_share_btn_socialize).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri filtered = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertNotEquals(intent.getParcelableExtra("Data"), filtered);
        assertTrue(filtered.getLastPathSegment().startsWith("filtered_"));
    }
}
