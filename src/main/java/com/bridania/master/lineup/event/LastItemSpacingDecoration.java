/*
 * Vertical divider decoration for the event lists. The last adapter item gets no offsets, so no
 * divider spacing follows the final row, and every other item gets the standard divider offsets.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;

final class LastItemSpacingDecoration extends DividerItemDecoration {
    final TourEventViewAllFragment fragment;

    LastItemSpacingDecoration(TourEventViewAllFragment tourEventViewAllFragment, Context context) {
        super(context, VERTICAL);
        fragment = tourEventViewAllFragment;
    }

    // The last item gets no offsets
    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Compares the view's adapter position with the last index, itemCount minus one.
        if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            outRect.setEmpty();
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
