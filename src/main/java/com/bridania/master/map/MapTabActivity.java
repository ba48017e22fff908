/*
 * Shows a paged map screen with one tab per stored map configuration, choosing the fragment class
 * for each tab from the configuration's type and, for fest tabs, from employee mode. onCreate
 * inflates a half-width right drawer for the pin list, then calls setupTabs, which fills the tab
 * list and creates the adapter. Only after that does it move to the start page, because setupTabs
 * can change which configuration id to open. Tabs are tagged with the configuration id as a
 * string; fragments call back through the listener methods to rename their tab after a
 * configuration loads or is selected.
 */
package com.bridania.master.map;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.FragmentTabsAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.pro.ProRootMapFragment;
import com.bridania.master.map.pro.category.ProCategoryMapFragment;
import com.bridania.master.map.pro.fest.ProFestMapFragment;
import com.bridania.master.map.pro.location.ProLocationMapFragment;
import com.bridania.master.map.pro.parking.ProParkingMapFragment;
import com.bridania.master.map.pro.path.ProPathMapFragment;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

public class MapTabActivity extends PagerActivity implements BasicMapFragment.MapSelectionListener, ProRootMapFragment.ViewProvider, ProRootMapFragment.MapConfigListener {

    protected FragmentTabsAdapter pagerAdapter;
    private int initialTabIndex;

    /**
     * Inflated pin-list drawer view; getContentView hands it to the pro map fragments.
     */
    protected View rightDrawer;
    /**
     * Stays true only when no added tab uses a fragment other than BasicMapFragment.
     */
    protected boolean basicOnly;

    private boolean showLocation;
    private boolean showParkingMap;


    /**
     * Page descriptions in adapter order; selectTab indexes this list with positions from the
     * adapter.
     */
    private List<FragmentTabsAdapter.PageInfo> tabs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps at most one page on each side of the current page alive, which bounds how many map
        // fragments exist at once.
        viewPager.setOffscreenPageLimit(1);

        setTitle(getString(AppResources.StringIds.map_title));

        // The extra holds a configuration id, not a page position; it is turned into a position
        // through the tab tag further down.
        initialTabIndex = getIntent().getIntExtra("initial_tab", 0);
        showLocation = getIntent().getBooleanExtra("show_location", false);
        showParkingMap = getIntent().getBooleanExtra("show_parking_map", false);

        int caddyResId = AppResources.Layout.map_pin_caddy_slide_over;

        int screenWidth = ApplicationUtils.getScreenWidth(this);
        // Drawer width is half the screen width, so a 1080-pixel-wide screen gets a 540-pixel
        // drawer.
        DrawerLayout.LayoutParams drawerLayoutParams = new DrawerLayout.LayoutParams(screenWidth / 2, DrawerLayout.LayoutParams.MATCH_PARENT);

        ViewStub rightDrawerStub = (ViewStub) findViewById(AppResources.Id.drawer_right_stub);

        // A ViewStub disappears from the hierarchy once inflated, so a null here means the drawer
        // was already inflated into this layout.
        if (rightDrawerStub == null) {
            throw new IllegalStateException("The right drawer view has already been set.");
        }

        // gravity 5 is Gravity.RIGHT
        drawerLayoutParams.gravity = 5;
        rightDrawerStub.setLayoutResource(caddyResId);
        rightDrawerStub.setLayoutParams(drawerLayoutParams);
        rightDrawer = rightDrawerStub.inflate();
        // Locks the right drawer after inflation; it is opened from the pins and friends menu
        // items.
        setDrawerEnabled(false, true, Direction.RIGHT);


        // The intent must carry extras: getExtras returns null otherwise, and both this read and
        // setupTabs use them.
        Bundle b = getIntent().getExtras();
        boolean disableMenu = b.getBoolean("disable_main_menu");
        if (disableMenu) {
            setDrawerEnabled(false, false, BaseActivity.Direction.LEFT);
        }


        // Must run before the page selection below, because ProFest and ProPark tabs can replace
        // initialTabIndex with their own id.
        setupTabs();

        if(initialTabIndex != 0){
            // Converts the configuration id into a page position by matching the tab tag.
            int initialPageIndex = pagerAdapter.findPageIndex(String.valueOf(initialTabIndex));

            setCurrentPage(initialPageIndex);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManagerVersion4.trackScreen(this, "Map");
    }

