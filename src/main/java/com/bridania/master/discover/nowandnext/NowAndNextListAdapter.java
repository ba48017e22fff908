/*
 * List adapter for events running now or starting within the next window. reload queries the
 * events and their artists' list images into Item rows, plus a parallel list of ids. getView then
 * loads the full Event model for a row's id and binds the row: Item supplies the title, schedule
 * count, stage and image, and Event supplies the register, ticket, seat and event-type details.
 * Tapping a row opens the artist or tour event detail screen, depending on the app mode.
 */
package com.bridania.master.discover.nowandnext;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.AdapterBase;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;

public final class NowAndNextListAdapter extends AdapterBase {

	/**
	 * Rows in query order. items.get(i) and ids.get(i) describe the same event, because reload
	 * appends to both in the same step.
	 */
	private ArrayList<Item> items = null;
	public ArrayList<Long> ids = null;

	/**
	 * Loads the rows right away, so items and ids are never null once the adapter exists.
	 */
	public NowAndNextListAdapter() {
		reload();
	}

	@Override
	public int getCount() {
		return items.size();
	}

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

	@Override
	public long getItemId(int position) {
		return items.get(position).id;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Recycled rows keep their old content, so every optional view below is given an explicit
		// visibility on each bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					AppResources.Layout.event_list_item, parent, false);
		}

		Context context = parent.getContext();

		final long eventId;
        final Event event;
        try {
			// The row's event is loaded by id. If that fails, a freshly inflated, unbound view is
			// returned so that no previous row's content is shown.
			event = (Event) ModelManager.getInstance().get(
					Model.ModelType.EVENT, ids.get(position), true);
			eventId = event.getId();
		} catch (Exception e) {
			e.printStackTrace();
			return LayoutInflater.from(parent.getContext()).inflate(
					AppResources.Layout.event_list_item, parent, false);
		}

		ImageView eventListItemImage = (ImageView) convertView.findViewById(AppResources.Id.event_list_item_image);
		TextView eventListItemName = (TextView) convertView.findViewById(AppResources.Id.event_list_item_name);
		TextView featuredImage = (TextView) convertView.findViewById(AppResources.Id.event_list_item_featured_image);
		TextView eventListItemStage = (TextView) convertView.findViewById(AppResources.Id.event_list_item_stage);
		TextView eventListItemSchedules = (TextView) convertView.findViewById(AppResources.Id.event_list_item_schedules);
        TextView eventListItemType = (TextView) convertView.findViewById(AppResources.Id.event_list_item_type);
        View eventTypeColor = convertView.findViewById(AppResources.Id.event_type_side_color);
		TextView eventListItemTicketStatus = (TextView) convertView.findViewById(AppResources.Id.event_list_item_ticket_status);
		ViewGroup eventListGetTickets = (ViewGroup) convertView.findViewById(AppResources.Id.event_list_item_get_tickets);
		TextView eventListGetTicketsTxt = (TextView) convertView.findViewById(AppResources.Id.event_list_item_get_tickets_txt);
        TextView eventListTicketsRemaining = (TextView) convertView.findViewById(AppResources.Id.event_list_item_tickets_remaining);
		ViewGroup registerButton = (ViewGroup) convertView.findViewById(AppResources.Id.event_list_item_register);

		// These start hidden. The ticket button and ticket status may be shown again further down;
		// the featured image is not.
		featuredImage.setVisibility(View.GONE);
		eventListItemTicketStatus.setVisibility(View.GONE);
		eventListGetTickets.setVisibility(View.GONE);

		final Item item = items.get(position);
		final long artistId = item.artistId;
		// The register button appears only when the event has a register URL; tapping it opens
		// that URL in the web screen under a Register title.
		boolean showRegisterButton = !TextUtils.isEmpty(event.registerUrl);

