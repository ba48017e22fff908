/*
 * Lists the events for the When tab. copy builds the data from the active database, and attach
 * shows it. getCacheKey names that data, and the key includes the filter ids, so lists with
 * different filters get different keys. The filter picks one of three queries: types to include,
 * types to exclude, or all events.
 */
package com.bridania.master.lineup.whenwhere;

import android.os.Bundle;
import android.view.View;

import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.event.DaySeparatorAdapter;
import com.bridania.master.lineup.event.EventListAdapter;
import com.bridania.master.lineup.event.EventTimeRenderer;
import com.bridania.master.lineup.event.LineupData;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventQueries;
import com.bridania.master.modelcore.cache.Cacheable;

import java.util.ArrayList;
import java.util.List;

/**
 * The "When" tab: every event by start time, under day and time headers, narrowed by the event
 * type filter of the arguments.
 */
public class WhenFragment extends BaseWhenWhereFragment {

    /**
     * Only event_type_filter_ids is set here, so event_filter_type is absent and onViewCreated
     * passes null for it to the filtering manager.
     */
    public static WhenFragment newInstance(long[] eventTypeIds) {
        WhenFragment fragment = new WhenFragment();
        Bundle arguments = new Bundle();
        arguments.putLongArray("event_type_filter_ids", eventTypeIds);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        filteringManager = new EventTypeFilteringManager(arguments.getLongArray("event_type_filter_ids"), arguments.getString("event_filter_type"));

        // Must run after filteringManager is set: super starts the load, which reads it.
        super.onViewCreated(view, savedInstanceState);
        // This list has no search.
        searchView.setVisibility(View.GONE);
        // The progress bar shows only until data has been attached, because attach sets loaded to
        // true.
        if (!loaded) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getCacheKey() {
        // Without filter ids the key is plain "When", shared by every unfiltered instance.
        return filteringManager.hasEventIds() ? "When_" + filteringManager.idsAsString() : "When";
    }

    @Override
    public Cacheable copy() {
        Database database = DatabaseProvider.getActiveDatabase();

        List<Event> events;
        if (filteringManager.hasEventIds()) {
            // isInclude decides whether the ids name the event types to keep or the types to leave
            // out.
            events = filteringManager.isInclude() ? EventQueries.loadIncludingTypes(database, filteringManager.idsAsString())
                    : EventQueries.loadExcludingTypes(database, filteringManager.idsAsString());
        } else {
            events = EventQueries.loadAll(database);
        }

        // Returns a LineupData, the type attach casts the cached value back to.
        return LineupData.ofEvents(events, database);
    }

    @Override
    public void attach(Cacheable cached) {
        // A null activity means the fragment is detached, and the result is dropped.
        if (getActivity() == null) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        // Set before the list is built, so a later onViewCreated, with the view rebuilt, does not
        // show the spinner again.
        loaded = true;

        LineupData data = (LineupData) cached;
        // An empty result shows the empty layout, and the adapter is still set, with no rows.
        emptyLayout.setVisibility(data.events.isEmpty() ? View.VISIBLE : View.GONE);

        // Day headers and start-time headers are the two section handlers laid over the event
        // rows.
        List<SectionedAdapter.SectionHandler<Event>> sections = new ArrayList<>();
        sections.add(new DaySeparatorAdapter(getActivity()));
        sections.add(new EventTimeRenderer<Event>(getActivity()));
        setListAdapter(new SectionedAdapter<Event>(new EventListAdapter(data), sections));
    }
}
