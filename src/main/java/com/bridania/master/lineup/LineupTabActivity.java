/*
 * Hosts the lineup tabs in a swipeable pager. createPagerAdapter picks which tab fragments appear
 * from app preferences, the app mode, the partner data and the intent flags, keys each page by its
 * configured sort order and adds the pages in ascending key order. The sort orders of the built
 * pages are kept in the static pageSortOrders so that a sort order can be turned into a pager
 * position; onCreate does this for an open-tab request, and the static selectTab does it through
 * the static viewPager. The createIntent factories build launch intents carrying a title, an
 * optional event type filter or a tab to open. onResume and onPause pair ScheduleSharing
 * registration with unregistration.
 */
package com.bridania.master.lineup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.bridania.master.ActivityClassResolver;
import com.bridania.master.R;
import com.bridania.master.adapter.FragmentTabsAdapter;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventTypesFragment;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.lineup.TourLineupFragment;
import com.bridania.master.lineup.partner.PartnersFragment;
import com.bridania.master.lineup.schedule.LineupClickListener;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.lineup.schedule.v2.ScheduleSharingFragment;
import com.bridania.master.lineup.whatshot.WhatsHotFragment;
import com.bridania.master.lineup.whenwhere.TourWhenFragment;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.lineup.whenwhere.WhereFragment;
import com.bridania.master.model.EventQueries;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.view.SwipeViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implementing LineupClickListener lets a child page ask the activity to jump to the lineup tab
 * through onClickLineup.
 */
public class LineupTabActivity extends PagerActivity implements LineupClickListener {

    public static final String TAG = LineupTabActivity.class.getSimpleName();

    /**
     * Static so selectTab can reach the pager without an instance. It refers to the pager of the
     * most recently created activity until that activity is destroyed.
     */
    protected static SwipeViewPager viewPager;
    // Sort orders of the pages, in pager position order.
    private static List<Integer> pageSortOrders = new ArrayList<>();
    /**
     * Built once in onCreate; onClickLineup looks pages up in it by the tag names given in
     * createPagerAdapter.
     */
    protected FragmentTabsAdapter pagerAdapter;

    // Intent parameters
    protected boolean excludeMySchedule;
    /**
     * Both flags are read from the launch extras in onCreate, defaulting to false, before
     * createPagerAdapter uses them to drop My Schedule and to pass "hide_filter_spinner" to the
     * pages.
     */
    protected boolean hideFilterSpinner;

    /**
     * Captured when the activity is constructed; the static selectTab cannot use it and asks
     * PreferencesManager directly instead.
     */
    private AppPreferences preferences = PreferencesManager.getAppPreferences();

    /**
     * Default showing all event type ids
     *
     * @param givenContext context
     * @param title to be displayed in the view
     * @return Intent for displaying this activity
     */
    public static Intent createIntent(Context givenContext, String title) {
        // No filter extra is added here, so getEventTypeFilterIds returns null and the pages
        // receive a null filter.
        Intent intent = new Intent(givenContext, ActivityClassResolver.lineupTabActivityClass(givenContext));
        intent.putExtra("lineup_title", title);
        return intent;
    }

    /**
     * Passing event type filter as an array of event type ids
     *
     * @param givenContext context
     * @param eventTypeIdFilter array of event type ids to filter on
     * @param title to be displayed in the view
     * @return Intent for displaying this activity
     */
    public static Intent createIntent(Context givenContext, long[] eventTypeIdFilter, String title){
        Intent intent = new Intent(givenContext, ActivityClassResolver.lineupTabActivityClass(givenContext));
        intent.putExtra("event_type_filter_ids", eventTypeIdFilter);
        intent.putExtra("lineup_title", title);

        return intent;
    }

    public static Intent createIntent(Context givenContext, AppPreferences.LineupTab openTab) {
        Intent intent = new Intent(givenContext, ActivityClassResolver.lineupTabActivityClass(givenContext));
        // The tab is stored by enum name, and onCreate compares the string against LineupTab
        // names. No title extra is added, so onCreate falls back to the default lineup title.
        intent.putExtra("LineupOpenTabRequest", openTab.name());
        return intent;
    }

    /**
     * Returns null when the intent has no filter extra. getExtras() must itself be non-null, which
     * each of the three factories ensures by adding at least one extra.
     */
    public final long[] getEventTypeFilterIds() {
        return getIntent().getExtras().getLongArray("event_type_filter_ids");
    }

	/**
	 * Handles using the activity's launch intent object to populate all the properties/fields/elements
	 */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set title
        setTitle(getIntent().getExtras().getString("lineup_title", getString(R.string.lineup_title)));
        new StringBuilder("LineupTabActivity - onCreate - event type: ").append(getEventTypeFilterIds());

