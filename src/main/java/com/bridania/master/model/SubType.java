/*
 * Names a category, identified by id, that is stored in the SubType table and exposed through the
 * Category interface with a name and sort order. Rows become instances through the nested table's
 * fromCursor. The public constructor builds one directly with removed set to false. The table's
 * static loaders look up subtype ids, one for an event and one for a map pin item, and load each
 * id through ModelManager. Ids whose load throws are skipped, and the remaining results keep the
 * order of the ids.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.ModelTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class SubType extends Model implements Category {

    private long id;
    public String name;
    private boolean removed;
    private int sortOrder;

    private SubType() {

    }

    /**
     * sortOrder is not set here, so it stays 0.
     */
    public SubType(final long id, final String name) {
        this.id = id;
        this.name = name;
        this.removed = false;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.SUB_TYPE;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getSortOrder() {
        return sortOrder;
    }

    @Override
    public boolean equals(final Object other) {

        // Any object that is not a SubType is unequal, and null is handled by instanceof.
        if (!(other instanceof SubType)) {
            return false;
        }

        final SubType o = (SubType) other;

        // Equality uses the id only, so two instances with the same id but different names or
        // flags compare equal.
        return (o.id == this.id);
    }

    public static final class SubTypeTable extends ModelTable {

        private SubTypeTable() {

            addColumn("SubTypeId", new IntegerColumn("SubTypeId"));
            addColumn("SubTypeName", new TextColumn("SubTypeName"));
            addColumn("IsRemoved", new BooleanColumn("IsRemoved"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
        }

        @Override
        public String getCreateTableSql() {
            // In SQLite the BOOLEAN type takes numeric affinity, and the value is read back with
            // getBoolean.
            return "CREATE TABLE IF NOT EXISTS SubType(SubTypeId INTEGER PRIMARY KEY,SubTypeName TEXT,IsRemoved BOOLEAN,SortOrder INTEGER)";
        }

        @Override
        public String getIdColumn() {
            return "SubTypeId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.SUB_TYPE;
        }

        @Override
        public Collection<String> getTableNames() {
            // The name returned here is "SubTypes", while getTableName and the CREATE TABLE
            // statement use "SubType".
            return Arrays.asList("SubTypes");
        }

        @Override
        public String getTableName() {
            return "SubType";
        }

        @Override
        public Model fromCursor(Cursor c) {

            final SubType subType = new SubType();

            subType.id = this.getLong(c, "SubTypeId");
            subType.name = this.getString(c, "SubTypeName");
            subType.removed = this.getBoolean(c, "IsRemoved");
            subType.sortOrder = this.getInt(c, "SortOrder");

            return subType;
        }

        public static List<SubType> loadSubTypes(final Database db, final long eventId) {

            final List<Long> ids = EventQueries.getSubTypeIds(db, eventId);
            final List<SubType> subTypes = new ArrayList<>();

            final ModelManager modelManager = ModelManager.getInstance();

            // The loop keeps the id order that EventQueries.getSubTypeIds returns.
            for (int i = 0; i < ids.size(); ++i) {

                try {
                    final SubType subType = (SubType) modelManager.getModel(ModelType.SUB_TYPE, ids.get(i), true);
                    subTypes.add(subType);
                } catch (Exception ignored) {
                }
            }

            return subTypes;
        }

        public static List<SubType> loadForMapPinItem(final Database db, final long mapPinItemId) {

            final List<SubType> result = new ArrayList<>();

            // The lookup takes two steps: first the MapPinItemType rows for this item, then the
            // SubTypeId of each of those rows.
            final String mapPinItemTypeIdsQuery = "SELECT MapPinItemTypeId FROM MapPinItemType WHERE MapPinItemId=?";

            // The id is bound as a string parameter through rawQuery's selection arguments rather
            // than joined into the SQL text.
            final List<Long> mapPinItemTypeIds = EventQueries.readIds(db.rawQuery(mapPinItemTypeIdsQuery, new String[] {
                String.valueOf(mapPinItemId)
            }));

            final List<Long> subTypeIds = new ArrayList<>();

            for (final long mapPinItemTypeId : mapPinItemTypeIds) {

                final String subTypeIdsQuery = "SELECT SubTypeId FROM MapPinItemType WHERE MapPinItemTypeId=?";

                final List<Long> typeIds = EventQueries.readIds(db.rawQuery(subTypeIdsQuery, new String[] {
                    String.valueOf(mapPinItemTypeId)
                }));

                // No de-duplication is done. For example, if type rows 7 and 8 both point to
                // subtype 3, then id 3 is collected twice and that subtype appears twice in the
                // result.
                subTypeIds.addAll(typeIds);
            }

            for (int i = 0; i < subTypeIds.size(); ++i) {
                try {

                    final SubType pinType = (SubType) ModelManager.getInstance().getModel(ModelType.SUB_TYPE, subTypeIds.get(i), true);

                    result.add(pinType);
                } catch (Exception e) {
                    // Unlike loadSubTypes, a failed load here prints its stack trace before it is
                    // skipped.
                    e.printStackTrace();
                }
            }

            return result;
        }
    }

    public static final SubTypeTable TABLE = new SubTypeTable();

}
