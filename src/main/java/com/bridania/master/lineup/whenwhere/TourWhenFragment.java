/*
 * Shows a tour schedule as a searchable event list, optionally filtered by event type ids and
 * limited to one schedule day. onViewCreated builds the filter and candidate schedule days from
 * the arguments, then the base class starts the cache load under getCacheKey(). copy() queries the
 * events for the chosen day and filter into a LineupData. attach() shows that data, toggles the
 * empty and search views, and sends debounced search text to a SearchQueryObserver. SearchTask
 * filters events by name on a background thread and reports a new LineupData to a ResultListener,
 * whose implementation repopulates the list through populateList().
 */
package com.bridania.master.lineup.whenwhere;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.Database;
import com.bridania.master.lineup.event.EventListAdapter2;
import com.bridania.master.lineup.event.LineupData;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.rx.searchview.QueryTextObservable;
import com.bridania.master.util.TimeUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TourWhenFragment extends BaseWhenWhereFragment {

    private static final String TAG3 = TourWhenFragment.class.getSimpleName();
	protected ScheduleDayAdapter dayAdapter;
    protected EventTypeFilteringManager eventFilter;
    protected List<ScheduleDay> scheduleDays;
    /**
     * Read from preferences when the fragment is constructed; when false, copy() ignores schedule
     * days and queries across all dates.
     */
    protected boolean useSelectedDay = PreferencesManager.getAppPreferences().isDaySelectionEnabled();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.tour_schedule_list_layout, container, false);
    }

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		Bundle arguments = getArguments();

		long[] ids = arguments.getLongArray("event_type_filter_ids");
		String typeQuery = arguments.getString("event_filter_type");

		eventFilter = new EventTypeFilteringManager(ids, typeQuery);

        // the days these events might fall on
        if (!eventFilter.hasEventIds()) {
            scheduleDays = ScheduleDay.loadWithEvents();
        } else {
            scheduleDays = eventFilter.isInclude() ? ScheduleDay.loadForEventTypes(eventFilter.idsAsString())
                    : ScheduleDay.loadExcludingEventTypes(eventFilter.idsAsString());
        }

        // Both fields must be set before super.onViewCreated, which calls getCacheKey() (reading
        // eventFilter), and the grid menu item later reads filteringManager.
        filteringManager = eventFilter;

		super.onViewCreated(view, savedInstanceState);
        // progressBar is only assigned inside super.onViewCreated, so this check must follow that
        // call; if data is already attached the bar stays hidden.
        if(!loaded) {
            progressBar.setVisibility(View.VISIBLE);
        }
	}

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

    @Override
	public void onResume() {
        super.onResume();
		
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

	@Override
	public final String getCacheKey() {
		// Cached data is kept apart per filter: unfiltered screens share "TourWhen", and filtered
		// ones append the id string.
		return eventFilter.hasEventIds() ? "TourWhen_" + eventFilter.idsAsString() : "TourWhen";
	}

    @Override
    public final Cacheable copy() {
        Database lineupDatabase = DatabaseProvider.getActiveDatabase();

        List<Event> events;
        // This local list hides the scheduleDays field. It holds the day adapter's selected day,
        // or else the first loaded day, and stays empty when day selection is off or no days were
        // loaded.
        List<ScheduleDay> scheduleDays = new ArrayList<>();

        if(useSelectedDay) {
            if (dayAdapter != null) {
                scheduleDays.add(dayAdapter.getSelectedDay());
                new StringBuilder("Days size = ").append(scheduleDays.size());
                new StringBuilder("Selected schedule day = ").append(dayAdapter.getSelectedDay().name);
            } else if (this.scheduleDays.size() > 0) {
                scheduleDays.add(this.scheduleDays.get(0));
            }
        }

        if(eventFilter.hasEventIds()) {
            //eventFilter query
            if(scheduleDays.size() > 0) {
                // Include filters keep events of the listed types and exclude filters drop them,
                // both within the start and end times of the stored day.
                events = eventFilter.isInclude() ? EventQueries.loadIncludingTypes(lineupDatabase, scheduleDays.get(0).startTime, scheduleDays.get(scheduleDays.size() - 1).endTime, eventFilter.idsAsString())
                        : EventQueries.loadExcludingTypes(lineupDatabase, scheduleDays.get(0).startTime, scheduleDays.get(scheduleDays.size() - 1).endTime, eventFilter.idsAsString());
            }
            else {
                events = eventFilter.isInclude() ? EventQueries.loadIncludingTypes(lineupDatabase, eventFilter.idsAsString())
                                                 : EventQueries.loadExcludingTypes(lineupDatabase, eventFilter.idsAsString());
            }
        }
        else {
            //Filter based on if there are days, or not
            //At most one day is stored; the list keeps the range check uniform
            if(scheduleDays.size() > 0) {
                events = EventQueries.loadBetween(lineupDatabase,
                        scheduleDays.get(0).startTime,
                        scheduleDays.get(scheduleDays.size() - 1).endTime);
            }
            else {
                events = EventQueries.loadAll(lineupDatabase);
            }
        }

        // The events and the database are wrapped into the LineupData that attach() and
        // populateList() read.
        LineupData lineupData = LineupData.ofEvents(events, lineupDatabase);

        return lineupData;
    }

    @Override
    public final void attach(Cacheable cached) {
        // Any IllegalStateException raised while updating is printed and swallowed, which leaves
        // the remaining steps undone.
        try {
            FragmentActivity activity = getActivity();

            // getActivity() is null when the fragment is not attached, and then nothing is
            // updated.
            if (activity != null) {
                progressBar.setVisibility(View.GONE);
                loaded = true;

                // The list is built only on the first attach, and the menu is then rebuilt; later
                // calls keep the existing adapter and only wire up search again.
                if (listAdapter == null) {
                    populateList(cached);

                    activity.supportInvalidateOptionsMenu();
                }

                final List<Event> allEvents = ((LineupData) cached).events;
                final SearchView searchView = this.searchView;

                // An empty result shows the empty layout and leaves the search bar's visibility as
                // it was; any events make the search bar visible.
                if(allEvents.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    searchView.setVisibility(View.VISIBLE);
                }

                if(searchView == null) {
                    throw new NullPointerException("view == null");
                } else {
                    QueryTextObservable textObservable = new QueryTextObservable(searchView);
                    // Only text that stays unchanged for 300 ms passes on. It is delivered on the
                    // main thread, together with the full cached event list.
                    textObservable
                            .debounce(300, TimeUnit.MILLISECONDS)
                            .map(CharSequence::toString)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SearchQueryObserver(this, allEvents));
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    final void populateList(Cacheable cached) {
        // A null value leaves the list untouched.
        if (cached != null) {
            LineupData dayVisitData = (LineupData) cached;
            EventListAdapter2 eventListAdapter = new EventListAdapter2(getContext(), dayVisitData, new EventListAdapter2.EventClickListener() {
                @Override
                public void onEventSelected(long eventId, long eventTypeId) {
                    Intent intent = TourEventDetailActivity.createIntent(getActivity(), eventTypeId, eventId, eventFilter.eventIds, eventFilter.filterType.name());
                    startActivity(intent);
                }
            });
            setListAdapter(eventListAdapter);

            // Compares year and day of year in Central time. If today is day 150 and events start on days
            // 148, 150 and 152, the list scrolls to index 1. If no event qualifies, it stays at
            // index 0.
            Calendar todayCentral = TimeUtils.getCentralCalendar();
            // Encodes a date as year*1000 + day of year. Day of year never exceeds 366, so a later
            // year always compares greater: for example Y*1000+365 is below (Y+1)*1000+1.
            int currentDay = todayCentral.get(Calendar.YEAR) * 1000 + todayCentral.get(Calendar.DAY_OF_YEAR);
            List<Event> allEvents = ((LineupData) cached).events;

            //Scrolls to the first event that is not before today (Central time)
            int firstEventIndex = 0;
            for (int i = 0; i < allEvents.size(); i++) {
                Event event = allEvents.get(i);
                Calendar calendarCentral = Calendar.getInstance(TimeZone.getTimeZone("America/Chicago"));
                calendarCentral.setTimeInMillis(event.getTimeMillis());
                int eventDay = calendarCentral.get(Calendar.YEAR) * 1000 + calendarCentral.get(Calendar.DAY_OF_YEAR);

                // Takes the first qualifying index in list order, which is the earliest upcoming
                // event only if the list is sorted by time.
                if (currentDay <= eventDay) {
                    firstEventIndex = i;
                    break;
                }
            }

            getListView().setSelection(firstEventIndex);
        }
    }

    /**
     * doInBackground runs off the main thread and onPostExecute back on it, so the listener is
     * always called on the main thread.
     */
    final static class SearchTask extends AsyncTask {

        private ResultListener callback;
        private String query;
        private List<Event> events;

        public SearchTask(ResultListener callback, String query, List<Event> events) {
            this.callback = callback;
            this.query = query;
            this.events = events;
        }

        public interface ResultListener {
            void onResult(LineupData result);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            List<Event> prunedEvents = new ArrayList<>();

            for (Event event : events) {

                // Case-insensitive substring match on the event name; an empty query matches every
                // event.
                if (event.getName().toLowerCase().contains(query.toLowerCase())) {
                    prunedEvents.add(event);
                }

            }

            // The kept events are rebuilt into LineupData with the active database, the same way
            // copy() builds the full list.
            Database db = DatabaseProvider.getActiveDatabase();
            LineupData prunedData = LineupData.ofEvents(prunedEvents, db);

            return prunedData;
        }

        @Override
        protected final void onPostExecute(Object result) {
            LineupData lineupData = (LineupData) result;
            // With no listener the result is dropped.
            if (callback != null) {
                callback.onResult(lineupData);
            }
        }
    }
}
