/*
 * Keeps the featured events list: each row of FeaturedEvents names an event by EventId and gives
 * its position. getAll reads every row through the shared TABLE, ordered by SortOrder.
 * FeaturedEventTable.fromCursor turns each row into an object. Only the ids are held here; the
 * event's own data is not loaded.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * An event picked for the featured list, at a place in its order. It is read through its table
 * only and has no model type of its own.
 */
public class FeaturedEvent extends Model {

    private long id;
    public long eventId;
    public long sortOrder;

    private FeaturedEvent() {
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final ModelType getModelType() {
        return null;
    }

    /**
     * Every featured event, in sort order.
     */
    public static List<FeaturedEvent> getAll() {
        // An empty table yields an empty list, not null.
        final List<FeaturedEvent> featured = new ArrayList<>();
        // Ordering comes from the SortOrder ASC clause; rows with equal SortOrder come back in
        // whatever order the database returns them.
        final Cursor c = DatabaseProvider.getActiveDatabase().query(TABLE.getTableName(), null, null, null, "SortOrder ASC");
        try {
            while (c.moveToNext()) {
                // The cast holds because TABLE is a FeaturedEventTable, whose fromCursor always
                // builds a FeaturedEvent.
                featured.add((FeaturedEvent) TABLE.fromCursor(c));
            }
        } finally {
            // In finally so the cursor is closed even if reading a row throws.
            c.close();
        }
        return featured;
    }

    private static final class FeaturedEventTable extends ModelTable {

        private FeaturedEventTable() {
            addColumn("FeaturedEventId", new IntegerColumn("FeaturedEventId"));
            addColumn("EventId", new IntegerColumn("EventId"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS FeaturedEvents(FeaturedEventId INTEGER PRIMARY KEY,EventId INTEGER,SortOrder INTEGER)";
        }

        @Override
        public String getIdColumn() {
            return "FeaturedEventId";
        }

        @Override
        public ModelType getModelType() {
            return null;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("FeaturedEvents");
        }

        @Override
        public String getTableName() {
            return "FeaturedEvents";
        }

        @Override
        public Model fromCursor(Cursor c) {
            final FeaturedEvent featured = new FeaturedEvent();

            featured.id = getLong(c, "FeaturedEventId");
            // EventId is the featured event's id, not this row's own FeaturedEventId.
            featured.eventId = getLong(c, "EventId");
            featured.sortOrder = getLong(c, "SortOrder");

            return featured;
        }
    }

    public static final ModelTable TABLE = new FeaturedEventTable();
}
