/*
 * Pager adapter that turns each event of its source into a page with a countdown label, title and
 * stage. refresh reloads the source only when the loaded list has gone stale. instantiateItem
 * inflates a page, adds it to the container and returns the view itself, which the base class's
 * isViewFromObject and destroyItem rely on. Every page shares the click listener passed in.
 */
package com.bridania.master.discover.nowandnext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventQueries;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.TimeUtils;

import java.util.Locale;

public final class EventPagerAdapter extends BaseEventPagerAdapter {

    private View.OnClickListener clickListener;

    public EventPagerAdapter(EventSource source, View.OnClickListener clickListener) {
        super(source);
        this.clickListener = clickListener;
    }

    @Override
    public final void refresh() {
        // Reloads only when the list is empty or some loaded event has ended or starts after the
        // window.
        if (source.isFinished()) {
            return;
        }
        source.events = source.loadEvents();

        // Needed so the pager rebuilds its pages from the new list and count.
        notifyDataSetChanged();
    }


    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        return createItemView(container, position);
    }

    private View createItemView(ViewGroup container, int position) {

        Context context             = container.getContext();
        LayoutInflater inflater     = LayoutInflater.from(context);

        View eventView              = inflater.inflate(AppResources.Layout.discover_event_item, container, false);
        TextView startingTextView   = (TextView) eventView.findViewById(AppResources.Id.discover_starting_text);
        TextView startingTimeView   = (TextView) eventView.findViewById(AppResources.Id.discover_starting_time);
        TextView titleView          = (TextView) eventView.findViewById(AppResources.Id.discover_event_title);
        TextView stageView          = (TextView) eventView.findViewById(AppResources.Id.discover_event_stage);

        // set the time content and label
        Event evt = getEvent(position);

        // An event that has already started counts down to its end. Otherwise it counts down to
        // its start, and if formatTimeUntil gives null for the start, the page falls back to
        // counting down to the end under the ending label.
        String startTime;
        if (evt.getStartTime() < TimeUtils.getFestivalTime()) {
            startTime = ApplicationUtils.formatTimeUntil(evt.getEndTime());
            startingTextView.setText(context.getResources().getString(AppResources.StringIds.discover_ending));
        } else {
            startTime = ApplicationUtils.formatTimeUntil(evt.getStartTime());
            if (startTime == null) {
                startTime = ApplicationUtils.formatTimeUntil(evt.getEndTime());
                startingTextView.setText(context.getResources().getString(AppResources.StringIds.discover_ending));
            } else {
                startingTextView.setText(context.getResources().getString(AppResources.StringIds.discover_starting));
            }

        }

        // set the text content
        try {
            // A failure looking up the title or stage is only logged, so the countdown text and
            // click target below are still set.
            titleView.setText(evt.getTitle());
            String display = EventQueries.getStageName(DatabaseProvider.getActiveDatabase(), evt.getStageId());
            stageView.setText("" + display.toUpperCase(Locale.getDefault()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        startingTimeView.setText(startTime);

        // create this view's click target
        eventView.setTag("" + evt.getId());
        eventView.setOnClickListener(clickListener);

        // PagerAdapter requires the page to be added to the container here; destroyItem removes
        // this same view later.
        container.addView(eventView);

        return eventView;
    }

}
