/*
 * Shows the user's saved events as a list grouped by day, and runs the ways of syncing that saved
 * schedule with a server. The Cacheable.CacheEntry methods copy and merge load LineupData for the
 * event ids stored in the user database and work out the days those events fall on. attach wraps
 * that data in a SectionedAdapter with day separators and scrolls to the first day not before
 * today. Sync clicks are routed by sync mode to a Facebook prompt, a login dialog, or confirmSync,
 * then startLoginSync, then CredentialSyncTask. The background tasks schedule the returned event
 * ids and re-register the fragment with ModelManager. syncInProgress is shared between the
 * fragment and CredentialSyncTask, and the two day lists are shared by merge, findScheduleDay and
 * findDayIndex.
 */
package com.bridania.master.lineup.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.lineup.ScheduleSync;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.DaySeparatorAdapter;
import com.bridania.master.lineup.event.EventListAdapter;
import com.bridania.master.lineup.event.EventTimeRenderer;
import com.bridania.master.lineup.event.LineupData;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.lineup.sponsor.SponsorRotation;
import com.bridania.master.model.Event;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.saves.ScheduledEvent;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.TimeUtils;
import com.facebook.AccessToken;
import com.facebook.Profile;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyScheduleFragment extends BaseListFragment implements Cacheable.CacheEntry {

	/**
	 * Tag for every Log call made by the fragment and by its two AsyncTasks.
	 */
	static final String LOG_TAG = MyScheduleFragment.class.getSimpleName();
	/**
	 * findDayIndex uses this zone to turn each schedule day's start time into a day of the year.
	 */
	private static final TimeZone CHICAGO_TIME_ZONE = TimeZone.getTimeZone("America/Chicago");

	/**
	 * Built in attach and used there only to locate separator rows; the ListView is given a second
	 * SectionedAdapter built from the same inputs.
	 */
	protected SectionedAdapter<Event> scheduleAdapter;

	private ListView listView;
	private ViewFlipper loginFlipper;
	private EventListAdapter lineupAdapter;
	private ProgressDialog progressDialog;
	/**
	 * Taken from the host in onAttach; onClick uses it only for the lineup button.
	 */
	private LineupClickListener scheduleCallbacks;

	private FacebookFragment facebookFragment;

	/**
	 * Set by CredentialSyncTask.onPreExecute and cleared in its onPostExecute. A task that starts
	 * while this is true skips its network work and returns 0.
	 */
	private boolean syncInProgress = false;
	/**
	 * Recomputed from the user database in onViewCreated and in every merge.
	 */
	private boolean scheduleEmpty = true;
	/**
	 * Inflated only when onViewCreated takes the sync-banner branch, so it stays null otherwise. A
	 * successful sync from the login dialog removes it from the list headers.
	 */
	View syncBanner;

	/**
	 * Adapter positions where a day separator starts, filled by attach. findDayIndex's result
	 * indexes into this list.
	 */
	protected List<Integer> separatorPositions = new ArrayList<>();

	public static MyScheduleFragment newInstance () {
		return new MyScheduleFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The listener obtained here is what onClick uses when the lineup button is pressed.
		scheduleCallbacks = getCallback(LineupClickListener.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is not called and the grid-view item never appears.
		setHasOptionsMenu(true);
		// The Facebook sync dialog uses this fragment to log in before syncing.
		facebookFragment = FacebookFragment.getOrAddFragment(getFragmentManager());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(AppResources.Layout.my_schedule_activity, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Reads only the scheduled ids, so it works before any list data has been loaded.
		scheduleEmpty = ScheduledEvent.getScheduledIds(DatabaseProvider.getUserDatabase()).isEmpty();

		listView = getListView();
		loginFlipper = (ViewFlipper) view.findViewById(AppResources.Id.login_required_flipper);

		// Must run after loginFlipper is found, because it sets the flipper's displayed child.
		updateLoginFlipper();

		// && binds tighter than ||, so the banner is added either in DO_STUFF mode with the banner
		// flag set, or in NOVA mode while isFlag092 is false.
		if (PreferencesManager.getGlobalPreferences().getSyncMode()
				== GlobalPreferences.SyncMode.DO_STUFF && PreferencesManager.getGlobalPreferences().isFlagSet
				(AppResources.Bool.GP_HAS_SYNC_BANNER) ||
				PreferencesManager.getGlobalPreferences().getSyncMode() ==
				GlobalPreferences.SyncMode.NOVA && !PreferencesManager.getAppPreferences().isFlag092()) {
			
        	// Remove the adapter so the header view can be added
        	setListAdapter(null);
        	
        	// Add the sync button at the top
        	syncBanner = LayoutInflater.from(getActivity()).inflate(AppResources.Layout.my_schedule_sync_banner, null);
        	// Passing null data and false for isSelectable keeps the header from being selected as
        	// a list item.
        	listView.addHeaderView(syncBanner, null, false);
        	
			// This banner is part of the layout itself, so it is shown even when the list has no
			// rows.
			view.findViewById(AppResources.Id.my_schedule_empty_sync_banner).setVisibility(View.VISIBLE);
        	// Both ids are routed to handleSyncClick in onClick.
        	setClickListeners(new int[] {
        			AppResources.Id.empty_sponsor_banner
        	});
        	setClickListeners(new int[] {
        			AppResources.Id.my_schedule_empty_sync_button
        	});
        }

        // Needs SyncMode.NONE, so this header never appears alongside the sync banner above, which
        // needs DO_STUFF or NOVA.
        if (isSponsorBannerVisible()) {
			// Any adapter that is already set is detached while the header is added and then
			// restored.
			ListAdapter previousAdapter = null;

			if (listAdapter != null) {
				previousAdapter = listAdapter;
				setListAdapter(null);
			}

			getListView().addHeaderView(LayoutInflater.from(getActivity()).inflate(AppResources
					.Layout.sponsor_banner, null), null, false);

			if (previousAdapter != null) {
				setListAdapter(previousAdapter);
			}
		}

		// Only this field is created here; CredentialSyncTask shows its own ProgressDialog.
		progressDialog = new ProgressDialog(getActivity());

		// The empty-state banner reaches onClick, but its id matches no branch there, so
		// super.onClick handles it.
		setClickListeners(AppResources.Id.lineup_button, AppResources.Id.my_schedule_empty_sync_banner);

	}

	@Override
	public void onClick(View v) {

		int id = v.getId ();

		// The login button and the sync-related ids both lead to handleSyncClick.
		if(id == AppResources.Id.login_button) {

			onClickLogin();

		} else if (id == AppResources.Id.lineup_button) {

			scheduleCallbacks.onClickLineup();

		} else if(id == AppResources.Id.my_schedule_empty_sync_button ||
							id == AppResources.Id.empty_sponsor_banner) {

			handleSyncClick();

		} else {

			// Any id not matched above is left to BaseListFragment.
			super.onClick(v);

		}
		
	}

	/**
	 * Shows child 1 only when a sync mode is active, the app requires login for the schedule and
	 * no credentials are stored; otherwise child 0. Called from onViewCreated and again from
	 * attach after the data changes.
	 */
	private void updateLoginFlipper() {
		if(PreferencesManager.getGlobalPreferences().getSyncMode() != GlobalPreferences.SyncMode.NONE &&
				PreferencesManager.getGlobalPreferences().isFlagSet(AppResources.Bool.GP_REQUIRES_LOGIN_FOR_SCHEDULE) &&
				! PreferencesManager.getGlobalPreferences().hasCredentials()) {
			loginFlipper.setDisplayedChild(1);
		} else {
			loginFlipper.setDisplayedChild(0);
		}
	}

	@Override
    public void onPause() {
        super.onPause();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
    public void onResume() {
        super.onResume();

		// This banner sits in the layout, unlike the sponsor header added in onViewCreated; each
		// resume shows the next sponsor from the rotation.
		ImageView sponsorBanner = (ImageView) getView().findViewById(AppResources.Id.sponsor_banner);

		// The layout may not contain a sponsor banner
		if (sponsorBanner != null) {
			if (!isSponsorBannerVisible()) {
				sponsorBanner.setVisibility(View.GONE);
			} else {
				sponsorBanner.setVisibility(View.VISIBLE);
				SponsorRotation.showNextSponsor(sponsorBanner, getActivity());
			}
		}

        // lineupAdapter is null until the first attach.
        if(lineupAdapter != null) {
			lineupAdapter.notifyDataSetChanged();
        }

        // Registers under the fixed key "MySchedule" on every resume.
        ModelManager.getInstance().register("MySchedule", this);
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// The grid menu item is added only when the app preferences enable grid view.
		if (PreferencesManager.getAppPreferences().isGridViewEnabled()) {
			inflater.inflate(AppResources.Menu.shared_gridview_menu, menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		if (item.getItemId() == AppResources.Id.menu_gridview) {
			startActivity(GridViewActivity.createIntent(getActivity(), 10));
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * All three conditions must hold: sponsors exist, there is no sync mode and lineup sponsors
	 * are enabled.
	 */
	private static boolean isSponsorBannerVisible () {
		return SponsorRotation.hasSponsors() &&
				PreferencesManager.getGlobalPreferences().getSyncMode() == GlobalPreferences
						.SyncMode.NONE && PreferencesManager.getAppPreferences().isLineupSponsorsEnabled();
	}

	@Override
	public final void onListItemClick(ListView l, View v, int position, long id) {
		// Header views report id -1, so clicks on the banners are ignored.
		if(id != -1) {
			try {
				// Any failure while loading the event or starting the activity is caught and
				// printed, so the click then does nothing.
				Event event = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, id, true);
				long artistId = event.getArtistId();
				// Both detail screens receive the event's artist id and the clicked event id.
				if(PreferencesManager.getGlobalPreferences().getAppMode() ==
						GlobalPreferences.AppMode.FEST_TOUR) {
					startActivity(TourEventDetailActivity.createIntent(getActivity(), artistId, id));
				} else {
					Intent i = ArtistDetailActivity.buildIntent(getActivity(), artistId, id);
					startActivity(i);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Public entry point for the login button; it behaves exactly like a sync click.
	 */
	public void onClickLogin() {
    	handleSyncClick();
	}

	private void handleSyncClick() {

        // With no network connection, only an alert is shown and nothing is synced.
        if(ApplicationUtils.isNetworkConnected(getActivity())) {
        	
        	// confirmSync sets Flag13, so after the first confirmed sync, and while the prompt
        	// flag is enabled, the introduction dialog is skipped.
        	if(PreferencesManager.getGlobalPreferences().isFlag13() &&
					PreferencesManager.getGlobalPreferences().isFlagSet(AppResources.Bool.GP_LINEUP_SYNC_PROMPT_ENABLED)) {
        		confirmSync();
        	} else {
        		// Sync modes with no case here, such as NONE, make the click do nothing.
        		switch(PreferencesManager.getGlobalPreferences().getSyncMode()) {
					case FACEBOOK:
            			showFacebookSyncDialog();
            			break;
					case DO_STUFF:
            			showFacebookSyncDialog();
            			break;
					// NOVA uses the username and password dialog instead of the Facebook prompt.
					case NOVA:
            			showLoginDialog();
            			break;
        		}
			}
		} else {
			AlertDialog alert = new AlertDialog.Builder(getActivity())
                    .setMessage("You must have an internet connection to Sync your schedule.")
                    .setNeutralButton("OK", null).create();
            alert.show();
		}
	}

    /**
     * Builds an introduction dialog whose positive button leads to confirmSync. When the app flag
     * allows it, a second button syncs through a Facebook login instead.
     */
    private void showFacebookSyncDialog() {

        String festivalName = PreferencesManager.getGlobalPreferences().getValue(AppResources.StringIds
				.GP_FESTIVAL_NAME);
    	
    	// The festival name is formatted into the message and is also used as the dialog title.
    	String message = getString(AppResources.StringIds.schedule_sync_message, festivalName);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(PreferencesManager.getGlobalPreferences().getValue(AppResources.StringIds.GP_FESTIVAL_NAME))
				.setMessage(message)
    			.setPositiveButton(PreferencesManager.getGlobalPreferences().getValue(AppResources
						.StringIds.GP_POSITIVE_ALERT_BUTTON), new DialogInterface.OnClickListener() {

					@Override
					public final void onClick(DialogInterface dialog, int which) {
						confirmSync();
					}

				});
    	    	
		// Show the option to sync with Facebook for DoStuff sync enabled apps
		if(PreferencesManager.getGlobalPreferences().isFlagSet(AppResources.Bool.GP_SHOW_DO_STUFF_FACEBOOK_SYNC)) {
			String facebookText = getString(AppResources.StringIds.facebook);
            builder.setNegativeButton(facebookText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// An existing Facebook login syncs at once; otherwise a login runs first and
					// the sync starts only on success. A cancelled login is only logged, and a
					// failed one shows a toast.
					if(PreferencesManager.getSocialPreferences().isFacebookLoggedIn()) {
        				startFacebookSync();
        			} else { 
        				facebookFragment.login(new FacebookFragment.LoginCallback() {

							@Override
							public final void onSuccess() {
								startFacebookSync();
							}

							@Override
							public final void onCancel() {
								final String failmessage = getString(AppResources.StringIds.facebook_login_cancelled);
								Log.e(LOG_TAG, failmessage);
							}

							@Override
							public final void onFailure() {
								Toast.makeText(getContext(), AppResources.StringIds.facebook_login_failed, Toast.LENGTH_SHORT).show();
							}

						});
        			}					
				}
			});
		}
        builder.show();
    }
    
	/**
	 * Shown only while isFlag092 is false. The entered values are stored through setFlag090 and
	 * setFlag091 before ScheduleSync runs, and the callback's result code picks the dialog that
	 * follows.
	 */
	final void showLoginDialog() {
    	// The listener below reads the text boxes from this same inflated view.
    	View v = LayoutInflater.from(getActivity()).inflate(AppResources.Layout.my_schedule_login, null);

    	String title = getString(AppResources.StringIds.syncapp_login_title_dialog);
		String facebookButton = getString(AppResources.StringIds.facebook_login_button_dialog);
		String cancelButton = getString(AppResources.StringIds.sync_cancel_button_dialog);

    	if(! PreferencesManager.getAppPreferences().isFlag092()) {

    		AlertDialog alert = new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setView(v)
                    .setPositiveButton(facebookButton, new DialogInterface.OnClickListener() {

                    	@Override
                    	public final void onClick(DialogInterface dialog, int which) {
                    		//Get username and password from View
                    		EditText usernameBox = (EditText) v.findViewById(AppResources.Id.username_box);
                    		EditText passwordBox = (EditText) v.findViewById(AppResources.Id.password_box);
                    		
                    		String u = usernameBox.getText().toString();
                    		String p = passwordBox.getText().toString();
                    		
                    		// Both values are stored before the sync runs, whatever its result.
                    		PreferencesManager.getAppPreferences().setFlag090(u);
                    		PreferencesManager.getAppPreferences().setFlag091(p);

                    		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(usernameBox.getWindowToken(), 0);

                    		// The soft keyboard is hidden before the progress dialog is shown.
                    		final Context context = getContext();
                    		final ProgressDialog syncDialog = new ProgressDialog(context);
                    		String loadingTitle = context.getString(AppResources.StringIds.facebook_title_dialog);
                    		String loadingMessage = context.getString(AppResources.StringIds.facebook_message_dialog);
                    		syncDialog.setTitle(loadingTitle);
                    		syncDialog.setMessage(loadingMessage);
                    		syncDialog.setIndeterminate(true);
                    		// Because it cannot be cancelled, this dialog stays up until the sync
                    		// callback dismisses it.
                    		syncDialog.setCancelable(false);
                    		syncDialog.show();

                    		// The callback result codes are 0 for success, 1 for a network failure
                    		// and 2 for an authentication failure; any other value throws.
                    		ScheduleSync.startSync(new ScheduleSync.SyncCallback() {

                    			@Override
                    			public final void onSyncResult(int result) {
                    				// If the fragment is detached, the callback returns without
                    				// dismissing the progress dialog or showing a result.
                    				if (getActivity() == null) {
                    					return;
                    				}

                    				syncDialog.dismiss();

                    				String okButtonText = context.getString(AppResources.StringIds.sync_ok_button_dialog);
                    				String errorTitle = context.getString(AppResources.StringIds.sync_error_title_dialog);
                    				String cancelButtonText = context.getString(AppResources.StringIds.sync_cancel_button_dialog);

                    				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    				if (result == 0) {
                    					// The sync succeeded, so the sync banner is no longer needed
                    					if (syncBanner != null) {
                    						getListView().removeHeaderView(syncBanner);
                    					}
                    					String successTitle = context.getString(AppResources.StringIds.sync_success_title_dialog);
                    					String successMessage = context.getString(AppResources.StringIds.sync_success_message_dialog);
                    					builder.setTitle(successTitle)
                    						.setMessage(successMessage)
                    						.setPositiveButton(okButtonText, null);
                    					// Registers under a key made distinct by Math.random,
                    					// unlike the fixed key used in onResume.
                    					ModelManager.getInstance().register("MySchedule" + Math.random(), MyScheduleFragment.this);
                    				} else if (result == 1) {
                    					String networkFailMessage = context.getString(AppResources.StringIds.sync_networkfail_message_dialog);
                    					builder.setTitle(errorTitle)
                    						.setMessage(networkFailMessage)
                    						.setPositiveButton(okButtonText, null);
                    				} else if (result == 2) {
                    					String authFailMessage = context.getString(AppResources.StringIds.sync_authfail_message_dialog);
                    					String tryAgainButtonText = context.getString(AppResources.StringIds.sync_try_again_button_dialog);
                    					builder.setTitle(errorTitle)
                    						.setMessage(authFailMessage)
                    						.setNeutralButton(cancelButtonText, null)
                    						.setPositiveButton(tryAgainButtonText, new DialogInterface.OnClickListener() {

                    							@Override
                    							public final void onClick(DialogInterface dialog, int which) {
                    								// The try-again button reopens this same login
                    								// dialog.
                    								showLoginDialog();
                    							}
                    						});
                    				} else {
                    					throw new IllegalStateException("Unknown return code");
                    				}

                    				builder.show();
                    			}
                    		});
                    	}
                    })
                    .setNeutralButton(cancelButton, null)
                    .create();
            alert.show();
    	}
	}

    /**
     * Uses the stored pair when isMapCredentialsSet is true, and prompts otherwise.
     * CredentialSyncTask stores that pair through setMapUrl and setMapToken after an OK response.
     */
    private void startLoginSync() {
    	View v = LayoutInflater.from(getActivity()).inflate(AppResources.Layout.my_schedule_login, null);
    	
    	String title = getString(AppResources.StringIds.syncapp_login_title_dialog);
		String facebookButton = getString(AppResources.StringIds.facebook_login_button_dialog);
		String cancelButton = getString(AppResources.StringIds.sync_cancel_button_dialog);

    	// Sync with the stored credentials if there are any, otherwise ask for them
    	if(PreferencesManager.getAppPreferences().isMapCredentialsSet()) {
    		AppPreferences prefs = PreferencesManager.getAppPreferences();
    		String username = prefs.getMapUrl();
    		String password = prefs.getMapToken();
    		// The two values become params[0] and params[1] in CredentialSyncTask.doInBackground.
    		ApplicationUtils.executeTask(new CredentialSyncTask(getActivity()), username, password);
    	} else {
    		AlertDialog alert = new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setView(v)
                    .setPositiveButton(facebookButton, new DialogInterface.OnClickListener() {

                    	@Override
                    	public final void onClick(DialogInterface dialog, int which) {
                    		//Get username and password from View
                    		EditText usernameBox = (EditText) v.findViewById(AppResources.Id.username_box);
                    		EditText passwordBox = (EditText) v.findViewById(AppResources.Id.password_box);
                    		
                    		String username = usernameBox.getText().toString();
                    		String password = passwordBox.getText().toString();

                    		((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
									.hideSoftInputFromWindow(usernameBox.getWindowToken(), 0);

							// The hidden keyboard is dismissed first, then the entered values are
							// passed straight to the task without being stored here.
							ApplicationUtils.executeTask(new CredentialSyncTask(getActivity()), username, password);
                    	}
                    })
                    .setNeutralButton(cancelButton, null)
                    .create();
            alert.show();
    	}
	}

	@Override
	public final Cacheable copy() {
		// merge does not use its argument, so copy simply builds a fresh LineupData.
		return merge(null);
	}

	@Override
	public final Cacheable merge(Cacheable cached) {

		// Event data comes from the active database, while the list of saved ids comes from the
		// user database.
		Database db = DatabaseProvider.getActiveDatabase();

		List<Long> scheduledIds = ScheduledEvent.getScheduledIds(DatabaseProvider.getUserDatabase());
		
		if(scheduledIds.isEmpty()) {
			this.scheduleEmpty = true;
		} else {
			this.scheduleEmpty = false;
		}

		// The returned LineupData is what attach later casts back from Cacheable.
		LineupData data = LineupData.load(scheduledIds, db);

		// Sort the events
		Collections.sort(data.events, new Comparator<Event>() {
			@Override
			public final int compare(Event event1, Event event2) {
				return Long.compare(event1.getStartTime(), event2.getStartTime());
			}
		});

		// Load the schedule days
		allScheduleDays = ScheduleDay.loadWithEvents();
		scheduleDays.clear();

		// Create a list of schedule days
		for(Event event : data.events) {
			try {
				ScheduleDay day = findScheduleDay(event.getStartTime());
				if(!scheduleDays.contains(day)) {
					scheduleDays.add(day);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}

		// Sort the schedule days
		Collections.sort(scheduleDays, new Comparator<ScheduleDay>() {
			@Override
			public final int compare(ScheduleDay scheduleDay, ScheduleDay scheduleDay1) {
				return Long.compare(scheduleDay.startTime, scheduleDay1.startTime);
			}
		});

		return data;
	}

	@Override
	public final void attach(Cacheable data) {
		// When the fragment is detached, the loaded data is dropped without touching any views.
		if (getActivity() == null) {
			return;
		}

		lineupAdapter = new EventListAdapter((LineupData) data);

		List<SectionedAdapter.SectionHandler<Event>> adapters = new ArrayList<>();

		// Handler order is day separator first, then event time renderer.
		DaySeparatorAdapter daySeparatorAdapter = new DaySeparatorAdapter(getActivity());
		EventTimeRenderer eventTimeRenderer = new EventTimeRenderer(getActivity());
		adapters.add(daySeparatorAdapter);
		adapters.add(eventTimeRenderer);

		scheduleAdapter = new SectionedAdapter<>(lineupAdapter, adapters);

		// Find the separator positions
		separatorPositions.clear();
		int i = 0;
		// A position is recorded when getItem returns null both there and at the next position.
		// For example, items null, null, e1, null, null, e2 give separator positions 0 and 3.
		while (i < scheduleAdapter.getCount()) {
			if (scheduleAdapter.getItem(i) == null && scheduleAdapter.getItem(i + 1) == null) {
				separatorPositions.add(i);
			}
			i++;
		}

		// The list receives a new SectionedAdapter built from the same lineupAdapter and handlers
		// as scheduleAdapter.
		setListAdapter(new SectionedAdapter<>(lineupAdapter, adapters));

		// Index 0 leaves the list at the top; any other index scrolls to that day's separator.
		int startingDay = findDayIndex(TimeUtils.getCentralCalendar());
		if(startingDay != 0) {
			// Skip over any header views (sponsor banner, sync banner)
			int sponsorOffset = getListView().getHeaderViewsCount();
			// For example, with one sponsor header, separators at 0, 5 and 11 and startingDay 2,
			// the selection is 11 + 1 = 12.
			getListView().setSelection(separatorPositions.get(startingDay) + sponsorOffset);
		}

		// Refreshed after the data changes, so the login page reflects credentials saved by a
		// sync.
		updateLoginFlipper();
	}

	/**
	 * Returns the first day whose inclusive range from startTime to endTime contains the time.
	 * With days 100–199 and 200–299, a time of 250 gives the second day. A time of 50 matches no
	 * day and falls back to the first.
	 */
	private ScheduleDay findScheduleDay(long startTime) {
		ScheduleDay result = null;
		for(ScheduleDay day : allScheduleDays) {
			if(day.startTime <= startTime && startTime <= day.endTime) {
				result = day;
				break;
			}
		}

		// If a day could not be found, just return the first one
		if(result == null) {
			// An empty allScheduleDays makes this throw, which merge's loop catches.
			result = allScheduleDays.get(0);
		}
		return result;
	}

	/**
	 * The toast is shown right after the task is queued, before the download finishes.
	 */
	public final void startFacebookSync() {
		ApplicationUtils.executeTask(new FacebookSyncTask(), PreferencesManager.getGlobalPreferences().getUdid());
		String message = getString(AppResources.StringIds.toast_facebook_sync);
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

    /**
     * Downloads the user's event ids using the Facebook profile id and access token, schedules
     * each one, then re-registers the fragment with ModelManager.
     */
    private final class FacebookSyncTask extends AsyncTask<String, Void, Void> {

        @Override
        protected final Void doInBackground(String... params) {
            return downloadUserEvents(params);
        }

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            ModelManager.getInstance().register("MySchedule", MyScheduleFragment.this);            
        }

        private Void downloadUserEvents(String... params) {
            // This id is null when there is no current profile, and encodeQueryValue then sends
            // the text "null".
            String fbid = getFacebookUserId();
            String fbtoken = getFacebookAccessToken();
            String udid = params[0];

            // The Facebook id and token are URL-encoded, but the udid and app id are appended as
            // they are.
            String url = PreferencesManager.getGlobalPreferences().getServerUrl() + "/api/Schedule.svc/DoStuffSync?fbid=" + encodeQueryValue(fbid) + "&fbtoken=" + encodeQueryValue(fbtoken) +
                    "&udid=" + udid + "&app=" + PreferencesManager.getGlobalPreferences().getAppId();

            InputStream is = ApplicationUtils.downloadStream(url);

            // A failed download is only logged and nothing is scheduled, but onPostExecute still
            // re-registers.
            if (is == null) {
                Log.e(LOG_TAG, "Download failed");
            } else {
                String unpacked = ApplicationUtils.readStreamAsString(is);

                ApplicationUtils.closeSilently(is);

                String response = unpacked;

                // Ids are collected before any is scheduled. If the third of three array entries
                // fails to parse, the first two are already in the list and are still scheduled.
                List<Long> eventIds = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray schedArray = json.getJSONArray("UserEvents");
                    for (int i = 0; i < schedArray.length(); i++) {
                        long eventId = schedArray.getLong(i);
                        eventIds.add(eventId);
                    }
                } catch(JSONException e) {
                    Log.e(LOG_TAG, "Exception", e);
                }

                for(long eventId : eventIds) {
                    new ScheduledEvent(eventId).schedule();
                }
            }

            // Always null, so onPostExecute cannot tell success from failure.
            return null;
        }
    }

    /**
     * Returns 0 when another sync was already running, 1 on success, 2 for HTTP 401 and 4 for HTTP
     * 400. It returns 3 for any other non-OK status, a JSON failure, or a Result other than OK or
     * NONE.
     */
    final class CredentialSyncTask extends AsyncTask<String, Void, Integer> {

        /**
         * Created when the task is constructed, using the fragment's activity at that time.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        private String loadingTitle, loadingMessage, successTitle, successMessage, okButtonText,
				errorTitle, networkFailMessage, authFailMessage;
        /**
         * True only for the task that claimed syncInProgress in onPreExecute; doInBackground reads
         * it to decide whether to sync.
         */
        private boolean syncStarted;
        private String cancelButtonText, tryAgainButtonText;

		/**
		 * Strings are read from this context, so onPostExecute can load them even after the
		 * fragment is detached.
		 */
		private Context context;

        public CredentialSyncTask(Context context) {
            super();
			this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

			loadingTitle = context.getString(AppResources.StringIds.facebook_title_dialog);
			loadingMessage = context.getString(AppResources.StringIds.facebook_message_dialog);

            // Both onPreExecute and onPostExecute run on the UI thread, so only one task at a time
            // gets past this check.
            if (!syncInProgress) {
            	syncStarted = true;
                syncInProgress = true;
                progressDialog.setTitle(loadingTitle);
                progressDialog.setMessage(loadingMessage);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        /**
         * params[0] = username
         * params[1] = password
         */
        protected Integer doInBackground(String... params) {
        	int returnCode;
        	// A task that did not start a sync returns 0 without touching the network.
        	if(! syncStarted) {
        		returnCode = 0;
        	} else {
        		// Stays 1, meaning success, unless a later step returns another code first.
        		returnCode = 1;
                String username = params[0];
                String password = params[1];

                String url = PreferencesManager.getGlobalPreferences().getServerUrl() + "/api/Schedule.svc/DoStuffSync?username=" + encodeQueryValue(username) + "&password=" +
                        encodeQueryValue(password) + "&udid=" + PreferencesManager.getGlobalPreferences().getUdid() + "&app=" + PreferencesManager.getGlobalPreferences().getAppId();

                DefaultHttpClient client = new DefaultHttpClient(ApplicationUtils.getHttpParams());
                HttpGet getRequest = new HttpGet(url);

                InputStream is = null;

                try {

                    HttpResponse response = client.execute(getRequest);

                    int status = response.getStatusLine().getStatusCode();
                    // Status checks return before the body is read; only a 200 response goes on.
                    if(status == HttpStatus.SC_UNAUTHORIZED) {
                        return 2;
                    } else if(status == HttpStatus.SC_BAD_REQUEST) {
                        return 4;
                    } else if(status != HttpStatus.SC_OK) {
                        return 3;
                    }

                    HttpEntity getResponseEntity = response.getEntity();
                    is = getResponseEntity.getContent();

                    // Save the credentials if they were correct
                    if (!PreferencesManager.getAppPreferences().isMapCredentialsSet()) {
                        PreferencesManager.getAppPreferences().setMapUrl(username);
                        PreferencesManager.getAppPreferences().setMapToken(password);
                    }

                } catch(ConnectTimeoutException e) {
                    // Each of these exceptions is only logged; execution then goes on to read and
                    // parse whatever stream was obtained, and a parse failure returns 3.
                    Log.e(LOG_TAG, "Connection timeout", e);
                } catch(SocketTimeoutException e) {
                    Log.e(LOG_TAG, "Data timeout", e);
                } catch(IOException e) {
                    Log.e(LOG_TAG, "IOException", e);
                } catch(Exception e) {
                    Log.e(LOG_TAG, "Unknown exception while downloading schedule", e);
                }

                String json = ApplicationUtils.readStreamAsString(is);
                ApplicationUtils.closeSilently(is);
                // The client's connection manager is shut down once the body has been read.
                client.getConnectionManager().shutdown();

                try {
                    JSONObject result = new JSONObject(json);

                    String status = result.getString("Result");
                    // The Result field is compared case-insensitively; only OK or NONE lets the
                    // ids be scheduled.
                    if (!status.equalsIgnoreCase("OK") && !status.equalsIgnoreCase("NONE")) {
                        return 3;
                    }

                    JSONArray eventsArray = result.getJSONArray("UserEvents");
                    for (int i = 0; i < eventsArray.length(); i++) {
                        // Ids are scheduled as they are parsed, so one that fails partway leaves
                        // the earlier ids scheduled and returns 3.
                        Long eventId = eventsArray.getLong(i);
                        new ScheduledEvent(eventId).schedule();
                    }
                } catch(JSONException e) {
                    Log.e(LOG_TAG, "JSONException", e);
                    return 3;
                }
        	}
            return returnCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // For code 0 nothing is reset or shown; the task that is actually running handles its
            // own result.
            if(result == 0) {
            	// Another sync was already running, so there is nothing to report
            } else {

				// Cleared before the detached check below, so a later sync can still start if the
				// fragment has gone.
				syncInProgress = false;

                progressDialog.dismiss();

                // Re-registered for every result from 1 to 4, including failures.
                ModelManager.getInstance().register("MySchedule" + Math.random(), MyScheduleFragment.this);

				successTitle = context.getString(AppResources.StringIds.sync_success_title_dialog);
				successMessage = context.getString(AppResources.StringIds.sync_success_message_dialog);
				okButtonText = context.getString(AppResources.StringIds.sync_ok_button_dialog);
				errorTitle = context.getString(AppResources.StringIds.sync_error_title_dialog);
				networkFailMessage = context.getString(AppResources.StringIds.sync_networkfail_message_dialog);
				String badrequestFailMessage = context.getString(AppResources.StringIds.sync_badrequest_message_dialog);
				authFailMessage = context.getString(AppResources.StringIds.sync_authfail_message_dialog);
				cancelButtonText = context.getString(AppResources.StringIds.sync_cancel_button_dialog);
				tryAgainButtonText = context.getString(AppResources.StringIds.sync_try_again_button_dialog);

                // When the fragment is detached, no result dialog is shown.
                if (getActivity() == null) {
                    return;
                }

                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                if(result == 1) {
                    dialog.setTitle(successTitle)
                        .setMessage(successMessage)
                        .setPositiveButton(okButtonText, null);
                } else if(result == 3) {
                    dialog.setTitle(errorTitle)
                        .setMessage(networkFailMessage)
                        .setPositiveButton(okButtonText, null);
            	} else if(result == 4) {
					dialog.setTitle(errorTitle)
							.setMessage(badrequestFailMessage)
							.setPositiveButton(okButtonText, null);
            	} else if(result == 2) {
                    dialog.setTitle(errorTitle)
                        .setMessage(authFailMessage)
                        .setNeutralButton(cancelButtonText, null)
                        .setPositiveButton(tryAgainButtonText, new DialogInterface.OnClickListener() {

                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // The try-again button goes through confirmSync to startLoginSync,
                            // which prompts again only when no credentials are stored.
                            confirmSync();
                        }
                    });
                } else {
                    // Any code other than 1 to 4 reaching here throws.
                    throw new IllegalStateException("Unknown return code");
                }

                dialog.show();
            }
        }
    }

	/**
	 * FACEBOOK and DO_STUFF both set Flag13 and start the login sync; any other sync mode does
	 * nothing.
	 */
	protected final void confirmSync() {
    	switch(PreferencesManager.getGlobalPreferences().getSyncMode()) {
					case FACEBOOK:
            			PreferencesManager.getGlobalPreferences().setFlag13();
            			startLoginSync();
            			break;
					case DO_STUFF:
            			PreferencesManager.getGlobalPreferences().setFlag13();
            			startLoginSync();
            			break;
				}
	}

	/**
	 * String.valueOf turns null into the text "null". UTF-8 is always supported on Java, so the
	 * checked exception is rethrown as IllegalStateException.
	 */
	private static String encodeQueryValue(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Returns null when there is no current Facebook profile.
	 */
	public static String getFacebookUserId() {
		Profile prof = Profile.getCurrentProfile();
		String result = null;
		if(prof != null) {
			result = prof.getId();
		}

		return result;
	}

	public static String getFacebookAccessToken() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();

		return accessToken.getToken();
	}

	/**
	 * Start times are in seconds and are multiplied by 1000 for the Calendar. For example, if
	 * today is day 150 and the days start on days 148, 149 and 151, the result is index 2. If
	 * every day is earlier than today, the result is 0.
	 */
	private int findDayIndex(Calendar currentDay) {
		int currentCount = currentDay.get(Calendar.DAY_OF_YEAR);
		int i = 0;
		while (i < scheduleDays.size()) {
			ScheduleDay scheduleDay = scheduleDays.get(i);
			// A new Calendar is made for each day, in the zone from CHICAGO_TIME_ZONE.
			Calendar endDay = Calendar.getInstance(CHICAGO_TIME_ZONE);
			endDay.setTimeInMillis(scheduleDay.startTime * 1000L);
			int endingCount = endDay.get(Calendar.DAY_OF_YEAR);
			if (currentCount <= endingCount) {
				return i;
			}
			i++;
		}
		return 0;
	}

	/**
	 * Holds only the days that have at least one saved event, sorted by start time and rebuilt by
	 * merge.
	 */
	private List<ScheduleDay> scheduleDays = new ArrayList<>();
	/**
	 * Holds every day from ScheduleDay.loadWithEvents; findScheduleDay searches it.
	 */
	private List<ScheduleDay> allScheduleDays = new ArrayList<>();

}
