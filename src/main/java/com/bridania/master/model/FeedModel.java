/*
 * Declares the Feeds table, which names each news feed by id; NewsItem.feedId refers to these ids.
 */
package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A news feed that news items belong to. Only its table is used: the package fills it.
 */
public final class FeedModel {

    /**
     * Never instantiated; only the static TABLE is used.
     */
    private FeedModel() {
    }

    private static final class FeedModelTable extends ModelTable {

        private FeedModelTable() {
            addColumn("FeedId", new IntegerColumn("FeedId"));
            addColumn("FeedName", new TextColumn("FeedName"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS Feeds(FeedId INTEGER PRIMARY KEY,FeedName TEXT)";
        }

        @Override
        public String getIdColumn() {
            return "FeedId";
        }

        @Override
        public Model.ModelType getModelType() {
            // Unlike the other table-only classes in this package, this table reports a model
            // type, FEED.
            return Model.ModelType.FEED;
        }

        @Override
        public String getTableName() {
            return "Feeds";
        }
    }

    /**
     * Built once at class load and shared by every user of the schema.
     */
    public static final ModelTable TABLE = new FeedModelTable();
}
