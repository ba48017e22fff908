/*
 * Two-way sync of the user's scheduled event IDs with a remote server. showLoginDialog stores
 * credentials in preferences and hands off to showSyncProgress, which shows a blocking spinner,
 * runs startSync and turns the numeric result into a follow-up dialog; syncSchedule runs the same
 * sync with no UI. Each sync runs a SyncTask on a background thread. The task diffs the local
 * schedule against the last synced snapshot and posts the diff. On success it replaces the local
 * schedule with the server's list and stores a new snapshot. The static isSyncing flag is set and
 * cleared on the UI thread by the task, and callers check it before starting another sync.
 */
package com.bridania.master.lineup;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.saves.ScheduledEvent;
import com.bridania.master.util.ApplicationUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for handling all syncing.
 * <br>
 * <ul> The only things that need to be done are: </ul>
 * <li> Call "showLoginDialog" anywhere necessary to obtain the sync credentials when needed</li>
 * <li> Call "syncSchedule" anywhere necessary to sync the schedule with the server</li>
 */
public class ScheduleSync {

    // Tag used for logging
    public static String logTag = ScheduleSync.class.getSimpleName();

    // Whether a call to sync is in the process of syncing.
    public static boolean isSyncing = false;

    /**
     * Reads the IDs from the user database on each call. doInBackground calls it several times,
     * before and after it rewrites the schedule, so each call reflects the database at that
     * moment.
     */
    public static List<Long> getScheduledEventIds() {
        return ScheduledEvent.getScheduledIds(DatabaseProvider.getUserDatabase());
    }

