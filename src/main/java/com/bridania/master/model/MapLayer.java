package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A layer that can be laid over the map. Only its table is used: the package fills it. It has no
 * model type of its own.
 */
public final class MapLayer {

    private MapLayer() {
    }

    private static final class MapLayerTable extends ModelTable {

        private MapLayerTable() {
            addColumn("MapLayerId", new IntegerColumn("MapLayerId"));
            addColumn("MapLayerName", new TextColumn("MapLayerName"));
            addColumn("MapLayerUrl", new TextColumn("MapLayerUrl"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS MapLayers(MapLayerId INTEGER PRIMARY KEY,MapLayerName TEXT,MapLayerUrl TEXT)";
        }

        @Override
        public String getIdColumn() {
            return "MapLayerId";
        }

        @Override
        public Model.ModelType getModelType() {
            return null;
        }

        @Override
        public String getTableName() {
            return "MapLayers";
        }
    }

    public static final ModelTable TABLE = new MapLayerTable();
}
