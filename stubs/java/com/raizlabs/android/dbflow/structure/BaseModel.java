/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: the base of a model class;
 * save() inserts or updates its row.
 */
package com.raizlabs.android.dbflow.structure;

import com.raizlabs.android.dbflow.config.FlowManager;

public class BaseModel {

    @SuppressWarnings("unchecked")
    public boolean save() {
        ModelAdapter adapter = FlowManager.getModelAdapter(getClass());
        return adapter.save(this);
    }
}
