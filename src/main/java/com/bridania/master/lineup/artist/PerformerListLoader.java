/*
 * Receives LineupData for one event listing and, if the fragment still has an activity, fills the
 * fragment's performer list with at most five events. It also sets up the empty text and a "view
 * all" or "view past" button. Whether past events exist is read from the active database by
 * eventId, and the button gets a ViewAllClickListener for that id. The RecyclerView gets a linear
 * layout, the tour divider and an EventRecyclerAdapter whose clicks go to an EventClickListener.
 */
package com.bridania.master.lineup.artist;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.event.EventRecyclerAdapter;
import com.bridania.master.lineup.event.LineupData;
import com.bridania.master.model.EventQueries;
import com.bridania.master.view.FestButton;

import io.reactivex.functions.Consumer;

final class PerformerListLoader implements Consumer {
    private final TourPerformerDetailFragment fragment;
    private final long eventId;
    private final TextView emptyView;
    private final FestButton viewAllButton;
    private final RecyclerView performerList;

    @Override
    public final void accept(final Object o) {
        final TourPerformerDetailFragment fragment = this.fragment;
        final long eventId = this.eventId;
        final TextView emptyView = this.emptyView;
        final FestButton viewAllButton = this.viewAllButton;
        final RecyclerView performerList = this.performerList;
        final LineupData data = (LineupData) o;

        // Results that arrive after the fragment has left its activity are dropped, since
        // getString and getContext are used below.
        if (fragment.getActivity() != null) {
            // Both of these are flags, 1 when any such events exist and 0 otherwise; allEvents
            // keeps the real count of upcoming events.
            final int pastEvents = EventQueries.getPastEvents(DatabaseProvider.getActiveDatabase(), eventId).size() > 0 ? 1 : 0;
            final int upcomingEvents = data.events.size() > 0 ? 1 : 0;
            final int allEvents = data.events.size();

            final String allString = fragment.getString(AppResources.StringIds.view_all);
            // With no upcoming events, the empty text shows, and the button offers past events
            // only when there are any.
            if (upcomingEvents != 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);

                if (pastEvents != 0) {
                    viewAllButton.setVisibility(View.VISIBLE);
                    viewAllButton.setText(fragment.getString(AppResources.StringIds.view_past));
                }
            }

            if (upcomingEvents != 0 && pastEvents != 0) {
                viewAllButton.setVisibility(View.VISIBLE);
                viewAllButton.setText(allString);
            }

            // Applied after the rules above: no past events and at most five upcoming ones hide
            // the button, including the case with no events at all.
            if (pastEvents == 0 && allEvents <= 5) {
                viewAllButton.setVisibility(View.GONE);
            }

            // Runs last, so it wins over the hide rule: eight upcoming events and no past ones
            // leave the button visible as "view all" and the list showing the first five.
            if (allEvents > 5) {
                viewAllButton.setVisibility(View.VISIBLE);
                viewAllButton.setText(allString);
                // subList is a view over the original list, and data.events is replaced on the
                // same LineupData object that the adapter then receives.
                data.events = data.events.subList(0, 5);
            }

            viewAllButton.setOnClickListener(new ViewAllClickListener(fragment, eventId));

            performerList.setHasFixedSize(false);
            performerList.setLayoutManager(new LinearLayoutManager(fragment.getContext()));
            performerList.setNestedScrollingEnabled(false);

            // LastItemDecoration is given the fragment and its context; the tour divider drawable
            // is set on it, and the decoration is appended at the end of the list's decorations
            // (index -1).
            DividerItemDecoration itemDecorator = new LastItemDecoration(fragment, fragment.getContext());
            Drawable divider = ContextCompat.getDrawable(fragment.getContext(), AppResources.Drawable2.tour_divider);
            itemDecorator.setDrawable(divider);
            performerList.addItemDecoration(itemDecorator, -1);

            EventRecyclerAdapter recyclerAdapter = new EventRecyclerAdapter(fragment.getContext(), data, new EventClickListener(fragment));
            performerList.setAdapter(recyclerAdapter);
        }
    }

    PerformerListLoader(final TourPerformerDetailFragment fragment, final long eventId, final TextView emptyView, final FestButton viewAllButton, final RecyclerView performerList) {
        this.fragment = fragment;
        this.eventId = eventId;
        this.emptyView = emptyView;
        this.viewAllButton = viewAllButton;
        this.performerList = performerList;
    }
}
