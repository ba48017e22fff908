/*
 * Talks to the presence web service over HTTP on background tasks, with headers built from
 * settings read at request time. fetchConfigurations GETs the configuration with the stored etag
 * and hands the parsed body to a ConfigCallback. uploadLogs turns rules, reactions and groups into
 * one report body and POSTs it. On success it saves a RecordedRuleObject and notifies the static
 * listener; on failure it writes the body to a "failed_presence_logs_" file, which
 * resendFailedLogs later reposts and deletes on a 200 reply. ReactionFetchTask PUTs to the live
 * message URL for one reaction and reports the parsed reply or its absence.
 */
package com.bridania.master.proximity.network;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.developer.RecordedRuleObject;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.ProximityModel;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.AppInfo;
import com.bridania.master.util.ApplicationUtils;

import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProximityNetwork {

    private final static String logTag = ProximityNetwork.class.getSimpleName();
    /**
     * These values are read from the settings on every request, so a new presence endpoint,
     * exposition or token (a package update, the test-presence switch) takes effect at once.
     */
    private static long expositionId() { return ApplicationUtils.getPresenceAppId(); }
    private static String authToken() { return ApplicationUtils.getPresenceToken(); }
    private static String baseUrl() { return ApplicationUtils.getApiBaseUrl(); }

    /* service urls */
    private static String configurationsUrl() { return baseUrl() + "expositions/" + expositionId() + "/configurations"; }
    private static String liveMessagesUrl() { return baseUrl() + "expositions/" + expositionId() + "/live_messages/"; }
    private static String logsUrl() { return baseUrl() + "expositions/" + expositionId() + "/logs"; }

    /**
     * Single shared slot set through setListener and read after each successful log upload.
     */
    private static ProximityListener listener;

    /**
     * The request runs in doInBackground and the callback runs in onPostExecute, so the callback
     * never sees a half-finished request.
     */
    public static void fetchConfigurations(final ConfigCallback callback) {
        ApplicationUtils.executeTask(new AsyncTask() {

            @Override
            protected JSONObject doInBackground(Object... params) {
                return requestConfigurations();
            }

            @Override
            protected void onPostExecute(Object result) {
                JSONObject resultObj = (JSONObject) result;
                super.onPostExecute(resultObj);
                // A null result means either an exception or a status other than 200, so both
                // cases reach onFailure with an empty message and an empty object.
                if (resultObj != null) {
                    callback.onSuccess(resultObj);
                } else {
                    callback.onFailure("", new JSONObject());
                }
            }

            private JSONObject requestConfigurations() {
                JSONObject obj = null;
                new StringBuilder("Requesting configurations for device: ").append(configurationsUrl());
                new StringBuilder("User-Agent: ").append(AppInfo.getUserAgent());

                HttpClient client = new DefaultHttpClient(ApplicationUtils.getHttpParams());
                try {
                    HttpGet get = new HttpGet(configurationsUrl());
                    // Set request header
                    get.addHeader("User-Agent", AppInfo.getUserAgent());
                    get.addHeader("accept", "application/vnd.bridania.presence.v2+json");
                    get.addHeader("Accept-Encoding", "gzip");
                    get.addHeader("Authorization", authToken());
                    // The etag from the last 200 reply is sent back so the server can tell whether
                    // the configuration changed; any non-200 reply leaves obj null.
                    get.addHeader("If-None-Match", PreferencesManager.getAppPreferences().getEtag());

                    HttpResponse response = client.execute(get);

                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode == HttpStatus.SC_OK) {// Response was good
                        String json = ApplicationUtils.readResponseBody(response);

                        obj = new JSONObject(json);
                        // The etag is stored only once the body has been read and parsed.
                        if (response.containsHeader("Etag")) {
                            String etagValue = response.getFirstHeader("Etag").getValue();
                            PreferencesManager.getAppPreferences().setEtag(etagValue);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                return obj;
            }
        }, new Object[0]);
    }

    /**
     * The report body is built on the calling thread before the task starts. Every model in the
     * three lists is serialized with the same location, so the lists must not be null.
     */
    public static void uploadLogs(final String type, final String name,
                                  ArrayList<Rule> rules,
                                  ArrayList<Reaction> reactions,
                                  ArrayList<Group> groups,
                                  Location location,
                                  final ConfigCallback callback) {
        final JSONObject body = new JSONObject();
        JSONArray ruleArray = new JSONArray();
        JSONArray reactionArray = new JSONArray();
        JSONArray groupArray = new JSONArray();

        toJsonArray(ruleArray, rules, location);
        toJsonArray(reactionArray, reactions, location);
        toJsonArray(groupArray, groups, location);

        try {
            body.put("rules", ruleArray);
            body.put("groups", groupArray);
            body.put("reactions", reactionArray);
        } catch (JSONException e) {
            Log.e("Proximity Logs", "Json error", e);
        }

        ApplicationUtils.executeTask(new AsyncTask() {

            @Override
            protected Boolean doInBackground(Object... params) {
                return sendLogs();
            }

            @Override
            protected void onPostExecute(Object result) {
                Boolean resultObj = (Boolean) result;
                super.onPostExecute(resultObj);

                // resultObj comes from sendLogs, which returns only true or false, so unboxing it
                // here does not meet a null.
                if (resultObj) {
                    // With no rules sent, logObject is null. The exception is caught and no
                    // record is saved.
                    JSONObject logObject = extractFirstRule(body);
                    RecordedRuleObject newRule = new RecordedRuleObject();
                    try {
                        // These casts only succeed if toReportJson stored the values as Long. Any
                        // other number type throws, the exception is caught, and no record is saved.
                        long ruleId = (Long) logObject.get("id");
                        long timestamp = (Long) logObject.get("timestamp");
                        newRule.ruleId = ruleId;
                        newRule.name = name;
                        // The type label and name come from the caller's arguments and are not
                        // taken from the uploaded body.
                        newRule.type = RecordedRuleObject.Type.fromLabel(type);
                        newRule.timestamp = timestamp;
                        newRule.save();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    new StringBuilder("newRule: ").append(newRule);

                    // The listener is notified and the callback succeeds even if saving the record
                    // failed above, because that exception is caught inside the try.
                    if (listener != null) {
                        listener.onUpdate();
                    }
                    callback.onSuccess(new JSONObject());
                } else {
                    callback.onFailure("", new JSONObject());
                }

            }

            // An exception or a non-200 reply writes the body to a file for resendFailedLogs
            // and returns false.
            private Boolean sendLogs() {
                // success starts true and is cleared only by a non-200 status; the exception path
                // returns false on its own.
                boolean success = true;

                HttpClient client = new DefaultHttpClient(ApplicationUtils.getHttpParams());
                try {
                    HttpPost post = new HttpPost(logsUrl());

                    post.addHeader("Content-Type", "application/json");
                    post.addHeader("User-Agent", AppInfo.getUserAgent());
                    post.addHeader("accept", "application/vnd.bridania.presence.v2+json");
                    post.addHeader("Accept-Encoding", "gzip");
                    post.addHeader("Authorization", authToken());

                    StringEntity sEntity = toStringEntity(body);
                    post.setEntity(sEntity);
                    new StringBuilder("Posting log object: ").append(body.toString());

                    HttpResponse response = client.execute(post);

                    int statusCode = response.getStatusLine().getStatusCode();
                    if (statusCode != HttpStatus.SC_OK) {
                        success = false;
                        // The "failed_presence_logs" prefix must match the startsWith check in
                        // resendFailedLogs, or saved bodies would never be resent. The millisecond
                        // suffix gives each failed upload its own file.
                        String logFileName = "failed_presence_logs_" + System.currentTimeMillis();
                        ApplicationUtils.writeCacheFile(AppContext.context, logFileName, body.toString());
                    }

                } catch (Exception e) {
                    Log.e("Proximity Logs", "Error posting logs", e);
                    // keep the logs on disk so they can be resent later
                    String logFileName = "failed_presence_logs_" + System.currentTimeMillis();
                    ApplicationUtils.writeCacheFile(AppContext.context, logFileName, body.toString());
                    return false;
                } finally {
                    // The connection manager is shut down on every path, including after the
                    // return in the catch block.
                    client.getConnectionManager().shutdown();
                }

                return success;
            }
        }, new Object[0]); // executeTask(...)
    }

    /**
     * Returns the first element of the "rules" array. For an empty array, getJSONObject(0) throws,
     * and the catch leaves the result null.
     */
    private static JSONObject extractFirstRule(JSONObject object) {
        JSONObject firstRule = null;
        try {
            JSONArray rules = object.getJSONArray("rules");
            firstRule = rules.getJSONObject(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return firstRule;
    }

    /**
     * Run it with a single Reaction whose id picks the live message. onPostExecute calls exactly
     * one of the two listener methods.
     */
    public static final class ReactionFetchTask extends AsyncTask<Reaction, Integer, Reaction> {

        public interface ReactionFetchListener {
            void onNoReaction();
            void onReaction(Reaction reaction);
        }

        private ReactionFetchListener listener;
        public ReactionFetchTask(ReactionFetchListener listener) {
            this.listener = listener;
        }

        @Override
        protected Reaction doInBackground(Reaction... params) {
            return fetchLiveMessage(params);
        }

        @Override
        protected void onPostExecute(Reaction result) {
            super.onPostExecute(result);
            if (result != null) {
                listener.onReaction(result);
            } else {
                listener.onNoReaction();
            }
        }

        private static Reaction fetchLiveMessage(Reaction[] params) {
            Reaction reaction = null;
            HttpClient client = new DefaultHttpClient(ApplicationUtils.getHttpParams());
            try {
                Reaction hasMessage = params[0];
                HttpPut put = new HttpPut(liveMessagesUrl() + hasMessage.id);
                put.addHeader("User-Agent", AppInfo.getUserAgent());
                put.addHeader("accept", "application/vnd.bridania.presence.v2+json");
                put.addHeader("Accept-Encoding", "gzip");
                put.addHeader("Authorization", authToken());
                put.addHeader("Content-Type", "application/json");

                HttpResponse response = client.execute(put);

                // A 204 leaves reaction null. Every other status, not only 200, has its body read
                // and parsed, and a parse failure is caught below, which also yields null.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NO_CONTENT) {
                    // no live message; nothing to parse
                } else {
                    String json = ApplicationUtils.readResponseBody(response);
                    JSONObject jsonObject = new JSONObject(json);
                    reaction = Reaction.fromJson(jsonObject);
                }
            } catch (Exception e) {
                Log.e("Proximity Logs", "Error handling live message request", e);
            } finally {
                client.getConnectionManager().shutdown();
            }
            return reaction;
        }

    }

    /**
     * Appends one toReportJson result per model, in list order, to the given array.
     */
    private static void toJsonArray(JSONArray array, ArrayList<? extends ProximityModel> models, Location location) {
        for (int i = 0; i < models.size(); i++) {
            array.put(models.get(i).toReportJson(location));
        }
    }

    /**
     * Nothing is started when the network is unavailable, so the files remain for a later call.
     */
    public static void resendFailedLogs() {
        if (ApplicationUtils.isNetworkAvailable(AppContext.context)) {
            ApplicationUtils.executeTask(new AsyncTask() {

                @Override
                protected Boolean doInBackground(Object... params) {
                    return resendStoredLogs();
                }

                @Override
                protected void onPostExecute(Object result) {
                    super.onPostExecute((Boolean)result);
                }

                private Boolean resendStoredLogs() {
                    String logFiles[] = AppContext.context.getFilesDir().list();
                    // Each matching file is posted on its own with a fresh client. A file is
                    // deleted only after a 200 reply; any other outcome keeps it for the next
                    // pass.
                    for (String fileName : logFiles) {
                        if (fileName.startsWith("failed_presence_logs")) {
                            try {
                                JSONObject logObject;
                                String log = ApplicationUtils.readCacheFile(AppContext.context, fileName);
                                if (log != null) {
                                    logObject = new JSONObject(log);
                                } else {
                                    // A file that reads as null is skipped, and the pass goes
                                    // on with the next file.
                                    continue;
                                }

                                HttpClient client = new DefaultHttpClient(ApplicationUtils.getHttpParams());
                                try {
                                    HttpPost post = new HttpPost(logsUrl());

                                    post.addHeader("Content-Type", "application/json");
                                    post.addHeader("User-Agent", AppInfo.getUserAgent());
                                    post.addHeader("accept", "application/vnd.bridania.presence.v2+json");
                                    post.addHeader("Accept-Encoding", "gzip");
                                    post.addHeader("Authorization", authToken());

                                    StringEntity sEntity = toStringEntity(logObject);
                                    post.setEntity(sEntity);
                                    new StringBuilder("Posting log object: ").append(logObject.toString());

                                    HttpResponse response = client.execute(post);

                                    int statusCode = response.getStatusLine().getStatusCode();
                                    if (statusCode == HttpStatus.SC_OK) {
                                        AppContext.context.deleteFile(fileName);
                                    } else {
                                        Log.e("Proximity Logs", "Posting logs failed");
                                    }

                                } catch (Exception e) {
                                    Log.e("Proximity Logs", "Error posting logs", e);
                                } finally {
                                    client.getConnectionManager().shutdown();
                                }
                            } catch (Exception e) {
                                Log.e(logTag, "Failed to open presence log file.", e);
                            }
                        }
                    }
                    return false;
                }
            }, new Object[0]);
        }
    }

    /**
     * Serializes the object and encodes it as UTF-8. The result is null only when that charset is
     * reported unsupported.
     */
    private static StringEntity toStringEntity(JSONObject object) {
        StringEntity entity = null;

        try {
            String value = object.toString();
            entity = new StringEntity(value, "UTF-8");
        } catch (UnsupportedCharsetException e) {
            return null;
        }

        return entity;
    }

    /**
     * Both failure calls in this class pass an empty message and an empty JSONObject.
     */
    public interface ConfigCallback {
        void onFailure(String message,JSONObject errorResponse);
        void onSuccess(JSONObject response);
    }

    /**
     * A later call replaces the earlier listener, and passing null turns the upload notification
     * off.
     */
    public static void setListener(ProximityListener listener) {
        ProximityNetwork.listener = listener;
    }

    public interface ProximityListener {
        void onUpdate();
    }

}
