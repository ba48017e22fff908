/*
 * Hosts a stage profile screen and answers the callbacks its StageFragment raises. createFragment
 * reads the stage id and an optional event-type filter from the launching intent, looks the stage
 * up through ModelManager and passes both to StageFragment.newInstance. The filter fields are kept
 * so that event taps can forward them to the artist detail screen. A map request opens either the
 * in-app map tab or an external geo: URI, depending on whether any stored map configuration is of
 * the ProFest type.
 */
package com.bridania.master.lineup.stage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.web.WebActivity;
import com.crashlytics.android.Crashlytics;

import java.util.Iterator;

public class StageActivity extends ProfileActivity implements StageFragment.StageListener {

    /**
     * Set in createFragment from the required StageId extra and later sent as ModelId when the
     * in-app map is opened.
     */
    protected long stageId;
    private long[] eventTypeFilterIds;
    private String eventFilterType;

    @Override
    public final ProfileFragment createFragment() {
        Bundle extras = getIntent().getExtras();

        stageId = (Long) BundleUtils.getRequired("StageId", new Bundle[]{extras});
        // Both filter extras are optional and stay null when the launcher left them out, as
        // StageListAdapter does when it has no filter manager.
        eventTypeFilterIds = extras.getLongArray("event_type_filter_ids");
        eventFilterType = extras.getString("event_filter_type");

        Crashlytics.log("Stage Id: " + stageId);

        StageFragment fragment = null;

        // If the stage lookup or the fragment creation throws, the trace is printed, the activity
        // is finished and null is returned in place of a fragment.
        try {
            fragment = StageFragment.newInstance(
                    (Stage) ModelManager.getInstance().getModel(Model.ModelType.STAGE, stageId, true),
                    eventTypeFilterIds,
                    eventFilterType);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }

        return fragment;
    }

    @Override
    public final void onMapRequested(String location, String address, Stage.StageCoordinates coordinates) {
        Intent intent = new Intent();
        // One ProFest configuration among all stored ones is enough to send the request to the
        // in-app map.
        Iterator<MapConfiguration> config_list = MapConfiguration.DAO.getAllConfigurations().iterator();

        boolean proFest = false;

        while (config_list.hasNext()) {
            MapConfiguration config = config_list.next();
            if (MapConfiguration.ConfigurationType.fromValue(config.typeKey) == MapConfiguration.ConfigurationType.ProFest) {
                proFest = true;
                break;
            }
        }

        // Without ProFest an external map app is used. An address is preferred, the coordinates
        // alone are the fallback, and with neither nothing is started.
        if (!proFest) {
            if (!TextUtils.isEmpty(address)) {

                StringBuilder uri = new StringBuilder();
                uri.append("geo:");
                uri.append(coordinates.latitude);
                uri.append(",");
                uri.append(coordinates.longitude);
                // Example: latitude 48.2, longitude 16.37 and the address "Main St 1" give
                // geo:48.2,16.37?q=Main%20St%201, with the address URI-encoded.
                uri.append("?q=");
                uri.append(Uri.encode(address));

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
            } else if (coordinates.hasCoordinates()) {
                StringBuilder uri = new StringBuilder();
                uri.append("geo:");
                uri.append(coordinates.latitude);
                uri.append(",");
                uri.append(coordinates.longitude);
                // Here the query repeats the coordinates and adds the location label in
                // parentheses, e.g. geo:48.2,16.37?q=48.2,16.37(Main Stage).
                uri.append("?q=");
                uri.append(coordinates.latitude);
                uri.append(",");
                uri.append(coordinates.longitude);
                uri.append("(");
                uri.append(location);
                uri.append(")");

                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
            } else {
                return;
            }
        } else {
            // The in-app map receives the model type, this stage's id and a show-location flag.
            // Without coordinates the request is dropped.
            if (coordinates.hasCoordinates()) {
                intent.setClass(this, MapTabActivity.class);
                intent.putExtra("ModelType", "Stage");
                intent.putExtra("ModelId", stageId);
                intent.putExtra("show_location", true);
            } else {
                return;
            }
        }

        startActivity(intent);
    }

    @Override
    public void onClickTickets(String url) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("webview_url", url);
        startActivity(intent);
    }

    @Override
    public final void onEventSelected(long artistId, long eventId) {
        // Tour mode opens the tour event detail. Otherwise the artist detail opens and is given
        // this activity's filter ids and type.
        if (PreferencesManager.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
            startActivity(TourEventDetailActivity.createIntent(this, artistId, eventId));
        } else {
            startActivity(ArtistDetailActivity.buildIntent(this, artistId, eventId, eventTypeFilterIds, eventFilterType));
        }
    }
}
