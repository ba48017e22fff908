/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: an SQL function over
 * columns; here only COUNT.
 */
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Method implements IProperty {

    private final String query;

    private Method(String query) {
        this.query = query;
    }

    public static Method count(IProperty... properties) {
        return new Method("COUNT(*)");
    }

    @Override
    public NameAlias getNameAlias() {
        return new NameAlias(query);
    }
}
