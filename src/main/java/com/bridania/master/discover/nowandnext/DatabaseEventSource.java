/*
 * Event source backed by the active database. loadEvents selects the events inside the current
 * time window, and isFinished checks whether the loaded list still fits that window, which lets
 * the pager adapter skip a reload. Both methods work on the events list kept by EventSource, whose
 * constructor fills it by calling loadEvents.
 */
package com.bridania.master.discover.nowandnext;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.Event;
import com.bridania.master.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class DatabaseEventSource extends EventSource {
    private static final String TAG = DatabaseEventSource.class.getSimpleName();

    public DatabaseEventSource() {
        super();
    }

    @Override
    public final List<Event> loadEvents() {

        List<Event> events;
        try {
            Database db = DatabaseProvider.getActiveDatabase();

            long nowMillis = TimeUtils.getFestivalTime();
            long windowEnd = getWindowEnd();
            // Matches events that start in the window, end in the window, or are running now. With
            // now 1000 and window end 4600, events from 4000 to 5000 and from 500 to 2000 are
            // kept, and one starting at 5000 is not.
            Cursor cursor = db.rawQuery("SELECT * FROM Events WHERE "
                    + "(StartTime >= " + nowMillis + " AND StartTime < " + windowEnd + ")"
                    + " OR "
                    + "(EndTime >= " + nowMillis + " AND EndTime < " + windowEnd + ")"
                    + " OR "
                    + "(EndTime >= " + nowMillis + " AND StartTime <= " + nowMillis + ")"
                    + " ORDER BY StartTime ASC, EventTitle ASC");

            events = new ArrayList<Event>();

            try {
                if (cursor.moveToFirst()) {
                    do {
                        Event evt = (Event) Event.CURSOR_PARSER.fromCursor(cursor);
                        if (evt != null) {
                            events.add(evt);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                //error moving cursor
            } finally {
                cursor.close();
            }
        } catch (IllegalStateException e) {
            // An IllegalStateException anywhere in getting the database or running the query
            // yields an empty list, which isFinished treats as stale, so the next refresh loads
            // again.
            events = new ArrayList<Event>();
        }

        return events;
    }

    @Override
    public final boolean isFinished() {

        // An empty list does not count as finished, so it is loaded again.
        boolean completed = !events.isEmpty();

        for (int i = 0; i < events.size(); i++) {
            Event evt = events.get(i);

            // an event that is already over or starts after the window makes the list stale
            if ((evt.getStartTime() < TimeUtils.getFestivalTime() && evt.getEndTime() < TimeUtils.getFestivalTime())
                || (evt.getStartTime() > getWindowEnd())) {

                completed = false;
                break;
            }
        }

        return completed;
    }
}
