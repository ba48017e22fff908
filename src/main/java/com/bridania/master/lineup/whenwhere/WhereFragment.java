/*
 * Lists the stages for the Where tab. onViewCreated builds the event type filter from the
 * arguments before the base class starts loading. copy then builds a StageList, which is cached
 * under getCacheKey, and attach shows it once built. The loaded flag, set in attach, decides
 * whether the progress bar appears when the view is made again.
 */
package com.bridania.master.lineup.whenwhere;

import android.os.Bundle;
import android.view.View;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.stage.StageList;
import com.bridania.master.lineup.stage.StageListAdapter;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Where" tab: the stages, by name or by their order as the app is set up. With an event type
 * filter in the arguments, only stages with events that pass it are listed.
 */
public class WhereFragment extends BaseWhenWhereFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // The filter is rebuilt from the arguments on every view creation, so it always matches
        // the ids and filter type the fragment was created with.
        filteringManager = new EventTypeFilteringManager(arguments.getLongArray("event_type_filter_ids"), arguments.getString("event_filter_type"));

        // Must run after filteringManager is set: super starts the load, which reads it.
        super.onViewCreated(view, savedInstanceState);
        // This list has no search.
        searchView.setVisibility(View.GONE);
        // When the list was already attached, loaded stays true and the spinner stays hidden.
        if (!loaded) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public String getCacheKey() {
        // Each set of filter ids gets its own key, so the list built for one filter is never
        // served for the unfiltered tab or for another filter.
        return filteringManager.hasEventIds() ? "Where_" + filteringManager.idsAsString() : "Where";
    }

    @Override
    public Cacheable copy() {
        Database database = DatabaseProvider.getActiveDatabase();

        // The preference chooses name order or stored stage order. Filtering only drops stages, so
        // the result keeps that order.
        List<Stage> stages = PreferencesManager.getAppPreferences().isSortStagesAlphabetically() ? Stage.getAllSortedByName() : Stage.getAll();

        StageList list = new StageList();
        if (filteringManager.hasEventIds()) {
            list.stages = new ArrayList<>();
            for (Stage stage : stages) {
                // isInclude decides whether a stage needs an event of a listed type or an event of
                // any other type. This runs one query per stage.
                List<Long> events = filteringManager.isInclude() ? EventQueries.getStageEventsIncluding(database, stage.getId(), filteringManager.idsAsString())
                        : EventQueries.getStageEventsExcluding(database, stage.getId(), filteringManager.idsAsString());
                if (!events.isEmpty()) {
                    list.stages.add(stage);
                }
            }
        } else {
            list.stages = stages;
        }
        return list;
    }

    @Override
    public void attach(Cacheable cached) {
        // attach can arrive after the fragment has left its activity, and then there is no context
        // for the adapter.
        if (getActivity() == null) {
            return;
        }

        progressBar.setVisibility(View.GONE);
        loaded = true;

        StageList list = (StageList) cached;
        // An empty list, such as when no stage has an event that passes the filter, shows the
        // empty layout.
        emptyLayout.setVisibility(list.stages.isEmpty() ? View.VISIBLE : View.GONE);
        setListAdapter(new StageListAdapter(getActivity(), list, filteringManager));
    }
}
