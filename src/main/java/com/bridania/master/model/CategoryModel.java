/*
 * Models one map pin category row of MapPinCategories in the active database. CategoryTable turns
 * a cursor row into a CategoryModel and holds the table's columns and SQL; it is private and
 * reached only through TABLE. Categories, shared as Companion, lists every category through TABLE
 * and gets category ids through EventQueries.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * A category of map pins (eat and drink, shops, ...) with a name and a pin color. The map pin
 * types name their category.
 */
public class CategoryModel extends Model {

    private long id;
    public String name;
    public String color;
    public int sortOrder;

    /**
     * Private, so instances come only from CategoryTable.fromCursor.
     */
    private CategoryModel() {
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.MAP_PIN_CATEGORY;
    }

    /**
     * The categories of the active app, reached as CategoryModel.Companion.
     */
    public static final class Categories {

        private Categories() {
        }

        /**
         * Every category, in sort order.
         */
        public List<CategoryModel> getCategories() {
            final List<CategoryModel> categories = new ArrayList<>();
            // There is no selection, so every row comes back, ordered by SortOrder ascending. The
            // cursor is closed in finally even when reading a row fails, and an empty table gives
            // an empty list.
            final Cursor c = DatabaseProvider.getActiveDatabase().query(TABLE.getTableName(), null, null, null, "SortOrder ASC");
            try {
                while (c.moveToNext()) {
                    categories.add((CategoryModel) TABLE.fromCursor(c));
                }
            } finally {
                c.close();
            }
            return categories;
        }

        public List<Long> getAllCategoryIds() {
            // The ids come from EventQueries on the active database, not from the rows
            // getCategories reads.
            return EventQueries.getCategoryIds(DatabaseProvider.getActiveDatabase());
        }
    }

    public static final Categories Companion = new Categories();

    private static final class CategoryTable extends ModelTable {

        private CategoryTable() {
            addColumn("MapPinCategoryId", new IntegerColumn("MapPinCategoryId"));
            addColumn("MapPinCategoryName", new TextColumn("MapPinCategoryName"));
            addColumn("Color", new TextColumn("Color"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
        }

        @Override
        public String getCreateTableSql() {
            // IF NOT EXISTS lets this run again on an existing table and leave it unchanged.
            return "CREATE TABLE IF NOT EXISTS MapPinCategories(MapPinCategoryId INTEGER PRIMARY KEY,MapPinCategoryName TEXT,Color TEXT,SortOrder INTEGER)";
        }

        @Override
        public String getIdColumn() {
            return "MapPinCategoryId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP_PIN_CATEGORY;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("MapPinCategories");
        }

        @Override
        public String getTableName() {
            return "MapPinCategories";
        }

        @Override
        public Model fromCursor(Cursor c) {
            final CategoryModel category = new CategoryModel();

            category.id = getLong(c, "MapPinCategoryId");
            category.name = getString(c, "MapPinCategoryName");
            category.color = getString(c, "Color");
            // Read as an int to match the int field; the other columns go one for one into their
            // fields.
            category.sortOrder = getInt(c, "SortOrder");

            return category;
        }
    }

    /**
     * Typed as ModelTable, so outside callers see only the base methods while CategoryTable stays
     * private.
     */
    public static final ModelTable TABLE = new CategoryTable();
}
