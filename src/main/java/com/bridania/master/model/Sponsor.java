/*
 * Read-only sponsor record mapped from the Sponsors table, with a name, a display order, a link
 * and two image URLs. The nested table registers its columns in its constructor, declares the
 * schema and rebuilds a Sponsor from a cursor row. Only name, url and imageUrl2x are public. The
 * id, order and 1x image URL are set only by fromCursor.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

public final class Sponsor extends Model {

    private long id;

    public String name;
    private long order;

    public String url;
    private String imageUrl;
    public String imageUrl2x;

    private Sponsor() {
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SPONSORS;
    }

    private static final class SponsorTable extends ModelTable {

        private SponsorTable() {

            // Each entry pairs a first-argument name with a column named as in the CREATE TABLE
            // statement. For the two image columns these differ, with Sponsor1xImageUrl mapped to
            // SponsorImage and Sponsor2xImageUrl mapped to SponsorImage2x.
            addColumn("SponsorId", new IntegerColumn("SponsorId"));
            addColumn("Sponsor1xImageUrl", new TextColumn("SponsorImage"));
            addColumn("Sponsor2xImageUrl", new TextColumn("SponsorImage2x"));
            addColumn("SponsorName", new TextColumn("SponsorName"));
            addColumn("SponsorOrder", new IntegerColumn("SponsorOrder"));
            addColumn("SponsorUrl", new TextColumn("SponsorUrl"));
        }

        @Override
        public String getCreateTableSql() {
            // SponsorId is the primary key, so at most one row exists per sponsor id.
            return "CREATE TABLE IF NOT EXISTS Sponsors(SponsorId INTEGER PRIMARY KEY,SponsorImage TEXT,SponsorImage2x TEXT,SponsorOrder INTEGER,SponsorName TEXT,SponsorUrl TEXT)";
        }

        @Override
        public String getIdColumn() {
            return "SponsorId";
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("Sponsors");
        }

        @Override
        public ModelType getModelType() {
            return ModelType.SPONSORS;
        }

        @Override
        public String getTableName() {
            return "Sponsors";
        }

        @Override
        public Model fromCursor(Cursor c) {

            final Sponsor sponsor = new Sponsor();

            // fromCursor reads by the SQL column names, not by the first-argument names given to
            // addColumn.
            sponsor.id = this.getLong(c, "SponsorId");
            sponsor.imageUrl = this.getString(c, "SponsorImage");
            sponsor.imageUrl2x = this.getString(c, "SponsorImage2x");
            sponsor.name = this.getString(c, "SponsorName");
            // SponsorOrder is read as a long to match the field. No sort by it appears in this
            // class.
            sponsor.order = this.getLong(c, "SponsorOrder");
            sponsor.url = this.getString(c, "SponsorUrl");

            return sponsor;
        }

    }

    public static final ModelTable TABLE = new SponsorTable();
}
