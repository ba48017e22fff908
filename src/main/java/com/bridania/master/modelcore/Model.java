package com.bridania.master.modelcore;

import com.bridania.master.modelcore.cache.Cacheable;

/**
 * Base of every persisted model: an id and a model type. Models are kept in the model cache, so
 * each is a {@link Cacheable}.
 */
public abstract class Model implements Cacheable {

    /**
     * The kinds of models; ModelManager looks a table up by its type.
     */
    public enum ModelType {
        EVENT,
        STAGE,
        POI,
        ARTIST,
        MAP_PIN_ITEM,
        MAP_PIN_TYPE,
        NEWS,
        EVENT_TYPE,
        EVENT_ALERT,
        SUB_TYPE,
        FAQ,
        PARKING,
        APPLICATION_CONFIGURATION,
        MAP_CONFIGURATION,
        MAP_PIN_SUB_TYPE,
        PARTNERS,
        RADIO_HISTORY,
        SCHEDULE_DAY,
        SPONSORS,
        STAGE_ADDRESS,
        FEED,
        MAP_PIN_CATEGORY,
        PRO_PIN_NODE
    }

    public abstract long getId();

    public abstract ModelType getModelType();

    public ModelType getType() {
        return getModelType();
    }
}
