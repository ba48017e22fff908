/*
 * Binds each event of a shared LineupData to a row of the tour event list layout for a
 * BaseAdapter-driven list. getCount, getItem and getItemId all index lineup.events. getView reuses
 * a row through the EventViewHolder stored in its tag, then fills in the name, stage name, start
 * time, participants, a tickets button and an alert from the event, the lineup maps and app
 * preferences. Tapping the tickets button logs an analytics event and opens WebActivity on the
 * ticket URL. Tapping the row looks up the event's ticket service id in the active database and
 * hands both ids to the EventClickListener.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventQueries;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.FestLinearLayout;
import com.bridania.master.web.WebActivity;

import java.util.List;

/**
 * List adapter for tour events
 */
public final class EventListAdapter2 extends BaseAdapter {

    private Context context;
    private EventClickListener listener;
    /**
     * Read on every call rather than copied, so count, items and rows always reflect whatever
     * events and maps the lineup holds at that moment.
     */
    private LineupData lineup;

    /**
     * Receives the tapped event's id together with the ticket service id queried for it at tap
     * time.
     */
    public interface EventClickListener {
        void onEventSelected(long eventId, long ticketId);
    }

    public EventListAdapter2(
            final Context context,
            final LineupData lineup,
            final EventClickListener listener) {

        this.context = context;
        this.lineup = lineup;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return lineup.events.size();
    }

    @Override
    public Object getItem(final int position) {
        return getEvent(position);
    }

    private Event getEvent(final int position) {
        return lineup.events.get(position);
    }

    @Override
    public long getItemId(final int position) {

        // Row ids are the event ids, so two positions holding the same event report the same id.
        return getEvent(position).getId();
    }

