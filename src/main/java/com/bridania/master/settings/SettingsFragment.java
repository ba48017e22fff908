/*
 * Builds the app's settings screen and handles its controls: the feedback email, data and map
 * resets, Facebook, Twitter and Spotify logins, the sharing toggles, a staff map overlay,
 * schedule-sync login, push tag setup, temperature units and a survey link. onCreateView inflates
 * the layout and attaches the shared Facebook and Twitter helper fragments. onViewCreated wires
 * the click listeners and the logo long-press. onResume looks up the buttons and toggles,
 * recomputes their labels and visibility, and runs any auto-login requested through the fragment
 * arguments. Every click goes through onClick, which branches on the view id, writes to
 * PreferencesManager and the sharing singletons, and then calls the update and refresh helpers to
 * redraw labels from those stores; those helpers read fields set in onResume, so they must not run
 * before it.
 */
package com.bridania.master.settings;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.developer.DeveloperViewActivity;
import com.bridania.master.facebook.FacebookEmailFetcher;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.lineup.ScheduleSync;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.MapPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.social.news.twitter.TwitterFragment;
import com.bridania.master.util.AppInfo;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.PackageSyncManager;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestToggle;
import com.bridania.master.web.WebActivity;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.spotify.sdk.android.auth.AuthorizationClient;
import com.spotify.sdk.android.auth.AuthorizationRequest;
import com.spotify.sdk.android.auth.AuthorizationResponse;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The fragment is its own View.OnClickListener, so every registered view lands in onClick; ids
 * with no branch there fall through to BaseFragment.onClick.
 */
public class SettingsFragment extends BaseFragment implements android.view.View.OnClickListener {

    public static final String TAG = SettingsFragment.class.getSimpleName();
    public static final List<String> FACEBOOK_READ_PERMISSIONS = Arrays.asList("public_profile", "email", "user_friends");
    public static final List<String> FACEBOOK_PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");

    //Analytics
    private String appNotFoundText;
    /**
     * Filled from string resources in the feedback branch of onClick each time the email is built,
     * not when the fragment is created.
     */
    private String feedbackAboutText;
    private String feedbackAppName;

    //Twitter Variables
    private String twitterDialogTitle;
    /**
     * Filled from string resources in handleTwitterLogin just before the logout confirmation
     * dialog is built.
     */
    private String twitterDialogMessage;
    private String twitterYesLabel;
    private String twitterNoLabel;

    /**
     * Overlay shown when the reset-data confirmation is accepted and hidden again in that resync's
     * completion listener.
     */
    FrameLayout progressBar;

    /**
     * Set in onAttach through BaseFragment.getCallback; the interface declares no methods.
     */
    private SettingsCallbacks settingsCallbacks;

    /**
     * Both are fetched or added through the fragment manager in onCreateView, so they are set
     * before any click handler can call facebookFragment.login or twitterFragment.login.
     */
    FacebookFragment facebookFragment;
    TwitterFragment twitterFragment;

    /**
     * Kept invisible on screen; onActivityResult uses it for its auth client's request code and to
     * hand results to that client.
     */
    private TwitterLoginButton twitterLoginButton;

    /**
     * Looked up in onResume rather than onViewCreated, so every helper that sets these labels
     * needs onResume to have run first or it would dereference null.
     */
    private Button twitterButton;
    private Button facebookButton;
    private View facebookCustomLayout;

    private Button spotifyButton;

    /**
     * Found in onViewCreated; either may be null if the layout lacks the row, which is why
     * onResume and updateSyncButtonText check before use.
     */
    private View scheduleSyncingLayout;
    private FestButton scheduleSyncingButton;

    private boolean autoLoginHandled = false;

    /**
     * Read from the AUTO_LOGIN_TYPE argument on every onResume, with -1 when absent; onResume
     * shows what each value does.
     */
    private int autoLoginType;

    /**
     * Views for the optional sharing, staff map and push rows, looked up in onResume;
     * refreshShareToggles reads the three toggles.
     */
    private View locationShareLayout;
    private FestToggle locationShareToggle;
    private View scheduleShareLayout;
    private FestToggle scheduleShareToggle;
    private View parkingMapLayout;
    private FestToggle parkingMapToggle;
    private View pushLayout;

    /**
     * Static, so it is shared by all instances and outlives any one fragment. It is set by the
     * fetchFacebookEmail callback, cleared by the Facebook logout in onClickFacebook, and read by
     * the logo long-press check.
     */
    static String facebookEmail;

