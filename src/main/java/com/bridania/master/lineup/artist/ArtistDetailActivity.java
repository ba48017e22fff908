/*
 * Hosts the artist detail screen and routes each action from its ArtistDetailFragment to another
 * screen or an external app. createFragment reads from the intent extras the artist ID, an
 * optional event to show and an optional event-type filter. It keeps the filter in an
 * EventTypeFilteringManager and builds the fragment with the same values. The buildIntent
 * overloads write those same extra keys. Stage and participant navigation pass the kept filter on,
 * while most other callbacks start a WebActivity, an AudioPlayerActivity or a view intent from the
 * ID or URL the fragment supplies.
 */
package com.bridania.master.lineup.artist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.bridania.master.ActivityClassResolver;
import com.bridania.master.R;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.event.EventReviewActivity;
import com.bridania.master.lineup.event.EventTypeListActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.participant.ParticipantsActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.Event;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.model.EventQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.radio.AudioPlayerActivity;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.web.WebActivity;

/**
 * Activity containing the Artist detailed view. This contains all the detailed view logic and keeps the View stuff in the Fragment.
 * This also will handle all the Event type filtering etc.
 *
 */
public class ArtistDetailActivity extends ProfileActivity implements ArtistDetailFragment.ArtistActions {
    private static final String logTag = ArtistDetailActivity.class.getSimpleName();

    /**
     * Created in createFragment, so the click handlers that read it rely on createFragment having
     * run first.
     */
    private EventTypeFilteringManager filteringManager;

    @Override
    public final ProfileFragment createFragment() {
        Bundle bundle = getIntent().getExtras();
        // -1 means "not given" for both the artist and the selected event; the filter extras stay
        // null when the intent was built without them.
        long artistId = BundleUtils.getOrDefault("OPEN_ARTIST_BY_ID", Long.valueOf(-1L), bundle).longValue();
        long selectedEventId = BundleUtils.getOrDefault("SHOW_SPECIFIC_EVENT", Long.valueOf(-1L), bundle).longValue();

        long[] eventTypeFilterIds = bundle.getLongArray("event_type_filter_ids");
        String filterType = bundle.getString("event_filter_type");

        filteringManager = new EventTypeFilteringManager(eventTypeFilterIds, filterType);
        return ArtistDetailFragment.newInstance(artistId, selectedEventId, eventTypeFilterIds, filterType);
    }

    /**
     * The four overloads write the same keys that createFragment reads. Overloads without an event
     * or filter leave those extras out, which createFragment turns into -1 or null. The target
     * class comes from ActivityClassResolver rather than being fixed to this class.
     */
    public static Intent buildIntent(Context context, long artistId) {
        Intent artistIntent = new Intent(context, ActivityClassResolver.artistDetailActivityClass(context));
        artistIntent.putExtra("OPEN_ARTIST_BY_ID", artistId);
        return artistIntent;
    }

    public static Intent buildIntent(Context context, long artistId, long[] eventTypeFilterIds, String filterType) {
        Intent artistIntent = new Intent(context, ActivityClassResolver.artistDetailActivityClass(context));
        artistIntent.putExtra("OPEN_ARTIST_BY_ID", artistId);
        artistIntent.putExtra("event_type_filter_ids", eventTypeFilterIds);
        artistIntent.putExtra("event_filter_type", filterType);
        return artistIntent;
    }

    public static Intent buildIntent(Context context, long artistId, long eventId) {
        Intent artistIntent = new Intent(context, ActivityClassResolver.artistDetailActivityClass(context));
        artistIntent.putExtra("OPEN_ARTIST_BY_ID", artistId);
        artistIntent.putExtra("SHOW_SPECIFIC_EVENT", eventId);
        return artistIntent;
    }

    public static Intent buildIntent(Context context, long artistId, long eventId, long[] eventTypeFilterIds, String filterType) {
        Intent artistIntent = new Intent(context, ActivityClassResolver.artistDetailActivityClass(context));
        artistIntent.putExtra("OPEN_ARTIST_BY_ID", artistId);
        artistIntent.putExtra("SHOW_SPECIFIC_EVENT", eventId);
        artistIntent.putExtra("event_type_filter_ids", eventTypeFilterIds);
        artistIntent.putExtra("event_filter_type", filterType);
        return artistIntent;
    }

