package com.bridania.master.lineup.whenwhere;

import android.content.Context;

import com.bridania.master.R;
import com.bridania.master.adapter.TextSpinnerAdapter;
import com.bridania.master.model.ScheduleDay;

import java.util.List;

/**
 * Spinner of festival days. With showAll set, position 0 is an "all days" entry whose item is
 * null, and the days follow it.
 */
public class ScheduleDayAdapter extends TextSpinnerAdapter {

    private final Context context;
    public List<ScheduleDay> days;
    public boolean showAll;
    public int selectedPosition;

    public ScheduleDayAdapter(Context context, List<ScheduleDay> days) {
        this.context = context;
        this.days = days;
    }

    @Override
    public int getCount() {
        return (days == null ? 0 : days.size()) + (showAll ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        if (showAll) {
            return position == 0 ? null : days.get(position - 1);
        }
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The day at the selected position; null for the "all days" entry.
     */
    public ScheduleDay getSelectedDay() {
        return (ScheduleDay) getItem(selectedPosition);
    }

    @Override
    public CharSequence getTitle(int position) {
        return getLabel(position);
    }

    @Override
    public CharSequence getSubtitle(int position) {
        return null;
    }

    @Override
    public CharSequence getLabel(int position) {
        ScheduleDay day = (ScheduleDay) getItem(position);
        return day == null ? context.getString(R.string.all_days) : day.name;
    }
}
