/*
 * Lets the user choose which push tags to register for and set the related switches (push on/off,
 * on-site location, LISNR audio), then applies them on save. It registers itself with CacheManager
 * as a cache entry: copy() loads the app's tags, keeps only those starting with the configured
 * prefix when one is set, and stores them in a TagSelectionState, which attach() hands to a
 * PushTagAdapter. refreshList runs on resume and after each tag change, and it notifies the
 * adapter. Permission requests use codes 100 (location for on-site), 101 (location and microphone)
 * and 102 (microphone only); onRequestPermissionsResult turns the matching switch on once they are
 * granted.
 */
package com.bridania.master.push;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.AppResources.Bool;
import com.bridania.master.AppResources.Id;
import com.bridania.master.AppResources.IntIds;
import com.bridania.master.AppResources.Layout;
import com.bridania.master.AppResources.StringIds;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.lisnr.LisnrManager;
import com.bridania.master.model.PushTag;
import com.bridania.master.modelcore.CacheManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.onboarding.BaseOnboardingActivity;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.push.gcm.PushRegistrar;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.view.FestToggle;

import java.util.ArrayList;
import java.util.List;

public class PushTagSelectionFragment extends BaseFragment implements Cacheable.CacheEntry {

	public static final String TAG = PushTagSelectionFragment.class.getSimpleName();

	/**
	 * The instance made here is always in onboarding mode, because the argument is set explicitly.
	 */
	public static PushTagSelectionFragment newInstance() {
		final Bundle fragmentArgs = new Bundle();
		fragmentArgs.putBoolean(KEY_ONBOARDING, true);

		final PushTagSelectionFragment fragment = new PushTagSelectionFragment();
		fragment.setArguments(fragmentArgs);
		return fragment;
	}

	public interface OnDataChangedListener {
		void onDataChanged();
	}

	public interface OnSelectionDoneListener {
		void onSelectionDone();
	}
	
	/**
	 * Holds the same list as tagState.tags once copy() has run.
	 */
	protected ArrayList<PushTag> tags;

	protected OnSelectionDoneListener listener;
	protected LinearLayout headerContainer;
	protected ViewGroup headerView;
	protected Button gpsStatusButton;
	protected FestToggle pushStatusToggle;
	protected View onSiteStatusToggle;
	protected View lisnrSettingsToggle;
	/**
	 * Flipped on every select-all click.
	 */
	protected boolean allSelected = false;
	protected TagSelectionState tagState;
	/**
	 * Set to this fragment and registered with CacheManager under TAG.
	 */
	protected Cacheable.CacheEntry dataListener;

	private ListView listView;
	private BaseAdapter adapter;

