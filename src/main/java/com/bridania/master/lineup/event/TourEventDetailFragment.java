/*
 * Shows the detail screen for one tour event: name, day and time, stage with map directions, alert
 * button, a five-line description preview, a performer grid and a ticket link. newInstance stores
 * the artist id, event id and event-type filter in the arguments. onViewCreated reads them, loads
 * the event (and the artist when one is given) from ModelManager, and fills each view from that
 * event. When no event loads, it returns early with the options menu turned off. The filter is
 * forwarded to performer detail screens, and the share menu item shares the loaded event.
 */
package com.bridania.master.lineup.event;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.alerts.AlertReporter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.DescriptionDialogFragment;
import com.bridania.master.lineup.artist.ArtistListAdapter;
import com.bridania.master.lineup.artist.TourPerformerDetailActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.sharing.ArtistShareHelper;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestTextView;
import com.bridania.master.web.WebActivity;

import java.util.List;

public class TourEventDetailFragment extends BaseFragment {

    public static final String TAG = TourEventDetailFragment.class.getSimpleName();

    /**
     * Sentinel meaning "no id" for both the artist id and the event id.
     */
    protected final long defaultArtistId = -1;

    protected long openArtistId = defaultArtistId;
    protected long specificEventId = defaultArtistId;

    /**
     * Set to true once an event has been loaded in onViewCreated.
     */
    protected boolean eventLoaded;
    protected Artist artist;
    protected Event event;

    private EventTypeFilteringManager filteringManager;

    public TourEventDetailFragment() {}

    /**
     * Packs both ids and the filter into the argument bundle, so they come back with the fragment
     * when it is recreated. onViewCreated reads them back by the same keys.
     */
    public static TourEventDetailFragment newInstance(long openArtistById, long showSpecificEvent,
                                                      long[] eventTypeFilterIds, String eventFilterType) {
        TourEventDetailFragment fragment = new TourEventDetailFragment();

        Bundle args = new Bundle();
        args.putLong("OPEN_ARTIST_BY_ID", openArtistById);
        args.putLong("SHOW_SPECIFIC_EVENT", showSpecificEvent);
        args.putLongArray("event_type_filter_ids", eventTypeFilterIds);
        args.putString("event_filter_type", eventFilterType);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(AppResources.layout.tour_event_detail, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);
        setActionBarTitle("");
        setHasOptionsMenu(true);

        //Get variables
        openArtistId = getArguments().getLong("OPEN_ARTIST_BY_ID");
        // Bundle.getLong yields 0, not the -1 sentinel, when a key is absent.
        specificEventId = getArguments().getLong("SHOW_SPECIFIC_EVENT");

        long[] eventIds = getArguments().getLongArray("event_type_filter_ids");
        String filterType = getArguments().getString("event_filter_type");
        // Kept so the performer click handler can forward its ids and filter type name.
        filteringManager = new EventTypeFilteringManager(eventIds, filterType);

        //Get views
        FestTextView eventName = v.findViewById(AppResources.id.event_name);
        TextView startTime = v.findViewById(AppResources.id.event_start_time);
        TextView stage = v.findViewById(AppResources.id.event_stage);
        TextView alert = v.findViewById(AppResources.id.event_alert);
        final FestButton setAlert = v.findViewById(AppResources.id.event_detail_set_alert);
        FestButton directionsButton = v.findViewById(AppResources.id.event_detail_get_directions);
        LinearLayout alertLayout = v.findViewById(AppResources.id.alert_layout);
        LinearLayout descriptionLayout = v.findViewById(AppResources.id.tour_detail_description);
        TextView descriptionBody = v.findViewById(AppResources.id.tour_detail_description_body);
        LinearLayout gridLayout = v.findViewById(AppResources.id.participants_grid_view);
        RelativeLayout ticketsLayout = v.findViewById(AppResources.id.tour_detail_tickets_layout);
        LinearLayout ticketButton = v.findViewById(AppResources.id.tour_detail_tickets_button);
        final FestButton readMoreButton = v.findViewById(AppResources.id.event_detail_read_more);

        final Stage stageObj;

        // Enable Toolbar for sharing and artist name
        Toolbar toolbar = v.findViewById(AppResources.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();

        // getSupportActionBar can return null, so the up arrow is enabled only when an action bar
        // exists.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Load event and artist by id
        if (openArtistId != defaultArtistId) {
            try {
                event = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, specificEventId, true);
                artist = (Artist) ModelManager.getInstance().getModel(Model.ModelType.ARTIST, openArtistId, true);

            } catch (Exception e) {
                e.printStackTrace();
                openArtistId = defaultArtistId;
            }

            // Nothing below can be filled without an event, so the menu is turned off and the
            // layout stays as inflated.
            if (event == null) {
                setHasOptionsMenu(false);
                return;
            }

            eventLoaded = true;
            new StringBuilder("Event requested has show info text: ").append(event.description);
        }

        // Load the requested event by id
        if (specificEventId != defaultArtistId) {
            try {
                event = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, specificEventId, true);
            } catch (Exception e) {
                e.printStackTrace();
                specificEventId = defaultArtistId;
            }

            if (event == null) {
                setHasOptionsMenu(false);
                return;
            }

            eventLoaded = true;
            new StringBuilder("Event requested has show info text: ").append(event.description);
        }

