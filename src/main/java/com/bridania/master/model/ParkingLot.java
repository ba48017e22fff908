package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A parking lot as the package lists it beside the parking places. Only its table is used: the
 * package fills it. It has no model type of its own.
 */
public final class ParkingLot {

    private ParkingLot() {
    }

    private static final class ParkingLotTable extends ModelTable {

        private ParkingLotTable() {
            addColumn("ParkingLotId", new IntegerColumn("ParkingLotId"));
            addColumn("ParkingLotName", new TextColumn("ParkingLotName"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS ParkingLots(ParkingLotId INTEGER PRIMARY KEY,ParkingLotName TEXT)";
        }

        @Override
        public String getIdColumn() {
            return "ParkingLotId";
        }

        @Override
        public Model.ModelType getModelType() {
            return null;
        }

        @Override
        public String getTableName() {
            return "ParkingLots";
        }
    }

    public static final ModelTable TABLE = new ParkingLotTable();
}
