package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A tag. Only its table is used: the package fills it. It has no model type of its own.
 */
public final class Tag {

    private Tag() {
    }

    private static final class TagTable extends ModelTable {

        private TagTable() {
            addColumn("TagId", new IntegerColumn("TagId"));
            addColumn("TagName", new TextColumn("TagName"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS Tags(TagId INTEGER PRIMARY KEY,TagName TEXT)";
        }

        @Override
        public String getIdColumn() {
            return "TagId";
        }

        @Override
        public Model.ModelType getModelType() {
            return null;
        }

        @Override
        public String getTableName() {
            return "Tags";
        }
    }

    public static final ModelTable TABLE = new TagTable();
}
