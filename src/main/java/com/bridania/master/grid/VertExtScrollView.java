/*
 * A vertical ScrollView that passes each new scroll position to a single optional
 * ScrollViewListener so another view can follow it.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class VertExtScrollView extends ScrollView {

	private ScrollViewListener scrollListener = null;

	public VertExtScrollView(Context context) {
		super(context);
	}

	public VertExtScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public VertExtScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int scrollX, int scrollY, int oldX, int oldY) {
		super.onScrollChanged(scrollX, scrollY, oldX, oldY);
		if (scrollListener != null) {
			scrollListener.onScrollChanged(this, scrollX, scrollY);
		}
	}


	/**
	 * Only one listener is kept, so a later call replaces it, and null stops the reports.
	 */
	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollListener = scrollViewListener;
	}
}
