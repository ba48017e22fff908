/*
 * Fallback source used after a failed item fetch: subscribing only reports a null model to the
 * callback and never signals the observer.
 */
package com.bridania.master.api;

import io.reactivex.Observer;

final class ModelErrorEmitter implements io.reactivex.ObservableSource {
    private final FestApiClient.ModelCallback callback;

    @Override
    public final void subscribe(Observer emitter) {
        callback.onModelLoaded(null);
    }

    ModelErrorEmitter(FestApiClient.ModelCallback callback) {
        this.callback = callback;
    }
}