        //Retrieve extra bundle properties
        Bundle extrasBundle = getIntent().getExtras();
        // A missing extra falls back to false, so both tabs and filter spinner stay enabled by
        // default.
        excludeMySchedule = BundleUtils.getOrDefault("exclude_my_schedule", false, extrasBundle);
        hideFilterSpinner = BundleUtils.getOrDefault("hide_filter_spinner", false, extrasBundle);

        // The flags above must be read before this call, because createPagerAdapter uses them to
        // decide the pages.
        pagerAdapter = createPagerAdapter();
        setPagerAdapter(pagerAdapter);

        // Overwrites the static pager with this activity's own, so from now on selectTab targets
        // this instance.
        viewPager = (SwipeViewPager) findViewById(R.id.pager);
        setOffscreenPageLimit(2);

        String openTabExtra = BundleUtils.getOrDefault("LineupOpenTabRequest", null, getIntent().getExtras());

        if(openTabExtra != null) {
            // Each line keeps the current value unless the request name matches. The names WHEN
            // and WHERE map to the TIMES and STAGES sort orders, matching the tags that
            // createPagerAdapter gives those pages. An unrecognised name leaves 0, which is read
            // as a sort order.
            int page = 0;
            page = openTabExtra.equals(AppPreferences.LineupTab.LINEUP.name()) ? getTabIndex(AppPreferences.LineupTab.LINEUP) : page;
            page = openTabExtra.equals(AppPreferences.LineupTab.MY_SCHEDULE.name()) ? getTabIndex(AppPreferences.LineupTab.MY_SCHEDULE) : page;
            page = openTabExtra.equals(AppPreferences.LineupTab.WHEN.name()) ? getTabIndex(AppPreferences.LineupTab.TIMES) : page;
            page = openTabExtra.equals(AppPreferences.LineupTab.WHERE.name()) ? getTabIndex(AppPreferences.LineupTab.STAGES) : page;
            page = openTabExtra.equals(AppPreferences.LineupTab.WHATS_HOT.name()) ? getTabIndex(AppPreferences.LineupTab.WHATS_HOT) : page;
            page = openTabExtra.equals(AppPreferences.LineupTab.PARTNERS.name()) ? getTabIndex(AppPreferences.LineupTab.PARTNERS) : page;
            page = openTabExtra.equals(AppPreferences.LineupTab.TYPES.name()) ? getTabIndex(AppPreferences.LineupTab.TYPES) : page;
            // page holds a sort order, not a position. For example, built sort orders [1, 3, 5]
            // and a My Schedule order of 5 give position 2. A tab that was not built gives -1 from
            // indexOf.
            setCurrentPage(getPagePosition(page));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationUtils.showPushDialog(getIntent(), this);
        ApplicationUtils.handleSpecialLaunch(getIntent(), this);
        // The extra is removed once acted on, so the drawer opens on the first resume only and not
        // on every later one.
        if (getIntent().getBooleanExtra("show_slide_menu", false)) {
            getIntent().removeExtra("show_slide_menu");
            openDrawer(BaseActivity.Direction.LEFT);
        }
        // Registration lasts only while the activity is resumed, because onPause always
        // unregisters.
        ScheduleSharing.register();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ScheduleSharing.unregister();
    }

    @Override
    protected void onDestroy() {
        // The static pager is cleared only if it still belongs to this activity, so a newer
        // activity's pager survives this one being destroyed.
        if (viewPager == findViewById(R.id.pager)) {
            viewPager = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // The search data string is parsed as an artist id; a non-numeric or null string makes
            // Long.valueOf throw NumberFormatException.
            Long artistId = Long.valueOf(intent.getDataString());
            if(artistId > 0){
                ActionBar bar = getSupportActionBar();
                // This passes the LINEUP sort order straight to the action bar, without converting
                // it through getPagePosition.
                bar.setSelectedNavigationItem(getTabIndex(AppPreferences.LineupTab.LINEUP));
                startActivity(ArtistDetailActivity.buildIntent(this, artistId));
            }
        }

        super.onNewIntent(intent);
    }

