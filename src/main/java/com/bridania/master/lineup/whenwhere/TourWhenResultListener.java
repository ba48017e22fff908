/*
 * Applies a finished name search to a TourWhenFragment by rebuilding its list from the filtered
 * LineupData and hiding the empty layout.
 */
package com.bridania.master.lineup.whenwhere;

import android.view.View;

import com.bridania.master.lineup.event.LineupData;

final class TourWhenResultListener implements TourWhenFragment.SearchTask.ResultListener {

    final TourWhenFragment fragment;

    TourWhenResultListener(TourWhenFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onResult(LineupData result) {
        fragment.populateList(result);
        // The empty layout is hidden even when the result holds no events.
        fragment.emptyLayout.setVisibility(View.GONE);
    }
}
