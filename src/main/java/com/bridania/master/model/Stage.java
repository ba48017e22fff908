/*
 * Models a venue and maps it to and from the Stages table; the static helpers build lists and maps
 * of stages for display. Each helper follows the same path: it asks EventQueries for stage ids on
 * the active database, loads each id through ModelManager, logs and skips any id whose load
 * throws, and then sorts the result either by the order column or by label. resolveCoordinates
 * chooses between a StageAddress's coordinates and the stage's own, and treats a zero in either
 * axis as missing. getLabel exposes the name through LabelProvider, and the name-sorted helpers
 * compare stages by that label.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.util.Log;

import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.profile.LabelProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Stage extends Model implements LabelProvider {

    private static final String TAG = Stage.class.getSimpleName();

    private long id;
    private String name;
    public long order;
    public double latitude;
    public double longitude;
    public String description;

    public String listViewImageUrl;
    public String bigImageUrl;

    public Stage() {

    }

    /**
     * Sets only the id; the other fields keep their defaults until assigned.
     */
    public Stage(long id) {
        this.id = id;
    }

    @Override
    public final long getId() {
        return id;
    }

    @Override
    public final ModelType getModelType() {
        return ModelType.STAGE;
    }

    public static final class StageTable extends ModelTable {

        private StageTable() {
            // The Lat and Long entries are registered under different names from the SQL columns
            // Latitude and Longitude, which are the names fromCursor reads.
            addColumn("StageId", new IntegerColumn("StageId"));
            addColumn("StageName", new TextColumn("StageName"));
            addColumn("StageOrder", new IntegerColumn("StageOrder"));
            addColumn("Lat", new RealColumn("Latitude"));
            addColumn("Long", new RealColumn("Longitude"));
            addColumn("StageDescription", new TextColumn("StageDescription"));
            addColumn("BigImageUrl", new TextColumn("BigImageUrl"));
            addColumn("ListViewImageUrl", new TextColumn("ListViewImageUrl"));
        }

        @Override
        public String getCreateTableSql() {
            return "CREATE TABLE IF NOT EXISTS Stages(StageId INTEGER PRIMARY KEY,StageName TEXT,StageOrder INTEGER,Latitude REAL,Longitude REAL,StageDescription TEXT,BigImageUrl TEXT,ListViewImageUrl TEXT)";
        }

        @Override
        public String getIdColumn() {
            return "StageId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.STAGE;
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList("Stages");
        }

        @Override
        public String getTableName() {
            return "Stages";
        }

        @Override
        public Model fromCursor(Cursor c) {

            final Stage stage = new Stage();

            stage.id = this.getLong(c, "StageId");
            stage.name = this.getString(c, "StageName");
            stage.order = this.getLong(c, "StageOrder");
            stage.latitude = this.getDouble(c, "Latitude");
            stage.longitude = this.getDouble(c, "Longitude");

            // The three reads run in order inside one try block, so a failure stops the rest. For
            // example, if reading ListViewImageUrl throws, description is already set but
            // listViewImageUrl and bigImageUrl stay null.
            try {
                stage.description = getString(c, "StageDescription");
                stage.listViewImageUrl = getString(c, "ListViewImageUrl");
                stage.bigImageUrl = getString(c, "BigImageUrl");
            } catch (Exception e) {
                // Optional columns; a failure here still returns the stage.
                e.printStackTrace();
            }

            return stage;
        }
    }

    @Override
    public final String getLabel() {
        return this.name;
    }

    /**
     * Class to house Stage geo coordinate information.
     *
     */
    public static final class StageCoordinates {

        public double latitude = 0.0;
        public double longitude = 0.0;

        public boolean hasCoordinates() {
            // Both axes must be non-zero. For example, (0.0, 12.5) counts as missing even though
            // the longitude is set.
            return (0.0 != latitude && 0.0 != longitude);
        }
    }

    /**
     * Attempts to resolve a correct set of coordinates
     * for this Stage object.<br>
     * <br>
     * First, check for any Stage Address values.<br>
     * Then compare those values and if necessary, verify
     * its own values against null island's coords.<br>
     * Finally return a result
     *
     * @return {@link StageCoordinates}
     */
    public final StageCoordinates resolveCoordinates(StageAddress address) {

        final StageCoordinates coordinates = new StageCoordinates();

        // Coordinates from Address
        // First check for any StageAddress
        if (null != address) {
            // The address values are copied in before they are checked. If they fail the check,
            // they stay in the result unless the stage's own pair then overwrites them. For
            // example, an address of (0.0, 12.5) with a stage at (0.0, 0.0) returns (0.0, 12.5).
            coordinates.latitude = address.latitude;
            coordinates.longitude = address.longitude;
            if (coordinates.hasCoordinates()) {
                return coordinates;
            }
        }
        // Coordinates from Stage
        // Failing any useful StageAddress data, check the Stage
        if (0.0 != latitude && 0.0 != longitude) {
            coordinates.latitude = latitude;
            coordinates.longitude = longitude;
        }
        // If none of the previous returned a nice
        // set of coords, those default to
        // NULL Island
        return coordinates;
    }

    public static final ModelTable TABLE = new StageTable();

    public static List<Stage> getAll() {
        final List<Stage> stages = new ArrayList<>();

        // A load that throws is logged and that stage is left out, so the list can be shorter than
        // the id list.
        List<Long> stageIds = EventQueries.getAllIds(DatabaseProvider.getActiveDatabase());
        for (long stageId : stageIds) {

            try { //load stage. if a stage goes missing, we shouldn't show that stage, but load the other stages
                Stage stage = (Stage) ModelManager.getInstance().getModel(ModelType.STAGE, stageId, true);
                stages.add(stage);
            } catch (Exception e) {
                Log.e(TAG, "Null Stage model returned from id " + stageId, e);
            }
        }
        // Sorts ascending by order. For example, orders 5 and 3 give 5 - 3 = 2, so the stage with
        // order 3 comes first.
        Collections.sort(stages, new Comparator<Stage>() {
            @Override
            public int compare(final Stage lhs, final Stage rhs) {
                return (int)(lhs.order - rhs.order);
            }
        });

        return stages;
    }

    public static List<Stage> filterByQuery(String filter) {
        List<Stage> result = new ArrayList<>();

        // Returns only stages whose id the query yields, sorted by order like getAll.
        List<Long> stageIds = EventQueries.getIdsByQuery(DatabaseProvider.getActiveDatabase(), filter);
        for (long stageId : stageIds) {

            try {
                Stage stage = (Stage) ModelManager.getInstance().getModel(ModelType.STAGE, stageId, true);
                // List.contains compares with equals, so an element equal to one already collected
                // is not added a second time.
                if (!result.contains(stage)) {
                    result.add(stage);
                }
            } catch (Exception e) {
                Log.e(TAG, "Null Stage model returned from id " + stageId, e);
            }
        }
        Collections.sort(result, new Comparator<Stage>() {
            @Override
            public int compare(final Stage lhs, final Stage rhs) {
                return (int)(lhs.order - rhs.order);
            }
        });

        return result;
    }

    public static List<Stage> filterByKeyword(String filter) {
        List<Stage> result = new ArrayList<>();

        // Uses the same keyword id lookup as filterByKeywordSortedByName; only the final sort
        // differs.
        List<Long> stageIds = EventQueries.getIdsByKeyword(DatabaseProvider.getActiveDatabase(), filter);
        for (long stageId : stageIds) {

            try {
                Stage stage = (Stage) ModelManager.getInstance().getModel(ModelType.STAGE, stageId, true);
                if (!result.contains(stage)) {
                    result.add(stage);
                }
            } catch (Exception e) {
                Log.e(TAG, "Null Stage model returned from id " + stageId, e);
            }
        }
        Collections.sort(result, new Comparator<Stage>() {
            @Override
            public int compare(final Stage lhs, final Stage rhs) {
                return (int)(lhs.order - rhs.order);
            }
        });

        return result;
    }

    public static List<Stage> filterByNameQuery(String filter) {
        List<Stage> result = new ArrayList<>();

        List<Long> stageIds = EventQueries.getIdsByNameQuery(DatabaseProvider.getActiveDatabase(), filter);
        for (long stageId : stageIds) {

            try {
                Stage stage = (Stage) ModelManager.getInstance().getModel(ModelType.STAGE, stageId, true);
                if (!result.contains(stage)) {
                    result.add(stage);
                }
            } catch (Exception e) {
                Log.e(TAG, "Null Stage model returned from id " + stageId, e);
            }
        }
        Collections.sort(result, new Comparator<Stage>() {
            @Override
            public int compare(final Stage lhs, final Stage rhs) {
                // Sorts by label, which is the stage name, using String.compareTo. That comparison
                // is case-sensitive, so uppercase letters sort before lowercase ones.
                return (lhs.getLabel().compareTo(rhs.getLabel()));
            }
        });

        return result;
    }

    public static List<Stage> filterByKeywordSortedByName(String filter) {
        List<Stage> result = new ArrayList<>();

        // Same lookup and de-duplication as filterByKeyword, but the result is sorted by name
        // instead of by order.
        List<Long> stageIds = EventQueries.getIdsByKeyword(DatabaseProvider.getActiveDatabase(), filter);
        for (long stageId : stageIds) {

            try {
                Stage stage = (Stage) ModelManager.getInstance().getModel(ModelType.STAGE, stageId, true);
                if (!result.contains(stage)) {
                    result.add(stage);
                }
            } catch (Exception e) {
                Log.e(TAG, "Null Stage model returned from id " + stageId, e);
            }
        }
        Collections.sort(result, new Comparator<Stage>() {
            @Override
            public int compare(final Stage lhs, final Stage rhs) {
                return (lhs.getLabel().compareTo(rhs.getLabel()));
            }
        });

        return result;
    }

    public static List<Stage> getAllSortedByName() {

        final List<Stage> result = new ArrayList<>();

        // Uses the same id source as getAll, adds the contains check used by the filters, and
        // sorts by name.
        for (long stageId : EventQueries.getAllIds(DatabaseProvider.getActiveDatabase())) {

            try {
                final Stage stage = (Stage) ModelManager.getInstance().getModel(ModelType.STAGE, stageId, true);

                if (!result.contains(stage)) {
                    result.add(stage);
                }
            } catch (Exception e) {
                Log.e(TAG, "Null Stage model returned from id " + stageId, e);
            }
        }

        Collections.sort(result, new Comparator<Stage>() {
            @Override
            public int compare(final Stage lhs, final Stage rhs) {
                return lhs.getLabel().compareTo(rhs.getLabel());
            }
        });

        return result;
    }

    public static Map<Long, Stage> getAllMapById() {

        Map<Long, Stage> stageMap = new HashMap<Long, Stage>();

        List<Long> ids = EventQueries.getAllIds(DatabaseProvider.getActiveDatabase());

        for (long id : ids) {
            try {
                Stage model = (Stage) ModelManager.getInstance().getModel(ModelType.STAGE, id, true);
                // The key is the id from the query rather than the loaded model's getId. Ids whose
                // load throws have no entry, so get on them returns null.
                stageMap.put(id, model);
            } catch (Exception e) {
                Log.e(TAG, "Null Stage returned from id " + id, e);
            }
        }

        return stageMap;
    }

}