    @Override
    public void onDirectionOpened(Direction dir) {
        super.onDirectionOpened(dir);

        if (dir == Direction.RIGHT) {
            AnalyticsManagerVersion4.trackScreen(this, getResources().getString(AppResources.StringIds.analytics_screen_map_pin_sidebar));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Skips menu inflation when there are no pages, so getItem is never asked for a missing
        // position.
        if (pagerAdapter.getCount() != 0)
        {
            // The ProLocationMapFragment test comes first, so a page that would pass both
            // instanceof checks gets the friend menu rather than the pin menu.
            if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof ProLocationMapFragment) {
                getMenuInflater().inflate(AppResources.Menu2.friend_menu, menu);
            } else if (pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof ProRootMapFragment) {
                getMenuInflater().inflate(AppResources.Menu2.pin_menu, menu);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        boolean handled;

        // Both items toggle the same right drawer; the left drawer is closed only when
        // toggleDrawer returns true.
        if (itemId == AppResources.Id.menu_pins || itemId == AppResources.Id.menu_friends) {
            handled = true;

            if (toggleDrawer(Direction.RIGHT)) {
                closeDrawer(Direction.LEFT);
            }
        } else {

            // When the home button is pressed with the left drawer closed, the right drawer is
            // closed first, before the superclass handles the item.
            if (itemId == android.R.id.home) {
                if (!isDrawerOpen(Direction.LEFT)) {
                    closeDrawer(Direction.RIGHT);
                }
            }

            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public View getContentView() {
        return rightDrawer;
    }

    /**
     * Builds one page per configuration from getAllConfigurations, then hands the list to
     * selectTab(null), which creates the adapter on the first call.
     */
    public void setupTabs() {

        List<MapConfiguration> configurations = MapConfiguration.DAO.getAllConfigurations();
        basicOnly = true;

        tabs = new ArrayList<>();

        for (MapConfiguration configuration : configurations) {
            Bundle b = new Bundle();
            // Each page gets a copy of the activity's extras plus its own configuration under
            // "map_configuration", so fragments see both.
            b.putAll(getIntent().getExtras());

            MapConfiguration.ConfigurationType configurationType = MapConfiguration.ConfigurationType.fromValue(configuration.typeKey);
            MapConfiguration.ConfigurationType configType = MapConfiguration.ConfigurationType.SimpleFest;

            b.putParcelable("map_configuration", configuration);

            // configurationType is never null here, because getAllConfigurations drops rows whose
            // type code fromValue does not recognise.
            switch (configurationType) {
                case SimpleFest:
                    tabs.add(new FragmentTabsAdapter.PageInfo(BasicMapFragment.class, configuration.displayName, String.valueOf(configuration.getId()), b));
                    break;
                case ProCategory:
                    tabs.add(new FragmentTabsAdapter.PageInfo(ProCategoryMapFragment.class, configuration.displayName, String.valueOf(configuration.getId()), b));
                    basicOnly = false;
                    break;
                case ProFest:
                    // Fest and employee tabs exclude each other: in employee mode only ProEmployee
                    // rows become pages, otherwise only ProFest rows; both use ProFestMapFragment.
                    if (!PreferencesManager.getMapPreferences().isEmployeeMode()) {
                        tabs.add(new FragmentTabsAdapter.PageInfo(ProFestMapFragment.class, configuration.displayName, String.valueOf(configuration.getId()), b));
                        basicOnly = false;
                        if(showLocation){
                            // With show_location set, the start page becomes this fest tab; if
                            // several fest tabs exist, the last one in SortOrder wins.
                            initialTabIndex = (int)configuration.getId();
                        }
                    }
                    break;
                case ProEmployee:
                    if (PreferencesManager.getMapPreferences().isEmployeeMode()) {
                        tabs.add(new FragmentTabsAdapter.PageInfo(ProFestMapFragment.class, configuration.displayName, String.valueOf(configuration.getId()), b));
                        basicOnly = false;
                    }
                    break;
                case ProLocation:
                    tabs.add(new FragmentTabsAdapter.PageInfo(ProLocationMapFragment.class, configuration.displayName, String.valueOf(configuration.getId()), b));
                    basicOnly = false;
                    break;
                case ProPark:
                    tabs.add(new FragmentTabsAdapter.PageInfo(ProParkingMapFragment.class, configuration.displayName, String.valueOf(configuration.getId()), b));
                    basicOnly = false;
                    // With show_parking_map set, this parking tab becomes the start page,
                    // overriding the extra and any fest choice made earlier in the loop.
                    if(showParkingMap){
                        initialTabIndex = (int)configuration.getId();
                    }
                    break;
                case ProPath:
                    tabs.add(new FragmentTabsAdapter.PageInfo(ProPathMapFragment.class, configuration.displayName, String.valueOf(configuration.getId()), b));
                    basicOnly = false;
                    break;
            }
        }

        // A single page disables swiping; zero pages leave paging as it was.
        if (tabs.size() == 1) {
            pagingEnabled = false;
        }

        selectTab(null);
    }

    /**
     * The first call creates the adapter. Later calls with a configuration rename its tab. The tab
     * is found through its tag, which is the configuration id as a string.
     */
    private void selectTab(MapConfiguration configuration) {

        // A later call with a null configuration does nothing.
        if (pagerAdapter != null) {

            if (configuration != null) {

                // Assumes the adapter's page positions line up with the positions in tabs.
                FragmentTabsAdapter.PageInfo pageInfo = tabs.get(pagerAdapter.findPageIndex(String.valueOf(configuration.getId())));
                FragmentTabsAdapter.setPageTitle(pageInfo, configuration.displayName);
                pagerAdapter.notifyDataSetChanged();

            }
        } else {
            pagerAdapter = new FragmentTabsAdapter(this, tabs);
            setPagerAdapter(pagerAdapter);
        }
    }

    /**
     * Fragments call this when a configuration is selected; it refreshes that tab's title from
     * displayName.
     */
    @Override
    public void onMapSelected(MapConfiguration configuration) {
        selectTab(configuration);
    }

    /**
     * Called once a fragment has loaded its configuration, so a changed displayName reaches the
     * tab title.
     */
    @Override
    public void onConfigurationLoaded(MapConfiguration configuration) {
        selectTab(configuration);
    }

}
