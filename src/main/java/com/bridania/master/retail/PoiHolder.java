/*
 * Turns a list of map pin ids into a holder with the matching MapPinItem list and a map from each
 * pin's mapPinId to its POI model. fromIds fetches the items through ApplicationUtils and passes
 * them to loadPois, which asks ModelManager for one POI per pin.
 */
package com.bridania.master.retail;

import android.util.Log;

import com.bridania.master.model.MapPinItem;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.util.ApplicationUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as a "holder" class for POI's and relevant MapPinItems
 */
public class PoiHolder implements Cacheable {

    private static final String TAG = PoiHolder.class.getSimpleName();
    public List<MapPinItem> pins;
    /**
     * Has no key for a pin whose POI lookup threw, and pins sharing a mapPinId share one entry.
     */
    public Map<Long, POI> poisById;

    public static PoiHolder fromIds(List<Long> ids) {
        // Get MapPinItem's
        List<MapPinItem> items = ApplicationUtils.getMapPinItems(ids);
        return loadPois(items);
    }

    private static PoiHolder loadPois(List<MapPinItem> mapPinItems) {
        ModelManager modelManager = ModelManager.getInstance();
        PoiHolder poiHolder = new PoiHolder();

        if (poiHolder.pins != null) {
            poiHolder.pins.clear();
        }
        // Stores the caller's list object itself, so later changes to that list show through pins.
        poiHolder.pins = mapPinItems;

        poiHolder.poisById = new HashMap<>();
        for (MapPinItem pin : poiHolder.pins) {
            // Look up the POI for each pin
            final Long poiId = pin.mapPinId;
            try {
                final POI poi = (POI) modelManager.getModel(Model.ModelType.POI, poiId, true);
                poiHolder.poisById.put(poiId, poi);
            } catch (Exception e) {
                Log.e(TAG, "Null POI model returned from id " + poiId, e);
            }
        }

        return poiHolder;
    }

}
