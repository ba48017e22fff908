/*
 * Shows one tab per map id passed in the launch intent, all of the single map type named by that
 * intent. Each id is looked up as a MapConfiguration for the current app, then becomes a
 * BasicMapFragment page for "PNG" or a ProFestMapFragment page for "GPS". Whether any GPS page was
 * added decides if the options menu offers pins.
 */
package com.bridania.master.map.multilevel;

import android.os.Bundle;
import android.view.Menu;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.FragmentTabsAdapter;
import com.bridania.master.adapter.FragmentTabsAdapter.PageInfo;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.pro.fest.ProFestMapFragment;
import com.bridania.master.preferences.PreferencesManager;

import java.util.ArrayList;
import java.util.List;

public class MultiLevelMapTabActivity extends MapTabActivity
{
	private int[] mapIds;
    private String mapType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are stored before super.onCreate, so mapIds and mapType are already set for
        // any override, such as setupTabs, that the superclass may call during its own creation.
        Bundle extras = getIntent().getExtras();
        String mapTitle = extras.getString("MAP_TITLE");
        mapIds = extras.getIntArray("MAP_IDS");
        mapType = extras.getString("MAP_TYPE");

        super.onCreate(savedInstanceState);

        setTitle(mapTitle);
        setSelectorEnabled(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManagerVersion4.trackScreen(this, "Map");
    }

    @Override
    public final void setupTabs() {
        List<PageInfo> pages = new ArrayList<FragmentTabsAdapter.PageInfo>();

        Bundle args;

        // Starts true and becomes false as soon as one GPS page is added; onCreateOptionsMenu
        // reads it.
        basicOnly = true;
        for (int id : mapIds) {
            args = new Bundle();
            // Each page gets its own copy of every launch extra plus its own configuration.
            args.putAll( getIntent().getExtras() );
            MapConfiguration mapConfiguration = MapConfiguration.DAO.findById(PreferencesManager.getAppPreferences().appId, id);
            // One type applies to every id, and other values add no page, so type "SVG" with three
            // ids builds an adapter with zero pages.
            if(mapType.equals("PNG")) {
                args.putParcelable("map_configuration", mapConfiguration);
                pages.add(new PageInfo(BasicMapFragment.class, mapConfiguration.displayName, "simple_fest", args));
            } else if(mapType.equals("GPS")) {
                args.putParcelable("map_configuration", mapConfiguration);
                pages.add(new PageInfo(ProFestMapFragment.class, mapConfiguration.displayName, "profest", args));
                basicOnly = false;
            }
        }

        pagerAdapter = new FragmentTabsAdapter(this, pages);
        setPagerAdapter(pagerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // The pin menu needs at least one GPS page and the multilevel pins preference enabled.
        if (!basicOnly) {
            if(PreferencesManager.getAppPreferences().isEnabled(AppResources.Bool.AP_MULTI_LEVEL_MAP_PINS_ENABLED)) {
                getMenuInflater().inflate(AppResources.Menu2.pin_menu, menu);
            }
        }

        // Returning true lets the menu be shown even when no pin items were added.
        return true;
    }
}
