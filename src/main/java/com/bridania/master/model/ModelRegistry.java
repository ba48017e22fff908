/*
 * Indexes every model table by model type and by each of its registry keys, and answers lookups
 * through getTableForKey and getModel. It extends ModelTable, but the table-specific methods it
 * inherits throw UnsupportedOperationException. getModel builds a primary-key query from the
 * matched table, runs it against either the global or the active database, and hands the first row
 * to that table's fromCursor.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.config.ApplicationConfig;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Registry of the model tables, looked up by model type or by key.
 */
public class ModelRegistry extends ModelTable {

    // Tag for logging.
    private static final String TAG = ModelRegistry.class.getSimpleName();

    /**
     * Filled once in the constructor; each map is read-only afterwards.
     */
    private final Map<Model.ModelType,ModelTable> byType;
    /**
     * Keyed by each table's getTableKeys entries, such as "MapPinItems", not by its SQL table
     * name.
     */
    private final Map<String,ModelTable> byTableName;

    public ModelRegistry() {
        super();

        // If two tables report the same model type or key, the one listed later in this array
        // overwrites the earlier one in the maps.
        final ModelTable[] tables = {
                Artist.TABLE,
                Event.TABLE,
                EventArtist.TABLE,
                EventType.TABLE,
                FaqModel.TABLE,
                FaqCategory.TABLE,
                FeaturedEvent.TABLE,
                FeaturedNews.TABLE,
                FeedModel.TABLE,
                Genre.TABLE,
                Group.TABLE,
                Link.TABLE,
                CategoryModel.TABLE,
                MapPinItem.TABLE,
                MapPinSubType.TABLE,
                MapPin.TABLE,
                MapPinType.TABLE,
                Neighborhood.TABLE,
                NewsItem.TABLE,
                ParkingModel.TABLE,
                ParkingLot.TABLE,
                Partner.TABLE,
                POI.TABLE,
                RadioHistory.TABLE,
                ScheduleDay.TABLE,
                Sponsor.TABLE,
                Stage.TABLE,
                StageAddress.TABLE,
                SubType.TABLE,
                Tag.TABLE,
                Vendor.TABLE,
                MapLayer.TABLE,
                Venue.TABLE,
                ApplicationConfig.SCHEMA,
                MapConfiguration.DAO,
                PushTag.TABLE,
                EventAlert.TABLE,
                Forecast.TABLE,
                ParkingCategory.TABLE
        };

        byType = new HashMap<>();
        byTableName = new HashMap<>();
        
        for (final ModelTable t : tables) {
            byType.put(t.getModelType(), t);
            // A table that reports several keys is reachable under each of them.
            for (final String s : t.getTableKeys()) {
                byTableName.put(s, t);
            }
        }
    }

    @Override
    public final Model.ModelType getModelType() {
        // The registry is not a single table, so this method throws, as do the other
        // table-specific methods below.
        throw new UnsupportedOperationException();
    }

    /**
     * Get the {@link ModelTable} registered under a key.
     *
     * @param name the key
     *
     * @return the {@link ModelTable} instance registered under the key, if one exists; or null
     */
    @Override
    public final ModelTable getTableForKey(final String name) {
        // Keys are compared exactly, so the lookup is case-sensitive.
        return byTableName.get(name);
    }

    @Override
    public final Collection<String> getTableKeys() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getIdColumn() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getCreateStatement() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final String getTableName() {
        throw new UnsupportedOperationException();
    }

    /**
     * Get a {@link Model} instance by its {@link Model.ModelType} and ID.
     *
     * @param modelType the {@link Model.ModelType}
     * @param id the model instance's ID
     *
     * @return the configured {@link Model} instance, or null if no row was found
     */
    @Override
    public final Model getModel(final Model.ModelType modelType, final long id) {
        // The table is chosen by model type, and its table name and ID column form the query.
        final ModelTable table = byType.get(modelType);
        final Database db;
        final Cursor c;
        // The ID is bound as a query parameter rather than concatenated, which gives "SELECT *
        // FROM MapPinItem WHERE MapPinItemId= ?" for a map pin item.
        final String statement = "SELECT * FROM " + table.getTableName() + " WHERE " + table.getIdColumn() + "= ?";

        // NEWS and FEED models come from the global database only when the app mode is
        // FEST_PROMOTER and global news is enabled; all other cases use the active database.
        if ((modelType == Model.ModelType.NEWS || modelType == Model.ModelType.FEED)
                && PreferencesManager.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER
                && PreferencesManager.getAppPreferences().isGlobalNewsEnabled()) {
            db = DatabaseProvider.getGlobalDatabase();
            c = db.rawQuery(statement, new String[]{String.valueOf(id)});
        } else {
            db = DatabaseProvider.getActiveDatabase();
            c = db.rawQuery(statement, new String[]{String.valueOf(id)});
        }

        try {
            // A row count other than 1 is only logged. With several rows the first is still
            // returned, and with none the method returns null.
            if (c.getCount() != 1) {
                Log.e(TAG, "Result set not of size 1");
                Log.e(TAG, "ModelType: " + modelType);
                Log.e(TAG, "Id: " + id);
            }

            if (c.moveToFirst()) {
                return table.fromCursor(c);
            }
            
            return null;
        } finally {
            // Runs on every exit path, so the cursor is closed after fromCursor has read it.
            c.close();
        }
    }

    @Override
    public final Model fromCursor(final Cursor c) {
        // Rows are converted by the table matched in getModel, never by the registry itself.
        throw new UnsupportedOperationException();
    }

    @Override
    public final ContentValues readContentValues(final JsonReader r, final ModelTable otherTable, final Database db) throws IOException {
        throw new UnsupportedOperationException();
    }
}
