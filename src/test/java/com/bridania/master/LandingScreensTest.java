/*
 * Exercises screens reached from landing under Robolectric, with TestServer.point run before each
 * test. Most tests start landing through LandingGridTest or MiscScreens, click a button, build the
 * started activity, then poll the main looper with short sleeps until a condition on its views
 * holds. Several tests change a build setting through a Robolectric shadow on a preferences class.
 * The image tests use native graphics, so decoded bitmaps can be compared with the server's image
 * files by size and centre pixel.
 */
package com.bridania.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.discover.DiscoverMultiActivityV3;
import com.bridania.master.healthcheck.HealthCheckFragment;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.preferences.BasePreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The screens that landing leads to or shows itself: Discover's tabs and the detail a
 * tap opens, a tab screen built from its content file, the slide-in menu, live chat and the
 * health-check prompt; the images of the package (from the local server) on the Partners screen
 * and the A-Z artist list.
 */
@RunWith(AppTestRunner.class)
public class LandingScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.point();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times, idling the main looper and sleeping 100 ms each round, so about
        // ten seconds in all. It stops early once the condition holds and asserts the condition at
        // the end, so a timeout fails.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The names on the screen's tab strip. */
    private static List<String> tabs(Activity activity) {
        // If the screen has no TabLayout, strip returns null and the next line throws a
        // NullPointerException.
        TabLayout strip = strip(activity.getWindow().getDecorView());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < strip.getTabCount(); i++) {
            names.add(String.valueOf(strip.getTabAt(i).getText()));
        }
        return names;
    }

    /**
     * Depth-first search that returns the first TabLayout in child order, or null.
     */
    private static TabLayout strip(View view) {
        if (view instanceof TabLayout) {
            return (TabLayout) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TabLayout found = strip(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void discoverShowsItsTabsAndATapOnAnArtistOpensIt() throws Exception {
        Activity landing = LandingGridTest.landing(app);
        for (View button : LandingGridTest.gridButtons(landing)) {
            // The Discover button is matched by a tag that holds the activity's class name, not by
            // its text, and every matching button is clicked.
            if (DiscoverMultiActivityV3.class.getName().equals(button.getTag())) {
                button.performClick();
            }
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        Activity discover = Robolectric.buildActivity(DiscoverMultiActivityV3.class, intent).setup().get();
        // Nine tabs with every Discover tab on; the test below expects eight when one is switched
        // off.
        assertEquals(9, tabs(discover).size());
        // Its logo opens the page that the package's settings link it to.
        discover.findViewById(R.id.discover_logo).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra("webview_url").endsWith("/app/12/info.html"));

        // The featured artists' tab: its first item (after the header) opens that artist.
        android.support.v4.view.ViewPager pager = discover.findViewById(R.id.discover_view_pager);
        // The grid is looked up only in the resumed and visible page, and its adapter fills later,
        // hence the wait before use.
        pager.setCurrentItem(2);
        waitFor(() -> grid(pager) != null && grid(pager).getAdapter() != null && grid(pager).getAdapter().getItemCount() > 0);
        RecyclerView grid = grid(pager);
        // An explicit measure and layout at 720 by 1280 pixels makes the RecyclerView create and
        // bind holders for the positions it shows, so position 1 has a holder to click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1280);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.discover_item_btn).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ArtistDetailActivity.class.getName(), next.getComponent().getClassName());
        // Position 1, the first item after the header, must open the artist with id 1.
        assertEquals(1L, next.getLongExtra("OPEN_ARTIST_BY_ID", -1));
    }

    /** A build without Discover's tab of top-rated vendors (AP_DISCOVER_HIGHEST_RATED_VENDORS_ENABLED false). */
    @Implements(BasePreferences.class)
    public static class NoVendorsTab {
        @Implementation
        public final boolean getResBoolean(int resId) {
            // Every boolean resource reads as in the real resources except the vendors flag, which
            // reads false. The && short-circuits, so that flag is never looked up.
            return resId != R.bool.AP_DISCOVER_HIGHEST_RATED_VENDORS_ENABLED && RuntimeEnvironment.getApplication().getResources().getBoolean(resId);
        }
    }

    /** With a tab off, every other tab still shows in its sort order, the last one too. */
    @Test
    @Config(shadows = NoVendorsTab.class)
    public void discoverWithATabOffKeepsItsLastTab() throws Exception {
        Activity discover = MiscScreens.start(MiscScreens.click(LandingGridTest.landing(app), "Discover"));
        List<String> names = tabs(discover);
        // With one of nine tabs off, eight remain. Index 7 is the last one, the featured news tab,
        // so switching a tab off must not drop the final entry.
        assertEquals(8, names.size());
        assertEquals(app.getString(R.string.discover_featured_news), names.get(7));
    }

    private static RecyclerView grid(android.support.v4.view.ViewPager pager) {
        // Picks the top-level fragment that is resumed, has a view and has the user-visible hint
        // set, because the pager can keep neighbouring pages resumed as well.
        for (android.support.v4.app.Fragment page : ((FragmentActivity) pager.getContext()).getSupportFragmentManager().getFragments()) {
            if (page.isResumed() && page.getView() != null && page.getUserVisibleHint()) {
                RecyclerView grid = page.getView().findViewById(R.id.discover_grid);
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }

    @Test
    public void tabScreenIsBuiltFromItsContentFile() throws Exception {
        Activity tabs = MiscScreens.start(MiscScreens.click(MiscScreens.landing(), "Info"));
        assertEquals("Info", tabs.getTitle().toString());
        // List.of keeps its order, so the tabs must appear in exactly this order.
        assertEquals(List.of("Lineup", "FAQ", "My schedule"), tabs(tabs));
    }

    /** Lets a drawer slide: a frame is drawn every 16 ms, as the display does, until the condition holds. */
    private static void slide(Activity activity, java.util.function.BooleanSupplier done) {
        // A 1 by 1 bitmap gives a throwaway canvas. Drawing the decor view runs computeScroll,
        // through which the drawer's settle animation steps.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            // idleFor advances the looper clock by 16 ms and runs what has fallen due, so 100
            // frames allow about 1.6 seconds for the drawer.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
            activity.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A build whose menu slides in (GP_MENU_MODE 1). */
    @Implements(GlobalPreferences.class)
    public static class SlideInMenu {
        @Implementation
        public final GlobalPreferences.MenuMode getMenuMode() {
            // Every call answers SLIDEIN, whatever value is stored.
            return GlobalPreferences.MenuMode.SLIDEIN;
        }
    }

    /** The drawer holds the menu; an entry opens its screen and closes the drawer. */
    @Test
    @Config(shadows = SlideInMenu.class)
    public void slideInMenuOpensAScreenAndCloses() throws Exception {
        BaseActivity landing = (BaseActivity) MiscScreens.landing();
        // The action bar's home item is the one that opens the drawer, and clickMenuItem reports
        // whether it was handled.
        assertTrue(shadowOf(landing).clickMenuItem(android.R.id.home));
        slide(landing, () -> landing.isDrawerOpen(BaseActivity.Direction.LEFT));
        // The entry is found by its text inside the menu container only.
        MiscScreens.find(landing.findViewById(R.id.menu_container), "Lineup").performClick();
        assertEquals(LineupTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After its entry has opened a screen, the drawer must close on its own.
        slide(landing, () -> !landing.isDrawerOpen(BaseActivity.Direction.LEFT));
    }

    /** Live chat, another module's screen, is handed the chat room and the theme from the content files. */
    @Test
    public void liveChatIsHandedItsRoomAndTheme() throws Exception {
        Intent chat = MiscScreens.click(MiscScreens.landing(), "Live chat");
        assertEquals("festival", chat.getStringExtra("LIVE_CHAT_ROOM"));
        // The theme is only checked for containing the chat title; the assertion message shows the
        // whole string if that check fails.
        assertTrue(chat.getStringExtra("THEME"), chat.getStringExtra("THEME").contains("Festival chat"));
    }

    @Test
    public void onSiteAlertsWithoutLocationShowTheHealthCheck() {
        // Set before the activity is built, so landing reads it when it is created.
        PreferencesManager.getGlobalPreferences().setOnSiteEnabled(true);
        FragmentActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // The prompt is found by its tag in the activity's support fragment manager.
        assertNotNull(landing.getSupportFragmentManager().findFragmentByTag(HealthCheckFragment.TAG));
    }

    /** The image views with the id that the activity shows. */
    private static List<ImageView> images(View view, int id, List<ImageView> found) {
        // A shown view with the id is taken and its children are not searched. The cast throws if
        // a view with that id is not an ImageView.
        if (view.getId() == id && view.isShown()) {
            found.add((ImageView) view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                images(((android.view.ViewGroup) view).getChildAt(i), id, found);
            }
        }
        return found;
    }

    /** Whether the view shows, with some height, the picture that the local server holds under the name (its size and colour). */
    private static boolean shows(ImageView view, String name) {
        // Zero height or a drawable that is not a bitmap counts as not shown yet, so the poll
        // tries again.
        if (view.getHeight() == 0 || !(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The path is relative to the test run's working directory, and the decoded file is the
        // reference picture.
        Bitmap served = BitmapFactory.decodeFile("stubs/server/data/images/" + name);
        // Width, height and centre pixel must all agree. For a 200 by 100 picture, for example,
        // both bitmaps are sampled at (100, 50).
        return shown.getWidth() == served.getWidth() && shown.getHeight() == served.getHeight()
                && shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == served.getPixel(served.getWidth() / 2, served.getHeight() / 2);
    }

    /**
     * Native graphics decode the PNGs to real pixels, which the centre-pixel comparison needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePartnersScreenShowsThePartnersImages() throws Exception {
        Activity partners = MiscScreens.start(MiscScreens.click(LandingGridTest.landing(app), "Partners"));
        MiscScreens.waitFor(() -> {
            List<ImageView> rows = images(partners.getWindow().getDecorView(), R.id.partnerview, new ArrayList<>());
            // Exactly two partner rows, in this order, each showing its own picture.
            return rows.size() == 2 && shows(rows.get(0), "partner-bakery.png") && shows(rows.get(1), "partner-bikes.png");
        });
    }

    /**
     * A 2000 dp tall screen lets all six artist rows show at once, since images only collects
     * views that are shown.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w400dp-h2000dp")
    public void theArtistListAndItsSponsorBannerShowTheirImages() throws Exception {
        Activity artists = MiscScreens.start(MiscScreens.click(LandingGridTest.landing(app), "Artists A to Z"));
        MiscScreens.waitFor(() -> {
            List<ImageView> rows = images(artists.getWindow().getDecorView(), R.id.lineup_list_item_image, new ArrayList<>());
            for (ImageView row : rows) {
                // Each row's picture name comes from the name text beside it: lower-cased, spaces
                // turned to hyphens and -small.png appended, so a row named Night Owls needs
                // night-owls-small.png.
                String name = ((TextView) ((View) row.getParent()).findViewById(R.id.lineup_list_item_name)).getText().toString();
                if (!shows(row, name.toLowerCase().replace(' ', '-') + "-small.png")) {
                    return false;
                }
            }
            ImageView banner = artists.findViewById(R.id.sponsor_banner);
            // All six rows must match, and the banner passes with either of the two sponsor
            // images.
            return rows.size() == 6 && (shows(banner, "sponsor-radio@2x.png") || shows(banner, "sponsor-coffee@2x.png"));
        });
    }
}
