/*
 * Lists the lineup's artists, filtered by event type, with a search box, an optional sponsor
 * banner header and an options-menu spinner for choosing event types. Two loads run through
 * ModelManager. The inner SpinnerEventTypeLoader fetches the event types behind the menu. The
 * fragment itself, as a cache entry, builds LineupData in copy(), rebuilds stale data in merge()
 * and shows it in attach(). The static enabledEventTypes map, refreshed by each copy(), is what
 * isArtistVisible reads. Filter ids in the arguments override the user's event preferences and
 * turn the options menu off.
 */
package com.bridania.master.lineup.lineup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.CheckBoxSpinnerAdapter;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.artist.ArtistSectionHelper;
import com.bridania.master.lineup.sponsor.SponsorRotation;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Category;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.EventType;
import com.bridania.master.model.Sponsor;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.view.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LineupFragment extends BaseListFragment implements Cacheable.CacheEntry {
    private static final String TAG = LineupFragment.class.getSimpleName();

    /**
     * Set once attach runs; while false, onViewCreated shows the progress bar.
     */
    private boolean  loaded = false;
    private LinearLayout emptyLayout;
    private ProgressBar progressBar;
    private SearchView searchView;
    /**
     * Comes from the HIDE_FILTER_SPINNER argument; true stops onCreateOptionsMenu from inflating
     * the spinner.
     */
    protected boolean hideFilterSpinner;

    /**
     * Built in onCreate from the arguments; buildEnabledMap, merge and item clicks use it, so they
     * depend on onCreate having run.
     */
    private EventTypeFilteringManager filterManager;

    public final static String EVENT_TYPE_FILTER_IDS ="event_type_filter_ids";
    public final static String EVENT_FILTER_TYPE = "event_filter_type";
    /**
     * Null until SpinnerEventTypeLoader.attach delivers data. While it is null,
     * onCreateOptionsMenu adds no spinner and onActivityCreated starts a type load.
     */
    protected EventTypeLoader.EventTypeData eventTypes;
    protected LineupData lastResult;
    /**
     * Static, so every instance shares it. Maps each event type id to whether its artists are
     * shown; each copy() replaces it.
     */
    protected static Map<Long, Boolean> enabledEventTypes = new HashMap<Long, Boolean>();
    /**
     * Created on the first attach; later results only swap its artists list.
     */
    protected ArtistListAdapter artistAdapter;

    protected final static String HIDE_FILTER_SPINNER = "hide_filter_spinner";
    /**
     * Created lazily in onActivityCreated and reused for later loads.
     */
    private SpinnerEventTypeLoader eventTypeLoader;

    public LineupFragment() {
        //do not init here, the fragment manager will handle this.
    }

    /**Call this to instantiate and pass arguments to the constructor

     * @param ids
     *  What ids you would like to have the lineup filtered to.(null/empty array allows all)
     * @return a new instance of this with the supplied arguements
     */
    public static LineupFragment newInstance(long[] ids) {
        // Fragments made here always hide the spinner. A null or empty ids array leaves the filter
        // off, because hasEventIds is then false.
        Bundle args = new Bundle();
        args.putBoolean(HIDE_FILTER_SPINNER, true);
        args.putLongArray(EVENT_TYPE_FILTER_IDS, ids);
        LineupFragment fragment = new LineupFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Requires arguments to be set, as newInstance and LineupActivity both do. Missing values
        // give a null id array and a null filter type, which the filtering manager treats as
        // include.
        long[] eventIds =args.getLongArray(EVENT_TYPE_FILTER_IDS);
        String filterType = args.getString(EVENT_FILTER_TYPE);

        filterManager = new EventTypeFilteringManager(eventIds,filterType);

        // only turn on the filters if we don't have an included EVENT_TYPE_FILTER
        this.setHasOptionsMenu(!filterManager.hasEventIds());
        // Defaults to false when the argument is missing, as in fragments started by
        // LineupActivity.
        hideFilterSpinner = BundleUtils.getOrDefault(HIDE_FILTER_SPINNER, false, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.lineup_activity, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyLayout = (LinearLayout) view.findViewById(AppResources.Id.empty_layout);
        progressBar = (ProgressBar) view.findViewById(AppResources.Id.lineup_bar);
        searchView = (SearchView) view.findViewById(AppResources.Id.search_view);

        // The bar stays up until attach hides it; a view recreated after data has loaded skips it.
        if (!loaded) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // From Lollipop the list takes part in nested scrolling. Older versions instead reserve
        // room at the bottom of the list for the search view.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getListView().setNestedScrollingEnabled(true);
        } else {
            searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(16)
                @Override
                public void onGlobalLayout() {
                    ViewTreeObserver vto = view.getViewTreeObserver();

                    // Waits for the first layout pass that gives the search view a height, then
                    // removes itself so the margin is set only once. Before Jelly Bean only the
                    // older removal method exists.
                    if (searchView.getHeight() != 0) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            vto.removeGlobalOnLayoutListener(this);
                        } else {
                            vto.removeOnGlobalLayoutListener(this);
                        }

                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
                        // For example, a 48 px search view gives the list a 48 px bottom margin.
                        params.bottomMargin = searchView.getHeight();

                        getListView().setLayoutParams(params);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Placed here because the header is added to the list view, which exists only after the
        // view is created.
        addSponsorHeader();

        if (eventTypes == null) {
            if (eventTypeLoader == null) {
                eventTypeLoader = new SpinnerEventTypeLoader();
            }
            SpinnerEventTypeLoader stuff = eventTypeLoader;
            // The loader's copy builds the type data and its attach invalidates the options menu,
            // which brings onCreateOptionsMenu back with the new types.
            ModelManager.getInstance().loadData("EventTypes" + stuff.tag, stuff);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Does nothing until addSponsorHeader has created the header.
        if (sponsorHeader != null && !isVisibleToUser) {
            // Fragment is not visible to user; load a shuffled sponsor
            loadSponsorBanner();
        }
    }

    private View sponsorHeader;
    private void addSponsorHeader() {
        if(SponsorRotation.hasSponsors() && PreferencesManager.getAppPreferences().isSponsorBannerEnabled()) {
            // The adapter is detached before the header is added and set again afterwards, because
            // older ListView versions reject addHeaderView once an adapter is set.
            ListAdapter old = null;
            if(listAdapter != null) {
                old = listAdapter;
                setListAdapter((ListAdapter)null);
            }

            sponsorHeader = LayoutInflater.from(getActivity()).inflate(AppResources.Layout.sponsor_banner, null);
            loadSponsorBanner();

            // Added as not selectable, so taps on the banner do not open an artist.
            getListView().addHeaderView(sponsorHeader, null, false);
            if(old != null){
                setListAdapter(old);
            }
        }
    }

    private void loadSponsorBanner() {
        if(SponsorRotation.hasSponsors()) {
            // Needs sponsorHeader to be set; both callers reach this only after it exists.
            ImageView sponsorBanner = (ImageView) sponsorHeader.findViewById(AppResources.Id.sponsor_banner);

            SponsorRotation.showNextSponsor(sponsorBanner, getActivity());
        }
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
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Adds nothing until event types have loaded.
        if (null != eventTypes) {
            List<Long> validSet = EventQueries.getEventTypeIds(DatabaseProvider.getActiveDatabase());

            // The spinner appears only when there are at least two event types, the fragment was
            // not told to hide it, and the app preference does not hide the lineup filter.
            if (validSet.size() > 1 && !hideFilterSpinner
                    && !PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_HIDE_LINEUP_FILTER)) {
                inflater.inflate(AppResources.Menu2.spinner_menu, menu);

                Spinner spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(AppResources.Id.menu_spinner));
                ViewUtils.tintSpinner(spinner, getResources());

                FilterAdapter adapter = new FilterAdapter(getActivity(), eventTypes);

                if (spinner != null) {
                    spinner.setAdapter(adapter);
                }

                adapter.setListener(new CheckBoxSpinnerAdapter.OnItemCheckedListener() {
                    @Override
                    public void onItemChecked(int position, boolean isChecked) {
                        // Posts to the main looper, so the reload and the search reset run after
                        // the check event has finished.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Reloads under the same key that onResume uses; merge() rebuilds
                                // the data whenever the enabled map no longer matches.
                                ModelManager.getInstance().loadData(LineupFragment.getLoaderTag(), LineupFragment.this);
                                if (searchView != null) {
                                    // Clears the query so the new result is not narrowed by an old
                                    // search.
                                    searchView.setQuery("", false);
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Static so the spinner listener can reach the load key; it is the same TAG that onResume
     * loads under.
     */
    protected static String getLoaderTag() {
        return TAG;
    }

    @Override
    public void onResume() {
        super.onResume();

        if(SponsorRotation.hasSponsors() && PreferencesManager.getAppPreferences().isSponsorBannerEnabled()) {
            // Null when no header holds a banner, which skips the rotation.
            sponsorBanner = (ImageView) getView().findViewById(AppResources.Id.sponsor_banner);

            if(sponsorBanner != null) {
                sponsor = SponsorRotation.showNextSponsor(sponsorBanner, getActivity());
            }
        }

        // Starts the lineup load on each resume; the data then reaches attach through copy or
        // merge.
        ModelManager.getInstance().loadData(TAG, this);
        if (searchView != null) {
            searchView.setQuery("", false);
        }
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        // Rows that report -1, such as header views, open nothing. Other rows pass the artist id
        // along with the current filter ids and filter type name.
        if (id != -1L) {
            Intent intent = ArtistDetailActivity.buildIntent(getActivity(), id, filterManager.eventIds, filterManager.filterType.name());
            startActivity(intent);
        }
    }

    private ImageView sponsorBanner;
    private Sponsor sponsor;

    @Override
    public Cacheable copy() {
        LineupData the_new_data = new LineupData();

        Database db = DatabaseProvider.getActiveDatabase();

        ModelManager resolver = ModelManager.getInstance();

        // Must be refreshed before the loop, because isArtistVisible reads this static map.
        enabledEventTypes = buildEnabledMap();
        List<Long> artistIds = EventQueries.getArtistIds(db);
        for(Long artistId: artistIds)
        {
            Artist artist;
            try {
                // An artist that fails to resolve or cast is printed and left out.
                artist = (Artist) resolver.getModel(Model.ModelType.ARTIST, artistId, true);

                // Filter only artists with performances
                if (isArtistVisible(artist)) {
                    the_new_data.artists.add(artist);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Saved with the data so that merge() can tell later whether the enabled types have
        // changed.
        the_new_data.enabledTypes.putAll(enabledEventTypes);
        // Sorts the same list object that attach later hands to the adapter.
        sortByName(the_new_data.artists);

        lastResult =  the_new_data;
        return the_new_data;
    }

    /**
     * Sorts the list of artists by name
     * @param artists the list of artists that should be sorted by name
     */
    public final void sortByName(List<Artist> artists) {
        Collections.sort(artists, new Comparator<Artist>() {
            @Override
            public int compare(Artist lhs, Artist rhs) {
                String name1 = lhs.getName();
                String name2 = rhs.getName();

                // Artists without a name sort after named ones; two missing names compare equal.
                if (name1 == null && name2 == null) {
                    return 0;
                } else if (name1 == null) {
                    return 1;
                } else if (name2 == null) {
                    return -1;
                } else {
                    // A leading "The " is dropped in any case before comparing, so "The Beta"
                    // sorts as "beta" and lands before "Gamma". Lowercasing uses the default
                    // locale.
                    if (name1.toLowerCase().startsWith("the ")) {
                        name1 = name1.substring("the ".length());
                    }

                    if (name2.toLowerCase().startsWith("the ")) {
                        name2 = name2.substring("the ".length());
                    }

                    return name1.toLowerCase().compareTo(name2.toLowerCase());
                }
            }
        });

    }

    private Map<Long, Boolean> buildEnabledMap() {
            Database db = DatabaseProvider.getActiveDatabase();
            List<Long> eventTypes = EventQueries.getEventTypeIds(db);
            Map<Long,Boolean> enabled = new HashMap<>();
            for(long typeId: eventTypes){
                //if the filter manager doesn't have any events
                //if has events, we were told to filter this and show only
                //these if the typeId is included in the filter list
                if(!filterManager.hasEventIds()){
                    boolean value =  PreferencesManager.getEventPreferences().isEventTypeEnabled(typeId);
                    enabled.put(typeId, value);
                }else {
                    boolean value = false;
                    // A type is enabled only when includesEvent passes it. For example, ids {3} in
                    // include mode enable type 3 alone, while exclude mode enables every type
                    // except 3.
                    if(filterManager.includesEvent(typeId)){
                        value = true;
                    }
                    enabled.put(typeId, value);
                }
            }
        return enabled;
    }

    @Override
    public Cacheable merge(Cacheable var) {
        // reload when the enabled event types changed since the data was built
        LineupData newData = (LineupData) var;
        // Compares the map saved with the cached data to a freshly built one. Map equality checks
        // both keys and values, so a single flipped type, or missing data, leads to a full copy().
        if (newData == null || newData.artists == null
				|| null == newData.enabledTypes ||
				!newData.enabledTypes.equals(buildEnabledMap())) {
            return copy();
        } else {
            return var;
        }
    }

    /**
     * The result of copy(): the sorted visible artists and the enabled map they were filtered
     * with.
     */
    public final static class LineupData implements Cacheable {
        public final List<Artist> artists = new ArrayList<>();
        public final Map<Long, Boolean> enabledTypes = new HashMap<>();

    }

	private static boolean isArtistVisible(Artist artist) {
		// When no type is enabled, or the map is empty, every artist is shown rather than none.
		boolean allDisabled = true;
		for (Boolean b : enabledEventTypes.values()) {
			if (b) {
				allDisabled = false;
				break;
			}
		}
		if (allDisabled) {
			return true;
		}

		Database db = DatabaseProvider.getActiveDatabase();
		// Once some type is enabled, an artist with no events, or whose events all fail to
		// resolve, is hidden.
		List<Long> eventIds = EventQueries.getEventIdsForArtist(db, artist.getId());
		if (!eventIds.isEmpty()) {
			new StringBuilder().append(artist.getName()).append(" has ")
					.append(eventIds.size()).append(" events");
			for (long eventId : eventIds) {
				Event event;
				try {
					event = (Event)ModelManager.getInstance().getModel(Model.ModelType.EVENT, eventId, true);
				}
				catch (Exception e1) {
					e1.printStackTrace();
					continue;
				}
				long type = event.getEventTypeId();
				// One event of an enabled type is enough to show the artist; types absent from the
				// map count as disabled.
				if (enabledEventTypes.get(type) != null && enabledEventTypes.get(type)) {
					return true;
				}
			}
		}
		return false;
	}

    @Override
    public void attach(Cacheable incoming) {
        // Skipped once the fragment has no activity, and for null data.
        if (getActivity() == null || incoming == null) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        loaded = true;
        final LineupData data = (LineupData)incoming;

        // An empty result shows the empty layout and hides the search box.
        if (data.artists.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            searchView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            searchView.setVisibility(View.VISIBLE);
        }

        // The adapter is created once and wrapped in a sectioned adapter; later results replace
        // its list instead of recreating it.
        if (this.artistAdapter == null && data.artists != null) {
            artistAdapter = new ArtistListAdapter(getActivity(), data.artists);
            setListAdapter(createArtistAdapter(artistAdapter));
        } else if (data.artists != null) {
            artistAdapter.artists  = data.artists;
        }
        artistAdapter.notifyDataSetChanged();

        // The listeners are set again on each attach, so searches filter the data delivered in the
        // latest call.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The sponsor header is removed while a query is typed and added back when the
                // query becomes empty.
                if (sponsorHeader != null && getListView().getHeaderViewsCount() > 0 && !newText.isEmpty()) {
                    getListView().removeHeaderView(sponsorHeader);
                }

                if (sponsorHeader != null && getListView().getHeaderViewsCount() == 0 && newText.isEmpty()) {
                    addSponsorHeader();
                }

                // Case-insensitive substring match, so "ban" matches "The Band"; artists without a
                // name never match. The search runs over data.artists rather than the adapter's
                // current list, so deleting characters widens the result again.
                List<Artist> filteredArtists = new ArrayList<>();
                for (Artist artist : data.artists) {
                    if (artist.getName() != null && artist.getName().toLowerCase().contains(newText.toLowerCase())) {
                        filteredArtists.add(artist);
                    }
                }

                // Builds the adapter the same way createArtistAdapter does, for the case where
                // none exists yet.
                if (artistAdapter == null) {
                    artistAdapter = new ArtistListAdapter(getActivity(), filteredArtists);
                    List list = new ArrayList<>();
                    list.add(new ArtistSectionHelper(getActivity()));

                    SectionedAdapter stuff = new SectionedAdapter<Artist>(artistAdapter, list);
                    setListAdapter(stuff);
                } else {
                    artistAdapter.artists = filteredArtists;
                }
                artistAdapter.notifyDataSetChanged();

                // Hides the empty layout even when no artist matches the query.
                emptyLayout.setVisibility(View.GONE);

                return false;
            }
        });
    }

    /**
     * Loads the event types for the filter spinner and hands them to the fragment; only types with
     * at least one event are kept.
     */
    protected final class SpinnerEventTypeLoader extends com.bridania.master.lineup.lineup.EventTypeLoader {

        String tag;
        private boolean includeMode = false;
        private List<Long> selectedTypeIds = null;

        public SpinnerEventTypeLoader() {

        }

        @Override
        public final Cacheable copy() {
            EventTypeData etd = new EventTypeData();
            Database db = DatabaseProvider.getActiveDatabase();

            ModelManager resolver = ModelManager.getInstance();
            List<Long> eventTypes = EventQueries.getEventTypeIds(db);
            for (long eventTypeId : eventTypes) {
                EventType eventType;
                try {
                    eventType = (EventType)resolver.getModel(Model.ModelType.EVENT_TYPE, eventTypeId, true);
                }
                catch (Exception e1) {
                    e1.printStackTrace();
                    continue;
                }
                List<Long> events = EventQueries.getEventIdsForEventType(db, eventTypeId);
                if (events.size() > 0) {
                    // When selectedTypeIds is null, every type with events is kept. Otherwise
                    // includeMode true drops the listed ids, and false keeps only them.
                    if (selectedTypeIds != null) {
                        if (includeMode) {
                            if (!selectedTypeIds.contains(eventType.getId())) {
                                etd.eventTypes.add(eventType);
                            }
                        }
                        else {
                            if (selectedTypeIds.contains(eventType.getId())) {
                                etd.eventTypes.add(eventType);
                            }
                        }
                    }
                    else {
                        etd.eventTypes.add(eventType);
                    }
                }
            }
            // Sorts by name lowercased in the US locale; every type is expected to have a non-null
            // name.
            Collections.sort(etd.eventTypes, new Comparator<Category>() {
                @Override
                public int compare(Category lhs, Category rhs) {
                    String name1 = lhs.getName();
                    String name2 = rhs.getName();
                    return name1.toLowerCase(Locale.US).compareTo(name2.toLowerCase(Locale.US));
                }
            });
            // The result is also stored in the field inherited from EventTypeLoader.
            data = etd;

            return etd;
        }

        @Override
        public final void attach(Cacheable var) {
            // Ignored if the fragment has lost its activity. Otherwise the menu is rebuilt, so
            // onCreateOptionsMenu runs again with the new types.
            if(LineupFragment.this.getActivity() != null) {
                eventTypes = (EventTypeLoader.EventTypeData)var;
                getActivity().supportInvalidateOptionsMenu();
            }
        }
    }

	/**
	 * Wraps the artist adapter with a single ArtistSectionHelper. attach uses it for the first
	 * result it receives.
	 */
	public SectionedAdapter<Artist> createArtistAdapter(ArtistListAdapter artistAdapter) {
		List list = new ArrayList<>();
		list.add(new ArtistSectionHelper(getActivity()));

		return new SectionedAdapter<Artist>(artistAdapter, list);
	}
}
