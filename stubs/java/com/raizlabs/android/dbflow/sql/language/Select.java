/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: the start of a SELECT
 * query.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Select {

    private final IProperty[] properties;

    public Select(IProperty... properties) {
        this.properties = properties;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>(table);
    }
}
