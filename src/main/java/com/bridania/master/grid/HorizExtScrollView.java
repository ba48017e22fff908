/*
 * A HorizontalScrollView that reports each scroll change, with the new x and y, to one optional
 * ScrollViewListener so other views can follow it.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizExtScrollView extends HorizontalScrollView {

    private ScrollViewListener mScrollListener = null;

    public HorizExtScrollView(Context context) {
        super(context);
    }

    public HorizExtScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorizExtScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
        super.onScrollChanged(scrollX, scrollY, oldX, oldY);
        if (mScrollListener != null) {
            mScrollListener.onScrollChanged(this, scrollX, scrollY);
        }
    }


    /**
     * Replaces any earlier listener, and null stops the reports.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.mScrollListener = scrollViewListener;
    }
}
