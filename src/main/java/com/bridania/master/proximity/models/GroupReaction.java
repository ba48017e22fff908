/*
 * Stores links between reactions and groups as rows of the group_reaction join table in the
 * proximity database; link adds one row per call, clearAll empties the table, and createTableSql
 * gives its schema.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;

public class GroupReaction {

    private static final String logTag = GroupReaction.class.getSimpleName();
    /**
     * Incremented once per constructor call, so it counts the objects built since the class was
     * loaded.
     */
    public static int count = 0;

    public GroupReaction() {
        super();
        count++;
        new StringBuilder("Created new GroupReaction object. Total count = ").append(count);
    }

    /**
     * Reaction id comes first here, the reverse of RuleGroup.link. Each call adds a new row, and
     * nothing stops the same pair from being stored twice.
     */
    public static void link(long reactionId, long groupId) {
        ContentValues cv = new ContentValues();
        cv.put("group_id", groupId);
        cv.put("reaction_id", reactionId);

        Database db = DatabaseProvider.getProximityDatabase();
        db.insert("group_reaction", cv);
    }

    public static String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS " + "group_reaction" +
                "(" +
                "id INTEGER PRIMARY KEY," +
                "group_id INTEGER," +
                "reaction_id INTEGER" +
                ")";
    }

    public static void clearAll() {
        Database db = DatabaseProvider.getProximityDatabase();
        db.delete("group_reaction", null);
    }
}
