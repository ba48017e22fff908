/*
 * Describes a category of map pin: its names, flags, category link, marker and symbol images, and
 * starting sort type. The nested table class declares the columns, the table name "MapPinTypes"
 * and its create statement, and converts each row in fromCursor. Other code reaches the table only
 * through the TABLE field. Unlike the other pin models, this class has no explicit constructor, so
 * the implicit public one applies.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

public final class MapPinType extends Model {
    /**
     * Table definition for this model.
     */
    public static final ModelTable TABLE = new MapPinTypeTable();

    /**
     * The primary key returned by getId; it has package access, so other classes in this package
     * can read or set it.
     */
    long mapPinTypeId;//package
    public String displayName;
    public boolean isAlwaysVisible, isReviewable;
    public String markerImageColor;
    /**
     * Read with getInt, while the other integer columns here are read with getLong.
     */
    public int startSortTypeId;
    private boolean isGeneric, isRemoved;
    private long mapPinCategoryId;
    /**
     * Marker and symbol image details. The two placement values below are read as longs from
     * INTEGER columns.
     */
    private String  typeName,
            markerImageUrl,
            symbolImageColor,
            symbolImageUrl;
    private long symbolImagePlacementX, symbolImagePlacementY;

    @Override
    public final ModelType getModelType() {
        return ModelType.MAP_PIN_TYPE;
    }

    @Override
    public final long getId() {
        return mapPinTypeId;
    }

    /**
     * Column mapping for MapPinType rows, exposed only through the TABLE field as a ModelTable.
     */
    private static final class MapPinTypeTable extends ModelTable {

        private MapPinTypeTable() {
            addColumn("MapPinTypeId", new IntegerColumn("MapPinTypeId"));
            addColumn("MapPinTypeName", new TextColumn("MapPinTypeName"));
            addColumn("MapPinTypeDisplayName", new TextColumn("MapPinTypeDisplayName"));
            addColumn("IsGeneric", new BooleanColumn("IsGeneric"));
            addColumn("IsReviewable", new BooleanColumn("IsReviewable"));
            addColumn("MapPinCategoryId", new IntegerColumn("MapPinCategoryId"));
            // IsRemoved is not registered here, although it is in the create statement and
            // fromCursor reads it.
            addColumn("IsAlwaysVisible", new BooleanColumn("IsAlwaysVisible"));

            addColumn("MarkerImageColor", new TextColumn("MarkerImageColor"));
            addColumn("MarkerImageUrl", new TextColumn("MarkerImageUrl"));
            addColumn("SymbolImageColor", new TextColumn("SymbolImageColor"));
            addColumn("SymbolImagePlacementX", new IntegerColumn("SymbolImagePlacementX"));
            addColumn("SymbolImagePlacementY", new IntegerColumn("SymbolImagePlacementY"));
            addColumn("SymbolImageUrl", new TextColumn("SymbolImageUrl"));

            addColumn("StartSortTypeId", new IntegerColumn("StartSortTypeId"));
        }

        @Override
        public final String getIdColumn() {
            return "MapPinTypeId";
        }

        @Override
        public final ModelType getModelType() {
            return ModelType.MAP_PIN_TYPE;
        }

        @Override
        public final Collection<String> getTableKeys() {
            // The registry key and the SQL table name are both "MapPinTypes".
            return Arrays.asList("MapPinTypes");
        }

        @Override
        public final String getCreateStatement() {
            // This statement also creates a MapPinTypeImage column, which fromCursor does not
            // read.
            return "CREATE TABLE IF NOT EXISTS MapPinTypes(MapPinTypeId INTEGER PRIMARY KEY,MapPinTypeName TEXT,MapPinTypeDisplayName TEXT,IsGeneric BOOLEAN,IsRemoved BOOLEAN,IsReviewable BOOLEAN,MapPinCategoryId INTEGER,IsAlwaysVisible BOOLEAN,MapPinTypeImage TEXT,MarkerImageColor TEXT,MarkerImageUrl TEXT,SymbolImageColor TEXT,SymbolImagePlacementX INTEGER,SymbolImagePlacementY INTEGER,SymbolImageUrl TEXT,StartSortTypeId INTEGER)";
        }

        @Override
        public final String getTableName() {
            return "MapPinTypes";
        }

        @Override
        public final Model fromCursor(Cursor c) {
            // Fills every field from the current cursor row; the cursor's position is left
            // unchanged.
            MapPinType m = new MapPinType();
            m.mapPinTypeId = getLong(c, "MapPinTypeId");
            m.typeName = getString(c, "MapPinTypeName");
            m.displayName = getString(c, "MapPinTypeDisplayName");
            m.isGeneric = getBoolean(c, "IsGeneric");
            m.isRemoved = getBoolean(c, "IsRemoved");
            m.isReviewable = getBoolean(c, "IsReviewable");
            m.mapPinCategoryId = getLong(c, "MapPinCategoryId");
            m.isAlwaysVisible = getBoolean(c, "IsAlwaysVisible");

            m.markerImageColor = getString(c, "MarkerImageColor");
            m.markerImageUrl = getString(c, "MarkerImageUrl");
            m.symbolImageColor = getString(c, "SymbolImageColor");
            m.symbolImagePlacementX = getLong(c, "SymbolImagePlacementX");
            m.symbolImagePlacementY = getLong(c, "SymbolImagePlacementY");
            m.symbolImageUrl = getString(c, "SymbolImageUrl");

            m.startSortTypeId = getInt(c, "StartSortTypeId");
            return m;
        }
    }
}
