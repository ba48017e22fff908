/*
 * Stores links between groups and rules as rows of the rule_group join table; link inserts one row
 * per call, clearAll empties the table, and createTableSql gives its schema.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;

public class RuleGroup {

    private static final String logTag = RuleGroup.class.getSimpleName();
    public static int count = 0;

    public RuleGroup() {
        super();
        count++;
        new StringBuilder("Created new RuleGroup object. Total count = ").append(count);
    }

    /**
     * Group id comes first here, the reverse of GroupReaction.link. Each call adds a row with a
     * generated id, and nothing stops duplicate pairs.
     */
    public static void link(long groupId, long ruleId) {
        ContentValues cv = new ContentValues();
        cv.put("rule_id", ruleId);
        cv.put("group_id", groupId);

        Database db = DatabaseProvider.getProximityDatabase();
        db.insert("rule_group", cv);
    }

    public static String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + "rule_group" +
                "(" +
                "id INTEGER PRIMARY KEY," +
                "rule_id INTEGER," +
                "group_id INTEGER" +
                ")";
    }

    public static void clearAll() {
        Database db = DatabaseProvider.getProximityDatabase();

        // The null parameter indicates that all rows in the table should be deleted
        db.delete("rule_group", null);
    }
}
