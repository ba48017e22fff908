package com.bridania.master.retail;

import android.os.Bundle;

import com.bridania.master.AppResources;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.EventQueries;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.retail.poi.POIFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclass implementation of {@link POIFragment} that shows the POIs of the categories left out of
 * the retail tabs (poi_excluded_categories).
 */
public class ExcludedPOIFragment extends POIFragment implements Cacheable.CacheEntry {

    private String[] excludedCategories;

    public ExcludedPOIFragment() {
        // POIFragment reads its arguments, and ExcludedPOIActivity gives none.
        setArguments(new Bundle());
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        excludedCategories = getResources().getStringArray(AppResources.ResArray.poi_excluded_categories);
    }

    /**
     * The POIs of every excluded category, in the order given by sortPois. A category name that
     * is not found (id -1) has no POIs.
     */
    @Override
    public final Cacheable copy() {
        final Database db = DatabaseProvider.getActiveDatabase();
        final List<Long> poiIds = new ArrayList<>();
        for (String name : excludedCategories) {
            poiIds.addAll(EventQueries.getPoiIdsForPinCategory(db, EventQueries.getCategoryId(db, name)));
        }

        final PoiData pd = new PoiData();
        pd.pois = sortPois(loadPois(poiIds));
        return pd;
    }
}
