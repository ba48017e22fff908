/*
 * Plays a playlist from either provider through a background AudioPlayerService and shows its
 * tracks, the current track's details and the playback controls. User actions become Intents sent
 * to the service using the PlaybackController's context, while state flows back through
 * PlaybackListener callbacks such as updatePlayback, onProgress and onRemoteTracksChanged. The
 * controller is connected in onResume and disconnected in onPause, and onRemoteTracksChanged
 * decides whether to load a fresh playlist, reuse the service's list or stop a different one. Load
 * failures go to the host activity as codes 401 to 404 through ErrorListener, or as a login
 * request through LoginListener.
 */
package com.bridania.master.radio;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.soundcloud.SoundCloudLoader;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.radio.spotify.SpotifyClient;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.view.FestImageView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class AudioPlayerFragment extends Fragment implements PlaybackController.PlaybackListener{

	public interface ErrorListener {
		void showError(int errorCode);
	}

	public interface LoginListener {
		void onLoginRequested();
	}

	/**
	 * Both are set in onAttach from the host activity and used later from the async playlist
	 * callbacks.
	 */
	ErrorListener errorListener;
	LoginListener loginListener;

	/**
	 * Created at the end of onViewCreated; the click handlers read its context to start the
	 * service, and onResume checks it for null before use.
	 */
	PlaybackController playbackController;

	private int playerType;
	private String mediaUrl;

	private ArrayList<Track> tracks;
	private RecyclerView recyclerView;
	private TrackAdapter adapter;
	private ImageView headerImage;
	private TextView trackTitle;
	private TextView artistName;
	private SeekBar seekBar;
	private TextView startTimeView;
	private TextView endTimeView;
	private FestImageView playPauseButton;
	private FestImageView nextButton;
	private FestImageView previousButton;

	/**
	 * Read once from preferences in onViewCreated; for Spotify it decides whether tracks are
	 * filtered to previews and whether the seek range is fixed at 30 seconds.
	 */
	boolean hasPremium = false;
	/**
	 * Index of the track the service reports as current, also set on a tap before the service
	 * answers, so a second tap on the same row toggles playback instead of restarting the track.
	 */
	int currentIndex = 0;
	/**
	 * True while the user drags the seek bar and for 300 ms after release, so onProgress neither
	 * moves the bar under the finger nor snaps it back just after the new position is sent.
	 */
	private boolean seeking = false;


	public static AudioPlayerFragment newInstance(int type, String data) {
		AudioPlayerFragment fragment = new AudioPlayerFragment();
		Bundle args = new Bundle();
		args.putInt("type", type);
		args.putString("data", data);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(AppResources.layout.audio_player_fragment, container, false);
	}

	@Override
	public void onViewCreated(final View v, final Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		Window window = getActivity().getWindow();
		window.setStatusBarColor(Color.TRANSPARENT);

		// Retrieve passed parameters
		playerType = getArguments().getInt("type");
		mediaUrl = getArguments().getString("data");

		// Configure recycler view
		recyclerView = (RecyclerView) v.findViewById(AppResources.id.recycler_view);
		recyclerView.setHasFixedSize(true);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());

		// Set view members
		headerImage = (ImageView) v.findViewById(AppResources.id.header_image);
		trackTitle = (TextView) v.findViewById(AppResources.id.track_title);
		artistName = (TextView) v.findViewById(AppResources.id.artist_name);
		seekBar = (SeekBar) v.findViewById(AppResources.id.seekbar);
		startTimeView = (TextView) v.findViewById(AppResources.id.starting_time);
		endTimeView = (TextView) v.findViewById(AppResources.id.ending_time);
		playPauseButton = (FestImageView) v.findViewById(AppResources.id.radio_play_pause);
		nextButton = (FestImageView) v.findViewById(AppResources.id.radio_next);
		previousButton = (FestImageView) v.findViewById(AppResources.id.radio_previous);

		ImageView playerLogo = (ImageView) v.findViewById(AppResources.id.player_logo);

		ImageView downButton = (ImageView) v.findViewById(AppResources.id.down);
		downButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		if (playerType == 0) {
			playerLogo.setImageResource(AppResources.drawable.spotify_nav_ic);
		} else {
			playerLogo.setImageResource(AppResources.drawable.soundcloud_nav_ic);
		}

		playerLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Launch corresponding android app
				String packageName = null;
				if (playerType == 0) {
					packageName = "com.spotify.music";
				} else if (playerType == 1) {
					packageName = "com.soundcloud.android";
				}
				// If the provider's app is installed, mediaUrl is opened as a VIEW Intent for that
				// app to handle; otherwise the store page for the package is opened.
				if (ApplicationUtils.isPackageInstalled(getContext(), packageName)) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mediaUrl));
					startActivity(intent);
				} else {
					//the app is not installed so try to open it in the play store
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" +
									packageName));
					startActivity(intent);
				}
			}
		});

		seekBar.setPadding(0, 15, 0, 15);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (fromUser) {
					startTimeView.setText(formatTime(seekBar.getProgress()));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seeking = true;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The seek is not applied locally: the new position in milliseconds goes to the
				// service as user_change_position, and later onProgress calls move the bar.
				PlaybackController controller = playbackController;
				int progress = seekBar.getProgress();
				Intent intent = new Intent(controller.context, AudioPlayerService.class);
				intent.setAction("user_change_position");
				Bundle extras = new Bundle();
				extras.putInt("current_position", progress);
				intent.putExtras(extras);
				controller.context.startService(intent);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						seeking = false;
					}
				}, 300);
			}
		});

		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playbackController.togglePlayback();
			}
		});

		// Next and previous only send an action to the service; the new track reaches the UI
		// through updatePlayback.
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaybackController controller = playbackController;
				Intent intent = new Intent(controller.context, AudioPlayerService.class);
				intent.setAction("next");
				controller.context.startService(intent);
			}
		});


		previousButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlaybackController controller = playbackController;
				Intent intent = new Intent(controller.context, AudioPlayerService.class);
				intent.setAction("prev");
				controller.context.startService(intent);
			}
		});

		playbackController = new PlaybackController(getActivity(), this);
		hasPremium = PreferencesManager.getUserPreferences().isSpotifyPremium();
	}


	/**
	 * Called from onRemoteTracksChanged when the service has not restarted, and from
	 * onPlaylistRetry.
	 */
	private void loadPlaylist() {

		if (playerType == 0) {
			SpotifyClient.loadPlaylist(getContext(), mediaUrl, new SpotifyClient.PlaylistCallback() {
				@Override
				public void onPlaylistLoaded(Playlist playlist) {
					// An empty playlist reports 401, which shows the no-tracks panel.
					if (playlist.tracks.size() == 0) {
						errorListener.showError(401);
					} else {
						// For example, a playlist of 10 where 7 tracks have previewUrl equal to
						// the text "null" is cut to 3, while one where all 10 match reports 402.
						if (!hasPremium) {
							// Filter out tracks without a preview url for free users
							ArrayList<Track> tracks = new ArrayList<>();
							for (Track track : playlist.tracks) {
								if (!track.previewUrl.equals("null")) {
									tracks.add(track);
								}
							}
							playlist.tracks = tracks;
							if (playlist.tracks.size() == 0) {
								errorListener.showError(402);
								return;
							}
						}
						// true makes the controller start this list in the service rather than
						// only syncing state.
						showTracks(playlist.tracks, true);
					}
				}

				@Override
				public void onPlaylistError(int errorCode) {
					// 401 asks the activity to run the Spotify login again; any other code shows
					// the generic panel.
					if(errorCode == 401) loginListener.onLoginRequested();
					else errorListener.showError(403);
				}
			});
		} else {
			SoundCloudLoader.loadTracks(mediaUrl, new SoundCloudLoader.TrackListCallback() {
				@Override
				public void onTracksLoaded(ArrayList<Track> tracks) {
					if (tracks.size() == 0) {
						errorListener.showError(401);
					} else {
						showTracks(tracks, true);
					}
				}

				@Override
				public void onLoadFailed() {
					errorListener.showError(403);
				}
			});
		}
	}


	/**
	 * Stores the list, then either starts it in the service (forceUpdate) or only requests the
	 * current state, and finally rebuilds the adapter. The early return covers loaders that answer
	 * after the fragment has left its activity.
	 */
	private void showTracks(final ArrayList<Track> tracks, boolean forceUpdate) {

		if (getActivity() == null || tracks == null) return;

		this.tracks = tracks;
		if (forceUpdate) {
			if (getActivity() != null) {
				playbackController.startPlaylist(hasPremium, playerType, mediaUrl, tracks);
			}
		} else {
			syncPlayback();
		}

		// A tap on a new row sends play_track with its index; a tap on the current row toggles
		// play and pause.
		adapter = new TrackAdapter(getActivity().getApplicationContext(), tracks, new TrackAdapter.OnTrackClickListener() {
			@Override
			public void onTrackClick(int index) {
				if (currentIndex != index) {
					currentIndex = index;
					PlaybackController controller = playbackController;
					Intent intent = new Intent(controller.context, AudioPlayerService.class);
					intent.setAction("play_track");
					Bundle extras = new Bundle();
					extras.putInt("track_index", index);
					intent.putExtras(extras);
					controller.context.startService(intent);
				} else {
					playbackController.togglePlayback();
				}
			}
		});
		recyclerView.setAdapter(adapter);
	}


	/**
	 * Skipped until a track list exists, because updatePlayback indexes into tracks and uses the
	 * adapter.
	 */
	private void syncPlayback() {
		if (tracks != null) {
			playbackController.requestPlaybackState();
		}
	}


	@Override
	public final void onConnected() {
		// Before any list has been loaded this does nothing, because syncPlayback needs tracks.
		syncPlayback();
	}


	@Override
	public final void onDisconnected() {
	}


	/**
	 * Formats milliseconds as minutes and seconds, wrapping minutes at 60 and padding them to
	 * width 2: 95000 gives " 1:35", 30000 gives " 0:30", and 3725000 gives " 2:05" because whole
	 * hours are dropped.
	 */
	public static String formatTime(long milliseconds) {
		return String.format("%2d:%02d", TimeUnit.MILLISECONDS.toMinutes(milliseconds) % TimeUnit.HOURS.toMinutes(1),
				TimeUnit.MILLISECONDS.toSeconds(milliseconds) % TimeUnit.MINUTES.toSeconds(1));
	}

	@Override
	public final void updatePlayback(int trackIndex, String trackUri, int color, String title,
										String artist, String artwork, long duration, int currentPosition, boolean isPlaying) {

		currentIndex = trackIndex;

		// Use a 30 second duration when no duration is known or for the free version of Spotify
		if ((duration == 0) || ((playerType == 0) && !hasPremium)){
			duration = 30000; // 30s
		}else{
			// In every other case the length comes from tracks at the reported index rather than
			// from the passed duration, so tracks must already hold that index.
			duration = tracks.get(currentIndex).duration;
		}

		final int selectedIndex = trackIndex;

		// Change header image
		ImageLoader.loadCircular(getContext(), artwork, headerImage);

		trackTitle.setText(title);
		artistName.setText(artist);

		String formattedDuration = formatTime(duration);
		// Seek bar units are milliseconds, matching currentPosition and the positions onProgress
		// receives.
		seekBar.setMax((int) duration);
		endTimeView.setText(formattedDuration);
		startTimeView.setText(formatTime(currentPosition));

		seekBar.setProgress(currentPosition);

		if (isPlaying) {
			playPauseButton.setImageResource(AppResources.drawable.radio_pause_btn);
		} else {
			playPauseButton.setImageResource(AppResources.drawable.radio_play_btn);
		}

		// notifyDataSetChanged redraws every row, since both the newly selected row and the
		// previously selected one must change.
		TrackAdapter trackAdapter = adapter;
		trackAdapter.selectedIndex = selectedIndex;
		trackAdapter.isPlaying = isPlaying;
		trackAdapter.notifyDataSetChanged();
	}

	@Override
	public final void onRemoteTracksChanged(boolean serviceRestarted, int playerType, String mediaUrl, ArrayList<Track> tracks){
		if (!serviceRestarted) {
			// Launching new playlist, load fresh tracks
			loadPlaylist();
		} else if (mediaUrl.equals(this.mediaUrl) && this.playerType == playerType) {
			// Same playlist, show the received list of tracks
			showTracks(tracks, false);
		} else {
			// Different playlist open in fragment and in background service
			playbackController.stopPlayback();
		}
		// Either way clear the player notification
		PlaybackController controller = playbackController;
		// The notification is removed in every branch while this screen is in front; onPause shows
		// it again once tracks are loaded.
		Intent intent = new Intent(controller.context, AudioPlayerService.class);
		intent.setAction("remove_notification");
		controller.context.startService(intent);
	}

	@Override
	public final void onPlaylistRetry(){
		// Reloads from scratch, which starts the playlist again through showTracks with
		// forceUpdate true.
		loadPlaylist();
	}

	@Override
	public final void onProgress(int position) {
		if(!seeking) {
			startTimeView.setText(formatTime(position));
			seekBar.setProgress(position);
		}
	}

	@Override
	public final void onSessionExpired(){
		// 404 makes the error fragment clear the stored Spotify token and premium flag, so a later
		// retry leads back to login.
		errorListener.showError(404);
	}

	@Override
	public final void showErrorDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(getString(AppResources.string.playback_error_message))
				.setMessage(msg);
		// The OK button only dismisses the dialog; playback is left as it was.
		builder.setPositiveButton(getString(AppResources.string.general_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
			}
		});
		builder.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (playbackController != null) {
			playbackController.connect();
			// While this screen is resumed it drives playback directly, so the controller connects
			// and the notification is hidden together.
			playbackController.hideNotification();
		}
	}

	@Override
	public void onPause() {
		if (tracks != null) {
			// The notification is shown only once a list exists, and this is done before
			// disconnect is called.
			playbackController.showNotification();
		}
		if (playbackController != null) {
			playbackController.disconnect();
		}

		super.onPause();
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// AudioPlayerActivity implements both interfaces; a host that lacks either one fails
			// here at attach time rather than later inside a load callback.
			loginListener = (LoginListener) activity;
			errorListener = (ErrorListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement SpotifyAuthFailedListener");
		}
	}
}
