/*
 * Holds one FAQ category read from the FAQCategories table: its id, its name and a sort position.
 * FaqCategoryTable.fromCursor fills the fields from a cursor row, and the shared TABLE carries the
 * schema. FaqModel rows point back here through their FaqCategoryId column.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

/**
 * A group of FAQ questions. It is read through its table only and has no model type of its own.
 */
public class FaqCategory extends Model {

    private long id;
    public String name;
    public long sortOrder;

    private FaqCategory() {
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final ModelType getModelType() {
        return null;
    }

    private static final class FaqCategoryTable extends ModelTable {

        private FaqCategoryTable() {
            addColumn("FaqCategoryId", new IntegerColumn("FaqCategoryId"));
            addColumn("FaqCategoryName", new TextColumn("FaqCategoryName"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
        }

        @Override
        public String getCreateTableSql() {
            // IF NOT EXISTS lets the statement run against a database that already has the table
            // without touching its rows.
            return "CREATE TABLE IF NOT EXISTS FAQCategories(FaqCategoryId INTEGER PRIMARY KEY,FaqCategoryName TEXT,SortOrder INTEGER)";
        }

        @Override
        public String getIdColumn() {
            return "FaqCategoryId";
        }

        @Override
        public ModelType getModelType() {
            // Null, matching FaqCategory.getModelType, so neither the table nor its rows claim a
            // model type.
            return null;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("FAQCategories");
        }

        @Override
        public String getTableName() {
            return "FAQCategories";
        }

        @Override
        public Model fromCursor(Cursor c) {
            final FaqCategory category = new FaqCategory();

            category.id = getLong(c, "FaqCategoryId");
            category.name = getString(c, "FaqCategoryName");
            // SortOrder is read as a long here, while EventType reads the column of the same name
            // as an int.
            category.sortOrder = getLong(c, "SortOrder");

            return category;
        }
    }

    public static final ModelTable TABLE = new FaqCategoryTable();
}
