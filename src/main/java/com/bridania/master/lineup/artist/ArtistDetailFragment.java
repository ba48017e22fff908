/*
 * Shows one artist's profile: a header with the like count, an About tab built from the artist's
 * bio or a requested event's show info plus social links, and a Schedule tab with one row per
 * event. The fragment registers with ModelManager under a key built from the artist id and
 * implements Cacheable.CacheEntry. copy() loads the artist, the stage map and the
 * event-type-filtered, time-sorted events into an ArtistDetailData; attach() stores that data,
 * builds tabs, header and About view, then calls refreshEvents, which binds rows through
 * bindEventItem. Views carry ids or URLs in their tags, which onClick reads and forwards to the
 * host's ArtistActions listener. The fields artist, artistData, showEvent and eventTypeColor are
 * shared between attach, binding and the click handlers.
 */
package com.bridania.master.lineup.artist;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.alerts.AlertReporter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.ClickBinder;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.sharing.ArtistShareHelper;
import com.bridania.master.saves.ArtistLikes;
import com.bridania.master.saves.ScheduledEvent;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestImageView;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Fields such as scheduleContainer, bioExpandable, headerImage, isLiked and the tab labels, and
 * helpers such as populateTabs and addScheduleView, are inherited from ProfileFragment and are not
 * declared here.
 */
public class ArtistDetailFragment extends ProfileFragment implements Cacheable.CacheEntry {
    private static final String LOG_TAG = ArtistDetailFragment.class.getSimpleName();

    /**
     * Built in onViewCreated from the arguments; copy() calls it on every event, so copy must not
     * run before onViewCreated.
     */
    private EventTypeFilteringManager eventTypeFilter;
    /**
     * Sentinel for "no id"; newInstance callers pass -1 as eventId when no specific event should
     * be featured.
     */
    protected final long noId = -1;

    protected long artistId = noId;
    /**
     * Starts as the SHOW_SPECIFIC_EVENT argument, is reset to noId if that event fails to load,
     * and is later overwritten with the event id of any tapped alert container.
     */
    protected long eventId = noId;

    /**
     * Obtained from the host in onAttach; every forwarding branch of onClick dereferences it
     * without a null check.
     */
    protected ArtistActions listener;
    protected Artist artist;
    protected ArtistDetailData artistData;
    /**
     * Set only when a specific event was requested and loaded; it drives the collapsed schedule
     * mode and replaces the bio with its show info in the About tab.
     */
    protected Event showEvent;
    /**
     * Colour string passed to Color.parseColor; null or empty means the event type has no colour,
     * and styleAddButton then falls back to the festival colour.
     */
    protected String eventTypeColor;

    /**
     * Implemented by the host. Each method receives the value stored in the tapped view's tag: a
     * link, handle or URI string for social, ticket and register taps, or an event, stage or
     * event-type id.
     */
    public interface ArtistActions {
        void onClickInstagram(String instagram_url);
        void onClickSpotify2(String spotify_uri);
        void onClickVideo(String video);
        void onClickTwitter(String twitter);
        void onClickMultiEvents(long eventId);
        void onClickSoundcloud2(String url);
        void onClickWebsite(String websiteLink);
        void onClickEventType(long eventType);
        void onClickReviews(long eventId);
        void onClickTickets(String ticketUrl);
        void onClickStage(long stageId);
        void onClickWriteReview(long eventId);
        void onClickFacebook(String link);
        void onClickRegister(String url);
    }

    /**
     * Caches the view lookups of one artist_detail_schedule row. createScheduleView stores it as
     * the row's tag, so refreshEvents can fetch it with getTag() instead of searching the row
     * again.
     */
    protected static final class ScheduleViewHolder {
        public View itemView;
        public View addButton;
        public ImageView addImage;
        public TextView addText;
        public TextView timeText;
        public TextView dayText;
        public TextView dateText;
        public TextView stageText;
        public TextView alertText;
        public TextView multiParticipantsText;
        public RelativeLayout stageContainer;
        public ViewGroup multiContainer;
        public ViewGroup alertContainer;
        public ViewGroup ticketsContainer;
        public TextView alertMessageText;
        public ViewGroup alertMessageContainer;
        public ViewGroup reviewsContainer;
        public ViewGroup writeReviewContainer;
        public RatingHolder ratingHolder;
        public TextView reviewsText;
        public TextView ticketsRemainingText;
        public View eventTypeSideColor;
        public RelativeLayout eventTypeContainer;
        public TextView eventTypeText;
        public RelativeLayout registerContainer;

        public ScheduleViewHolder(View view) {
            itemView = view;
            addButton = view.findViewById(R.id.artist_detail_schedule_add_btn);
            addImage = (ImageView) view.findViewById(R.id.artist_detail_schedule_add_img);
            addText = (TextView) view.findViewById(R.id.artist_detail_schedule_add_txt);
            timeText = (TextView) view.findViewById(R.id.artist_detail_schedule_time);
            stageText = (TextView) view.findViewById(R.id.artist_detail_schedule_event_stage);
            stageContainer = (RelativeLayout) view.findViewById(R.id.artist_detail_schedule_stage_container);
            multiParticipantsText = (TextView) view.findViewById(R.id.artist_detail_schedule_multi_participants);
            multiContainer = (ViewGroup) view.findViewById(R.id.artist_detail_schedule_multi_container);
            alertContainer = (ViewGroup) view.findViewById(R.id.artist_detail_schedule_alert_container);
            alertText = (TextView) view.findViewById(R.id.artist_detail_schedule_alert_text);
            ticketsContainer = (ViewGroup) view.findViewById(R.id.artist_detail_schedule_tickets_container);
            dayText = (TextView) view.findViewById(R.id.artist_detail_schedule_day);
            dateText = (TextView) view.findViewById(R.id.artist_detail_schedule_date);
            alertMessageContainer = (ViewGroup) view.findViewById(R.id.artist_detail_schedule_alert_message_container);
            alertMessageText = (TextView) view.findViewById(R.id.artist_detail_schedule_alert_message_txt);
            reviewsContainer = (ViewGroup) view.findViewById(R.id.artist_detail_schedule_reviews_container);
            writeReviewContainer = (ViewGroup) view.findViewById(R.id.artist_detail_schedule_write_review_container);
            ratingHolder = (RatingHolder) view.findViewById(R.id.artist_detail_rating);
            reviewsText = (TextView) view.findViewById(R.id.artist_detail_reviews);
            ticketsRemainingText = (TextView) view.findViewById(R.id.artist_detail_schedule_tickets_remaining);
            eventTypeSideColor = view.findViewById(R.id.event_type_side_color);
            eventTypeText = (TextView) view.findViewById(R.id.event_list_item_type);
            eventTypeContainer = (RelativeLayout) view.findViewById(R.id.artist_detail_schedule_event_type_container);
            registerContainer = (RelativeLayout) view.findViewById(R.id.artist_detail_schedule_register_container);
        }
    }

