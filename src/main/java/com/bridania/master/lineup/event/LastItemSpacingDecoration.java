package com.bridania.master.lineup.event;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ai;
import android.view.View;

/**
 * Every item gets the superclass offsets except the adapter's last one, so nothing is added after
 * the final row.
 */
final class LastItemSpacingDecoration extends ai {
    final TourEventViewAllFragment fragment;

    LastItemSpacingDecoration(TourEventViewAllFragment tourEventViewAllFragment, Context context) {
        super(context);
        fragment = tourEventViewAllFragment;
    }

    // The last item gets no offsets
    @Override
    public final void a(Rect outRect, View view, RecyclerView parent, RecyclerView.t state) {
        // Matches when the value for this view equals itemCount - 1. With 4 items, only 3 matches.
        if (RecyclerView.d(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.setEmpty();
        } else {
            super.a(outRect, view, parent, state);
        }
    }
}
