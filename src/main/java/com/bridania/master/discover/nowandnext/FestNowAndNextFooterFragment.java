/*
 * Footer fragment that shows now-and-next events in an auto-scrolling pager backed by the
 * database, plus a message when nothing is on or the festival is over. onViewCreated wires the
 * pager and adapter. onResume refreshes the adapter and then uses its count, the cache expiry and
 * the festival end to decide whether the pager and the message are shown. onPause stops the
 * scrolling, and tapping any page opens the full now-and-next list.
 */
package com.bridania.master.discover.nowandnext;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.discover.DiscoverCacheUtils;
import com.bridania.master.model.EventQueries;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.AutoScrollViewPager;
import com.bridania.master.view.FestTextView;

public class FestNowAndNextFooterFragment extends BaseNowAndNextFooterFragment {
    private static final String TAG = FestNowAndNextFooterFragment.class.getSimpleName();

    private AutoScrollViewPager viewPager;
    private FestTextView finishedText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.now_and_next_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter                 = createAdapter();
        finishedText            = (FestTextView) view.findViewById(AppResources.Id.now_and_next_finished_text);
        viewPager               = (AutoScrollViewPager) view.findViewById(AppResources.Id.now_and_next_view_pager);

        viewPager.setPagingInterval(getResources().getInteger(AppResources.IntIds.AP_NOW_AND_NEXT_SPEED));
        viewPager.setAdapter(adapter);
    }

    @Override
    protected final BaseEventPagerAdapter createAdapter() {
        return new EventPagerAdapter(new DatabaseEventSource(), new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                startActivity(new Intent(view.getContext(), NowAndNextActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // This is to reload the database and check for already running events
        adapter.refresh();
        new StringBuilder("There are ").append(adapter.getCount()).append(" events taking place or coming up");

        // The pager is hidden and its scrolling stopped when there are no events or the cached
        // data has expired, even if events were loaded.
        if (adapter.isEmpty() || DiscoverCacheUtils.isCacheExpired()) {
            viewPager.setVisibility(View.GONE);
            viewPager.stopAutoScroll();

        } else {
            viewPager.setVisibility(View.VISIBLE);
            viewPager.startAutoScroll();
        }

        long nowMillis = TimeUtils.getFestivalTime();
        long festivalEnd;
        try {
            // The festival end is read from the database; if this lookup throws
            // IllegalStateException, the handler below simply hides the message.
            festivalEnd = EventQueries.getFestivalEnd(DatabaseProvider.getActiveDatabase());

            // With an empty list, a valid cache and a time before the festival end, the no-shows
            // text appears. From the festival end onward, with a valid cache, the festival-over
            // text appears instead, whether or not events were loaded.
            if (adapter.isEmpty() && !DiscoverCacheUtils.isCacheExpired() && nowMillis < festivalEnd) {
                String noEvents = getString(AppResources.StringIds.now_playing_no_shows);
                if (null != noEvents || !noEvents.isEmpty()) {
                    finishedText.setText(noEvents);
                }
                finishedText.setVisibility(View.VISIBLE);

            } else if (nowMillis >= festivalEnd && !DiscoverCacheUtils.isCacheExpired()) {
                String noEvents = getString(AppResources.StringIds.now_playing_fest_over);
                if (null != noEvents || !noEvents.isEmpty()) {
                    finishedText.setText(noEvents);
                }
                finishedText.setVisibility(View.VISIBLE);

            } else {
                finishedText.setVisibility(View.GONE);
            }
        } catch (IllegalStateException ex) {
            finishedText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the pager's scrolling while the fragment is paused; onResume starts it again when
        // events are shown.
        viewPager.stopAutoScroll();
    }
}
