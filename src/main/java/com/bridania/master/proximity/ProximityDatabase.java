/*
 * A per-app database for proximity data: rules, groups, reactions, time windows and the tables
 * that link them. Its name is built from a stored preference prefix and the app id. createTables
 * builds every table, and upgrade brings older schemas to the version that getVersion reports.
 */
package com.bridania.master.proximity;

import android.content.Context;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.database.Database;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.proximity.models.GroupReaction;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.ReactionsGroups;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.models.RuleGroup;
import com.bridania.master.proximity.models.TimeWindow;

public class ProximityDatabase extends Database {

	private static final String TAG = ProximityDatabase.class.getSimpleName();

	public ProximityDatabase(Context context, int appID) {

		// The name joins the prefix and the id with a hyphen, so app id 12 gives the prefix
		// followed by "-12".
		this(context, PreferencesManager.getInstance().getString(AppResources.StringIds.GP_DB_NAME_PREFIX_PROX) + "-" + appID);		
	}
	
	private ProximityDatabase(Context context, String databaseName) {
		super(context, databaseName);
	}
	
	@Override
	protected final int upgrade(int oldVersion, int newVersion) {
				
		// Any schema older than version 4 gets the tone_id column on rules. If that step fails, it
		// is logged and newVersion is still returned.
		if(oldVersion < 4) {			
			try {
				
				String sql = "ALTER TABLE rules ADD COLUMN tone_id TEXT";
				execSql(sql);
				
			} catch (Exception exception) {				
				Log.e(TAG, "Global upgrade to version 4 failed", exception);				
			}
		}

		return newVersion;
	}
	
	@Override
	protected final void createTables() {
		
		execSql(Reaction.createTableSql());
		execSql(Group.createTableSql());
		execSql(Rule.createTableSql());
		execSql(TimeWindow.createTableSql());
		execSql(RuleGroup.createTableSql());
		execSql(GroupReaction.createTableSql());
		execSql(ReactionsGroups.createTableSql());
	}
	
	@Override
	public final int getVersion() {
		
		// This must stay in step with the highest threshold checked in upgrade.
		return 4;
	}

}
