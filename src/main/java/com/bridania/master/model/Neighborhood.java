package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A neighborhood of the festival grounds. Only its table is used: the package fills it. It has no
 * model type of its own.
 */
public final class Neighborhood {

    private Neighborhood() {
    }

    private static final class NeighborhoodTable extends ModelTable {

        private NeighborhoodTable() {
            addColumn("NeighborhoodId", new IntegerColumn("NeighborhoodId"));
            addColumn("NeighborhoodName", new TextColumn("NeighborhoodName"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS Neighborhoods(NeighborhoodId INTEGER PRIMARY KEY,NeighborhoodName TEXT)";
        }

        @Override
        public String getIdColumn() {
            return "NeighborhoodId";
        }

        @Override
        public Model.ModelType getModelType() {
            return null;
        }

        @Override
        public String getTableName() {
            return "Neighborhoods";
        }
    }

    public static final ModelTable TABLE = new NeighborhoodTable();
}
