package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * The artists who take part in an event beside its main artist. Only its table is used: the
 * package fills it. It has no model type of its own.
 */
public final class EventArtist {

    private EventArtist() {
    }

    private static final class EventArtistTable extends ModelTable {

        private EventArtistTable() {
            addColumn("EventArtistId", new IntegerColumn("EventArtistId"));
            addColumn("EventId", new IntegerColumn("EventId"));
            addColumn("ArtistId", new IntegerColumn("ArtistId"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS EventArtists(EventArtistId INTEGER PRIMARY KEY,EventId INTEGER,ArtistId INTEGER,SortOrder INTEGER)";
        }

        @Override
        public String getIdColumn() {
            return "EventArtistId";
        }

        @Override
        public Model.ModelType getModelType() {
            return null;
        }

        @Override
        public String getTableName() {
            return "EventArtists";
        }
    }

    public static final ModelTable TABLE = new EventArtistTable();
}
