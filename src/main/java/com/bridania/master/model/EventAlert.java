/*
 * Holds a reminder for a single event and maps it to and from the EventAlert table, keyed by the
 * event's id. saveToDatabase packs every field into ContentValues and passes them, with the table
 * name and id column, to ModelManager.save on the active database. The nested table class supplies
 * the schema and rebuilds an instance from a cursor row. load fetches an alert through
 * ModelManager and returns null when anything in that lookup throws.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

public final class EventAlert extends Model {

    public long eventId;
    public long eventStartTime;
    public int hoursBefore;
    public int minutesBefore;
    public long artistId;
    public long stageId;
    public boolean isRemoved;

    public EventAlert() {

    }

    @Override
    public long getId() {
        // The event id also serves as the model id, and EventId is the table's primary key, so the
        // table holds at most one alert row per event.
        return eventId;
    }

    public void saveToDatabase() {
        final ModelManager modelManager = ModelManager.getInstance();
        final Database db = DatabaseProvider.getActiveDatabase();
        ContentValues values = new ContentValues();

        // These keys must match the column names in getCreateTableSql and the names fromCursor
        // reads, or a saved value will not come back on load.
        values.put("EventId", this.eventId);
        values.put("EventStartTime", this.eventStartTime);
        values.put("HoursBefore", this.hoursBefore);
        values.put("MinutesBefore", this.minutesBefore);
        values.put("ArtistId", this.artistId);
        values.put("StageId", this.stageId);
        // The boolean is stored in a column declared INTEGER, and fromCursor reads it back with
        // getBoolean.
        values.put("IsRemoved", this.isRemoved);

        // The table name and id column are written here as literals, apart from EventAlertTable,
        // so renaming either one means changing both places.
        modelManager.save(db, "EventAlert", "EventId", values);
    }

    @Override
    public ModelType getModelType() {
        return ModelType.EVENT_ALERT;
    }

    private static final class EventAlertTable extends ModelTable {

        private EventAlertTable() {

        }

        @Override
        public String getIdColumn() {
            return "EventId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.EVENT_ALERT;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("EventAlert");
        }

        @Override
        public String getCreateTableSql() {
            // IF NOT EXISTS lets this statement run again against an existing database without
            // error.
            return "CREATE TABLE IF NOT EXISTS EventAlert(EventId INTEGER PRIMARY KEY,EventStartTime INTEGER,HoursBefore INTEGER,MinutesBefore INTEGER,ArtistId INTEGER,StageId INTEGER,IsRemoved INTEGER)";
        }

        @Override
        public String getTableName() {
            return "EventAlert";
        }

        @Override
        public Model fromCursor(Cursor c) {

            final EventAlert alert = new EventAlert();

            alert.eventId = this.getLong(c, "EventId");
            alert.eventStartTime = this.getLong(c, "EventStartTime");
            alert.hoursBefore = this.getInt(c, "HoursBefore");
            alert.minutesBefore = this.getInt(c, "MinutesBefore");
            alert.artistId = this.getLong(c, "ArtistId");
            alert.stageId = this.getLong(c, "StageId");
            alert.isRemoved = this.getBoolean(c, "IsRemoved");

            return alert;
        }

    }

    /**
     * A single shared table description for this model type, built once when the class loads.
     */
    public static final ModelTable TABLE = new EventAlertTable();

    public static EventAlert load(long id) {
        try {
            // Any exception, including a ClassCastException if another model type comes back, is
            // printed and turned into null, so callers must check for null.
            return (EventAlert) ModelManager.getInstance().getModel(ModelType.EVENT_ALERT, id, true);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