    public ArtistDetailFragment() {
    }

    /**
     * Packs the arguments under the keys that onViewCreated reads back; the same string keys must
     * be used on both sides.
     */
    public static ArtistDetailFragment newInstance(long artistId, long eventId, long[] eventTypeIds, String filterType) {
        ArtistDetailFragment artistDetailFragment = new ArtistDetailFragment();

        Bundle args = new Bundle();
        args.putLong("OPEN_ARTIST_BY_ID", artistId);
        args.putLong("SHOW_SPECIFIC_EVENT", eventId);
        args.putLongArray("event_type_filter_ids", eventTypeIds);
        args.putString("event_filter_type", filterType);

        artistDetailFragment.setArguments(args);

        return artistDetailFragment;
    }

    @Override
    public final String getAnalyticsLabel() {
        return "Artist";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // listener must be set before any click arrives, because onClick forwards through it
        // directly.
        listener = getCallback(ArtistActions.class);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The filter is created first because copy() consults it when it collects the artist's
        // events.
        long[] eventTypeIds = getArguments().getLongArray("event_type_filter_ids");
        String filterType = getArguments().getString("event_filter_type");
        eventTypeFilter = new EventTypeFilteringManager(eventTypeIds, filterType);

        // getRequired's result is unboxed through a Long cast. finish() only asks the activity to
        // close, so the rest of this method still runs for the noId case.
        artistId = (Long) BundleUtils.getRequired("OPEN_ARTIST_BY_ID", getArguments());
        if (artistId == noId) {
            getActivity().finish();
        }

        // Makes this fragment the cache entry for a key unique to the artist, for example
        // "ArtistDetail42" for artist 42.
        ModelManager.getInstance().register("ArtistDetail" + artistId, this);

        // A missing argument yields -1, which equals noId, so no specific event is loaded.
        eventId = BundleUtils.getOrDefault("SHOW_SPECIFIC_EVENT", Long.valueOf(-1L), getArguments()).longValue();
        if (eventId != noId) {
            try {
                // On success, bioExpandable is set so that refreshEvents starts in the collapsed
                // mode showing only this event. Any exception while loading resets eventId to
                // noId.
                showEvent = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, eventId, true);

                bioExpandable = true;

                new StringBuilder("Event requested has show info text: ").append(showEvent.showInfo);
            } catch (Exception e) {
                e.printStackTrace();
                eventId = noId;
            }
        }

