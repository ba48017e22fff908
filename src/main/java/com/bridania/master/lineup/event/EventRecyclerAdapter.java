/*
 * Binds each event of a shared LineupData to a RecyclerView row built from the tour event list
 * layout. onCreateViewHolder inflates a row and looks up its children once in
 * EventRecyclerViewHolder. onBindViewHolder then fills in the name, stage name, start time, up to
 * three participant names, a tickets button and an alert from the event, the lineup maps and app
 * preferences. The tickets button logs an analytics event and opens WebActivity on the ticket URL.
 * Tapping the item layout queries the event's ticket service id and passes both ids to the
 * RecyclerClickListener.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * RecyclerView adapter for tour events
 */
public final class EventRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * Needed by joinArtistNames to read the localized word appended after the count of hidden
     * participants.
     */
    private Context context;
    /**
     * Package-visible, so classes in this package can swap it after construction; when it is null,
     * a row tap only runs the ticket-id query.
     */
    RecyclerClickListener listener;
    private LineupData lineup;

    /**
     * Receives the tapped event's id together with the ticket service id queried for it at tap
     * time.
     */
    public interface RecyclerClickListener {
        void onEventSelected(long eventId, long ticketId);
    }

    public EventRecyclerAdapter(
            final Context context,
            final LineupData lineup,
            final RecyclerClickListener listener) {

        this.context = context;
        this.lineup = lineup;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false because RecyclerView attaches and detaches rows itself.
        final View v = inflater.inflate(AppResources.Layout.tour_event_list_item, parent, false);

        return new EventRecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only ever creates EventRecyclerViewHolder
        // instances.
        EventRecyclerViewHolder viewHolder = (EventRecyclerViewHolder) holder;
        final Event event = lineup.events.get(position);

        viewHolder.nameView.setText(event.getName());

        // Each optional part sets its visibility in both branches, since a rebound holder may
        // still show the previous event's stage, participants, ticket button or alert.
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

        // Joins the abbreviated weekday, the date and a middle dot, then the time: the 12-hour
        // form is lowercased, the 24-hour form uses hour and minute, and the app-wide TBD flag
        // shows TBD on every row.
        String startTime = ApplicationUtils.formatDayOfWeekAbbreviated(event.getStartTime())
                + ", " + ApplicationUtils.formatDate(event.getStartTime()) + " \u00b7 ";

        if (!PreferencesManager.getGlobalPreferences().getBoolean(AppResources.Bool.GP_24_HOUR_TIME_ENABLED)) {
            startTime += PreferencesManager.getAppPreferences().isTimeTbd() ? "TBD" : ApplicationUtils.formatTimeNoSpace(event.getStartTime()).toLowerCase();
        } else {
            startTime += PreferencesManager.getAppPreferences().isTimeTbd() ? "TBD" : ApplicationUtils.formatHourMinute(event.getStartTime());
        }
        viewHolder.startTimeView.setText(startTime);

        // Here no app-wide participants switch is checked; only the map entry, the event's
        // showParticipants flag and a non-empty artist list decide visibility.
        if (lineup.artistsByEvent != null && lineup.artistsByEvent.containsKey(event.getId())) {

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

        // The ticket button shows only for events not yet started by festival time, with tickets
        // enabled and a URL longer than one character. The listener is rebuilt on each bind
        // because it captures the bound event.
        if (!isPast(event.getStartTime())) {
            if (event.ticketsEnabled && event.ticketUrl != null && event.ticketUrl.length()>1) {

                viewHolder.getTicketsView.setVisibility(View.VISIBLE);
                viewHolder.getTicketsView.setTag(event.ticketUrl);
                viewHolder.getTicketsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {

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

        // Alerts are hidden once the event has started, using the same festival-time test as the
        // ticket button.
        if (!isPast(event.getStartTime()) && event.alertText != null && !event.alertText.isEmpty()) {

            viewHolder.alertLayout.setVisibility(View.VISIBLE);
            viewHolder.alertView.setText(event.alertText);

        } else {
            viewHolder.alertLayout.setVisibility(View.GONE);
        }

        // The click goes on the item_layout child rather than the holder's root view, and it is
        // replaced on each bind so it never refers to a previously bound event.
        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The ticket service id is queried on each tap against whichever database is
                // active at that moment, before the listener null check.
                long eventTicketServiceID = EventQueries.getTicketServiceId(DatabaseProvider.getActiveDatabase(), event.getId());

                if (listener != null) {
                    listener.onEventSelected(event.getId(), eventTicketServiceID);
                }
            }
        });
    }

    /**
     * Compares with festival time. The test is strictly greater, so an event starting exactly now
     * is still treated as upcoming.
     */
    private static boolean isPast(long time) {
        final long now = TimeUtils.getFestivalTime();

        return now > time;
    }

    @Override
    public int getItemCount() {
        return lineup.events.size();
    }

    /**
     * Shows at most three names and counts the rest. For five artists A to E the result is "A, B,
     * C + 2 " followed by the localized more string. Three or fewer give a plain comma list, and
     * an empty list gives an empty string.
     */
    private String joinArtistNames(List<Artist> artists) {
        String joinedArtists = "";

        int limit = 0;

        if (artists.size() > 3) {
            limit = 3;
        } else {
            limit = artists.size();
        }

        // This is zero whenever there are three or fewer artists, which suppresses the suffix
        // below.
        int additionalArtists = artists.size() - limit;

        final int count = limit;
        for (int i = 0; i < count; i++) {
            joinedArtists += artists.get(i).getName();

            if (i < (count-1)) {
                joinedArtists += ", ";
            }
        }

        if (additionalArtists > 0) {
            joinedArtists += " + " + additionalArtists + " " + context.getString(AppResources.StringIds.more);
        }

        return joinedArtists;
    }

    /**
     * Holds the row's child views, found once when the holder is created, so binding reuses them
     * without further findViewById calls.
     */
    public static final class EventRecyclerViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemLayout;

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

        public EventRecyclerViewHolder(View view) {

            super(view);

            this.itemLayout = (LinearLayout)view.findViewById(AppResources.Id.item_layout);

            this.nameView = (TextView)view.findViewById(AppResources.Id.event_list_item_name);
            this.stageView = (TextView)view.findViewById(AppResources.Id.event_list_item_stage);
            this.startTimeView = (TextView)view.findViewById(AppResources.Id.event_list_item_start_time);
            this.ticketStatusView = (TextView)view.findViewById(AppResources.Id.event_list_item_ticket_status);
            this.getTicketsView = (FestLinearLayout)view.findViewById(AppResources.Id.event_list_item_get_tickets);
            this.alertView = (TextView) view.findViewById(AppResources.Id.event_list_item_alert);
            this.participantsView = (TextView) view.findViewById(AppResources.Id.event_list_item_participants);

            this.stageLayout = (LinearLayout) view.findViewById(AppResources.Id.stage_layout);
            this.participantsLayout = (LinearLayout) view.findViewById(AppResources.Id.participants_layout);
            this.alertLayout = (LinearLayout) view.findViewById(AppResources.Id.alert_layout);
        }
    }
}
