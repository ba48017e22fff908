/*
 * Exercises the vendor screens end to end: the retail tab activity with its category tabs and My
 * Menu, the POI list with search, subtype filter and favourites, the POI detail page with its
 * menu, links and map, and the posting and reading of reviews. Static helpers (openRetail,
 * vendors, detail, kept) and the ReviewPOIDialogFragmentView class are also used by
 * RetailRulesTest. Reviews are checked on both sides: kept reads what the server stored under
 * /_store/, and a reopened detail page must show the review fetched back. Many steps are
 * asynchronous, so tests call AppDrive.idle or poll with AppDrive.waitFor between a click and its
 * assertion.
 */
package com.bridania.master.retail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.map.Festival;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.retail.mymenu.MyMenuFragment;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.retail.poi.POIFragment;
import com.bridania.master.web.WebActivity;
import java.net.URL;
import java.util.Scanner;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

/** The retail jobs (H): vendor tabs, the POI list and detail, menus and reviews. */
@RunWith(AppTestRunner.class)
public class RetailJobsTest {
    /**
     * Pointed afresh in setUp; kept(name) reads the stored bodies from it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.point();
        AppDrive.loadPackage();
    }

    /**
     * Opens the retail tabs from the home entry "Food and drink" and returns only once the first
     * tab's list has an adapter, so callers can read its rows at once.
     */
    static ConfigurableRetailTabActivity openRetail() throws Exception {
        ConfigurableRetailTabActivity retail = AppDrive.start(Festival.fromHome("Food and drink"));
        AppDrive.waitFor(() -> vendors(retail, 0).getAdapter() != null);
        return retail;
    }

    /** The list of the tab's fragment. */
    static ListView vendors(android.support.v4.app.FragmentActivity activity, int tab) {
        // The tab index is used as the fragment's position in the support fragment manager's list,
        // which holds only while fragments are added in tab order; getView() is null before the
        // fragment has a view, so call this after openRetail.
        Fragment page = activity.getSupportFragmentManager().getFragments().get(tab);
        return page.getView().findViewById(android.R.id.list);
    }

    /**
     * Starts the detail page for a POI id and runs pending work once so the loaded data is on
     * screen; reviews fetched from the server can still arrive later, which is why tests wait for
     * them separately.
     */
    static Activity detail(long poiId) throws Exception {
        Activity detail = AppDrive.start(POIDetailActivity.createIntent(RuntimeEnvironment.getApplication(), poiId));
        AppDrive.idle();
        return detail;
    }

    /**
     * Short form that reads from this instance's server.
     */
    String kept(String name) throws Exception {
        return kept(server, name);
    }

