/*
 * Action that writes one item into the app database chosen by dbId, using the item's own table
 * name and column values.
 */
package com.bridania.master.api;

import android.content.ContentValues;

import com.bridania.master.database.DatabaseProvider;

final class ModelInsertAction implements io.reactivex.functions.Action {
    private final FestApiClient api;
    private final ContentValuesModel model;
    private final int dbId;

    @Override
    public final void run() {
        // A null item is skipped, and the insert result is not checked.
        if (model != null) {
            DatabaseProvider.getAppDatabase(dbId).insert(model.getTableName(), model.fillContentValues(new ContentValues()));
        }

    }

    ModelInsertAction(FestApiClient api, ContentValuesModel model, int dbId) {
        this.api = api;
        this.model = model;
        this.dbId = dbId;
    }
}