    /**
     * Two tabs that share a sort order collide in the map, and the page put later replaces the
     * earlier one.
     */
    private FragmentTabsAdapter createPagerAdapter() {
        List<FragmentTabsAdapter.PageInfo> pageInfoList = new ArrayList<>();
        // Queried once up front; the partners check below also requires this list to be non-empty.
        List<Long> partnerIds = EventQueries.getPartnerIds(DatabaseProvider.getActiveDatabase());

        // One Bundle instance is shared by every page except My Schedule, which gets its own.
        Bundle fragmentArguments = new Bundle();

        // An empty or absent filter is stored as null, so the pages see either a non-empty array
        // or null.
        if (getEventTypeFilterIds() != null && getEventTypeFilterIds().length > 0) {
            fragmentArguments.putLongArray("event_type_filter_ids", getEventTypeFilterIds());
        } else {
            fragmentArguments.putLongArray("event_type_filter_ids", null);
        }
        fragmentArguments.putBoolean("hide_filter_spinner", hideFilterSpinner);

        Map<Integer, FragmentTabsAdapter.PageInfo> pageInfoMap = new HashMap<>();

        if (!PreferencesManager.getAppPreferences().getResBoolean(R.bool.AP_REMOVE_LINEUP)) {

            // Tour mode swaps in the tour variant of the lineup page; the page's sort order and
            // tag stay the same.
            if(PreferencesManager.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                pageInfoMap.put(getTabIndex(AppPreferences.LineupTab.LINEUP), new FragmentTabsAdapter.PageInfo(TourLineupFragment.class, getTabTitle(AppPreferences.LineupTab.LINEUP), AppPreferences.LineupTab.LINEUP.name(), fragmentArguments));
            } else {
                pageInfoMap.put(getTabIndex(AppPreferences.LineupTab.LINEUP), new FragmentTabsAdapter.PageInfo(LineupFragment.class, getTabTitle(AppPreferences.LineupTab.LINEUP), AppPreferences.LineupTab.LINEUP.name(), fragmentArguments));
            }

        }

        // The times page is always added, and only its fragment class depends on the app mode. It
        // is keyed by the TIMES sort order but tagged with WHEN's name.
        if(PreferencesManager.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
            pageInfoMap.put(getTabIndex(AppPreferences.LineupTab.TIMES), new FragmentTabsAdapter.PageInfo(TourWhenFragment.class, getTabTitle(AppPreferences.LineupTab.TIMES), AppPreferences.LineupTab.WHEN.name(), fragmentArguments));
        } else {
            pageInfoMap.put(getTabIndex(AppPreferences.LineupTab.TIMES), new FragmentTabsAdapter.PageInfo(WhenFragment.class, getTabTitle(AppPreferences.LineupTab.TIMES), AppPreferences.LineupTab.WHEN.name(), fragmentArguments));
        }

        if (!PreferencesManager.getAppPreferences().getResBoolean(R.bool.AP_REMOVE_WHERE)) {
            pageInfoMap.put(getTabIndex(AppPreferences.LineupTab.STAGES), new FragmentTabsAdapter.PageInfo(WhereFragment.class, getTabTitle(AppPreferences.LineupTab.STAGES), AppPreferences.LineupTab.WHERE.name(), fragmentArguments));
        }
        if (!PreferencesManager.getAppPreferences().getResBoolean(R.bool.AP_REMOVE_WHATS_HOT)) {
            pageInfoMap.put(getTabIndex(AppPreferences.LineupTab.WHATS_HOT), new FragmentTabsAdapter.PageInfo(WhatsHotFragment.class, getTabTitle(AppPreferences.LineupTab.WHATS_HOT), AppPreferences.LineupTab.WHATS_HOT.name(), fragmentArguments));
        }
        // My Schedule needs both the intent flag and the resource flag to allow it.
        boolean isMyScheduleEnabled = !excludeMySchedule && !PreferencesManager.getAppPreferences().getResBoolean(R.bool.AP_EXCLUDE_MY_SCHEDULE_FROM_LINEUP);
        if (isMyScheduleEnabled) {
            Bundle myScheduleFragmentArguments = new Bundle();
            // With the flag set, the raw intent array is passed, so it may be empty here, unlike
            // the shared Bundle. This Bundle never carries "hide_filter_spinner".
            if(PreferencesManager.getAppPreferences().getResBoolean(R.bool.AP_SHOULD_FILTER_MY_SCHEDULE)) {
                myScheduleFragmentArguments.putLongArray("event_type_filter_ids", getEventTypeFilterIds());
            } else {
                myScheduleFragmentArguments.putLongArray("event_type_filter_ids", null);
            }

            Class myScheduleFragmentClass;
            if(PreferencesManager.getGlobalPreferences().getResBoolean(R.bool.GP_SHARING_SCHEDULE_ENABLED)){
                myScheduleFragmentClass = ScheduleSharingFragment.class;
            } else {
                myScheduleFragmentClass = MyScheduleFragment.class;
            }

            pageInfoMap.put(getTabIndex(AppPreferences.LineupTab.MY_SCHEDULE), new FragmentTabsAdapter.PageInfo(myScheduleFragmentClass, getTabTitle(AppPreferences.LineupTab.MY_SCHEDULE), AppPreferences.LineupTab.MY_SCHEDULE.name(), myScheduleFragmentArguments));
        }

        // The page appears only when there are partner ids and AP_SPONSORS_TAB_ENABLED is true.
        boolean isPartnersEnabled = !EventQueries.getPartnerIds(DatabaseProvider.getActiveDatabase()).isEmpty() && PreferencesManager.getAppPreferences().getResBoolean(R.bool.AP_SPONSORS_TAB_ENABLED);

        if (isPartnersEnabled && !partnerIds.isEmpty()) {
            pageInfoMap.put(getTabIndex(AppPreferences.LineupTab.PARTNERS), new FragmentTabsAdapter.PageInfo(PartnersFragment.class, getTabTitle(AppPreferences.LineupTab.PARTNERS), AppPreferences.LineupTab.PARTNERS.name(), fragmentArguments));
        }

        boolean shouldShowTypes = PreferencesManager.getAppPreferences().getResBoolean(R.bool.AP_SHOW_TYPES);
        if(shouldShowTypes) {
            pageInfoMap.put(getTabIndex(AppPreferences.LineupTab.TYPES), new FragmentTabsAdapter.PageInfo(EventTypesFragment.class, getTabTitle(AppPreferences.LineupTab.TYPES), AppPreferences.LineupTab.TYPES.name(), fragmentArguments));
        }

        // Pages are added in ascending sort order, whatever the sort order values are.
        List<Integer> sortOrders = new ArrayList<>();
        // The TreeMap orders the pages by key. For example, {4: LINEUP, 1: TIMES, 2: STAGES}
        // yields pages TIMES, STAGES, LINEUP at positions 0 to 2 and sort orders [1, 2, 4].
        for (Map.Entry<Integer, FragmentTabsAdapter.PageInfo> entry : new TreeMap<>(pageInfoMap).entrySet()) {
            sortOrders.add(entry.getKey());
            pageInfoList.add(entry.getValue());
        }
        // Replaced as a whole; because the list is static, the activity that built its pages most
        // recently decides what getPagePosition and selectTab map against.
        pageSortOrders = sortOrders;

        // Only exactly one page hides the tab strip; with no pages the strip stays visible.
        if (pageInfoList.size() == 1) {
            tabStrip.setVisibility(View.GONE);
        }

        return new FragmentTabsAdapter(this, pageInfoList);
    }

