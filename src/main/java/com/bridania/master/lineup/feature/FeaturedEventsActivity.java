/*
 * Shows the featured events in a list and opens an artist's detail screen when a row is tapped.
 * Each resume asks ModelManager to load data under the "FeaturedEvents" key, with this activity as
 * the cache entry. copy() builds the data by resolving every featured event and passing their
 * event ids to LineupData.load. merge() keeps the incoming value unchanged, and attach() wraps it
 * in an EventListAdapter on the list view. onCreate must have found the list view before attach
 * runs.
 */
package com.bridania.master.lineup.feature;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.EventListAdapter;
import com.bridania.master.lineup.event.LineupData;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.FeaturedEvent;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

public class FeaturedEventsActivity extends BaseActivity implements Cacheable.CacheEntry {
    //member vars
    private ListView listView;
    /**
     * Null until the first data arrives; each attach replaces it with a new adapter.
     */
    private EventListAdapter adapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.featured_events_activity);
        setDrawersEnabled(false);

        //get the views

        listView = (ListView) findViewById(AppResources.Id.featured_events_activity_list_view);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the list is rebuilt each time the screen returns; this
        // activity's copy, merge and attach supply and show the data for the key.
        ModelManager.getInstance().loadData("FeaturedEvents", this);
    }

    @Override
    public void onClickTickets(View view) {
        startActivity(WebActivity.createIntent(this, PreferencesManager.getAppPreferences().getTicketsUrl(), getString(AppResources.StringIds.tickets_title)));
    }

    @Override
    public final Cacheable copy() {
        // The list named artists collects each featured event's eventId, in the order getAll
        // returns them.
        List<FeaturedEvent> eventIds = FeaturedEvent.getAll();
        List<Long> artists = new ArrayList<Long>();
        for(FeaturedEvent event: eventIds){
            try {
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("sort order");
                stringBuilder.append(event.sortOrder);
                // resolve the event so it gets cached
                ((Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, event.eventId, true)).resolve();
            } catch (Exception e) {
                // A failure to resolve one event is only printed; its id is still added below.
                e.printStackTrace();
            }
            artists.add(event.eventId);
        }

        // Reads from whichever database is active at the moment of the call.
        return LineupData.load(artists, DatabaseProvider.getActiveDatabase(), false);
    }

    @Override
    public final Cacheable merge(Cacheable var) {
        // Returns the incoming data unchanged, so the result of copy() is used as is.
        return var;
    }

    @Override
    public final void attach(Cacheable incoming) {
        final LineupData data = (LineupData)incoming;

        adapter = new EventListAdapter(data);
        adapter.notifyDataSetChanged();
        //set on item click listener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Database db = DatabaseProvider.getActiveDatabase();
                // The row id l is taken as an event id and used to look up its artist, whose
                // detail screen is then opened.
                Intent intent = ArtistDetailActivity.buildIntent(FeaturedEventsActivity.this, EventQueries.findArtistForEvent(db, l));

                startActivity(intent);
            }
        });
        // set adapter
        listView.setAdapter(adapter);
    }

}