    @Override
    public final void onClickStage(long stageId) {
        Intent intent = null;
        // A boolean resource chooses between showing the stage on a map and opening StageActivity
        // with the current filter.
        boolean locationAsMap = PreferencesManager.getAppPreferences().getResBoolean(R.bool.AP_DETAIL_LOCATION_TO_MAP);

        //If we should show a new map with the stages, allow the logic for the mapconfig being proFest

        if (locationAsMap) {

            try {

                // Starts as an empty intent. If no branch below fills in a target class or an
                // action, it stays empty and the final check skips it, for example when a ProFest
                // map exists but the stage has no coordinates.
                intent = new Intent();
                Stage stage = (Stage) ModelManager.getInstance().get(Model.ModelType.STAGE, stageId, true);

                StageAddress stageAddress = EventQueries.getStageAddress(DatabaseProvider.getActiveDatabase(), stage.getId());
                // The map path continues only when the stage has a street address or resolvable
                // coordinates; otherwise the intent stays empty and nothing opens.
                if (stageAddress != null || stage.resolveCoordinates(null).hasCoordinates()) {
                    // Joins street and city as "street, city", or is empty when there is no
                    // address record.
                    String cityLine = stageAddress != null ? stageAddress.getStreetAddress() + ", " + stageAddress.getCityLine() : "";
                    Stage.StageCoordinates stageCoordinates = stage.resolveCoordinates(stageAddress);

                    //Determine if any map configuration is of type ProFest
                    boolean containsProFest = false;
                    // A single ProFest configuration among all map configurations is enough to
                    // open the stage in the in-app MapTabActivity instead of an external maps app.
                    for (MapConfiguration config : MapConfiguration.DAO.getAllConfigurations()) {
                        MapConfiguration.ConfigurationType configType = MapConfiguration.ConfigurationType.fromValue(config.typeKey);
                        if (configType == MapConfiguration.ConfigurationType.ProFest) {
                            containsProFest = true;
                            break;
                        }
                    }

                    //Without a ProFest map, open the location in an external maps app
                    if (!containsProFest) {
                        if (!TextUtils.isEmpty(cityLine)) {
                            // With an address, the query is the encoded address text; for example,
                            // coordinates 1.5 and 2.5 give "geo:1.5,2.5?q=" followed by Uri.encode
                            // of cityLine.
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + stageCoordinates.latitude + "," + stageCoordinates.longitude + "?q=" + Uri.encode(cityLine)));
                        } else {
                            if (stageCoordinates.hasCoordinates()) {
                                // Without an address, the query repeats the coordinates with the
                                // stage label in parentheses, for example
                                // "geo:1.5,2.5?q=1.5,2.5(Main)". With neither an address nor
                                // coordinates, the method returns without opening anything.
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + stageCoordinates.latitude + "," + stageCoordinates.longitude + "?q=" + stageCoordinates.latitude + "," + stageCoordinates.longitude + "(" + stage.getLabel() + ")"));
                            } else
                              return;
                        }
                    } else {
                        if (stageCoordinates.hasCoordinates()) {
                            intent.setClass(this, MapTabActivity.class);
                            intent.putExtra("ModelType", "Stage");
                            intent.putExtra("ModelId", stage.getId());
                            intent.putExtra("show_location", true);
                            intent.putExtra("disable_main_menu", true);
                        }
                    }
                }

            } catch (Exception e) {
                // Any lookup or query failure in the map path cancels navigation.
                intent = null;
                e.printStackTrace();
            }

        } else {
            intent = new Intent(this, StageActivity.class);
            intent.putExtra("StageId", stageId);
            intent.putExtra("event_type_filter_ids", filteringManager.eventIds);
            intent.putExtra("event_filter_type", filteringManager.filterType.name());
        }

        // Launches only intents that have a target class or an action, which filters out the empty
        // intent created at the start of the map path.
        if (intent != null && (intent.getComponent() != null || intent.getAction() != null))
            this.startActivity(intent);
    }

    @Override
    public final void onClickEventType(long eventTypeId) {
        Intent intent = EventTypeListActivity.createIntent(this, eventTypeId);
        startActivity(intent);
    }

    @Override
    public final void onClickMultiEvents(long eventId) {

        // Passes the kept filter on, with the filter type given by its enum name, the same form
        // StageActivity receives.
        Intent intent = ParticipantsActivity.newIntent(this, eventId, filteringManager.eventIds, filteringManager.filterType.name());
        startActivity(intent);
    }

    @Override
    public final void onClickReviews(long eventId) {
        Intent intent = new Intent(this, EventReviewActivity.class);
        intent.putExtra("event_id", eventId);
        startActivity(intent);
    }

    @Override
    public final void onClickSoundcloud2(String soundcloudId) {
        // Soundcloud and Spotify open the same player and differ only in the "type" value: 1 here
        // and 0 for Spotify. In both cases the ID goes under "data".
        Intent intent = new Intent(this, AudioPlayerActivity.class);
        Bundle pushData = new Bundle();
        pushData.putInt("type", 1);
        pushData.putString("data", soundcloudId);
        intent.putExtras(pushData);
        startActivity(intent);
    }

    @Override
    public final void onClickSpotify2(String spotifyId) {
        Intent intent = new Intent(this, AudioPlayerActivity.class);
        Bundle dataBundle = new Bundle();
        dataBundle.putInt("type", 0);
        dataBundle.putString("data", spotifyId);
        intent.putExtras(dataBundle);
        startActivity(intent);
    }

    @Override
    public final void onClickInstagram(String instagramLink) {
        // Instagram and Facebook links open in the in-app WebActivity, the same way website links
        // do.
        onClickWebsite(instagramLink);
    }

    @Override
    public void onClickVideo(String videoId) {
        // The value is parsed as a URI for a view intent, so it must be a full link rather than a
        // bare video ID; startActivity throws if no app can handle it.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(videoId));
        startActivity(intent);
    }

    @Override
    public final void onClickWebsite(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }

    @Override
    public void onClickFacebook(String url) {
        onClickWebsite(url);
    }

    @Override
    public final void onClickRegister(String registerId) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("webview_url", registerId);
        // Same as onClickWebsite but with the register string as the page title.
        intent.putExtra("title_string", getString(R.string.onboarding_register));
        startActivity(intent);
    }

    @Override
    public void onClickWriteReview(long eventId) {
        Event event;
        try {
            // A failed event lookup silently ignores the click.
            event = (Event) ModelManager.getInstance().get(Model.ModelType.EVENT, eventId, true);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Reviews open only once festival time has reached the event's start; before that, a
        // dialog asks the user to come back later.
        final boolean canReview = TimeUtils.getFestivalTime() >= event.getStartTime();

        if (!canReview) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.artist_detail_come_back_review);
            builder.setPositiveButton(getString(R.string.camera_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else {
            ReviewDialogFragment.newInstance(event).show(getSupportFragmentManager(), null);
        }
    }

    @Override
    public void onClickTickets(String ticketsId) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("webview_url", ticketsId);
        startActivity(intent);
    }

    @Override
    public final void onClickTwitter(String twitterId) {
        String url = "https://www.twitter.com/" + twitterId;
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home button acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