    /**
     * Returns the tab's configured sort order, which keys the page map; getPagePosition turns it
     * into a pager position.
     */
    private int getTabIndex(AppPreferences.LineupTab tab) {
        return preferences.getLineupSortOrder(tab);
    }

    /**
     * Needs an activity's onCreate to have set the static pager first. The tab's sort order is
     * turned into its pager position.
     */
    public static void selectTab(AppPreferences.LineupTab tab) {
        // Does nothing once the owning activity has been destroyed and has cleared the pager.
        if (viewPager != null) {
            viewPager.setCurrentItem(getPagePosition(PreferencesManager.getAppPreferences().getLineupSortOrder(tab)));
        }
    }

    /**
     * Returns -1 when no built page has this sort order.
     */
    private static int getPagePosition(int sortOrder) {
        return pageSortOrders.indexOf(sortOrder);
    }

    private String getTabTitle(AppPreferences.LineupTab tab) {
        // Tabs that the switch does not list, such as WHEN and WHERE, get an empty title.
        String tabTitle = "";
        switch(tab) {
            case LINEUP:
                tabTitle = preferences.getResString(R.string.AP_LINEUP_TITLE_LINEUP);
                break;
            case TIMES:
                tabTitle = preferences.getResString(R.string.AP_LINEUP_TITLE_TIMES);
                break;
            case STAGES:
                tabTitle = preferences.getResString(R.string.AP_LINEUP_TITLE_STAGES);
                break;
            case MY_SCHEDULE:
                tabTitle = preferences.getResString(R.string.AP_LINEUP_TITLE_MY_SCHEDULE);
                break;
            case WHATS_HOT:
                tabTitle = preferences.getResString(R.string.AP_LINEUP_TITLE_WHATS_HOT);
                break;
            case PARTNERS:
                tabTitle = preferences.getResString(R.string.AP_LINEUP_TITLE_PARTNERS);
                break;
            case TYPES:
                tabTitle = preferences.getResString(R.string.AP_LINEUP_TITLE_TYPES);
                break;
        }

        return tabTitle;
    }

    @Override
    public void onClickLineup() {
        // The lineup page is found by the tag name that createPagerAdapter gave it, not by its
        // sort order.
        setCurrentPage(pagerAdapter.findPageIndex(AppPreferences.LineupTab.LINEUP.name()));
    }
}
