/*
 * Reads RecordedRuleObject rows either by trigger type or by a set of rule ids. Both queries
 * return the rows ordered by table id, largest first, so the most recently inserted rows come
 * first.
 */
package com.bridania.master.developer;

import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class RecordedRuleQuery {

    public final static class IdDescendingComparator implements Comparator {
        @Override
        public final int compare(Object objectA, Object objectB) {
            RecordedRuleObject a = (RecordedRuleObject)objectA;
            RecordedRuleObject b = (RecordedRuleObject)objectB;
            // Positive when b has the larger id, so larger ids sort first: ids 3 and 7 give 7 - 3
            // = 4, which places 7 before 3.
            return (int)b.id - (int)a.id;
        }
    }

    public static List<RecordedRuleObject> queryByType(RecordedRuleObject.Type type) {
        return new Select()
                .from(RecordedRuleObject.class)
                .where(RecordedRuleObjectAdapter.typeProperty.eq(type))
                .orderBy(RecordedRuleObjectAdapter.idProperty, false)
                .queryList();
    }

    /**
     * Runs one query per rule id. An empty array yields an empty list, and a repeated id adds its
     * rows twice.
     */
    public static List<RecordedRuleObject> queryByIds(long[] ids) {
        List<RecordedRuleObject> replacements = new ArrayList();
        for (long id : ids) {
            replacements.addAll(new Select()
                    .from(RecordedRuleObject.class)
                    .where(RecordedRuleObjectAdapter.ruleIdProperty.eq(id))
                    .orderBy(RecordedRuleObjectAdapter.idProperty, false)
                    .queryList()
            );
        }
        // Each query is ordered only within its own rule id, so the combined list is sorted again
        // to interleave the rows by id.
        Collections.sort(replacements, new IdDescendingComparator());
        return replacements;
    }
}
