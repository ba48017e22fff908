/*
 * Shows the user's own scheduled events, filtered by event type and sorted by start time, together
 * with schedules shared with the user, and lets the user sync the schedule from the server.
 * onResume requests a "MySchedule" load. merge reads scheduled ids from the user database, builds
 * a LineupData and, as a side effect, stores shared schedules in a field that attach then hands to
 * MyScheduleAdapter, so merge must run before attach. The sync button leads to a credential dialog
 * run by LoginSyncTask, or to a sync dialog whose Facebook choice runs SyncUserEventsTask or first
 * starts a Facebook login. Both tasks fetch event ids as JSON, schedule each locally and request a
 * reload; syncInProgress lets only one LoginSyncTask show progress at a time.
 */
package com.bridania.master.lineup.schedule.v2;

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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.saves.ScheduledEvent;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.DaySeparatorAdapter;
import com.bridania.master.lineup.event.EventTimeRenderer;
import com.bridania.master.lineup.event.LineupData;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.schedule.LineupClickListener;
import com.bridania.master.lineup.schedule.MyScheduleAdapter;
import com.bridania.master.model.Event;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.SocialPreferences;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleSharing;
import com.bridania.master.util.ApplicationUtils;
import com.facebook.Profile;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyScheduleSharingFragment extends BaseListFragment implements Cacheable.CacheEntry, FacebookFragment.LoginCallback {

    private static final String TAG = MyScheduleSharingFragment.class.getSimpleName();

    private ProgressDialog progressDialog;

    /**
     * Set by the LoginSyncTask that shows the progress dialog and cleared in its onPostExecute; a
     * task started while it is true shows nothing and returns 0 from the background step.
     */
    protected boolean syncInProgress = false;

    /**
     * When null, getFacebookId falls back to the current Facebook profile.
     */
    protected String facebookId;

    private MyScheduleAdapter adapter;

    /**
     * Filled by merge only when the GP_SHARING_SCHEDULE_ENABLED resource flag is on; otherwise it
     * keeps its earlier value, null at first, and attach passes that to the adapter.
     */
    protected List<Schedule> schedules;

    private EventTypeFilteringManager filterManager;

    /**
     * Obtained from the host when the fragment attaches; the empty-state image uses it to open the
     * lineup.
     */
    private LineupClickListener lineupHost;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        lineupHost = getCallback(LineupClickListener.class);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.my_schedule_sharing_new, group, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Requires fragment arguments; the filter built here is used by merge and passed on to the
        // artist detail screen.
        long[] eventTypeIds = getArguments().getLongArray("event_type_filter_ids");
        String filterType = getArguments().getString("event_filter_type");
        filterManager = new EventTypeFilteringManager(eventTypeIds, filterType);

        new StringBuilder("MyScheduleSharingFragment - onCreate - event type:").append(filterManager.idsAsString());

        // The sync button is hidden when the sync mode is NONE and shown for every other mode.
        final int visibility = PreferencesManager.getGlobalPreferences().getSyncMode() == GlobalPreferences.SyncMode.NONE ? View.GONE : View.VISIBLE;
        view.findViewById(AppResources.Id.schedule_sharing_sync_btn).setVisibility(visibility);

        setClickListeners(AppResources.Id.my_schedule_me_empty_img, AppResources.Id.schedule_sharing_sync_btn);

        progressDialog = new ProgressDialog(getActivity());

        setHasOptionsMenu(true);
    }

    public void onResume() {
        super.onResume();

        PreferencesManager.getSocialPreferences();
        if (!SocialPreferences.isFacebookLoggedIn()) {
            // A logged-out user has sharing forced off on each resume; nothing here turns it back
            // on.
            ScheduleSharing.setSharingEnabled(false);
        }

        ModelManager.getInstance().requestLoad("MySchedule", this);
    }

    @Override
    public final void onListItemClick(ListView parent, View view, int position, long id) {
        // Rows whose id is -1 are ignored, so a click only opens a detail screen for rows backed
        // by an event id.
        if (id == -1) return;

        long afId;
        // If the event cannot be loaded, the error is logged and the click does nothing.
        try {
            Event event = (Event) ModelManager.getInstance().getModel(Model.ModelType.EVENT, id, true);
            afId = event.getArtistId();
        } catch (Exception ex) {
            Log.e(TAG, "Null model returned", ex);
            return;
        }

        // The detail screen gets the artist id, the event id and the current filter, so it can
        // keep the same type filter.
        Intent intent = ArtistDetailActivity.buildIntent(getActivity(),
                afId,
                id,
                filterManager.eventIds,
                filterManager.filterType.name());

        startActivity(intent);
    }

    public void onClick(View view) {
        final int id = view.getId();
        if (id == AppResources.Id.my_schedule_me_empty_img) {
            lineupHost.onClickLineup();

        } else if (id == AppResources.Id.schedule_sharing_sync_btn) {
            new StringBuilder("Sync Banner clicked. Mode:").append(PreferencesManager.getGlobalPreferences());

            // Offline, an alert is shown and no sync is attempted.
            if (ApplicationUtils.isNetworkConnected(getActivity())) {
                // The credential prompt comes first when the preferences say it should be shown
                // and the resource flag allows it. Otherwise FACEBOOK and DO_STUFF modes both open
                // the sync dialog, and any other mode does nothing.
                if (PreferencesManager.getGlobalPreferences().shouldShowSyncLogin()
                        //Make sure the promo login property is not set to "false"
                        && PreferencesManager.getGlobalPreferences().getResBoolean(AppResources.Bool.GP_LINEUP_SYNC_PROMPT_ENABLED)) {
                    startSyncLogin();
                } else {
                    GlobalPreferences.SyncMode mode = PreferencesManager.getGlobalPreferences().getSyncMode();
                    switch (mode) {
                        case FACEBOOK:
                            showSyncDialog();
                            break;
                        case DO_STUFF:
                            showSyncDialog();
                            break;
                        default:
                            break;
                    }
                }
            } else {
                AlertDialog.Builder builder;
                builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("You must have an internet connection to Sync your schedule.").setNeutralButton("OK", null).create().show();
            }
        } else {
            super.onClick(view);
        }
    }

    /**
     * Each supported mode records through onSyncLoginShown that the prompt was shown before
     * opening the credential dialog; other modes do nothing.
     */
    protected final void startSyncLogin() {
        switch (PreferencesManager.getGlobalPreferences().getSyncMode()) {
            case FACEBOOK:
                PreferencesManager.getGlobalPreferences().onSyncLoginShown();
                showLoginDialog();
                break;

            case DO_STUFF:
                PreferencesManager.getGlobalPreferences().onSyncLoginShown();
                showLoginDialog();
                break;
            default:
                break;
        }
    }

    private void showSyncDialog() {
        String message1 = getString(AppResources.StringIds.schedule_sync_message1);
        String message2 = getString(AppResources.StringIds.schedule_sync_message2);
        String message3 = getString(AppResources.StringIds.schedule_sync_message3);
        String buttonNegative = getString(AppResources.StringIds.facebook);

        String title = PreferencesManager.getGlobalPreferences().getResString(AppResources.StringIds.GP_FESTIVAL_NAME);
        String buttonPositive = PreferencesManager.getGlobalPreferences().getResString(AppResources.StringIds.GP_FESTIVAL_NAME);

        // Three message strings are joined with the festival name: message1, a space, name,
        // message2, a space, name, a space, message3. There is no space between the first name and
        // message2.
        String message = message1 + " " + PreferencesManager.getGlobalPreferences().getResString(AppResources.StringIds.GP_FESTIVAL_NAME) + message2 + " " + PreferencesManager.getGlobalPreferences().getResString(AppResources.StringIds.GP_FESTIVAL_NAME) + " " + message3;

        // The negative button, labelled with the Facebook string, runs the Facebook sync; the
        // positive button, labelled with the festival name, opens the credential login.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(buttonNegative, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        PreferencesManager.getSocialPreferences();
                        // If already logged in, it syncs at once with the device udid and shows a
                        // toast. If not, it adds the Facebook login fragment and registers this
                        // fragment as its listener, so onSuccess starts the sync later.
                        if (SocialPreferences.isFacebookLoggedIn()) {
                            String udid = PreferencesManager.getGlobalPreferences().getUdid();
                            ApplicationUtils.executeTask(new SyncUserEventsTask(), new String[]{udid});
                            String syncText = getString(AppResources.StringIds.toast_facebook_sync);
                            Toast.makeText(getActivity(), syncText, Toast.LENGTH_LONG).show();
                        } else {
                            FacebookFragment.addTo(getFragmentManager());
                            FacebookFragment.setListener(MyScheduleSharingFragment.this);
                        }
                    }
                })
                .setPositiveButton(buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startSyncLogin();
                    }
                }).show();
    }

    private void showLoginDialog() {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        final View loginLayout = inflater.inflate(AppResources.Layout.my_schedule_login, null);

        String title = getString(AppResources.StringIds.syncapp_login_title_dialog);
        String buttonPositive = getString(AppResources.StringIds.facebook_login_button_dialog);
        String buttonNeutral = getString(AppResources.StringIds.sync_cancel_button_dialog);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(title).setView(loginLayout)
                .setPositiveButton(buttonPositive, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are read when the button is tapped. The keyboard is hidden,
                        // and the raw username and password go to LoginSyncTask, which URL-encodes
                        // them itself.
                        EditText editUsername = (EditText) loginLayout.findViewById(AppResources.Id.username_box);
                        EditText editPassword = (EditText) loginLayout.findViewById(AppResources.Id.password_box);
                        String username = editUsername.getText().toString();
                        String password = editPassword.getText().toString();

                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(editUsername.getWindowToken(), 0);
                        ApplicationUtils.executeTask(new LoginSyncTask(getActivity()), new String[]{username, password});
                    }
                })
                .setNeutralButton(buttonNeutral, null).create();

        dialog.show();
    }

    @Override
    public final Cacheable copy() {
        // A copy is built the same way as a merge; the argument to merge is never read.
        return merge(null);
    }

    @Override
    public final Cacheable merge(Cacheable cacheable) {
        // Event details come from the active database, while the list of scheduled ids comes from
        // the user database.
        final Database database = DatabaseProvider.getActiveDatabase();

        ArrayList<Long> schedule = ScheduledEvent.getScheduledIds(DatabaseProvider.getUserDatabase());
        final EventTypeFilteringManager filterManager = this.filterManager;

        LineupData data = new LineupData();

        if (data.events != null) data.events.clear();
        data.events = ApplicationUtils.getEvents(schedule, true);

        // filter the events by the selected types

        List<Event> eventsByType = new ArrayList<Event>();
        // Without filter ids all scheduled events are kept. With ids, only events whose type
        // passes remain; for scheduled events of types A, B and A with only A included, two events
        // remain.
        if (filterManager.hasEventIds()) {
            for (Event event : data.events) {
                if (filterManager.includesEvent(event.getEventTypeId())) {
                    eventsByType.add(event);
                }
            }
            data.events = eventsByType;
        }

        // The artist maps are built after filtering, so they cover only artists of events that are
        // kept.
        data.artistsById = LineupData.mapArtistsById(data.events);
        data.eventsByArtist = LineupData.mapEventsByArtist(data.artistsById, database);
        // Sorts ascending by start time, and Long.compare avoids the overflow that subtracting two
        // longs could cause. With starts 1800 and 1500, the 1500 event comes first.
        Collections.sort(data.events, new Comparator() {
            public int compare(Object obj, Object obj1) {
                Event event = (Event) obj;
                Event event1 = (Event) obj1;
                return Long.compare(event.getStartTime(), event1.getStartTime());
            }
        });

        if (getActivity() != null) {
            // The menu refresh runs through runOnUiThread, and the activity is checked again
            // inside because the fragment may have detached by the time the runnable runs.
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    if (getActivity() != null)
                        getActivity().supportInvalidateOptionsMenu();
                }
            });
        }

        // Sets the schedules field as a side effect that attach depends on.
        if (PreferencesManager.getGlobalPreferences().getResBoolean(AppResources.Bool.GP_SHARING_SCHEDULE_ENABLED)) {
            schedules = ScheduleSharing.getSharedSchedules();
        }

        return data;
    }

    @Override
    public final void attach(Cacheable cacheable) {
        // A detached fragment builds no adapter.
        if (getActivity() == null) return;

        final LineupData lineup = ((LineupData) cacheable);
        if (getActivity() != null) {
            adapter = new MyScheduleAdapter(getActivity(), lineup, schedules);

            // The day separator and time renderer wrap MyScheduleAdapter through SectionedAdapter,
            // in that order.
            final List wrapperAdapters = new ArrayList<>();
            final DaySeparatorAdapter separatorAdapter = new DaySeparatorAdapter(getActivity());
            final EventTimeRenderer timeRenderer = new EventTimeRenderer(getActivity());
            wrapperAdapters.add(separatorAdapter);
            wrapperAdapters.add(timeRenderer);

            if (getActivity() != null) {
                setAdapter(new SectionedAdapter(adapter, wrapperAdapters));
            }
        }
    }

    /**
     * A Facebook login started from the sync dialog syncs the schedule once it succeeds.
     */
    @Override
    public void onSuccess() {
        // Uses the device udid, the same argument the dialog's logged-in path passes.
        ApplicationUtils.executeTask(new SyncUserEventsTask(), new String[]{PreferencesManager.getGlobalPreferences().getUdid()});
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onFailure() {
    }

    /**
     * Returns the explicit id if one is set, otherwise the current Facebook profile's id,
     * otherwise null.
     */
    public final String getFacebookId() {
        if (this.facebookId != null) {
            return this.facebookId;
        } else {
            Profile current = Profile.getCurrentProfile();
            return current != null ? current.getId() : null;
        }
    }

    /**
     * Runs the Facebook-based sync in the background. onPostExecute requests a "MySchedule" reload
     * whether or not the download succeeded.
     */
    private final class SyncUserEventsTask extends AsyncTask<String, Void, Void> {

        @Override
        protected final void onPostExecute(Void result) {
            super.onPostExecute(result);
            ModelManager.getInstance().requestLoad("MySchedule", MyScheduleSharingFragment.this);
        }

        @Override
        protected final Void doInBackground(String... args) {
            return syncUserEvents(args);
        }

        private Void syncUserEvents(String... args) {
            final String fbId = getFacebookId();
            final String udid = args[0];

            // The request carries the Facebook id, the udid passed as the first task argument, and
            // the app id.
            final String url = PreferencesManager.getGlobalPreferences().getApiBaseUrl() + "/api/Schedule.svc/DoStuffSync?fbid=" + fbId + "&udid=" + udid + "&app=" + PreferencesManager.getGlobalPreferences().getAppId();

            InputStream in = ApplicationUtils.downloadStream(url);

            // If the download fails, nothing is scheduled, but the reload in onPostExecute still
            // happens.
            if (in == null) {
                Log.e(TAG, "Download failed");
                return null;
            }

            String jsonString = ApplicationUtils.readStreamAsString(in);
            ApplicationUtils.closeSilently(in);

            // Ids read before a JSON error are kept and still scheduled. For a UserEvents array of
            // [5, 7, "x"], reading the third element throws, and 5 and 7 are scheduled.
            ArrayList<Long> userEvents = new ArrayList<Long>();
            try {
                JSONObject topLevel = new JSONObject(jsonString);
                JSONArray jarray = topLevel.getJSONArray("UserEvents");
                for (int i = 0; i < jarray.length(); i++) {
                    long currVal = jarray.getLong(i);
                    userEvents.add(currVal);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Exception", e);
            }

            for (long curr : userEvents) {
                ScheduledEvent newType = new ScheduledEvent(curr);
                newType.schedule();
            }

            return null;
        }
    }

    /**
     * Background login sync. Its result codes are 0 when another task holds the progress dialog, 1
     * for success, 2 for an auth error, 3 for a network error and 4 for a bad request.
     */
    final class LoginSyncTask extends AsyncTask<String, Void, Integer> {
        /**
         * The dialog is created with the fragment's activity when the task is constructed, so the
         * task must be created while the fragment is attached.
         */
        private final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        private boolean progressShown;

        private String progressTitle;
        private String progressMessage;

        private String successTitle;
        private String successMessage;
        private String okButtonText;

        private String errorTitle;
        private String networkErrorMessage;
        private String badRequestMessage;
        private String authErrorMessage;
        private String cancelButtonText;
        private String retryButtonText;

        private Context context;

        public LoginSyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected final void onPreExecute() {
            super.onPreExecute();

            progressTitle = context.getString(AppResources.StringIds.facebook_title_dialog);
            progressMessage = context.getString(AppResources.StringIds.facebook_message_dialog);

            // Only a task that finds no sync in progress shows the dialog and claims the flag;
            // progressShown tells the background step which case applies.
            if (!syncInProgress) {
                progressShown = true;
                syncInProgress = true;

                progressDialog.setTitle(progressTitle);
                progressDialog.setMessage(progressMessage);
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected final void onPostExecute(Integer result) {
            super.onPostExecute(result);

            // A result of 0 comes from a task that never showed progress, so it leaves the flag
            // and the dialog to the task that did.
            if (result == 0) return;

            syncInProgress = false;
            progressDialog.dismiss();

            // The random suffix gives each completed login sync a load key that differs from the
            // fixed "MySchedule" key and from earlier requests.
            ModelManager.getInstance().requestLoad("MySchedule" + Math.random(), MyScheduleSharingFragment.this);

            successTitle = context.getString(AppResources.StringIds.sync_success_title_dialog);
            successMessage = context.getString(AppResources.StringIds.sync_success_message_dialog);
            okButtonText = context.getString(AppResources.StringIds.sync_ok_button_dialog);

            errorTitle = context.getString(AppResources.StringIds.sync_error_title_dialog);

            networkErrorMessage = context.getString(AppResources.StringIds.sync_networkfail_message_dialog);
            badRequestMessage = context.getString(AppResources.StringIds.sync_badrequest_message_dialog);
            authErrorMessage = context.getString(AppResources.StringIds.sync_authfail_message_dialog);

            cancelButtonText = context.getString(AppResources.StringIds.sync_cancel_button_dialog);
            retryButtonText = context.getString(AppResources.StringIds.sync_try_again_button_dialog);

            // If the fragment has detached, the flag, dialog and reload are already handled and
            // only the result dialog is skipped.
            if (getActivity() == null) return;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // Codes map to dialogs: 1 gives success, 3 a network error, 4 a bad request, and 2 an
            // auth error with a retry button that reopens the login prompt.
            if (result == 1) {
                builder.setTitle(successTitle).setMessage(successMessage).setPositiveButton(okButtonText, null);

            } else if (result == 3) {
                builder.setTitle(errorTitle).setMessage(networkErrorMessage).setPositiveButton(okButtonText, null);

            } else if (result == 4) {
                builder.setTitle(errorTitle).setMessage(badRequestMessage).setPositiveButton(okButtonText, null);

            } else if (result == 2) {
                builder.setTitle(errorTitle).setMessage(authErrorMessage).setNeutralButton(cancelButtonText, null).setPositiveButton(retryButtonText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startSyncLogin();
                    }
                });
            } else {
                // syncWithCredentials only returns 0 to 4, and 0 returns earlier, so this branch
                // is reached only by a new unmapped code.
                throw new IllegalStateException("Unknown return code");
            }

            builder.show();
        }

        @Override
        protected final Integer doInBackground(String... args) {
            return syncWithCredentials(args);
        }

        private Integer syncWithCredentials(String... args) {
            // another sync is already showing progress, just exit
            if (!progressShown) return 0;

            final int SUCCESS = 1;
            final int AUTH_ERROR = 2;
            final int NETWORK_ERROR = 3;
            final int BAD_REQUEST = 4;

            String username;
            String password;
            try {
                // Every Java platform must support UTF-8, so this catch does not fire in practice;
                // if it did, it would be reported as a network error.
                username = URLEncoder.encode(args[0], "UTF-8");
                password = URLEncoder.encode(args[1], "UTF-8");
            } catch (UnsupportedEncodingException e) {
                return NETWORK_ERROR;
            }

            final String url = PreferencesManager.getGlobalPreferences().getApiBaseUrl() + "/api/Schedule.svc/DoStuffSync?username=" + username + "&password=" + password + "&udid=" + PreferencesManager.getGlobalPreferences().getUdid() + "&app=" + PreferencesManager.getGlobalPreferences().getAppId();

            DefaultHttpClient httpClient = new DefaultHttpClient(ApplicationUtils.getHttpParams());
            HttpGet httpGet = new HttpGet(url);
            InputStream content = null;
            String jsonString = null;

            try {
                HttpResponse resp = httpClient.execute(httpGet);
                int respCode = resp.getStatusLine().getStatusCode();
                // Status handling: 401 gives AUTH_ERROR, 400 gives BAD_REQUEST, any other non-200
                // gives NETWORK_ERROR, and 200 goes on to read the body.
                if (respCode == 401) {
                    return AUTH_ERROR;
                } else if (respCode == 400) {
                    return BAD_REQUEST;
                } else if (respCode != 200) {
                    return NETWORK_ERROR;
                }
                // Exceptions are only logged, so content stays null and the code below still runs.
                content = resp.getEntity().getContent();
            } catch (ConnectTimeoutException e) {
                Log.e(TAG, "Connection timeout", e);
            } catch (SocketTimeoutException e) {
                Log.e(TAG, "Data timeout", e);
            } catch (IOException e) {
                Log.e(TAG, "IOException", e);
            } catch (Exception e) {
                Log.e(TAG, "Unknown exception while downloading", e);
            }

            jsonString = ApplicationUtils.readStreamAsString(content);
            if (content != null) ApplicationUtils.closeSilently(content);
            // The connection manager is shut down once the body has been read, whether or not the
            // request succeeded.
            httpClient.getConnectionManager().shutdown();

            try {
                JSONObject topLevel = new JSONObject(jsonString);
                String result = topLevel.getString("Result");
                // Result must be OK or NONE, ignoring case: "ok" passes and "FAIL" returns
                // NETWORK_ERROR before any event is scheduled.
                if (!result.equalsIgnoreCase("OK") && !result.equalsIgnoreCase("NONE")) {
                    return NETWORK_ERROR;
                }

                JSONArray jarray = topLevel.getJSONArray("UserEvents");
                new StringBuilder("Packed data OK. Array size: ").append(jarray.length());
                // Events are scheduled one at a time, so a JSON error partway through leaves the
                // earlier ones scheduled while the task still reports NETWORK_ERROR.
                for (int i = 0; i < jarray.length(); i++) {
                    Long currVal = jarray.getLong(i);
                    ScheduledEvent newType = new ScheduledEvent(currVal);
                    newType.schedule();
                }
            } catch (JSONException e) {
                Log.e(TAG, "JSONException", e);
                return NETWORK_ERROR;
            }
            return SUCCESS;
        }
    }
}
