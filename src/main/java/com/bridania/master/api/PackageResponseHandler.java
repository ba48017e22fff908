/*
 * Consumer for a package download response that passes the body to the callback on success and
 * null otherwise.
 */
package com.bridania.master.api;

import retrofit2.Response;

public final class PackageResponseHandler implements io.reactivex.functions.Consumer {
    private final FestApiClient.PackageCallback callback;

    @Override
    public final void accept(Object result) {
        Response response = (Response) result;
        // Only a 200 from the network counts; a reply served from OkHttp's cache has no network
        // response, and a revalidated 304 has code 304, so both report null.
        if (response != null && response.raw().networkResponse() != null && response.raw().networkResponse().code() == 200) {
            callback.onPackageLoaded((String) response.body());
        } else {
            callback.onPackageLoaded(null);
        }
    }

    public PackageResponseHandler(FestApiClient.PackageCallback callback) {
        this.callback = callback;
    }
}
