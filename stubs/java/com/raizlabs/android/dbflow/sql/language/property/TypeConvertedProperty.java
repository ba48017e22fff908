/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: a column whose model type V
 * is stored as type T; an enum is stored by its constant name.
 */
package com.raizlabs.android.dbflow.sql.language.property;

public class TypeConvertedProperty<T, V> extends Property<V> {

    public TypeConvertedProperty(Class<?> table, String columnName) {
        super(table, columnName);
    }
}
