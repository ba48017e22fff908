/*
 * Shows a day-by-day event grid: the activity works out which schedule days to offer, lets the
 * user pick one from a spinner in the action bar, and swaps in one GridViewFragment per day. The
 * intent carries the grid mode and an optional event-type filter. onCreate turns these into the
 * day list, and onCreateOptionsMenu later builds the spinner from that list or shows a placeholder
 * when the list is empty. The filter is passed on to each day fragment and to the artist detail
 * screen, which opens when the fragment reports an event click.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.general.NothingHereYetFragment;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.whenwhere.ScheduleDayAdapter;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives event clicks from the hosted day fragment. Most fields below are filled in onCreate or
 * onCreateOptionsMenu, so they are null before those run.
 */
public class GridViewActivity extends BaseActivity implements GridViewFragment.OnEventClickListener {
    private static final String logTag = GridViewActivity.class.getSimpleName();

    protected ScheduleDayAdapter mDayAdapter;
    protected Spinner filterSpinner;

    protected GridViewFragment gridFragment;

    /**
     * Read from the "grid_mode" extra, with -1 when the extra is absent, and handed unchanged to
     * every day fragment.
     */
    protected int gridMode;
    protected List<ScheduleDay> days;
    protected Parcelable savedSpinnerState;
    protected EventTypeFilteringManager filteringManager;

    /**
     * The activity class is resolved by the name held in a string resource rather than named here,
     * so the launched screen is whichever class that resource names. The mode travels as an int
     * extra.
     */
    public static Intent createIntent(Context context, int mode){
        Class c = ClassFinder.findClass(context, context.getString(AppResources.StringIds.launch_grid_view_activity));
        Intent i = new Intent(context, c);
        i.putExtra("grid_mode", mode);
        return i;
    }

    public static Intent createFilteredIntent(Context context, long[] eventIds, String filterType) {
        // Always mode 20. The filter extras are only added for a non-empty id array, so null or an
        // empty array gives an unfiltered grid.
        Intent intent = GridViewActivity.createIntent(context, 20);
        if (eventIds != null && eventIds.length > 0) {
            intent.putExtra("event_type_filter_ids", eventIds);
            intent.putExtra("event_filter_type", filterType);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(AppResources.Layout.grid_view_activity_layout);

        setDrawersEnabled(false);

        setTitle(AppResources.StringIds.grid_view);

        long[] eventTypeIds = getIntent().getLongArrayExtra("event_type_filter_ids");
        String filterType = getIntent().getStringExtra("event_filter_type");
        // Both extras may be null. The manager decides below whether a filter is active and
        // whether it includes or excludes the listed types.
        filteringManager = new EventTypeFilteringManager(eventTypeIds, filterType);

        if (filteringManager.hasEventIds()){
            if (filteringManager.isInclude()) {
                days = ScheduleDay.loadForEventTypes(filteringManager.idsAsString());
            } else {
                days = ScheduleDay.loadExcludingEventTypes(filteringManager.idsAsString());
            }
        } else {
            days = ScheduleDay.loadWithEvents();
        }

        // Read after the filtered day list is built, so in mode 30 that filtered list is thrown
        // away and replaced below.
        gridMode = BundleUtils.getOrDefault("grid_mode", -1, getIntent().getExtras());
        // mode 30 only keeps the days that are running right now
        if (gridMode == 30) {
            days = new ArrayList<ScheduleDay>();
            List<ScheduleDay> allDays = ScheduleDay.loadWithEvents();

            for (ScheduleDay day : allDays) {
                // Both bounds are strict. For a day from 1000 to 2000, a festival time of 1500
                // keeps the day, while exactly 2000 drops it. This list ignores the event-type
                // filter.
                if (TimeUtils.getFestivalTime() > day.startTime && TimeUtils.getFestivalTime() < day.endTime) {
                    days.add(day);
                }
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // With no days there is nothing to put in the spinner, so the placeholder fragment is
        // added instead and no menu items are inflated.
        if (days.size() == 0) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // The tag lookup stops a second placeholder from being added when the menu is built
            // again.
            if (fragmentManager.findFragmentByTag("nothing_here") == null) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                Fragment fragment = Fragment.instantiate(this, NothingHereYetFragment.class.getName());
                ft.add(AppResources.Id.content_frame, fragment, "nothing_here");
                ft.commit();
            }
        } else {
            getMenuInflater().inflate(AppResources.Menu2.spinner_menu, menu);
            MenuItem spinnerItem = menu.findItem(AppResources.Id.menu_spinner);
            // The spinner is the action view of the inflated menu item, so it exists only after
            // the menu has been created.
            filterSpinner = (Spinner) MenuItemCompat.getActionView(spinnerItem);
            ViewUtils.tintSpinner(filterSpinner, getResources());

            mDayAdapter = new ScheduleDayAdapter(this, days);
            filterSpinner.setAdapter(mDayAdapter);

            if (savedSpinnerState != null) {
                filterSpinner.onRestoreInstanceState(savedSpinnerState);
            }

            // Attaching the listener and showing the first day both run later on the main thread,
            // after onCreateOptionsMenu has returned.
            filterSpinner.post(new Runnable() {
                public void run() {
                    filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            ScheduleDay day = (ScheduleDay) parent.getItemAtPosition(position);
                            showDay(day);
                            // The chosen index is stored in the adapter's selectedPosition field
                            // after the day is shown.
                            mDayAdapter.selectedPosition = position;
                        }

                        public void onNothingSelected(AdapterView<?> arg0) {}
                    });

                    // days.get(0) cannot fail here because this branch only runs for a non-empty
                    // list.
                    showDay(days.get(0));
                }
            });

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up button closes this screen rather than starting a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onEventClick(long eventId, long artistId) {
        // Forwards the same filter ids and filter type that this activity was started with.
        startActivity(ArtistDetailActivity.buildIntent(this, artistId, eventId, filteringManager.eventIds, filteringManager.filterType.name()));
    }

    /**
     * Fragments are tagged with the day's hash code, so picking a day again reuses the fragment
     * found under that tag instead of building a new one.
     */
    protected final void showDay(ScheduleDay day) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        String tag = Integer.toString(day.hashCode());
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        GridViewFragment fragment = (GridViewFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            // The filtered factory is only used when ids exist, so a fragment in an unfiltered
            // grid gets no filter arguments.
            if (filteringManager.hasEventIds()) {
                fragment = GridViewFragment.newInstance(gridMode, day, filteringManager.eventIds, filteringManager.filterType.name());
            } else {
                fragment = GridViewFragment.newInstance(gridMode, day);
            }
            transaction.replace(AppResources.Id.content_frame, fragment, tag);
        } else if(fragment == gridFragment){
            return;
        }

        gridFragment = fragment;

        transaction.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including returns from screens opened from this one.
        AnalyticsManagerVersion4.trackScreen(this, getString(AppResources.StringIds.analytics_screen_grid_view));
    }
}
