/*
 * A ViewPager whose paging can be blocked. Both touch intercept and touch handling ask the
 * SwipeCallback when one is set, and otherwise check the swipeEnabled flag. When swiping is not
 * allowed they return false without calling the ViewPager code, so the pager neither steals nor
 * consumes the gesture.
 */
package com.bridania.master.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeViewPager extends ViewPager {
    public interface SwipeCallback
    {
        public boolean allowSwipe();
    }


    public SwipeViewPager(Context context) {
        super(context);
    }

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean swipeEnabled = true;
    private SwipeCallback swipeCallback;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The callback, when set, takes precedence over the swipeEnabled flag
        if(swipeCallback != null)
        {
            // The callback is asked on every event, so its answer can change during a gesture.
            if(swipeCallback.allowSwipe())
                return super.onInterceptTouchEvent(event);
            else
                return false;
        }
        else
        {
            if(swipeEnabled)
                return super.onInterceptTouchEvent(event);
            else
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Follows the same rule as onInterceptTouchEvent, so the two methods never disagree about
        // whether swiping is allowed.
        if(swipeCallback != null)
        {
            if(swipeCallback.allowSwipe())
                return super.onTouchEvent(event);
            else
                return false;
        }
        else
        {
            if(swipeEnabled)
                return super.onTouchEvent(event);
            else
                return false;
        }
    }

    public void setSwipeEnabled(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setSwipeEnabledCallback(SwipeCallback callback)
    {
        // Passing null brings back the swipeEnabled flag as the rule.
        swipeCallback = callback;
    }
}
