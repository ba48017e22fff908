package com.bridania.master.lineup.stage;

import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.cache.Cacheable;

import java.util.List;

/**
 * Data object that contains a list of stages for the list view.
 */
public final class StageList implements Cacheable {

    /**
     * May be null, and StageListAdapter then shows no rows.
     */
    public List<Stage> stages;
}
