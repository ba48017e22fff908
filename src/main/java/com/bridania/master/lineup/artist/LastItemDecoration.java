/*
 * Vertical list divider decoration that gives every row the usual divider offset except the
 * adapter's last row, which gets no offset, so no divider space follows the final item.
 */
package com.bridania.master.lineup.artist;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.DividerItemDecoration;
import android.view.View;

final class LastItemDecoration extends DividerItemDecoration {

    final TourPerformerDetailFragment fragment;

    LastItemDecoration(TourPerformerDetailFragment fragment, Context context) {
        super(context, VERTICAL);
        this.fragment = fragment;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Offsets are decided per child from its adapter position, not its index among the visible
        // children.
        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        // With 4 items only position 3 matches, and its rectangle is cleared to all zeros. Every
        // other position falls through to the normal vertical divider offset.
        if (position == itemCount - 1) {
            outRect.setEmpty();
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }
}
