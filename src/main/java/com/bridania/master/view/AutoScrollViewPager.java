/*
 * Pages a ViewPager forward on a java.util.Timer, starting at construction with a 3600 ms period.
 * Each tick of PageAdvanceTask runs on the timer's thread. It posts the page change to the UI
 * thread of the Activity behind the view's Context, and wraps to the first page after the last.
 * startAutoScroll and stopAutoScroll share the timer field, so at most one timer runs per view.
 */
package com.bridania.master.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.Timer;
import java.util.TimerTask;

public class AutoScrollViewPager extends ViewPager {

    private final static String TAG = AutoScrollViewPager.class.getSimpleName();
    /**
     * Null while stopped. A cancelled Timer cannot be scheduled again, so each start creates a
     * fresh one.
     */
    private Timer timer;
    private long pagingInterval;
    private boolean shouldAutoStart;

    public AutoScrollViewPager(Context context) {
        super(context);
        init();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        pagingInterval = 3600L;
        shouldAutoStart = true;

        if (shouldAutoStart)
            startAutoScroll();
    }

    /**
     * Gives null when the Context is not an Activity, because the failed cast is caught; ticks
     * then change nothing.
     */
    private Activity getActivity() {
        Activity a = null;

        try {
            a = (Activity) getContext();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return a;
    }

    /**
     * The period is fixed when the task is scheduled, so the timer is restarted for a new interval
     * to apply.
     */
    public void setPagingInterval(long interval) {
        pagingInterval = interval;

        stopAutoScroll();
        startAutoScroll();
    }

    public void setShouldAutoStart(boolean autoStart) {
        shouldAutoStart = autoStart;
    }

    /**
     * Starts the auto-scroll, based
     * on the preset interval
     */
    public final void startAutoScroll() {
        stopAutoScroll();
        timer = new Timer();
        timer.scheduleAtFixedRate(new PageAdvanceTask(this), 0, pagingInterval);
    }

    /**
     * Ends auto-scroll completely; nothing
     * will auto-scroll when not started.
     */
    public final void stopAutoScroll() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private final class PageAdvanceTask extends TimerTask {
        /**
         * Index of the next page to show. onPageSelected also moves it whenever the selected page
         * changes, by a swipe or otherwise.
         */
        int currentPage = 0;
        ViewPager pager;

        public PageAdvanceTask(ViewPager viewPager) {
            this.pager = viewPager;
            this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public final void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public final void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                @Override
                public final void onPageSelected(int position) {
                    currentPage = position;
                }
            });
        }

        @Override
        public final void run() {

            if (getActivity() != null) {

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public final void run() {
                        if (pager.getAdapter() != null) {
                            // With 3 pages the ticks show 0, 1 and 2. currentPage then equals the
                            // count and resets, so page 0 comes next.
                            if (currentPage == pager.getAdapter().getCount()) {
                                currentPage = 0;
                            }
                            pager.setCurrentItem(currentPage);
                            currentPage++;
                        }
                    }
                });
            }
        }
    }
}
