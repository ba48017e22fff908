/*
 * Lists one artist's events in two sections, upcoming and past, and fills each with its own
 * background query. onViewCreated loads the artist, tracks the screen, puts the artist label in
 * the action bar and starts both loads. loadEvents fetches event ids on an IO thread and keeps
 * only the types the filter allows. It loads those ids into LineupData sorted by start time and
 * hands the result to TourEventsConsumer on the main thread. The filter field is package-visible
 * so EventSelectionListener can forward it.
 */
package com.bridania.master.lineup.event;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.sharing.ArtistShareHelper;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TourEventViewAllFragment extends BaseFragment {

    private Artist artist;
    /**
     * Always -1; the id actually used is read from the arguments.
     */
    protected final long openArtistId;
    /**
     * Built in onViewCreated. Both the background load and EventSelectionListener read it, so it
     * must exist before either runs.
     */
    EventTypeFilteringManager filteringManager;

    public TourEventViewAllFragment() {
        openArtistId = -1;
    }

    public static TourEventViewAllFragment newInstance(long openArtistById,
                                                       long[] eventTypeFilterIds,
                                                       String eventFilterType) {
        TourEventViewAllFragment fragment = new TourEventViewAllFragment();

        Bundle args = new Bundle();
        args.putLong("OPEN_ARTIST_BY_ID", openArtistById);
        args.putLongArray("event_type_filter_ids", eventTypeFilterIds);
        args.putString("event_filter_type", eventFilterType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(AppResources.layout.tour_event_view_all_layout, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);
        setHasOptionsMenu(true);

        long artistId = getArguments().getLong("OPEN_ARTIST_BY_ID");

        long[] eventIds = getArguments().getLongArray("event_type_filter_ids");
        String filterType = getArguments().getString("event_filter_type");
        filteringManager = new EventTypeFilteringManager(eventIds, filterType);

        if (artistId != -1) {
            try {
                artist = (Artist) ModelManager.getInstance().getModel(Model.ModelType.ARTIST, artistId, true);
            } catch (Exception e) {
                e.printStackTrace();
                // After a failed load, both lists are queried with -1.
                artistId = -1;
            }
        }

        // Track screen in Analytics
        String artistLabel = artist != null ? artist.getLabel() : "";
        String analyticsLabel = getString(AppResources.string.analytics_screen_tour_view_all_events, artistLabel);
        AnalyticsManagerVersion4.trackScreen(getContext(), analyticsLabel);

        setActionBarTitle(artistLabel);

        LinearLayout upcomingLayout = v.findViewById(AppResources.id.upcoming_container);
        RecyclerView upcomingRecycler = v.findViewById(AppResources.id.upcoming_recycler_view);
        LinearLayout pastLayout = v.findViewById(AppResources.id.past_container);
        RecyclerView pastRecycler = v.findViewById(AppResources.id.past_recycler_view);

        // The two loads run independently, so either section may fill first.
        loadEvents(artistId, upcomingLayout, upcomingRecycler, true);
        loadEvents(artistId, pastLayout, pastRecycler, false);
    }

    private void loadEvents(final long finalArtistId,
                            final LinearLayout parentLayout,
                            final RecyclerView recyclerView,
                            final boolean isUpcoming) {

        Observable.fromCallable(() -> {
            LineupData lineupData = new LineupData();
            try {
                List<Long> eventIdList = new ArrayList<>();
                List<Long> newEventIdList;

                if (isUpcoming) {
                    newEventIdList =
                            EventQueries.getUpcomingEventIds(DatabaseProvider.getActiveDatabase(), finalArtistId);
                } else {
                    newEventIdList =
                            EventQueries.getPastEventIds(DatabaseProvider.getActiveDatabase(), finalArtistId);
                }

                for (Long l : newEventIdList) {
                    long idValue = l;
                    Event event = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, idValue, true);
                    // When the filter has ids, events whose type it does not include are dropped.
                    // With no ids, every event is kept. Each event is loaded one at a time just to
                    // read its type.
                    if (filteringManager.hasEventIds() && !filteringManager.includesEvent(event.getEventTypeId())) {
                        continue;
                    }
                    eventIdList.add(idValue);
                }
                lineupData = LineupData.load(eventIdList, DatabaseProvider.getActiveDatabase());

                // Sorts ascending by start time, so start times 300, 100 and 200 come out as 100,
                // 200 and 300.
                Collections.sort(lineupData.events, new Comparator<Event>() {
                    @Override
                    public int compare(Event o1, Event o2) {
                        return Long.compare(o1.getStartTime(), o2.getStartTime());
                    }
                });

            } catch (Exception e) {
                // The failure is printed and whatever LineupData exists is still emitted, a fresh
                // one if the load did not complete, so the consumer runs either way.
                e.printStackTrace();
            }
            return lineupData;
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new TourEventsConsumer(this, parentLayout, recyclerView));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(AppResources.menu.share_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == AppResources.id.menu_share) {
            onClickShare();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void onClickShare() {
        // Shares the artist, which is null when it could not be loaded.
        new ArtistShareHelper(getActivity()).share(this.artist);
    }

    @Override
    public final boolean shouldHideMiniPlayer(){
        return false;
    }

}