    /**
     * Credentials are stored as soon as the login button is pressed, before the server checks
     * them, and they stay stored after a failed sync. The cancel button only closes the dialog and
     * starts no sync.
     */
    public static void showLoginDialog(final Context context, final SyncCallback callback) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.my_schedule_login, null);

        String title = context.getString(R.string.syncapp_login_title_dialog);
        String login = context.getString(R.string.facebook_login_button_dialog);
        String cancel = context.getString(R.string.sync_cancel_button_dialog);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setView(view)
                .setPositiveButton(login, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The fields are looked up through the inflated view because they live in
                        // the dialog's custom layout, not in an activity.
                        EditText usernameBox = (EditText) view.findViewById(R.id.username_box);
                        EditText passwordBox = (EditText) view.findViewById(R.id.password_box);

                        String username = usernameBox.getText().toString();
                        String password = passwordBox.getText().toString();

                        PreferencesManager.getAppPreferences().setSyncUsername(username);
                        PreferencesManager.getAppPreferences().setSyncPassword(password);

                        // Hide keyboard
                        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(usernameBox.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);

                        showSyncProgress(context, callback);
                    }
                }
                ).setNeutralButton(cancel, null)
                .create().show();
    }

    /**
     * The spinner cannot be cancelled, so it stays until the result arrives. Success and network
     * failure are passed on to the caller's callback. An authentication failure is not passed on;
     * instead the dialog offers a retry that reopens the login dialog with the same callback, so
     * the caller hears nothing until a sync ends in success or network failure. If a sync is
     * already running, startSync answers SYNC_FAILED at once, so the spinner closes right away and
     * the network-failure message is shown.
     */
    public static void showSyncProgress(final Context context, final SyncCallback callback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        String title = context.getString(R.string.facebook_title_dialog);
        String message = context.getString(R.string.facebook_message_dialog);

        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();

        startSync(new SyncCallback() {
            @Override
            public void onSyncResult(int responseCode) {
                if (context != null) {
                    progressDialog.dismiss();
                    String ok = context.getString(R.string.sync_ok_button_dialog);
                    String errorTitle = context.getString(R.string.sync_error_title_dialog);
                    String cancel = context.getString(R.string.sync_cancel_button_dialog);
                    String title;
                    String message;
                    String neutralButton;
                    String posButton = null;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);

                    switch (responseCode) {
                        case SyncTask.SYNC_SUCCESS:
                            title = context.getString(R.string.sync_success_title_dialog);
                            message = context.getString(R.string.sync_success_message_dialog);
                            neutralButton = ok;

                            builder.setTitle(title)
                                    .setMessage(message)
                                    .setPositiveButton(neutralButton, null);
                            callback.onSyncResult(SyncTask.SYNC_SUCCESS);
                            break;
                        case SyncTask.SYNC_FAILED:
                            title = errorTitle;
                            message = context.getString(R.string.sync_networkfail_message_dialog);
                            neutralButton = ok;

                            builder.setTitle(title)
                                    .setMessage(message)
                                    .setPositiveButton(neutralButton, null);
                            callback.onSyncResult(SyncTask.SYNC_FAILED);
                            break;
                        case SyncTask.AUTH_FAILED:
                            title = errorTitle;
                            message = context.getString(R.string.sync_authfail_message_dialog);
                            neutralButton = cancel;
                            posButton = context.getString(R.string.sync_try_again_button_dialog);

                            builder.setTitle(title)
                                    .setMessage(message)
                                    .setNeutralButton(neutralButton, null)
                                    .setPositiveButton(posButton, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            showLoginDialog(context, callback);
                                        }
                                    });
                            break;
                        default:
                            // Only the three SyncTask codes are expected here; any other value
                            // reaching this switch throws on the UI thread.
                            throw new IllegalStateException("Unknown return code");
                    }

                    builder.show();
                }
            }
        });
    }

    /**
     * Sync the user's schedule with the server
     * without a callback
     */
    public static void syncSchedule() {
        // This is the only overlap guard for calls without a callback, because startSync only
        // short-circuits when a callback is given.
        if (!isSyncing) {
            startSync(null);
        }
    }

    /**
     * With a callback, a sync already in progress is reported as SYNC_FAILED right away, on the
     * calling thread, and no new task starts. The wrapper passed to SyncTask forwards the result
     * only when a callback was given, so the task itself always holds a non-null listener.
     */
    public static void startSync(final SyncCallback callback) {
        if (isSyncing && callback != null) {
            // Let the callback handle that we are already syncing
            // Notify it that the call was not successful
            // It can handle this as needed
            callback.onSyncResult(SyncTask.SYNC_FAILED);
            return;
        }

        new SyncTask(new SyncCallback() {
            @Override
            public void onSyncResult(int responseCode) {
                if (callback != null) {
                    callback.onSyncResult(responseCode);
                }
            }
        }).execute();
    }

    /**
     * Response codes are ints returned from doInBackground and delivered on the UI thread through
     * onPostExecute; showSyncProgress switches on exactly these three values.
     */
    private final static class SyncTask extends AsyncTask<Object, Object, Integer> {

        // List of all possible Response Codes
        private final static int
                SYNC_SUCCESS = 0,
                SYNC_FAILED = 1,
                AUTH_FAILED = 2;   // Authentication failed - Login will restart

        private SyncCallback callback;

        public SyncTask(SyncCallback callback) {
            super();

            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the UI thread before the background work starts, so a second call made right
            // after execute() already sees the flag.
            isSyncing = true;
        }

        @Override
        protected final Integer doInBackground(Object[] arg0) {
            // Get the sync credentials from the preferences
            String username = PreferencesManager.getAppPreferences().getSyncUsername();
            String password = PreferencesManager.getAppPreferences().getSyncPassword();

            // If no credentials, report an authentication failure
            if (username == null || username.equals("") || password == null || password.equals("")) {
                return AUTH_FAILED;
            }

            JSONObject dataPost = new JSONObject();

            try {
                // The diff compares two ID lists: the snapshot stored after the last successful
                // sync and the current local schedule. For example, snapshot [1, 2, 3] and local
                // [2, 3, 4] give EventsToAdd "4" (local minus snapshot) and EventsToRemove "1"
                // (snapshot minus local).
                List<Long> schedule = ApplicationUtils.parseLongList(PreferencesManager.getAppPreferences().getSyncedScheduleIds());
                List<Long> eventsToAddList = getScheduledEventIds();

                eventsToAddList.removeAll(schedule);

                StringBuilder eventsToAdd = new StringBuilder();
                // Joins the IDs with commas and no trailing separator, so [4, 7] becomes "4,7"; an
                // empty list yields an empty string.
                for (int i = 0; i < eventsToAddList.size(); i++) {
                    eventsToAdd.append(eventsToAddList.get(i).longValue());
                    if (i < eventsToAddList.size() - 1) eventsToAdd.append(",");
                }

                // Re-reads the local IDs instead of reusing eventsToAddList, because removeAll
                // above has already cut that list down.
                schedule.removeAll(getScheduledEventIds());

                StringBuilder eventsToRemove = new StringBuilder();
                for (int i = 0; i < schedule.size(); i++) {
                    eventsToRemove.append(schedule.get(i).longValue());
                    if (i < schedule.size() - 1) eventsToRemove.append(",");
                }
                dataPost.put("Username", username);
                dataPost.put("Password", password);
                dataPost.put("AppId", PreferencesManager.getAppPreferences().appId);
                dataPost.put("ListType", 1);
                dataPost.put("ObjectTypeId", 251);
                dataPost.put("Udid", PreferencesManager.getGlobalPreferences().getUdid());
                dataPost.put("EventsToAdd", eventsToAdd.toString());
                dataPost.put("EventsToRemove", eventsToRemove.toString());
            } catch (JSONException e) {
                // A failure while building the request body reports SYNC_FAILED before any network
                // connection is made.
                return SYNC_FAILED;
            }
            HttpClient client = new DefaultHttpClient(ApplicationUtils.getHttpParams());

            Integer responseCode = SYNC_SUCCESS;
            HttpResponse httpResponse;
            // Create post object
            HttpPost httpPost = new HttpPost(PreferencesManager.getGlobalPreferences().getServerUrl() + "/api/Schedule.svc/sync");

            httpPost.addHeader("Accept", "application/json");

            StringEntity entity = null;

            // If the body cannot be encoded, the exception is ignored and the POST is sent without
            // an entity.
            try {

                String stringToUpload = dataPost.toString();
                entity = new StringEntity(stringToUpload);
                httpPost.setEntity(entity);

            } catch (UnsupportedEncodingException e1) {
            }

            try {
                // Execute request
                httpResponse = client.execute(httpPost);
                //Check status code
                int statusCode = httpResponse.getStatusLine().getStatusCode();
                // Action for success
                if (statusCode == 200) {
                    // On HTTP 200 the server's "UserEvents" array is taken as the full schedule.
                    // Every local scheduled row is deleted first, then each server ID is
                    // scheduled, so local entries the server does not return are dropped.
                    String response = ApplicationUtils.readStreamAsString(httpResponse.getEntity().getContent());
                    JSONObject obj = new JSONObject(response);
                    JSONArray userScheduledArray = obj.getJSONArray("UserEvents");

                    // Remove all locally scheduled events before applying the server's list
                    List<Long> ids = getScheduledEventIds();
                    for (int idIndex = 0; idIndex < ids.size(); idIndex++) {
                        Long eventId = ids.get(idIndex);
                        ScheduledEvent event = new ScheduledEvent(eventId);
                        event.database.delete("ScheduledEvents", "EventId=" + event.eventId);
                    }
                    for (int userScheduleIndex = 0; userScheduleIndex < userScheduledArray.length(); userScheduleIndex++) {

                        long id = userScheduledArray.getLong(userScheduleIndex);
                        (new ScheduledEvent(id)).schedule();
                    }
                    // The new snapshot is read back from the database after the server list is
                    // applied, so the next sync diffs against exactly what is now stored locally.
                    PreferencesManager.getAppPreferences().setSyncLoggedIn(true);
                    String syncedIds = ApplicationUtils.joinIds(getScheduledEventIds());
                    PreferencesManager.getAppPreferences().setSyncedScheduleIds(syncedIds);
                } else {
                    // Action for failure
                    Log.e(logTag, "Error posting event: " + statusCode);
                    // A non-200 body is parsed as JSON. Only a "ResponseMessage" of "Bad Login"
                    // counts as an authentication failure, and it also clears the logged-in flag;
                    // every other message gives SYNC_FAILED.
                    String response = ApplicationUtils.readStreamAsString(httpResponse.getEntity().getContent());
                    JSONObject obj = new JSONObject(response);
                    String status = obj.getString("ResponseMessage");
                    if (status.equals("Bad Login")) {
                        PreferencesManager.getAppPreferences().setSyncLoggedIn(false);
                        responseCode = AUTH_FAILED;
                    } else {
                        responseCode = SYNC_FAILED;
                    }
                }

            } catch (IOException ioe) {
                // Return failure
                responseCode = SYNC_FAILED;
            } catch (Exception e) {
                // Any other exception also ends as SYNC_FAILED, including unparsable JSON, a
                // missing field or a database error during the rewrite.
                responseCode = SYNC_FAILED;
            } finally {
                // Runs on every path out of the try and releases the connections of this per-sync
                // client.
                client.getConnectionManager().shutdown();
            }

            return responseCode;
        }

        @Override
        protected final void onPostExecute(Integer result) {
            // Cleared before the callback runs, so a callback that starts another sync is not
            // rejected as already syncing.
            isSyncing = false;

            // Notify the caller if there is a call back
            if (callback != null) {
                callback.onSyncResult(result);
            }
        }
    }

    /**
     * Receives one of the SyncTask codes: SYNC_SUCCESS (0), SYNC_FAILED (1) or AUTH_FAILED (2).
     */
    public interface SyncCallback {
        void onSyncResult(int responseCode);
    }

}
