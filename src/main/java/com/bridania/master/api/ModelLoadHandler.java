/*
 * Consumer for the raw item response that starts parsing or reports failure. Parsing runs on a new
 * thread, and the result comes back on the main thread to ModelSaveHandler.
 */
package com.bridania.master.api;

final class ModelLoadHandler implements io.reactivex.functions.Consumer {
    private final FestApiClient api;
    private final FestApiClient.ModelCallback callback;
    private final String modelType;
    private final int dbId;

    @Override
    public final void accept(Object result) {
        String json = (String) result;
        // A body that is null, empty or the literal text "null" goes straight to a null callback
        // without parsing.
        if (json != null && !json.equals("null") && !json.isEmpty()) {
            ModelBuilder builder = new ModelBuilder(api, modelType, json);
            // The error consumer reports null both for parse exceptions and for an unknown model
            // name, whose null item RxJava raises as an error.
            io.reactivex.Observable.fromCallable(builder).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ModelSaveHandler(api, dbId, callback), new io.reactivex.functions.Consumer<Throwable>() {
                @Override
                public void accept(Throwable error) {
                    callback.onModelLoaded(null);
                }
            });
        } else {
            callback.onModelLoaded(null);
        }
    }

    ModelLoadHandler(FestApiClient api, FestApiClient.ModelCallback callback, String modelType, int dbId) {
        this.api = api;
        this.callback = callback;
        this.modelType = modelType;
        this.dbId = dbId;
    }
}
