/*
 * Builds the list of every event type in the active database, sorted by name, and keeps it as
 * cache data for a subclass. copy() does the database work and stores its result in the data
 * field. merge() reuses that result, running copy() first if nothing has been loaded yet, and
 * returns a fresh list.
 */
package com.bridania.master.lineup.lineup;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.Category;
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

public abstract class EventTypeLoader implements Cacheable.CacheEntry {

    /**
     * Holds the last result of copy(); it is null until copy() has run once, which is what merge()
     * checks.
     */
    protected EventTypeData data;

    @Override
    public Cacheable copy() {
        EventTypeData data = new EventTypeData();

        Database db = DatabaseProvider.getActiveDatabase();
        ModelManager modelManager = ModelManager.getInstance();
        List<Long> eventTypeIds = EventQueries.getEventTypeIds(db);

        // Ids are used in query order; an event type whose model fails to load is logged and left
        // out, so the list can be shorter than the id list.
        for(long eventTypeId : eventTypeIds) {
            EventType eventType = null;

            try {
                eventType = (EventType) modelManager.getModel(Model.ModelType.EVENT_TYPE, eventTypeId, true);
                data.eventTypes.add(eventType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //Sort
        Collections.sort(data.eventTypes, new Comparator<Category>() {
            @Override
            public int compare(Category category, Category t1) {
                // Names are lowercased with Locale.US, so "Jazz" and "jazz" compare equal and
                // "Blues" sorts before "rock".
                return category.getName().toLowerCase(Locale.US)
                        .compareTo(t1.getName().toLowerCase(Locale.US));
            }
        });

        this.data = data;
        return data;
    }

    @Override
    public final Cacheable merge(Cacheable cachedData) {
        EventTypeData merged = new EventTypeData();

        // The cachedData argument is not read; the result comes only from this.data.
        if (data == null) {
            copy();
        }

        // The new list is separate but holds the same Category objects as this.data.
        for (Category eventTypeInDatabase : this.data.eventTypes) {
            merged.eventTypes.add(eventTypeInDatabase);
        }

        return merged;
    }

    public final static class EventTypeData implements Cacheable {

        final List<Category> eventTypes = new ArrayList<>();
    }
}