    /**
     * Host contract taken in onAttach; it has no methods.
     */
    public interface SettingsCallbacks {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Keeps the host's implementation as returned by BaseFragment.getCallback.
        settingsCallbacks = getCallback(SettingsCallbacks.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        final View rootView = inflater.inflate(AppResources.Layout.settings_fragment, container, false);
        // Getting or adding both helpers here means repeated view creation reuses fragments
        // already in the manager instead of stacking new ones, judging by the getOrAdd calls.
        facebookFragment = FacebookFragment.getOrAddFragment(getFragmentManager());
        twitterFragment = TwitterFragment.getOrAddFragment(getFragmentManager());

        return rootView;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each id is registered on its own; these clicks reach onClick below, and the logo id has
        // no branch there, so its short click goes to super.onClick.
        registerClickListeners(new int[] { AppResources.Id.settings_new_bridania_logo });
        registerClickListeners(new int[] { AppResources.Id.settings_new_send_feedback });
        registerClickListeners(new int[] { AppResources.Id.settings_new_update_data });
        registerClickListeners(new int[] { AppResources.Id.settings_new_reset_update_data });
        registerClickListeners(new int[] { AppResources.Id.settings_new_reset_map_data });
        registerClickListeners(new int[] { AppResources.Id.settings_new_twitter_login });
        registerClickListeners(new int[] { AppResources.Id.settings_new_facebook_custom_login });
        registerClickListeners(new int[] { AppResources.Id.settings_new_parking_map_toggle });
        registerClickListeners(new int[] { AppResources.Id.settings_push_button });
        registerClickListeners(new int[] { AppResources.Id.settings_new_location_share_toggle });
        registerClickListeners(new int[] { AppResources.Id.settings_new_schedule_share_toggle });
        registerClickListeners(new int[] { AppResources.Id.settings_schedule_syncing_button });
        registerClickListeners(new int[] { AppResources.Id.settings_spotify_login });
        registerClickListeners(new int[] { AppResources.Id.settings_tempature_button });
        registerClickListeners(new int[] { AppResources.Id.settings_app_survey });

        // scheduleSyncingButton is cast to FestButton here once; updateSyncButtonText sets its
        // label later.
        progressBar = (FrameLayout) view.findViewById(AppResources.Id.progress_bar);
        scheduleSyncingLayout = view.findViewById(AppResources.Id.settings_schedule_syncing);
        scheduleSyncingButton = (FestButton) view.findViewById(AppResources.Id.settings_schedule_syncing_button);

        twitterLoginButton = (TwitterLoginButton) view.findViewById(AppResources.Id.login_button);

        // A successful session needs no action in this callback; a failure only prints the stack
        // trace.
        twitterLoginButton.setCallback(new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> sessionResult) {
            }

            @Override
            public void failure(TwitterException e) {
                e.printStackTrace();
            }
        });

        String spotifyClientId = PreferencesManager.getAppPreferences().getSpotifyClientId();
        RelativeLayout spotifyLayout = (RelativeLayout) view.findViewById(AppResources.Id.settings_spotify);
        // Hides the Spotify row when no client id is configured, for null and empty alike, so the
        // Spotify login branch in onClick can only be reached when an id exists.
        if(spotifyClientId == null || spotifyClientId.isEmpty()) {
            spotifyLayout.setVisibility(View.GONE);
        } else {
            spotifyLayout.setVisibility(View.VISIBLE);
        }

        // INVISIBLE hides the button but keeps its layout space; only its auth client is used,
        // from onActivityResult.
        twitterLoginButton.setVisibility(View.INVISIBLE);
        View logoView = view.findViewById(AppResources.Id.settings_new_bridania_logo);
        logoView.setLongClickable(true);
        // Haptic feedback is off, so the long-press gesture gives no vibration.
        logoView.setHapticFeedbackEnabled(false);
        // Counts logo long presses in a 10 second window measured from the first press of a
        // series, using server time. Trace: press one stores the time and count 1; presses two and
        // three within 10 s raise it to 2 and 3; from 3 on, if a Facebook email has been fetched,
        // Facebook is logged in and the email matches the fixed name and domain substrings, the
        // count goes back to 0 and DeveloperViewActivity opens. A press after the window restarts
        // the series at 1.
        logoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only a series' first press stores the time, so presses in the next branch do not
                // extend the window.
                if (longClickCount <= 0) {
                    lastLongClickTime = TimeUtils.getServerTimeMillis();
                    longClickCount++;
                } else if (lastLongClickTime != 0 && TimeUtils.getServerTimeMillis() < lastLongClickTime + 10 * 1000) {
                    longClickCount++;
                    new StringBuilder().append("Long clicks: ").append(longClickCount);
                    // facebookEmail is filled asynchronously, so before that fetch returns, or
                    // after a Facebook logout clears it, this stays closed however many presses
                    // occur.
                    if (longClickCount >= 3 && facebookEmail != null) {
                        new StringBuilder().append("Facebook Email for Login: ").append(facebookEmail);
                        if (PreferencesManager.getSocialPreferences().isFacebookLoggedIn()
                                && (facebookEmail.contains("alice") || facebookEmail.contains("carol") || facebookEmail.contains("dana"))
                                && facebookEmail.contains("devteam.example")) {
                            // Reset the count to avoid opening the activity every click from here on
                            longClickCount = 0;

                            Intent intent = new Intent(getActivity(), DeveloperViewActivity.class);
                            startActivity(intent);
                        }
                    }
                } else {
                    // The window has expired, so this press becomes press one of a new series with
                    // a fresh start time.
                    lastLongClickTime = TimeUtils.getServerTimeMillis();
                    longClickCount = 1;
                    // Reset after 10 seconds
                    new StringBuilder().append("Long clicks: ").append(longClickCount);
                }

