/*
 * Checks the rules around reviews on the POI detail page: a review without a star is refused, a
 * failed send keeps the dialog open, a reviewed menu item shows its review, and fetching reviews a
 * second time leaves an item's review count and average unchanged. It reuses RetailJobsTest's
 * detail helper, its review dialog wrapper and its kept method, which reads the reviews the server
 * stored.
 */
package com.bridania.master.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.map.Festival;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.retail.mymenu.ViewMyReviewDialog;
import com.bridania.master.retail.poi.POIDetailActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

/** Rules of posting and reading reviews. */
@RunWith(AppTestRunner.class)
public class RetailRulesTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.point();
        AppDrive.loadPackage();
    }

    /**
     * Opens the review dialog from the page's review row and wraps it; idle runs first so the
     * dialog fragment is added.
     */
    static RetailJobsTest.ReviewPOIDialogFragmentView writeReview(Activity detail) {
        detail.findViewById(R.id.artist_detail_review_website_container).performClick();
        AppDrive.idle();
        return new RetailJobsTest.ReviewPOIDialogFragmentView(detail);
    }

    /**
     * Returns the last DialogFragment in the activity's fragment list, or null if there is none,
     * so tests can check which dialog is showing.
     */
    static Fragment dialog(Activity activity) {
        Fragment last = null;
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof android.support.v4.app.DialogFragment) {
                last = fragment;
            }
        }
        return last;
    }

    @Test
    public void aReviewNeedsAStar() throws Exception {
        Activity detail = RetailJobsTest.detail(2);
        // Snapshot of the stored reviews before submitting, compared afterwards to show nothing
        // was sent; kept is an instance method, hence the new RetailJobsTest.
        String before = new RetailJobsTest().kept(server, "mapPinReviews");
        writeReview(detail).write("No stars", "Forgot to rate.").submit();
        AppDrive.idle();
        // The dialog stays and shows its no_rating notice.
        assertEquals(View.VISIBLE, dialog(detail).getView().findViewById(R.id.no_rating).getVisibility());
        assertEquals(before, new RetailJobsTest().kept(server, "mapPinReviews"));
    }

    @Test
    public void aReviewThatCannotBeSentStaysOpen() throws Exception {
        Activity detail = RetailJobsTest.detail(2);
        int closed;
        // Opens a socket on a free port and closes it at once, leaving a local port nothing
        // listens on.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        // Writes that closed address into the global preference, so the review post cannot
        // connect.
        RuntimeEnvironment.getApplication().getSharedPreferences("GlobalPreferences", Context.MODE_PRIVATE)
                .edit().putString("_GP_PREF_035", "http://localhost:" + closed).commit();
        writeReview(detail).rate(R.id.rate2).write("Lost", "Not sent.").submit();
        AppDrive.waitFor(() -> ShadowToast.getLatestToast() != null);
        // The failure shows the unknown-error toast, and the dialog is still added.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.toast_unknownerror), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog(detail).isAdded());
    }

    @Test
    public void aReviewedMenuItemShowsItsReview() throws Exception {
        // poi_my_menu false gives the menu rows their review button.
        Activity detail = AppDrive.start(POIDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 2).putExtra("poi_my_menu", false));
        View taco = (View) Festival.find(detail.getWindow().getDecorView(), "Bean Taco").getParent().getParent();
        taco.findViewById(R.id.poi_detail_menu_review_btn).performClick();
        AppDrive.idle();
        new RetailJobsTest.ReviewPOIDialogFragmentView(detail).rate(R.id.rate3).write(null, "Good beans.").submit();
        // The toast after submit is taken as the sign that the post has finished.
        AppDrive.waitFor(() -> ShadowToast.getLatestToast() != null);

        Activity again = AppDrive.start(POIDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 2).putExtra("poi_my_menu", false));
        // the menu's row (the reviews above it are titled with the item's name too)
        View row = (View) Festival.find(again.findViewById(R.id.profile_menu_container), "Bean Taco").getParent().getParent();
        // After the review the row shows Reviewed, and its review button opens ViewMyReviewDialog
        // with the written text instead of a new form.
        assertNotNull(Festival.find(row, "Reviewed"));
        row.findViewById(R.id.poi_detail_menu_review_btn).performClick();
        AppDrive.idle();
        assertTrue(dialog(again) instanceof ViewMyReviewDialog);
        assertNotNull(Festival.find(dialog(again).getView(), "Good beans."));
    }

    @Test
    public void fetchingReviewsAgainKeepsTheItemsCounts() throws Exception {
        // Two visits fetch the same reviews twice.
        for (int visit = 0; visit < 2; visit++) {
            Activity detail = RetailJobsTest.detail(1);
            AppDrive.waitFor(() -> Festival.find(detail.getWindow().getDecorView(), "Short queue, hot food.") != null);
        }
        // Item 1 still counts one review with an average of 4.0 (within 0.001), so the second
        // fetch did not count the review again.
        MapPinItem tofu = (MapPinItem) ModelManager.getInstance().getModel(Model.ModelType.MAP_PIN_ITEM, 1, false);
        assertEquals(1, tofu.numberOfReviews);
        assertEquals(4.0, tofu.averageRating, 0.001);
    }
}
