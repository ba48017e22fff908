/*
 * Defines the database that is not bound to an app id, named from a global preference, which adds
 * the application configuration and push tag tables to the tables AppDatabase creates. Its schema
 * version is 35. upgrade brings an older file up by running the version steps in ascending order;
 * each step alters a single table and logs rather than throws when an ALTER fails. Versions 7 and
 * below are reset instead of migrated, and a file newer than this code knows is handed to
 * AppDatabase.
 */
package com.bridania.master.database;

import android.content.Context;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.database.config.ApplicationConfig;
import com.bridania.master.model.PushTag;
import com.bridania.master.model.Sponsor;
import com.bridania.master.preferences.PreferencesManager;

/**
 * The Global Database, not bound to an app id.
 */

public class GlobalDatabase extends AppDatabase {

    private static final String TAG = GlobalDatabase.class.getSimpleName();

	GlobalDatabase(Context context) {
		super(context, PreferencesManager.getGlobalPreferences().getString(AppResources.StringIds.GP_DB_NAME_PREFIX_GLOBAL));
	}

    @Override
    protected final void createTables() {
        // Calling super first gives the global database every AppDatabase table as well.
        super.createTables();
        execSql(ApplicationConfig.SCHEMA.getCreateTableSql());
        execSql(PushTag.TABLE.getCreateTableSql());
    }

    @Override
    protected final int upgrade(int oldVersion, int newVersion) {
        // Files at version 7 or older are not migrated step by step; resetDatabase is used for
        // them instead.
        if (oldVersion <= 7) {
            resetDatabase();
        } else if (oldVersion <= newVersion) {
            if (oldVersion < 23) {
                upgradeToVersion23();
            }
            if (oldVersion < 24) {
                upgradeToVersion24();
            }
            if (oldVersion < 25) {
                upgradeToVersion25();
            }
            if (oldVersion < 32) {
                upgradeToVersion32();
            }
            if (oldVersion < 33) {
                upgradeToVersion33();
            }
            if (oldVersion < 34) {
                upgradeToVersion34();
            }
            if (oldVersion < 35) {
                upgradeToVersion35();
            }
        } else { // oldVersion > newVersion: downgrade is handled by super
            return super.upgrade(oldVersion, newVersion);
        }
        // Reported as the version now reached, both after a reset and after the step chain.
        return newVersion;
    }

    @Override
    public final int getVersion() {
        // Raising this needs a matching step in upgrade, since the chain stops at the version 35
        // step.
        return 35;
    }

    @Override
    protected final void upgradeToVersion23() {
        // add background drawable column
        try {
            // A failing ALTER, for example one adding a column that already exists, is logged and
            // skipped so the later steps still run.
            execSql("ALTER TABLE ApplicationConfiguration ADD COLUMN BackgroundDrawableName TEXT");
        } catch (Exception e) {
            Log.e(TAG, "Global upgrade to version 23 failed", e);
        }
    }

    @Override
    protected final void upgradeToVersion24() {
        // Add Map kmlURLs and Update_kmlURLs columns to MapConfiguration table
        try {
            // Both columns share one try block, so if the first ALTER fails the second is not
            // attempted.
            execSql("ALTER TABLE MapConfiguration ADD COLUMN kmlURLs TEXT");
            execSql("ALTER TABLE MapConfiguration ADD COLUMN Update_kmlURLs TEXT");
        } catch (Exception e) {
            Log.e(TAG, "Global upgrade to version 24 failed", e);
        }
    }

    @Override
    protected final void upgradeToVersion25() {
        try {
            execSql("ALTER TABLE ApplicationConfiguration ADD COLUMN LogoDrawableName TEXT");
            execSql("ALTER TABLE ApplicationConfiguration ADD COLUMN TextColor TEXT");
        } catch (Exception e) {
            Log.e(TAG, "Global upgrade to version 25 failed", e);
        }
    }

    @Override
    protected final void upgradeToVersion32() {
        try {
            execSql("ALTER TABLE " + Sponsor.TABLE.getTableName() + " ADD COLUMN SponsorImage2x TEXT");
        } catch (Exception e) {
            Log.e(TAG, "Global upgrade to version 32 failed", e);
        }
    }

    @Override
    protected final void upgradeToVersion33() {
        try {
            execSql("ALTER TABLE Artists ADD COLUMN SpotifyTrackUri TEXT");
        } catch (Exception e) {
            Log.e(TAG, "Global upgrade to version 33 failed", e);
        }
    }

    @Override
    protected final void upgradeToVersion34() {
        try {
            execSql("ALTER TABLE Artists ADD COLUMN InstagramUrl TEXT");
        } catch (Exception e) {
            Log.e(TAG, "Global upgrade to version 34 failed", e);
        }
    }

    @Override
    protected final void upgradeToVersion35() {
        try {
            execSql("ALTER TABLE POI ADD COLUMN IsFavorited BOOLEAN");
        } catch (Exception e) {
            Log.e(TAG, "Upgrade to version 35 failed", e);
        }
    }

}
