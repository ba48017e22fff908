/*
 * Manages the GCM token and its registration with the backend. getTokenOrRegister returns a stored
 * token valid for the current app version; if there is none it starts RegistrationIntentService,
 * which fetches and stores a token and then calls registerDeviceAsync. With a token it retries
 * pending work: the registrationDevice POST done by registerDevice on a background task, and, when
 * V3 user accounts are enabled and a user is known, the push_device sync through ApiClient. Each
 * step keeps its own pending flag in preferences, set on failure and cleared on success, so later
 * calls retry it.
 */
package com.bridania.master.push.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.api.ApiClient;
import com.bridania.master.model.PushTag;
import com.bridania.master.preferences.GcmPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.UserPreferences;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.AppContext;

import java.io.IOException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushRegistrar {

    /**
     * Returns an empty string when no valid token is stored; the token arrives later through the
     * service.
     */
    public static String getTokenOrRegister(Context paramContext) {
        String str = getStoredToken();
        // Non-empty means a token exists and was stored by this app version.
        if (!str.isEmpty()) {
            if (PreferencesManager.getAppPreferences().isDeviceRegistrationPending())
                registerDeviceAsync();
            if (PreferencesManager.getGlobalPreferences().getBoolean(AppResources.Bool.GP_ENABLE_V3_USER_ACCOUNT)) {
                // The return value is unused; the identifier is read through the static
                // UserPreferences.getUserIdentifier.
                PreferencesManager.getUserPreferences();
                if ((UserPreferences.getUserIdentifier() != null) && PreferencesManager.getGlobalPreferences().isPushDeviceSyncPending())
                    sendDeviceToServer();
            }
            return str;
        } else {
            // The service runs asynchronously, so the caller still receives the empty string.
            paramContext.startService(new Intent(paramContext, RegistrationIntentService.class));
            return str;
        }
    }

    public static String getStoredToken() {
        GcmPreferences prefs = PreferencesManager.getGcmPreferences();
        String str = prefs.getRegistrationId();

        if (str.isEmpty())
            return "";

        // A token stored by another app version is no longer valid
        int storedVersion = prefs.getPreviousAppVersion();
        int appVersion = getAppVersionCode();
        // A stored version of -1 is accepted as matching; for example stored 12 against current 13
        // gives "".
        if ((storedVersion != -1) && (storedVersion != appVersion))
            return "";

        return str;
    }

    private static int getAppVersionCode() {
        try {
            Context context = AppContext.context;
            PackageInfo pkg = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pkg.versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            // Wraps the checked exception so callers need no handler.
            throw new RuntimeException("Could not get package name: " + ex);
        }
    }


    public static void registerDeviceAsync() {
        // The task runs registerDevice and then, with V3 accounts enabled, sendDeviceToServer.
        ApplicationUtils.executeTask(new RegisterAndSyncTask(), new Object[0]);
    }

    /**
     * Does nothing without a user identifier; otherwise sends the raw stored registration id,
     * always marked enabled, for the Android platform.
     */
    public static void sendDeviceToServer() {
        PreferencesManager.getUserPreferences();
        if (UserPreferences.getUserIdentifier() != null) {
            String registrationId = PreferencesManager.getGcmPreferences().getRegistrationId();
            JSONObject data = new JSONObject();
            try {
                JSONObject pushDevice = new JSONObject();
                pushDevice.put("token", registrationId);
                pushDevice.put("enabled", true);
                pushDevice.put("platform", "Android");
                data.put("push_device", pushDevice);
            }catch (Exception ex){
                ex.printStackTrace();
            }

            ApiClient.registerPushDevice(AppContext.context, data, new ApiClient.Callback() {
                @Override
                public final void onSuccess() {
                    // Clearing the flag stops getTokenOrRegister from syncing again.
                    PreferencesManager.getGlobalPreferences().setPushDeviceSyncPending(false);
                }

                @Override
                public final void onFailure() {
                    // Leaves the flag set so the next getTokenOrRegister call retries.
                    PreferencesManager.getGlobalPreferences().setPushDeviceSyncPending(true);
                    Log.e("GCM Push", "Push Device failed to create.");
                }
            });
        }
    }

    /**
     * Blocking network call, so run it off the main thread. It returns true only on HTTP 200,
     * which clears the pending flag. Any other status, or an exception while sending (e.g. the
     * server unreachable), returns false and sets the flag, so getTokenOrRegister retries it.
     */
    static boolean registerDevice() {
        boolean result = true;
        JSONObject data = new JSONObject();
        // Tags of the app whose id is currently in global preferences.
        JSONArray Tags = PushTag.getTagsJson(PreferencesManager.getGlobalPreferences().getInteger(AppResources.IntIds.GP_APP_ID));
        String endpoint = PreferencesManager.getGlobalPreferences().getServerUrl() + "/api/Fest.svc/registrationDevice";

        try {
            data.put("Tags", Tags);
            data.put("Enabled", PreferencesManager.getGlobalPreferences().isPushEnabled());
            // Read through getStoredToken, so this is "" when the stored token belongs to another
            // app version.
            data.put("DeviceToken", getStoredToken());
            data.put("Udid", PreferencesManager.getGlobalPreferences().getUdid());
            data.put("Service", "gcm");
            data.put("AppId", PreferencesManager.getGlobalPreferences().getInteger(AppResources.IntIds.GP_APP_ID));

        } catch (JSONException e) {
            // Failures while building the request return false without changing the pending flag.
            result = false;
            return result;
        }

        HttpClient client = new DefaultHttpClient(ApplicationUtils.getHttpParams());
        HttpPost post = new HttpPost(endpoint);
        post.addHeader("Content-Type", "text/plain");

        try {
            String dataString = data.toString();

            StringEntity dataEntity = new StringEntity(dataString, "UTF-8");

            post.setEntity(dataEntity);

        } catch (UnsupportedCharsetException e) {
            result = false;
            return result;
        }

        try {

            // Only status 200 counts as registered; any other code falls through to set the flag.
            if(client.execute(post).getStatusLine().getStatusCode() == 200){
                PreferencesManager.getAppPreferences().setDeviceRegistrationPending(false);
                return result;
            }
            PreferencesManager.getAppPreferences().setDeviceRegistrationPending(true);

        } catch (IOException e) {
            PreferencesManager.getAppPreferences().setDeviceRegistrationPending(true);
        } catch (Exception e){
            PreferencesManager.getAppPreferences().setDeviceRegistrationPending(true);
        } finally {
            // Runs on every path once the client exists, including the early return on 200.
            client.getConnectionManager().shutdown();
        }
        return false;
    }


    /**
     * Performs registration and the optional user sync off the main thread. Exceptions from either
     * call are caught here, so the task returns the registration result, or false if
     * registerDevice threw.
     */
    private static final class RegisterAndSyncTask
            extends AsyncTask<Object, Object, Object> {


        public RegisterAndSyncTask() {
        }

        @Override
        protected final Object doInBackground(Object... params) {

            boolean result = false;

            try {
                result = registerDevice();

                // sendDeviceToServer also checks for a user identifier itself.
                if (PreferencesManager.getGlobalPreferences().getBoolean(AppResources.Bool.GP_ENABLE_V3_USER_ACCOUNT)) {
                    sendDeviceToServer();
                }
            }catch (Exception e){
                StringBuilder sb = new StringBuilder();
                sb.append("GCM did not register: ");
                sb.append(e.getMessage());
            }

            return result;
        }
    }

    /**
     * Repeats only the backend registration, without the push_device sync, and yields null.
     */
    public static final class DeviceSyncTask
            extends AsyncTask<Object, Object, Object> {


        @Override
        protected final Object doInBackground(Object... params) {

            registerDevice();

            return null;
        }
    }
}
