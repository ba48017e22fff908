/*
 * Hosts a tabbed discover screen. onResume builds the pages from feature flags, orders them by
 * integer sort-order resources, and backs each with the same fragment class, which receives a
 * category code. Paging scrolls a header image and a tab background strip in parallax and restyles
 * the tab text. When the sound flag is on, a PlaybackController plays tracks for the clicked
 * category. Category clicks arrive through EventBus between onStart and onStop, and selectedData
 * and selectedType hold the current selection, which the toolbar icon hands to
 * AudioPlayerActivity.
 */
package com.bridania.master.discover;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.FragmentTabsAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.soundcloud.SoundCloudLoader;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.radio.PlaybackController;
import com.bridania.master.radio.Track;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.AspectRatioImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscoverMultiActivityV3 extends BaseActivity implements BaseDiscoverFragment.DiscoverListener {
    private static final String TAG = DiscoverMultiActivityV3.class.getSimpleName();

    /**
     * Touch is blocked on this scroll view in onCreate, so it moves only when the page listener
     * scrolls it.
     */
    HorizontalScrollView tabBackgroundScroll;
    ImageView tabBackgroundImage;
    private Toolbar toolbar;
    TabLayout tabLayout;
    ViewPager viewPager;
    LinearLayout headerLayout;
    private AspectRatioImageView headerImage;
    private ImageView radioIcon;

    private CustomTypeface tabTypeface;
    private CustomTypeface selectedTabTypeface;
    private FragmentTabsAdapter pagerAdapter;
    /**
     * Display width in pixels, read once in onCreate; it is the base header width and the divisor
     * in both parallax formulas.
     */
    int screenWidth;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * An empty string and -1 mean nothing is selected; both are reset on dismiss and sent as the
     * data and type extras to AudioPlayerActivity.
     */
    private String selectedData = "";
    private int selectedType = -1;
    /**
     * Created only when the sound flag is on and null otherwise, which is why onResume, onPause
     * and onMessageEvent check it first.
     */
    private PlaybackController audioPlayer;

    /**
     * Posted on the default EventBus when the selection or playing state changes; data holds the
     * selected element id, and empty data with playing false signals that nothing is selected.
     */
    public final static class PlaybackEvent {
        public String data;
        public boolean playing;

        public PlaybackEvent(String data, boolean playing) {
            this.data = data;
            this.playing = playing;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("");
        setContentView(AppResources.Layout.discover_tab_activity);

        tabBackgroundScroll = (HorizontalScrollView) findViewById(AppResources.Id.tab_background_scroll);
        tabBackgroundImage = (ImageView) findViewById(AppResources.Id.scrollable_tab_image);
        toolbar = (Toolbar) findViewById(AppResources.Id.discover_toolbar);
        tabLayout = (TabLayout) findViewById(AppResources.Id.discover_tab_layout);
        viewPager = (ViewPager) findViewById(AppResources.Id.discover_view_pager);
        radioIcon = (ImageView) findViewById(AppResources.Id.radio_toolbar_icon);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Returning true consumes every touch, so the user cannot drag the strip out of step with
        // the pager.
        tabBackgroundScroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //disabled all touch events on horizontal scroll view
                return true;
            }
        });
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // Keeps two pages on each side of the current one alive, so neighbouring fragments are not
        // rebuilt on each swipe.
        viewPager.setOffscreenPageLimit(2);

        ImageView logo = (ImageView) findViewById(AppResources.Id.discover_logo);

        // The homescreen image URL from preferences goes into the logo view, with festival_logo
        // passed as the placeholder.
        ImageLoader.loadWithPlaceholder(this,
                                        PreferencesManager.getAppPreferences().getHomescreenImageUrl(),
                                        logo,
                                        AppResources.Drawable2.festival_logo);

        // The same flag decides both whether the icon is clickable and whether audioPlayer is
        // created below; with the flag off, the icon is hidden and audioPlayer stays null.
        if (PreferencesManager.getAppPreferences().getResBoolean(AppResources.Bool.AP_SHOW_SOUNDCLOUD_DISCOVER)) {
            radioIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the current selection as extras; an empty selection with type -1 is
                    // still sent.
                    if (selectedData != null) {
                        Intent intent = new Intent(DiscoverMultiActivityV3.this, AudioPlayerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", selectedType);
                        bundle.putString("data", selectedData);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });
        } else {
            radioIcon.setVisibility(View.GONE);
        }

        if (PreferencesManager.getAppPreferences().getResBoolean(AppResources.Bool.AP_SHOW_SOUNDCLOUD_DISCOVER)) {

            // The listener keeps selectedData, selectedType, the toolbar icon and PlaybackEvent
            // subscribers in step with the player.
            audioPlayer = new PlaybackController(this, new PlaybackController.PlaybackListener() {
                @Override
                public void onPlaybackInfo(String text) {

                }

                @Override
                public void onPlaybackError(int errorCode) {

                }

                @Override
                public void onPlaybackComplete() {

                }

                @Override
                public void onPlaybackPaused() {

                }

                @Override
                public void onPlayerShown() {
                    audioPlayer.refresh();
                    audioPlayer.hideProgress();
                }

                @Override
                public void onPlayerDismissed() {
                    // Dismissal returns to the no-selection state, so the next CategoryClickEvent
                    // for any non-empty category, even the same one, takes the load path in
                    // onMessageEvent.
                    selectedData = "";
                    selectedType = -1;
                    showHealthCheck(false);
                    EventBus.getDefault().post(new PlaybackEvent("", false));
                }

                @Override
                public void onPlaybackResult(boolean success, int query, String data, ArrayList<Track> tracks) {
                    // On success, the query and data become the selection the toolbar icon passes
                    // on. On failure, the selection is left as it is, but the icon is hidden and
                    // an empty event is posted.
                    if (success) {
                        audioPlayer.hideProgress();
                        selectedData = data;
                        selectedType = query;
                        audioPlayer.startPlayback();
                    } else {
                        showHealthCheck(false);
                        EventBus.getDefault().post(new PlaybackEvent("", false));
                    }
                }

                @Override
                public void onTrackSelected(int position, String elementId, int query, String elementTitle, String userName, String artworkUrl, long duration, int offset, boolean isPlaying) {
                    // Each track change updates the selection and shows the icon only while
                    // isPlaying is true, so a non-playing report hides it.
                    selectedData = elementId;
                    selectedType = query;
                    showHealthCheck(isPlaying);
                    EventBus.getDefault().post(new PlaybackEvent(elementId, isPlaying));
                }
            });
        }
    }

    /**
     * Switches the toolbar radio icon between VISIBLE and GONE; GONE also frees its layout space.
     */
    public final void showHealthCheck(boolean visible) {
        if (visible) {
            radioIcon.setVisibility(View.VISIBLE);
        } else {
            radioIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Walks the TabLayout's first child, which holds one view group per tab, and styles every
     * TextView inside each tab. Index x matches the tab position, so the tab at selectedTabIndex
     * gets the selected typeface and the rest get the normal one. tabTypeface and
     * selectedTabTypeface must be assigned before this runs, as onResume does before its call.
     */
    private void updateTabTypefaces(int selectedTabIndex) {
        ViewGroup viewGroup = (ViewGroup) tabLayout.getChildAt(0);

        int tabCount = viewGroup.getChildCount();
        for (int x = 0; x < tabCount; x++) {
            ViewGroup tabViewGroup = (ViewGroup) viewGroup.getChildAt(x);
            int tabChildCount = tabViewGroup.getChildCount();
            for (int y = 0; y < tabChildCount; y++) {
                View tabViewChild = tabViewGroup.getChildAt(y);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(tabTypeface.getTypeface(this));
                    if (getResources().getBoolean(AppResources.Bool.remove_tab_text_font_padding)) {
                        ((TextView) tabViewChild).setIncludeFontPadding(false);
                    }
                    if (x == selectedTabIndex) {
                        ((TextView) tabViewChild).setTypeface(selectedTabTypeface.getTypeface(tabViewGroup.getContext()));
                    } else {
                        ((TextView) tabViewChild).setTypeface(tabTypeface.getTypeface(tabViewGroup.getContext()));
                    }
                    ((TextView) tabViewChild).setAllCaps(getResources().getBoolean(AppResources.Bool.discover_tab_text_all_caps));
                    // The resource integer is applied directly as left and right padding in
                    // pixels, with no density conversion.
                    int paddingInPixel = getResources().getInteger(AppResources.IntIds.discover_tab_text_padding);
                    tabViewChild.setPadding(paddingInPixel, 0, paddingInPixel, 0);
                }
            }
        }
    }

    /**
     * Called for intents delivered to this existing instance; both helpers receive the intent
     * together with this activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ApplicationUtils.showPushDialog(intent, this);
        ApplicationUtils.handleSpecialLaunch(intent, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The subscription lasts from onStart to onStop, so CategoryClickEvents posted while the
        // activity is stopped are not received here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the page list, adapter, header width, page listener and tab typefaces on every
        // resume, so flag and resource values are read again each time the screen returns.
        List<FragmentTabsAdapter.PageInfo> pages = new ArrayList<>();

        AppPreferences pref = PreferencesManager.getAppPreferences();
        // Keyed by each page's sort-order resource; if two enabled pages share a value, the later
        // put replaces the earlier one, so only the page checked last survives.
        HashMap<Integer, FragmentTabsAdapter.PageInfo> highestPriorityPageMap = new HashMap<>();

        // Each enabled category adds one BaseDiscoverFragment page whose arguments carry a
        // category_code, with the title string passed twice to PageInfo.
        if (pref.getResBoolean(AppResources.Bool.AP_DISCOVER_MOST_SCHEDULED_ENABLED)) {
            String title = getString(AppResources.StringIds.discover_most_scheduled);
            Bundle selectedArguments = new Bundle();
            selectedArguments.putString("category_code", "MOST_SCHEDULED_EVENTS");
            int priority = getResources().getInteger(AppResources.IntIds.discover_sort_order_most_scheduled);
            int sortOrder = getResources().getInteger(AppResources.IntIds.discover_sort_order_most_scheduled);
            highestPriorityPageMap.put(getResources().getInteger(AppResources.IntIds.discover_sort_order_most_scheduled), new FragmentTabsAdapter.PageInfo(BaseDiscoverFragment.class, title, title, selectedArguments));
        }

        if (pref.getResBoolean(AppResources.Bool.AP_DISCOVER_FEATURED_ENABLED)) {
            String title = getString(AppResources.StringIds.discover_featured);
            Bundle selectedArguments = new Bundle();
            selectedArguments.putString("category_code", "FEATURED_EVENTS");
            highestPriorityPageMap.put(getResources().getInteger(AppResources.IntIds.discover_sort_order_featured_events), new FragmentTabsAdapter.PageInfo(BaseDiscoverFragment.class, title, title, selectedArguments));
        }

        if (pref.getResBoolean(AppResources.Bool.AP_DISCOVER_FEATURED_ARTIST_ENABLED)) {
            String title = getString(AppResources.StringIds.discover_featured_artists);
            Bundle selectedArguments = new Bundle();
            selectedArguments.putString("category_code", "FEATURED_ARTISTS");
            int sortOrder = getResources().getInteger(AppResources.IntIds.discover_sort_order_featured_artists);
            highestPriorityPageMap.put(getResources().getInteger(AppResources.IntIds.discover_sort_order_featured_artists), new FragmentTabsAdapter.PageInfo(BaseDiscoverFragment.class, title, title, selectedArguments));
        }

        if (pref.getResBoolean(AppResources.Bool.AP_DISCOVER_POI_CATEGORIES_ENABLED)) {
            String title = getString(AppResources.StringIds.discover_poi_categories);
            Bundle selectedArguments = new Bundle();
            selectedArguments.putString("category_code", "POI_CATEGORIES");
            highestPriorityPageMap.put(getResources().getInteger(AppResources.IntIds.discover_sort_order_poi_categories), new FragmentTabsAdapter.PageInfo(BaseDiscoverFragment.class, title, title, selectedArguments));
        }

        if (pref.getResBoolean(AppResources.Bool.AP_DISCOVER_MOST_LIKED_ENABLED)) {
            String title = getString(AppResources.StringIds.discover_most_liked);
            Bundle selectedArguments = new Bundle();
            selectedArguments.putString("category_code", "MOST_LIKED_ARTISTS");
            highestPriorityPageMap.put(getResources().getInteger(AppResources.IntIds.discover_sort_order_most_liked), new FragmentTabsAdapter.PageInfo(BaseDiscoverFragment.class, title, title, selectedArguments));
        }

        if (pref.getResBoolean(AppResources.Bool.AP_DISCOVER_HIGHEST_RATED_VENDORS_ENABLED)) {
            String title = getString(AppResources.StringIds.discover_highest_rated_vendors);
            Bundle selectedArguments = new Bundle();
            selectedArguments.putString("category_code", "HIGHEST_RATED_VENDORS");
            highestPriorityPageMap.put(getResources().getInteger(AppResources.IntIds.discover_sort_order_highest_rated_vendors), new FragmentTabsAdapter.PageInfo(BaseDiscoverFragment.class, title, title, selectedArguments));
        }

        if (pref.getResBoolean(AppResources.Bool.AP_DISCOVER_LINEUP_ENABLED)) {
            String title = getString(AppResources.StringIds.discover_lineup);
            Bundle selectedArguments = new Bundle();
            selectedArguments.putString("category_code", "LINEUP");
            highestPriorityPageMap.put(getResources().getInteger(AppResources.IntIds.discover_sort_order_lineup), new FragmentTabsAdapter.PageInfo(BaseDiscoverFragment.class, title, title, selectedArguments));
        }

        if (pref.getResBoolean(AppResources.Bool.AP_DISCOVER_FEATURED_POIS_ENABLED)) {
            String title = getString(AppResources.StringIds.discover_featured_vendors);
            Bundle selectedArguments = new Bundle();
            selectedArguments.putString("category_code", "FEATURED_POIS");
            highestPriorityPageMap.put(getResources().getInteger(AppResources.IntIds.discover_sort_order_featured_pois), new FragmentTabsAdapter.PageInfo(BaseDiscoverFragment.class, title, title, selectedArguments));
        }

        if (pref.getResBoolean(AppResources.Bool.AP_DISCOVER_FEATURED_NEWS_ENABLED)) {
            String title = getString(AppResources.StringIds.discover_featured_news);
            Bundle selectedArguments = new Bundle();
            selectedArguments.putString("category_code", "FEATURED_NEWS");
            highestPriorityPageMap.put(getResources().getInteger(AppResources.IntIds.discover_sort_order_featured_news), new FragmentTabsAdapter.PageInfo(BaseDiscoverFragment.class, title, title, selectedArguments));
        }

        // Reads the keys in ascending order, and this order becomes the tab order.
        List<Integer> sortOrders = new ArrayList<>(highestPriorityPageMap.keySet());
        // Example: lineup at 1, most scheduled at 2 and featured at 3 give the tabs lineup, most
        // scheduled, featured.
        Collections.sort(sortOrders);
        for (Integer sortOrder : sortOrders) {
            pages.add(highestPriorityPageMap.get(sortOrder));
        }

        // A single tab fills the full width in fixed mode; two or more tabs, and also zero, use
        // scrollable mode.
        if (pages.size() == 1) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        pagerAdapter = new FragmentTabsAdapter(this, pages);
        viewPager.setAdapter(pagerAdapter);

        // Called after setAdapter so the tabs are built from the adapter just installed.
        tabLayout.setupWithViewPager(viewPager);

        headerLayout = (LinearLayout) findViewById(AppResources.Id.discover_image_header);
        headerImage = (AspectRatioImageView) findViewById(AppResources.Id.discover_image);
        // Widens the header by 80 pixels for each page beyond the first to give the parallax
        // scroll room; e.g. width 1080 with 4 pages gives 1080 + 3 * 80 = 1320.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(headerImage.getLayoutParams());
        params.width = screenWidth;
        if (pagerAdapter.getCount() > 1) {
            params.width += (pagerAdapter.getCount() - 1) * 80;
        }
        headerImage.setLayoutParams(params);

        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Maps pager scroll to header scroll at 80 pixels per full page; e.g. with
                // screenWidth 1080 and scrollX 2160, the header scrolls to (int)(80 * -2.0) =
                // -160.
                if (!getResources().getBoolean(AppResources.Bool.discover_disable_parallax_header)) {
                    int scrollAmount = (int) (80 * (-viewPager.getScrollX() / (double) screenWidth));
                    headerLayout.scrollTo(scrollAmount, 0);
                }
                if (!getResources().getBoolean(AppResources.Bool.discover_disable_parallax_tab_background)) {
                    // Splits the part of the background image wider than the screen into tabCount
                    // + 4 pieces and scrolls one piece per page, interpolated by positionOffset.
                    // For example, an image of 2080 on a 1080 screen with 6 tabs gives a
                    // piecewidth of 1000 / 10 = 100, and position 2 at offset 0.5 scrolls to 50 +
                    // 200 = 250.
                    int tabStripWidth = tabBackgroundImage.getWidth() - screenWidth;
                    int piecewidth = tabStripWidth / (tabLayout.getTabCount() + 4);

                    // Multiplying by 100 and dividing back leaves piecewidth * positionOffset,
                    // truncated to int.
                    float offset = positionOffset * 100;
                    int tabSelectedOffset = (int) (piecewidth * offset / 100) + position * piecewidth;

                    // An image narrower than the screen gives a negative piece width and a
                    // negative offset, which is clamped to 0 here.
                    if (tabSelectedOffset < 0) {
                        tabSelectedOffset = 0;
                    }

                    tabBackgroundScroll.scrollTo(tabSelectedOffset, 0);
                }

            }

            @Override
            public void onPageSelected(int position) {
                // Restyles the tabs so the newly selected one gets the selected typeface.
                updateTabTypefaces(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Reads the DiscoverTabStrip attributes from the discover_header style. Both fonts default
        // to 1, and the selected font is read only when the plain typeface attribute is present,
        // so a style that sets only the selected one keeps both at 1.
        TypedArray typedArray = obtainStyledAttributes(AppResources.Style.discover_header, AppResources.Styleable.DiscoverTabStrip);
        int count = typedArray.getIndexCount();
        int tabFont = 1;
        int selectedTabFont = 1;
        for (int x = 0; x < count; x++) {
            int attr = typedArray.getIndex(x);
            if (attr == AppResources.Styleable.DiscoverTabStrip_typeface) {
                tabFont = typedArray.getInt(AppResources.Styleable.DiscoverTabStrip_typeface, 1);
                selectedTabFont = typedArray.getInt(AppResources.Styleable.DiscoverTabStrip_typeface_selected, 1);
            }
        }

        tabTypeface = CustomTypeface.fromId(tabFont);
        selectedTabTypeface = CustomTypeface.fromId(selectedTabFont);

        // The TypedArray is recycled once both values are read and must not be used after this.
        typedArray.recycle();

        // Styles the tabs as if the first page is selected; the page listener handles later
        // selections.
        updateTabTypefaces(0);

        // The player is bound and started on each resume and paused in onPause.
        if (audioPlayer != null) {
            audioPlayer.bind();
            audioPlayer.start();
        }

        AnalyticsManagerVersion4.trackScreen(this, getString(AppResources.StringIds.analytics_screen_discover));
    }

    @Override public void onPause() {
        super.onPause();
        if (audioPlayer != null) {
            audioPlayer.pause();
        }
    }

    /**
     * Runs on the main thread per ThreadMode.MAIN. Only a click on a category other than the
     * current selection stops the player and loads new tracks; a repeat click only refreshes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final BaseDiscoverFragment.CategoryClickEvent event) {
        if (audioPlayer == null) {
            return;
        }
        // selectedData is set before the asynchronous load so that later clicks and callbacks
        // compare against it. Example: clicking A and then B before A loads leaves selectedData as
        // B, so an empty or failed result for A does not clear it.
        if (!selectedData.equals(event.categoryCode)) {
            selectedData = event.categoryCode;
            audioPlayer.stop();
            getApplicationContext();
            SoundCloudLoader.loadTracks(selectedData, new SoundCloudLoader.TrackListCallback() {
                @Override
                public void onTracksLoaded(ArrayList<Track> tracks) {
                    // Non-empty results are loaded whatever the current selection is; an empty
                    // result clears the selection only if no other category was clicked since.
                    if (tracks.size() != 0) {
                        // Uses the category of the click that started this load.
                        audioPlayer.loadTracks(false, 1, event.categoryCode, tracks);
                    } else if (selectedData.equals(event.categoryCode)) {
                        selectedData = "";
                    }
                }

                @Override
                public void onLoadFailed() {
                    // A failed load clears the selection only if it still belongs to this click,
                    // so the next click on the same category tries the load again.
                    if (selectedData.equals(event.categoryCode)) {
                        selectedData = "";
                    }
                }
            });
        } else {
            // A repeat click on the current category keeps the loaded tracks and only refreshes
            // the player.
            selectedData = event.categoryCode;
            audioPlayer.refresh();
        }
    }
}
