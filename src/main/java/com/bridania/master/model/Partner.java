/*
 * Maps rows of the Partners table to Partner objects of type PARTNERS: the nested table declares
 * the five columns and the create statement, and fromCursor copies the current cursor row into a
 * new instance. Both constructors are private, so TABLE.fromCursor is the only way to get a
 * Partner.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;

import java.util.Arrays;
import java.util.Collection;

/**
 * A partner of the festival, listed with its logo and a link.
 */
public class Partner extends Model {

    private long id;
    public String name;
    public String link;
    /**
     * From PartnerOrder. fromCursor keeps it as read and sorts nothing, so a caller that needs the
     * listed order must sort on it.
     */
    public long order;
    public String imageUrl;

    private Partner() {
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.PARTNERS;
    }

    private static final class PartnerTable extends ModelTable {

        private PartnerTable() {
            addColumn("PartnerId", new IntegerColumn("PartnerId"));
            addColumn("PartnerName", new TextColumn("PartnerName"));
            addColumn("PartnerLink", new TextColumn("PartnerLink"));
            addColumn("PartnerOrder", new IntegerColumn("PartnerOrder"));
            addColumn("PartnerImageUrl", new TextColumn("PartnerImageUrl"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS Partners(PartnerId INTEGER PRIMARY KEY,PartnerName TEXT,PartnerLink TEXT,PartnerOrder INTEGER,PartnerImageUrl TEXT)";
        }

        @Override
        public String getIdColumn() {
            return "PartnerId";
        }

        @Override
        public ModelType getModelType() {
            // Matches Partner.getModelType. ModelManager.save uses it to remove the cached
            // partner; for example, saving PartnerId 7 removes the key "Model:PARTNERS:7".
            return ModelType.PARTNERS;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("Partners");
        }

        @Override
        public String getTableName() {
            return "Partners";
        }

        @Override
        public Model fromCursor(Cursor c) {
            final Partner partner = new Partner();

            partner.id = getLong(c, "PartnerId");
            partner.name = getString(c, "PartnerName");
            partner.link = getString(c, "PartnerLink");
            // PartnerOrder is an INTEGER column, read as a long to match the field.
            partner.order = getLong(c, "PartnerOrder");
            partner.imageUrl = getString(c, "PartnerImageUrl");

            return partner;
        }
    }

    public static final ModelTable TABLE = new PartnerTable();
}