    String kept(StandInServer server, String name) throws Exception {
        // Reads the whole stored body named name from the server's /_store/ path as UTF-8; the \A
        // delimiter matches only at the start of input, so next() returns everything, and an empty
        // body makes next() throw NoSuchElementException.
        try (Scanner in = new Scanner(new URL(server.origin() + "/_store/" + name).openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }

    @Test
    public void vendorTabsPerCategoryAndMyMenu() throws Exception {
        ConfigurableRetailTabActivity retail = openRetail();
        StringBuilder titles = new StringBuilder();
        // Joins every page title with a trailing bar, giving one string to check in a single
        // assertion.
        for (int i = 0; i < retail.tabAdapter.getCount(); i++) {
            titles.append(retail.tabAdapter.getPageTitle(i)).append('|');
        }
        // Two category tabs, then My Menu at index 2, the position
        // menuItemsCountTriesAndTakeReviews reads it from.
        assertEquals("Food & Drink|Services|My Menu|", titles.toString());

        ListView vendors = vendors(retail, 0);
        // populateItems lays out the shadow list's rows so their text can be searched and clicked.
        shadowOf(vendors).populateItems();
        shadowOf(vendors).performItemClick(shadowOf(vendors).findIndexOfItemContainingText("Taco Window"));
        // The click starts the detail page with the vendor's id in poi_id; the default of -1 makes
        // a missing extra fail the check.
        Intent detail = Festival.next();
        assertEquals(POIDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2L, detail.getLongExtra("poi_id", -1));
    }

    @Test
    public void poiListSearchesFiltersAndFavourites() throws Exception {
        ConfigurableRetailTabActivity retail = openRetail();
        ListView vendors = vendors(retail, 0);
        ((SearchView) retail.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.search_view)).setQuery("taco", false);
        // -1 means no row contains the text; setQuery with submit false filters as the user types.
        assertEquals(-1, shadowOf(vendors).findIndexOfItemContainingText("Noodle Cart"));
        assertTrue(shadowOf(vendors).findIndexOfItemContainingText("Taco Window") >= 0);

        // Opens the subtype filter; idle lets the category list appear before it is clicked.
        retail.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.filter_layout).performClick();
        AppDrive.idle();
        RecyclerView subtypes = retail.findViewById(R.id.category_list);
        Festival.click(subtypes, "Vegan");
        // After Vegan is picked, Noodle Cart is listed although the query was taco, and Lemonade
        // Stand is left out.
        assertTrue(shadowOf(vendors).findIndexOfItemContainingText("Noodle Cart") >= 0);
        assertEquals(-1, shadowOf(vendors).findIndexOfItemContainingText("Lemonade Stand"));

        int noodles = shadowOf(vendors).findIndexOfItemContainingText("Noodle Cart");
        // Builds the row view directly to reach its favourite button.
        View row = vendors.getAdapter().getView(noodles, null, vendors);
        row.findViewById(R.id.poi_favorite_add_button).performClick();
        // The POI held by ModelManager under id 1 is now favorited, which ties Noodle Cart to id
        // 1.
        assertTrue(((POI) ModelManager.getInstance().getModel(Model.ModelType.POI, 1, false)).favorited);
    }

    @Test
    public void poiDetailShowsItsMenuAndLinks() throws Exception {
        Activity detail = detail(3);
        // POI 3 is Lemonade Stand; the menu check looks only inside the menu container.
        assertNotNull(Festival.find(detail.getWindow().getDecorView(), "Lemonade Stand"));
        assertNotNull(Festival.find(detail.findViewById(R.id.profile_menu_container), "Lemonade"));
        // The website row opens WebActivity with the vendor's address in webview_url.
        detail.findViewById(R.id.artist_detail_about_website_container).performClick();
        Intent link = Festival.next();
        assertEquals(WebActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("https://example.com/lemonade-stand", link.getStringExtra("webview_url"));

        // The map menu item passes the model type as the string POI and the id under ModelId.
        shadowOf(detail).clickMenuItem(R.id.menu_map);
        Intent map = Festival.next();
        assertEquals(MapTabActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("POI", map.getStringExtra("ModelType"));
        assertEquals(3L, map.getLongExtra("ModelId", -1));
    }

    /** A vendor's page that the system recreates (e.g. turned) shows the vendor again. */
    @Test
    public void poiDetailIsShownAgainWhenRecreated() throws Exception {
        // setup() runs the activity through create, start and resume; recreate() then destroys and
        // rebuilds it as a configuration change would, and get() returns the new instance.
        org.robolectric.android.controller.ActivityController<POIDetailActivity> detail = org.robolectric.Robolectric
                .buildActivity(POIDetailActivity.class, POIDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 3)).setup();
        detail.recreate();
        AppDrive.idle();
        // The rebuilt page, from the same intent, must still show vendor 3.
        assertNotNull(Festival.find(detail.get().getWindow().getDecorView(), "Lemonade Stand"));
    }

    @Test
    public void reviewOfAPoiIsPostedAndListed() throws Exception {
        Activity detail = detail(2);
        // The review row opens the dialog; idle lets the fragment transaction run so the dialog
        // wrapper can find it.
        detail.findViewById(R.id.artist_detail_review_website_container).performClick();
        AppDrive.idle();
        ReviewPOIDialogFragmentView form = new ReviewPOIDialogFragmentView(detail);
        form.rate(R.id.rate3).write("Great tacos", "Crunchy shells, good salsa.").submit();
        AppDrive.waitFor(() -> kept("mapPinReviews").contains("Crunchy shells"));
        // Posted reviews are stored under mapPinReviews, carrying the POI id as the string "2"
        // under MapPinId.
        assertTrue(kept("mapPinReviews").contains("\"MapPinId\":\"2\""));

        // A fresh detail page must fetch and show the posted text.
        Activity again = detail(2);
        AppDrive.waitFor(() -> Festival.find(again.getWindow().getDecorView(), "Crunchy shells, good salsa.") != null);
    }

    /** A vendor's review sent while its page is recreated (e.g. turned) reaches the server, and the page lives on. */
    @Test
    public void aPoiReviewSentWhileItsPageIsRecreatedReachesTheServer() throws Exception {
        org.robolectric.android.controller.ActivityController<POIDetailActivity> detail = org.robolectric.Robolectric
                .buildActivity(POIDetailActivity.class, POIDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 2)).setup();
        AppDrive.idle();
        detail.get().findViewById(R.id.artist_detail_review_website_container).performClick();
        AppDrive.idle();
        // Posted with no title, and the page is recreated right after submit, while the post may
        // still be under way.
        new ReviewPOIDialogFragmentView(detail.get()).rate(R.id.rate4).write(null, "Sent while turned").submit();
        detail.recreate();
        AppDrive.waitFor(() -> kept("mapPinReviews").contains("Sent while turned"));
        AppDrive.idle();
        // After the rebuild the page still shows vendor 2, Taco Window.
        assertNotNull(Festival.find(detail.get().getWindow().getDecorView(), "Taco Window"));
    }