        // Track event detail in Analytics
        String analyticsLabel = getString(AppResources.string.analytics_screen_tour_event_detail, event.getName());
        AnalyticsManagerVersion4.trackScreen(getContext(), analyticsLabel);

        // The alert reporter returns the new alert id through the callback, and that id refreshes
        // the button's text and background.
        setAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertReporter reporter = new AlertReporter(getActivity());
                reporter.setAlert(event, artist, new AlertReporter.AlertCallback() {

                    @Override
                    public void onAlertSet(long id) {
                        AnalyticsManagerVersion4.trackEventWithValue(getContext(), getString(AppResources.string.analytics_category_event_detail), event.getName(),
                                getString(AppResources.string.analytics_label_set_alert), event.getId());

                        updateAlertButton(setAlert, id);
                    }

                });
            }
        });

        // Sets the button's starting state by looking up EventAlert with specificEventId.
        updateAlertButton(setAlert, specificEventId);

        // Set start time
        String day = ApplicationUtils.formatDayOfWeekAbbreviated(event.getStartTime());
        String date = ApplicationUtils.formatDate(event.getStartTime());
        // The time reads "TBD" when the app preference marks times as undecided. Otherwise it uses
        // hour and minute when the global 24-hour flag is set, and else the no-space format
        // lowercased.
        String time = PreferencesManager.getGlobalPreferences().getBoolean(AppResources.bool.GP_24_HOUR_TIME_ENABLED) ?
                PreferencesManager.getAppPreferences().isTimeTbd() ? "TBD" : ApplicationUtils.formatHourMinute(event.getStartTime()) :
                PreferencesManager.getAppPreferences().isTimeTbd() ? "TBD" : ApplicationUtils.formatTimeNoSpace(event.getStartTime()).toLowerCase();

        // Joined as day, date, a middle dot and time, so the parts D, X and T give "D, X · T".
        String datetime = day + ", " + date + " \u00B7 " + time;

        // Set details
        eventName.setText(event.getName());
        startTime.setText(datetime);

        // Stage and directions
        try {
            // A failure while loading the stage is printed and the rest of the screen still fills.
            // A null stage leaves the stage text and directions button as inflated.
            stageObj = (Stage) ModelManager.getInstance().getModel(Model.ModelType.STAGE, event.getStageId(), true);

            if (stageObj != null) {
                stage.setText(stageObj.getLabel());

                final double latitude = stageObj.latitude;
                final double longitude = stageObj.longitude;

                // A coordinate of exactly 0.0 counts as unset, so a zero latitude or longitude
                // hides the button. INVISIBLE keeps its layout space.
                if (latitude != 0.0 && longitude != 0.0) {
                    directionsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AnalyticsManagerVersion4.trackEventWithValue(getContext(), getString(AppResources.string.analytics_category_event_detail), event.getName(),
                                    getString(AppResources.string.analytics_label_get_directions), event.getId());

                            // Builds a geo URI that centers on the point and labels it with the
                            // stage label. For example, latitude 30.1, longitude -97.2 and label L
                            // give geo:30.1,-97.2?q=30.1,-97.2(L).
                            String format = "geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude + "(" + stageObj.getLabel() + ")";
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(format));
                            startActivity(mapIntent);
                        }
                    });
                } else {
                    directionsButton.setVisibility(View.INVISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Alert info
        if (isPastEvent(event.getStartTime()) || event.alertText == null || event.alertText.isEmpty()) {
            alertLayout.setVisibility(View.GONE);
        } else {
            alert.setText(event.alertText);
        }

        // Description
        if (event.description == null || event.description.isEmpty()) {
            descriptionLayout.setVisibility(View.GONE);
        } else {
            // The regex removes every HTML tag except opening and closing anchor tags before
            // Html.fromHtml runs. LinkMovementMethod then makes the remaining links clickable.
            descriptionBody.setText(Html.fromHtml(event.description.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)","")));
            descriptionBody.setMovementMethod(LinkMovementMethod.getInstance());

            final ViewTreeObserver observer = descriptionBody.getViewTreeObserver();
            // Line counts exist only after layout, so truncation waits for the first global
            // layout. The listener removes itself so the truncation runs once.
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    descriptionBody.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    final int maxLine = 5;

                    //Truncate and add "..." if there are more than 5 lines
                    if (descriptionBody.getLineCount() > maxLine) {
                        // The end of line index 4, which is the fifth line, marks the cut point in
                        // the displayed text.
                        int lineEndIndex = descriptionBody.getLayout().getLineEnd(maxLine - 1);
                        String text = descriptionBody.getText().subSequence(0, lineEndIndex).toString();
                        descriptionBody.setText(text);

                        int numCharactersToRemove = 3;
                        // Rebuilds spanned text from the same filtered description so the links
                        // survive, keeps the cut length minus three characters and appends "...".
                        // A 200-character cut keeps 197 characters plus the ellipsis. This regex
                        // must match the one above, or the indexes will not line up.
                        SpannableStringBuilder spannabledEventDescription = new SpannableStringBuilder(Html.fromHtml(event.description.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)","")).subSequence(0, text.length() - numCharactersToRemove));
                        spannabledEventDescription.append("...");
                        descriptionBody.setText(spannabledEventDescription);

                        // The read-more button appears only when truncation happened.
                        readMoreButton.setVisibility(View.VISIBLE);
                    }
                }

            });
        }

        List<Artist> performers = Event.QUERIES.getPerformers(DatabaseProvider.getActiveDatabase(), event);

        // The grid shows only when the event flags participants and the query returns at least one
        // performer.
        if (!event.hasParticipants || performers.size() <= 0) {
            gridLayout.setVisibility(View.GONE);

        } else {
            RecyclerView participantsRecycler = v.findViewById(AppResources.id.participants_recycler);

            ArtistListAdapter.OnPerformerClickListener clickListener = new ArtistListAdapter.OnPerformerClickListener() {
                @Override
                public void onPerformerClick(long artistId) {
                    Intent intent = TourPerformerDetailActivity
                            .buildIntent(getActivity(), artistId,
                                    filteringManager.eventIds,
                                    filteringManager.filterType.name());
                    startActivity(intent);
                }
            };

            ArtistListAdapter adapter = new ArtistListAdapter(getContext(), performers, false);
            adapter.clickListener = clickListener;

            participantsRecycler.setHasFixedSize(false);
            // Two-column grid. Nested scrolling is off so the enclosing scroll container handles
            // scrolling.
            participantsRecycler.setLayoutManager(new GridLayoutManager(getContext(), 2));
            // 10 dp of spacing, converted to pixels for the current display.
            participantsRecycler.addItemDecoration(new ArtistListAdapter.SpacingItemDecoration(ApplicationUtils.dpToPx(getResources(), 10), false));
            participantsRecycler.setNestedScrollingEnabled(false);
            participantsRecycler.setAdapter(adapter);
        }

        // Tickets
        if (isPastEvent(event.getStartTime()) || event.ticketUrl == null || event.ticketUrl.isEmpty()) {
            ticketsLayout.setVisibility(View.GONE);
        } else {
            ticketButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = getResources().getString(AppResources.string.get_tickets_text);

                    String category = v.getContext().getString(AppResources.string.analytics_category_buy_tickets);
                    String action = v.getContext().getString(AppResources.string.analytics_action_click);
                    String label = event.getName();

                    AnalyticsManagerVersion4.trackEventWithLabel(v.getContext(), category, action, label);

                    // Opens the ticket URL in WebActivity, passing the tickets title and the URL
                    // as extras.
                    Intent intent = new Intent(v.getContext().getApplicationContext(), WebActivity.class);
                    intent.putExtra("title_string", title);
                    intent.putExtra("webview_url", event.ticketUrl);
                    v.getContext().startActivity(intent);
                }
            });
        }

        // Shows the full, untruncated description in a DescriptionDialogFragment.
        readMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                DescriptionDialogFragment dialog = DescriptionDialogFragment.newInstance(event.getName(), event.description);
                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                dialog.show(ft, DescriptionDialogFragment.TAG);
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(AppResources.menu.share_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == AppResources.id.menu_share) {
            onClickShare();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * "Past" follows TimeUtils.getFestivalTime rather than the device clock. An event that starts
     * exactly at the current festival time is not past.
     */
    private static boolean isPastEvent(long eventStartTime) {
        long festivalCurrentTime = TimeUtils.getFestivalTime();
        return festivalCurrentTime > eventStartTime;
    }

    private void onClickShare() {
        String category = getString(AppResources.string.analytics_category_event_sharing);
        String action = getString(AppResources.string.analytics_action_click);
        String label = event.getName();

        AnalyticsManagerVersion4.trackEventWithValue(getContext(), category, action, label, event.getId());
        // Shares the event itself, not the artist.
        new ArtistShareHelper(getActivity()).share(event);
    }

    /**
     * When EventAlert.load finds an alert for the given id, shows the "alert is set" text and
     * background. Otherwise it restores the "set alert" text and the selector background.
     */
    protected final void updateAlertButton(TextView alertText, long artistId) {
        EventAlert alert = EventAlert.load(artistId);

        if (alert != null) {
            // Already set, display updated text
            alertText.setText(getString(AppResources.string.tour_alert_is_set));
            alertText.setBackgroundResource(AppResources.drawable2.rectangle_alert_set);

        } else {
            // Set button to original state
            alertText.setText(getString(AppResources.string.tour_set_alert));
            alertText.setBackgroundResource(AppResources.drawable2.rectangle_selector);
        }
    }

    @Override
    public final boolean shouldHideMiniPlayer(){
        return false;
    }

}
