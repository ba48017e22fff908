/*
 * Hands out lazily created, process-wide database objects: one app, user and proximity database
 * per app id, each cached in its own SparseArray, plus a single global database. Every getter
 * except the deprecated one first requires that init has stored a context. The user and proximity
 * getters, like getActiveDatabase, key on the active app id, which they read from global
 * preferences at call time. Getters are synchronized on the class, so two threads asking for the
 * same id receive the same cached instance.
 */
package com.bridania.master.database;

import android.content.Context;
import android.util.SparseArray;

import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.proximity.ProximityDatabase;

/**
 * Static Provider class with access to the various statically managed Database classes.
 *
 * init must be called before any other methods.
 */

public class DatabaseProvider {

    private static final String TAG = DatabaseProvider.class.getSimpleName();

    /**
     * Application context set by init; every getter except getActiveDatabase checks it directly
     * and throws IllegalStateException while it is null.
     */
    private static Context context;

    /**
     * Caches keyed by app id; nothing here removes an entry, so each instance lives for the rest
     * of the process.
     */
    private static SparseArray<AppDatabase> appDatabases = new SparseArray<AppDatabase>();
    private static SparseArray<UserDatabase> userDatabases = new SparseArray<UserDatabase>();
    private static SparseArray<ProximityDatabase> proximityDatabases = new SparseArray<ProximityDatabase>();
    private static SparseArray<ProjectDatabase> projectDatabases = new SparseArray<ProjectDatabase>();
    private static GlobalDatabase globalDatabase;

    /**
     * This should not be used in new development.
     *
     * Returns a physical app database based off the active app.
     */
    @Deprecated
    public synchronized static Database getActiveDatabase() {
        int appId = PreferencesManager.getGlobalPreferences().getActiveAppId();
        return getAppDatabase(appId);
    }

    public synchronized static Database getAppDatabase(int appId) {
        // context is set only by init.
        if (context == null) throw new IllegalStateException("init() was not called first.");
        if (appId == -999) throw new IllegalStateException("Active AppId not defined");

        // Looking up first and then creating and storing makes a second call with the same id
        // return the same AppDatabase.
        AppDatabase db = appDatabases.get(appId);

        if (db == null) {
            db = new AppDatabase(context, appId);
            appDatabases.put(appId, db);
        }

        return db;
    }

    public synchronized static Database getUserDatabase() {
        if (context == null) throw new IllegalStateException("init() was not called first.");

        // UserDatabase is specific to the active appId as well. There is a UserDatabase per AppId currently
        int appId = PreferencesManager.getGlobalPreferences().getActiveAppId();

        UserDatabase userDatabase = userDatabases.get(appId);

        if (userDatabase == null) {
            userDatabase = new UserDatabase(context, appId);
            userDatabases.put(appId, userDatabase);
        }

        return userDatabase;
    }

    public synchronized static Database getProximityDatabase() {
        if (context == null) throw new IllegalStateException("init() was not called first.");
        int appId = PreferencesManager.getGlobalPreferences().getActiveAppId();
        if (appId == -999) throw new IllegalStateException("Active AppId not defined");

        ProximityDatabase db = proximityDatabases.get(appId);

        if (db == null) {
            db = new ProximityDatabase(context, appId);
            proximityDatabases.put(appId, db);
        }

        return db;
    }

    public synchronized static Database getGlobalDatabase() {
        if (context == null) throw new IllegalStateException("init() was not called first.");

        if (globalDatabase == null) {
            globalDatabase = new GlobalDatabase(context);
        }

        return globalDatabase;
    }

    public final static void init(Context context) {
        // Keeps the application context rather than the given one, so cached databases do not hold
        // on to an Activity or other short-lived context.
        DatabaseProvider.context = context.getApplicationContext();
    }

}
