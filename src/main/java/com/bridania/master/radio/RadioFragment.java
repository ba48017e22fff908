/*
 * Shows the stream's title, artist and album with a play/pause button, and drives the app-wide
 * RadioController singleton. The fragment registers as a controller listener in onResume when the
 * radio is playing and when playback starts from the button, and unregisters in onDestroy. The
 * controller pushes onTrackPlaying and onTrackInfoUpdate; both move work to the UI thread, skip
 * data that matches what is on screen, update the text and ask the host through RadioListener to
 * refresh its notification. The title and artist fields also decide whether the share menu item
 * appears.
 */
package com.bridania.master.radio;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.view.FestImageView;

import java.util.Arrays;
import java.util.Locale;

public class RadioFragment extends BaseFragment implements View.OnClickListener, RadioController.RadioManagerListener,
        RadioController.PlaybackObserver {

    public static final String TAG = RadioFragment.class.getSimpleName();
    /**
     * Last track info accepted by onTrackInfoUpdate; the pause path clears both to null, which
     * makes canShare false.
     */
    private String title;
    private String artist;
    /**
     * Placeholder shown in every field while the stream starts; onTrackPlaying drops titles equal
     * to it.
     */
    private String refreshingLabel;
    private boolean isTransitioning;

    private ViewHolder viewHolder;
    private RadioListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onClick and onTrackInfoUpdate call listener without a null check, so the host activity
        // must implement RadioListener.
        listener = getListener(RadioListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.radio_activity, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewGroup container = view.findViewById(R.id.main_content_container);

        // The history button is hidden when history is turned off in app preferences.
        if (!PreferencesManager.getAppPreferences().isHistoryEnabled()) {
            View history = view.findViewById(R.id.radio_history);
            history.setVisibility(View.GONE);
        }
        viewHolder = new ViewHolder(container);

        // When the radio is already playing and the parse mode is NONE, the controller's current
        // title is shown at once instead of waiting for a callback.
        if (RadioController.getInstance(getActivity().getApplicationContext()).isPlaying() && PreferencesManager.getGlobalPreferences().getRadioParseMode() == GlobalPreferences.RadioParseMode.NONE) {
            onTrackPlaying(RadioController.getInstance(getActivity().getApplicationContext()).getCurrentTitle(), "", "");
        }

        setClickListeners(new int[]{R.id.radio_history, R.id.radio_tunein_layout, R.id.radio_playpause});
    }

    @Override
    public void onResume() {
        super.onResume();
        updatePlayButton(isRadioPlaying());

        // Only registers while playing; the start path in onClick registers separately.
        if (isRadioPlaying()) {
            RadioController.getInstance(getActivity().getApplicationContext()).addListener(this);
        }
    }

    @Override
    public void onDestroy() {
        // Removes the listener whether or not it was added.
        RadioController.getInstance(getActivity().getApplicationContext()).removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.radio_tunein_layout) {
            listener.openWebsite();
        } else if (id == R.id.radio_history) {
            listener.openHistory();
        } else if (id == R.id.radio_playpause) {
            if (!isTransitioning) {
                if (isRadioPlaying()) {
                    AnalyticsManagerVersion4.trackEvent(getActivity(),
                            getResources().getString(R.string.analytics_category_radio),
                            getResources().getString(R.string.analytics_action_pause)
                    );

                    RadioController.getInstance(getActivity()).play(getActivity(), PreferencesManager.getAppPreferences().isSpotifyEnabled(), this);

                    // Clearing both makes canShare false, so the menu rebuilt below drops the
                    // share item.
                    title = artist = null;

                    updatePlayButton(isRadioPlaying());
                } else {
                    // Shows the no-network dialog and returns before anything is started.
                    if (!ApplicationUtils.isNetworkConnected(getActivity())) {
                        ApplicationUtils.showNoNetworkDialog(getActivity());
                        return;
                    }

                    RadioController.getInstance(getActivity()).play(getActivity(), PreferencesManager.getAppPreferences().isSpotifyEnabled(), this);
                    PreferencesManager.getAppPreferences().isSpotifyEnabled();
                    updatePlayButton(isRadioPlaying());

                    refreshingLabel = getString(R.string.pull_to_refresh_refreshing_label);
                    // Fills all three fields with the placeholder; because onTrackInfoUpdate
                    // stores it in title and artist, the notification posted below normally shows
                    // the placeholder until real metadata arrives.
                    onTrackInfoUpdate(RadioController.TrackInfo.of(refreshingLabel,refreshingLabel,refreshingLabel), false);
                    RadioController.getInstance(getActivity().getApplicationContext()).addListener(this);

                    listener.showNotification(title, artist);
                }
                // Rebuilds the options menu so the share item follows the new title and artist
                // state.
                getActivity().supportInvalidateOptionsMenu();
            }
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (canShare()) {
            inflater.inflate(R.menu.share_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_share) {
            onClickShare();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void onClickShare() {
        if (!canShare()) {
            return;
        }
    }

    /**
     * Requires both title and artist set and sharing switched on for the app.
     */
    private boolean canShare() {
        return title != null && artist != null
                && PreferencesManager.getAppPreferences().isEnabled(R.bool.AP_RADIO_SHARING_ENABLED);
    }

    /**
     * A null info skips the duplicate check and falls through to the controller's current title.
     * Otherwise the new values are hashed against the text on screen; since the artist view holds
     * upper-cased text, an artist counts as unchanged only when it already arrives upper case, so
     * on-screen "ABBA" against incoming "Abba" gives different hashes and the update goes ahead.
     */
    @Override
    public final void onTrackInfoUpdate(RadioController.TrackInfo info, boolean isTransitioning) {
        if (info != null){
            // Ignore updates that match what is already shown
            int oldHash = hashTrackInfo(viewHolder.titleView.getText().toString(), viewHolder.artistView.getText().toString(), viewHolder.albumView.getText().toString());
            if (oldHash != hashTrackInfo(info.title, info.artist, info.album)){
                title = info.title;
                artist = info.artist;
            } else {
                return;
            }
        }

        if (getActivity() != null) {
            try {
                // Failures while rebuilding the menu are caught so the text update below still
                // runs.
                getActivity().supportInvalidateOptionsMenu();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // runOnUiThread runs at once when already on the UI thread and queues the work
            // otherwise.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With a title and the radio playing, the full info is shown and sent to the
                    // notification; when not playing, the start prompt is shown instead.
                    if (info != null && !info.title.isEmpty()) {
                        if (isRadioPlaying()) {
                            showTrackInfo(info.title, info.artist, info.album);
                            listener.showNotification(info.title, info.artist);
                        } else {
                            showTrackInfo(getString(R.string.radio_start), "", "");
                        }
                    } else {
                        // With no usable info, the controller's current title is used on its own,
                        // with empty artist and album.
                        RadioController.TrackInfo infoFromCurrentTitle = RadioController.TrackInfo.of(RadioController.getInstance(getActivity().getApplicationContext()).getCurrentTitle(), "", "");
                        if (isRadioPlaying()) {
                            listener.showNotification(infoFromCurrentTitle.title, "");
                            showTrackInfo(infoFromCurrentTitle.title, "", "");
                        } else {
                            showTrackInfo(getString(R.string.radio_start), "", "");
                        }

                    }
                }
            });
        }
    }

    public final void showTrackInfo(String title, String artist, String album) {
        this.viewHolder.titleView.setText(title);
        // The artist is upper-cased with the default locale, so a null artist throws here.
        this.viewHolder.artistView.setText(artist.toUpperCase(Locale.getDefault()));
        this.viewHolder.albumView.setText(album);
    }

    /**
     * Nulls are replaced by "" inside the varargs array, so (null, "A", "") and ("", "A", "") hash
     * alike; Arrays.hashCode depends on order, so title, artist and album must always be passed in
     * that sequence.
     */
    private static int hashTrackInfo(String... args) {
        for (int i = 0; i < args.length; i++){
            if (args[i] == null){
                args[i] = "";
            }
        }
        return Arrays.hashCode(args);
    }

    private void updatePlayButton(boolean isPlaying) {
        if (isPlaying) {
            viewHolder.playPauseButton.setImageResource(R.drawable.radio_stream_pause_btn);
        } else {
            viewHolder.playPauseButton.setImageResource(R.drawable.radio_stream_play_btn);
        }
    }

    private boolean isRadioPlaying() {
        return RadioController.getInstance(getActivity().getApplicationContext()).isPlaying();
    }

    @Override
    public Context getContext() {
        return getActivity();
    }

    /**
     * The runnable's delay is fixed at 5000 ms; nothing is posted once the fragment has no view.
     */
    @Override
    public final void postDelayedToView(Runnable runnable) {
        if (getView() != null) {
            View contentContainer = getView().findViewById(R.id.main_content_container);
            contentContainer.postDelayed(runnable, 5000);
        }
    }

    /**
     * Records a play event labelled "artist - title", then forwards the track only when its title
     * is non-empty and differs from the refreshing placeholder.
     */
    @Override
    public final void onTrackPlaying(final String title, final String artist, final String album) {
        String.format("title:%s", title);
        String.format("artist:%s", artist);
        String.format("album:%s", album);

        if (getActivity() != null) {
            AnalyticsManagerVersion4.trackEventWithLabel(getActivity(),
                    getResources().getString(R.string.analytics_category_radio),
                    getResources().getString(R.string.analytics_action_play),
                    artist + " - " + title
            );

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (!title.isEmpty()) {
                        if (!title.equals(refreshingLabel)) {
                            onTrackInfoUpdate(RadioController.TrackInfo.of(title, artist, album), false);
                        }
                    }
                }
            });
        }
    }

    /**
     * Caches the four views found under the main content container so updates avoid repeated
     * lookups.
     */
    private static final class ViewHolder {
        public TextView titleView;
        public TextView artistView;
        public TextView albumView;

        public FestImageView playPauseButton;

        public View rootView;

        public ViewHolder(View parentView) {
            this.rootView = parentView;
            titleView = this.rootView.findViewById(R.id.radio_title);
            artistView = this.rootView.findViewById(R.id.radio_artist);
            albumView = this.rootView.findViewById(R.id.radio_album);
            playPauseButton = this.rootView.findViewById(R.id.radio_playpause);
        }
    }

    /**
     * Implemented by the host activity; the fragment calls showNotification each time the
     * displayed track changes while playing.
     */
    public interface RadioListener {
        void showNotification(String title, String artist);
        void openHistory();
        void openWebsite();
    }
}
