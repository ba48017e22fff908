package com.bridania.master.api;

import io.reactivex.q;

/**
 * Reports a failed package download to the callback as null data.
 */
public final class PackageErrorEmitter implements io.reactivex.o {
    private final FestApiClient.PackageCallback callback;

    @Override
    public final void subscribe(q emitter) {
        callback.onPackageLoaded(null);
    }

    public PackageErrorEmitter(FestApiClient.PackageCallback callback) {
        this.callback = callback;
    }
}
