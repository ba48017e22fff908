/*
 * Describes one kind of event, with a display name, a color and a place in the sort order, and
 * maps it to the EventTypes table. Instances come only from EventTypeTable.fromCursor, which
 * copies one cursor row into the private fields. The shared TABLE instance carries the column
 * list, the create statement and the id column. getName and getSortOrder serve the Category
 * interface.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

/**
 * A kind of event (concert, talk, ...) with a name and a color.
 */
public class EventType extends Model implements Category {

    private long id;
    public String name;
    private String color;
    private int sortOrder;

    /**
     * Private, so reading a row through TABLE is the only way to get an instance.
     */
    private EventType() {
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.EVENT_TYPE;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final int getSortOrder() {
        return sortOrder;
    }

    private static final class EventTypeTable extends ModelTable {

        private EventTypeTable() {
            // Each column is added under the same name the create statement and fromCursor use; a
            // mismatch would leave fromCursor reading a column the table lacks.
            addColumn("EventTypeId", new IntegerColumn("EventTypeId"));
            addColumn("EventTypeName", new TextColumn("EventTypeName"));
            addColumn("EventTypeColor", new TextColumn("EventTypeColor"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS EventTypes(EventTypeId INTEGER PRIMARY KEY,EventTypeName TEXT,EventTypeColor TEXT,SortOrder INTEGER,IsRemoved INTEGER)";
        }

        @Override
        public String getIdColumn() {
            return "EventTypeId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT_TYPE;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("EventTypes");
        }

        @Override
        public String getTableName() {
            return "EventTypes";
        }

        @Override
        public Model fromCursor(Cursor c) {
            final EventType eventType = new EventType();

            // Reads only the cursor's current row; the caller moves and closes the cursor.
            // IsRemoved is declared above but not copied here.
            eventType.id = getLong(c, "EventTypeId");
            eventType.name = getString(c, "EventTypeName");
            eventType.color = getString(c, "EventTypeColor");
            eventType.sortOrder = getInt(c, "SortOrder");

            return eventType;
        }
    }

    public static final ModelTable TABLE = new EventTypeTable();
}
