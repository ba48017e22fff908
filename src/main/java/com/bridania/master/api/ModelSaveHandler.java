package com.bridania.master.api;

import io.reactivex.a_2;
import io.reactivex.internal.observers.EmptyCompletableObserver;
import io.reactivex.internal.operators.completable.CompletableSubscribeOn;
import io.reactivex.r;

final class ModelSaveHandler implements io.reactivex.b.f {
    private final FestApiClient api;
    private final int dbId;
    private final FestApiClient.ModelCallback callback;

    /**
     * Starts the insert without waiting for it and calls back at once, so the callback can run
     * before the row is written. A null model still calls back with null.
     */
    @Override
    public final void a(Object result) {
        ContentValuesModel model = (ContentValuesModel) result;
        a_2 insertCompletable = a_2.a(new ModelInsertAction(api, model, dbId));
        r scheduler = io.reactivex.e.a.d();
        io.reactivex.internal.functions.a.a(scheduler, "scheduler is null");
        io.reactivex.d.a.a(new CompletableSubscribeOn(insertCompletable, scheduler)).a(new EmptyCompletableObserver());
        callback.onModelLoaded(model);
    }

    ModelSaveHandler(FestApiClient api, int dbId, FestApiClient.ModelCallback callback) {
        this.api = api;
        this.dbId = dbId;
        this.callback = callback;
    }
}
