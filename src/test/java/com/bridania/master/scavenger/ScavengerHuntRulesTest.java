/*
 * Checks hunt rules against a hunt that setUp opens fresh with its intro closed: a code for
 * another spot is refused, a second opening skips the intro, and a redeemed prize keeps the
 * completion page away. The scan helper runs the shadow scan round trip with any code.
 */
package com.bridania.master.scavenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.ViewFlipper;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Scavenger hunt rules: a code of another spot, a later visit, a redeemed prize. */
@RunWith(AppTestRunner.class)
public class ScavengerHuntRulesTest {
    /**
     * Opened in setUp past the intro, so every test starts on the spot list.
     */
    private ScavengerHuntActivity hunt;

    @Before
    public void setUp() throws Exception {
        AppDrive.loadPackage();
        hunt = AppDrive.start(AppDrive.click("onClickScavengerHunt"));
        ShadowDialog.getLatestDialog().findViewById(R.id.poi_explore_start_dialog_continue_btn).performClick();
    }

    /**
     * Clicks the first spot's scan button, takes the started scan intent and answers it with
     * RESULT_OK and the given code.
     */
    void scan(String code) {
        ListView list = hunt.findViewById(R.id.poi_explore_list_view);
        list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.explore_scan_button).performClick();
        Intent scan = shadowOf(hunt).getNextStartedActivityForResult().intent;
        shadowOf(hunt).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    @Test
    public void aCodeOfAnotherSpotDoesNotCount() {
        // Code 2 is not this spot's: the flipper stays on the list, the scan-failed alert shows,
        // and flag 1 stays unset in the flag preferences.
        scan("2");
        assertEquals(0, ((ViewFlipper) hunt.findViewById(R.id.poi_explore_view_flipper)).getDisplayedChild());
        assertEquals(hunt.getString(R.string.scan_failed_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(PreferencesManager.getFlagPreferences().isFlagFor(1));
    }

    @Test
    public void aLaterVisitSkipsTheIntro() throws Exception {
        // The intro shown in setUp; had the second opening shown it again, the latest dialog would
        // be a new one.
        Dialog intro = ShadowDialog.getLatestDialog();
        AppDrive.start(AppDrive.click("onClickScavengerHunt"));
        assertEquals(intro, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aRedeemedPrizeKeepsTheCompletionPageAway() {
        // Scan the spot, skip the post, then redeem.
        scan("1");
        hunt.onClickSkipPost(null);
        hunt.onClickRedeem(null);
        // "Yes" is the dialog's negative button
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppDrive.idle();
        // After redeeming, the header click leaves the flipper on the list (child 0) rather than
        // the completion page.
        hunt.onClickHeader(null);
        assertEquals(0, ((ViewFlipper) hunt.findViewById(R.id.poi_explore_view_flipper)).getDisplayedChild());
    }
}
