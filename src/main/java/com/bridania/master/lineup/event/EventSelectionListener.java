/*
 * Click handler for the event list that opens the detail screen for the chosen event and artist.
 * It passes along the fragment's current event-type filter ids and filter type name, so the detail
 * screen receives the same filter.
 */
package com.bridania.master.lineup.event;

import android.content.Intent;

final class EventSelectionListener implements EventRecyclerAdapter.RecyclerClickListener {
    final TourEventViewAllFragment fragment;

    EventSelectionListener(TourEventViewAllFragment tourEventViewAllFragment) {
        fragment = tourEventViewAllFragment;
    }

    @Override
    public final void onEventSelected(long eventId, long artistId) {
        Intent intent = TourEventDetailActivity.createIntent(fragment.getActivity(),
                artistId, eventId,
                fragment.filteringManager.eventIds,
                fragment.filteringManager.filterType.name());
        fragment.startActivity(intent);
    }
}
