/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: a column, or an expression
 * over columns, of a query.
 */
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.language.NameAlias;

public interface IProperty {
    NameAlias getNameAlias();
}
