/*
 * Shows one stage's profile: a header with name, address and image, an About section built from
 * the description, and a schedule of the stage's events that an action-bar spinner can narrow to
 * one day. The stage comes in through newInstance, while the event-type filter travels in the
 * arguments and becomes an EventTypeFilteringManager in onAttach. onViewCreated shows a loading
 * dialog and calls ModelManager.loadCached with this fragment as the cache entry. copy queries
 * events, merge falls back to copy, and attach builds the adapter, tabs and schedule, dismissing
 * the dialog.
 */
package com.bridania.master.lineup.stage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.ClickBinder;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.DaySeparatorAdapter;
import com.bridania.master.lineup.event.EventListAdapter;
import com.bridania.master.lineup.event.EventTimeRenderer;
import com.bridania.master.lineup.event.LineupData;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.whenwhere.ScheduleDayAdapter;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.sharing.ArtistShareHelper;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.ViewUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class StageFragment extends ProfileFragment implements Cacheable.CacheEntry {

    static final String TAG2 = StageFragment.class.getSimpleName();
    /**
     * This flag is static, so every instance shares it. It is true between onResume and onPause of
     * whichever instance ran those calls last.
     */
    protected static boolean resumed = false;
    protected List<ScheduleDay> scheduleDays;
    protected TextView headerDetailsView;
    protected Stage stage;
    /**
     * Loaded in onAttach and null when there is no stage. The header and the map address then fall
     * back to empty strings.
     */
    protected StageAddress stageMeta;
    protected EventListAdapter eventAdapter;
    protected ProgressDialog loadingDialog;
    protected StageListener listener;
    /**
     * Stays true only while no description is loaded. It decides whether the empty-description
     * container is shown and is the value passed to toggleBio.
     */
    protected boolean showReadMore = true;
    private EventTypeFilteringManager filterManager;

    /**
     * Create a new instance of StageFragment
     *
     * @param stage stage to load in to the fragment activity
     * @param eventTypeFilterIds event type ids to filter the stage's events by
     * @param eventFilterType how the filter ids are applied
     * @return StageFragment instance
     */
    public static StageFragment newInstance(Stage stage, long[] eventTypeFilterIds, String eventFilterType) {
        // Only the filter values go into the arguments bundle. The stage is held in the field
        // alone, and later methods check that field for null before using it.
        StageFragment ff = new StageFragment();
        ff.stage = stage;

        Bundle params = new Bundle();
        params.putLongArray("event_type_filter_ids", eventTypeFilterIds);
        params.putString("event_filter_type", eventFilterType);
        ff.setArguments(params);

        return ff;
    }

    @Override
    public final String getAnalyticsLabel() {
        return "Stage";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is fetched on attach, before any event click or onClickMap can call it.
        listener = getCallback(StageListener.class);

        if (stage != null) {
            stageMeta = EventQueries.getStageAddress(DatabaseProvider.getActiveDatabase(), stage.getId());
        } else {
            stageMeta = null;
        }

        // The filter manager is rebuilt from the arguments bundle on every attach.
        long[] eventTypeFilterIds = getArguments().getLongArray("event_type_filter_ids");
        String eventFilterType = getArguments().getString("event_filter_type");

        filterManager = new EventTypeFilteringManager(eventTypeFilterIds, eventFilterType);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);

        loadingDialog = new ProgressDialog(getActivity());
        loadingDialog.setIndeterminate(true);
        loadingDialog.setCancelable(false);
        loadingDialog.setMessage(getString(AppResources.StringIds.stage_loading_events));

        // The dialog stays up until populateEvents dismisses it. When a saved-state bundle is
        // present, it is dismissed at once.
        loadingDialog.show();

        if (bundle != null) {
            loadingDialog.dismiss();
        }

        headerDetailsView = (TextView) view.findViewById(AppResources.Id.prof_hdr_details);

        updateMinHeight();

        String street = "";
        String city = "";
        if (stageMeta != null) {
            street = stageMeta.getStreetAddress();
            city = stageMeta.getCityLine();
        }

        if (stage != null) {
            buildHeader(stage.getLabel(), street, city);
            ImageLoader.loadWithPlaceholder(getActivity(), stage.bigImageUrl, headerImage, AppResources.Drawable2.profile_default_header_bg);
        }

        // ABOUT VIEW
        LinearLayout profileInfoAboutView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(AppResources.Layout.profile_detail_about, null);
        AboutViews aboutViews = new AboutViews(profileInfoAboutView);

        String desc = null;

        if (stage != null) {
            desc = stage.description;
        }

        // A null, empty or single-space description gets the placeholder string. Any other text
        // has white font recoloured to black, is sanitized, prefixed with an XML declaration and
        // loaded as UTF-8, and the read-more container then stays hidden.
        if (desc == null || desc.equals("") || desc.equals(" ")) {
            aboutViews.webView.loadData(getString(AppResources.StringIds.profile_no_description), "text/html", null);
        } else {
            desc = ApplicationUtils.sanitizeHtml(desc.replace("<font color=\"white\">", "<font color=\"black\">"));
            desc = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>").append(desc).toString();
            aboutViews.webView.loadDataWithBaseURL(null, desc, "text/html", "UTF-8", null);
            showReadMore = false;
        }

        // All six link sections of the shared about layout are hidden for a stage.
        aboutViews.twitterContainer.setVisibility(View.GONE);
        aboutViews.soundcloudContainer.setVisibility(View.GONE);
        aboutViews.videoContainer.setVisibility(View.GONE);
        aboutViews.facebookContainer.setVisibility(View.GONE);
        aboutViews.websiteContainer.setVisibility(View.GONE);
        aboutViews.instagramContainer.setVisibility(View.GONE);

        if (showReadMore) {
            aboutViews.emptyContainer.setVisibility(View.VISIBLE);
        }

        // Registers the read container id with ClickBinder. onClick handles that id by toggling
        // the bio.
        ClickBinder.bind(this, profileInfoAboutView, new int[]{AppResources.Id.artist_detail_about_read_container});

        merge(aboutViews);

        addAboutView(profileInfoAboutView);
        profileInfoAboutView.invalidate();

        if (stage != null) {
            AnalyticsManagerVersion4.trackScreenDetail(
                    getActivity(),
                    getString(AppResources.StringIds.analytics_screen_stage_detail),
                    stage.getLabel());

            // The key includes the filter ids when any are set, so a stage's filtered and
            // unfiltered lineups are kept under different keys. For example, stage 12 uses
            // "Stage12" without a filter and "Stage12" followed by idsAsString() with one.
            if (!filterManager.hasEventIds()) {
                ModelManager.getInstance().loadCached("Stage" + stage.getId(), this);
            } else {
                ModelManager.getInstance().loadCached("Stage" + stage.getId() + filterManager.idsAsString(), this);
            }
        }
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        // The header detail text is set back to white on every resume.
        if (headerDetailsView != null) {
            headerDetailsView.setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // The map item is added only when the stage resolves to coordinates and a ProFest map
        // configuration exists. Any exception here, such as one from a null stage, is logged and
        // menu setup goes on with the spinner.
        try {
            if (stage.resolveCoordinates(stageMeta).hasCoordinates()) {
                Iterator<MapConfiguration> config_list = MapConfiguration.DAO.getAllConfigurations().iterator();
                while (config_list.hasNext()) {
                    MapConfiguration config = config_list.next();
                    if (MapConfiguration.ConfigurationType.fromValue(config.typeKey) == MapConfiguration.ConfigurationType.ProFest) {
                        inflater.inflate(AppResources.Menu2.poi_detail_menu, menu);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG2, "NPE at setupMapOptions", e);
        }

        inflater.inflate(AppResources.Menu2.spinner_menu, menu);

        if (stage != null) {
            // Schedule days are reloaded each time the menu is created. Without a stage, the
            // adapter gets null.
            scheduleDays = ScheduleDay.loadForStage(stage.getId());
        } else {
            scheduleDays = null;
        }

        final ScheduleDayAdapter dayAdapter = new ScheduleDayAdapter(getActivity(), scheduleDays);
        final Spinner spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(AppResources.Id.menu_spinner));

        // Exactly one day hides the all-days entry. Null, zero days or several days keep it.
        if (dayAdapter.days != null && dayAdapter.days.size() == 1) {
            // no "all days" entry when there is only one day
            dayAdapter.showAll = false;
        } else {
            dayAdapter.showAll = true;
        }

        ViewUtils.tintSpinner(spinner, getResources());
        spinner.setAdapter(dayAdapter);
        // The selection listener is set in a posted runnable, so it is attached only after the
        // current UI-thread work, including setAdapter, has finished.
        spinner.post(new Runnable() {
            public void run() {
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int pos, long id) {
                        dayAdapter.selectedPosition = pos;

                        // When the all-days entry is shown, position 0 clears the day range. Any
                        // other position uses that spinner item as both the start day and the end
                        // day.
                        if (dayAdapter.showAll && pos == 0 && stage != null && eventAdapter != null) {
                            eventAdapter.updateSchedule(stage.getId(), null, null);
                            populateEvents();
                        } else {
                            ScheduleDay currentDay = (ScheduleDay) parent.getItemAtPosition(pos);

                            if (eventAdapter != null && stage != null) {
                                eventAdapter.updateSchedule(stage.getId(), currentDay, currentDay);
                                populateEvents();
                            } else {
                                Log.e(TAG2, "Stage or mAdapter is null!");
                            }
                        }
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == AppResources.Id.menu_map) {
            onClickMap();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final boolean isLikeable() {
        return false;
    }

    @Override
    public final boolean isShareable() {
        return PreferencesManager.getAppPreferences().isStageSharingEnabled();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // showReadMore is false whenever a description was loaded, and that flag is what toggleBio
        // receives.
        if (id == AppResources.Id.artist_detail_about_read_container) {
            toggleBio(showReadMore);
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onClickMap() {

        // Street and city are joined as "street, city". Without address data the empty string
        // makes StageActivity fall back to coordinates or the ProFest map.
        String address = "";
        if (stageMeta != null) {
            address = stageMeta.getStreetAddress() + ", " + stageMeta.getCityLine();
        }

        if (stage != null) {
            listener.onMapRequested(stage.getLabel(), address, stage.resolveCoordinates(stageMeta));
        }
    }

    @Override
    public final Cacheable copy() {
        Database db = DatabaseProvider.getActiveDatabase();
        Cacheable lineupData;

        // With no filter ids, all of the stage's events are loaded. An include filter keeps only
        // the listed event types, and any other filter type excludes them, with idsAsString()
        // supplying the ids. Without a stage, LineupData is loaded from a null query.
        if (stage != null) {
            if (!filterManager.hasEventIds()) {
                lineupData = LineupData.load(EventQueries.getStageEvents(db, stage.getId()), db, true);
            } else {
                if (filterManager.isInclude()) {
                    lineupData = LineupData.load(EventQueries.getStageEventsIncluding(db, stage.getId(), filterManager.idsAsString()), db, true);
                } else {
                    lineupData = LineupData.load(EventQueries.getStageEventsExcluding(db, stage.getId(), filterManager.idsAsString()), db, true);
                }
            }
        } else {
            lineupData = LineupData.load(null, db, true);
        }

        return lineupData;
    }

    @Override
    public final Cacheable merge(Cacheable cacheable) {
        // A null cached value is replaced by a fresh copy(). A non-null value is returned
        // unchanged.
        if (cacheable == null) {
            cacheable = copy();
        }

        return cacheable;
    }

    @Override
    public final void attach(Cacheable cacheable) {

        // Nothing is built while the fragment has no activity, because the adapter, tabs and views
        // all need one.
        if (getActivity() != null) {
            LineupData lineupData = (LineupData) cacheable;

            eventAdapter = new EventListAdapter(lineupData);
            // Like StageActivity.onEventSelected, but the filter ids and the enum name of the
            // filter type come from the filter manager.
            eventAdapter.clickListener = new EventListAdapter.EventClickListener() {
                @Override
                public void onEventClick(long event_id, long artist_id) {
                    if (PreferencesManager.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
                        Intent intent = TourEventDetailActivity.createIntent(getActivity(), artist_id, event_id);
                        startActivity(intent);
                    } else {
                        Intent intent = ArtistDetailActivity.buildIntent(getActivity(), artist_id, event_id, filterManager.eventIds, filterManager.filterType.name());
                        startActivity(intent);
                    }
                }
            };

            eventAdapter.notifyDataSetChanged();

            if (stage != null) {
                List<SortEntry> tabs = new ArrayList<SortEntry>();

                // The schedule tab is always added. The About tab is added only for a non-empty
                // description. sortEntries orders the tabs by the sort order read for each
                // ProfileTab.
                tabs.add(new SortEntry(scheduleLabel, this.getSortOrder(AppPreferences.ProfileTab.STAGE_SCHEDULE)));

                if (stage.description != null && !stage.description.equalsIgnoreCase("")) {
                    String aboutLabel = getResources().getString(AppResources.StringIds.stage_about);
                    tabs.add(new SortEntry(aboutLabel, this.getSortOrder(AppPreferences.ProfileTab.STAGE_ABOUT)));
                }

                sortEntries(tabs);

                ArrayList<String> tabValues = new ArrayList<String>();

                for (SortEntry entry : tabs) {
                    tabValues.add(entry.label);
                }

                populateTabs(tabValues);
            }

            showTab(getString(AppResources.StringIds.stage_detail_opening_tab));

            populateEvents();
        }
    }

    /**
     * Rebuilds the whole schedule list from the adapter's data. It is called from attach and on
     * each spinner selection, and it dismisses the loading dialog when done.
     */
    final void populateEvents() {

        scheduleContainer.removeAllViews();
        DaySeparatorAdapter daySeparatorAdapter = new DaySeparatorAdapter(getActivity());
        EventTimeRenderer eventTimeAdapter = new EventTimeRenderer(getActivity());

        int events = eventAdapter.getData().events.size();

        // With no events, a single empty-state view is shown instead of the list.
        if (events == 0) {
            if (scheduleContainer.getChildCount() == 0) {
                View view = LayoutInflater.from(getActivity()).inflate(AppResources.Layout.profile_detail_empty, null);
                addScheduleView(view);
            }
        } else {
            Event previousEvent = null;
            for (int i = 0; i < events; i++) {
                Event currentEvent = eventAdapter.getEvent(i);
                View currentView = eventAdapter.getView(i, null, scheduleContainer);

                // The item id is stored as the view tag. The click reads it back and looks up the
                // event's artist before calling the listener.
                currentView.setTag(eventAdapter.getItemId(i));

                currentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        long eventId = (Long) view.getTag();
                        long artistId = EventQueries.getArtistIdForEvent(DatabaseProvider.getActiveDatabase(), eventId);
                        listener.onEventSelected(artistId, eventId);
                    }
                });

                // When isSameSection returns true, a day header is added before the event. In both
                // branches, a time row is added only when isEventDifferent reports a change from
                // the previous event, and the first event is compared with null.
                if (daySeparatorAdapter.isSameSection(previousEvent, currentEvent)) {
                    addScheduleView(daySeparatorAdapter.getHeaderView(currentEvent, (View) null));

                    if (EventTimeRenderer.isEventDifferent(previousEvent, currentEvent)) {
                        addScheduleView(eventTimeAdapter.bindEventTime(currentEvent, (View) null));
                    }
                } else {
                    if (EventTimeRenderer.isEventDifferent(previousEvent, currentEvent)) {
                        addScheduleView(eventTimeAdapter.bindEventTime(currentEvent, (View) null));
                    }
                }

                addScheduleView(currentView);
                previousEvent = currentEvent;
            }
        }

        loadingDialog.dismiss();
    }

    @Override
    public final boolean isFullWidthHeader() {
        return false;
    }

    @Override
    public void onClickShare() {
        // Nothing is shared without a stage. Otherwise the native share is followed by an
        // analytics event labelled with the stage name.
        if (stage == null) {
            return;
        }
        new ArtistShareHelper(getActivity()).share(stage);
        AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getString(AppResources.StringIds.analytics_category_stage_sharing), getString(AppResources.StringIds.analytics_action_native_share), stage.getLabel());
    }

    /**
     * Implemented by the hosting activity, here StageActivity, and fetched in onAttach.
     */
    public interface StageListener {
        void onEventSelected(long artist_id, long event_id);

        void onMapRequested(String location, String address, Stage.StageCoordinates coordinates);

        void onClickTickets(String url);
    }
}
