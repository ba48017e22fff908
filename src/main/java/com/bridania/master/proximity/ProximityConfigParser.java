/*
 * Turns a configuration JSON reply into stored proximity models. It reads the "configurations"
 * object and handles its four optional arrays in a fixed order: rules, groups, reactions, then
 * reactions_groups. Each entry is parsed into a model instance that is reused across the loop,
 * filtered, and passed to ProximityModel.saveWithoutTimestamp. A missing "configurations" object
 * only logs an error, and nothing is cleared or saved.
 */
package com.bridania.master.proximity;

import android.util.Log;

import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.GroupReaction;
import com.bridania.master.proximity.models.ProximityModel;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.ReactionsGroups;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.models.RuleGroup;
import com.bridania.master.proximity.models.TimeWindow;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProximityConfigParser {

    private final static String logTag = ProximityConfigParser.class.getSimpleName();

    public static void parseConfigurations(final JSONObject object) {

        JSONObject configurations = object.optJSONObject("configurations");
        if (configurations == null) {
            Log.e(logTag, "Error Parsing Proximity");
        } else {
            final JSONArray rulesArray = configurations.optJSONArray("rules");
            final JSONArray groupsArray = configurations.optJSONArray("groups");
            final JSONArray reactionsArray = configurations.optJSONArray("reactions");
            final JSONArray reactionsGroupsArray = configurations.optJSONArray("reactions_groups");

            // These two calls come before any array is checked, so they run even when all four
            // arrays are absent.
            RuleGroup.clearAll();
            GroupReaction.clearAll();

            if (rulesArray != null) {
                // One Rule instance is created and handed to Rule.delete once, before the loop;
                // each iteration passes the previous result back into fromJson and keeps what it
                // returns.
                Rule rule = new Rule();
                Rule.delete(rule);
                for (int i = 0; i < rulesArray.length(); i++) {
                    rule = Rule.fromJson(rule, rulesArray.optJSONObject(i));
                    // A rule is saved only if it is non-null, passes Rule.isValid, and has both a
                    // known type and a known mode; any other entry is skipped without a log.
                    if (rule != null && Rule.isValid(rule) && rule.type != Rule.Type.unknown && rule.mode != Rule.Mode.unknown) {
                        ProximityModel.saveWithoutTimestamp(rule);
                    }
                }
            }

            if (groupsArray != null) {
                Group group = new Group();
                Group.delete(group);
                for (int i = 0; i < groupsArray.length(); i++) {
                    group = Group.fromJson(group, groupsArray.optJSONObject(i));
                    // Groups have no isValid check here; only a null result or an unknown mode
                    // keeps one from being saved.
                    if (group != null && group.mode != Group.Mode.unknown) {
                        ProximityModel.saveWithoutTimestamp(group);
                    }
                }
            }

            if (reactionsArray != null) {
                // A single TimeWindow is shared by every reaction entry parsed in this loop.
                TimeWindow timeWindow = new TimeWindow();
                Reaction reaction = new Reaction();
                Reaction.delete(reaction);
                for (int i = 0; i < reactionsArray.length(); i++) {
                    reaction = Reaction.populateFromJson(reaction, timeWindow, reactionsArray.optJSONObject(i));
                    if (reaction != null && reaction.type != Reaction.Type.unknown) {
                        ProximityModel.saveWithoutTimestamp(reaction);
                    }
                }
            }

            if (reactionsGroupsArray != null) {
                ReactionsGroups reactionsGroups = new ReactionsGroups();
                // Unlike the other three arrays, there is no delete call before this loop and no
                // filter beyond null.
                for (int i = 0; i < reactionsGroupsArray.length(); i++) {
                    reactionsGroups = ReactionsGroups.fromJson(reactionsGroups, reactionsGroupsArray.optJSONObject(i));
                    if (reactionsGroups != null) {
                        ProximityModel.saveWithoutTimestamp(reactionsGroups);
                    }
                }
            }
        }
    }

}
