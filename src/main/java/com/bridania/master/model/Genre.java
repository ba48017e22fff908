package com.bridania.master.model;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

/**
 * A music genre. Only its table is used: the package fills it. It has no model type of its own.
 */
public final class Genre {

    private Genre() {
    }

    private static final class GenreTable extends ModelTable {

        private GenreTable() {
            addColumn("GenreId", new IntegerColumn("GenreId"));
            addColumn("GenreName", new TextColumn("GenreName"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS Genres(GenreId INTEGER PRIMARY KEY,GenreName TEXT)";
        }

        @Override
        public String getIdColumn() {
            return "GenreId";
        }

        @Override
        public Model.ModelType getModelType() {
            return null;
        }

        @Override
        public String getTableName() {
            return "Genres";
        }
    }

    public static final ModelTable TABLE = new GenreTable();
}
