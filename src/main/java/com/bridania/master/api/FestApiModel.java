/*
 * Maps a model name taken from the API path to a model type and to a factory that builds a
 * storable item from JSON.
 */
package com.bridania.master.api;

import com.bridania.master.model.NewsItem;
import com.bridania.master.modelcore.Model;

public enum FestApiModel {
    NEWS {
        @Override
        public final Model.ModelType getModelType() {
            return Model.ModelType.NEWS;
        }

        @Override
        public final ContentValuesModel createItem(String json) {
            return new NewsItem(json);
        }
    };

    public static FestApiModel fromName(String name) {
        // Lower-casing lets "News" and "NEWS" match; unknown names return null.
        switch (name.toLowerCase()) {
            case "news":
                return NEWS;
            default:
                return null;
        }
    }

    public abstract Model.ModelType getModelType();

    public abstract ContentValuesModel createItem(String json);
}
