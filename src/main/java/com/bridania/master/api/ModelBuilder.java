/*
 * Callable that turns a fetched JSON string into a storable item for the requested model name.
 */
package com.bridania.master.api;

import java.util.concurrent.Callable;

final class ModelBuilder implements Callable {
    private final FestApiClient api;
    private final String modelType;
    private final String json;

    @Override
    public final Object call() {
        // Stays null when json is null or the name is unknown; RxJava's fromCallable signals a
        // null result as an error.
        ContentValuesModel item = null;
        if (json != null) {
            FestApiModel model = FestApiModel.fromName(modelType);
            if (model != null) {
                item = model.createItem(json);
            }
        }

        return item;
    }

    ModelBuilder(FestApiClient api, String modelType, String json) {
        this.api = api;
        this.modelType = modelType;
        this.json = json;
    }
}
