package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A vendor as the package lists it beside its points of interest. Only its table is used: the
 * package fills it. It has no model type of its own.
 */
public final class Vendor {

    private Vendor() {
    }

    private static final class VendorTable extends ModelTable {

        private VendorTable() {
            addColumn("VendorId", new IntegerColumn("VendorId"));
            addColumn("VendorName", new TextColumn("VendorName"));
            addColumn("MapPinId", new IntegerColumn("MapPinId"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS Vendor(VendorId INTEGER PRIMARY KEY,VendorName TEXT,MapPinId INTEGER)";
        }

        @Override
        public String getIdColumn() {
            return "VendorId";
        }

        @Override
        public Model.ModelType getModelType() {
            return null;
        }

        @Override
        public String getTableName() {
            return "Vendor";
        }
    }

    public static final ModelTable TABLE = new VendorTable();
}
