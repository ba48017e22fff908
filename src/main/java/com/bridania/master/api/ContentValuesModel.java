/*
 * Contract for items that can be written to a database table as ContentValues.
 */
package com.bridania.master.api;

import android.content.ContentValues;

public interface ContentValuesModel {
    String getTableName();

    ContentValues fillContentValues(ContentValues contentValues);
}
