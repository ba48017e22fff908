/*
 * Shows a ranked list in one of three modes picked from an action-bar spinner: artists ordered by
 * like count, the user's own liked artists, or scheduled events ordered by how many times they
 * were scheduled. Choosing a mode sets currentTab and registers the fragment with ModelManager. As
 * a Cacheable.CacheEntry, the fragment's copy() builds a data source for the current tab, and
 * attach() passes that source to one reused adapter and updates the progress and empty-state
 * views. Every data source reads its filter from the static filteringManager, so that field must
 * be set from the fragment arguments before the first load starts. When sponsors are enabled, a
 * sponsor banner is added as a list header, which shifts clicked positions by one.
 */
package com.bridania.master.lineup.whatshot;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.StringArrayAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.saves.ArtistLikes;
import com.bridania.master.saves.ScheduledEvent;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.sponsor.SponsorRotation;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.EventQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The fragment itself is the cache entry: copy and merge build a new data source for the current
 * tab, and attach shows the result.
 */
public class WhatsHotFragment extends BaseListFragment implements Cacheable.CacheEntry {
    private static final String TAG = WhatsHotFragment.class.getSimpleName();

    /**
     * Built on the first attach and kept afterwards; later loads only replace its source and
     * refresh it.
     */
    private WhatsHotAdapter adapter;

    /**
     * Starts as null, so the first showMostLiked call always passes its guard and triggers a load.
     */
    LineupWhatsHotTab currentTab;
    ProgressBar progressBar;
    View nothingHereView;
    View noLikesView;
    private View sponsorBanner;
    /**
     * Set by attach; when the view is recreated after data has arrived, onViewCreated skips
     * showing the progress bar again.
     */
    private boolean dataLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu runs and the mode spinner appears in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.whats_hot_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Inflated with no parent because it is only attached later, as a list header in
        // addSponsorHeader.
        sponsorBanner = LayoutInflater.from(getActivity()).inflate(R.layout.sponsor_banner, null);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        if (!dataLoaded) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (SponsorRotation.hasSponsors() && PreferencesManager.getAppPreferences().isSponsorEnabled()) {
            ListAdapter oldAdapter = null;

            // The adapter is taken off the list before the header is added and put back
            // afterwards, because older ListView versions accept header views only before an
            // adapter is set.
            if (listAdapter != null) {
                oldAdapter = listAdapter;
                setListAdapter(null);
            }

            addSponsorHeader();

            if (oldAdapter != null) {
                setListAdapter(oldAdapter);
            }
        }

        // getArguments must not be null here, since both values are read directly. The filter
        // manager built from them is static and shared by every data source, and showMostLiked
        // below depends on it already being set.
        long[] eventFilterIds = getArguments().getLongArray("event_type_filter_ids");
        String eventFilterType = getArguments().getString("event_filter_type");
        filteringManager = new EventTypeFilteringManager(eventFilterIds, eventFilterType);

        nothingHereView = view.findViewById(R.id.whats_hot_nothing_here);
        nothingHereView.setBackgroundResource(R.color.white);

        noLikesView = view.findViewById(R.id.whats_hot_no_likes);
        noLikesView.setBackgroundResource(R.color.white);

        // Shows the default mode. Because currentTab is still null, this always shows the progress
        // bar and registers for data.
        showMostLiked();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // addSponsorHeader checks the header count first, so calling it here after onViewCreated
        // adds no second banner.
        addSponsorHeader();

