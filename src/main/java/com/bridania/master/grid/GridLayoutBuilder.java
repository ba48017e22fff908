package com.bridania.master.grid;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.lineup.event.LineupData;
import com.bridania.master.model.Event;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.saves.ScheduledEvent;
import com.bridania.master.util.ApplicationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the schedule grid of one day: a row per stage, in the order the events name them, and
 * a column per hour from the day's start, as wide as a time label of grid_view_activity. Each
 * event is a cell from its start to its end on its stage's row.
 */
public final class GridLayoutBuilder {

    public interface Listener {
        void onStageClick(long id);

        void onEventClick(long id);
    }

    /**
     * Width of one hour, the width of a time label of grid_view_activity.
     */
    private static final int HOUR_WIDTH_DP = 120;
    private static final int ROW_HEIGHT_DP = 60;

    private final Context context;
    private final LineupData lineupData;
    private final long start;
    private final long end;
    private final int gridMode;
    private final Listener listener;
    private final List<Stage> stages = new ArrayList<>();
    private final float density;

    /**
     * Start and end are the day's bounds in seconds. Grid mode 10 shows the user's schedule.
     */
    public GridLayoutBuilder(Context context, LineupData lineupData, long start, long end, int gridMode, Listener listener) {
        this.context = context;
        this.lineupData = lineupData;
        this.start = start;
        this.end = end;
        this.gridMode = gridMode;
        this.listener = listener;
        this.density = context.getResources().getDisplayMetrics().density;

        for (Event event : lineupData.events) {
            if (getRow(event.getStageId()) == -1) {
                try {
                    Stage stage = (Stage) ModelManager.getInstance().getModel(Model.ModelType.STAGE, event.getStageId(), true);
                    if (stage != null) {
                        stages.add(stage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private int getRow(long stageId) {
        for (int i = 0; i < stages.size(); i++) {
            if (stages.get(i).getId() == stageId) {
                return i;
            }
        }
        return -1;
    }

    private int dp(float value) {
        return Math.round(value * density);
    }

    /**
     * Horizontal position of a time, in pixels from the day's start.
     */
    private int getX(long time) {
        return dp(Math.max(0, time - start) * HOUR_WIDTH_DP / 3600f);
    }

    private int getHours() {
        return (int) Math.max(1, (end - start + 3599) / 3600);
    }

    /**
     * One stage name per row; a tap opens the stage.
     */
    public void buildSideLayout(RelativeLayout sideLayout) {
        for (int row = 0; row < stages.size(); row++) {
            final Stage stage = stages.get(row);

            TextView name = new TextView(context);
            name.setText(stage.getLabel());
            name.setGravity(Gravity.CENTER_VERTICAL);
            name.setPadding(dp(4), 0, dp(4), 0);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onStageClick(stage.getId());
                }
            });

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dp(ROW_HEIGHT_DP));
            params.topMargin = dp(row * ROW_HEIGHT_DP);
            sideLayout.addView(name, params);
        }
    }

    /**
     * Sizes the grid to the day's hours and the stage rows, with a line under each row and before
     * each hour.
     */
    public void buildGrid(RelativeLayout grid) {
        int width = dp(getHours() * HOUR_WIDTH_DP);
        int height = dp(Math.max(1, stages.size()) * ROW_HEIGHT_DP);
        grid.setMinimumWidth(width);
        grid.setMinimumHeight(height);

        for (int hour = 0; hour <= getHours(); hour++) {
            View line = new View(context);
            line.setBackgroundColor(Color.LTGRAY);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(1, height);
            params.leftMargin = dp(hour * HOUR_WIDTH_DP);
            grid.addView(line, params);
        }

        for (int row = 1; row <= stages.size(); row++) {
            View line = new View(context);
            line.setBackgroundColor(Color.LTGRAY);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, 1);
            params.topMargin = dp(row * ROW_HEIGHT_DP) - 1;
            grid.addView(line, params);
        }
    }

    /**
     * Label i shows the time i hours after the day's start; labels past the day's end stay empty.
     */
    public void buildTimeLabels(List<TextView> timeLabels) {
        boolean twentyFourHours = PreferencesManager.getGlobalPreferences().getResBoolean(AppResources.Bool.GP_24_HOUR_TIME_ENABLED);

        for (int i = 0; i < timeLabels.size(); i++) {
            long time = start + i * 3600L;
            if (time < end) {
                timeLabels.get(i).setText(twentyFourHours ? ApplicationUtils.formatHourMinute(time) : ApplicationUtils.formatTime(time));
            } else {
                timeLabels.get(i).setText("");
            }
        }
    }

    /**
     * One cell per event on its stage's row; a tap opens the event. Scheduled events (all of them
     * in the user's schedule, mode 10) are coloured as scheduled.
     */
    public void buildGridEvents(RelativeLayout grid) {
        for (final Event event : lineupData.events) {
            int row = getRow(event.getStageId());
            if (row == -1) {
                continue;
            }

            boolean scheduled = gridMode == 10 || new ScheduledEvent(event.getId()).isScheduled;

            TextView cell = new TextView(context);
            cell.setText(event.getName());
            cell.setTextColor(Color.WHITE);
            cell.setPadding(dp(4), dp(2), dp(4), dp(2));
            cell.setBackgroundColor(context.getResources().getColor(scheduled ? AppResources.Colors.lineup_list_item_scheduled : AppResources.Colors.lineup_list_item_not_scheduled));
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onEventClick(event.getId());
                }
            });

            int left = getX(event.getStartTime());
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.max(dp(1), getX(event.getEndTime()) - left), dp(ROW_HEIGHT_DP) - 2);
            params.leftMargin = left;
            params.topMargin = dp(row * ROW_HEIGHT_DP) + 1;
            grid.addView(cell, params);
        }
    }
}