    @Test
    public void menuItemsCountTriesAndTakeReviews() throws Exception {
        Activity detail = detail(1);
        // menu rows (reviews are titled with item names too)
        View tofu = Festival.find(detail.findViewById(R.id.profile_menu_container), "Tofu Noodles");
        // Two levels up from the matched text view is the row that holds the count and both
        // buttons.
        View row = (View) tofu.getParent().getParent();
        // One add click takes the shown count from 5 to 6 with no wait, so the row updates at
        // once.
        assertNotNull(Festival.find(row, "Added 5 Times"));
        row.findViewById(R.id.poi_detail_menu_add_btn).performClick();
        assertNotNull(Festival.find(row, "Added 6 Times"));

        ConfigurableRetailTabActivity retail = openRetail();
        Festival.click(retail.getWindow().getDecorView(), "My Menu");
        // The fragment at index 2 is My Menu, matching the third tab title.
        MyMenuFragment myMenu = (MyMenuFragment) retail.getSupportFragmentManager().getFragments().get(2);
        // Waits for exactly one entry, the item just added.
        AppDrive.waitFor(() -> myMenu.getListAdapter() != null && myMenu.getListAdapter().getCount() == 1);

        // With poi_my_menu set to false, the test uses each row's review button instead of its add
        // button.
        Intent withoutMyMenu = POIDetailActivity.createIntent(RuntimeEnvironment.getApplication(), 1).putExtra("poi_my_menu", false);
        Activity reviewing = AppDrive.start(withoutMyMenu);
        View vegetable = (View) Festival.find(reviewing.findViewById(R.id.profile_menu_container), "Vegetable Noodles").getParent().getParent();
        vegetable.findViewById(R.id.poi_detail_menu_review_btn).performClick();
        AppDrive.idle();
        new ReviewPOIDialogFragmentView(reviewing).rate(R.id.rate4).write(null, "Lots of peppers.").submit();
        AppDrive.waitFor(() -> kept("mapPinReviews").contains("Lots of peppers."));
        // A menu item review carries the item id as the number 2 under MenuItemID, while MapPinId
        // above is a string.
        assertTrue(kept("mapPinReviews").contains("\"MenuItemID\":2"));
    }

    @Test
    public void reviewsAreFetchedFromTheServer() throws Exception {
        Activity detail = detail(1);
        // That text comes only from the server's reviews of POI 1.
        AppDrive.waitFor(() -> Festival.find(detail.getWindow().getDecorView(), "Short queue, hot food.") != null);
    }