    @Override
    public View getView(final int position, final View reuse, final ViewGroup parent) {

        final Event event = lineup.events.get(position);

        View itemView = reuse;

        EventViewHolder viewHolder;

        // A null reuse view means a brand-new row. It is inflated without attaching, since the
        // list attaches it, and its child lookups are cached in the tag so recycled rows skip
        // findViewById.
        if (itemView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            itemView = inflater.inflate(AppResources.Layout.tour_event_list_item, parent, false);
            viewHolder = new EventViewHolder(itemView);
            itemView.setTag(viewHolder);
        } else {

            viewHolder = (EventViewHolder) itemView.getTag();
        }

        viewHolder.nameView.setText(event.getName());

        // Every optional part below sets its visibility in both branches, because a recycled row
        // still shows whatever the previous event left on it; the stage line appears only for a
        // non-empty eventNames entry under this event id.
        if (lineup.eventNames != null && lineup.eventNames.containsKey(event.getId())) {
            final String name = lineup.eventNames.get(event.getId());
            if (name != null && !name.isEmpty()) {
                viewHolder.stageView.setText(name);
                viewHolder.stageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.stageView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.stageView.setVisibility(View.GONE);
        }

        // Joins the abbreviated weekday, the date and a middle dot, then appends the time: the
        // 12-hour form is lowercased, the 24-hour form uses hour and minute, and the app-wide TBD
        // flag replaces the time with TBD on every row alike.
        String startTime = ApplicationUtils.formatDayOfWeekAbbreviated(event.getStartTime())
                + ", " + ApplicationUtils.formatDate(event.getStartTime()) + " \u00b7 ";

        if (!PreferencesManager.getGlobalPreferences().getBoolean(AppResources.Bool.GP_24_HOUR_TIME_ENABLED)) {
            startTime += PreferencesManager.getAppPreferences().isTimeTbd() ? "TBD" : ApplicationUtils.formatTimeNoSpace(event.getStartTime()).toLowerCase();
        } else {
            startTime += PreferencesManager.getAppPreferences().isTimeTbd() ? "TBD" : ApplicationUtils.formatHourMinute(event.getStartTime());
        }
        viewHolder.startTimeView.setText(startTime);

        // Participants need a map entry for the event and the app-wide participants switch here,
        // plus the event's own showParticipants flag and at least one artist below.
        if (lineup.artistsByEvent != null && lineup.artistsByEvent.containsKey(event.getId()) && PreferencesManager.getAppPreferences().isEventParticipantsEnabled()) {

            final List<Artist> artists = lineup.artistsByEvent.get(event.getId());
            if (event.showParticipants && artists.size() > 0) {
                viewHolder.participantsLayout.setVisibility(View.VISIBLE);
                viewHolder.participantsView.setText(joinArtistNames(artists));
            } else {
                viewHolder.participantsLayout.setVisibility(View.GONE);
            }
        } else {
            viewHolder.participantsLayout.setVisibility(View.GONE);
        }

        // The ticket button shows only for events that have not started by festival time, have
        // tickets enabled, and have a URL longer than one character. Its listener is reattached on
        // each bind because it captures this row's event.
        if (!isPast(event.getStartTime())) {
            if (event.ticketsEnabled && event.ticketUrl != null && event.ticketUrl.length()>1) {

                viewHolder.getTicketsView.setVisibility(View.VISIBLE);
                viewHolder.getTicketsView.setTag(event.ticketUrl);
                viewHolder.getTicketsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {

                        // The page title comes from the app-wide context, while analytics and the
                        // activity launch use the tapped view's context.
                        final String getTicketsText = AppContext.context.getResources().getString(AppResources.StringIds.get_tickets_text);

                        AnalyticsManagerVersion4.trackEventWithValue(
                                view.getContext(),
                                view.getContext().getString(AppResources.StringIds.analytics_category_buy_tickets),
                                view.getContext().getString(AppResources.StringIds.analytics_action_click),
                                event.getName(),
                                event.getId());

                        Intent intent = new Intent(view.getContext().getApplicationContext(), WebActivity.class);
                        intent.putExtra("title_string", getTicketsText);
                        intent.putExtra("webview_url", event.ticketUrl);

                        view.getContext().startActivity(intent);
                    }
                });

            } else {
                viewHolder.getTicketsView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.getTicketsView.setVisibility(View.GONE);
        }

        // Alerts disappear once the event has started, using the same festival-time test as the
        // ticket button.
        if (!isPast(event.getStartTime()) && event.alertText != null && !event.alertText.isEmpty()) {

            viewHolder.alertLayout.setVisibility(View.VISIBLE);
            viewHolder.alertView.setText(event.alertText);

        } else {
            viewHolder.alertLayout.setVisibility(View.GONE);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The ticket service id is queried on every tap against whichever database is
                // active then, and the query runs even when no listener is set.
                long eventTicketServiceID = EventQueries.getTicketServiceId(DatabaseProvider.getActiveDatabase(), event.getId());

                if (listener != null) {
                    listener.onEventSelected(event.getId(), eventTicketServiceID);
                }
            }
        });

        return itemView;
    }

    /**
     * Uses festival time rather than device time. The test is strictly greater, so an event
     * starting exactly now still counts as upcoming.
     */
    private static boolean isPast(long time) {
        final long now = TimeUtils.getFestivalTime();

        return now > time;
    }

    /**
     * Joins every name with a comma and space and no trailing separator: [A, B, C] gives "A, B,
     * C", one artist gives just its name, and an empty list gives an empty string.
     */
    private static String joinArtistNames(List<Artist> artists) {
        String joinedArtists = "";

        final int count = artists.size();
        for (int i = 0; i < count; i++) {
            joinedArtists += artists.get(i).getName();

            if (i < (count-1)) {
                joinedArtists += ", ";
            }
        }

        return joinedArtists;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row instead of on every
     * getView call.
     */
    private static final class EventViewHolder {

        public TextView nameView;
        public TextView stageView;
        public TextView startTimeView;
        public TextView ticketStatusView;
        public FestLinearLayout getTicketsView;
        public TextView alertView;
        public TextView participantsView;

        public LinearLayout stageLayout;
        public LinearLayout participantsLayout;
        public LinearLayout alertLayout;

        public EventViewHolder(View view) {
            this.nameView = (TextView)view.findViewById(AppResources.Id.event_list_item_name);
            this.stageView = (TextView)view.findViewById(AppResources.Id.event_list_item_stage);
            this.startTimeView = (TextView)view.findViewById(AppResources.Id.event_list_item_start_time);
            this.ticketStatusView = (TextView)view.findViewById(AppResources.Id.event_list_item_ticket_status);
            this.getTicketsView = (FestLinearLayout) view.findViewById(AppResources.Id.event_list_item_get_tickets);
            this.alertView = (TextView) view.findViewById(AppResources.Id.event_list_item_alert);
            this.participantsView = (TextView) view.findViewById(AppResources.Id.event_list_item_participants);

            this.stageLayout = (LinearLayout) view.findViewById(AppResources.Id.stage_layout);
            this.participantsLayout = (LinearLayout) view.findViewById(AppResources.Id.participants_layout);
            this.alertLayout = (LinearLayout) view.findViewById(AppResources.Id.alert_layout);
        }
    }
}
