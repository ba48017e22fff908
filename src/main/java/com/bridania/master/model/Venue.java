package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * The venue of a point of interest: its postal address. Only its table is used: the package fills
 * it. It has no model type of its own.
 */
public final class Venue {

    private Venue() {
    }

    private static final class VenueTable extends ModelTable {

        private VenueTable() {
            addColumn("VenueId", new IntegerColumn("VenueId"));
            addColumn("MapPinId", new IntegerColumn("MapPinId"));
            addColumn("VenueName", new TextColumn("VenueName"));
            addColumn("Street", new TextColumn("Street"));
            addColumn("City", new TextColumn("City"));
            addColumn("State", new TextColumn("State"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS Venues(VenueId INTEGER PRIMARY KEY,MapPinId INTEGER,VenueName TEXT,Street TEXT,City TEXT,State TEXT)";
        }

        @Override
        public String getIdColumn() {
            return "VenueId";
        }

        @Override
        public Model.ModelType getModelType() {
            return null;
        }

        @Override
        public String getTableName() {
            return "Venues";
        }
    }

    public static final ModelTable TABLE = new VenueTable();
}
