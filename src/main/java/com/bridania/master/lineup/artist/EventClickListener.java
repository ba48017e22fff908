/*
 * Opens the event detail screen for the event and marker chosen in the list. It forwards the
 * fragment's current event-type filter ids and filter-type name, so the detail screen filters
 * events the same way this one does.
 */
package com.bridania.master.lineup.artist;

import android.content.Intent;

import com.bridania.master.lineup.event.EventRecyclerAdapter;
import com.bridania.master.lineup.event.TourEventDetailActivity;

final class EventClickListener implements EventRecyclerAdapter.RecyclerClickListener {

    final TourPerformerDetailFragment fragment;

    EventClickListener(TourPerformerDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onEventSelected(long eventId, long markerId) {
        // Reads fragment.eventTypeFilter at click time, so it relies on onViewCreated having built
        // the filter first.
        Intent intent = TourEventDetailActivity.createIntent(fragment.getActivity(), markerId, eventId, fragment.eventTypeFilter.eventIds, fragment.eventTypeFilter.filterType.name());
        fragment.startActivity(intent);
    }
}