        // Breadcrumbs that are attached to later Crashlytics crash reports for this screen.
        Crashlytics.log("ArtistId: " + artistId);
        Crashlytics.log("EventId: " + eventId);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Sponsor items are inflated only when the app preference enables them; the menu then
        // passes on to super.
        if (PreferencesManager.getAppPreferences().isShowSponsorActionbarMenu()) {
            inflater.inflate(R.menu.sponsor_menu, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Dispatches on view id. The About link containers are tagged in attach and the schedule row
     * views in bindEventItem. Ids not handled here fall through to super.onClick.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.artist_detail_about_read_container) {
            // aboutEmpty tells the inherited toggleBio whether there is any About content to
            // expand.
            toggleBio(aboutEmpty);
        }
        else if (id == R.id.artist_detail_about_soundcloud_container) {
            // Each social branch records an analytics event labelled with the artist name and the
            // network, then forwards the tag string set in attach.
            AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social), artist.getName(), "Soundcloud");
            listener.onClickSoundcloud2((String) v.getTag());
        } else if (id == R.id.artist_detail_about_spotify_container) {
            AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social), artist.getName(), "Spotify");
            listener.onClickSpotify2((String) v.getTag());
        } else if (id == R.id.artist_detail_about_instagram_container) {
            AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social), artist.getName(), "Instagram");
            listener.onClickInstagram((String) v.getTag());
        } else if (id == R.id.artist_detail_about_video_container) {
            AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social), artist.getName(), "Video");
            listener.onClickVideo((String) v.getTag());
        } else if (id == R.id.artist_detail_about_twitter_container) {
            AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social), artist.getName(), "Twitter");
            listener.onClickTwitter((String) v.getTag());
        } else if (id == R.id.artist_detail_about_website_container) {
            AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social), artist.getName(), "Website");
            listener.onClickWebsite((String) v.getTag());
        } else if (id == R.id.artist_detail_about_facebook_container) {
            AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getString(R.string.analytics_category_artist_social), artist.getName(), "Facebook");
            listener.onClickFacebook((String) v.getTag());
        }
        else if (id == R.id.artist_detail_schedule_add_btn) {
            // The tag is the event id that bindEventItem stored, boxed as a Long; ScheduledEvent
            // loads that event's saved schedule state.
            long scheduleEventId = (Long) v.getTag();
            ScheduledEvent se = new ScheduledEvent(scheduleEventId);
            // showEvent is loaded separately from the filtered list, so it may be missing from
            // eventsById when the event-type filter excluded it; that is why it is checked first.
            Event scheduleEvent = showEvent != null && showEvent.getId() == scheduleEventId ? showEvent : artistData.eventsById.get(scheduleEventId);
            // Recomputed for the tapped event, because the field still holds the colour of the
            // last row bound, and styleAddButton reads it.
            eventTypeColor = EventQueries.getEventTypeColor(DatabaseProvider.getActiveDatabase(), scheduleEvent.getEventTypeId());
            // When the global preference allows adding from this screen, a tap toggles both ways
            // and the analytics value records the new state: 1 for added, 0 for removed.
            if (PreferencesManager.getGlobalPreferences().getResBoolean(R.bool.GP_ADD_TO_SCHEDULE_IN_ARTIST)) {
                se.toggleScheduled();
                styleAddButton(v, se);

                if (se.isScheduled) {
                    AnalyticsManagerVersion4.trackEventWithValue(getActivity().getApplicationContext(), getString(R.string.analytics_category_artist_schedule), getString(R.string.analytics_action_artist_schedule), artist.getName(), 1L);
                } else {
                    AnalyticsManagerVersion4.trackEventWithValue(getActivity().getApplicationContext(), getString(R.string.analytics_category_artist_schedule), getString(R.string.analytics_action_artist_schedule), artist.getName(), 0L);
                }

                ((FestImageView) v.findViewById(R.id.artist_detail_schedule_add_img)).setImageResource(se.isScheduled ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);
                ((TextView) v.findViewById(R.id.artist_detail_schedule_add_txt)).setText(se.isScheduled ? R.string.my_schedule_added : R.string.my_schedule_add);
            } else {
                // Without that preference only removal works here: a scheduled event is
                // unscheduled and restyled, while a tap on an unscheduled event changes nothing
                // visible.
                if (se.isScheduled) {
                    se.toggleScheduled();
                    styleAddButton(v, se);

                    artist.getId();
                    ((ImageView) v.findViewById(R.id.artist_detail_schedule_add_img)).setImageResource(se.isScheduled ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);
                    ((TextView) v.findViewById(R.id.artist_detail_schedule_add_txt)).setText(se.isScheduled ? R.string.my_schedule_added : R.string.my_schedule_add);
                } else {
                    artist.getId();
                }
            }
        } else if (id == R.id.artist_detail_schedule_stage_container) {
            // The stage and event-type tags are the Long ids set in bindEventItem.
            long stageId = (Long) v.getTag();
            listener.onClickStage(stageId);
        } else if (id == R.id.artist_detail_schedule_event_type_container) {
            long eventTypeId = (Long) v.getTag();
            listener.onClickEventType(eventTypeId);
        } else if (id == R.id.artist_detail_schedule_multi_container) {
            // If the tag is absent or not a Long, the cast throws, the exception is swallowed,
            // multiEventId stays -1, and the toast is shown instead of navigating.
            long multiEventId = -1;
            try {
                multiEventId = (Long) v.getTag();
            } catch(Exception ex){}
            if(multiEventId != -1) {
                listener.onClickMultiEvents(multiEventId);
            }
            else {
                Toast.makeText(getActivity(), "There are no artists associated with this event", Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.artist_detail_schedule_reviews_container) {
            // This local eventId shadows the field; the field is left unchanged.
            long eventId = (Long) v.getTag();
            listener.onClickReviews(eventId);
        } else if (id == R.id.artist_detail_schedule_tickets_container) {
            // Without a ticket deeplink the tag URL goes to the host. With one, the tag is opened
            // as a deeplink URI when the configured package is installed; otherwise the store page
            // for that package is opened.
            if(!PreferencesManager.getAppPreferences().getResBoolean(R.bool.AP_HAS_TICKET_DEEPLINK)) {
                listener.onClickTickets((String) v.getTag());
            } else {
                final String packageName = PreferencesManager.getAppPreferences().getResString(R.string.AP_TICKET_DEEPLINK);
                String deeplink = (String) v.getTag();
                Boolean isAppInstalled = isPackageInstalled(packageName, AppContext.context);
                if(isAppInstalled) {
                    Intent deeplinkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplink));
                    v.getContext().startActivity(deeplinkIntent);
                } else {
                    final String appPackageName = packageName;
                    v.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        } else if (id == R.id.artist_detail_schedule_write_review_container) {
            listener.onClickWriteReview((Long) v.getTag());
        } else {
            super.onClick(v);
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
     * to false; the GET_ACTIVITIES flag only affects what the returned info would contain.
     */
    private static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public final boolean isLikeable() {
        return PreferencesManager.getAppPreferences().isArtistLikesEnabled();
    }

    @Override
    public final boolean isShareable() {
        return PreferencesManager.getAppPreferences().isArtistSharingEnabled();
    }

    /**
     * Toggles the like, persists it, and refreshes the header. The guard returns silently until
     * attach has delivered data.
     */
    @Override
    protected final void onLikeClicked() {
        if( (artistData == null) || (artist == null) ) return;

        artistData.artist.getId();

        // ArtistLikes loads the stored state for this artist. Flipping isDirty means a second tap
        // restores the previous dirty flag. The timestamp is in whole seconds, so 5,999 ms becomes
        // 5.
        ArtistLikes like = new ArtistLikes(artistData.artist.getId());
        like.isLiked = !like.isLiked;
        like.isDirty = !like.isDirty;
        like.lastUpdated = System.currentTimeMillis() / 1000;

        // Booleans are stored as 1 or 0 in the ArtistLikes table.
        ContentValues content = new ContentValues();
        content.put("IsLiked", like.isLiked ? 1 : 0);
        content.put("IsDirty", like.isDirty ? 1 : 0);
        content.put("LikedTime", like.lastUpdated);

        // An existing row is updated by ArtistId; otherwise a new row is inserted. ArtistId is
        // added to the values only for the insert, because the update selects the row through its
        // where clause.
        if (ArtistLikes.getAllIds(like.database).contains(like.artistId)) {
            like.database.update("ArtistLikes", content, "ArtistId=" + like.artistId);
        } else {
            content.put("ArtistId", like.artistId);
            like.database.insert("ArtistLikes", content);
        }

        // Reloading first makes the count shown below include this change.
        artist.reloadLikes();
        long countLikes = artist.getLikeCount();
        boolean isLiked = like.isLiked;

        // HeaderViews wraps the header container so that likesText can be reached directly.
        View mHeaderView = getView().findViewById(R.id.profile_display_container);
        HeaderViews mHeaderViewsHack = new HeaderViews(mHeaderView);

        mHeaderViewsHack.likesText.setText(String.valueOf(countLikes));
        // Sets the inherited isLiked, and the options menu is invalidated so the like action is
        // redrawn with the new state.
        this.isLiked = isLiked;
        getActivity().supportInvalidateOptionsMenu();

        // A likes label that is already INVISIBLE stays hidden; it is made VISIBLE only when likes
        // are enabled and it is not currently INVISIBLE.
        if (PreferencesManager.getAppPreferences().isArtistLikesEnabled() && mHeaderViewsHack.likesText.getVisibility() != View.INVISIBLE) {
            mHeaderViewsHack.likesText.setVisibility(View.VISIBLE);
        } else {
            mHeaderViewsHack.likesText.setVisibility(View.INVISIBLE);
        }

        super.updateLikeButton();
    }

    @Override
    public final boolean hasAppClosedBanner() {
        return false;
    }

    /**
     * Inflates one schedule row with a null parent, so root layout params from the XML are not
     * applied. It routes the listed child ids to this fragment's onClick and stores the view
     * holder in the row's tag.
     */
    private View createScheduleView() {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.artist_detail_schedule, null);

        ClickBinder.bind(this, v, new int[] {
                R.id.artist_detail_schedule_add_btn,
                R.id.artist_detail_schedule_stage_container,
                R.id.artist_detail_schedule_multi_container,
                R.id.artist_detail_schedule_reviews_container,
                R.id.artist_detail_schedule_tickets_container,
                R.id.artist_detail_schedule_write_review_container,
                R.id.artist_detail_schedule_event_type_container
        });

        v.setTag(new ScheduleViewHolder(v));
        return v;
    }

    /**
     * Null-safe: true only for an event whose showInfo is non-null and non-empty.
     */
    private static boolean hasShowInfo(Event event) {
        return event != null && event.showInfo != null && !event.showInfo.equals("");
    }

    /**
     * Has two modes, chosen by bioExpandable. When it is true, only showEvent is shown, followed
     * by a "view N other events" row. When it is false, every event gets a row. The view-more rows
     * flip the mode and rebuild, so the user can switch between the two.
     */
    protected final void refreshEvents() {
        List<Event> events = artistData.events;
        new StringBuilder("ARTISTDETAIL artist has ").append(events.size()).append(" events.");

        if (bioExpandable) {
            scheduleContainer.removeAllViews();
            View view = createScheduleView();
            // This mode is entered only when showEvent loaded in onViewCreated, or through the
            // "view less" row, which is offered only when showEvent is non-null.
            bindEventItem(showEvent, new ScheduleViewHolder(view));
            addScheduleView(view);
            // The count assumes showEvent is one of the events. For example, 4 events give the
            // text for "view", then " 3 ", then the plural other-events string; 2 events use the
            // singular form with " 1 ".
            if (events.size() > 1) {
                final View viewMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.artist_detail_view_more, null);
                viewMoreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scheduleContainer.removeAllViews();
                        bioExpandable = false;
                        refreshEvents();
                    }
                });
                TextView viewMoreText = (TextView) viewMoreView.findViewById(R.id.artist_detail_view_more_text);

                String showText = getString(R.string.artist_detail_view);
                if (events.size() == 2) {
                    showText += " 1 " + getString(R.string.artist_detail_other_event);
                } else {
                    showText += " " + (events.size() - 1) + " " + getString(R.string.artist_detail_other_events);
                }
                viewMoreText.setText(showText);

                addScheduleView(viewMoreView);
            }
        } else {
            // All rows are added first and then bound by index, so getChildAt(i) matches
            // events.get(i) only if the container was empty on entry; the view-more listeners
            // clear it before calling.
            if (events.size() != 0) {
                for (int i = 0; i < events.size(); i++) {
                    View v = createScheduleView();
                    addScheduleView(v);
                }

                for (int i = 0; i < events.size(); i++) {
                    ScheduleViewHolder viewHolder = (ScheduleViewHolder) scheduleContainer.getChildAt(i).getTag();
                    // An event with stage id 0 keeps an inflated row that is never bound.
                    if (events.get(i).getStageId() != 0) {
                        bindEventItem(events.get(i), viewHolder);
                    }
                }

                // A "view less" row is offered only when a specific event was requested; tapping
                // it returns to the collapsed mode.
                if (showEvent != null && events.size() > 1) {
                    if (events.size() > 1) {
                        final View viewMoreView = LayoutInflater.from(getActivity()).inflate(R.layout.artist_detail_view_more, null);
                        viewMoreView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                scheduleContainer.removeAllViews();
                                bioExpandable = true;
                                refreshEvents();
                            }
                        });
                        TextView viewMoreText = (TextView) viewMoreView.findViewById(R.id.artist_detail_view_more_text);
                        viewMoreText.setText(getString(R.string.artist_detail_view_less));
                        addScheduleView(viewMoreView);
                    }
                }
            } else {
                // The placeholder is added only to an empty container, so repeated refreshes do
                // not stack placeholders.
                if (scheduleContainer.getChildCount() == 0) {
                    addScheduleView(LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_empty, null));
                }
            }
        }
    }

    /**
     * Fills one schedule row from event and throws on a null event or holder. It also stores this
     * event's type colour in the eventTypeColor field, which styleAddButton reads later. The field
     * holds the colour of the most recently bound event or of the event whose add button was tapped.
     */
    private void bindEventItem(final Event event, final ScheduleViewHolder holder) {
        new StringBuilder("Binding item data for event with id = ").append(event.getId());

        if (holder == null || event == null) {
            throw new NullPointerException("Null item holder not allowed");
        }

        // Captured as a final local so the alert listener below can use it.
        final long eventId = event.getId();

        //Configure event type
        Database database = DatabaseProvider.getActiveDatabase();
        // The event-type views are hidden when the type has no colour or when a preference
        // disables colouring; otherwise the text, icon and side strip all take that colour.
        eventTypeColor = EventQueries.getEventTypeColor(database, event.getEventTypeId());
        if (eventTypeColor == null || eventTypeColor.isEmpty() || PreferencesManager.getAppPreferences().getResBoolean(R.bool.AP_HIDE_EVENT_TYPE_COLORING)) {
            if (holder.eventTypeContainer != null) {
                holder.eventTypeContainer.setVisibility(View.GONE);
            }

            if (holder.eventTypeSideColor != null) {
                holder.eventTypeSideColor.setVisibility(View.INVISIBLE);
            }
        } else {
            //Set color
            holder.eventTypeText.setTextColor(Color.parseColor(eventTypeColor));

            //Set text
            holder.eventTypeText.setText(EventQueries.getEventTypeName(database, event.getEventTypeId()));

            //Set icon
            Drawable eventTypeDrawable = holder.eventTypeText.getCompoundDrawables()[0];
            // getCompoundDrawables returns left, top, right and bottom; index 0 is the left icon,
            // which the layout must provide. SRC_ATOP paints the colour over the icon's opaque
            // pixels.
            eventTypeDrawable.setColorFilter(Color.parseColor(eventTypeColor), PorterDuff.Mode.SRC_ATOP);
            holder.eventTypeText.setCompoundDrawables(eventTypeDrawable, null, null, null);

            //Set side color
            holder.eventTypeSideColor.setBackgroundColor(Color.parseColor(eventTypeColor));

            //Set Tag
            holder.eventTypeContainer.setTag(event.getEventTypeId());
        }

        // Loaded to read isScheduled for the button's text, icon and style at the end of this
        // method.
        ScheduledEvent se = new ScheduledEvent(eventId);
        // When My Schedule is removed, the button is hidden and left untagged; otherwise its tag
        // is the event id that onClick reads.
        if(PreferencesManager.getAppPreferences().isRemoveMySchedule()) {
            holder.addButton.setVisibility(View.GONE);
        } else {
            holder.addButton.setTag(event.getId());
        }

        // The alert listener writes the tapped id into the fragment's eventId field and opens
        // AlertReporter's options. The callback then refreshes this row's text using the id it
        // reports.
        holder.alertContainer.setTag(eventId);
        holder.alertContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                ArtistDetailFragment.this.eventId = (Long) view.getTag();
                final AlertReporter reporter = new AlertReporter(getActivity());
                reporter.showAlertOptions(event, artist, new AlertReporter.AlertCallback() {
                    @Override
                    public void onAlertChanged(long id) {
                        setAlertButtonText(holder.alertText, id);

                    }
                    
                });
            }
        });


        // Shows the alert state as stored now; the callback above keeps it current after changes.
        setAlertButtonText(holder.alertText, event.getId());

        // Uses formatTime when 24-hour time is off and formatHourMinute when it is on; the TBD
        // preference replaces the range with "TBD" for every event.
        if (!PreferencesManager.getGlobalPreferences().getResBoolean(R.bool.GP_24_HOUR_TIME_ENABLED)) {
            holder.timeText.setText(PreferencesManager.getAppPreferences().isEventTimeTbd() ? "TBD" : ApplicationUtils.formatTime(event.getStartTime()) + " - " + ApplicationUtils.formatTime(event.getEndTime()));
        } else {
            holder.timeText.setText(PreferencesManager.getAppPreferences().isEventTimeTbd() ? "TBD" : ApplicationUtils.formatHourMinute(event.getStartTime()) + " - " + ApplicationUtils.formatHourMinute(event.getEndTime()));
        }

        // A schedule day with a non-empty title replaces the weekday and hides the date. Otherwise
        // the weekday is upper-cased with Locale.US, which avoids locale-specific casing rules,
        // and the date uses the pattern from resources.
        ScheduleDay day = ScheduleDay.findByTimeRange(event.getStartTime(), event.getEndTime());
        if (day != null && day.title != null && !day.title.isEmpty()) {
            holder.dayText.setText(day.title);
            holder.dateText.setVisibility(View.GONE);
        } else {
            holder.dayText.setText(ApplicationUtils.formatDayOfWeek(event.getStartTime()).toUpperCase(Locale.US));

            final String pattern = getString(R.string.artist_detail_event_day);
            String day2 = ApplicationUtils.formatDateWithPattern(event.getStartTime(), pattern);
            holder.dateText.setText(day2);
        }

        // The participants row appears only when the database lists at least one artist for the
        // event. In the full list, without the always-show preference, it shows the default text
        // or the event title; when only the requested event is shown, it shows the joined names.
        if (event.isMultiArtist) {
            boolean isMultiEvent = Event.queries.getArtists(DatabaseProvider.getActiveDatabase(), event).size() > 0;
            if (isMultiEvent) {
                holder.multiContainer.setVisibility(View.VISIBLE);
                holder.multiContainer.setTag(event.getId());
                if (!bioExpandable && !PreferencesManager.getAppPreferences().getResBoolean(R.bool.AP_ALWAYS_SHOW_PARTICIPANT_NAMES)) {
                    holder.multiParticipantsText.setText(PreferencesManager.getAppPreferences().getResBoolean(R.bool.AP_USE_MULTI_ARTIST_DEFAULT_TXT) ? getString(R.string.artist_detail_multi_artist_default_text) : event.getTitle());
                } else {
                    holder.multiParticipantsText.setText(joinArtistNames(event));
                }
            } else {
                holder.multiContainer.setVisibility(View.GONE);
            }
        } else {
            holder.multiContainer.setVisibility(View.GONE);
        }

        // Both null and the literal string "null" mean there are no tickets.
        if (event.ticketUrl == null || event.ticketUrl.equals("null")) {
            holder.ticketsContainer.setVisibility(View.GONE);
        } else {
            holder.ticketsContainer.setVisibility(View.VISIBLE);
            holder.ticketsContainer.setTag(event.ticketUrl);
        }

        if (event.alertMessage == null || event.alertMessage.equals("")) {
            holder.alertMessageContainer.setVisibility(View.GONE);
        } else {
            holder.alertMessageContainer.setVisibility(View.VISIBLE);
            holder.alertMessageText.setText(event.alertMessage);
        }

        if (event.registerUrl != null) {
            if (!TextUtils.isEmpty(event.registerUrl)) {
                holder.registerContainer.setVisibility(View.VISIBLE);
            }
        }

        // The row is shown only for a non-empty URL. It gets its own listener because
        // createScheduleView does not bind this container to onClick.
        boolean showRegisterUrl = event.registerUrl != null && !TextUtils.isEmpty(event.registerUrl);

        holder.registerContainer.setVisibility(showRegisterUrl ? View.VISIBLE : View.GONE);
        if (showRegisterUrl) {
            holder.registerContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClickRegister(event.registerUrl);
                }
            });
        }

        // The stage label comes from the stage map loaded in copy(). A missing stage makes get()
        // return null; the resulting NPE is caught, logged, and the stage row is hidden.
        holder.stageContainer.setTag(event.getStageId());
        try {
            holder.stageText.setText(artistData.modelsById.get(event.getStageId()).getLabel());
        } catch (NullPointerException npe) {
            Log.e(LOG_TAG, "NPE when setting stage text. EventId: "+event.getId());
            holder.stageContainer.setVisibility(View.GONE);
        }

        // The plural label is used unless the count is exactly 1, so 0 reviews also read as
        // plural. The rating is rounded half up: 3.5 gives 4 and 3.4 gives 3.
        if (PreferencesManager.getAppPreferences().isReviewsEnabled()) {
            String reviewLabel = getString(R.string.review_label);
            String reviewsLabel = event.reviewCount != 1 ? getString(R.string.reviews_label) : reviewLabel;


            // Uses the colour set at the top of this method for this event, under the same
            // preference that governs event-type colouring.
            if (eventTypeColor != null && !eventTypeColor.isEmpty() && !PreferencesManager.getAppPreferences().getResBoolean(R.bool.AP_HIDE_EVENT_TYPE_COLORING)) {
                holder.ratingHolder.applyRatingColor((int) (event.averageRating + .5), eventTypeColor, (ViewGroup) holder.ratingHolder.getChildAt(0));
            } else {
                holder.ratingHolder.setRating((int) (event.averageRating + .5));
            }
            holder.reviewsText.setText(event.reviewCount + " " + reviewsLabel);

            new StringBuilder().append(artist.getName()).append(" has ").append(event.reviewCount).append(" reviews");
            new StringBuilder().append(artist.getName()).append(" has a ").append(event.averageRating + .5).append(" avg rating");

            // These tags are the event ids that onClick forwards to onClickReviews and
            // onClickWriteReview.
            holder.reviewsContainer.setTag(eventId);
            holder.writeReviewContainer.setTag(eventId);
        } else {
            holder.reviewsContainer.setVisibility(View.GONE);
        }

        holder.ticketsRemainingText.setVisibility(View.GONE);

        // styleAddButton runs last so it reads the eventTypeColor set for this event.
        holder.addText.setText(se.isScheduled ? R.string.my_schedule_added : R.string.my_schedule_add);
        holder.addImage.setImageResource(se.isScheduled ? R.drawable.event_detail_check_ic : R.drawable.event_detail_plus_ic);

        styleAddButton(holder.addButton, se);
    }

    /**
     * Puts " | " between names and nothing after the last one: A, B, C gives "A | B | C", and no
     * artists give "".
     */
    private static String joinArtistNames(Event event) {
        List<Artist> artists = Event.queries.getArtists(DatabaseProvider.getActiveDatabase(), event);
        String names = "";
        for (int i=0;i<artists.size();i++) {
            names += artists.get(i).getName();
            if (i < artists.size()-1) {
                names += " | ";
            }
        }

        return names;
    }

    /**
     * Starts true. attach clears it when show info, bio or a link other than Facebook is shown; a
     * too-short show info sets it true again before the links are checked. toggleBio reads it, and
     * the empty notice is shown while it stays true.
     */
    private boolean aboutEmpty = true;

    /**
     * Network data replaces the cached data entirely; nothing from the cache is kept.
     */
    @Override
    public final Cacheable merge(Cacheable networkData) {
        return networkData;
    }

    /**
     * Returns early without an activity or data. artistData is stored before the isRemoving check,
     * so a fragment being removed keeps the data but builds no UI.
     */
    @Override
    public final void attach(Cacheable cacheData) {
        if (getActivity() == null || cacheData == null) {
            return;
        }

        artistData = (ArtistDetailData) cacheData;

        if (isRemoving()) {
            return;
        }

        artist = artistData.artist;

        ImageLoader.loadWithPlaceholder(getActivity(), artist.imageUrl, headerImage, R.drawable.profile_default_header_bg);

        AnalyticsManagerVersion4.trackScreenDetail(getActivity(), getString(R.string.analytics_screen_artist_detail), artist.getName());

        final String likesLabel;
        if (artist.getLikeCount() != 1) {
            likesLabel = getString(R.string.likes_label);
        } else {
            likesLabel = getString(R.string.like_label);
        }

        // Read only for isLiked, which sets the header's like state below.
        final ArtistLikes artistLikes = new ArtistLikes(artist.getId());

        Artist currentArtist = artist;
        // The Schedule tab is always listed; the About tab only when there is show info, a bio or
        // any link. Both are sorted by their configured order before being passed to populateTabs.
        ArrayList<SortEntry> sortEntries = new ArrayList<SortEntry>();
        sortEntries.add(new SortEntry(scheduleLabel, getSortOrder(AppPreferences.ProfileTab.ARTIST_SCHEDULE)));

        // && binds tighter than ||, so the two bio checks form a single clause.
        if (hasShowInfo(showEvent) || currentArtist.bio != null && !currentArtist.bio.equals("") || currentArtist.hasWebsite() || currentArtist.hasTwitter() || currentArtist.hasFacebook() || currentArtist.hasSoundcloud() || currentArtist.hasSpotify() || currentArtist.hasVideo() || currentArtist.hasInstagram()) {
            sortEntries.add(new SortEntry(aboutLabel, getSortOrder(AppPreferences.ProfileTab.ARTIST_ABOUT)));
        }

        sortEntries(sortEntries);
        ArrayList<String> tabs = new ArrayList<String>();
        for (SortEntry entry : sortEntries) {
            tabs.add(entry.label);
        }
        populateTabs(tabs);

        // The opening tab is chosen by the label text stored in resources.
        showTab(getString(R.string.artist_detail_opening_tab));

        String title = artist.getName();
        String subTitle = "";
        artist.reloadLikes();
        long countLikes = artist.getLikeCount();
        boolean isLiked = artistLikes.isLiked;
        String headerImage = artist.imageUrl;

        View mHeaderView = getView().findViewById(R.id.profile_display_container);
        HeaderViews mHeaderViewsHack = new HeaderViews(mHeaderView);
        View mTitleView = getView().findViewById(R.id.header_title_area);
        HeaderViews mTitleViewsHack = new HeaderViews(mTitleView);

        setActionBarTitle(title);
        mTitleViewsHack.detailsText.setText(subTitle);

        mHeaderViewsHack.likesText.setText(String.valueOf(countLikes));
        this.isLiked = isLiked;
        getActivity().supportInvalidateOptionsMenu();

        // Same visibility rule as in onLikeClicked: a label that is already INVISIBLE stays
        // hidden.
        if (PreferencesManager.getAppPreferences().isArtistLikesEnabled() && mHeaderViewsHack.likesText.getVisibility() != View.INVISIBLE) {
            mHeaderViewsHack.likesText.setVisibility(View.VISIBLE);
        } else {
            mHeaderViewsHack.likesText.setVisibility(View.INVISIBLE);
        }
        super.updateLikeButton();

        LinearLayout about = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.profile_detail_about, null);

        // Routes taps on the About link containers to this fragment's onClick, which reads each
        // container's tag.
        ClickBinder.bind(this, about, new int[] {
                R.id.artist_detail_about_read_container,
                R.id.artist_detail_about_soundcloud_container,
                R.id.artist_detail_about_instagram_container,
                R.id.artist_detail_about_spotify_container,
                R.id.artist_detail_about_video_container,
                R.id.artist_detail_about_twitter_container,
                R.id.artist_detail_about_website_container,
                R.id.artist_detail_about_facebook_container

        });

        AboutViews aboutViews = new AboutViews(about);

        aboutViews.readContainer.setOnClickListener(this);

        // Show info of the requested event takes priority over the bio. Show info of one character
        // or less shows the no-description text instead.
        String bio = artist.bio;
        if (hasShowInfo(showEvent)) {
            String showInfo = showEvent.showInfo;
            if (showInfo != null && showInfo.length() > 1) {
                // Text declared white is turned black. The HTML is then sanitised and prefixed
                // with an XML declaration before loading with UTF-8 and a null base URL.
                showInfo = showInfo.replace("<font color=\"white\">", "<font color=\"black\">");

                showInfo = ApplicationUtils.sanitizeHtml(showInfo);
                StringBuilder sb = new StringBuilder();
                sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
                sb.append(showInfo);
                showInfo = sb.toString();

                aboutViews.webView.loadDataWithBaseURL(null, showInfo, "text/html", "UTF-8", null);
                aboutEmpty = false;
            } else {
                // loadData with a null encoding treats the string as plain, not base64, data.
                aboutViews.webView.loadData(getString(R.string.profile_no_description), "text/html", null);
                aboutEmpty = true;
            }
        } else if (bio == null || bio.equals("") || bio.equals(" ")) {
            aboutViews.readContainer.setVisibility(View.GONE);
        } else {
            bio = bio.replace("<font color=\"white\">", "<font color=\"black\">");

            bio = ApplicationUtils.sanitizeHtml(bio);
            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
            sb.append(bio);
            // Only the bio gets a closing div appended; the show info path adds none.
            sb.append("</div>");
            bio = sb.toString();

            aboutViews.webView.loadDataWithBaseURL(null, bio, "text/html", "UTF-8", null);
            aboutEmpty = false;
        }

        // Each link sets its container's tag to the value onClick forwards, or hides the
        // container. Twitter text is shown with an "@" prefix.
        if (artist.hasTwitter()) {
            aboutViews.twitterContainer.setTag(artist.twitter);
            aboutViews.twitterText.setText("@" + artist.twitter);
            aboutEmpty = false;
        } else {
            aboutViews.twitterContainer.setVisibility(View.GONE);
        }

        if (artist.hasSoundcloud()) {
            aboutViews.soundcloudContainer.setTag(artist.soundcloudUrl);
            aboutViews.soundcloudText.setText(R.string.artist_profile_about_play_soundcloud_button);
            aboutEmpty = false;
        } else {
            aboutViews.soundcloudContainer.setVisibility(View.GONE);
        }

        if (artist.hasSpotify()) {
            aboutViews.spotifyContainer.setTag(artist.spotifyUri);
            aboutViews.spotifyContainer.setVisibility(View.VISIBLE);
            aboutEmpty = false;
        } else {
            aboutViews.spotifyContainer.setVisibility(View.GONE);
        }

        if (artist.hasInstagram()) {
            aboutViews.instagramContainer.setTag(artist.instagram);
            aboutEmpty = false;
        } else {
            aboutViews.instagramContainer.setVisibility(View.GONE);
        }

        if (artist.hasVideo()) {
            // The video tag is a watch URL built from youtubeId, which onClickVideo receives.
            aboutViews.videoContainer.setTag("http://www.youtube.com/watch?v=" + artist.youtubeId);
            aboutEmpty = false;
        } else {
            aboutViews.videoContainer.setVisibility(View.GONE);
        }

        if (artist.hasFacebook()) {
            aboutViews.facebookContainer.setTag(artist.facebookUrl);
            aboutViews.facebookText.setText("Facebook");
        } else {
            aboutViews.facebookContainer.setVisibility(View.GONE);
        }

        if (artist.hasWebsite()) {
            aboutViews.websiteContainer.setTag(artist.website);
            aboutEmpty = false;
        } else {
            aboutViews.websiteContainer.setVisibility(View.GONE);
        }

        if (aboutEmpty) {
            aboutViews.emptyContainer.setVisibility(View.VISIBLE);
        }

        // Runs after every aboutEmpty update, so the empty notice above reflects the final state.
        // refreshEvents follows once the About view has been added.
        merge(aboutViews);
        addAboutView(about);
        about.invalidate();

        refreshEvents();

        updateMinHeight();
    }

    /**
     * Returns null when the artist cannot be loaded. Events that fail to load are skipped. When
     * the filter has ids, only events of included types are kept, and eventsById and events always
     * hold the same set.
     */
    @Override
    public final Cacheable copy() {
        ArtistDetailData returnData = new ArtistDetailData();

        try {
            returnData.artist = (Artist) ModelManager.getInstance().getModel(Model.ModelType.ARTIST, artistId, true);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // This stage map is what bindEventItem uses for stage labels.
        returnData.modelsById = Stage.getAllMapById();

        returnData.events = new ArrayList<>();
        returnData.eventsById = new HashMap<>();
        for (Long eventIdValue : EventQueries.getEventIdsForArtist(DatabaseProvider.getActiveDatabase(), artistId)) {
            long id = eventIdValue;

            try {
                Event event = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, id, true);

                if (!eventTypeFilter.hasEventIds() || eventTypeFilter.includesEvent(event.getEventTypeId())) {
                    returnData.eventsById.put(id, event);
                    returnData.events.add(event);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Sorts by start time, ascending: starts of 200, 100 and 300 become 100, 200, 300.
        Collections.sort(returnData.events, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return Long.compare(((Event) lhs).getStartTime(), ((Event) rhs).getStartTime());
            }
        });

        return returnData;
    }

    /**
     * An existing EventAlert for the id gives the highlight colour and the "alert is set" text;
     * otherwise a fixed colour and the set-alert prompt are shown.
     */
    protected final void setAlertButtonText(TextView textView, long id) {
        if (EventAlert.load(id) != null) {
            textView.setTextColor(getResources().getColor(R.color.profile_main_gradient_start));
            textView.setText(getString(R.string.artist_alert_is_set));
        } else {
            textView.setTextColor(Color.parseColor("#4f4f4f"));
            textView.setText(getString(R.string.artist_set_alert));
        }
    }

    /**
     * Scheduled events get a grey button. Unscheduled ones take the event-type colour held in
     * eventTypeColor when colouring is allowed, and the main festival colour otherwise.
     */
    private void styleAddButton(View v, ScheduledEvent se) {
        Drawable d;

        if (se.isScheduled) {
            // A fresh drawable is fetched for each call. MULTIPLY darkens it toward grey, while
            // SRC_ATOP replaces the drawn colour with the event-type colour.
            d = getResources().getDrawable(R.drawable.prim_btn_blank);
            d.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        } else {
            d = getResources().getDrawable(R.drawable.prim_btn_blank);
            if (eventTypeColor != null && !eventTypeColor.isEmpty() && !PreferencesManager.getAppPreferences().getResBoolean(R.bool.AP_HIDE_EVENT_TYPE_COLORING)) {
                d.setColorFilter(Color.parseColor(eventTypeColor), PorterDuff.Mode.SRC_ATOP);
            } else {
                d.setColorFilter(PreferencesManager.getAppPreferences().getMainFestColor(), PorterDuff.Mode.MULTIPLY);
            }
        }
        // setBackgroundCompat applies the tinted drawable as the view's background.
        ApplicationUtils.setBackgroundCompat(v, d);
    }

    @Override
    public void onClickShare() {
        // Uses artist, which is set in attach; the share is followed by an analytics event
        // labelled with the artist name.
        new ArtistShareHelper(getActivity()).share(artist);
        AnalyticsManagerVersion4.trackEventWithLabel(getActivity(),
                getString(R.string.analytics_category_artist_sharing),
                getString(R.string.analytics_action_native_share),
                artist.getName());
    }
}
