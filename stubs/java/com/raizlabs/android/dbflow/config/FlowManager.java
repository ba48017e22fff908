/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: holds the databases and
 * finds the model adapter and database of a table.
 */
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;

import java.util.List;

public final class FlowManager {

    private static FlowConfig config;
    private static List<DatabaseDefinition> databases;

    private FlowManager() {
    }

    public static synchronized void init(FlowConfig flowConfig) {
        config = flowConfig;
        databases = GeneratedDatabaseHolder.databases();
        if (flowConfig.openDatabasesOnInit) {
            for (DatabaseDefinition database : databases) {
                database.getWritableDatabase();
            }
        }
    }

    public static Context getContext() {
        if (config == null) {
            throw new IllegalStateException("Context cannot be null for FlowManager");
        }
        return config.context;
    }

    public static synchronized DatabaseDefinition getDatabaseForTable(Class<?> table) {
        if (databases == null) {
            throw new IllegalStateException("The FlowManager is not initialized");
        }
        for (DatabaseDefinition database : databases) {
            if (database.getModelAdapterForTable(table) != null) {
                return database;
            }
        }
        // An unregistered table gives IllegalArgumentException in this stub, whereas DBFlow throws
        // its InvalidDBConfiguration.
        throw new IllegalArgumentException("Model object: " + table.getName() + " is not registered with a Database.");
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return getDatabaseForTable(table).getModelAdapterForTable(table);
    }

    public static DatabaseWrapper getWritableDatabaseForTable(Class<?> table) {
        return getDatabaseForTable(table).getWritableDatabase();
    }
}
