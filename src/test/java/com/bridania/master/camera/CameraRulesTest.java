/*
 * Drives the camera screens through their less common paths with Robolectric. Each run starts
 * either from the landing screen through MiscScreens or from the filter intent that
 * CameraTest.photo builds. The capture test feeds a cancelled result back to the camera activity.
 * The filter tests click the filter screen's buttons and read what it finished with or what it
 * started next.
 */
package com.bridania.master.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import com.bridania.master.AppTestRunner;
import com.bridania.master.MiscScreens;
import com.bridania.master.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The camera's branches: a cancelled capture, the filter screen's cancel, a photo shared unfiltered and kept across a rotation. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraRulesTest {
    @Test
    public void aCancelledCaptureEndsWithNothing() throws Exception {
        Activity camera = MiscScreens.start(MiscScreens.click(MiscScreens.landing(), "Camera"));
        // Hands the camera a cancelled result for the very intent it started, as the system camera
        // would after the user backs out.
        shadowOf(camera).receiveResult(shadowOf(camera).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertTrue(camera.isFinishing());
        // The first queued start is the capture request itself, and the queue is empty after it,
        // so a cancel opens no filter screen.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(camera).getNextStartedActivity().getAction());
        assertNull(shadowOf(camera).getNextStartedActivity());
    }

    @Test
    public void cancellingTheFilterGoesBackToTheCamera() throws Exception {
        FilterActivity filter = MiscScreens.start(CameraTest.photo());
        filter.findViewById(R.id.filter_cancel).performClick();
        assertTrue(filter.isFinishing());
        assertEquals(CameraActivity.class.getName(), shadowOf(filter).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnfilteredPhotoIsSharedAsTakenAndKeptOnRotation() throws Exception {
        Intent intent = CameraTest.photo();
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class, intent).setup();
        controller.get().findViewById(R.id.filter_done).performClick();
        MiscScreens.idle();
        // recreate destroys and rebuilds the activity as a rotation does, so the assertion below
        // checks that the photo chosen without a filter survives the rebuild.
        controller.recreate();
        FilterActivity filter = controller.get();
        filter.findViewById(R.id.filter_cancel).performClick();
        assertEquals(intent.getParcelableExtra("Data"), shadowOf(filter).getResultIntent().getData());
    }
}
