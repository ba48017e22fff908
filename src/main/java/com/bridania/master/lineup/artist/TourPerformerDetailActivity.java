/*
 * Shows a tour performer's details by placing a TourPerformerDetailFragment into the R.id.content
 * container. The two buildIntent overloads write the artist ID and the optional event-type filter
 * extras. onCreate reads those extras back and passes them to the fragment.
 */
package com.bridania.master.lineup.artist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class TourPerformerDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tour_detail_activity);

        // getExtras() must be non-null, which holds for intents from buildIntent. A missing ID
        // becomes -1 and missing filter extras become null.
        long id = getIntent().getExtras().getLong("OPEN_ARTIST_BY_ID", -1L);
        long[] filterIds = getIntent().getExtras().getLongArray("event_type_filter_ids");
        String filterType = getIntent().getExtras().getString("event_filter_type");

        setDrawersEnabled(false);

        TourPerformerDetailFragment detailFragment = TourPerformerDetailFragment.newInstance(id, filterIds, filterType);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fragment the container already holds before adding this one.
        transaction.replace(R.id.content, detailFragment);
        transaction.commit();
    }

    public static Intent buildIntent(Context context, long artistId) {
        Intent intent = new Intent(context, TourPerformerDetailActivity.class);
        intent.putExtra("OPEN_ARTIST_BY_ID", artistId);

        return intent;
    }

    public static Intent buildIntent(Context context, long artistId, long[] eventTypeFilterIds, String eventFilterType) {
        Intent intent = new Intent(context, TourPerformerDetailActivity.class);
        intent.putExtra("OPEN_ARTIST_BY_ID", artistId);

        intent.putExtra("event_type_filter_ids", eventTypeFilterIds);
        intent.putExtra("event_filter_type", eventFilterType);

        return intent;
    }
}
