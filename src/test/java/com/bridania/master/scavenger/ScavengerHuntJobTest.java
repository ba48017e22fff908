/*
 * Plays a whole scavenger hunt through ScavengerHuntActivity: closing the start dialog, scanning
 * the single spot through a ZXing scan intent, seeing the unlock page, then the finished header
 * and the completion page, and finally sharing. No scanner runs; the test reads the started intent
 * from the shadow activity and feeds a result back with receiveResult.
 */
package com.bridania.master.scavenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The scavenger hunt job: scan the QR code at each spot, then share on completion. */
@RunWith(AppTestRunner.class)
public class ScavengerHuntJobTest {
    @Before
    public void setUp() throws Exception {
        AppDrive.loadPackage();
    }

    @Test
    public void scanningEverySpotCompletesTheHuntAndSharesIt() throws Exception {
        ScavengerHuntActivity hunt = AppDrive.start(AppDrive.click("onClickScavengerHunt"));
        // The intro dialog is closed through its continue button before the list is used.
        ShadowDialog.getLatestDialog().findViewById(R.id.poi_explore_start_dialog_continue_btn).performClick();

        ListView list = hunt.findViewById(R.id.poi_explore_list_view);
        // Header rows are subtracted, leaving one spot, whose row sits at index
        // getHeaderViewsCount().
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount());
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.explore_scan_button).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(hunt).getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", scan.intent.getAction());

        // A SCAN_RESULT of "1" matches the spot, so the flipper moves to child 1 and names the
        // unlocked vendor.
        shadowOf(hunt).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "1"));
        ViewFlipper pages = hunt.findViewById(R.id.poi_explore_view_flipper);
        assertEquals(1, pages.getDisplayedChild());
        assertEquals("the Noodle Cart", ((TextView) hunt.findViewById(R.id.scan_success_unlocked_item)).getText().toString());

        // Skipping the post returns to the list, whose header then shows the finished text;
        // clicking the header's parent shows child 2.
        hunt.onClickSkipPost(null);
        TextView header = list.findViewById(R.id.chart_course_header_text);
        assertEquals(hunt.getString(R.string.chart_course_header_finished), header.getText().toString());
        ((android.view.View) header.getParent()).performClick();
        assertEquals(2, pages.getDisplayedChild());

        hunt.onClickPost(null);
        // The share intent is wrapped in a chooser, so the inner intent is read from EXTRA_INTENT.
        Intent share = shadowOf(hunt).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains("Noodle Cart"));
    }
}
