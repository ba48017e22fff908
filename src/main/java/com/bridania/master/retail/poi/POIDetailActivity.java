/*
 * Shows the detail profile for one POI whose id arrives in the launch intent, and answers the
 * fragment's link, Twitter and map callbacks by starting other activities. createFragment loads
 * the POI and its map pin type through ModelManager. If either lookup throws, it finishes the
 * activity and returns null. createIntent builds the matching launch intent.
 */
package com.bridania.master.retail.poi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.MapPinType;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.web.WebActivity;
import com.crashlytics.android.Crashlytics;

public class POIDetailActivity extends ProfileActivity implements POIDetailFragment.PoiActionListener {

    @Override
    public final ProfileFragment createFragment() {
        Bundle extras = getIntent().getExtras();
        // The id must be present under poi_id; the value is cast to Long and unboxed.
        long poiId = (Long) BundleUtils.getRequired("poi_id", new Bundle[]{extras});
        POI poi;
        MapPinType mapPinType;

        try {
            // Only the third lookup argument depends on whether favoriting is enabled globally.
            if(PreferencesManager.getGlobalPreferences().getBoolean(AppResources.Bool.POI_FAVORITING_ENABLED)) {
                poi = (POI) ModelManager.getInstance().getModel(Model.ModelType.POI, poiId, false);
            } else {
                poi = (POI) ModelManager.getInstance().getModel(Model.ModelType.POI, poiId, true);
            }
        } catch (Exception e) {
            // The failing id goes to the crash log before the screen closes.
            Crashlytics.log("PoiId: " + poiId);
            finish();
            return null;
        }

        // The pin type id comes from a database query on the POI id rather than from the loaded
        // POI.
        long mapPinTypeId = EventQueries.getMapPinTypeId(DatabaseProvider.getActiveDatabase(), poiId);
        try {
            mapPinType = (MapPinType) ModelManager.getInstance().getModel(Model.ModelType.MAP_PIN_TYPE, mapPinTypeId, true);
        } catch (Exception e) {
            Crashlytics.log("MapPinTypeId: " + mapPinTypeId);
            finish();
            return null;
        }

        // Both menu flags are passed only when poi_my_menu is present; a missing
        // poi_my_vendro_menu then reads as false.
        if(extras.containsKey("poi_my_menu")) {
            return POIDetailFragment.newInstanceWithFlags(poi, mapPinType,
                    extras.getBoolean("poi_my_menu"), extras.getBoolean("poi_my_vendro_menu"));
        } else {
            return POIDetailFragment.newInstance(poi, mapPinType);
        }
    }

    public static Intent createIntent(Context context, long poiId) {
        Intent intent = new Intent(context, POIDetailActivity.class);
        intent.putExtra("poi_id", poiId);
        return intent;
    }

    @Override
    public final void onClickTwitter(String twitterHandle) {
        // The handle is appended to the Twitter base address and opened in the in-app web view.
        String url = "https://www.twitter.com/" + twitterHandle;
        Intent twitterIntent = new Intent(this, WebActivity.class);
        twitterIntent.putExtra("webview_url", url);
        startActivity(twitterIntent);
    }

    @Override
    public final void onClickLink(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }

    @Override
    public void onClickMap(long id, double latitude, double longitude) {
        // A coordinate of exactly 0 counts as missing, so latitude 0 with longitude 10 opens
        // nothing. No location opens when the clickable header preference is off.
        if(latitude != 0 && longitude != 0 && PreferencesManager.getGlobalPreferences().getBoolean(AppResources.Bool.GP_RETAIL_CLICKABLE_HEADER)){
            Intent intent = new Intent(this, MapTabActivity.class);
            intent.putExtra("show_location", true);
            intent.putExtra("ModelType", "POI");
            intent.putExtra("ModelId", id);
            startActivity(intent);
        }
    }
}