                // Returning true consumes the long press, so the same press does not also deliver
                // a click to the logo.
                return true;
            }
        });
    }

    /**
     * Asks FacebookEmailFetcher for the email of the profile's id and stores it in the static
     * facebookEmail when the callback succeeds. A null profile, as when no one is signed in, does
     * nothing and leaves any earlier value in place, and a failed fetch also leaves the field
     * unchanged. onResume calls this with Profile.getCurrentProfile().
     */
    public static void fetchFacebookEmail(Profile profile) {
        if (profile != null) {
            FacebookEmailFetcher.fetchEmail(profile.getId(), new FacebookEmailFetcher.FacebookEmailCallback() {
                @Override
                public void onSuccess(String email) {
                    facebookEmail = email;
                }

                @Override
                public void onFailure(Exception exception) {
                    new StringBuilder().append("Error getting facebook email: ").append(exception.toString());
                }
            });
        }
    }

    /**
     * Long-press state for the logo handler; these are instance fields, so a new fragment instance
     * starts counting from zero.
     */
    int longClickCount = 0;
    long lastLongClickTime = 0;

    /**
     * Each branch handles one view id on its own and does not fall into another; unmatched ids go
     * to BaseFragment.onClick.
     */
    @Override
    public void onClick(final View v) {
        int id = v.getId();
        if (id == AppResources.Id.settings_new_send_feedback) {
            // Collects device and app details for a diagnostic footer placed after two blank lines
            // and a divider, leaving room above it for the user's message.
            AppInfo appInfo = AppInfo.collect();

            String versionName = appInfo.versionName;
            String packageName = appInfo.packageName;
            String androidVersion = appInfo.osVersion;
            String deviceOrientationModel = appInfo.deviceModel;
            String deviceId = PreferencesManager.getGlobalPreferences().getDeviceId();

            String formattedText = "\n\n--------------------"
                    + "\nAndroid Version: " + androidVersion
                    + "\nDevice: " + deviceOrientationModel
                    + "\nDevice ID: " + deviceId
                    + "\nApp: " + packageName
                    + "\nApp Version: " + versionName;
            String finalText;

            // The user id line is added only when the V3 user-account flag is on; otherwise the
            // footer stops at the app version.
            if(PreferencesManager.getGlobalPreferences().getResBoolean(AppResources.Bool.GP_ENABLE_V3_USER_ACCOUNT)) {
                finalText = formattedText + "\nUserId: " + PreferencesManager.getUserPreferences().getUserId();
            } else {
                finalText = formattedText;
            }

            try {
                feedbackAboutText = getString(AppResources.StringIds.homescreen_about_the);
                feedbackAppName = getString(AppResources.StringIds.homescreen_android_app);

                // Holds handlers whose package ends with .gm or whose activity name contains
                // gmail, so the email can go straight to that client instead of through a picker.
                final ArrayList<ResolveInfo> resolveInfo = new ArrayList<>();
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { PreferencesManager.getGlobalPreferences().getResString(AppResources.StringIds.GP_FEEDBACK_EMAIL) });
                emailIntent.putExtra(Intent.EXTRA_SUBJECT,
                                     feedbackAboutText + " " + PreferencesManager.getGlobalPreferences().getResString(AppResources.StringIds.GP_FESTIVAL_NAME) + " "
                                             + feedbackAppName);
                emailIntent.putExtra(Intent.EXTRA_TEXT, finalText);

                emailIntent.setType("text/plain");

                // Flags 0 asks the package manager for every activity that accepts this plain-text
                // send intent.
                for (ResolveInfo info : getActivity().getPackageManager().queryIntentActivities(emailIntent, 0)) {
                    if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase(Locale.US).contains("gmail")) {
                        resolveInfo.add(info);
                    }
                }

                ResolveInfo firstInfo = null;
                // Every entry already passed the same test when added, so this loop leaves
                // firstInfo at the last entry; with an empty list it stays null.
                for (ResolveInfo info : resolveInfo) {
                    if ((firstInfo == null)
                            || (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase(Locale.US).contains("gmail"))) {
                        firstInfo = info;
                    }
                }

                // With no match the intent stays implicit and the system picks or asks for the
                // handler.
                if (firstInfo != null) {
                    emailIntent.setClassName(firstInfo.activityInfo.packageName, firstInfo.activityInfo.name);
                }

                // If no activity can take the intent, startActivity throws and the catch shows the
                // not-found toast; that catch also takes any other exception raised in this block.
                startActivity(emailIntent);
            } catch (Exception e) {
                appNotFoundText = getString(AppResources.StringIds.toast_app_not_found);

                Toast t = Toast.makeText(getActivity(), appNotFoundText, Toast.LENGTH_LONG);
                t.show();
            }
        } else if (id == AppResources.Id.settings_new_update_data) {

            // Order matters: the event is logged, the flag is set and the API cache is cleared
            // before the sync is created.
            AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getResources().getString(AppResources.StringIds.analytics_category_setting),
                                                         getResources().getString(AppResources.StringIds.analytics_action_click),
                                                         getResources().getString(AppResources.StringIds.analytics_label_update_application_data));

            PreferencesManager.getAppPreferences().enableFlag015();
            FestApiClient.getInstance().clearCache();

            // Not cancelable, so the dialog blocks the screen until the sync's completion listener
            // resets ModelManager and dismisses it.
            final ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setTitle(getString(AppResources.StringIds.settings_updating_data));
            dialog.setMessage(getString(AppResources.StringIds.settings_getting_data));
            dialog.setCancelable(false);
            dialog.show();

            new PackageSyncManager(getContext(), new PackageSyncManager.CompletionListener() {
                @Override
                public void onFinished() {
                    ModelManager.reset();
                    dialog.dismiss();
                }
            });
        } else if (id == AppResources.Id.settings_new_reset_update_data) {

            // Confirmation step; only the positive button runs the reset, and the negative one
            // just closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(getString(AppResources.StringIds.settings_reset_user_data));
            builder.setMessage(getString(AppResources.StringIds.settings_reset_data_message));
            builder.setNegativeButton(getString(AppResources.StringIds.general_no), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(getString(AppResources.StringIds.settings_delete_user_data_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    // The overlay stays up until the resync at the end of this handler reports it
                    // has finished.
                    progressBar.setVisibility(View.VISIBLE);

                    AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getResources().getString(AppResources.StringIds.analytics_category_setting),
                                                                 getResources().getString(AppResources.StringIds.analytics_action_click),
                                                                 getResources().getString(AppResources.StringIds.analytics_label_reset_application_data));

                    FestApiClient.getInstance().clearCache();

                    // Logout comes before any data is cleared. The button and toggles are redrawn
                    // right away, which relies on the views looked up in onResume.
                    if (PreferencesManager.getSocialPreferences().isFacebookLoggedIn()) {
                        FacebookFragment.logOut();
                        updateFacebookLoginButton();

                        refreshShareToggles();
                    }

                    // For a Twitter login only TwitterFragment.syncSession is called here.
                    if (PreferencesManager.getSocialPreferences().isTwitterLoggedIn()) {
                        TwitterFragment.syncSession();
                    }

                    PreferencesManager.getAppPreferences().enableFlag015();

                    //Reset ModelManager
                    ModelManager.reset();

                    //Reset regular database
                    DatabaseProvider.getActiveDatabase().clear();
                    // + proximity database
                    if (PreferencesManager.getAppPreferences().getResBoolean(AppResources.Bool.AP_PROXIMITY_FRAMEWORK_ENABLED)) {
                        // The proximity store is cleared only when the proximity framework flag is
                        // on; the main database is always cleared.
                        DatabaseProvider.getProximityDatabase().clear();
                    }

                    //delete map updates
                    MapConfiguration.resetUpdates(getActivity());

                    // A fresh sync refills the cleared data. The overlay is hidden only while the
                    // fragment still has an activity, because the listener can run after the user
                    // has left the screen.
                    new PackageSyncManager(getContext(), new PackageSyncManager.CompletionListener() {
                        @Override
                        public void onFinished() {
                            if (getActivity() != null) {
                                progressBar.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            });

            AlertDialog loadingScreenDialog = builder.create();
            loadingScreenDialog.show();
        } else if (id == AppResources.Id.settings_new_reset_map_data) {
            // Same confirmation pattern as the data reset, but only the map updates are removed
            // and no resync follows.
            AlertDialog.Builder mapDataBuilder = new AlertDialog.Builder(getActivity());

            mapDataBuilder.setTitle(getString(AppResources.StringIds.settings_reset_map));
            mapDataBuilder.setMessage(getString(AppResources.StringIds.settings_delete_map_data_check));
            mapDataBuilder.setNegativeButton(getString(AppResources.StringIds.general_no), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });
            mapDataBuilder.setPositiveButton(getString(AppResources.StringIds.settings_delete_map_data_confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, final int which) {
                    AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getResources().getString(AppResources.StringIds.analytics_category_setting),
                                                                 getResources().getString(AppResources.StringIds.analytics_action_click),
                                                                 getResources().getString(AppResources.StringIds.analytics_label_reset_map));
                    MapConfiguration.resetUpdates(getActivity());
                }
            });

            AlertDialog mapDataDialog = mapDataBuilder.create();
            mapDataDialog.show();
        } else if (id == AppResources.Id.settings_new_twitter_login) {
            handleTwitterLogin();

        } else if (id == AppResources.Id.settings_new_facebook_custom_login) {
            onClickFacebook();

        } else if (id == AppResources.Id.settings_new_parking_map_toggle) {
            // selectedMapId is captured now and compared later, inside the dialog callback, as the
            // access code.
            final MapPreferences mapPreferences = PreferencesManager.getMapPreferences();
            final String selectedMapId = mapPreferences.getSelectedMapId();

            // With pins hidden, the overlay toggles at once and no code is asked for; with pins
            // visible, a code dialog comes first.
            if (!mapPreferences.isPinsVisible()){
                mapPreferences.toggleMapOverlay();
                refreshShareToggles();
            }else{
                AlertDialog.Builder parkingMapBuilder = new AlertDialog.Builder(getActivity());
                parkingMapBuilder.setTitle(getString(AppResources.StringIds.settings_enter_code));
                parkingMapBuilder.setMessage(getString(AppResources.StringIds.settings_vendors_only));

                // The password input type masks the typed code on screen.
                final EditText text = new EditText(getActivity());
                text.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
                parkingMapBuilder.setView(text);

                parkingMapBuilder.setPositiveButton(getString(AppResources.StringIds.general_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The code is matched case-insensitively against the selected map id; for
                        // an id of lot-a, typing LOT-A passes. On a match the overlay flips and
                        // pins are hidden, so the next tap takes the no-code branch. A wrong code
                        // just closes the dialog without any message.
                        if (text.getText().toString().equalsIgnoreCase(selectedMapId)){
                            mapPreferences.toggleMapOverlay();
                            mapPreferences.setPinsVisible(false);
                            refreshShareToggles();

                            AlertDialog.Builder okBuilder = new AlertDialog.Builder(getActivity());
                            // These builder calls take resource ids directly, while the dialogs
                            // above pass strings already resolved with getString.
                            okBuilder.setTitle(AppResources.StringIds.settings_authorized);
                            okBuilder.setMessage(AppResources.StringIds.settings_staff_map_enabled);
                            okBuilder.setPositiveButton(AppResources.StringIds.general_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });

                            okBuilder.show();
                        }

                        dialogInterface.dismiss();
                    }
                });

                parkingMapBuilder.setNegativeButton(getString(AppResources.StringIds.general_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                parkingMapBuilder.show();
            }

        } else if (id == AppResources.Id.settings_push_button) {
            // The target activity class is resolved at run time from a class name held in a string
            // resource, and on_site_mode tells it whether proximity is enabled.
            Intent pushIntent = new Intent(getActivity(), ClassFinder.findClass(getActivity(),
                                                                                               getActivity().getString(AppResources.StringIds.launch_push_tag_selection_activity)));
            pushIntent.putExtra("on_site_mode", ProximityManager.isProximityEnabled());
            startActivity(pushIntent);

        } else if (id == AppResources.Id.settings_new_location_share_toggle) {
            // Location sharing needs a Facebook login; without one, the tap starts the Facebook
            // flow and the toggle state stays as it was.
            if (PreferencesManager.getSocialPreferences().isFacebookLoggedIn()) {
                enableLocationSharing();
            } else {
                onClickFacebook();
            }

        } else if (id == AppResources.Id.settings_new_schedule_share_toggle) {
            if (PreferencesManager.getSocialPreferences().isFacebookLoggedIn()) {
                // Inverts the current schedule sharing state and redraws the toggles from the
                // stored values.
                ScheduleSharing.getInstance().setSharing(!ScheduleSharing.getInstance().isSharing());
                refreshShareToggles();
            } else {
                onClickFacebook();
            }

        } else if (id == AppResources.Id.settings_schedule_syncing_button) {
            // Logout clears the logged-in flag, the sync token and the stored web token, then
            // relabels the button. Login opens the schedule sync dialog, and only a result code of
            // 0 relabels the button.
            if (PreferencesManager.getAppPreferences().isScheduleSyncLoggedIn()) {
                // logout
                PreferencesManager.getAppPreferences().setScheduleSyncLoggedIn(false);
                PreferencesManager.getAppPreferences().setScheduleSyncToken("");
                PreferencesManager.getAppPreferences();
                AppPreferences.setStoredWebToken("");
                updateSyncButtonText();
            } else {
                // login
                ScheduleSync.showLoginDialog(getActivity(), new ScheduleSync.SyncCallback() {
                    @Override
                    public void onSyncResult(int code) {
                        if (code == 0) {
                            updateSyncButtonText();
                        }
                    }
                });
            }

        } else if (id == AppResources.Id.settings_spotify_login) {
            // A null token means signed out, so this opens the Spotify login with the configured
            // client id, redirect URI, a token response and four scopes. With a token, it clears
            // the token, disables Spotify and relabels the button instead.
            if (PreferencesManager.getUserPreferences().getSpotifyToken() == null) {
                String spotifyClientId = PreferencesManager.getAppPreferences().getSpotifyClientId();
                String spotifyCallbackUrl = PreferencesManager.getAppPreferences().getSpotifyRedirectUri();

                AuthorizationRequest spotifyRequest = new AuthorizationRequest.Builder(spotifyClientId, AuthorizationResponse.Type.TOKEN,
                                                                                         spotifyCallbackUrl).setScopes(new String[] { "user-read-private",
                                                                                                                                      "playlist-read-private", "streaming", "user-read-email" }).build();
                AuthorizationClient.openLoginActivity(getActivity(), 1337, spotifyRequest);
            } else {
                PreferencesManager.getUserPreferences().setSpotifyToken(null);
                PreferencesManager.getUserPreferences().setSpotifyEnabled(false);

                updateSpotifyButton();
            }

        } else if (id == AppResources.Id.settings_tempature_button) {

            // Maps the stored flag to a list index: false gives 0 for Fahrenheit and true gives 1
            // for Celsius, matching the order of ranges below.
            int currentValue = PreferencesManager.getGlobalPreferences().isShowCelsius() ? 1 : 0;

            final CharSequence[] ranges = new CharSequence[] { getResources().getString(AppResources.StringIds.weather_farenheit),
                    getResources().getString(AppResources.StringIds.weather_celsius) };
            AlertDialog.Builder adb = new AlertDialog.Builder(getContext());
            // The positive button has a null listener, so it only closes the dialog; the choice is
            // saved as soon as a row is tapped, and cancelling keeps whatever was last tapped.
            adb.setTitle(AppResources.StringIds.weather_metric).setPositiveButton(AppResources.StringIds.general_ok, null).setCancelable(true).setSingleChoiceItems(ranges,
                                                                                                                                                                   currentValue,
                                                                                                                                                                   new DialogInterface.OnClickListener() {

                                                                                                                                                                       @Override
                                                                                                                                                                       public void onClick(final DialogInterface dialog,
                                                                                                                                                                                           final int index) {
                                                                                                                                                                           // Index 0 is the first entry, Fahrenheit; any other
                                                                                                                                                                           // index stores Celsius.
                                                                                                                                                                           if (index == 0) {
                                                                                                                                                                               PreferencesManager.getGlobalPreferences().setShowCelsius(false);
                                                                                                                                                                           } else {
                                                                                                                                                                               PreferencesManager.getGlobalPreferences().setShowCelsius(true);
                                                                                                                                                                           }
                                                                                                                                                                       }

                                                                                                                                                                   });

            AlertDialog dialog = adb.create();
            dialog.show();

        } else if (id == AppResources.Id.settings_app_survey) {

            String surveyRootUrl = PreferencesManager.getGlobalPreferences().getSurveyUrl();
            String surveyIndexAppender = String.valueOf(PreferencesManager.getAppPreferences().index);
            // This is plain concatenation with no separator added. For example, root "R/" and
            // index 7 give "R/7", so the root must carry any needed separator.
            String surveyUrl = surveyRootUrl + surveyIndexAppender;
            // The survey opens in the app's own WebActivity; the null passes nothing for the
            // intent's last parameter.
            startActivity(WebActivity.createIntent(getActivity(), surveyUrl, null));

        } else {
            super.onClick(v);
        }
    }

    /**
     * Runs each time the screen returns, so labels, visibility and toggles are recomputed from
     * preferences, including after a login activity returns here.
     */
    @Override
    public void onResume() {
        super.onResume();

        // getView() is set here because the view is created before onResume.
        twitterButton = (Button) getView().findViewById(AppResources.Id.settings_new_twitter_login);
        facebookButton = (Button) getView().findViewById(AppResources.Id.settings_new_facebook_custom_login);
        facebookCustomLayout = getView().findViewById(AppResources.Id.settings_new_facebook_custom);

        spotifyButton = (Button) getView().findViewById(AppResources.Id.settings_spotify_login);

        updateFacebookCustomButton();
        updateFacebookLoginButton();
        // Refreshes the static email for the current profile; the fetch is asynchronous, so the
        // long-press check only sees the value after its callback.
        fetchFacebookEmail(Profile.getCurrentProfile());
        updateTwitterLoginButton();
        updateSpotifyButton();

        // A missing argument gives -1, which matches none of the cases below. 0 closes the
        // activity; 1 closes it if Facebook is already logged in and otherwise runs
        // onClickFacebook; 2 does the same for Twitter with handleTwitterLogin; 3 closes it if
        // Facebook is logged out and otherwise runs onClickFacebook.
        autoLoginType = BundleUtils.getOrDefault("AUTO_LOGIN_TYPE", Integer.valueOf(-1), getArguments()).intValue();

        // finish() only asks the activity to close; the rest of this method still runs.
        if (autoLoginType == 1 && PreferencesManager.getSocialPreferences().isFacebookLoggedIn()) {
            getActivity().finish();
        }

        if (autoLoginType == 2 && PreferencesManager.getSocialPreferences().isTwitterLoggedIn()) {
            getActivity().finish();
        }

        if (autoLoginType == 3 && !PreferencesManager.getSocialPreferences().isFacebookLoggedIn()) {
            getActivity().finish();
        }

        // 0 is also written back below once an auto login starts, so when the screen resumes after
        // that login the activity closes.
        if (autoLoginType == 0) {
            getActivity().finish();
        }

        setActionBarTitle(getString(AppResources.StringIds.settings_account_settings));

        // Identifies what kind of Auto Login Type, then resets back to
        // the normal login type so there aren't duplicates
        if (autoLoginType == 1 || autoLoginType == 3) {
            // Writing 0 before starting the login stops the next onResume from starting it again.
            // Example: launched with 2 while Twitter is logged out, this starts the Twitter login;
            // on return the argument reads 0 and the activity finishes.
            getArguments().putInt("AUTO_LOGIN_TYPE", 0);
            onClickFacebook();
        } else if (autoLoginType == 2) {
            getArguments().putInt("AUTO_LOGIN_TYPE", 0);
            handleTwitterLogin();
        }

        // Each optional row is shown only when its feature reports itself available or its
        // resource flag is set, and is removed from layout with GONE otherwise.
        locationShareLayout = getView().findViewById(AppResources.Id.settings_new_location_share);
        locationShareLayout.setVisibility(LocationSharing.isAvailable() ? View.VISIBLE : View.GONE);
        locationShareToggle = (FestToggle) getView().findViewById(AppResources.Id.settings_new_location_share_toggle);

        scheduleShareLayout = getView().findViewById(AppResources.Id.settings_new_schedule_share);
        scheduleShareLayout.setVisibility(ScheduleSharing.getInstance().isAvailable() ? View.VISIBLE : View.GONE);
        scheduleShareToggle = (FestToggle) getView().findViewById(AppResources.Id.settings_new_schedule_share_toggle);

        parkingMapLayout = getView().findViewById(AppResources.Id.settings_new_parking_map);
        parkingMapLayout.setVisibility(PreferencesManager.getMapPreferences().getResBoolean(AppResources.Bool.MP_MAP_EMPLOYEE_ENABLED) ? View.VISIBLE : View.GONE);
        parkingMapToggle = (FestToggle) getView().findViewById(AppResources.Id.settings_new_parking_map_toggle);

        // Null check because the layout may not contain this row; it is shown only in NOVA sync
        // mode.
        if (scheduleSyncingLayout != null) {
            if (PreferencesManager.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.NOVA) {
                scheduleSyncingLayout.setVisibility(View.VISIBLE);
            } else {
                scheduleSyncingLayout.setVisibility(View.GONE);
            }
        }

        pushLayout = getView().findViewById(AppResources.Id.settings_configure_push);
        // The push row depends on the AP_PUSH_TAGS_ENABLED resource flag.
        pushLayout.setVisibility(PreferencesManager.getAppPreferences().getResBoolean(AppResources.Bool.AP_PUSH_TAGS_ENABLED) ? View.VISIBLE : View.GONE);

        // Without a Facebook login both sharing features are switched off, so the toggles drawn
        // just below show off.
        if (!PreferencesManager.getSocialPreferences().isFacebookLoggedIn()) {
            LocationSharing.setSharing(false);
            ScheduleSharing.getInstance().setSharing(false);
        }

        // Must run after the setSharing calls above so the toggles reflect the state they leave.
        refreshShareToggles();

        updateSyncButtonText();
    }

    /**
     * Sets each toggle from its stored state rather than from the tap itself, so a click that
     * needed a login or permission ends with the toggle matching what is actually stored. It needs
     * the toggles looked up in onResume.
     */
    final void refreshShareToggles() {
        locationShareToggle.setChecked(LocationSharing.isSharing());
        scheduleShareToggle.setChecked(ScheduleSharing.getInstance().isSharing());
        parkingMapToggle.setChecked(PreferencesManager.getMapPreferences().isMapOverlayEnabled());
    }

    /**
     * Chooses the log-out or log-in label from the stored schedule-sync flag; when the button is
     * absent from the layout it does nothing.
     */
    public final void updateSyncButtonText() {
        if (scheduleSyncingButton != null) {
            if (PreferencesManager.getAppPreferences().isScheduleSyncLoggedIn()) {
                scheduleSyncingButton.setText(getString(AppResources.StringIds.general_log_out));
            } else {
                scheduleSyncingButton.setText(getString(AppResources.StringIds.general_log_in));
            }
        }
    }

    /**
     * With location permission it flips sharing and redraws. Without it, it asks for fine location
     * with request code 123, and onRequestPermissionsResult calls this method again on a grant,
     * which then takes the first branch.
     */
    private void enableLocationSharing() {
        if (PermissionUtils.hasLocationPermission(getActivity())) {
            LocationSharing.toggleSharing();
            refreshShareToggles();
        } else if (!PermissionUtils.hasLocationPermission(getActivity())) {
            requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 123);
        }
    }

    /**
     * Checks the network first and shows the no-network dialog if there is none. Logged in:
     * records a disable event, then asks for confirmation, so the event is logged even if the user
     * picks No; Yes runs TwitterFragment.syncSession and relabels. Logged out: records an enable
     * event and starts twitterFragment.login, relabelling only on success.
     */
    private void handleTwitterLogin() {
        if (!ApplicationUtils.isNetworkConnected(getActivity())) {

            ApplicationUtils.showNoNetworkDialog(getActivity());
        } else {
            if (PreferencesManager.getSocialPreferences().isTwitterLoggedIn()) {

                AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getResources().getString(AppResources.StringIds.analytics_category_setting),
                                                             getResources().getString(AppResources.StringIds.analytics_action_disable),
                                                             getResources().getString(AppResources.StringIds.analytics_label_twitter));
                twitterDialogTitle = getString(AppResources.StringIds.activity_social_twitter_refresh_title);
                twitterDialogMessage = getString(AppResources.StringIds.social_twitter_logout);
                twitterYesLabel = getString(AppResources.StringIds.social_yes);
                twitterNoLabel = getString(AppResources.StringIds.social_no);

                new AlertDialog.Builder(getActivity()).setTitle(twitterDialogTitle).setMessage(twitterDialogMessage).setNegativeButton(twitterNoLabel, null)
                        .setPositiveButton(twitterYesLabel, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int which) {
                                TwitterFragment.syncSession();
                                updateTwitterLoginButton();
                            }
                        }).show();
            } else {
                AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getResources().getString(AppResources.StringIds.analytics_category_setting),
                                                             getResources().getString(AppResources.StringIds.analytics_action_enable),
                                                             getResources().getString(AppResources.StringIds.analytics_label_twitter));
                twitterFragment.login(getActivity(), new TwitterFragment.LoginCallback() {
                    @Override
                    public void onLoginSuccess() {
                        updateTwitterLoginButton();
                    }

                    @Override
                    public void onLoginFailure() {
                    }
                });

            }
        }
    }

    /**
     * The analytics label is chosen from the stored login flag, but the action depends on the
     * Facebook SDK's current access token: with no token it starts facebookFragment.login;
     * otherwise it clears the static email, so the long-press check stops matching, logs out and
     * relabels.
     */
    public void onClickFacebook() {

        String facebookManageLabel;

        if (PreferencesManager.getSocialPreferences().isFacebookLoggedIn()) {
            facebookManageLabel = getResources().getString(AppResources.StringIds.analytics_action_disable);
        } else {
            facebookManageLabel = getResources().getString(AppResources.StringIds.analytics_action_enable);

        }

        AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getResources().getString(AppResources.StringIds.analytics_category_setting),
                                                     facebookManageLabel, getResources().getString(AppResources.StringIds.analytics_label_facebook));

        if (AccessToken.getCurrentAccessToken() == null) {
            facebookFragment.login();
        } else {
            facebookEmail = null;
            FacebookFragment.logOut();
            updateFacebookLoginButton();
        }

        new StringBuilder("is facebook logged in: ").append(PreferencesManager.getSocialPreferences().isFacebookLoggedIn());

    }

    /**
     * The custom Facebook row shows only when a Facebook app id is set and
     * SP_FACEBOOK_CUSTOM_BTN_ENABLED is on; a null or empty id hides it whatever the flag says.
     */
    private void updateFacebookCustomButton() {
        String facebookId = PreferencesManager.getSocialPreferences().getFacebookAppId();
        if (facebookId == null || facebookId.isEmpty()) {
            facebookCustomLayout.setVisibility(View.GONE);
        } else {
            if (PreferencesManager.getSocialPreferences().getResBoolean(AppResources.Bool.SP_FACEBOOK_CUSTOM_BTN_ENABLED)) {
                facebookCustomLayout.setVisibility(View.VISIBLE);
            } else {
                facebookCustomLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Besides the label, the logged-out branch wipes the stored Facebook data, disables Facebook
     * and nulls the user id, so every redraw while logged out also clears those preferences.
     */
    final void updateFacebookLoginButton() {
        updateFacebookCustomButton();

        String loginString = getString(AppResources.StringIds.settings_log_in_btn);
        String logoutString = getString(AppResources.StringIds.settings_log_out_btn);

        if (PreferencesManager.getSocialPreferences().isFacebookLoggedIn()) {
            facebookButton.setText(logoutString);

        } else {
            facebookButton.setText(loginString);
            PreferencesManager.getGlobalPreferences().clearFacebookData();
            PreferencesManager.getAppPreferences().setFacebookEnabled(false);
            PreferencesManager.getUserPreferences().setFacebookUserId(null);
        }

        updateFacebookCustomButton();
    }

    /**
     * Guarded by getActivity() because it runs from login and dialog callbacks that can arrive
     * after the fragment has detached, when getString would throw.
     */
    private void updateTwitterLoginButton() {
        if (getActivity() != null) {
            String loginString = getString(AppResources.StringIds.settings_log_in_btn);
            String logoutString = getString(AppResources.StringIds.settings_log_out_btn);

            if (PreferencesManager.getSocialPreferences().isTwitterLoggedIn()) {
                twitterButton.setText(logoutString);
            } else {
                twitterButton.setText(loginString);
            }
        }
    }

    /**
     * A non-null Spotify token counts as signed in; the onClick Spotify branch and onResume both
     * call this to keep the label in step with that token.
     */
    public final void updateSpotifyButton() {
        String loginString = getString(AppResources.StringIds.settings_log_in_btn);
        String logoutString = getString(AppResources.StringIds.settings_log_out_btn);

        if (PreferencesManager.getUserPreferences().getSpotifyToken() != null) {
            spotifyButton.setText(logoutString);
        } else {
            spotifyButton.setText(loginString);
        }
    }

    /**
     * Results go to the Twitter auth client only when the request code is that client's own; every
     * result is passed to super first.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        TwitterLoginButton loginButton = twitterLoginButton;

        loginButton.getTwitterAuthClient();
        if (requestCode == loginButton.getTwitterAuthClient().getRequestCode()) {
            loginButton.getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 123 matches the code used in enableLocationSharing. A grant calls that method again so
     * sharing turns on without a second tap; an empty result array, as when the request is
     * interrupted, is treated as a denial and shows the toast.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        switch (requestCode) {
            case 123: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    enableLocationSharing();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }
}
