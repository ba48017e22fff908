/*
 * Fallback source for a failed package download: subscribing reports null to the callback and
 * never signals the observer.
 */
package com.bridania.master.api;

import io.reactivex.Observer;

public final class PackageErrorEmitter implements io.reactivex.ObservableSource {
    private final FestApiClient.PackageCallback callback;

    @Override
    public final void subscribe(Observer emitter) {
        callback.onPackageLoaded(null);
    }

    public PackageErrorEmitter(FestApiClient.PackageCallback callback) {
        this.callback = callback;
    }
}
