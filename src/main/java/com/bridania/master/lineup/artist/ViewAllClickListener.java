/*
 * Opens the view-all events screen for one artist when its button is tapped. It first logs an
 * analytics event with the artist's name, the view-all label and the artist id. It then passes the
 * artist id plus the fragment's event-type filter ids and filter-type name, under the same keys
 * the fragment's arguments use, so the full list is filtered the same way. It reads
 * fragment.artist and fragment.eventTypeFilter at click time, so both must already be set by
 * onViewCreated.
 */
package com.bridania.master.lineup.artist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.AppResources;
import com.bridania.master.lineup.event.TourEventViewAllActivity;

final class ViewAllClickListener implements View.OnClickListener {

    final TourPerformerDetailFragment fragment;
    /**
     * The artist id is passed in separately and is the one sent to the next screen.
     * fragment.artist supplies only the analytics name and id.
     */
    final long artistId;

    ViewAllClickListener(TourPerformerDetailFragment fragment, long artistId) {
        this.fragment = fragment;
        this.artistId = artistId;
    }

    @Override
    public void onClick(View v) {

        AnalyticsManagerVersion4.trackEventWithValue(fragment.getContext(),
                fragment.getString(AppResources.StringIds.analytics_category_artist_detail),
                fragment.artist.getName(), fragment.getString(AppResources.StringIds.analytics_label_view_all_events), fragment.artist.getId());

        Intent intent = new Intent(fragment.getContext(), TourEventViewAllActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("ARTIST_ID", artistId);
        bundle.putLongArray("event_type_filter_ids", fragment.eventTypeFilter.eventIds);
        bundle.putString("event_filter_type", fragment.eventTypeFilter.filterType.name());
        intent.putExtras(bundle);
        // The screen is started from the fragment's activity, so a tap after the fragment has
        // detached would find no activity.
        fragment.getActivity().startActivity(intent);
    }
}
