/*
 * Stand-in for DBFlow 4 (com.raizlabs.android.dbflow), not served here: the settings
 * FlowManager.init is given.
 */
package com.raizlabs.android.dbflow.config;

import android.content.Context;

/**
 * Keeps only the context and the open-on-init flag; DBFlow's FlowConfig also carries per-database
 * settings.
 */
public final class FlowConfig {

    final Context context;
    final boolean openDatabasesOnInit;

    FlowConfig(Builder builder) {
        this.context = builder.context;
        this.openDatabasesOnInit = builder.openDatabasesOnInit;
    }

    public static final class Builder {
        final Context context;
        boolean openDatabasesOnInit;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder openDatabasesOnInit(boolean openDatabasesOnInit) {
            this.openDatabasesOnInit = openDatabasesOnInit;
            return this;
        }

        public FlowConfig build() {
            return new FlowConfig(this);
        }
    }
}
