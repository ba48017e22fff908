/*
 * Hosts one artist's all-events list. It reads the artist id and event-type filter from the
 * launching intent and places a TourEventViewAllFragment in the container. When the intent has no
 * artist id, the -1 default leaves the container empty.
 */
package com.bridania.master.lineup.event;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

public class TourEventViewAllActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.layout.tour_event_view_all_activity);
        setDrawersEnabled(false);

        long artistId = getIntent().getLongExtra("ARTIST_ID", -1);
        long[] eventTypeIds = getIntent().getLongArrayExtra("event_type_filter_ids");
        String filterType = getIntent().getStringExtra("event_filter_type");

        if (artistId != -1) {
            TourEventViewAllFragment fragment = TourEventViewAllFragment.newInstance(artistId, eventTypeIds, filterType);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(AppResources.id.container, fragment);
            ft.commit();
        }
    }

}
