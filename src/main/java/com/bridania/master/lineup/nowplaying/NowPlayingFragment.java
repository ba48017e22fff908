/*
 * Shows the events that are running at the current festival time as a list, sorted by start time.
 * The fragment registers with the model manager under one fixed key and supplies data through the
 * cache-entry methods: copy queries the active database and builds the lineup data, merge ignores
 * what it receives and runs copy again, and attach wraps the result in a new event adapter.
 */
package com.bridania.master.lineup.nowplaying;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.event.EventListAdapter;
import com.bridania.master.lineup.event.LineupData;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventQueries;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.util.TimeUtils;

import java.util.Collections;
import java.util.Comparator;

public class NowPlayingFragment extends BaseListFragment implements Cacheable.CacheEntry {

	private EventListAdapter adapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(
				AppResources.Layout.when_where_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Registers only once the view exists, under a single fixed key shared by every instance.
		ModelManager.getInstance().register("NowPlaying", this);
		
		// Needed so that onCreateOptionsMenu is called and the grid view menu appears.
		setHasOptionsMenu(true);
	}

	@Override
	public Cacheable copy() {
		
		Database db = DatabaseProvider.getActiveDatabase();
		
		long time = TimeUtils.getFestivalTime();
		// Start and end are the same instant, so the query asks for events that are under way at
		// that moment.
		LineupData lineupData = LineupData.load(EventQueries.getCurrentEvents(db, time, time), db, true);
		
		Collections.sort(lineupData.events, new Comparator<Event>() {

			@Override
			public int compare(Event lhs, Event rhs) {
				// Long.compare avoids the overflow a subtraction of two long start times could
				// cause.
				return Long.compare(lhs.getStartTime(), rhs.getStartTime());
			}
		});
		
		return lineupData;
	}

	@Override
	public Cacheable merge(Cacheable freshlyLoadedData) {
		// The freshly loaded data is discarded, and the current events are queried again at the
		// present festival time.
		return copy();
	}

	@Override
	public void attach(Cacheable data) {

		LineupData lineupData = (LineupData) data;
		
		// Each attach builds a new adapter, so nothing from an earlier list is kept.
		adapter = new EventListAdapter(lineupData);
		this.setListAdapter(adapter);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		
		inflater.inflate(AppResources.Menu2.shared_gridview_menu, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// The grid view item is consumed here with no further action, so it does not reach the
		// parent's handler.
		if (item.getItemId() == AppResources.Id.menu_gridview) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
