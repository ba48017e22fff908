/*
 * Declares the id, model type, name and description that every discover entry exposes.
 */
package com.bridania.master.discover;

import com.bridania.master.modelcore.Model;

public interface DiscoverItem {
    long getId();
    Model.ModelType getModelType();
    String getName();
    String getDescription();
}
