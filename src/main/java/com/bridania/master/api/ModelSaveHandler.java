/*
 * Consumer that receives a parsed item on the main thread, starts its database insert and hands
 * the item to the callback.
 */
package com.bridania.master.api;

import io.reactivex.Completable;
import io.reactivex.Scheduler;

final class ModelSaveHandler implements io.reactivex.functions.Consumer {
    private final FestApiClient api;
    private final int dbId;
    private final FestApiClient.ModelCallback callback;

    @Override
    public final void accept(Object result) {
        ContentValuesModel model = (ContentValuesModel) result;
        Completable insertCompletable = Completable.fromAction(new ModelInsertAction(api, model, dbId));
        Scheduler scheduler = io.reactivex.schedulers.Schedulers.newThread();
        // The insert runs on its own thread with no result handling, so the callback below is
        // invoked at once and can run before the row is written.
        insertCompletable.subscribeOn(scheduler).subscribe();
        callback.onModelLoaded(model);
    }

    ModelSaveHandler(FestApiClient api, int dbId, FestApiClient.ModelCallback callback) {
        this.api = api;
        this.dbId = dbId;
        this.callback = callback;
    }
}
