/*
 * Produces the time headers that split an event list into sections by start time for
 * SectionedAdapter. isEventDifferent compares the previous and new events' start times.
 * bindEventTime inflates or reuses a small separator row and fills it with the event's start time
 * or "TBD".
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.model.Event;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.view.FestTextView;

public final class EventTimeRenderer<EventType extends Event> implements SectionedAdapter.SectionHandler<EventType> {

    private final LayoutInflater inflater;

    public EventTimeRenderer(Context context){
        super();
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean isSameSection(EventType previousItem, EventType newItem) {
        return isEventDifferent(previousItem, newItem);
    }

    /**
     * True when there is no previous event or the start times differ; start times 1000 and 1000
     * give false, while 1000 and 1800 give true.
     */
    public static boolean isEventDifferent(Event previousEvent, Event newEvent){
        boolean isDifferent;

        if(previousEvent == null){
            isDifferent = true;
        }else if(previousEvent.getStartTime() != newEvent.getStartTime()){
            isDifferent = true;
        }else{
            isDifferent = false;
        }

        return isDifferent;
    }

    @Override
    public View getHeaderView(EventType item, View convertView) {
        return bindEventTime(item, convertView);
    }

    public final View bindEventTime(Event event, View convertView){

        if (convertView == null) {
            convertView = inflater.inflate(AppResources.Layout.list_separator_small, null);
        }

        long time = event.getStartTime();
        final FestTextView text = (FestTextView) convertView.findViewById(AppResources.Id.text);
        if (!PreferencesManager.getGlobalPreferences().getBoolean(AppResources.Bool.GP_24_HOUR_TIME_ENABLED)) {
            text.setText(PreferencesManager.getAppPreferences().isTimeTbd() ? "TBD" : ApplicationUtils.formatTime(time));
        }else {
            text.setText(PreferencesManager.getAppPreferences().isTimeTbd() ? "TBD" : ApplicationUtils.formatHourMinute(time));
        }

        // The raw start time is kept as the header's tag.
        convertView.setTag(time);

        return convertView;
    }
}
