/*
 * Opens a detail screen for tour events, passing an artist id, an event id and optional event type
 * filters from the intent to TourEventDetailFragment. The short createIntent sets only the two
 * ids; the long one calls it and then adds the filter ids and filter type.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

public class TourEventDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.tour_detail_activity);

        // Missing ids read as -1; the filter array and filter type are null when the short
        // createIntent was used.
        long openArtistId = getIntent().getExtras().getLong("OPEN_ARTIST_BY_ID", -1L);
        long openEventId = getIntent().getExtras().getLong("SHOW_SPECIFIC_EVENT", -1L);
        long[] eventTypeIds = getIntent().getExtras().getLongArray("event_type_filter_ids");
        String eventFilterType = getIntent().getExtras().getString("event_filter_type");

        setDrawersEnabled(false);

        TourEventDetailFragment fragment = TourEventDetailFragment.newInstance(openArtistId, openEventId, eventTypeIds, eventFilterType);

        // replace, run on every onCreate, means a recreated activity swaps in a new fragment built
        // from the same extras instead of holding two.
        FragmentTransaction primaryTransaction = getSupportFragmentManager().beginTransaction();
        primaryTransaction.replace(AppResources.Id.content, fragment);
        primaryTransaction.commit();
    }

    public static Intent createIntent(Context context, long openArtistId, long openEventId) {
        Intent i = new Intent(context, TourEventDetailActivity.class);
        i.putExtra("OPEN_ARTIST_BY_ID", openArtistId);
        i.putExtra("SHOW_SPECIFIC_EVENT", openEventId);

        return i;
    }

    public static Intent createIntent(Context context, long openArtistId, long openEventId, long[] openEventTypeIds, String eventFilterType) {
        Intent i = createIntent(context, openArtistId, openEventId);
        i.putExtra("event_type_filter_ids", openEventTypeIds);
        i.putExtra("event_filter_type", eventFilterType);

        return i;
    }
}
