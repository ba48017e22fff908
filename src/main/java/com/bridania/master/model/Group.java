package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A group of artists. Only its table is used: the package fills it. It has no model type of its
 * own.
 */
public final class Group {

    private Group() {
    }

    private static final class GroupTable extends ModelTable {

        private GroupTable() {
            addColumn("GroupId", new IntegerColumn("GroupId"));
            addColumn("GroupName", new TextColumn("GroupName"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS Groups(GroupId INTEGER PRIMARY KEY,GroupName TEXT)";
        }

        @Override
        public String getIdColumn() {
            return "GroupId";
        }

        @Override
        public Model.ModelType getModelType() {
            return null;
        }

        @Override
        public String getTableName() {
            return "Groups";
        }
    }

    public static final ModelTable TABLE = new GroupTable();
}
