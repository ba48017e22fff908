/*
 * Groups a list of events into day sections for SectionedAdapter and builds the header view for
 * each section. The constructor loads the schedule days with events once. Both the section check
 * and the header map an event to a day through findDay, which scans that list by the event's start
 * time. A header shows the day's title when it has one, and otherwise a date formatted in the
 * central time zone.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.model.Event;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class DaySeparatorAdapter implements SectionedAdapter.SectionHandler<Event> {
    /**
     * Filled once in the constructor and only read afterwards.
     */
    private final List<ScheduleDay> days;
    private Context context;

    public DaySeparatorAdapter(final Context context) {
        inflater = LayoutInflater.from(context);
        days = new ArrayList<>();
        days.addAll(ScheduleDay.loadWithEvents());
        this.context = context;
    }

    /**
     * Linear scan that returns the first day whose range contains startTime, inclusive at both
     * ends, or null when no day does. startTime is compared in the same unit as the day bounds,
     * which getHeaderView treats as seconds.
     */
    private final ScheduleDay findDay(final long startTime) {
        for (ScheduleDay day : days) {
            if (day.startTime <= startTime && startTime <= day.endTime) {
                return day;
            }
        }
        return null;
    }

    // Long.MIN_VALUE stands for "no matching day"
    private long getDayId(final long startTime) {
        ScheduleDay day = findDay(startTime);
        if (day == null) {
            return Long.MIN_VALUE;
        }
        return day.getId();
    }

    @Override
    public final boolean isSameSection(final Event previous, final Event current) {
        boolean z;

        // The first event of a list has no predecessor and takes this branch.
        if (previous == null) {
            z = true;
        } else {
            long previousId = getDayId(previous.getStartTime());
            long currentId = getDayId(current.getStartTime());
            // If either event falls outside every loaded day, the result is false whatever the
            // other event's day is.
            if (previousId == Long.MIN_VALUE || currentId == Long.MIN_VALUE) {
                z = false;
            } else if (previousId != currentId) {
                z = true;
            } else {
                z = false;
            }
        }
        return z;
    }

    @Override
    public final View getHeaderView(final Event object, View headerView) {
        // Inflates a new header only when no recycled view is passed in.
        if (headerView == null) {
            headerView = inflater.inflate(AppResources.layout.list_separator_day, null);
        }

        ScheduleDay day = findDay(object.getStartTime());

        String dayText = "";
        TextView text = (TextView) headerView.findViewById(AppResources.id.text);

        if (day == null || day.title == null || day.title.isEmpty()) {
            SimpleDateFormat dateFormat;

            dateFormat = new SimpleDateFormat(context.getString(AppResources.string.event_day_seperator_format), Locale.getDefault());
            dateFormat.setTimeZone(TimeUtils.CENTRAL_TIME_ZONE);

            // An event with no matching day is formatted from its own time in milliseconds.
            if (day == null) {
                dayText = dateFormat.format(Long.valueOf(object.getTimeMillis()));
            } else {
                // Day bounds are in seconds and SimpleDateFormat takes milliseconds, so a start of
                // 1,500,000,000 becomes 1,500,000,000,000.
                long dayDate = day.startTime * 1000L;
                dayText = dateFormat.format(Long.valueOf(dayDate));
            }
        } else {
            dayText = day.title;
        }

        text.setText(dayText);
        return headerView;
    }

    private final LayoutInflater inflater;
}
