/*
 * Loads and shows a grid of discover items for one category. onViewCreated reads the
 * "category_code" argument and starts an ItemsLoadTask. The task's doInBackground queries the
 * tables for that category and returns the list, and its onPostExecute hands the list to
 * showItems. showItems builds the header, adapter, span count and span-size lookup, then hides the
 * spinner. Item clicks go out on the default EventBus as CategoryClickEvent, and playback events
 * received between onStart and onStop update the adapter's playing state.
 */
package com.bridania.master.discover;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.discover.adapter.DiscoverAdapter;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.NewsItem;
import com.bridania.master.model.POI;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.BundleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseDiscoverFragment extends BaseFragment implements DiscoverLoadTask.LoadCallback {

    /**
     * Spinner shown while loading; showItems sets it to GONE only after the adapter is attached.
     */
    protected ProgressBar progressBar;
    /**
     * Resolved in onAttach through getListener; the scroll listener checks it for null before use.
     */
    private DiscoverListener listener;
    /**
     * Null until showItems runs, so onMessageEvent ignores playback events that arrive before the
     * first load finishes.
     */
    private DiscoverAdapter adapter;
    /**
     * Taken from the fragment arguments with null as the default, and passed to the load task as
     * its category name.
     */
    private String categoryCode;
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private View sponsorView;

    /**
     * Two-column grid whose default child height is half the screen width. On a 1080 px wide
     * display each cell is 540 px tall, so cells in a two-column row come out roughly square.
     */
    private final class FullWidthGridLayoutManager extends GridLayoutManager {

        public FullWidthGridLayoutManager(Context context) {
            super(context, 2);
        }

        @Override
        public final void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);
        }

        @Override
        public final RecyclerView.LayoutParams generateDefaultLayoutParams() {
            // getActivity() here is the enclosing fragment's, so this needs the fragment to be
            // attached when RecyclerView asks for default params.
            final int height = getActivity().getResources().getDisplayMetrics().widthPixels / 2;
            return new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = getListener(DiscoverListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.discover_base_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(AppResources.Id.discover_grid);
        // The layout manager is kept in a field because showItems later changes its span count and
        // span-size lookup.
        layoutManager = new FullWidthGridLayoutManager(getActivity());
        progressBar = (ProgressBar) view.findViewById(AppResources.Id.progress_spinner);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (listener != null) {

                }
            }
        });
        // The "category_code" argument falls back to null when absent.
        categoryCode = BundleUtils.getOrDefault("category_code", null, this.getArguments());
        // The fragment itself is the task's LoadCallback, which is why it implements
        // isLoadingMore.
        final ItemsLoadTask task = new ItemsLoadTask(categoryCode, this);
        task.execute();
    }

    /**
     * Maps a category code to one database query. The result goes back to the fragment through
     * showItems.
     */
    private final class ItemsLoadTask extends DiscoverLoadTask {

        String categoryName;

        public ItemsLoadTask(String categoryName, DiscoverLoadTask.LoadCallback callback) {
            super(callback);
            this.categoryName = categoryName;
        }

        @Override
        protected final List<DiscoverItem> doInBackground(Object[] params) {
            final AppPreferences appPreferences = PreferencesManager.getAppPreferences();
            // The limit is turned into a String because the table query methods here take it in
            // that form.
            final String limit = String.valueOf(PreferencesManager.getAppPreferences().getInt(AppResources.IntIds.AP_DISCOVER_ITEMS_PER_CATEGORY));
            final int minNumberOfArtists = PreferencesManager.getAppPreferences().getInt(AppResources.IntIds.AP_DISCOVER_MIN_ITEMS_PER_CATEGORY);

            // Each if-block below compares against a different literal, so at most one block fills
            // this list. Any shuffle runs on that block's results alone. An unrecognised code
            // returns an empty list.
            List<DiscoverItem> articlesForList = new ArrayList<>();

            //Try to load most scheduled events
            if (categoryName.equals("MOST_SCHEDULED_EVENTS")) {
                final List<Event> mostScheduledEvents = Event.TABLE.loadMostScheduled(limit);
                for (Event event : mostScheduledEvents) {
                    articlesForList.add(event);
                }
                //Should we shuffle the order of results?
                if (appPreferences.getBoolean(AppResources.Bool.AP_DISCOVER_SHUFFLE_ORDER)) {
                    Collections.shuffle(articlesForList);
                }
            }

            //Try to load featured events
            if (categoryName.equals("FEATURED_EVENTS")) {
                // Featured events are not capped by the per-category limit.
                final List<Event> featuredEvents = Event.TABLE.query("IsFeatured = ?", new String[]{"1"});

                for (Event event : featuredEvents) {
                    articlesForList.add(event);
                }
                //Should we shuffle the order of results?
                if (appPreferences.getBoolean(AppResources.Bool.AP_DISCOVER_SHUFFLE_ORDER)) {
                    Collections.shuffle(articlesForList);
                }

            }

            if (categoryName.equals("FEATURED_ARTISTS")) {
                final List<Artist> featuredArtists;
                // Ordering happens before the limit is applied, so the random() branch picks a
                // random subset rather than reshuffling the first rows.
                if (!PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_DISCOVER_RANDOM_FEATURED_ARTIST)) {
                    featuredArtists = Artist.TABLE.query("IsFeatured=1 AND BigImage NOT NULL", "FeaturedSortOrder ASC", limit);
                } else {
                    featuredArtists = Artist.TABLE.query("IsFeatured=1 AND BigImage NOT NULL", "random()", limit);
                }
                for (Artist artist : featuredArtists) {
                    articlesForList.add(artist);
                }

                //Should we shuffle the order of results?
                if (appPreferences.getBoolean(AppResources.Bool.AP_DISCOVER_RANDOM_FEATURED_ARTIST) ||
                        appPreferences.getBoolean(AppResources.Bool.AP_DISCOVER_SHUFFLE_ORDER)) {
                    Collections.shuffle(articlesForList);
                }
            }

            if (categoryName.equals("POI_CATEGORIES")) {
                // Which POI type appears is decided by the discover type id stored in the app
                // preferences.
                List<POI> pois = POI.TABLE.loadByTypeId(appPreferences.getDiscoverPoiTypeId());

                for (POI poi : pois) {
                    articlesForList.add(poi);
                }
                //Should we shuffle the order of results?
                if (appPreferences.getBoolean(AppResources.Bool.AP_DISCOVER_SHUFFLE_ORDER)) {
                    Collections.shuffle(articlesForList);
                }
            }

            if (categoryName.equals("MOST_LIKED_ARTISTS")) {
                // Most likes come first, and ties are broken alphabetically by artist name.
                List<Artist> mostLikedArtists = Artist.TABLE.query("BigImage NOT NULL", "Likes DESC, ArtistName ASC", limit);

                for (Artist artist : mostLikedArtists) {
                    articlesForList.add(artist);
                }
                //Should we shuffle the order of results?
                if (appPreferences.getBoolean(AppResources.Bool.AP_DISCOVER_SHUFFLE_ORDER)) {
                    Collections.shuffle(articlesForList);
                }
            }

            if (categoryName.equals("HIGHEST_RATED_VENDORS")) {
                List<POI> highestRatedVendors = POI.TABLE.queryFeatured(limit);

                for (POI highestRatedVendor : highestRatedVendors) {
                    articlesForList.add(highestRatedVendor);
                }
                //Should we shuffle the order of results?
                if (appPreferences.getBoolean(AppResources.Bool.AP_DISCOVER_SHUFFLE_ORDER)) {
                    Collections.shuffle(articlesForList);
                }
            }

            if (categoryName.equals("LINEUP")) {
                // The lineup loads every artist with no filter, order or limit.
                final List<Artist> artistsForLineup = Artist.TABLE.query(null,null,null);

                for (Artist artist : artistsForLineup) {
                    articlesForList.add(artist);
                }
                //Should we shuffle the order of results?
                if (appPreferences.getBoolean(AppResources.Bool.AP_DISCOVER_SHUFFLE_ORDER)) {
                    Collections.shuffle(articlesForList);
                }
            }

            if (categoryName.equals("FEATURED_POIS")) {
                List<POI> pois = POI.TABLE.loadPreferredPois();

                for (POI poi : pois) {
                    articlesForList.add(poi);
                }
                //Should we shuffle the order of results?
                if (appPreferences.getBoolean(AppResources.Bool.AP_DISCOVER_SHUFFLE_ORDER)) {
                    Collections.shuffle(articlesForList);
                }
            }



            if(categoryName.equals("FEATURED_NEWS")) {
                List<NewsItem> newsItemList = NewsItem.TABLE.loadFeatured();

                for(NewsItem item : newsItemList) {
                    articlesForList.add(item);
                }

                if(appPreferences.getBoolean(AppResources.Bool.AP_DISCOVER_SHUFFLE_ORDER)) {
                    Collections.shuffle(articlesForList);
                }
            }

            return articlesForList;
        }

        @Override
        protected final void onPostExecute(List<DiscoverItem> result) {
            List<DiscoverItem> items = result;
            // The base task's post-execute step runs before the items are shown.
            super.onPostExecute(items);
            showItems(items);
        }
    }

    @Override
    public final boolean isLoadingMore() {
        return false;
    }

    /**
     * Does nothing when the fragment is no longer attached, so a load that finishes after detach
     * does not touch views.
     */
    final public void showItems(List<DiscoverItem> items) {
        if (getActivity() != null) {

            // The parent is passed only to build layout params; attachToRoot is false because the
            // adapter places the header itself.
            final View headerView = LayoutInflater.from(this.getActivity())
                    .inflate(AppResources.Layout.discover_header_view,
                            this.recyclerView, false);
            try {
                sponsorView = headerView.findViewById(AppResources.Id.discover_header_sponsor);
                if (sponsorView != null) {
                    // The sponsor view stays in the layout but starts fully transparent.
                    sponsorView.setAlpha(0);
                }
            } catch (Error e) {
                // The header layout may not contain a sponsor view
                BaseDiscoverFragment.class.getSimpleName();
            }

            // The last argument makes every item click post a CategoryClickEvent carrying the
            // clicked category code.
            adapter = new DiscoverAdapter(getContext(), headerView, items, items.size() > 5,
                    new DiscoverAdapter.OnItemClickListener() {
                        @Override
                        public final void onItemClick(String categoryCode) {
                            EventBus.getDefault().post(new CategoryClickEvent(categoryCode));
                        }
                    });
            recyclerView.setAdapter(adapter);
            // Fewer than 6 loaded items means a single column. This matches the items.size() > 5
            // flag passed to the adapter above.
            if (items.size() < 6) {
                // The count is never set back to 2, and the layout manager is recreated only with
                // a new view.
                layoutManager.setSpanCount(1);
            }

            // Headers always span the full row. When the adapter's count is even, position 1 also
            // takes the whole row. With two columns and a count of 8 where only position 0 is a
            // header, positions 2 to 7 form three full rows of two. With one column every span is
            // 1 either way.
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public final int getSpanSize(int position) {
                    if (adapter.getItemCount() % 2 == 0) {
                        return adapter.isHeaderPosition(position) || position == 1 ? layoutManager.getSpanCount() : 1;
                    } else {
                        return adapter.isHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
                    }
                }
            });
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Declares no methods; the host is looked up through getListener in onAttach.
     */
    public interface DiscoverListener {
    }

    /**
     * Posted to the default EventBus from the adapter's click listener; subscribers read
     * categoryCode.
     */
    public static final class CategoryClickEvent {
        public String categoryCode;

        public CategoryClickEvent(String categoryCode) {
            this.categoryCode = categoryCode;
        }
    }

    /**
     * Delivered on the main thread. It copies the playing artist id and flag into the adapter,
     * then rebinds all rows so the playback indicator follows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DiscoverMultiActivityV3.PlaybackEvent pe) {
        String artistId = pe.data;
        boolean isPlaying = pe.playing;
        if (adapter != null) {
            adapter.playingArtistId = artistId;
            adapter.isPlaying = isPlaying;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started, so playback events posted while the fragment is stopped
        // never reach onMessageEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistering comes before super.onStop so no event is delivered during or after the
        // stop.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

}
