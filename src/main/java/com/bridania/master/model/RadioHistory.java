/*
 * Read-only record of one entry in the RadioHistory table, holding a song, artist and album name
 * plus an integer date. The constructor is private and no setters exist, so instances come only
 * from the nested table's fromCursor. The shared TABLE instance supplies the schema, the id column
 * and the row mapping.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

public final class RadioHistory extends Model {

    private long id;
    private String songName;
    private String artistName;
    private String albumName;
    private int date;

    private RadioHistory() {

    }

    @Override
    public long getId() {
        return this.id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.RADIO_HISTORY;
    }

    private static final class RadioHistoryTable extends ModelTable {

        private RadioHistoryTable() {

        }

        @Override
        public String getCreateTableSql() {
            // AUTOINCREMENT makes SQLite assign _id and never reuse a value from a deleted row, so
            // new entries come in without an id.
            return "CREATE TABLE IF NOT EXISTS RadioHistory(_id INTEGER PRIMARY KEY AUTOINCREMENT,SongName TEXT,ArtistName TEXT,AlbumName TEXT,Date INTEGER)";
        }

        @Override
        public String getIdColumn() {
            return "_id";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.RADIO_HISTORY;
        }

        @Override
        public String getTableName() {
            return "RadioHistory";
        }

        @Override
        public Model fromCursor(Cursor c) {

            final RadioHistory model = new RadioHistory();

            model.id = this.getLong(c, "_id");
            model.songName = this.getString(c, "SongName");
            model.artistName = this.getString(c, "ArtistName");
            model.albumName = this.getString(c, "AlbumName");
            // The date is stored as INTEGER and read with getInt, which holds it to the 32-bit int
            // range.
            model.date = this.getInt(c, "Date");

            return model;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("RadioHistory");
        }


    }

    public static final ModelTable TABLE = new RadioHistoryTable();
}
