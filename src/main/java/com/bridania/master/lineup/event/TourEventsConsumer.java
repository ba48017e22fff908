/*
 * Receives a loaded LineupData from an RxJava stream and, if the owning fragment is still
 * attached, sets up the fragment's RecyclerView to show the tour events. Nothing is touched once
 * the fragment has lost its activity, so no null context is used.
 */
package com.bridania.master.lineup.event;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;
import android.widget.LinearLayout;

import com.bridania.master.AppResources;

import io.reactivex.functions.Consumer;

final class TourEventsConsumer implements Consumer<Object> {
    private final TourEventViewAllFragment fragment;
    private final LinearLayout emptyView;
    private final RecyclerView recycler;

    @Override
    public final void accept(Object t) {
        // The stream item is cast to LineupData, so the source must emit only that type.
        LineupData data = (LineupData) t;
        // Only populate the list while the fragment is still attached
        if (fragment.getActivity() != null) {
            if (data.events.size() == 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                // For a non-empty list, this sets up a vertical linear layout with nested
                // scrolling off, appends a tour divider decoration at the end (index -1), and
                // installs an EventRecyclerAdapter whose selections go through
                // EventSelectionListener.
                recycler.setHasFixedSize(false);
                recycler.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
                recycler.setNestedScrollingEnabled(false);
                DividerItemDecoration divider = new LastItemSpacingDecoration(fragment, fragment.getContext());
                divider.setDrawable(ContextCompat.getDrawable(fragment.getContext(), AppResources.DrawableIds.tour_divider));
                recycler.addItemDecoration(divider, -1);
                recycler.setAdapter(new EventRecyclerAdapter(fragment.getContext(), data, new EventSelectionListener(fragment)));
            }
        }
    }

    TourEventsConsumer(TourEventViewAllFragment fragment, LinearLayout emptyView, RecyclerView recycler) {
        this.fragment = fragment;
        this.emptyView = emptyView;
        this.recycler = recycler;
    }
}
