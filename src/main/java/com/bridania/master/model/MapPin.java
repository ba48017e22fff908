package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A map pin as the package lists it beside its points of interest. Only its table is used: the
 * package fills it. It has no model type of its own.
 */
public final class MapPin {

    private MapPin() {
    }

    private static final class MapPinTable extends ModelTable {

        private MapPinTable() {
            addColumn("MapPinId", new IntegerColumn("MapPinId"));
            addColumn("MapPinName", new TextColumn("MapPinName"));
            addColumn("MapPinTypeId", new IntegerColumn("MapPinTypeId"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS MapPins(MapPinId INTEGER PRIMARY KEY,MapPinName TEXT,MapPinTypeId INTEGER)";
        }

        @Override
        public String getIdColumn() {
            return "MapPinId";
        }

        @Override
        public Model.ModelType getModelType() {
            return null;
        }

        @Override
        public String getTableName() {
            return "MapPins";
        }
    }

    public static final ModelTable TABLE = new MapPinTable();
}
