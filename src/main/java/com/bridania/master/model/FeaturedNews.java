package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A news item picked for the featured list, at a place in its order. Only its table is used: the
 * package fills it. It has no model type of its own.
 */
public final class FeaturedNews {

    private FeaturedNews() {
    }

    private static final class FeaturedNewsTable extends ModelTable {

        private FeaturedNewsTable() {
            addColumn("FeaturedNewsId", new IntegerColumn("FeaturedNewsId"));
            addColumn("NewsId", new IntegerColumn("NewsId"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS FeaturedNews(FeaturedNewsId INTEGER PRIMARY KEY,NewsId INTEGER,SortOrder INTEGER)";
        }

        @Override
        public String getIdColumn() {
            return "FeaturedNewsId";
        }

        @Override
        public Model.ModelType getModelType() {
            return null;
        }

        @Override
        public String getTableName() {
            return "FeaturedNews";
        }
    }

    public static final ModelTable TABLE = new FeaturedNewsTable();
}