    @Test
    public void fetchingAPoisReviewsKeepsOtherPoisReviews() throws Exception {
        Activity noodles = detail(1);
        AppDrive.waitFor(() -> Festival.find(noodles.getWindow().getDecorView(), "Short queue, hot food.") != null);
        Activity tacos = detail(2);
        tacos.findViewById(R.id.artist_detail_review_website_container).performClick();
        AppDrive.idle();
        new ReviewPOIDialogFragmentView(tacos).rate(R.id.rate4).write("Fresh", "Warm tortillas.").submit();
        AppDrive.waitFor(() -> kept("mapPinReviews").contains("Warm tortillas."));
        Activity again = detail(2);
        AppDrive.waitFor(() -> Festival.find(again.getWindow().getDecorView(), "Warm tortillas.") != null);
        // Reading the database directly shows that storing POI 2's reviews left POI 1's review in
        // place as its first entry.
        assertEquals("Short queue, hot food.", EventQueries.getVendorReviews(DatabaseProvider.getActiveDatabase(), 1).get(0).getText());
    }

    @Test
    public void excludedCategoriesHaveTheirOwnList() throws Exception {
        // Started directly by class rather than from the home screen.
        Activity excluded = AppDrive.start(new Intent(RuntimeEnvironment.getApplication(), ExcludedPOIActivity.class));
        ListView list = excluded.findViewById(android.R.id.list);
        AppDrive.waitFor(() -> list.getAdapter() != null);
        assertTrue(shadowOf(list).findIndexOfItemContainingText("Artist Catering") >= 0);
        // Artist Catering is listed here, and Taco Window from the regular list is absent.
        assertEquals(-1, shadowOf(list).findIndexOfItemContainingText("Taco Window"));
    }

    /** The rating dialog of a review (its stars, title, text and submit button). */
    static final class ReviewPOIDialogFragmentView {
        /**
         * The dialog fragment's view, taken once at construction; each method below finds its
         * child views by id.
         */
        private final View root;

        /**
         * Takes the last DialogFragment in the activity's fragment list, so the newest dialog
         * wins, and fails the test if there is none; the dialog must already be added, which is
         * why callers idle after the opening click.
         */
        ReviewPOIDialogFragmentView(Activity activity) {
            android.support.v4.app.DialogFragment dialog = null;
            for (Fragment fragment : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof android.support.v4.app.DialogFragment) {
                    dialog = (android.support.v4.app.DialogFragment) fragment;
                }
            }
            assertNotNull("no review dialog", dialog);
            root = dialog.getView();
        }

        /**
         * Clicks the star view with the given id; the methods return this so calls chain as
         * rate(...).write(...).submit().
         */
        ReviewPOIDialogFragmentView rate(int star) {
            root.findViewById(star).performClick();
            return this;
        }

        ReviewPOIDialogFragmentView write(String title, String text) {
            // A null title leaves the title field untouched, for reviews written without one.
            if (title != null) {
                ((EditText) root.findViewById(R.id.review_title)).setText(title);
            }
            ((EditText) root.findViewById(R.id.write_review)).setText(text);
            return this;
        }

        void submit() {
            // Returns nothing, so the outcome is checked on the server or through toasts.
            root.findViewById(R.id.rating_submit).performClick();
        }
    }

    @Test
    public void aReviewInAnyScriptReachesTheServerAsWritten() throws Exception {
        Activity detail = detail(2);
        detail.findViewById(R.id.artist_detail_review_website_container).performClick();
        AppDrive.idle();
        // The title and text mix accented Latin, a symbol and CJK characters; the assertion looks
        // for them unescaped in the stored JSON, so any escaping or re-encoding on the way fails
        // it.
        new ReviewPOIDialogFragmentView(detail).rate(R.id.rate4).write("Ünïcødé ☕", "日本 tacos").submit();
        AppDrive.waitFor(() -> kept("mapPinReviews").contains("tacos"));
        String kept = kept("mapPinReviews");
        // The stored body is the failure message, to show what arrived.
        assertTrue(kept, kept.contains("\"ReviewTitle\":\"Ünïcødé ☕\"") && kept.contains("\"ReviewText\":\"日本 tacos\""));
    }
}
