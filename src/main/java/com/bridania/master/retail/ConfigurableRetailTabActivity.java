/*
 * Shows point-of-interest categories as swipeable tabs, with an optional My Menu tab, ordered by
 * each tab's sort order. The static create methods collect category ids, removing the configured
 * excluded categories unless the app includes them. They pass the ids as a long array together
 * with a title and flags. onCreate reads these extras back, builds one POIFragment page per id and
 * chooses a starting page. Drawer clicks from MyMenuFragment select tabs by title or category id,
 * and onResume opens a point-of-interest detail screen once when a poi_id extra is present.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.FragmentTabsAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.CategoryModel;
import com.bridania.master.model.EventQueries;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.retail.mymenu.MyMenuFragment;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.retail.poi.POIFragment;
import com.bridania.master.util.BundleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConfigurableRetailTabActivity extends PagerActivity implements MyMenuFragment.MyMenuListener {

    protected FragmentTabsAdapter tabAdapter;

    /**
     * Extra keys shared by the create methods and onCreate; the selected_tab and poi_id extras use
     * literal keys instead.
     */
    protected static String poiIdsExtra = "poi_ids";
    protected static String whatsHotExtra = "whats_hot";
    public static String myMenuExtra = "my_menu";
    public static String retailTabTitleExtra = "retail_tab_title";
    public static String selectedTabExtra = "retail_selected_tab";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BundleUtils.getRequired(poiIdsExtra, getIntent().getExtras());
        boolean myMenuEnabled = getIntent().getBooleanExtra(myMenuExtra, false);

        setTitle(getIntent().getStringExtra(retailTabTitleExtra));

        List<FragmentTabsAdapter.PageInfo> pageInfos = new ArrayList<FragmentTabsAdapter.PageInfo>();

        // Keyed by sort order. Tabs that share an order are kept together, in the order they were
        // added.
        final Map<Integer, List<FragmentTabsAdapter.PageInfo>> sortedPageInfo = new HashMap<>();
        if(myMenuEnabled) {
            // My Menu takes its position from app preferences, sharing the same key space as
            // category sort orders.
            int sortOrder = PreferencesManager.getAppPreferences().getInt(AppResources.IntIds.AP_MY_MENU_SORT_ORDER);

            // Example: with My Menu at order 2 and categories at orders 1, 2 and 3, the tabs are
            // category 1, My Menu, category 2, category 3, because My Menu is added to key 2
            // before any category.
            addPage(sortedPageInfo, sortOrder, new FragmentTabsAdapter.PageInfo(MyMenuFragment.class, getString(AppResources.StringIds.my_menu_title), getString(AppResources.StringIds.my_menu_title)));


        }

        // One tab is made per id, labelled with the category name from the active database.
        // Duplicate ids give duplicate tabs.
        final long[] poiCategoryIds = getIntent().getLongArrayExtra(poiIdsExtra);
        for (int i = 0; i < poiCategoryIds.length; i++) {
            Bundle args = new Bundle();
            int categoryId = (int) poiCategoryIds[i];
            args.putInt("PIN_CATEGORY_ID", categoryId);
            String lblCategory = EventQueries.getCategoryName(DatabaseProvider.getActiveDatabase(), poiCategoryIds[i]);

            addPage(sortedPageInfo, getTabIndex(poiCategoryIds[i]), new FragmentTabsAdapter.PageInfo(POIFragment.class, lblCategory, lblCategory, args));

        }

        List<Integer> sortedKeys = new ArrayList<>(sortedPageInfo.keySet());
        // Keys are sorted ascending, so lower sort orders come first.
        Collections.sort(sortedKeys);

        for(int key : sortedKeys) {
            if(sortedPageInfo.get(key) != null)
                pageInfos.addAll(sortedPageInfo.get(key));
        }
        tabAdapter = new FragmentTabsAdapter(this, pageInfos);
        setPagerAdapter(tabAdapter);

        Bundle extras = getIntent().getExtras();
        // Selects by the tab title in the extra. The delayed selection below keeps this choice
        // unless selected_tab is given.
        final int titleTabIndex = tabAdapter.findPageIndex(BundleUtils.getOrDefault(selectedTabExtra, null, extras));
        selectPage(titleTabIndex);

        // Used directly as a page index; -1 means the extra is absent.
        int selectedTabIndex = getIntent().getIntExtra("selected_tab", -1);

        // After 100 ms, shows the page from selected_tab, else the titled page, else the first page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                selectPage(selectedTabIndex != -1 ? selectedTabIndex : (titleTabIndex != -1 ? titleTabIndex : 0));
            }
        }, 100);
    }

    @Override
    public void onClickFood(View view) {

        // The view tag holds a tab title. An unknown title falls back to the first page, and the
        // drawers close afterwards.
        int retailSectionsIndex = tabAdapter.findPageIndex((String)view.getTag());

        final int selectedIndex = retailSectionsIndex != -1 ? retailSectionsIndex : 0;

        selectPage(selectedIndex);

        super.closeAllDrawers();
    }

    @Override
    public void onClickSelectTab(View view) {
        // The tag must be an integer string, or parseInt throws NumberFormatException.
        final int tabId = Integer.parseInt(view.getTag().toString());
        // The lookup and selection run 100 ms later, after closeAllDrawers below has been called.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The tag is a category id. Its tab is found by the category name; an unknown
                // category falls back to the first page.
                final int selectedIndex = tabId != -1 ? tabAdapter.findPageIndex(EventQueries.getCategoryName(DatabaseProvider.getActiveDatabase(), tabId)) : -1;
                    selectPage(selectedIndex != -1 ? selectedIndex : 0);
            }
        }, 100);

        super.closeAllDrawers();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // check for a poi
        String poiId = getIntent().getStringExtra("poi_id");
        // The extra is removed once used, so the detail screen opens only once.
        if(poiId != null && !"".equalsIgnoreCase(poiId)) {
            // Removing the extra means a later onResume, such as after returning from the detail
            // screen, does not open it again.
            getIntent().removeExtra("poi_id");
            Intent intent = new Intent(this, POIDetailActivity.class);
            intent.putExtra("poi_id", poiId);
            startActivity(intent);
        }
    }

    @Override
    protected final void trackPage(int i) {
        // The screen name uses the title of page i; a tab titled Food is tracked as POI Section:
        // Food.
        AnalyticsManagerVersion4.trackScreen(this, "POI Section: " + tabAdapter.pages.get(i).title.toString());
    }

    /**
     * Builds the intent for every category id from CategoryModel, with the shared eat/drink/shop
     * title. A failed id lookup for one excluded name is logged and that name skipped, so the
     * other exclusions still apply.
     */
    public static Intent createIntent(Context context) {

        final boolean isWhatsHotEnabled = PreferencesManager.getGlobalPreferences().getBoolean(AppResources.Bool.GP_RETAIL_WHATS_HOT_ENABLED);
        final boolean myMenuEnabled = PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_MY_MENU_ENABLED);
        String[] excluded = context.getResources().getStringArray(AppResources.ResArray.poi_excluded_categories);

        List<Long> categoryIds = CategoryModel.Companion.getAllCategoryIds();

        boolean includeExcluded = PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_RETAIL_INCLUDE_EXCLUDED_CATEGORIES);
        if (!includeExcluded) {
            for (int i = 0; i < excluded.length; i++) {
                try {
                    long catID = EventQueries.getCategoryId(DatabaseProvider.getActiveDatabase(), excluded[i]);
                    // catID is a primitive long, so it is boxed and List.remove(Object) removes
                    // the first element equal to that id, not an element at an index. An id not in
                    // the list leaves the list unchanged.
                    categoryIds.remove(catID);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        return createIntentWithCategories(context, categoryIds, isWhatsHotEnabled, myMenuEnabled,
                context.getString(AppResources.StringIds.eat_drink_shop_title));
    }

    @Override
    public final void onClickEatDrink() {
        // Selects the page index stored in app preferences; the index is not checked against the
        // page count here.
        int index = PreferencesManager.getAppPreferences().getInt(AppResources.IntIds.AP_EAT_DRINK_INDEX);

        selectPage(index);

    }

    /**
     * Builds the same category list as createIntent and adds selected_tab, the page shown after
     * onCreate's delay. Unlike createIntent, a failing excluded-category lookup here is not caught
     * and propagates to the caller.
     */
    public static Intent createIntentForTab(Context context, int selectedTabId) {

        final boolean isWhatsHotEnabled = PreferencesManager.getGlobalPreferences().getBoolean(AppResources.Bool.GP_RETAIL_WHATS_HOT_ENABLED);
        final boolean myMenuEnabled = PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_MY_MENU_ENABLED);
        String[] excluded = context.getResources().getStringArray(AppResources.ResArray.poi_excluded_categories);

        List<Long> categoryIds = CategoryModel.Companion.getAllCategoryIds();

        boolean includeExcluded = PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_RETAIL_INCLUDE_EXCLUDED_CATEGORIES);
        if (!includeExcluded) {
            for (int i = 0; i < excluded.length; i++) {
                long catID = EventQueries.getCategoryId(DatabaseProvider.getActiveDatabase(), excluded[i]);
                categoryIds.remove(catID);
            }
        }
        String title = context.getString(AppResources.StringIds.eat_drink_shop_title);

        Intent intent = new Intent(context, ConfigurableRetailTabActivity.class);

        long[] ids = new long[categoryIds != null ? categoryIds.size() : 0];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = categoryIds.get(i);
        }

        intent.putExtra(poiIdsExtra, ids);
        intent.putExtra(ConfigurableRetailTabActivity.retailTabTitleExtra, title);
        intent.putExtra(ConfigurableRetailTabActivity.whatsHotExtra, isWhatsHotEnabled);
        intent.putExtra(ConfigurableRetailTabActivity.myMenuExtra, myMenuEnabled);
        intent.putExtra("selected_tab", selectedTabId);

        return intent;
    }

    public static Intent createIntentWithCategories(Context context, List<Long> categoryIds, boolean isWhatsHotEnabled, boolean myMenuEnabled, String title) {
        Intent intent = new Intent(context, ConfigurableRetailTabActivity.class);

        // A null category list gives an empty id array, so onCreate then builds only the My Menu
        // tab, if it is enabled.
        long[] ids = new long[categoryIds != null ? categoryIds.size() : 0];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = categoryIds.get(i);
        }

        intent.putExtra(poiIdsExtra, ids);
        intent.putExtra(ConfigurableRetailTabActivity.retailTabTitleExtra, title);
        intent.putExtra(ConfigurableRetailTabActivity.whatsHotExtra, isWhatsHotEnabled);
        intent.putExtra(ConfigurableRetailTabActivity.myMenuExtra, myMenuEnabled);

        return intent;
    }

    /**
     * The sort order is used as the map key in onCreate.
     */
    protected static int getTabIndex(long catId) {
        return EventQueries.getCategorySortOrder(DatabaseProvider.getActiveDatabase(), catId);
    }

    /**
     * Creates the list for a key the first time that key is seen, then appends the page.
     */
    private static void addPage(Map<Integer, List<FragmentTabsAdapter.PageInfo>> map, int key, FragmentTabsAdapter.PageInfo page) {
        List<FragmentTabsAdapter.PageInfo> pages = map.get(key);
        if (pages == null) {
            pages = new ArrayList<>();
            map.put(key, pages);
        }
        pages.add(page);
    }


}
