/*
 * Defines a per-app database of user choices, named from a preference prefix plus "-" and the app
 * id; app 12, for example, gives prefix-12. createTables makes four tables. The version 1 to 2
 * upgrade adds only the POISaves table, with the same definition createTables uses.
 */
package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.AppResources;
import com.bridania.master.preferences.PreferencesManager;

/**
 * The UserDatabase holds app specific, user specific data. There is one per app id.
 */

public class UserDatabase extends Database {

	UserDatabase(Context context, int appId) {
		super(context, PreferencesManager.getGlobalPreferences().getString(AppResources.StringIds.GP_DB_NAME_PREFIX_USER) + "-" + appId);
	}

    @Override
    protected final int upgrade(int oldVersion, int newVersion) {
        // Only a version 1 file gets a change; IF NOT EXISTS keeps this harmless if POISaves is
        // already there, and any other old version just reports newVersion.
        if (oldVersion == 1) {
            execSql("CREATE TABLE IF NOT EXISTS POISaves(MapPinId INTEGER,IsDirty INTEGER,IsTried INTEGER,IsUserMenu INTEGER,TriedTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)");
        }
        return newVersion;
    }

    @Override
    protected final void createTables() {
        execSql("CREATE TABLE IF NOT EXISTS ScheduledEvents(EventId INTEGER PRIMARY KEY,IsDirty INTEGER,IsScheduled INTEGER,ScheduledTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)");
        execSql("CREATE TABLE IF NOT EXISTS ArtistLikes(ArtistId INTEGER PRIMARY KEY,IsDirty INTEGER,IsLiked INTEGER,LikedTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)");
        execSql("CREATE TABLE IF NOT EXISTS MapPinSaves(MapPinId INTEGER,IsDirty INTEGER,IsTried INTEGER,IsUserMenu INTEGER,TriedTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)");
        execSql("CREATE TABLE IF NOT EXISTS POISaves(MapPinId INTEGER,IsDirty INTEGER,IsTried INTEGER,IsUserMenu INTEGER,TriedTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)");
    }

    @Override
    public final int getVersion() {
        // Version 2 matches the single upgrade step, which starts from version 1.
        return 2;
    }
}
