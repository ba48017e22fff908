/*
 * Maps rows of the ParkingCategories table to ParkingCategory objects: the nested table declares
 * the columns and the create statement, and fromCursor builds an instance from the current cursor
 * row. Both the category and its table have private constructors, so the single TABLE instance is
 * the only way to get a category.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

/**
 * A group of parking lots shown together on the map in one color. It is read through its table
 * only and has no model type of its own.
 */
public class ParkingCategory extends Model {

    /**
     * Set only by fromCursor from ParkingCategoryId; ParkingModel.groupId holds the same value for
     * the parking lots in this category.
     */
    private long id;
    public String name;
    public String color;

    private ParkingCategory() {
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final ModelType getModelType() {
        // Returns null, like the table's getModelType, because ModelType has no constant for
        // parking categories.
        return null;
    }

    private static final class ParkingCategoryTable extends ModelTable {

        private ParkingCategoryTable() {
            addColumn("ParkingCategoryId", new IntegerColumn("ParkingCategoryId"));
            addColumn("ParkingCategoryName", new TextColumn("ParkingCategoryName"));
            addColumn("Color", new TextColumn("Color"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS ParkingCategories(ParkingCategoryId INTEGER PRIMARY KEY,ParkingCategoryName TEXT,Color TEXT,SortOrder INTEGER)";
        }

        @Override
        public String getIdColumn() {
            return "ParkingCategoryId";
        }

        @Override
        public ModelType getModelType() {
            return null;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("ParkingCategories");
        }

        @Override
        public String getTableName() {
            return "ParkingCategories";
        }

        @Override
        public Model fromCursor(Cursor c) {
            final ParkingCategory category = new ParkingCategory();

            // Each value is looked up by its column name, so a query may select the columns in any
            // order as long as these three are present.
            category.id = getLong(c, "ParkingCategoryId");
            category.name = getString(c, "ParkingCategoryName");
            category.color = getString(c, "Color");

            return category;
        }
    }

    public static final ModelTable TABLE = new ParkingCategoryTable();
}
