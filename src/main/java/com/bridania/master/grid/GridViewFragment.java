/*
 * Builds the timetable grid for one schedule day. onCreate reads the mode, the day and an optional
 * event-type filter from the arguments. onCreateView then picks the event ids for that mode, loads
 * their lineup data, orders it and hands it to GridLayoutBuilder, which fills the stage column,
 * the grid body, the time labels and the event cells. Clicking a stage opens StageActivity with
 * the filter, and clicking an event resolves its artist and passes both ids to the host through
 * OnEventClickListener. Finally the custom scroll views are linked so the grid, the stage column
 * and the time header follow each other.
 */
package com.bridania.master.grid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.saves.ScheduledEvent;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.discover.nowandnext.NowAndNextListAdapter;
import com.bridania.master.lineup.event.LineupData;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.util.BundleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GridViewFragment extends BaseFragment {

    private static final String logTag = GridViewFragment.class.getSimpleName();

    /**
     * Copied from the arguments in onCreate. It is -1 when missing, which onCreateView handles the
     * same way as mode 20.
     */
    protected int gridMode;

    protected ScheduleDay day;
    protected EventTypeFilteringManager filteringManager;
    protected GridViewFragment.OnEventClickListener eventListener;
    
    /**
     * The day travels as a Parcelable argument, so the fragment can be recreated from its
     * arguments alone.
     */
    public static GridViewFragment newInstance(int gridMode, ScheduleDay day) {
        GridViewFragment frag = new GridViewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("grid_mode", gridMode);
        bundle.putParcelable("day", day);
        frag.setArguments(bundle);
        return frag;
    }

    /**
     * Builds the plain fragment first, then adds the filter to its existing arguments bundle.
     */
    public static GridViewFragment newInstance(int gridMode, ScheduleDay day, long[] eventTypeFilterIds, String eventFilterType) {
        GridViewFragment fragment = GridViewFragment.newInstance(gridMode, day);
        fragment.getArguments().putLongArray("event_type_filter_ids", eventTypeFilterIds);
        fragment.getArguments().putString("event_filter_type", eventFilterType);
        return fragment;
    }

    /**
     * Receives the clicked event id together with the artist id, which has already been resolved
     * from the event model.
     */
    public interface OnEventClickListener {
        void onEventClick(long eventId, long artistId);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Resolved on attach through BaseFragment's getCallback. The event click handler in
        // onCreateView calls it.
        eventListener = getCallback(OnEventClickListener.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gridMode = BundleUtils.getOrDefault("grid_mode", -1, getArguments());
        day = BundleUtils.getRequired("day", getArguments());
     
        long[] eventIds = getArguments().getLongArray("event_type_filter_ids");
        String filterType = getArguments().getString("event_filter_type");
        // Without filter arguments, both values are null, as for fragments made by the
        // two-argument factory.
        filteringManager = new EventTypeFilteringManager(eventIds, filterType);
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {

        Database appDatabase = DatabaseProvider.getActiveDatabase();
        Database userDatabase = DatabaseProvider.getUserDatabase();

        // The scheduled ids are queried in every mode, but only mode 10 uses the result, to choose
        // the placeholder layout.
        List<Long> filteredEventList = ScheduledEvent.getScheduledIdsInRange(userDatabase, appDatabase, day.startTime, day.endTime);

        final View view;
        // In mode 10 with nothing scheduled for the day, the placeholder is shown and no grid is
        // built. Every other mode gets the grid layout, even when it has no events.
        if (filteredEventList.size() <= 0 && gridMode == 10) {
            view = inflator.inflate(AppResources.Layout.lineup_nothing_here, container, false);                                     // load no events
            view.setTag(day);
        } else {
            view = inflator.inflate(AppResources.Layout.grid_view_activity, container, false);   // else if events, inflate the grid layout
            view.setTag(day);
            // Reads the day back from the view tag, so it is the same object as day.
            final ScheduleDay tag = (ScheduleDay) view.getTag();

            Database aDatabase = DatabaseProvider.getActiveDatabase();
            Database uDatabase = DatabaseProvider.getUserDatabase();
            final long start = tag.startTime;
            final long end = tag.endTime;

            List<Long> eventList = new ArrayList<Long>();

            // Mode 10 runs the scheduled-id query again. Modes 20 and -1 query the day's range
            // with the include or exclude filter. Mode 30 takes the ids held by a new
            // NowAndNextListAdapter. Any other mode leaves the list empty, so no grid content is
            // built.
            if (gridMode == 10) {
                eventList = ScheduledEvent.getScheduledIdsInRange(uDatabase, aDatabase, start, end);
            } else if (gridMode == 20 || gridMode == -1) {
                if (filteringManager.hasEventIds()) {
                    if (filteringManager.isInclude()) {
                        eventList = EventQueries.getEventsInRangeIncluding(aDatabase, start, end, filteringManager.idsAsString());
                    } else {
                        eventList = EventQueries.getEventsInRangeExcluding(aDatabase, start, end, filteringManager.idsAsString());
                    }
                } else {
                    eventList = EventQueries.getEventsInRange(aDatabase, start, end);
                }
            } else if (gridMode == 30) {
                eventList = new NowAndNextListAdapter().ids;
            }

            // LineupData is loaded before the size check, so it is loaded even for an empty list.
            LineupData lineupData = LineupData.load(eventList, aDatabase);

            if (eventList.size() > 0) {

                // Mode 10 keeps the order LineupData returns, while the other modes are sorted
                // here.
                if (gridMode == 20 || gridMode == -1 || gridMode == 30) {
                    // sort by stage order, then by start time
                    Collections.sort(lineupData.events, new Comparator<Event>() {
                        @Override
                        public int compare(Event lhs, Event rhs) {
                            // Stage order wins first. For example, stages with order 1 and 3 give
                            // -2, so the first event sorts earlier whatever the start times, and
                            // equal orders fall through to start time. If either stage lookup
                            // throws, the error is printed and only start time decides.
                            try {
                                Stage lhsStage = (Stage) ModelManager.getInstance().getModel(Model.ModelType.STAGE, lhs.getStageId(), true);
                                Stage rhsStage = (Stage) ModelManager.getInstance().getModel(Model.ModelType.STAGE, rhs.getStageId(), true);
                                int order = (int) (lhsStage.order - rhsStage.order);
                                if (order != 0) {
                                    return order;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return Long.compare(lhs.getStartTime(), rhs.getStartTime());
                        }
                    });
                }

                GridLayoutBuilder builder = new GridLayoutBuilder(getActivity(), lineupData, start, end, gridMode, new GridLayoutBuilder.Listener() {
                    @Override
                    public void onStageClick(long id) {
                        // The stage screen gets the same filter extras the fragment was created
                        // with.
                        Intent stageIntent = new Intent(getActivity(), StageActivity.class);
                        stageIntent.putExtra("StageId", id);
                        stageIntent.putExtra("event_type_filter_ids", filteringManager.eventIds);
                        stageIntent.putExtra("event_filter_type", filteringManager.filterType.name());
                        startActivity(stageIntent);
                    }

                    @Override
                    public void onEventClick(long id) {
                        // The event model is looked up only to get its artist id. If that fails,
                        // the error is printed and the click is dropped.
                        try {
                            Event event = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, id, true);
                            eventListener.onEventClick(id, event.getArtistId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                });

                RelativeLayout sideLayout = (RelativeLayout) view.findViewById(AppResources.Id.sideLayout);
                builder.buildSideLayout(sideLayout);

                RelativeLayout grid = (RelativeLayout) view.findViewById(AppResources.Id.relativeLayoutGrid);
                RelativeLayout timeLabels = (RelativeLayout) view.findViewById(AppResources.Id.relativeLayoutTime);
                builder.buildGrid(grid);

                List<TextView> timeLabelViews = new ArrayList<TextView>();
                // Each child of the time row must be a RelativeLayout whose second child is the
                // label TextView, or the casts throw.
                for (int i=0;i < timeLabels.getChildCount(); i++) {
                    RelativeLayout sub = (RelativeLayout) timeLabels.getChildAt(i);
                    TextView child = (TextView) sub.getChildAt(1);
                    timeLabelViews.add(child);
                }

                builder.buildTimeLabels(timeLabelViews);
                builder.buildGridEvents(grid);

                final VertExtScrollView vertRightScroll = (VertExtScrollView) view.findViewById(AppResources.Id.vertRightSv);
                final HorizExtScrollView horizRightScroll = (HorizExtScrollView) view.findViewById(AppResources.Id.horizRightSv);

                final VertExtScrollView leftScroll = (VertExtScrollView) view.findViewById(AppResources.Id.leftScrollView);
                final HorizontalScrollView topScroll = (HorizontalScrollView) view.findViewById(AppResources.Id.topScrollView);

                // keeps the grid, the time header and the stage column scrolled together
                ScrollViewListener scrollViewListener = new ScrollViewListener() {
                    @Override
                    public void onScrollChanged(HorizExtScrollView scrollView, int x, int y) {
                        // Calling scrollTo on the partner fires the partner's own onScrollChanged,
                        // which asks this view to move to the position it already holds.
                        // View.scrollTo reports nothing when the position is unchanged, so the
                        // echo ends there.
                        if (scrollView == horizRightScroll) {
                            topScroll.scrollTo(x, y);
                        } else if (scrollView == topScroll) {
                            horizRightScroll.scrollTo(x, y);
                        }
                    }

                    @Override
                    public void onScrollChanged(VertExtScrollView scrollView, int x, int y) {
                        // Vertical scrolling of the grid body moves the stage column on the left,
                        // and scrolling the stage column moves the grid body.
                        if (scrollView == vertRightScroll) {
                            leftScroll.scrollTo(x, y);
                        } else if (scrollView == leftScroll) {
                            vertRightScroll.scrollTo(x, y);
                        }
                    }

                };


                // Only these three views report scrolling. topScroll is a plain
                // HorizontalScrollView and follows the horizontal grid scroll.
                vertRightScroll.setScrollViewListener(scrollViewListener);
                horizRightScroll.setScrollViewListener(scrollViewListener);
                leftScroll.setScrollViewListener(scrollViewListener);

                topScroll.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent motionEvent) {
                        // Returning false leaves each touch to the header's own scroll handling.
                        return false;
                    }
                });


                new StringBuilder().append(tag.name).append(" stage layout child count: ").append(sideLayout.getChildCount());
            }
        }


        // The view is returned tagged with its day in both branches.
        return view;
    }

    @Override
    public final boolean isSearchEnabled() {
        return false;
    }
    

}
