/*
 * Loads, stores and passes around one map tab's settings, which come from a per-app SQLite table,
 * along with an optional pending update that has its own version, zoom, bounds and KML list. The
 * nested DAO builds instances from cursor rows; getAllConfigurations feeds the tab screen.
 * saveUpdate and reloadUpdate carry only the update columns through updateConfiguration and
 * findByTypeAndId, keyed by app id, type key and id together. The Parcel constructor and
 * writeToParcel must keep the same field order so the map fragments receive the configuration
 * intact. resetUpdates rolls every listed configuration back to its base version and deletes its
 * cached tiles.
 */
package com.bridania.master.map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.preferences.PreferencesManager;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class MapConfiguration extends Model implements Parcelable {
    private static final String TAG = MapConfiguration.class.getSimpleName();

    public static final MapConfigurationDao DAO = new MapConfigurationDao();

    /**
     * Primary key of the row; getId widens it to long, and MapTabActivity uses its string form as
     * the tab tag.
     */
    public int configId;
    public int appId;
    public String displayName;
    /**
     * Numeric type code that ConfigurationType.fromValue maps to an enum constant; it also forms
     * part of the update key in saveUpdate and reloadUpdate.
     */
    public long typeKey;
    public String localKey;
    public String updateKey;
    public long sortOrder;
    public boolean pinGroupingEnabled;
    /**
     * Base bounds as corner coordinates; getCenter averages them when no update is pending.
     */
    public double swLat, swLon, neLat, neLon;
    public long versionNumber;
    public long initialZoom;
    public long minZoom;
    public long maxZoom;
    /**
     * Set higher than versionNumber when a newer map is pending, which makes hasUpdate true and
     * switches getCenter and getEffectiveZoom to the update fields.
     */
    public long updateVersionNumber;
    public long updateZoom;
    public String updatePath;
    public double updateSwLat, updateSwLon, updateNeLat, updateNeLon;
    public String updateKmlUrls;

    public boolean showStageScheduled;
    public long mapPinCategoryId;
    public long eventTypeId;
    public String saveKey;
    public String kmlUrls;
    public String tilesFolder;

    public MapConfiguration() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; inserting or reordering a
     * field on only one side shifts every later value. Booleans travel as ints, and any nonzero
     * value reads as true.
     */
    private MapConfiguration(Parcel source) {
        configId = source.readInt();
        appId = source.readInt();
        displayName = source.readString();
        typeKey = source.readLong();
        localKey = source.readString();
        updateKey = source.readString();
        sortOrder = source.readLong();
        pinGroupingEnabled = source.readInt() != 0;
        showStageScheduled = source.readInt() != 0;
        swLat = source.readDouble();
        swLon = source.readDouble();
        neLat = source.readDouble();
        neLon = source.readDouble();
        versionNumber = source.readLong();
        initialZoom = source.readLong();
        minZoom = source.readLong();
        maxZoom = source.readLong();
        updateVersionNumber = source.readLong();
        updateZoom = source.readLong();
        updatePath = source.readString();
        updateSwLat = source.readDouble();
        updateSwLon = source.readDouble();
        updateNeLat = source.readDouble();
        updateNeLon = source.readDouble();
        updateKmlUrls = source.readString();
        mapPinCategoryId = source.readLong();
        eventTypeId = source.readLong();
        saveKey = source.readString();
        kmlUrls = source.readString();
        tilesFolder = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // configId and appId are written as ints to match their int fields, while the id-like
        // values after them go as longs.
        dest.writeInt(configId);
        dest.writeInt(appId);
        dest.writeString(displayName);
        dest.writeLong(typeKey);
        dest.writeString(localKey);
        dest.writeString(updateKey);
        dest.writeLong(sortOrder);
        // Parcel has no boolean writer used here, so true is written as 1 and false as 0, which
        // the constructor reads back with != 0.
        dest.writeInt(pinGroupingEnabled?1:0);
        dest.writeInt(showStageScheduled?1:0);
        dest.writeDouble(swLat);
        dest.writeDouble(swLon);
        dest.writeDouble(neLat);
        dest.writeDouble(neLon);
        dest.writeLong(versionNumber);
        dest.writeLong(initialZoom);
        dest.writeLong(minZoom);
        dest.writeLong(maxZoom);
        dest.writeLong(updateVersionNumber);
        dest.writeLong(updateZoom);
        dest.writeString(updatePath);
        dest.writeDouble(updateSwLat);
        dest.writeDouble(updateSwLon);
        dest.writeDouble(updateNeLat);
        dest.writeDouble(updateNeLon);
        dest.writeString(updateKmlUrls);
        dest.writeLong(mapPinCategoryId);
        dest.writeLong(eventTypeId);
        dest.writeString(saveKey);
        dest.writeString(kmlUrls);
        dest.writeString(tilesFolder);
    }

    @Override
    public long getId() {
        // configId is int, so the id returned here always fits in an int; MapTabActivity relies on
        // this when it casts it back.
        return configId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MAP_CONFIGURATION;
    }

    public static final Parcelable.Creator<MapConfiguration> CREATOR = new Parcelable.Creator<MapConfiguration>() {
        @Override
        public MapConfiguration createFromParcel(Parcel source) {
            return new MapConfiguration(source);
        }

        @Override
        public MapConfiguration[] newArray(int size) {
            return new MapConfiguration[size];
        }
    };

    /**
     * Each constant carries the numeric code stored in TypeKey. The codes are not contiguous: 4 is
     * absent, and ProCategory is 1001, far above the rest.
     */
    public enum ConfigurationType {
        SimpleFest(0),
        ProFest(1),
        ProPark(2),
        ProLocation(3),
        ProEmployee(5),
        ProPath(6),
        ProCategory(1001);

        long value;

        ConfigurationType(int value) {
            this.value = value;
        }

        /**
         * Linear match against each constant's code; any code not listed, such as 4 or a negative
         * value, returns null, so callers must check for null before switching on the result.
         */
        public static ConfigurationType fromValue(long value) {
            if (value == SimpleFest.value) {
                return SimpleFest;
            } else if (value == ProFest.value) {
                return ProFest;
            } else if (value == ProPark.value) {
                return ProPark;
            } else if (value == ProLocation.value) {
                return ProLocation;
            } else if (value == ProEmployee.value) {
                return ProEmployee;
            } else if (value == ProPath.value) {
                return ProPath;
            } else if (value == ProCategory.value) {
                return ProCategory;
            } else {
                return null;
            }
        }
    }

    /**
     * True only while the stored base version is strictly older than the pending one; for example
     * version 3 with update 5 gives true, and 5 with 5 gives false.
     */
    public boolean hasUpdate() {
        return versionNumber < updateVersionNumber;
    }

    /**
     * Midpoint of the corner coordinates, taken from the update bounds when hasUpdate is true. For
     * example, SW (10, 20) and NE (12, 24) give a centre of (11, 22).
     */
    public LatLng getCenter() {
        if (hasUpdate()) {
            return new LatLng((updateSwLat + updateNeLat) / 2, (updateSwLon + updateNeLon) / 2);
        } else {
            return new LatLng((swLat + neLat) / 2, (swLon + neLon) / 2);
        }
    }

    /**
     * Uses the same hasUpdate switch as getCenter, so zoom and centre always come from the same
     * set of fields.
     */
    public long getEffectiveZoom() {
        return hasUpdate() ? updateZoom : initialZoom;
    }

    /**
     * Unlike hasUpdate, this only checks for zero: version 3 with update 0 gives 3, and version 3
     * with update 2 gives 2 even though that is older.
     */
    public long getEffectiveVersion() {
        return updateVersionNumber == 0 ? versionNumber : updateVersionNumber;
    }

    public String getGroundOverlayPath(Context context) {
        // getMapDirectory already ends with a separator, so tilesFolder is appended directly with
        // no separator before it.
        return getMapDirectory(context) + tilesFolder + File.separator + "ground_overlay" + File.separator + "ground_overlay.png";
    }

    public String getMapDirectory(Context context) {
        // Builds cacheDir/maps/<appId>/<updateKey>/<localKey>/ with a trailing separator; Java
        // string concatenation turns a null key into the text "null" in the path.
        return context.getCacheDir() + File.separator + "maps" + File.separator + appId + File.separator + updateKey + File.separator + localKey + File.separator;
    }

    /**
     * Writes only the update columns plus DisplayName back to this configuration's row; the base
     * version, bounds and zooms stay unchanged.
     */
    public void saveUpdate() {
        ContentValues updateValues = new ContentValues();
        updateValues.put("UpdateVersionNumber", updateVersionNumber);
        updateValues.put("UpdatePath", updatePath);
        // Coordinates are stored as strings because the table declares them TEXT;
        // buildConfiguration parses them back with Double.valueOf.
        updateValues.put("Update_SWLat", String.valueOf(updateSwLat));
        updateValues.put("Update_SWLon", String.valueOf(updateSwLon));
        updateValues.put("Update_NELat", String.valueOf(updateNeLat));
        updateValues.put("Update_NELon", String.valueOf(updateNeLon));
        // A null displayName is stored as NULL.
        updateValues.put("DisplayName", displayName);
        updateValues.put("Update_kmlURLs", updateKmlUrls);
        updateValues.put("UpdateZoom", updateZoom);

        // The row is matched on app id, type key and id together, so changing typeKey in memory
        // before saving means no row matches and nothing is written.
        DAO.updateConfiguration(appId, typeKey, configId, updateValues);
    }

    /**
     * Copies only the update fields from the stored row, leaving base fields and displayName as
     * they are in memory. The row must exist: a null result from findByTypeAndId throws
     * NullPointerException on the first field read.
     */
    public void reloadUpdate() {
        MapConfiguration updated = DAO.findByTypeAndId(appId, typeKey, configId);
        updateVersionNumber = updated.updateVersionNumber;
        updatePath = updated.updatePath;
        updateZoom = updated.updateZoom;
        updateSwLat = updated.updateSwLat;
        updateSwLon = updated.updateSwLon;
        updateNeLat = updated.updateNeLat;
        updateNeLon = updated.updateNeLon;
        updateKmlUrls = updated.updateKmlUrls;
    }

    /**
     * Only rows returned by getAllConfigurations are reset, so rows whose type is unlisted or
     * ProCategory keep their update columns.
     */
    public static void resetUpdates(Context context) {
        List<MapConfiguration> updates = DAO.getAllConfigurations();

        for (MapConfiguration config : updates) {
            // Setting the update version equal to the base version makes hasUpdate false, so
            // getCenter and getEffectiveZoom fall back to the base fields.
            config.updateVersionNumber = config.versionNumber;
            config.updatePath = "";
            config.updateZoom = 0;
            config.updateSwLat = 0;
            config.updateSwLon = 0;
            config.updateNeLat = 0;
            config.updateNeLon = 0;
            config.updateKmlUrls = "";
            config.saveUpdate();

            // Failures while building or deleting the path are caught per configuration, so one
            // bad entry does not stop the reset of the rest.
            try {
                // This path uses the global app id and the fixed segment "basic", not the appId
                // and updateKey used by getMapDirectory.
                String filePath = context.getCacheDir() + File.separator + "maps" +
                        File.separator + PreferencesManager.getGlobalPreferences().getAppId() + File.separator +
                        "basic" + File.separator + config.localKey;

                File mapDirectory = new File(filePath);

                if (mapDirectory.exists()) {
                    deleteRecursively(mapDirectory);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Deletes children depth-first because a directory must be empty before File.delete can remove
     * it. listFiles returns null for a plain file, which is then deleted directly.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }

    /**
     * Maps MapConfiguration rows to objects. Every query method is synchronized on the single DAO
     * instance, so calls from different threads run one at a time.
     */
    public static final class MapConfigurationDao extends ModelTable {

        @Override
        public Model fromCursor(Cursor c) {
            return buildConfiguration(c);
        }

        /**
         * Registers each table column with a typed column object for ModelTable; the names must
         * match those used in buildConfiguration, saveUpdate and the create-table SQL.
         */
        protected MapConfigurationDao() {
            addColumn("Id", new IntegerColumn("Id"));
            addColumn("AppId", new IntegerColumn("AppId"));
            addColumn("DisplayName", new TextColumn("DisplayName"));
            addColumn("TypeKey", new IntegerColumn("TypeKey"));
            addColumn("LocalKey", new TextColumn("LocalKey"));
            addColumn("UpdateKey", new TextColumn("UpdateKey"));
            addColumn("SortOrder", new IntegerColumn("SortOrder"));
            addColumn("PinGroupingEnabled", new BooleanColumn("PinGroupingEnabled"));
            addColumn("ShowStageScheduled", new BooleanColumn("ShowStageScheduled"));
            addColumn("SWLat", new DoubleColumn("SWLat"));
            addColumn("SWLon", new DoubleColumn("SWLon"));
            addColumn("NELat", new DoubleColumn("NELat"));
            addColumn("NELon", new DoubleColumn("NELon"));
            addColumn("VersionNumber", new IntegerColumn("VersionNumber"));
            addColumn("InitialZoom", new TextColumn("InitialZoom"));
            addColumn("MinZoom", new TextColumn("MinZoom"));
            addColumn("MaxZoom", new TextColumn("MaxZoom"));
            addColumn("UpdateVersionNumber", new IntegerColumn("VersionNumber"));
            addColumn("UpdateZoom", new IntegerColumn("UpdateZoom"));
            addColumn("UpdatePath", new IntegerColumn("UpdatePath"));
            addColumn("Update_SWLat", new DoubleColumn("Update_SWLat"));
            addColumn("Update_SWLon", new DoubleColumn("Update_SWLon"));
            addColumn("Update_NELat", new DoubleColumn("Update_NELat"));
            addColumn("Update_NELon", new DoubleColumn("Update_NELon"));
            addColumn("Update_kmlURLs", new PathColumn("Update_kmlURLs"));
            addColumn("MapPinCategoryId", new IntegerColumn("MapPinCategoryId"));
            addColumn("EventTypeId", new IntegerColumn("EventTypeId"));
            addColumn("SaveKey", new TextColumn("SaveKey"));
            addColumn("kmlURLs", new PathColumn("kmlURLs"));
            addColumn("tilesFolder", new PathColumn("tilesFolder"));
        }

        @Override
        public Collection<String> getTableNames() {
            return Arrays.asList(
                "MapConfiguration"
            );
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MAP_CONFIGURATION;
        }

        @Override
        public String getIdColumn() {
            return "Id";
        }

        /**
         * Coordinate columns are declared TEXT, matching the strings written by saveUpdate and the
         * string parsing in buildConfiguration; zooms and versions are INTEGER.
         */
        @Override
        public String getCreateTableSql() {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append("(")
                .append("Id INTEGER PRIMARY KEY,")
                .append("AppId INTEGER,")
                .append("TypeKey INTEGER,")
                .append("DisplayName TEXT,")
                .append("LocalKey TEXT,")
                .append("UpdateKey TEXT,")
                .append("SortOrder INTEGER,")
                .append("PinGroupingEnabled INTEGER,")
                .append("ShowStageScheduled INTEGER,")
                .append("SWLat TEXT,")
                .append("SWLon TEXT,")
                .append("NELat TEXT,")
                .append("NELon TEXT,")
                .append("VersionNumber INTEGER,")
                .append("InitialZoom INTEGER,")
                .append("MinZoom INTEGER,")
                .append("MaxZoom INTEGER,")
                .append("UpdateVersionNumber INTEGER,")
                .append("UpdateZoom INTEGER,")
                .append("UpdatePath TEXT,")
                .append("Update_SWLat TEXT,")
                .append("Update_SWLon TEXT,")
                .append("Update_NELat TEXT,")
                .append("Update_NELon TEXT,")
                .append("Update_kmlURLs TEXT,")
                .append("MapPinCategoryId INTEGER,")
                .append("EventTypeId INTEGER,")
                .append("SaveKey TEXT,")
                .append("kmlURLs TEXT,")
                .append("tilesFolder TEXT")
                .append(")");
            return sb.toString();
        }

        @Override
        public String getTableName() {
            return "MapConfiguration";
        }

        /**
         * Reads one cursor row into a new configuration, converting each coordinate string to a
         * double.
         */
        private static MapConfiguration buildConfiguration(Cursor cursor) {
            MapConfiguration configuration = new MapConfiguration();
            configuration.configId = getInt(cursor, "Id");
            configuration.appId = getInt(cursor, "AppId");
            configuration.displayName = getString(cursor, "DisplayName");
            configuration.typeKey = getLong(cursor, "TypeKey");
            configuration.localKey = getString(cursor, "LocalKey");
            configuration.updateKey = getString(cursor, "UpdateKey");
            configuration.sortOrder = getLong(cursor, "SortOrder");
            configuration.pinGroupingEnabled = getBoolean(cursor, "PinGroupingEnabled");
            String swCoord = getString(cursor, "SWLat");
            // A NULL coordinate column becomes 0.0. A non-numeric string makes Double.valueOf
            // throw NumberFormatException, which is not caught here.
            configuration.swLat = Double.valueOf(swCoord==null?"0":swCoord);
            swCoord = getString(cursor, "SWLon");
            configuration.swLon = Double.valueOf(swCoord==null?"0":swCoord);
            swCoord = getString(cursor, "NELat");
            configuration.neLat = Double.valueOf(swCoord==null?"0":swCoord);
            swCoord = getString(cursor, "NELon");
            configuration.neLon = Double.valueOf(swCoord==null?"0":swCoord);
            configuration.versionNumber = getLong(cursor, "VersionNumber");
            configuration.initialZoom = getLong(cursor, "InitialZoom");
            configuration.minZoom = getLong(cursor, "MinZoom");
            configuration.maxZoom = getLong(cursor, "MaxZoom");
            configuration.updateVersionNumber = getLong(cursor, "UpdateVersionNumber");
            configuration.updateZoom = getLong(cursor, "UpdateZoom");
            configuration.updatePath = getString(cursor, "UpdatePath");
            swCoord = getString(cursor, "Update_SWLat");
            configuration.updateSwLat = Double.valueOf(swCoord==null?"0":swCoord);
            swCoord = getString(cursor, "Update_SWLon");
            configuration.updateSwLon = Double.valueOf(swCoord==null?"0":swCoord);
            swCoord = getString(cursor, "Update_NELat");
            configuration.updateNeLat = Double.valueOf(swCoord==null?"0":swCoord);
            swCoord = getString(cursor, "Update_NELon");
            configuration.updateNeLon = Double.valueOf(swCoord==null?"0":swCoord);
            configuration.updateKmlUrls = getString(cursor, "Update_kmlURLs");

            // The remaining columns are read inside this try, so if any read throws, the fields
            // not yet set keep their defaults (false, 0 or null) and the partly filled
            // configuration is still returned.
            try {
                configuration.showStageScheduled = getFlag(cursor, "ShowStageScheduled");
                configuration.mapPinCategoryId = getLong(cursor, "MapPinCategoryId");
                configuration.eventTypeId = getLong(cursor, "EventTypeId");
                configuration.saveKey = getString(cursor, "SaveKey");
                configuration.kmlUrls = getString(cursor, "kmlURLs");
                configuration.tilesFolder = getString(cursor, "tilesFolder");
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            return configuration;
        }

        /**
         * Reads from the database of the globally selected app, filtered to that same app id and
         * ordered by SortOrder ascending, so tab order follows SortOrder.
         */
        public synchronized List<MapConfiguration> getAllConfigurations() {
            List<MapConfiguration> configs = new ArrayList<MapConfiguration>();
            Cursor cursor = DatabaseProvider.getAppDatabase(PreferencesManager.getGlobalPreferences().getAppId())
                    .query(getTableName(),
                            null,
                            "AppId=?",
                            new String[]{Long.toString(PreferencesManager.getGlobalPreferences().getAppId())},
                            "SortOrder ASC");
            try {
                while (cursor.moveToNext()) {
                    MapConfiguration config = buildConfiguration(cursor);
                    // Only types whose value is below ProCategory's 1001 are kept, so ProCategory
                    // rows never appear in the result. Unlisted type values are skipped.
                    ConfigurationType type = ConfigurationType.fromValue(config.typeKey);
                    if (type != null && type.value < MapConfiguration.ConfigurationType.ProCategory.value) {
                        configs.add(config);
                    }
                }
            } finally {
                // Closing in finally releases the cursor even when buildConfiguration throws, for
                // example on a bad coordinate string.
                cursor.close();
            }
            return configs;
        }

        /**
         * Returns the first row matching all three keys, or null when none matches. The database
         * is chosen by the global app id, while the filter uses the appId argument.
         */
        public synchronized MapConfiguration findByTypeAndId(long appId, long typeKey, long configId) {
            Cursor cursor = DatabaseProvider.getAppDatabase(PreferencesManager.getGlobalPreferences().getAppId())
                    .query(getTableName(),
                            null,
                            "AppId=? AND TypeKey=? AND Id=?",
                            new String[]{Long.toString(appId), Long.toString(typeKey), Long.toString(configId)},
                            null);
            try {
                if (cursor.moveToFirst()) {
                    return buildConfiguration(cursor);
                } else {
                    String tag = TAG;
                }
            } finally {
                cursor.close();
            }
            return null;
        }

        /**
         * Same lookup as findByTypeAndId without the type key, so it finds the row whatever its
         * TypeKey; returns null when there is no match.
         */
        public synchronized MapConfiguration findById(long appId, long configId) {
            Cursor cursor = DatabaseProvider.getAppDatabase(PreferencesManager.getGlobalPreferences().getAppId())
                    .query(getTableName(),
                            null,
                            "AppId=? AND Id=?",
                            new String[]{Long.toString(appId), Long.toString(configId)},
                            null);
            try {
                if (cursor.moveToFirst()) {
                    return buildConfiguration(cursor);
                } else {
                    String tag = TAG;
                }
            } finally {
                cursor.close();
            }
            return null;
        }

        /**
         * Unlike getAllConfigurations, this opens the database for the given appId (cast to int)
         * and sets no sort order, but it applies the same type filter.
         */
        public synchronized List<MapConfiguration> getConfigurationsForApp(long appId) {
            List<MapConfiguration> configs = new ArrayList<MapConfiguration>();
            Cursor cursor = DatabaseProvider.getAppDatabase((int)appId)
                    .queryWithOptions(getTableName(),
                            null,
                            "AppId=?",
                            new String[] { Long.toString(appId) },
                            null,
                            null);
            try {
                while (cursor.moveToNext()) {
                    MapConfiguration config = buildConfiguration(cursor);
                    ConfigurationType type = ConfigurationType.fromValue(config.typeKey);
                    if (type != null && type.value < MapConfiguration.ConfigurationType.ProCategory.value) {
                        configs.add(config);
                    }
                }
            } finally {
                cursor.close();
            }
            return configs;
        }

        /**
         * updateValues keys must be column names of this table; rows are matched on the same three
         * keys as findByTypeAndId.
         */
        public synchronized void updateConfiguration(long appId, long typeKey, long configId, ContentValues updateValues) {
            DatabaseProvider.getAppDatabase(PreferencesManager.getGlobalPreferences().getAppId())
                    .update(getTableName(), updateValues,
                            "AppId=? AND TypeKey=? AND Id=?",
                            new String[]{Long.toString(appId), Long.toString(typeKey), Long.toString(configId)});
        }
    }
}