        inflater.inflate(R.menu.spinner_menu, menu);
        Spinner spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.menu_spinner));
        ViewUtils.tintSpinner(spinner, getResources());

        final String[] stringEntries = getResources().getStringArray(R.array.whats_hot_entries);
        // The entries and values arrays run in parallel; each value is read as a resource id, and
        // the TypedArray is recycled once they have all been copied.
        final TypedArray typedEntries = getResources().obtainTypedArray(R.array.whats_hot_values);
        int[] values = new int[typedEntries.length()];

        for (int i = 0; i < values.length; i++) {
            values[i] = typedEntries.getResourceId(i, 0);
        }

        typedEntries.recycle();

        // The listener below compares the selected item's id with R.id constants, so these
        // resource ids are what tell the modes apart.
        spinner.setAdapter(new StringArrayAdapter(stringEntries, values));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> spinner, View view, int position, long itemId) {
                // Most-liked goes through showMostLiked, and the other two branches repeat its
                // steps inline. Each branch checks currentTab first, so choosing the mode that is
                // already shown does not reload or log another screen view.
                if (itemId == R.id.whats_hot_most_liked) {
                    showMostLiked();
                } else if (itemId == R.id.whats_hot_my_likes) {
                    if (currentTab != LineupWhatsHotTab.MyLikes) {
                        // The progress bar is shown and both empty views are hidden until attach
                        // delivers data for the new mode.
                        progressBar.setVisibility(View.VISIBLE);
                        nothingHereView.setVisibility(View.GONE);
                        noLikesView.setVisibility(View.GONE);

                        currentTab = LineupWhatsHotTab.MyLikes;
                        registerDataListener();
                        AnalyticsManagerVersion4.trackScreen(getActivity(), getResources().getString(R.string.analytics_screen_my_likes));
                    }
                } else if (itemId == R.id.whats_hot_most_scheduled) {
                    if (currentTab != LineupWhatsHotTab.MostScheduled) {
                        progressBar.setVisibility(View.VISIBLE);
                        currentTab = LineupWhatsHotTab.MostScheduled;

                        nothingHereView.setVisibility(View.GONE);
                        noLikesView.setVisibility(View.GONE);

                        registerDataListener();
                        AnalyticsManagerVersion4.trackScreen(getActivity(), getResources().getString(R.string.analytics_screen_most_scheduled));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    @Override
    public final boolean isHeaderEnabled() {
        return false;
    }

    @Override
    public final void onListItemClick(ListView listView, View view, int position, long id) {
        // ListView reports header rows with id -1. Data rows always report 0 through
        // WhatsHotAdapter.getItemId, so only the banner row is skipped here.
        if (id != -1) {
            Intent intent;

            // the sponsor banner header shifts list positions by one
            if (SponsorRotation.hasSponsors() && PreferencesManager.getAppPreferences().isSponsorEnabled()) {
                intent = adapter.getIntentAt(position - 1);
            } else {
                intent = adapter.getIntentAt(position);
            }

            // MostScheduledSource returns null when it cannot reload the event, and in that case
            // the click is ignored.
            if (null != intent) {
                startActivity(intent);
            }
        }
    }

    public final void showMostLiked() {
        // A reload happens only when the mode changes. Resume and spinner callbacks that land on
        // the current mode do nothing here.
        if (currentTab != LineupWhatsHotTab.MostLiked) {
            progressBar.setVisibility(View.VISIBLE);
            nothingHereView.setVisibility(View.GONE);
            noLikesView.setVisibility(View.GONE);

            currentTab = LineupWhatsHotTab.MostLiked;
            registerDataListener();
            AnalyticsManagerVersion4.trackScreen(getActivity(), getResources().getString(R.string.analytics_screen_most_liked));
        }
    }

    final void registerDataListener() {
        // we use the same batch for all possible states, and always refresh
        ModelManager.getInstance().registerListener("NameDoesn'tMattter.WeAlwaysReload", this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The adapter exists only after the first attach. Re-registering asks for fresh data, and
        // notifyDataSetChanged redraws the rows meanwhile with the source already held.
        if (null != adapter) {

            registerDataListener();
            adapter.notifyDataSetChanged();
        }

        if (SponsorRotation.hasSponsors() && PreferencesManager.getAppPreferences().isSponsorEnabled()) {
            // Rotates to the next sponsor image each time the fragment resumes.
            loadSponsorBanner();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // When the page is swiped out of view, the next sponsor is loaded in advance. The null
        // check covers calls made before onViewCreated has inflated the banner.
        if (sponsorBanner != null && !isVisibleToUser && SponsorRotation.hasSponsors() && PreferencesManager.getAppPreferences().isSponsorEnabled()) {
            loadSponsorBanner();
        }
    }

    private void addSponsorHeader() {
        // Both onViewCreated and onCreateOptionsMenu call this; the header-count test keeps the
        // banner from being added twice.
        if (getListView().getHeaderViewsCount() <= 0 && SponsorRotation.hasSponsors() && PreferencesManager.getAppPreferences().isSponsorEnabled()) {
            ListAdapter oldAdapter = null;

            if (listAdapter != null) {
                oldAdapter = listAdapter;
                setListAdapter(null);
            }

            loadSponsorBanner();
            // Added as not selectable, so tapping the banner is not handled as a list item click.
            getListView().addHeaderView(sponsorBanner, null, false);

            if (oldAdapter != null) {
                setListAdapter(oldAdapter);
            }
        }
    }

    private void loadSponsorBanner() {
        if (SponsorRotation.hasSponsors()) {
            SponsorRotation.showNextSponsor((ImageView) sponsorBanner.findViewById(R.id.sponsor_banner), getActivity());
        }
    }

    @Override
    public final Cacheable copy() {
        // Each call queries the databases again and returns a new source for whichever mode is
        // selected at that moment.
        switch (currentTab) {
            case MostLiked:
                return MostLikedSource.create(getActivity());

            case MyLikes:
                return MyLikesSource.create(getActivity());

            case MostScheduled:
                return MostScheduledSource.create(getActivity());

            default:
                throw new IllegalStateException("current tab must be one of the above");
        }
    }

    @Override
    public final Cacheable merge(Cacheable cacheable) {
        // The incoming data is ignored and everything is rebuilt, in line with the always-reload
        // registration.
        return copy();
    }

    @Override
    public final void attach(Cacheable cacheable) {
        // With no activity the fragment is detached and its views may be gone, so the loaded data
        // is dropped.
        if (getActivity() != null) {
            progressBar.setVisibility(View.GONE);

            dataLoaded = true;

            if (currentTab != LineupWhatsHotTab.MyLikes) {
                // Most liked and most scheduled use the general empty view, and My Likes uses its
                // own. The view that does not apply is left as the mode switch set it, which is
                // hidden.
                nothingHereView.setVisibility(((WhatsHotDataSource) cacheable).getCount() == 0 ? View.VISIBLE : View.GONE);
            } else {
                // My Likes shows the no-likes view only while the user has liked no artist.
                noLikesView.setVisibility(((WhatsHotDataSource) cacheable).getCount() == 0 ? View.VISIBLE : View.GONE);
            }

            // On the first load the adapter is created and attached to the list. After that, the
            // same adapter gets the new source so the ListView keeps its adapter and header.
            if (null == adapter) {
                adapter = new WhatsHotAdapter((WhatsHotDataSource) cacheable);
                setListAdapter(adapter);
            } else {
                adapter.source = (WhatsHotDataSource) cacheable;
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Holds the row's child views so getView looks them up once per inflated row. It is stored as
     * the row's tag and passed to the data source for binding.
     */
    private static final class ViewHolder {
        public final ImageView image;
        public final TextView name;
        public final TextView likes;
        public final ImageView alertToggle;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.lineup_list_item_image);
            name = (TextView) view.findViewById(R.id.lineup_list_item_name);
            likes = (TextView) view.findViewById(R.id.lineup_list_item_likes);
            alertToggle = (ImageView) view.findViewById(R.id.lineup_list_item_alert_toggle);
        }
    }

    /**
     * Hands every count, binding and intent request to whichever data source attach last gave it.
     */
    private static final class WhatsHotAdapter extends BaseAdapter {

        WhatsHotDataSource source;

        public WhatsHotAdapter(WhatsHotDataSource source) {
            this.source = source;
        }

        @Override
        public final int getCount() {
            // A null source counts as an empty list, so the ListView never asks for rows that do
            // not exist.
            return source == null ? 0 : source.getCount();
        }

        @Override
        public final Object getItem(int position) {
            return getIntentAt(position);
        }

        @Override
        public final long getItemId(int i) {
            // Every data row gets id 0. onListItemClick relies on this only to tell data rows
            // apart from the header's -1.
            return 0;
        }

        @Override
        public final View getView(int position, View view, ViewGroup parent) {
            // Recycled rows reuse their ViewHolder tag, and only new rows are inflated and tagged.
            if (view == null) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lineup_list_item, null);
                view.setTag(new ViewHolder(view));
            }

            source.bindView(position, (ViewHolder) view.getTag());
            return view;
        }

        public final Intent getIntentAt(int position) {
            return source.getIntent(position);
        }
    }

    /**
     * Static and shared: the data sources are static classes and read the filter from here in both
     * create and getIntent.
     */
    private static EventTypeFilteringManager filteringManager;

    /**
     * Positions run from 0 to getCount() minus one, and they exclude the sponsor header.
     */
    private interface WhatsHotDataSource extends Cacheable {

        int getCount();

        Intent getIntent(int position);

        void bindView(int position, ViewHolder holder);
    }

    /**
     * Lists scheduled events by schedule count, and also keeps each event's artist so rows can
     * show the artist's name and image.
     */
    private static final class MostScheduledSource implements WhatsHotDataSource {

        public List<Event> events = new ArrayList<>();
        public Map<Long, Artist> artistsById = new HashMap<>();

        private Context context;
        private String scheduledLabel;

        private MostScheduledSource(Context context) {
            this.context = context.getApplicationContext();
        }

        public static MostScheduledSource create(Context context) {
            MostScheduledSource dataSource = new MostScheduledSource(context);

            Database db = DatabaseProvider.getActiveDatabase();
            ModelManager mm = ModelManager.getInstance();
            List<Long> scheduledEventIds = EventQueries.getScheduledEventIds(db);

            // Each scheduled event is loaded together with its artist. A failed load of either one
            // skips that event, and the loop goes on.
            for (Iterator it = scheduledEventIds.iterator(); it.hasNext(); ) {
                long eventId = (Long) it.next();

                try {
                    Event event = (Event) mm.getModel(Model.ModelType.EVENT, eventId, true);
                    Artist artist = (Artist) mm.getModel(Model.ModelType.ARTIST, event.getArtistId(), true);

                    // The type filter applies only when filter ids were given; with none, every
                    // scheduled event is kept.
                    if (filteringManager.hasEventIds() && !filteringManager.includesEvent(event.getEventTypeId())) {
                        continue;
                    }

                    dataSource.events.add(event);
                    // Keyed by artist id, so several events by the same artist share one map
                    // entry.
                    dataSource.artistsById.put(artist.getId(), artist);
                } catch (Exception e) {
                    // Null models from the model manager are logged and skipped.
                    Log.e(TAG, "Null model returned for event id " + eventId, e);
                }
            }

            // Sorted by schedule count, highest first. For counts 3 and 7 the comparator returns 7
            // - 3 = 4, which puts the 7 first.
            Collections.sort(dataSource.events, new Comparator() {

                @Override
                public int compare(Object first, Object second) {
                    Event event = (Event) first;
                    Event event2 = (Event) second;
                    return (int) (event2.getScheduleCount() - event.getScheduleCount());
                }
            });

            return dataSource;
        }

        @Override
        public final int getCount() {
            return events.size();
        }

        /**
         * Reloads the event to get its artist id and returns null if that fails. The event id is
         * also passed on, so the detail screen knows which performance was tapped.
         */
        @Override
        public final Intent getIntent(int position) {
            Event event = events.get(position);
            long artistId;
            long eventId = event.getId();

            try {
                Event fullEvent = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, eventId, true);
                artistId = fullEvent.getArtistId();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

            return ArtistDetailActivity.buildIntent(context, artistId, eventId, filteringManager.eventIds, filteringManager.filterType.name());
        }

        @Override
        public final void bindView(int position, ViewHolder holder) {
            Event event = events.get(position);
            Artist artist = artistsById.get(event.getArtistId());

            // The rank comes from the list position, so position 0 shows as "1. " plus the artist
            // name.
            holder.name.setText((position + 1) + ". " + artist.getName());
            ScheduledEvent scheduledEvent = new ScheduledEvent(event.getId());
            // The name colour shows whether the user scheduled this particular event, not the
            // artist in general.
            holder.name.setTextColor(scheduledEvent.isScheduled ? context.getResources().getColor(R.color.lineup_list_item_scheduled) : context.getResources().getColor(R.color.lineup_list_item_not_scheduled));

            long scheduleCount = event.getScheduleCount();

            scheduledLabel = context.getString(R.string.scheduled_label);

            // A count of 12 gives "12 " followed by the scheduled label.
            String text = scheduleCount + " " + scheduledLabel;

            holder.likes.setText(text);
            holder.likes.setTextColor(context.getResources().getColor(R.color.lineup_list_item_not_liked));

            // Rows are recycled, so the alert icon is hidden first and shown again only when an
            // alert exists for this artist.
            holder.alertToggle.setVisibility(View.GONE);

            EventAlert eventAlert = EventAlert.load(artist.getId());

            if (null != eventAlert) {
                holder.alertToggle.setVisibility(View.VISIBLE);
            }

            ImageLoader.loadWithPlaceholder(holder.image.getContext(), artist.imageUrl, holder.image, R.drawable.list_view_default_ic);
        }
    }

    /**
     * Lists the artists the user has liked, ordered by their total like count.
     */
    private static final class MyLikesSource implements WhatsHotDataSource {

        private List<Artist> artists = new ArrayList<>();
        private Map<Long, List<Event>> eventsByArtist = new HashMap<>();

        private Context context;
        private String scheduledLabel;
        private String likesLabel;

        private MyLikesSource(Context context) {
            this.context = context.getApplicationContext();
        }

        public static MyLikesSource create(Context context) {
            MyLikesSource dataSource = new MyLikesSource(context);
            Database db = DatabaseProvider.getActiveDatabase();
            ModelManager pm = ModelManager.getInstance();
            // Liked ids come from the user database, and each artist's events come from the active
            // database.
            List<Long> likedArtistIds = ArtistLikes.getLikedIds(DatabaseProvider.getUserDatabase());

            for (Iterator it = likedArtistIds.iterator(); it.hasNext(); ) {
                long artistId = (Long) it.next();

                Artist artist;

                try {
                    artist = (Artist) pm.getModel(Model.ModelType.ARTIST, artistId, true);
                } catch (Exception e) {
                    // Null models from the model manager are logged and skipped.
                    Log.e(TAG, "Null model returned for artist id " + artistId, e);
                    continue;
                }

                List<Event> events = new ArrayList<Event>();
                List<Long> eventIds = EventQueries.getEventIdsForArtist(db, artistId);
                boolean include = false;

                // Every event of the artist that loads is kept. include becomes true as soon as
                // any one of them passes the type filter, and events that fail to load are
                // skipped.
                for (long eventIdVal : eventIds) {
                    try {
                        Event event = (Event) pm.getModel(Model.ModelType.EVENT, eventIdVal, true);
                        events.add(event);
                        if (filteringManager.includesEvent(event.getEventTypeId())) {
                            include = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // An artist stays in the list when no filter is set, or when at least one of its
                // events matched.
                if (filteringManager.hasEventIds() && !include) {
                    continue;
                }

                dataSource.artists.add(artist);
                dataSource.eventsByArtist.put(artistId, events);
            }

            // Sorted by like count, highest first, in the same way as the scheduled comparator.
            Collections.sort(dataSource.artists, new Comparator<Artist>() {
                @Override
                public int compare(Artist first, Artist second) {
                    return (int) (second.getLikesCount() - first.getLikesCount());
                }
            });

            return dataSource;
        }

        @Override
        public final int getCount() {
            return artists.size();
        }

        @Override
        public final Intent getIntent(int position) {
            Artist artist = artists.get(position);
            return ArtistDetailActivity.buildIntent(context, artist.getId(), filteringManager.eventIds, filteringManager.filterType.name());
        }

        @Override
        public final void bindView(int position, ViewHolder holder) {
            Artist artist = artists.get(position);

            holder.name.setText((position + 1) + ". " + artist.getName());
            holder.name.setTextColor(artist.isScheduled() ? context.getResources().getColor(R.color.lineup_list_item_scheduled) : context.getResources().getColor(R.color.lineup_list_item_not_scheduled));

            long likesCount = artist.getLikesCount();

            scheduledLabel = context.getString(R.string.like_label);
            likesLabel = context.getString(R.string.likes_label);

            ArtistLikes artistLikes = new ArtistLikes(artist.getId());

            // A count of exactly 1 uses the singular like_label, so 1 gives "1 " plus the singular
            // label, while 0 or 5 get the plural likes_label.
            holder.likes.setText(!(likesCount == 1) ? likesCount + " " + likesLabel : likesCount + " " + scheduledLabel);
            // The count is drawn in the liked colour when the current user likes this artist.
            holder.likes.setTextColor(artistLikes.isLiked ? context.getResources().getColor(R.color.lineup_list_item_liked) : context.getResources().getColor(R.color.lineup_list_item_not_liked));

            boolean showLikeCounts = PreferencesManager.getAppPreferences().showLikeCounts();

            if (showLikeCounts) {
                holder.likes.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the text's space in the layout, so rows line up whether or not
                // counts are shown.
                holder.likes.setVisibility(View.INVISIBLE);
            }

            holder.alertToggle.setVisibility(View.GONE);

            EventAlert eventAlert = EventAlert.load(artist.getId());

            if (null != eventAlert) {
                holder.alertToggle.setVisibility(View.VISIBLE);
            }

            ImageLoader.loadWithPlaceholder(holder.image.getContext(), artist.imageUrl, holder.image, R.drawable.list_view_default_ic);
        }
    }

    /**
     * Builds the list the same way as MyLikesSource, but starts from every artist that has likes
     * in the active database instead of the user's own likes.
     */
    private static final class MostLikedSource implements WhatsHotDataSource {
        private final List<Artist> artists = new ArrayList<>();
        private final Map<Long, List<Event>> eventsByArtist = new HashMap<>();

        private final Context context;
        private String scheduledLabel;
        private String likesLabel;

        /**
         * A null context is allowed here, but getIntent and bindView both use it later.
         */
        private MostLikedSource(Context context) {

            if (context != null) {
                this.context = context.getApplicationContext();
            } else {
                this.context = null;
            }
        }

        /**
         * synchronized on the class, so two builds of this source never run at the same time.
         */
        public synchronized static MostLikedSource create(Context context) {
            MostLikedSource dataSource = new MostLikedSource(context);
            Database db = DatabaseProvider.getActiveDatabase();
            ModelManager pm = ModelManager.getInstance();
            List<Long> artistIdsWithLikes = EventQueries.getArtistIdsWithLikes(db);

            for (Iterator it = artistIdsWithLikes.iterator(); it.hasNext(); ) {
                long artistId = (Long) it.next();

                Artist artist;

                try {
                    artist = (Artist) pm.getModel(Model.ModelType.ARTIST, artistId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                List<Event> events = new ArrayList<>();
                List<Long> eventLongs = EventQueries.getEventIdsForArtist(db, artistId);
                boolean include = false;

                for (long eventIdVal : eventLongs) {
                    try {
                        Event event = (Event) pm.getModel(Model.ModelType.EVENT, eventIdVal, true);
                        events.add(event);
                        if (filteringManager.includesEvent(event.getEventTypeId())) {
                            include = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (filteringManager.hasEventIds() && !include) {
                    continue;
                }

                dataSource.artists.add(artist);
                dataSource.eventsByArtist.put(artistId, events);

            }

            // Sorted by like count, highest first, just like the My Likes list.
            Collections.sort(dataSource.artists, new Comparator<Artist>() {
                @Override
                public int compare(Artist first, Artist second) {
                    return (int) (second.getLikesCount() - first.getLikesCount());
                }
            });

            return dataSource;
        }

        @Override
        public final int getCount() {
            return artists.size();
        }

        @Override
        public final Intent getIntent(int position) {
            Artist artist = artists.get(position);
            return ArtistDetailActivity.buildIntent(context, artist.getId(), filteringManager.eventIds, filteringManager.filterType.name());
        }

        @Override
        public final void bindView(int position, ViewHolder holder) {
            Artist artist = artists.get(position);

            holder.name.setText((position + 1) + ". " + artist.getName());
            holder.name.setTextColor(artist.isScheduled() ? context.getResources().getColor(R.color.lineup_list_item_scheduled) : context.getResources().getColor(R.color.lineup_list_item_not_scheduled));

            long likesCount = artist.getLikesCount();

            scheduledLabel = context.getString(R.string.like_label);
            likesLabel = context.getString(R.string.likes_label);

            ArtistLikes artistLikes = new ArtistLikes(artist.getId());

            // Same singular and plural choice as in My Likes: 1 gives the singular label, and any
            // other count gives the plural.
            holder.likes.setText(likesCount + (!(likesCount == 1) ? " " + likesLabel : " " + scheduledLabel));
            holder.likes.setTextColor(artistLikes.isLiked ? context.getResources().getColor(R.color.lineup_list_item_liked) : context.getResources().getColor(R.color.lineup_list_item_not_liked));

            boolean showLikeCounts = PreferencesManager.getAppPreferences().showLikeCounts();

            if (showLikeCounts) {
                holder.likes.setVisibility(View.VISIBLE);
            } else {
                holder.likes.setVisibility(View.INVISIBLE);
            }

            holder.alertToggle.setVisibility(View.GONE);

            EventAlert eventAlert = EventAlert.load(artist.getId());

            if (null != eventAlert) {
                holder.alertToggle.setVisibility(View.VISIBLE);
            }

            ImageLoader.loadWithPlaceholder(holder.image.getContext(), artist.imageUrl, holder.image, R.drawable.list_view_default_ic);

        }
    }

    /**
     * The three spinner modes. The value in currentTab decides which source copy() builds and
     * which empty view attach uses.
     */
    public enum LineupWhatsHotTab {
        MostLiked, MyLikes, MostScheduled
    }
}
