/*
 * Lists the event types that have at least one event, sorted by name ignoring case, and opens
 * EventTypeListActivity for the tapped type. The fragment passes itself to ModelManager.load as
 * its cache entry. copy builds the list into the eventTypes field and returns null, merge builds
 * it only if the field is still null, and attach wraps the field in an EventTypeAdapter. The list
 * is shared through that field rather than through the returned Cacheable values.
 */
package com.bridania.master.lineup.event;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.EventType;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class EventTypesFragment extends BaseListFragment implements Cacheable.CacheEntry {

    private static final String TAG = EventTypesFragment.class.getSimpleName();

    private ArrayList<EventType> eventTypes;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.event_types_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ModelManager.getInstance().load(EventTypesFragment.class.getSimpleName(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The id passed on is the row id that the adapter reports for the tapped item.
        startActivity(EventTypeListActivity.createIntent(getActivity(), id));
    }



    @Override
    public Cacheable copy() {
        Database db = DatabaseProvider.getActiveDatabase();

        List<Long> eventTypeIds = EventQueries.getEventTypeIds(db);

        ModelManager modelManager = ModelManager.getInstance();

        final ArrayList<EventType> eventTypes = new ArrayList<>();
        for(Long eventTypeId : eventTypeIds) {

            List<Long> eventIds = EventQueries.getEventIdsForType(db, eventTypeId.longValue());

            // Only event types that have events are listed
            if (eventIds.size() > 0) {
                try {
                    // A type whose model fails to load is skipped after its stack trace is
                    // printed, so the remaining types are still listed.
                    EventType eventType = (EventType) modelManager.getModel(
                            Model.ModelType.EVENT_TYPE,
                            eventTypeId.longValue(),
                            true);

                    eventTypes.add(eventType);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Assigned before sorting; it is the same list object, so the field ends up sorted too.
        this.eventTypes = eventTypes;

        Collections.sort(eventTypes, new Comparator() {
            public int compare(Object obj1, Object obj2) {
                // Lowercasing both names with Locale.US makes the order ignore case: "jazz" sorts
                // before "Rock".
                return ((EventType) obj1).name.toLowerCase(Locale.US).compareTo(((EventType) obj2).name.toLowerCase(Locale.US));
            }
        });

        return null;
    }

    @Override
    public Cacheable merge(Cacheable cacheable) {
        // A list already built by copy is reused rather than read again.
        if (eventTypes == null) {
            copy();
        }

        return null;
    }

    @Override
    public void attach(Cacheable cacheable) {
        try {
            EventTypeAdapter adapter = new EventTypeAdapter(eventTypes);
            getListView().setAdapter(adapter);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }
}
