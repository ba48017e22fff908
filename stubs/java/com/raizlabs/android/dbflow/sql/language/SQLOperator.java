/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: a condition of a WHERE
 * clause. It writes itself with ? placeholders and adds its values to args.
 */
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    void appendConditionToQuery(StringBuilder query, List<String> args);
}
