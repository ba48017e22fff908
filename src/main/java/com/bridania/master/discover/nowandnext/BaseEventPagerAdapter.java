/*
 * Base pager adapter that shows an EventSource's events one per page. Subclasses build each page
 * and decide when to reload, while this class counts pages, removes them and looks events up by
 * position.
 */
package com.bridania.master.discover.nowandnext;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.model.Event;

public abstract class BaseEventPagerAdapter extends PagerAdapter {

    protected EventSource source;

    public BaseEventPagerAdapter(EventSource source) {
        this.source = source;
    }

    /**
     * Refreshes the data in this adapter
     */
    public abstract void refresh();

	@Override
	public int getCount() {
        // The page count is the size of the source's event list, or -1 when there is no source, so
        // isEmpty is false in that case.
        return source == null ? -1 : source.events.size();
	}

	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    protected final Event getEvent(int position) {
        return position < source.events.size() ? source.events.get(position) : null;
    }

    protected final boolean isEmpty() {
        return getCount() == 0;
    }
}
