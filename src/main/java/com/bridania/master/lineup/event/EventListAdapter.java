/*
 * Binds lineup events into reusable list rows. Each row's event and artist come from a LineupData
 * snapshot, while extra labels (stage name, event type name and color) are read from the active
 * database at bind time. getView recycles rows through a ViewHolder stored as a view tag, tags the
 * row with the event id, hands all field binding to bind, then may prefix a rank number. Row taps
 * go to an optional EventClickListener or else open the artist detail screen. updateSchedule swaps
 * in a new LineupData filtered by stage and time window and refreshes the list.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.AdapterBase;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.theme.ThemeColors;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.web.WebActivity;

import java.util.List;

public class EventListAdapter extends AdapterBase {

	private static final String TAG = EventListAdapter.class.getSimpleName();

    /**
     * Receives row taps when set on clickListener. Both ids are resolved at tap time, so the
     * artist id comes from the database rather than from the LineupData snapshot.
     */
    public static interface EventClickListener {
        public void onEventClick(long eventId, long artistId);
    }

    /**
     * These keys are resource ids because View.setTag(int, Object) rejects keys that are not
     * resource ids. VIEW_HOLDER_KEY holds the row's ViewHolder and EVENT_ID_KEY holds the id of
     * the event currently bound to the row.
     */
    protected static final int VIEW_HOLDER_KEY = AppResources.Id.holder;
    protected static final int EVENT_ID_KEY = AppResources.Id.event_id;
    protected static final int TASK_KEY = AppResources.Id.event_view_task;

	protected LineupData data = null;
	protected Database database = null;
    /**
     * Derived from the schedule preference in the constructors; when true, bind hides the
     * per-event scheduled-count label.
     */
    protected boolean hideSchedule = false;
    /**
     * Set only by the two-argument constructor; when true, each row name gets a one-based rank
     * prefix in getView.
     */
    protected boolean showIndex = false;


    /**
     * Caches a row's child views once per inflated row, so recycled rows skip repeated
     * findViewById lookups.
     */
    public static final class ViewHolder {
        public ImageView image = null;
        public TextView name = null;
        public TextView featuredIcon = null;
        public TextView stage = null;
        public TextView schedules = null;
        public TextView ticketStatus = null;
        public TextView type = null;
        public View typeSideColor = null;
        public TextView ticketsText = null;
		public ViewGroup ticketsLayout = null;
		public TextView ticketsRemaining = null;
		public ViewGroup registerLayout = null;
		public TextView registerText = null;

        public ViewHolder(final View convertView) {
            image = (ImageView) convertView.findViewById(AppResources.Id.event_list_item_image);
            name = (TextView) convertView.findViewById(AppResources.Id.event_list_item_name);
            featuredIcon = (TextView) convertView.findViewById(AppResources.Id.event_list_item_featured_image);
            stage = (TextView) convertView.findViewById(AppResources.Id.event_list_item_stage);
            schedules = (TextView) convertView.findViewById(AppResources.Id.event_list_item_schedules);
            type = (TextView) convertView.findViewById(AppResources.Id.event_list_item_type);
            typeSideColor = convertView.findViewById(AppResources.Id.event_type_side_color);
            ticketStatus = (TextView) convertView.findViewById(AppResources.Id.event_list_item_ticket_status);
            ticketsLayout = (ViewGroup) convertView.findViewById(AppResources.Id.event_list_item_get_tickets);
            ticketsText = (TextView) convertView.findViewById(AppResources.Id.event_list_item_get_tickets_txt);
            ticketsRemaining = (TextView) convertView.findViewById(AppResources.Id.event_list_item_tickets_remaining);
			registerLayout = (ViewGroup) convertView.findViewById(AppResources.Id.event_list_item_register);
			registerText = (TextView) convertView.findViewById(AppResources.Id.event_list_item_register_txt);
        }
    }

    /**
     * Optional row-click handler; when it is null, a tap opens ArtistDetailActivity for the tapped
     * event instead.
     */
    public EventClickListener clickListener = null;

    public EventListAdapter(final LineupData data) {
        this.data = data;
        this.database = DatabaseProvider.getActiveDatabase();
        hideSchedule = !PreferencesManager.getAppPreferences().isScheduleEnabled();
    }

    /**
     * Behaves like the one-argument constructor but also turns on the rank prefix that getView
     * adds to each row name.
     */
    public EventListAdapter(final LineupData data, final byte index) {
        this(data);
        this.showIndex = true;
        hideSchedule = !PreferencesManager.getAppPreferences().isScheduleEnabled();
    }

    public final LineupData getData() {
        return data;
    }


    @Override
    public int getCount() {
        // Returns 0 while there is no LineupData or no event list, so the list renders empty
        // instead of failing.
        if (data != null && data.events != null) {
            return data.events.size();
        }
        return 0;
    }

    /**
     * Positions index straight into data.events, so callers must stay below getCount.
     */
    public final Event getEvent(int position) {
        return data.events.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getEvent(position);
    }

    @Override
    public long getItemId(int position) {
        Event event = getEvent(position);

        return event.getId();
    }

    @Override
    public View getView(int position, final View convertView, ViewGroup parent) {
		final Event event = getEvent(position);
        ViewHolder holder;
        View view;
        final Context context = parent.getContext();
        // A null convertView means there is no row to recycle, so a new one is inflated without
        // attaching to the parent and its holder is stored. Otherwise the holder saved on the
        // recycled row is reused.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(AppResources.Layout.event_list_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(VIEW_HOLDER_KEY, holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag(VIEW_HOLDER_KEY);
        }

        // Rewritten on every bind so that a recycled row always reports the event it currently
        // shows. The click listener reads this tag instead of capturing the event.
        view.setTag(EVENT_ID_KEY, event.getId());

		// Looks up the artist by the event's artist id in the map that LineupData built from the
		// same events.
		final Artist artist = data.artistsById.get(event.getArtistId());

        view.setTag(event.getId());
        bind(database, event, artist, holder, context, hideSchedule);

        // A fresh listener is set on each bind. At tap time it looks up the artist id in the
        // database from the tagged event id.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                long eventId = (Long) v.getTag(EVENT_ID_KEY);
                long artistId = EventQueries.getArtistIdForEvent(DatabaseProvider.getActiveDatabase(), eventId);

                if (clickListener != null) {
                    clickListener.onEventClick(eventId, artistId);
                } else {
                    final Intent intent = ArtistDetailActivity.buildIntent(v.getContext(), artistId, eventId);
                    v.getContext().startActivity(intent);
                }

            }

        });


        // Reads back the name that bind just wrote, so the prefix always starts from the plain
        // event name and never stacks on recycled rows; at position 0 with the name "Opening Set"
        // the row shows "1. Opening Set".
        String name = holder.name.getText().toString();
        if(showIndex)  name = (position+1)+". "+name;

        holder.name.setText(name);

        return view;
    }

    /**
     * A null start day widens the window to 0 and a null end day to Long.MAX_VALUE, so passing
     * both as null lists every event on the stage. A start day with startTime 36000 and a null end
     * selects events from 36000 onward.
     */
    public final void updateSchedule(long stageId, ScheduleDay startTime, ScheduleDay endTime) {
        long seconds1 = startTime == null ? 0 : startTime.startTime;
        long seconds2 = endTime == null ? Long.MAX_VALUE : endTime.endTime;

        List<Long> events = EventQueries.getEventIdsForStage(DatabaseProvider.getActiveDatabase(), stageId, seconds1, seconds2);
        // Replaces the whole snapshot, always with day sorting on; notifyDataSetChanged then makes
        // the list call getCount and getView again.
        data = LineupData.load(events, DatabaseProvider.getActiveDatabase(), true);

        notifyDataSetChanged();
    }

    /**
     * Each conditional child gets its visibility set in both branches on every call. Rows are
     * recycled, so a view hidden for one event must be shown again for the next one.
     */
    protected void bind(Database database,final Event event, final Artist artist, ViewHolder holder, Context context, boolean hideSchedule) {
        holder.name.setText(event.getName());

        // Scheduled events take the theme's action bar color and other events the not-scheduled
        // list color.
        holder.name.setTextColor(event.isScheduled() ?
                ThemeColors.getActionBarColor(context) :
                context.getResources().getColor(AppResources.ColorIds.lineup_list_item_not_scheduled));

        holder.name.setTag(event.getId());
		ImageLoader.loadWithPlaceholder(holder.image.getContext(), artist.imageUrl, holder.image, AppResources.DrawableIds.list_view_default_ic);

        // Stage Label

		final String stageName = EventQueries.getStageName(database, event.getStageId());

        // The stage label is hidden when the stage lookup returns null or an empty name.
        if (stageName != null && !stageName.isEmpty()) {
            holder.stage.setText(stageName);
            holder.stage.setVisibility(View.VISIBLE);
        } else {
            holder.stage.setVisibility(View.GONE);
        }


        // Schedule Label

        if (hideSchedule) {
            holder.schedules.setVisibility(View.GONE);
        }
        else {
            // Shows the count, a space, then the localized label; a count of 3 gives "3 " followed
            // by the label text.
            holder.schedules.setText(event.getScheduleCount()
                    + " " + context.getString(AppResources.StringIds.scheduled_label));

            holder.schedules.setVisibility(View.VISIBLE);
        }


        // Tokens
        String color = EventQueries.getEventTypeColor(database, event.getEventTypeId());

        // The type chip and the side bar are hidden when the event type has no color or the app
        // preference turns type coloring off. The side bar uses INVISIBLE so it keeps its space,
        // while the chip uses GONE.
        if (color == null || color.isEmpty() || PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_HIDE_EVENT_TYPE_COLORING)) {
            holder.type.setVisibility(View.GONE);
            holder.typeSideColor.setVisibility(View.INVISIBLE);
        } else {
            holder.type.setVisibility(View.VISIBLE);
            holder.typeSideColor.setVisibility(View.VISIBLE);

			holder.type.setTextColor(Color.parseColor(color.trim()));

			holder.type.setText(EventQueries.getEventTypeName(database, event.getEventTypeId()));

            // Takes the chip's left compound drawable. mutate gives this row its own drawable
            // state, so tinting it does not recolor the same drawable in other rows, and the old
            // filter is cleared before the new SRC_ATOP tint is applied.
            final Drawable tokenDrawable = holder.type.getCompoundDrawables()[0];
            tokenDrawable.mutate().setColorFilter(null);
			tokenDrawable.setColorFilter(Color.parseColor(color.trim()),
					PorterDuff.Mode.SRC_ATOP);

            holder.type.setCompoundDrawables(tokenDrawable, null, null, null);

			holder.typeSideColor.setBackgroundColor(Color.parseColor(color.trim()));
        }

        // Featured icon
        if (event.featured) {
            holder.featuredIcon.setVisibility(View.VISIBLE);
        } else {
            holder.featuredIcon.setVisibility(View.GONE);
        }

        // The seats line shows only when ticketing is enabled globally and the app enables ticket
        // info in list view. The seat value is cast to int before display.
        if (PreferencesManager.getGlobalPreferences().isTicketingEnabled()
                && PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_TICKET_LIST_VIEW_ENABLED)) {
            holder.ticketsRemaining.setVisibility(View.VISIBLE);
            holder.ticketsRemaining.setText(((int)event.seatsRemaining) + " " +  context.getString(AppResources.StringIds.seats_remaining_label));
        } else {
            holder.ticketsRemaining.setVisibility(View.GONE);
        }


        // Tickets

        if (event.hasTickets  &&
                event.ticketUrl != null &&
                event.ticketUrl.length() > 1) {
            // Reached only when the event has tickets and a ticket URL of at least two characters;
            // the URL is also kept as the layout's tag.
            holder.ticketsLayout.setVisibility(View.VISIBLE);
            holder.ticketsLayout.setTag(event.ticketUrl);
            holder.ticketsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = AppContext.context.getResources().
                            getString(AppResources.StringIds.get_tickets_text);
                    // Without a ticket deep link configured, the tap is logged to analytics with
                    // the event name, and the ticket URL opens in WebActivity under the
                    // get-tickets title.
                    if (!PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_HAS_TICKET_DEEPLINK)) {
                        AnalyticsManagerVersion4.trackEventWithLabel(v.getContext(),
                        v.getContext().getString(AppResources.StringIds.analytics_category_buy_tickets),
                        v.getContext().getString(AppResources.StringIds.analytics_action_click),
                        event.getName());

                        Intent intent = new Intent(v.getContext().
                                getApplicationContext(), WebActivity.class);
                        intent.putExtra("title_string", title);
                        intent.putExtra("webview_url", event.ticketUrl);

                        v.getContext().startActivity(intent);
                    } else {
                        // In deep-link mode the preference string is used as a package name. If
                        // that package is installed, the ticket URL is sent as an ACTION_VIEW
                        // intent; otherwise the store listing for that package is opened.
                        final String appLinkKeyName = PreferencesManager.getAppPreferences().
                                getString(AppResources.StringIds.AP_TICKET_DEEPLINK);
                        final String buyTicketLink = event.ticketUrl;
                        final Boolean isAppInstalled = isPackageInstalled(appLinkKeyName, AppContext.context);

                        if (isAppInstalled) {
                            // Open the ticket link in the installed ticketing app
                            Intent launchAppIntent =
                                    new Intent(Intent.ACTION_VIEW, Uri.parse(buyTicketLink));
                            v.getContext().startActivity(launchAppIntent);
                        } else {
                            // Redirect to the Play Store when the app is not installed
                            final Intent intent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id="+appLinkKeyName));
                            v.getContext().startActivity(intent);
                        }
                    }
                }
            });
        } else {
            holder.ticketsLayout.setVisibility(View.GONE);
        }

		// Register

		boolean entrantWebviewNonEmpty = !TextUtils.isEmpty(event.registerUrl);
		// TextUtils.isEmpty treats null and "" alike, so the register button appears only for a
		// non-empty registration URL, and its listener is attached only then.
		int registerVisibility = entrantWebviewNonEmpty ? View.VISIBLE : View.GONE;
		holder.registerLayout.setVisibility(registerVisibility);

		if (entrantWebviewNonEmpty) {
			holder.registerLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {

					String title = AppContext.context.getResources().
							getString(AppResources.StringIds.register_for_event_button);
                    // Opens the registration URL in WebActivity with the register button text as
                    // the title, using the same extras keys as the ticket page.
                    Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                    intent.putExtra("title_string", title);
                    intent.putExtra("webview_url", event.registerUrl);

                    v.getContext().startActivity(intent);
				}
			});
		}

            // Ticket status
        if (event.ticketStatus != null && event.ticketStatus.length() > 1 &&
                PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_TICKET_LIST_VIEW_ENABLED)) {
            // The status text shows only when it has at least two characters and list-view ticket
            // info is enabled.
            holder.ticketStatus.setText(event.ticketStatus);
            holder.ticketStatus.setVisibility(View.VISIBLE);
        } else {
            holder.ticketStatus.setVisibility(View.GONE);
        }
    }

	/**
	 * Reports true unless getPackageInfo throws NameNotFoundException for the given package name.
	 */
	public static boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		boolean packageInstalled = true;
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			packageInstalled = false;
		}
		return packageInstalled;
	}

}
