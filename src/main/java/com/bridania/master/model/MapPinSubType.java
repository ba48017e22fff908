/*
 * Links a map pin to a subtype through one row that holds both IDs and a removal flag. Rows become
 * objects only through fromCursor in the nested table. The table is exposed as a plain ModelTable
 * under the registry key "MapPinSubTypes".
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

public final class MapPinSubType extends Model {
    /**
     * Table definition for this model.
     */
    public static final ModelTable TABLE = new MapPinSubTypeTable();

    /**
     * IDs filled only by fromCursor; getId returns mapPinSubTypeId.
     */
    private long mapPinSubTypeId, mapPinId, subTypeId;
    private boolean isRemoved;

    /**
     * Private, so only MapPinSubTypeTable.fromCursor creates instances.
     */
    private MapPinSubType() {
        
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.MAP_PIN_SUB_TYPE;
    }

    @Override
    public final long getId() {
        return mapPinSubTypeId;
    }

    /**
     * Private nested class, so other code reaches it only through the TABLE field typed as
     * ModelTable.
     */
    private static final class MapPinSubTypeTable extends ModelTable {

        private MapPinSubTypeTable() {
            addColumn("MapPinSubTypeId", new IntegerColumn("MapPinSubTypeId"));
            addColumn("MapPinId", new IntegerColumn("MapPinId"));
            addColumn("SubTypeId", new IntegerColumn("SubTypeId"));
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
        }

        @Override
        public final String getIdColumn() {
            return "MapPinSubTypeId";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.MAP_PIN_SUB_TYPE;
        }

        @Override
        public final Collection<String> getTableKeys() {
            return Arrays.asList("MapPinSubTypes");
        }

        @Override
        public final String getCreateStatement() {
            // IsRemoved is declared as BOOLEAN here, and getBoolean reads it back in fromCursor.
            return "CREATE TABLE IF NOT EXISTS MapPinSubType(MapPinSubTypeId INTEGER PRIMARY KEY,MapPinId INTEGER,SubTypeId INTEGER,IsRemoved BOOLEAN)";
        }

        @Override
        public final String getTableName() {
            return "MapPinSubType";
        }

        @Override
        public final Model fromCursor(Cursor c) {
            // Reads the four registered columns of the current cursor row without moving the
            // cursor.
            MapPinSubType m = new MapPinSubType();
            m.mapPinSubTypeId = getLong(c, "MapPinSubTypeId");
            m.mapPinId = getLong(c, "MapPinId");
            m.subTypeId = getLong(c, "SubTypeId");
            m.isRemoved = getBoolean(c, "IsRemoved");
            return m;
        }
    }
}
