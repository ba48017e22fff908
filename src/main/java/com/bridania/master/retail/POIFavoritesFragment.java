/*
 * Lists only favorited points of interest, reusing POIFragment with its filter bar hidden. Its
 * cache copy reads the favorited ids from the active database, then loads and sorts those POIs.
 * Favorite toggles and RefreshEvents are both turned into a FavoritesChangedEvent on the default
 * EventBus.
 */
package com.bridania.master.retail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.retail.poi.POIAdapter;
import com.bridania.master.retail.poi.POIFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Subclass implementation of {@link POIFragment} that shows only favorited POIs.
 */
public class POIFavoritesFragment extends POIFragment implements Cacheable.CacheEntry, POIAdapter.FavoriteListener {

    public static final String CLASS_TAG = POIFavoritesFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Hides the filter bar inherited from POIFragment; the flag is set before the layout is
        // returned.
        hideFilterBar = true;

        return inflater.inflate(AppResources.Layout.poi_favorites_activity, container, false);
    }

    @Override
    public final Cacheable copy() {
        final PoiData pd = new PoiData();
        List<POI> pois = loadPois(POI.loadFavoritedIds(DatabaseProvider.getActiveDatabase()));
        pd.pois = sortPois(pois);
        return pd;
    }

    @Override
    public final void onFavoriteChanged() {
        EventBus.getDefault().post(new FavoritesChangedEvent());
    }

    public static final class FavoritesChangedEvent {}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {
        onFavoriteChanged();
    }
}