	protected boolean onSiteMode;
	protected boolean lisnrEnabled;
	protected boolean onboardingMode;
	public static final String KEY_ONBOARDING = "show_onboarding_header";
	public static final String KEY_ON_SITE_MODE = "on_site_mode";

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		listener = getCallback(OnSelectionDoneListener.class);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(Layout.push_tag_selection_fragment, container, false);
	}

	@SuppressWarnings("ConstantConditions")
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		onSiteMode = BundleUtils.getOrDefault(KEY_ON_SITE_MODE, false, getArguments());
		lisnrEnabled = PreferencesManager.getAppPreferences().isLisnrEnabled();
		// Without the argument, onboarding mode is on exactly when the host is a
		// BaseOnboardingActivity.
		onboardingMode = BundleUtils.getOrDefault(KEY_ONBOARDING, getActivity() instanceof BaseOnboardingActivity, getArguments());

		final Activity activity = getActivity();
		final LayoutInflater layoutInflater = LayoutInflater.from(activity);

		// Outside onboarding, the settings header is used, and its on-site and LISNR rows are
		// shown only when those features are enabled in the app preferences; onboarding uses its
		// own header.
		if (!onboardingMode) {
			headerView = (ViewGroup) layoutInflater.inflate(Layout.push_notifications_header, null, false);
			headerView.findViewById(Id.push_tag_on_site_wrapper)
					.setVisibility(PreferencesManager.getAppPreferences().getBoolean(Bool.AP_BEACON_FRAMEWORK_ENABLED) ? View.VISIBLE : View.GONE);
			headerView.findViewById(Id.push_tag_settings_lisnr_wrapper)
					.setVisibility(PreferencesManager.getAppPreferences().isLisnrEnabled() ? View.VISIBLE : View.GONE);
		} else {
			headerView = (ViewGroup) layoutInflater.inflate(Layout.push_tag_selection_header, null, false);
		}
		
		headerContainer = (LinearLayout) view.findViewById(Id.header);
		gpsStatusButton = (Button) headerView.findViewById(Id.gps_notification_status);
		listView = (ListView) view.findViewById(Id.push_tag_list_view);

		headerContainer.addView(headerView);

		// This toggle comes from the fragment layout, not the header, and starts from the stored
		// push-enabled flag.
		pushStatusToggle = (FestToggle) view.findViewById(Id.push_tag_status_btn);
		if (PreferencesManager.getGlobalPreferences().isPushEnabled()) {
			pushStatusToggle.setChecked(true);
		} else {
			pushStatusToggle.setChecked(false);
		}

		// Empty until the cache fills it, so a refresh before attach loops over no tags.
		tagState = new TagSelectionState();
		dataListener = this;

		// The on-site toggle is looked up only in on-site mode; otherwise it stays null, and the
		// save path reads it only under that mode.
		if (onSiteMode) {
			onSiteStatusToggle = headerView.findViewById(Id.push_tag_on_site_status_btn);
			if ( null != onSiteStatusToggle ) {
				setOnClickListeners(new int[]{Id.push_tag_on_site_status_btn});
				((FestToggle) onSiteStatusToggle).setChecked(PreferencesManager.getGlobalPreferences().isOnSiteEnabled());
			}
		}

		if (lisnrEnabled) {
			lisnrSettingsToggle = headerView.findViewById(Id.lisnr_settings_toggle);
			if ( null != lisnrSettingsToggle ) {
				setOnClickListeners(new int[]{Id.lisnr_settings_toggle});
				((FestToggle) lisnrSettingsToggle).setChecked(PreferencesManager.getAppPreferences().isLisnrActive());
			}
		}

		final View onboardingHolder = headerView.findViewById(Id.push_tag_selection_header_onboarding_holder);
		if (null != onboardingHolder) {
			onboardingHolder.setVisibility(onboardingMode ? View.VISIBLE : View.GONE);
		}

		// These ids, together with the optional toggles above, are the ones onClick dispatches on.
		setOnClickListeners(new int[]{Id.push_tag_save_btn});
		setOnClickListeners(new int[]{Id.push_tag_save_selection_btn});
		setOnClickListeners(new int[]{Id.gps_notification_status});
		setOnClickListeners(new int[]{Id.push_tag_select_all_container});
		setOnClickListeners(new int[]{Id.push_tag_status_btn});

		final Button saveButton = (Button) getView().findViewById(Id.push_tag_save_btn);
		if (onboardingMode) {
			saveButton.setText(AppResources.StringIds.onboarding_save);
		} else {
			saveButton.setText(AppResources.StringIds.onboarding_settings_save);
		}

		// Registration comes last, after tagState and the list view that attach() uses already
		// exist.
		if (getActivity() != null) {
			CacheManager.getInstance().register(TAG, dataListener);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes on every resume, including the return from the system location settings.
		refreshList();
	}

	@Override
	public void onClick(final View view) {
		
		if( view.getId() == Id.push_tag_save_btn ) {
			if (null != getActivity()) {
				// On save, the push flag is stored from the toggle, and the device is synced only
				// when a non-empty token came back. Then one analytics event is sent per selected
				// tag, labelled with the tag name.
				final String gcmId = PushRegistrar.getTokenOrRegister(getActivity());
				PreferencesManager.getGlobalPreferences().setPushEnabled(pushStatusToggle.checked);
				if (!gcmId.isEmpty()) {
					ApplicationUtils.executeTask(new PushRegistrar.DeviceSyncTask(), new Object[0]);
				}

				final List<PushTag> pushTags = PushTag.getSelected(PreferencesManager.getGlobalPreferences().getInt(IntIds.GP_APP_ID));
				for(final PushTag tag : pushTags) {
					AnalyticsManagerVersion4.trackEventWithLabel(
							getActivity(),
							getString(StringIds.analytics_category_push_notifications),
							getString(StringIds.analytics_action_register_tag),
							tag.name);
				}
			}

			// Outside on-site mode the screen closes at once. In on-site mode with the switch on
			// and the beacon framework enabled, it closes only once Bluetooth and location
			// permission are both available. Otherwise on-site is switched off and the screen
			// closes.
			if (onSiteMode) {
				if (((FestToggle) onSiteStatusToggle).checked && PreferencesManager.getAppPreferences().getBoolean(Bool.AP_BEACON_FRAMEWORK_ENABLED)) {
					// The switch was turned on and we're actually supposed to be updating locations, so leave the switch
					// on and make sure that the location and bluetooth are enabled.
					if (!ApplicationUtils.isBluetoothEnabled()) {
						// The positive button turns Bluetooth on and then waits for it on a
						// worker, so the UI thread is not blocked.
						final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setMessage(getString(StringIds.onsite_bluetooth_message))
								.setTitle(getString(StringIds.onsite_bluetooth_enable));
						builder.setNegativeButton(getString(StringIds.onsite_bluetooth_enable_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialogInterface, final int i) {
										// Do nothing
									}
								});
						builder.setPositiveButton(getString(StringIds.onsite_bluetooth_enable_positive),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(final DialogInterface dialogInterface, final int i) {
										ApplicationUtils.enableBluetooth();
										ApplicationUtils.executeRunnable(new Runnable() {
											@Override
											public void run() {
												// Polls repeatedly until Bluetooth reports on, at
												// background priority.
												Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
												// Wait until bluetooth has been switched on
												boolean bluetoothEnabled = ApplicationUtils.isBluetoothEnabled();
												while (!bluetoothEnabled) {
													bluetoothEnabled = ApplicationUtils.isBluetoothEnabled();
												}

												// The fragment may have been detached while the
												// worker waited, in which case nothing more is done.
												if (null != getActivity()) {
													getActivity().runOnUiThread(new Runnable() {
														@Override
														public void run() {
															Toast.makeText(getActivity(), getString(StringIds.onsite_bluetooth_enabled), Toast.LENGTH_SHORT).show();
															// On-site is enabled and the screen closed only if
															// location permission is held; otherwise only the
															// toast appears.
															if (PermissionUtils.hasLocationPermission(getActivity())) {
																PreferencesManager.getGlobalPreferences().setOnSiteEnabled(true);
																ProximityManager.refreshProximity();
																listener.onSelectionDone();
															}
														}
													});
												}
											}
										});
									}
								});
						builder.create().show();
					}

					// Right after the dialog was shown Bluetooth is still off, so this is skipped
					// and the dialog path finishes the work later. With Bluetooth on but no
					// location permission, the screen stays open.
					if (ApplicationUtils.isBluetoothEnabled() && PermissionUtils.hasLocationPermission(getActivity().getApplicationContext())) {
						PreferencesManager.getGlobalPreferences().setOnSiteEnabled(true);
						ProximityManager.init(getActivity().getApplicationContext());
						listener.onSelectionDone();
					}
				} else {
					PreferencesManager.getGlobalPreferences().setOnSiteEnabled(false);
					listener.onSelectionDone();
				}
			} else {
				listener.onSelectionDone();
			}

			// Runs even after onSelectionDone: finish() in the activity above does not stop this
			// method, so the LISNR choice is still saved. Skipped in onboarding, where the LISNR
			// toggle is never looked up.
			if (lisnrEnabled && !onboardingMode) {
				if (((FestToggle) lisnrSettingsToggle).checked && PreferencesManager.getAppPreferences().isLisnrEnabled()) {
					PreferencesManager.getAppPreferences().setLisnrActive(true);
					// Starts LISNR with the stored location preference.
					LisnrManager.start(getActivity().getApplication(), PreferencesManager.getAppPreferences().isLisnrLocationEnabled());
				} else {
					PreferencesManager.getAppPreferences().setLisnrActive(false);
				}
			}

		} else if (view.getId() == Id.push_tag_select_all_container || view.getId() == Id.push_tag_status_btn) {

			// Toggle flag.
			allSelected = !allSelected;
			// toggleTag acts only when the clicked view is a FestToggle; for any other view only
			// allSelected changes.
			toggleTag(view);

		} else if (view.getId() == Id.gps_notification_status ) {

			// Take the user to the system settings.
			final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivity(intent);

		} else if (view.getId() == Id.push_tag_on_site_status_btn) {
			// Turning on-site on needs location permission; if it is missing, a request is made
			// with code 100, and the result handler turns the switch on. Turning it off needs no
			// check.
			if (!((FestToggle) onSiteStatusToggle).checked) {
				if (PermissionUtils.hasLocationPermission(getActivity())) {
					flipToggle((FestToggle) onSiteStatusToggle);
				} else {
					ArrayList<String> permissionStringParts = new ArrayList<>();
					ArrayList<String> permissionsNeeded = new ArrayList<>();

					// Get application permissions
					if (PreferencesManager.getAppPreferences().getBoolean(Bool.AP_BEACON_FRAMEWORK_ENABLED) ||
							PreferencesManager.getAppPreferences().getBoolean(Bool.AP_GEOFENCE_FRAMEWORK_ENABLED)) {
						// Location is requested only when the beacon or geofence framework is
						// enabled; otherwise no request is made and the switch stays off.
						if (addIfPermissionMissing(permissionsNeeded, Manifest.permission.ACCESS_FINE_LOCATION)) {
							permissionStringParts.add("Location");
						}
					}

					// Ask user permission if needed
					if (permissionsNeeded.size() > 0 && permissionStringParts.size() > 0) {
						String[] permissions = new String[permissionsNeeded.size()];
						permissionsNeeded.toArray(permissions);
						requestPermissions(permissions, 100);
					}
				}
			} else {
				flipToggle((FestToggle) onSiteStatusToggle);
			}
		} else if (view.getId() == Id.lisnr_settings_toggle) {
			// Turning LISNR on: if LISNR is enabled and audio is granted, the switch flips,
			// whether or not location is held, so the second branch also covers the first.
			// Otherwise the missing permissions are requested: location and microphone under 101
			// when LISNR location is enabled, microphone only under 102. Example: location
			// enabled, location granted, audio missing, so only RECORD_AUDIO is requested, under
			// 101.
			if (!((FestToggle) lisnrSettingsToggle).checked) {
				if (PreferencesManager.getAppPreferences().isLisnrEnabled() && PreferencesManager.getAppPreferences().isLisnrLocationEnabled() &&
						PermissionUtils.hasAudioPermission(getActivity()) && PermissionUtils.hasLocationPermission(getActivity())) {
					flipToggle((FestToggle) lisnrSettingsToggle);
				} else if (PreferencesManager.getAppPreferences().isLisnrEnabled() && PermissionUtils.hasAudioPermission(getActivity())) {
					flipToggle((FestToggle) lisnrSettingsToggle);
				} else {
					ArrayList<String> permissionStringParts = new ArrayList<>();
					ArrayList<String> permissionsNeeded = new ArrayList<>();
					// Get application permissions
					if (PreferencesManager.getAppPreferences().isLisnrLocationEnabled()) {
						if (addIfPermissionMissing(permissionsNeeded, Manifest.permission.ACCESS_FINE_LOCATION)) {
							permissionStringParts.add("Location");
						}
						if (addIfPermissionMissing(permissionsNeeded, Manifest.permission.RECORD_AUDIO)) {
							permissionStringParts.add("Microphone");
						}

						// Ask user permission if needed
						if (permissionsNeeded.size() > 0 && permissionStringParts.size() > 0) {
							String[] permissions = new String[permissionsNeeded.size()];
							permissionsNeeded.toArray(permissions);
							requestPermissions(permissions, 101);
						}
					} else {
						if (addIfPermissionMissing(permissionsNeeded, Manifest.permission.RECORD_AUDIO)) {
							permissionStringParts.add("Microphone");
						}
						// Ask user permission if needed
						if (permissionsNeeded.size() > 0 && permissionStringParts.size() > 0) {
							String[] permissions = new String[permissionsNeeded.size()];
							permissionsNeeded.toArray(permissions);
							requestPermissions(permissions, 102);
						}
					}
				}
			} else {
				flipToggle((FestToggle) lisnrSettingsToggle);
			}
		}
	}

	/**
	 * A null toggle is ignored.
	 */
	protected static void flipToggle(final FestToggle toggle) {
		if (null != toggle) {
			if (toggle.checked) {
				toggle.setChecked(false);
			} else {
				toggle.setChecked(true);
			}
		}
	}

	/**
	 * Returns true only when the permission was not granted and was therefore appended.
	 */
	private boolean addIfPermissionMissing(ArrayList<String> permissionsNeeded, String permission) {
		boolean permissionAdd = false;
		if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsNeeded.add(permission);
			permissionAdd = true;
		}
		return permissionAdd;
	}

	/**
	 * Sets every tag to the toggle's new state, so one tap selects or clears all tags, then
	 * refreshes.
	 */
	private void toggleTag(final View view) {
		if (view instanceof FestToggle) {
			final FestToggle toggle = (FestToggle) view;

			// Flip the state of the toggle.
			toggle.setChecked(!toggle.checked);

			final List<PushTag> tags = tagState.tags;
			for(final PushTag tag : tags) {
				tag.setSelected(toggle.checked);
			}

			refreshList();
		}
	}

	protected final void refreshList() {
		final String tagPrefix = PreferencesManager.getGlobalPreferences().getPushTagPrefix();
		final boolean usePrefix = !TextUtils.isEmpty(tagPrefix);

		// Tags come from getAvailable here, while copy() uses getAll.
		final List<PushTag> tags = PushTag.getAvailable(PreferencesManager.getGlobalPreferences().getInt(IntIds.GP_APP_ID));
		final List<PushTag> filtered = new ArrayList<>();

		if (usePrefix) {
			// Records the prefix so the adapter can strip it from titles.
			tagState.prefix = tagPrefix;
			for (PushTag tag : tags) {
				if (tag.name.startsWith(tagPrefix)) {
					filtered.add(tag);
				}
			}
		} else {
			filtered.addAll(tags);
		}

		// check if any remaining tags are selected - if so, make sure global button is checked
		for (PushTag tag : tagState.tags) {
			if ( tag.selected) {
				pushStatusToggle.setChecked(true);
				break;
			}
		}

		// The adapter is null until attach() has created one.
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * State shared by this fragment and its adapter: the tag list, and the prefix to hide from
	 * titles when filtered is true.
	 */
	public final class TagSelectionState implements Cacheable {

		public String prefix = "";
		public boolean filtered = false;
		public ArrayList<PushTag> tags = new ArrayList<>();
	}

	// =========================================================================
	// Caching
	// =========================================================================

	@Override
	public final Cacheable copy() {
		// Loads every tag for the current app id and keeps those that start with the prefix, or
		// all of them when no prefix is set. In onboarding each kept tag is marked selected.
		// Example: prefix "fest_" with "fest_a" and "other" gives ["fest_a"] and filtered true.
		final List<PushTag> results = PushTag.getAll(PreferencesManager.getGlobalPreferences().getInt(IntIds.GP_APP_ID));
		final ArrayList<PushTag> listCopy = new ArrayList<>(results.size());

		final String tagPrefix = PreferencesManager.getGlobalPreferences().getPushTagPrefix();
		final boolean usePrefix = !TextUtils.isEmpty(tagPrefix);

		if (usePrefix) {
			tagState.prefix = tagPrefix;
			for (PushTag tag : results) {
				if (tag.name.startsWith(tagPrefix)) {
					if (onboardingMode) {
						tag.setSelected(true);
					}

					listCopy.add(tag);
				}
			}
		} else {
			for (final PushTag tag : results) {
				if (onboardingMode) {
					tag.setSelected(true);
				}

				listCopy.add(tag);
			}
		}

		tagState.filtered = usePrefix;
		tagState.tags = listCopy;
		tags = listCopy;

		// Returns the fragment's own tagState object, filled in place.
		return tagState;
	}

	@Override
	public final Cacheable merge(final Cacheable newInstance) {
		// The incoming instance is ignored; the data is simply reloaded.
		return copy();
	}

	@Override
	public final void attach(final Cacheable cacheData) {

		// Ignored while the fragment is not attached to an activity.
		if ( null != getActivity()) {

			final TagSelectionState state = (TagSelectionState) cacheData;
			tagState = state;

			// The adapter is created once, on the first attach that has at least one tag; with an
			// empty list no adapter is set, and a later attach with tags creates it.
			if (null == adapter && state.tags.size() > 0) {
				adapter = new PushTagAdapter(this, state, new OnDataChangedListener() {

					@Override
					public final void onDataChanged() {
						refreshList();
					}
				});

				listView.setAdapter(adapter);
				refreshList();
			}
		}
	}

	private void showLocationDeniedMessage() {
		final Snackbar LOCATION_DENIED_SNACKBAR = Snackbar.make(getView(), StringIds.location_permission_denied, Snackbar.LENGTH_LONG);
		LOCATION_DENIED_SNACKBAR.show();
	}

	private void showMicrophoneDeniedMessage() {
		final Snackbar MICROPHONE_DENIED_SNACKBAR = Snackbar.make(getView(), StringIds.microphone_permission_denied, Snackbar.LENGTH_LONG);
		MICROPHONE_DENIED_SNACKBAR.show();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Results with no grant entries are ignored.
		if (grantResults.length > 0) {
			switch (requestCode) {
				case 101:
					// Code 101 re-checks both permissions, whichever of them were actually
					// requested, and turns LISNR on only when both are held.
					if (!PermissionUtils.hasLocationPermission(getActivity()) && !PermissionUtils.hasAudioPermission(getActivity())) {
						Snackbar MULTIPLE_PERMISSION_DENIED_SNACKBAR = Snackbar.make(getView(), StringIds.multiple_permissions_denied, Snackbar.LENGTH_LONG);
						MULTIPLE_PERMISSION_DENIED_SNACKBAR.show();
					} else if (!PermissionUtils.hasLocationPermission(getActivity())) {
						showLocationDeniedMessage();
					} else if (!PermissionUtils.hasAudioPermission(getActivity())) {
						showMicrophoneDeniedMessage();
					} else {
						((FestToggle) lisnrSettingsToggle).setChecked(true);
					}
					break;
				case 100:
					if (!PermissionUtils.hasLocationPermission(getActivity())) {
						showLocationDeniedMessage();
					} else {
						((FestToggle) onSiteStatusToggle).setChecked(true);
					}
					break;
				case 102:
					if (!PermissionUtils.hasAudioPermission(getActivity())) {
						showMicrophoneDeniedMessage();
					} else {
						((FestToggle) lisnrSettingsToggle).setChecked(true);
					}
					break;
				default:
					// Request codes not made in this fragment go to the base class.
					super.onRequestPermissionsResult(requestCode, permissions, grantResults);
					break;
			}
		}
	}
}
