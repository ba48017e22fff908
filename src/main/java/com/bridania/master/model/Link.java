package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A link of an artist. Only its table is used: the package fills it. It has no model type of its
 * own.
 */
public final class Link {

    private Link() {
    }

    private static final class LinkTable extends ModelTable {

        private LinkTable() {
            addColumn("LinkId", new IntegerColumn("LinkId"));
            addColumn("ArtistId", new IntegerColumn("ArtistId"));
            addColumn("LinkName", new TextColumn("LinkName"));
            addColumn("LinkUrl", new TextColumn("LinkUrl"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS Links(LinkId INTEGER PRIMARY KEY,ArtistId INTEGER,LinkName TEXT,LinkUrl TEXT)";
        }

        @Override
        public String getIdColumn() {
            return "LinkId";
        }

        @Override
        public Model.ModelType getModelType() {
            return null;
        }

        @Override
        public String getTableName() {
            return "Links";
        }
    }

    public static final ModelTable TABLE = new LinkTable();
}
