package com.bridania.master.camera;

import com.bridania.master.camera.filters.CameraFilter;

import java.util.List;

/**
 * Click listener bound to one filters list. The adapter position indexes straight into that list.
 */
final class FilterFragment$FilterSelectionHandler$1 implements FilterAdapter.OnFilterSelectedListener {

    final /* synthetic */ FilterFragment.FilterSelectionHandler handler;

    final /* synthetic */ List val$filters;

    FilterFragment$FilterSelectionHandler$1(FilterFragment.FilterSelectionHandler handler, List list) {
        this.handler = handler;

        this.val$filters = list;
    }

    @Override
    public final void onFilterSelected(int filterPosition) {
        // Selections are ignored after the fragment is released or while filterTarget is null.
        // filterPosition must be a valid index into val$filters.
        if (!handler.this$0.released && handler.this$0.filterTarget != null) {
            CameraFilter filter = (CameraFilter) val$filters.get(filterPosition);

            FilterFragment.access$5300(handler.this$0, filter);
        }
    }
}
