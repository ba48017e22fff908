/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: a column name as it is
 * written in SQL.
 */
package com.raizlabs.android.dbflow.sql.language;

public class NameAlias {

    private final String name;

    public NameAlias(String name) {
        this.name = name;
    }

    public String getQuery() {
        return "`" + name + "`";
    }

    @Override
    public String toString() {
        return getQuery();
    }
}