		if (showRegisterButton) {
			registerButton.setVisibility(View.VISIBLE);
			registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent registerIntent = new Intent(view.getContext().getApplicationContext(), WebActivity.class);
                    registerIntent.putExtra("title_string", "Register");
                    registerIntent.putExtra("webview_url", event.registerUrl);
                    view.getContext().startActivity(registerIntent);
                }
            });
		} else {
			registerButton.setVisibility(View.GONE);
		}


		eventListItemName.setText(item.title);
		// The title colour reflects the row's isScheduled flag.
		eventListItemName.setTextColor(item.isScheduled ? context.getResources().getColor(AppResources.AppColors.lineup_list_item_scheduled) : context.getResources().getColor(AppResources.AppColors.lineup_list_item_not_scheduled));

        // display image
        ImageLoader.loadWithPlaceholder(eventListItemImage.getContext(), item.imageUrl, eventListItemImage, AppResources.Drawable2.list_view_default_ic);
		// The stage name is looked up in the database on every bind rather than being kept in
		// Item.
		eventListItemStage.setText(EventQueries.getStageName(DatabaseProvider.getActiveDatabase(), item.stageId));
		// Shows the Scheduled column count, for example 12 Scheduled, when the app preference
		// allows it.
		eventListItemSchedules.setText(item.scheduledCount + " Scheduled");

		if(PreferencesManager.getAppPreferences().isScheduleCountVisible()){
			eventListItemSchedules.setVisibility(View.VISIBLE);
		} else {
			eventListItemSchedules.setVisibility(View.GONE);
		}

        if(PreferencesManager.getGlobalPreferences().hasTicketsRemaining()){
            eventListTicketsRemaining.setVisibility(View.VISIBLE);
            // The seat count is cast to int for the text, as in 40 seats remaining.
            eventListTicketsRemaining.setText((int) event.seatsRemaining + " seats remaining");
        } else {
            eventListTicketsRemaining.setVisibility(View.GONE);
        }

        /* EVENT TYPE SETUP */
        final String typeColor = EventQueries.getEventTypeColor(DatabaseProvider.getActiveDatabase(), event.getEventTypeId());

        // Type colouring is skipped when the type has no colour or the app resource flag hides it.
        // The side strip becomes INVISIBLE rather than GONE, so it keeps its space in the layout.
        if(typeColor == null || typeColor.isEmpty() || PreferencesManager.getAppPreferences().getResBoolean(AppResources.Bool.AP_HIDE_EVENT_TYPE_COLORING)){
            //dont show event type coloring
            eventListItemType.setVisibility(View.GONE);
            eventTypeColor.setVisibility(View.INVISIBLE);
        }else{
            eventListItemType.setVisibility(View.VISIBLE);
            eventTypeColor.setVisibility(View.VISIBLE);
            // typeColor must be a string Color.parseColor accepts, such as #FF0000; otherwise
            // parseColor throws IllegalArgumentException.
            eventListItemType.setTextColor(Color.parseColor(typeColor));

            eventListItemType.setText(EventQueries.getEventTypeName(DatabaseProvider.getActiveDatabase(), event.getEventTypeId()));
            Drawable drawable = eventListItemType.getCompoundDrawables()[0];
            // mutate keeps the tint from spreading to other views that share this drawable, and
            // clearing the old filter first drops any tint left from a previous bind.
            drawable.mutate().setColorFilter(null);
            drawable.setColorFilter(Color.parseColor(typeColor), PorterDuff.Mode.SRC_ATOP);
            eventListItemType.setCompoundDrawables(drawable, null, null, null);

            eventTypeColor.setBackgroundColor(Color.parseColor(typeColor));
        }
        /* END EVENT TYPE SETUP */

		if (event.ticketUrl != null
				&& event.ticketUrl.length() > 1
				&& PreferencesManager.getGlobalPreferences().getResBoolean(AppResources.Bool.GP_LINEUP_LIST_TICKET_BTN_ENABLED)) {

			eventListGetTickets.setVisibility(View.VISIBLE);

			// Featured events get the featured background and others the secondary one; both use
			// the same buy icon.
			if (event.featured) {
				eventListGetTicketsTxt.setBackgroundResource(AppResources.Drawable2.featured_buy_btn);
				eventListGetTicketsTxt.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(AppResources.Drawable2.featured_buy_ic), null, null, null);
			} else {
				eventListGetTicketsTxt.setBackgroundResource(AppResources.Drawable2.sec_btn);
				eventListGetTicketsTxt.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(AppResources.Drawable2.featured_buy_ic), null, null, null);
			}

			eventListGetTickets.setTag(event.ticketUrl);
		} else {
			eventListGetTickets.setVisibility(View.GONE);
		}

		// The status shows only when it has more than one character, so a one-letter value such as
		// X stays hidden; the ticket URL check above uses the same length rule.
		if (event.ticketStatus != null && event.ticketStatus.length() > 1) {
			eventListItemTicketStatus.setText(event.ticketStatus);
			eventListItemTicketStatus.setVisibility(View.VISIBLE);
		} else {
			eventListItemTicketStatus.setVisibility(View.GONE);
		}

		convertView.setTag(item.id);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In FEST_TOUR mode the row opens the tour event detail screen, otherwise the
				// artist detail screen; both receive the artist and event ids captured at bind
				// time.
				GlobalPreferences.AppMode appMode = PreferencesManager.getGlobalPreferences().getAppMode();
				if(appMode == GlobalPreferences.AppMode.FEST_TOUR) {
					Intent intent = TourEventDetailActivity.createIntent(v.getContext(), artistId, eventId);
					v.getContext().startActivity(intent);
				} else {
					Intent intent = ArtistDetailActivity.buildIntent(v.getContext(), artistId, eventId);
					v.getContext().startActivity(intent);
				}
			}
		});
		return convertView;
	}

	public void reload() {

		// reset the backing collections
		items = new ArrayList<Item>();
		ids = new ArrayList<Long>();

		// get all events happening now or coming up in the next hour
		long nowMilli = TimeUtils.getFestivalTime();
		// The window is 60 * 60 = 3600 time units past now, the same length as EventSource's
		// default window.
		long in60MinsMilli = nowMilli + (60 * 60);

		ApplicationUtils.formatDateTimeShort(nowMilli);

		Database db = DatabaseProvider.getActiveDatabase();

		// The getLong and getInt calls below read columns by index 0 to 7, so they depend on
		// exactly this column order. The WHERE clause matches the one in DatabaseEventSource,
		// picking events that start or end in the window or are running now. Ordering by StartTime
		// places equal start times next to each other for the start-time sections.
		String sql = "SELECT EventId, EventTitle, Scheduled, IsScheduled, StartTime, EndTime, StageId, ArtistId FROM Events WHERE "
				+ "(StartTime >= " + nowMilli + " AND StartTime < " + in60MinsMilli + ")"
				+ " OR "
				+ "(EndTime >= " + nowMilli + " AND EndTime < " + in60MinsMilli + ")"
				+ " OR "
				+ "(EndTime >= " + nowMilli + " AND StartTime <= " + nowMilli + ")"
				+ " ORDER BY StartTime ASC, EventTitle ASC";

		Cursor cursor = db.rawQuery(sql);

		// A null cursor leaves both lists empty.
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					do {

						// One extra query per event fetches the artist's list image; ArtistId is
						// cast to int for that query.
						Cursor artistImageCursor = db.rawQuery("SELECT ListViewImage FROM Artists WHERE ArtistId=" + (int)cursor.getLong(7));
						try {
							// Events whose artist has no row in Artists are left out entirely, for
							// example an event with ArtistId 0 when no artist 0 exists.
							if (artistImageCursor.moveToFirst()) {
								try {
									// A failure reading one row skips only that row, and ids is
									// appended only after the item has been added.
									items.add(new Item(
											cursor.getLong(0),
											cursor.getString(1), cursor.getInt(2),
											cursor.getInt(3), cursor.getLong(4),
											cursor.getLong(5), cursor.getLong(6),
											cursor.getLong(7), artistImageCursor.getString(0)));
									ids.add(cursor.getLong(0));
								} catch (Exception e) {
									//error at row.
									e.printStackTrace();
								}
							}
						} finally {
							// Each per-row cursor is closed even when building the item fails.
							artistImageCursor.close();
						}
					} while (cursor.moveToNext());
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Snapshot of one query row. Its fields are package-private so that getView and
	 * SectionHeaderBinder can read them directly.
	 */
	public final class Item {
		long id;
		String title;
		int scheduledCount;
		boolean isScheduled;
        long startTime;
		private long endTime;
		long stageId;
		long artistId;
		String imageUrl;

        public Item(long id, String title, int scheduledCount, int scheduled, long startTime, long endTime, long stageId, long artistId, String imageUrl) {

			// Only the value 1 counts as scheduled; 0 or any other number gives false.
			if (scheduled == 1) {
				this.isScheduled = true;
			} else {
				this.isScheduled = false;
			}

			this.id = id;
			this.title = title;
			this.stageId = stageId;
            this.startTime = startTime;
			this.endTime = endTime;
			this.scheduledCount = scheduledCount;
			this.artistId = artistId;
            this.imageUrl = imageUrl;
		}
	}

}
