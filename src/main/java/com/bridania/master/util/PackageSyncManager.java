/*
 * Constructing the manager starts two background tasks: one loads the content package into the
 * model store and then calls a completion listener, and the other fetches per-app tab content
 * files. Packages come from the server through downloadPackage when the device is online. When
 * packages are enabled and the download gives nothing, the initial load falls back to a package
 * JSON bundled in assets. When packages are disabled, the initial load queues LikesUploadTask
 * instead. That task gathers the dirty likes, pin saves, POI favorites and scheduled events into
 * one JSON payload, posts it, and marks exactly those records clean only after a 200 response.
 */
package com.bridania.master.util;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.alerts.AlertReporter;
import com.bridania.master.api.FestApiClient;
import com.bridania.master.api.PackageErrorEmitter;
import com.bridania.master.api.PackageResponseHandler;
import com.bridania.master.content.ContentFetcher;
import com.bridania.master.content.ContentRequest;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.POI;
import com.bridania.master.model.PushTag;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.SocialPreferences;
import com.bridania.master.push.gcm.PushRegistrar;
import com.bridania.master.saves.ArtistLikes;
import com.bridania.master.saves.MapPinSave;
import com.bridania.master.saves.ScheduledEvent;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterSession;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PackageSyncManager {

    static final String TAG = PackageSyncManager.class.getSimpleName();

    /**
     * Together with PACKAGE_JSON_SUFFIX this builds the asset path of a bundled package, for
     * example app id 12 and language "en" give "pkgs/12/en/package.json".
     */
    public static final String PACKAGES_DIR = "pkgs" + File.separator;
    public static final String PACKAGE_JSON_SUFFIX = File.separator + "package.json";

    /**
     * The two tasks are independent, and only InitialPackageTask calls the completion listener, so
     * the listener does not wait for the tab content fetch.
     */
    public PackageSyncManager(Context context, CompletionListener completionListener) {
        ApplicationUtils.executeTask(new InitialPackageTask(context, completionListener));
        ApplicationUtils.executeTask(new TabActivitiesUpdateTask());
    }

    // Downloads the package when online; otherwise the listener receives null
    private static void downloadPackage(Context context, int appId, PackageDataListener listener) {
        if (ApplicationUtils.isNetworkConnected(context)) {
            // The device language is mapped to the server's language code before the request, so
            // the package matches the device locale.
            String language = LanguageUtils.toServerLanguage(LanguageUtils.getDeviceLanguage()).code;
            FestApiClient.getInstance();
            FestApiClient.PackageCallback callback = data -> listener.onDataReceived(data);
            // Errors are routed through PackageErrorEmitter to the same callback as successful
            // responses, so the listener is reached through that callback on either path; what
            // data it gets on error is decided by the emitter.
            FestApiClient.service.downloadPackage("packages", appId, language)
                    .onExceptionResumeNext(new PackageErrorEmitter(callback)).subscribe(new PackageResponseHandler(callback));
        }
        else {
            listener.onDataReceived(null);
        }
    }

    public interface CompletionListener {
        void onFinished();
    }

    /**
     * Runs the startup package load and reports to the CompletionListener from onPostExecute.
     */
    static final class InitialPackageTask extends AsyncTask {
        Context context;
        CompletionListener listener;

        public InitialPackageTask(Context cx, CompletionListener listener) {
            context = cx;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            final ModelManager manager = ModelManager.getInstance();
            // The model store is cleared before the request is made, unlike PackageDownloadTask
            // which clears it only when data arrives; with packages disabled and no data, the
            // store stays empty.
            ModelManager.reset();

            int appId = PreferencesManager.getGlobalPreferences().getAppId();

            PackageDataListener listener = new PackageDataListener() {
                @Override
                public void onDataReceived(String data) {
                    // The app id is read again when data arrives; the outer value was only used to
                    // build the request.
                    int appId = PreferencesManager.getGlobalPreferences().getAppId();
                    // With packages enabled, downloaded data takes precedence and the bundled
                    // asset is the fallback; null and empty strings both count as no data.
                    if (PreferencesManager.getAppPreferences().isPackagesEnabled()) {
                        InputStream jsonPackage = null;
                        if (data != null && !data.isEmpty()) jsonPackage = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
                        else {
                            try {
                                String path = PACKAGES_DIR + appId + File.separator + LanguageUtils.getPreferredLanguageCode() + PACKAGE_JSON_SUFFIX;
                                jsonPackage = AppContext.context.getAssets().open(path);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (jsonPackage != null) {
                            manager.load(jsonPackage, DatabaseProvider.getAppDatabase(appId), false);
                        }
                    } else {
                        if (data != null && !data.isEmpty()) {
                            InputStream jsonPackage = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
                            manager.load(jsonPackage, DatabaseProvider.getAppDatabase(appId), false);
                        }

                        ApplicationUtils.executeTask(new LikesUploadTask());
                    }
                }
            };

            // Offline, downloadPackage calls the listener at once with null, so the fallback load
            // runs on this background thread before doInBackground returns.
            downloadPackage(context, appId, listener);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread after doInBackground returns; whether the package is loaded
            // by then depends on whether the callback ran during downloadPackage, as it does
            // offline.
            listener.onFinished();
        }
    }

    /**
     * Refreshes the package from the server without an asset fallback and without a completion
     * callback.
     */
    public static final class PackageDownloadTask extends AsyncTask {
        public Context context;

        public PackageDownloadTask(Context cx) {
            context = cx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            int appId = PreferencesManager.getGlobalPreferences().getAppId();
            ModelManager modelManager = ModelManager.getInstance();

            PackageDataListener listener = new PackageDataListener() {
                @Override
                public void onDataReceived(String data) {
                    // The reset runs on every callback, including null or empty data, so an
                    // offline refresh ends with the store cleared and nothing loaded.
                    ModelManager.reset();

                    if (data != null && !data.isEmpty()) {
                        InputStream jsonPackage = new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8));
                        modelManager.load(jsonPackage, DatabaseProvider.getAppDatabase(appId), false);
                        // Reporting happens only after a successful load of non-empty data.
                        AlertReporter.report();
                    }
                }
            };

            downloadPackage(context, appId, listener);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {

        }
    }

    /**
     * Fetches every listed file for every tab app id, for example two ids and the list "a,b,c"
     * give six fetch calls.
     */
    private final class TabActivitiesUpdateTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {

            ArrayList<Integer> appIds = PreferencesManager.getGlobalPreferences().getTabActivityIds();

            // The list is split on commas only, so spaces around names are kept as part of the
            // file names.
            List<String> fileNameList = Arrays.asList(PreferencesManager.getGlobalPreferences().getResString(AppResources.StringIds.GP_TAB_ACTIVITIES_LIST).split(","));

            for (int appId : appIds) {
                for (String fileName : fileNameList) {

                    ContentRequest request = new ContentRequest();
                    request.appId = appId;
                    request.fileName = fileName;
                    request.category = "tab_activities";
                    request.language = LanguageUtils.getPreferredLanguageCode();

                    ContentFetcher.fetch(AppContext.context, request);
                }
            }

            return null;
        }
    }

    /**
     * Receives the package JSON text, or null when the device is offline.
     */
    public interface PackageDataListener {
        void onDataReceived(String data);
    }

    public static final class LikesUploadTask extends AsyncTask<Object, Object, Object> {
        /**
         * Static, so it is shared by all instances; it is set when an upload starts and cleared on
         * every return path, including failures.
         */
        private static volatile boolean sending = false;
        /**
         * Built once when the class is initialised, so later changes to the base URL are not seen
         * by this task.
         */
        private static final String POST_URL = PreferencesManager.getGlobalPreferences().getBaseUrl() + "/api/Fest.svc/packet/post/";

        @Override
        protected Object doInBackground(Object[] params) {
            return uploadPayload();
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }

        private static Void uploadPayload() {
            if (sending) {
                //Async task collapse to avoid duplicate uploads
                return null;
            }
            else {
                sending = true;
            }

            JSONObject allPackets = null;

            // These lists record exactly which records went into the payload, so only they are
            // marked clean afterwards; records dirtied during the upload stay dirty for the next
            // run.
            List<ArtistLikes> artistLikeList = new ArrayList<>();
            List<ScheduledEvent> scheduledEventList = new ArrayList<>();
            List<MapPinSave> mapPinSaveList = new ArrayList<>();
            List<POI> poiList = new ArrayList<>();

            // This token may be replaced by the stored push token further down, and the final
            // value is written back to both preference stores before posting.
            String deviceToken = PreferencesManager.getGcmPreferences().getDeviceToken();

            try {
                allPackets = new JSONObject();
                JSONObject likes = new JSONObject();
                JSONObject trys = new JSONObject();
                JSONObject schedule;
                JSONObject userInfo;
                //----------------------------------------------------------------

                String udid = PreferencesManager.getGlobalPreferences().getUdid();

                Profile currentProfile = Profile.getCurrentProfile();
                // Null when there is no Facebook profile; it is only added to the payload when
                // Facebook login is active.
                String userId = currentProfile != null ? currentProfile.getId() : null;

                // The advertising id call blocks and may not run on the main thread; any failure
                // here falls to the generic catch and aborts the upload.
                String gcmId = AdvertisingIdClient.getAdvertisingIdInfo(AppContext.context).getId();

                PreferencesManager.getSocialPreferences();
                final boolean facebookEnabled = SocialPreferences.isFacebookLoggedIn();
                PreferencesManager.getSocialPreferences();
                final boolean twitterEnabled = SocialPreferences.isTwitterLoggedIn();

                JSONObject topLevel = new JSONObject();
                // topLevel carries the app id and device type and later wraps allPackets under
                // "AllPackets".
                topLevel.put("AppId", PreferencesManager.getGlobalPreferences().getAppId());
                topLevel.put("AppDeviceTypeId", PreferencesManager.getGlobalPreferences().getResInt(AppResources.IntIds.GP_APP_DEVICE_TYPE_ID));
                //----------------------------------------------------------------

                JSONArray likeArray = new JSONArray();

                final Database database = DatabaseProvider.getUserDatabase();

                List<Long> ids = com.bridania.master.saves.ArtistLikes.getDirtyIds(database);
                for (long id : ids) {

                    // The record loaded by row id gives the ArtistId, while the second instance
                    // built from that artist id gives IsLike as 1 or 0 and the timestamp.
                    ArtistLikes workingLike = new com.bridania.master.saves.ArtistLikes(id);
                    artistLikeList.add(workingLike);

                    ArtistLikes updated = new com.bridania.master.saves.ArtistLikes(workingLike.artistId);
                    JSONObject like = new JSONObject();
                    like.put("ArtistId", workingLike.artistId);
                    like.put("IsLike", updated.isLiked ? 1 : 0);
                    like.put("PhoneDateUnix", updated.lastUpdated);
                    likeArray.put(like);

                }


                JSONObject brodup = new JSONObject();
                JSONArray pinItemWrapperArray = new JSONArray();

                // POI favorites come from the active database rather than the user database, and
                // they are marked clean against the active database too.
                List<Long> pois = com.bridania.master.model.POI.loadDirtyIds(DatabaseProvider.getActiveDatabase());
                com.bridania.master.modelcore.ModelManager manager = com.bridania.master.modelcore.ModelManager.getInstance();

                for(long id : pois) {
                    com.bridania.master.model.POI poi = new com.bridania.master.model.POI(id);
                    poiList.add(poi);

                    JSONObject wrapper = new JSONObject();
                    // The like state and time are read from the model store's POI, while the POI
                    // built from the id is kept only for the clean-up step.
                    com.bridania.master.model.POI actualPoi = (com.bridania.master.model.POI)manager.get(Model.ModelType.POI, id, false);
                    wrapper.put("IsLike", actualPoi.favorited ? 1 : 0 );
                    wrapper.put("MapPinId", id);
                    wrapper.put("PhoneDateUnix", actualPoi.likedTime);
                    pinItemWrapperArray.put(wrapper);
                }
                brodup.put("LikePackets", pinItemWrapperArray);
                allPackets.put("MapPinLikes", brodup);

                likes.put("LikePackets", likeArray);
                likes.put("Udid", udid);
                // FacebookId is added to likes and tries only when Facebook login is active;
                // schedule packets never carry it.
                if (facebookEnabled) {
                    likes.put("FacebookId", userId);
                }
                allPackets.put("Likes", likes);
                //----------------------------------------------------------------


                JSONArray tryArray = new JSONArray();

                // Tries are gathered only when the my-menu resource flag is on; otherwise an empty
                // TryPackets array is still sent.
                if (PreferencesManager.getAppPreferences().getResBoolean(AppResources.Bool.AP_MY_MENU_ENABLED)) {
                    List<Long> my_menuIDs = com.bridania.master.saves.MapPinSave.getDirtyIds(database);
                    if (my_menuIDs != null) {
                        for (long id : my_menuIDs) {

                            MapPinSave workingPin = new com.bridania.master.saves.MapPinSave(id);
                            mapPinSaveList.add(workingPin);

                            JSONObject mapPinItemTry = new JSONObject();
                            // The pin save's mapPinId is sent under the key MenuItemId.
                            mapPinItemTry.put("MenuItemId", workingPin.mapPinId);
                            mapPinItemTry.put("IsTry", workingPin.isTried ? 1 : 0);
                            mapPinItemTry.put("PhoneDateUnix", workingPin.timestamp);
                            tryArray.put(mapPinItemTry);
                        }
                    }
                }
                trys.put("TryPackets", tryArray);
                trys.put("Udid", udid);
                if (facebookEnabled) {
                    trys.put("FacebookId", userId);
                }
                allPackets.put("MapPinItemTries", trys);
                //----------------------------------------------------------------

                schedule = new JSONObject();
                JSONArray scheduleArray = new JSONArray();

                List<Long> eventIds = com.bridania.master.saves.ScheduledEvent.getDirtyIds(database);
                for (long eventId : eventIds) {

                    ScheduledEvent event = new com.bridania.master.saves.ScheduledEvent(eventId);
                    scheduledEventList.add(event);


                    JSONObject sched = new JSONObject();
                    sched.put("EventId", event.eventId);
                    sched.put("IsScheduled", event.isScheduled ? 1 :0);
                    sched.put("PhoneDateUnix", event.scheduledTime);
                    scheduleArray.put(sched);
                }
                schedule.put("SchedulePackets", scheduleArray);
                schedule.put("Udid", udid);

                allPackets.put("Schedule", schedule);
                //----------------------------------------------------------------

                userInfo = new JSONObject();

                if (facebookEnabled) {
                    JSONObject fb = new JSONObject();
                    fb.put("UserId", userId);
                    // The current Facebook access token is sent next to the user id.
                    fb.put("Token", AccessToken.getCurrentAccessToken().getToken());
                    userInfo.put("Facebook", fb);
                }

                if (twitterEnabled) {
                    JSONObject tw = new JSONObject();
                    TwitterSession currentTwSession = Twitter.getSessionManager().getActiveSession();
                    // The Twitter user id is sent as a string, not a number.
                    tw.put("UserId", String.valueOf(currentTwSession.getUserId()));
                    userInfo.put("Twitter", tw);
                }

                final String spotifyUserId = PreferencesManager.getUserPreferences().getSpotifyUserId();
                // This account block is included only when a user id is stored; its token is read
                // separately.
                if (spotifyUserId != null) {
                    JSONObject spotifyData = new JSONObject();
                    spotifyData.put("UserId", spotifyUserId);
                    spotifyData.put("Token", PreferencesManager.getUserPreferences().getSpotifyToken());
                    userInfo.put("Spotify", spotifyData);
                }

                userInfo.put("Udid", udid);
                allPackets.put("UserInfo", userInfo);
                //----------------------------------------------------------------

                JSONObject userDeviceInfo = new JSONObject();
                JSONObject pushPackets = new JSONObject();
                // Tags are looked up by the app id resource, not by getAppId as used for the
                // top-level AppId.
                JSONArray tagArray = PushTag.getTagsJson(PreferencesManager.getGlobalPreferences().getResInt(AppResources.IntIds.GP_APP_ID));
                // An empty preference token falls back to the token stored by PushRegistrar.
                if (deviceToken.isEmpty()) {
                    deviceToken = PushRegistrar.getStoredToken();
                }
                pushPackets.put("DeviceTypeId", PreferencesManager.getGlobalPreferences().getResInt(AppResources.IntIds.GP_APP_DEVICE_TYPE_ID));
                pushPackets.put("DeviceTokenId", deviceToken);
                pushPackets.put("tags", tagArray);
                // Sent in whole seconds, for example 5999 ms gives 5.
                pushPackets.put("PhoneDateUnix", System.currentTimeMillis() / 1000);
                userDeviceInfo.put("PushPackets", pushPackets);
                userDeviceInfo.put("Udid", udid);
                userDeviceInfo.put("GoogAdId", gcmId);
                // IDFA is always sent as an empty string.
                userDeviceInfo.put("IDFA", "");

                double lat = PreferencesManager.getGlobalPreferences().getLatitude();
                double lng = PreferencesManager.getGlobalPreferences().getLongitude();
                // Location is sent only when both values are nonzero, so a stored position with a
                // zero coordinate is left out.
                if (lat != 0 && lng != 0){
                    userDeviceInfo.put("Latitude", lat);
                    userDeviceInfo.put("Longitude", lng);
                }

                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // Devices without Bluetooth have no default adapter
                boolean isBTOn = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
                userDeviceInfo.put("IsBluetooth", isBTOn);


                allPackets.put("UserDeviceInfo", userDeviceInfo);
                //----------------------------------------------------------------

                topLevel.put("AllPackets", allPackets);

                // After this the posted body is the top-level object, with the per-category
                // packets nested under AllPackets.
                allPackets = topLevel;
            }
            catch (JSONException e) {
                Log.e(TAG, "Failed to create payload", e);
                sending = false;
                return null;
            }
            catch (Exception e) {
                Log.e(TAG, "Unknown exception", e);
                sending = false;
                return null;
            }

            // The token is saved before the post, so a fallback token is kept even if the upload
            // fails.
            PreferencesManager.getGlobalPreferences().setDeviceToken(deviceToken);
            PreferencesManager.getGcmPreferences().setDeviceToken(deviceToken);
            HttpClient httpClient = new DefaultHttpClient(ApplicationUtils.getHttpParams());
            HttpPost postRequest = new HttpPost(POST_URL);

            // The body is JSON text but is labelled text/plain.
            postRequest.addHeader("Content-Type", "text/plain");
            try {
                postRequest.setEntity(new StringEntity(allPackets.toString()));
            }
            catch (UnsupportedEncodingException e) {
                Log.e(TAG, "what kind of encoding are you using???", e);
                httpClient.getConnectionManager().shutdown();
                sending = false;
                return null;
            }

            StatusLine responseStatusLine;
            try {
                HttpResponse response = httpClient.execute(postRequest);
                responseStatusLine = response.getStatusLine();
            }
            catch (IOException e) {
                Log.e(TAG, "Error during post", e);
                sending = false;
                return null;
            }
            catch (Exception e) {
                Log.e(TAG, "Error during post", e);
                sending = false;
                return null;
            }
            finally {
                // The connection manager is shut down on both success and failure, including the
                // early returns in the catch blocks.
                httpClient.getConnectionManager().shutdown();
            }

            // Only status 200 counts as success; any other status keeps every record dirty so it
            // is sent again on the next upload.
            if (responseStatusLine.getStatusCode() != 200) {
                Log.e(TAG, "Response not OK. Status: " + responseStatusLine.toString());
                sending = false;
                return null;
            }

            //Mark likes clean after package has been sent
            for (com.bridania.master.saves.ScheduledEvent e : scheduledEventList) {
                // Each clean-up loop clears the in-memory flag and writes IsDirty=0 to the row
                // keyed by the record's own id.
                e.isDirty = false;
                ContentValues values = new ContentValues();
                values.put("IsDirty", Integer.valueOf(0));
                e.database.update("ScheduledEvents", values, "EventId=" + e.eventId);
            }

            for (com.bridania.master.saves.ArtistLikes l : artistLikeList) {
                // Each like is loaded again by artist id, and that instance's database handle is
                // used for the update.
                final com.bridania.master.saves.ArtistLikes like = new com.bridania.master.saves.ArtistLikes(l.artistId);

                like.isDirty = false;
                ContentValues values = new ContentValues();
                values.put("IsDirty", Integer.valueOf(0));
                like.database.update("ArtistLikes", values, "ArtistId=" + like.artistId);
            }

            for (com.bridania.master.saves.MapPinSave s : mapPinSaveList) {
                s.isDirty = false;
                ContentValues values = new ContentValues();
                values.put("IsDirty", Integer.valueOf(0));
                s.database.update("MapPinSaves", values, "MapPinId=" + s.mapPinId);
            }

            for(com.bridania.master.model.POI p : poiList) {
                p.dirty = false;
                ContentValues values = new ContentValues();
                values.put("IsDirty", Integer.valueOf(0));
                // POI rows are keyed by MapPinId, which is the POI id that was sent.
                DatabaseProvider.getActiveDatabase().update("POI", values, "MapPinId=" + p.id);
            }

            // The flag is cleared only after all rows are marked clean, so a new upload cannot
            // pick up records that are still being cleaned.
            sending = false;
            return null;
        }
    }

}
