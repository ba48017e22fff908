package com.bridania.master.discover.nowandnext;

import com.bridania.master.model.Event;
import com.bridania.master.util.TimeUtils;

import java.util.List;

public abstract class EventSource {

    /**
     * Amount of seconds (based off {@link TimeUtils#getFestivalTime()}) to load up and see in the viewpager
     */
    private long windowLength = 60 * 60;   //in seconds

    /**
     * Default constructor - calls {@link #loadEvents()}
     */
    public EventSource() {
        // loadEvents runs here, before subclass instance fields are initialised, so
        // implementations must not rely on them.
        events = loadEvents();
    }

    /**
     * The events that the {@link EventPagerAdapter} should read from and display
     */
    protected List<Event> events;

    /**
     * @return The end time in festival time that this EventSource displays
     */
    protected final long getWindowEnd() {
        // Recomputed on every call, so the window moves with festival time; with the 3600 default
        // it ends one hour ahead.
        return TimeUtils.getFestivalTime() + windowLength;
    }

    /**
     * Loads the events from wherever needed
     * @return The list of events that this EventSource represents
     */
    public abstract List<Event> loadEvents();

    /**
     * Returns whether all loaded events are still running or starting within the window
     */
    public abstract boolean isFinished();
}
