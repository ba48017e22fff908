/*
 * Reacts to proximity triggers from beacon, geofence and lisnr rules, and rebuilds monitoring from
 * stored rules. init creates the singleton and fetches configuration: JsonTask parses it, then
 * RefreshTask stops the previous beacon regions and geofences and registers new ones from
 * Rule.getAll. When a rule fires, onRuleTriggered throttles it, advances each group the rule
 * belongs to in or, and or sequence mode, and calls fireReactions for completed groups;
 * fireReactions checks cooldowns, time windows and reaction-group caps before saving news items
 * and posting notifications. The rule, reactions and groups of each trigger are then uploaded with
 * the last known location. The static appContext and googleApiClient are shared by all members, so
 * init must run before the other entry points.
 */
package com.bridania.master.proximity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.util.Log;

import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.database.config.ApplicationConfig;
import com.bridania.master.geofence.GeofenceRemover;
import com.bridania.master.model.NewsItem;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.proximity.manager.beacon.BeaconScanner;
import com.bridania.master.proximity.manager.geofence.GeoNotification;
import com.bridania.master.proximity.manager.geofence.GeofenceManager;
import com.bridania.master.proximity.manager.geofence.GeofenceUtils;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.ProximityModel;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.ReactionsGroups;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.models.TimeWindow;
import com.bridania.master.proximity.network.ProximityNetwork;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.NotificationChannelHelper;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.util.TimeUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * ProximityManager manages monitoring for both Beacons or Geofences
 */
public class ProximityManager implements ProximityListener {

    static final String TAG = ProximityManager.class.getSimpleName();
    
    /**
     * Assigned only by init; getInstance returns null until then, and RefreshTask dereferences it
     * without a check.
     */
    private static ProximityManager instance;
    /**
     * Both managers are built once in the constructor; RefreshTask replaces their region and
     * geofence lists on every refresh.
     */
    private GeofenceManager geofenceManager;
    private BeaconScanner beaconManager;
    private boolean enabled = false;
    /**
     * Set by the constructor and read by getString and showNotification, so those fail before init
     * has run.
     */
    private static Context appContext;
    /**
     * Built lazily by connectGoogleApi and kept for the life of the process; onRuleTriggered
     * reconnects it or builds it if it is still null.
     */
    private static GoogleApiClient googleApiClient;

    // Ensures at least a 500ms gap between firing displays
    private long lastReactionTime;
    /**
     * Collects the reactions fired during the current onRuleTriggered call. It is reset at the
     * start of each call, filled by fireReactions and uploaded at the end. Because it is an
     * instance field, overlapping triggers share it.
     */
    private ArrayList<Reaction> reactions;

    /**
     * The Google client is connected here only when location permission is already granted;
     * otherwise it stays null until onRuleTriggered builds it.
     */
    private ProximityManager(Context context) {
        appContext = context;
        beaconManager = new BeaconScanner(appContext, this);
        geofenceManager = new GeofenceManager(appContext);

        if (PermissionUtils.hasLocationPermission(context)) {
            connectGoogleApi(context);
        }
    }

    /**
     * Returns null until init has created the singleton.
     */
    public static ProximityManager getInstance() {
        return instance;
    }

    @Override
    public void onRuleTriggered(final String ruleId, final boolean entry, int rssi) {

        long now;
        ArrayList<Rule> rules = new ArrayList<>();
        ArrayList<Group> firedGroups = new ArrayList<>();
        ArrayList<Group> locationGroups = new ArrayList<>();
        reactions = new ArrayList<>();

        Location mCurrentLocation;
        String type;
        String label;

        // An unknown id gives null and the call does nothing.
        Rule rule = Rule.findById(Long.valueOf(ruleId));

        if (rule != null) {

            type = rule.type.toString();
            label = rule.name;

            // The new rssi is written only through the save calls below.
            rule.rssi = rssi;

            // Only geo rules are filtered by direction: an entry-mode rule ignores exits and an
            // exit-mode rule ignores entries. For example, a geo rule in exit mode receiving
            // entry=true returns here with no state change. Beacon and lisnr rules skip this
            // check.
            if (rule.type == Rule.Type.geo && ((rule.mode == Rule.Mode.entry && !entry) || (rule.mode == Rule.Mode.exit && entry))) {

                String message = String.format("Rule Mode(%s) does not match entry(%s)", rule.mode.name(), String.valueOf(entry));
                return;

            }

            now = System.currentTimeMillis();

            // Skip the rule if its interval has not passed since the last fire
            if ( (now - rule.timestamp) < rule.loiterInterval) {

                String message = String.format("Rule(%s) interval has not passed since last " +
                        "fire so we will NOT trigger/report the rule", rule.name);

            } else {

                // The new timestamp is persisted only if one of the presence or lisnr saves below
                // runs. If neither preference matches the type, the rule is not saved in this
                // block.
                rule.timestamp = now;

                // Global Presence Check
                if (PreferencesManager.getGlobalPreferences().isPresenceEnabled() &&
                        (type.contains("beacon") || type.contains("geo"))) {
                    ProximityModel.save(rule);
                } else {
                    if (PreferencesManager.getAppPreferences().isLisnrEnabled() &&
                            type.contains("lisnr")) {
                        ProximityModel.save(rule);
                    }
                }

                // rules holds only this rule; the upload below reads rules.get(0) for its type and
                // name.
                rules.add(rule);

                AnalyticsManagerVersion4.trackEventWithLabel(appContext.getApplicationContext(),
                        getString(AppResources.StringIds.analytics_category_proximity),
                        getString(AppResources.StringIds.analytics_action_proximity_rule),
                        String.valueOf(rule.name));

                // Each group that contains the rule keeps its own progress, so a single trigger
                // can complete several groups.
                List<Group> groupsForRule = Group.getGroupsForRule(rule.id);

                for (Group g : groupsForRule) {

                    // An or group completes on any one rule, so its start, finish and
                    // last-reaction times are all set to the same moment. It is not saved in this
                    // branch; it is saved through updateGroupLocations, because it is also added
                    // to locationGroups.
                    if (g.mode == Group.Mode.or) {

                        g.lastReactionTime = System.currentTimeMillis();
                        g.startTime = System.currentTimeMillis();
                        g.finishTime = System.currentTimeMillis();

                        locationGroups.add(g);
                        firedGroups.add(g);

                        fireReactions(g.id, type);

                    } else if (g.mode == Group.Mode.and) {

                        // Checks time interval and resets group if it has expired.
                        // Adds the rule to the group if all the rules have not fired
                        // If this will be the last rule to fire it sends the group to react
                        if ((now - g.lastReactionTime) >= g.interval && g.lastReactionTime != 0) {

                            g.lastReactionTime = System.currentTimeMillis();
                            g.firedRuleIds.clear();
                            g.firedRuleIds.add(rule.id);

                        } else if (g.firedRuleIds.size() == 0) {

                            g.firedRuleIds.add(rule.id);
                            g.lastReactionTime = System.currentTimeMillis();
                            g.startTime = System.currentTimeMillis();

                            locationGroups.add(g);

                        } else if (!g.firedRuleIds.contains(rule.id)) {

                            if (!g.firedRuleIds.contains(rule.id)) {

                                g.firedRuleIds.add(rule.id);

                                // Completion is count-based: in a three-rule group, the third
                                // distinct rule makes firedRuleIds.size() equal ruleIds.size().
                                // Progress is then cleared and the group's reactions fire.
                                if (g.firedRuleIds.size() != g.ruleIds.size()) {

                                    g.lastReactionTime = System.currentTimeMillis();

                                } else {

                                    g.firedRuleIds.clear();
                                    g.lastReactionTime = System.currentTimeMillis();
                                    g.finishTime = System.currentTimeMillis();

                                    firedGroups.add(g);

                                    fireReactions(g.id, type);

                                }

                            }

                        }

                        // The group's progress is kept for the next trigger, whichever step this was.
                        ProximityModel.save(g);

                        // Global Presence Check
                        if (PreferencesManager.getGlobalPreferences().isPresenceEnabled() &&
                                (type.contains("beacon") || type.contains("geo"))) {
                            // The rule is saved again for each and or sequence group, under the
                            // same flag test used above.
                            ProximityModel.save(rule);
                        } else {
                            if (PreferencesManager.getAppPreferences().isLisnrEnabled() &&
                                    type.contains("lisnr")) {
                                ProximityModel.save(rule);
                            }
                        }

                    } else if (g.mode == Group.Mode.sequence) {

                        // Checks time interval and resets group if it has expired.
                        // Adds the rule to the group if all the rules have not fired and it
                        // is apart of the sequence
                        // If this will be the last rule to fire it sends the group to react
                        if ((now - g.lastReactionTime) >= g.interval && g.lastReactionTime != 0) {

                            g.lastReactionTime = System.currentTimeMillis();
                            g.firedRuleIds.clear();
                            g.firedRuleIds.add(rule.id);

                        } else if (g.firedRuleIds.size() == 0) {

                            g.firedRuleIds.add(rule.id);
                            g.lastReactionTime = System.currentTimeMillis();
                            g.startTime = System.currentTimeMillis();

                            locationGroups.add(g);

                        } else if (!g.firedRuleIds.contains(rule.id) && g.hasRule(rule.id)) {

                            if (!g.firedRuleIds.contains(rule.id)) {

                                g.firedRuleIds.add(rule.id);

                                if (g.firedRuleIds.size() != g.ruleIds.size()) {

                                    g.lastReactionTime = System.currentTimeMillis();

                                } else {

                                    g.firedRuleIds.clear();
                                    g.lastReactionTime = System.currentTimeMillis();
                                    g.finishTime = System.currentTimeMillis();

                                    firedGroups.add(g);

                                    fireReactions(g.id, type);
                                }

                            }

                        }

                        // The group's progress is kept for the next trigger, whichever step this was.
                        ProximityModel.save(g);

                        // Global Presence Check
                        if (PreferencesManager.getGlobalPreferences().isPresenceEnabled() &&
                                (type.contains("beacon") || type.contains("geo"))) {
                            ProximityModel.save(rule);
                        } else {
                            if (PreferencesManager.getAppPreferences().isLisnrEnabled() &&
                                    type.contains("lisnr")) {
                                ProximityModel.save(rule);
                            }
                        }

                    }

                }

                // The location is read after all groups are processed. When the client is not yet
                // connected, connect() only starts connecting, so the location stays null for this
                // trigger and for its upload.
                mCurrentLocation = null;

                if (googleApiClient != null) {

                    // Use the last known location when connected, otherwise start connecting
                    if (googleApiClient.isConnected()) {

                        // getLastLocation can return null, in which case the cached latitude and
                        // longitude in global preferences are left unchanged.
                        mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

                        if (mCurrentLocation != null) {

                            double mLat = mCurrentLocation.getLatitude();
                            double mLng = mCurrentLocation.getLongitude();

                            PreferencesManager.getGlobalPreferences().setLatitude(mLat);
                            PreferencesManager.getGlobalPreferences().setLongitude(mLng);

                        }

                    } else {

                        googleApiClient.connect();

                    }

                } else {

                    // A null client means connectGoogleApi has never run, which happens when
                    // permission was missing at construction. Building it now can only help later
                    // triggers.
                    Log.e(TAG, "mGoogleApiClient is null");
                    connectGoogleApi(appContext.getApplicationContext());

                }

                if (locationGroups.size() > 0) {

                    // Groups are saved even when the location is null; only their start
                    // coordinates depend on it.
                    updateGroupLocations(locationGroups, mCurrentLocation);

                }

                // If we have fired rules/reactions/groups lets post them to network
                if (rules.size() > 0 || reactions.size() > 0 || firedGroups.size() > 0) {
                    
                    // The log is labelled with the triggering rule's type and name. Reactions
                    // fetched live may still be arriving, because their task runs asynchronously.
                    ProximityNetwork.uploadLogs(rules.get(0).type.toString(), rules.get(0).name, rules, reactions,
                            firedGroups, mCurrentLocation,  new ProximityNetwork.ConfigCallback() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            Log.e(TAG, "Posted Proximity logs");
                        }

                        @Override
                        public void onFailure(String responseBody, JSONObject errorResponse) {
                            Log.e(TAG, "Error Posting Proximity logs. statusCode=" + -1);

                            Log.e(TAG, "Error response body: " + responseBody);
                            Log.e(TAG, "Error response JSON: " + errorResponse.toString());
                        }
                    });
                }
            }
        }
    }

    private void fireReactions(long groupId, String type) {

        // The same preference checks are repeated for each reaction, so a flag turned off during
        // the 500 ms sleeps below stops the remaining reactions.
        if ((type.contains("beacon") || type.contains("geo")) && !PreferencesManager.getGlobalPreferences().isPresenceEnabled()) {

            return;

        }

        if (type.contains("lisnr") && !PreferencesManager.getAppPreferences().isLisnrEnabled()) {

            return;

        }

        // Reactions are processed one after another in the order the query returns them, each with
        // its own checks.
        List<Reaction> reacts = Reaction.getReactionsForGroup(groupId);

        for (Reaction r : reacts) {

            if ((type.contains("beacon") || type.contains("geo")) && !PreferencesManager.getGlobalPreferences().isPresenceEnabled()) {

                continue;

            }

            if (type.contains("lisnr") && !PreferencesManager.getAppPreferences().isLisnrEnabled()) {

                continue;

            }

            // Blocks the calling thread for 500 ms when the previous reaction was under 500 ms
            // ago, so consecutive displays in one trigger are spaced out. lastReactionTime is
            // refreshed after this check for every reaction.
            if ((System.currentTimeMillis() - lastReactionTime) < 500) {

                lastReactionTime = System.currentTimeMillis();

                try {

                    // The sleep holds up the whole onRuleTriggered call, including any later
                    // groups and the upload.
                    Thread.sleep(500);

                } catch (Exception e) {

                    e.printStackTrace();

                }

            }

            // The spacing time is refreshed before the skip checks below, so a reaction that is
            // then skipped still delays the next one.
            lastReactionTime = System.currentTimeMillis();

            // Content equal to the literal text "null" marks a message with no body. For msglive
            // reactions, the fetched content is checked later in the listener.
            if (r.type == Reaction.Type.message && r.content.equals("null")) {

                String message = String.format("Reaction(%s) has a null message", r.name);
                continue;

            }

            // Reaction types other than message and msglive do nothing further, although they
            // still counted toward the spacing above.
            if (r.type == Reaction.Type.message || r.type == Reaction.Type.msglive) {

                boolean shouldShow = true;

                // Skip the reaction if its interval has not passed since the last fire
                long now = System.currentTimeMillis();

                // For example, timestamp 1000, interval 5000 and now 4000 give 3000 < 5000, so the
                // reaction is skipped and its timestamp is not refreshed.
                if ((now - r.timestamp) < r.interval) {

                    String message = String.format("Reaction(%s) interval has not passed since last " +
                            "fire so we will NOT trigger/report the reaction", r.name);
                    continue;

                }

                // We have to check our timewindows display count and pass if we are within the time range
                // and the display count is less than the max displays.
                List<TimeWindow> activeTimeWindows = TimeWindow.findActive(r.id, now);
                boolean canDisplay = false;

                // Every active window below its cap has its count increased, not just the first
                // one. For example, windows at 0 of 3 and 3 of 3 become 1 and 3, and the reaction
                // may display. These counts are saved even if the reaction group check below then
                // blocks the display.
                for (TimeWindow t : activeTimeWindows) {

                    if (t.displayCount < t.maxDisplays) {

                        canDisplay = true;
                        t.displayCount++;
                        ProximityModel.save(t);

                    } else {

                        String message = String.format("We have reached our max triggers for this timeWindow: %s", String.valueOf(t.id));

                    }

                }

                // When no time window is active for now, the reaction never shows.
                if (!canDisplay) {

                    String message = String.format("We did not find a currently valid TimeWindow for this reaction: %s", r.name);
                    continue;

                }

                // If there is a reactionGroup for this reaction we have to check that as well
                if (r.reactionsGroupId != 0) {

                    ReactionsGroups rg = ReactionsGroups.findById(r.reactionsGroupId);

                    if (rg != null) {

                        boolean canDisplayInterval;

                        int firedCount = rg.firedCount;

                        // maxDisplays 0 blocks the reaction without saving the group. -1 means no
                        // limit, but the count and intervalStart are still updated.
                        if (rg.maxDisplays == 0) {

                            continue;

                        } else if (rg.maxDisplays == -1) {

                            rg.firedCount = firedCount + 1;
                            rg.intervalStart = now;
                            canDisplayInterval = true;

                        } else {

                            // intervalStart moves to now on every display, so the interval is
                            // measured from the latest display rather than from the first one.
                            if (firedCount < rg.maxDisplays) {

                                rg.firedCount = rg.firedCount + 1;
                                rg.intervalStart = now;
                                canDisplayInterval = true;

                            } else {

                                // Once the count reaches the cap, display is allowed again only
                                // after interval seconds have passed since intervalStart; the
                                // count then restarts at 1. For example, with maxDisplays 2,
                                // firedCount 2, interval 60 and a start 70000 ms ago, 70000 >=
                                // 60000, so the count becomes 1 and the reaction shows. With
                                // interval -1, the group stays blocked.
                                long start = rg.intervalStart;

                                if ((rg.interval == -1 || (now - start) < (rg.interval * 1000)) && firedCount < rg.maxDisplays) {

                                    rg.firedCount = firedCount + 1;
                                    rg.intervalStart = now;
                                    canDisplayInterval = true;

                                } else {

                                    if (rg.interval != -1 && (now - start) >= (rg.interval * 1000)) {

                                        rg.intervalStart = now;
                                        rg.firedCount = 1;
                                        canDisplayInterval = true;

                                    } else {

                                        canDisplayInterval = false;
                                    }

                                }

                            }

                        }

                        // The group is saved whether or not this reaction is shown.
                        ProximityModel.save(rg);
                        shouldShow = canDisplayInterval;

                    }

                }

                if (!shouldShow) {

                    continue;

                }

                // The reaction's cooldown restarts only when it is actually shown.
                r.timestamp = now;
                ProximityModel.save(r);

                AnalyticsManagerVersion4.trackEventWithLabel(appContext.getApplicationContext(),
                        getString(AppResources.StringIds.analytics_category_proximity),
                        getString(AppResources.StringIds.analytics_action_proximity_action),
                        String.valueOf(r.content));

                // Build NewsItem
                if (r.type.equals(Reaction.Type.message)) {

                    String message = String.format("Building message for reaction: %s", String.valueOf(r.id));

                    // The id is based on the current server time
                    long newsId = (TimeUtils.getServerTimeSeconds() + r.id);

                    NewsItem item = new NewsItem((int) newsId, r.content, r.richContent, TimeUtils.getServerTimeSeconds(), TimeUtils.getServerTimeSeconds(), PreferencesManager.getAppPreferences().getAppId());

                    // Save the news item locally
                    ModelManager.getInstance();
                    // insertOrUpdate is keyed on NewsId, so a repeated id overwrites the stored
                    // item instead of adding a new one.
                    ModelManager.insertOrUpdate(DatabaseProvider.getActiveDatabase(), "News", "NewsId", item.toContentValues(new ContentValues()));

                    showNotification((int) newsId, r.content, type);
                    reactions.add(r);

                } else if (r.type.equals(Reaction.Type.msglive)) {

                    // Build Live Msg -- Start Task
                    reactions.add(r);

                    if ((type.contains("beacon") || type.contains("geo")) && !PreferencesManager.getGlobalPreferences().isPresenceEnabled()) {

                        continue;

                    }

                    if (type.contains("lisnr") && !PreferencesManager.getAppPreferences().isLisnrEnabled()) {

                        continue;

                    }

                    ProximityNetwork.ReactionFetchTask.ReactionFetchListener listener = new ProximityNetwork.ReactionFetchTask.ReactionFetchListener() {
                        @Override
                        public void onReaction(Reaction reaction) {

                            Log.e(TAG, "Successfully Retrieved LiveMsg");

                            // A null reaction or content equal to "null" produces no news item and
                            // no notification. Here the full long id is passed on; the message
                            // path casts it to int first.
                            if (reaction != null && !reaction.content.equals("null")) {

                                // Build NewsItem
                                long displayTime = TimeUtils.getServerTimeSeconds();
                                long newsId = (displayTime + reaction.id);

                                NewsItem item = new NewsItem(newsId, reaction.content, reaction.richContent,
                                        TimeUtils.getServerTimeSeconds(),
                                        TimeUtils.getServerTimeSeconds(),
                                        PreferencesManager.getAppPreferences().getAppId());

                                // Save the news item locally
                                ModelManager.getInstance();
                                ModelManager.insertOrUpdate(DatabaseProvider.getActiveDatabase(), "News", "NewsId", item.toContentValues(new ContentValues()));

                                showNotification(newsId, reaction.content, type);

                            }

                        }

                        @Override
                        public void onNoReaction() {

                            Log.e(TAG, "Error Retrieving LiveMsg");

                        }
                    };

                    // The fetch runs as a background task with r as its argument; the listener is
                    // called with the result.
                    ApplicationUtils.executeTask(
                            new ProximityNetwork.ReactionFetchTask(listener), r
                    );

                }

            }

        }

    }

    static void showNotification(long folderId, String message, String type) {

        if ((type.contains("beacon") || type.contains("geo")) && !PreferencesManager.getGlobalPreferences().isPresenceEnabled()) {

            return;

        }

        if (type.contains("lisnr") && !PreferencesManager.getAppPreferences().isLisnrEnabled()) {

            return;

        }
        
        Context context = appContext.getApplicationContext();
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The notification title is the display name of the active app's configuration.
        ApplicationConfig applicationConfig = ApplicationConfig.SCHEMA.getByAppId(PreferencesManager.getGlobalPreferences().getActiveAppId());
        String applicationName = applicationConfig.displayName;
        
        NotificationChannelHelper.createChannel(context, "presence", "Presence");

        // The intent to launch when the user clicks the expanded notification
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("OpenNewsItemById", folderId);
        intent.putExtra("showTitle", false);
        intent.putExtra("from_notification", true);
        intent.putExtra("from_proximity_notification", true);

        // FLAG_CANCEL_CURRENT cancels any earlier PendingIntent with the same request code, so a
        // notification that is replaced never keeps stale extras.
        PendingIntent pendIntent = PendingIntent.getActivity(context, (int)folderId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "presence");
        // The content is HTML; fromHtml reduces it to plain text for the notification line.
        String mes = Html.fromHtml(message).toString();

        builder.setSmallIcon(AppResources.Drawable.status_bar_ic).setContentTitle(applicationName).setContentText(mes).setContentIntent(pendIntent);
        Notification notification = builder.build();

        // Set the default notification options
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notificationManager.notify((int) folderId, notification);

        // Tell our UI elements to refresh
        EventBus.getDefault().post(new ProximityEvent());
    }

    public static void init (Context context) {

        if (instance == null) {

            instance = new ProximityManager(context);

        }

        if (instance != null) {

            boolean enabled = PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_PROXIMITY_FRAMEWORK_ENABLED);

            if (enabled) {

                // Attempts to retrieve Proximity config
                appContext.getApplicationContext();
                ProximityNetwork.fetchConfigurations(new ProximityNetwork.ConfigCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {

                        Log.e(TAG, "Retrieved Proximity JSON");
                        JsonTask task = new JsonTask(json, new JsonTask.JsonTaskListener() {
                            @Override
                            public void onFinished() {
                                new RefreshTask().execute();
                            }
                        });
                        task.execute();
                    }

                    @Override
                    public void onFailure(String responseBody, JSONObject errorResponse) {

                        Log.e(TAG, "Error Retrieving Proximity JSON or response was a 304");
                        // Start monitoring for whatever we have stored locally
                        new RefreshTask().execute();
                    }

                });
            }

        }

    }

    public static boolean isProximityEnabled() {
        // Reads the same flag that init uses to decide whether to fetch configuration.
        return PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_PROXIMITY_FRAMEWORK_ENABLED);
    }

    public static void refreshProximity() {

        new RefreshTask().execute();

    }

    /**
     * Every listed group is saved; start coordinates and accuracy are written only when a location
     * is available.
     */
    private static void updateGroupLocations(ArrayList<Group> lGroups, Location mCurrentLocation) {

        for (Group group : lGroups) {
          if (mCurrentLocation != null) {
            group.startGeoLat = mCurrentLocation.getLatitude();
            group.startGeoLon = mCurrentLocation.getLongitude();
            group.startGeoAcc = mCurrentLocation.getAccuracy();
          }

            ProximityModel.save(group);
        }
    }

    private void connectGoogleApi(Context context) {
        // Builds the client only once and then only calls connect when it is not connected.
        // Connection suspension and failure are ignored, so a failed client is simply retried on
        // the next call.
        if (googleApiClient == null) {
            googleApiClient =  new GoogleApiClient.Builder(context)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                        @Override
                        public void onConnected(Bundle bundle) {
                            try {
                                // Exceptions, such as a SecurityException when location permission
                                // has been removed, are caught and logged, so a connection never
                                // crashes on this read.
                                if (LocationServices.FusedLocationApi.getLastLocation(googleApiClient) != null) {
                                    double latitude = LocationServices.FusedLocationApi.getLastLocation(googleApiClient).getLatitude() ;
                                    double longitude = LocationServices.FusedLocationApi.getLastLocation(googleApiClient).getLongitude();

                                    PreferencesManager.getGlobalPreferences().setLatitude(latitude);
                                    PreferencesManager.getGlobalPreferences().setLongitude(longitude);
                                }
                            } catch (Exception e){
                                Log.e(TAG, "Failed to get last location.", e);
                            }
                        }

                        @Override
                        public void onConnectionSuspended(int i) {
                            // Do nothing
                        }
                    })
                    .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                        @Override
                        public void onConnectionFailed(ConnectionResult connectionResult) {
                            // Do nothing
                        }
                    })
                    .build();
        } else {
            googleApiClient.isConnected();
        }

        if (!googleApiClient.isConnected()) {
            googleApiClient.connect();
        }
    }

    /*
    HELPERS
     */

    private static String getString(int stringId) {

        // Depends on appContext, so it works only after init.
        return appContext.getApplicationContext().getResources().getString(stringId);

    }

    /*
    ASYNCTASKS
     */

    /**
     * Task with Runnable Listener for when the json obj has finished parsing
     */
    static final class JsonTask extends AsyncTask {

        public interface JsonTaskListener {
            public void onFinished();
        }

        JSONObject json;
        JsonTaskListener listener;

        public JsonTask(JSONObject json, JsonTaskListener listener) {
            this.json = json;
            this.listener = listener;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // Runs on a worker thread
            ProximityConfigParser.parseConfigurations(json);
            // Dropping the reference lets the parsed JSON be released while the task object is
            // still held.
            json = null;
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread
            listener.onFinished();
        }
    }

    /**
     * Task for starting or stopping proximity monitoring
     */
    final static class RefreshTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] objects) {

            return syncMonitoring();

        }

        @Override
        protected void onPostExecute(Object o) {

        }

        private static Boolean syncMonitoring() {

            if (!PermissionUtils.hasLocationPermission(AppContext.context)) {

                return false;

            } else {

                if (BeaconScanner.isFrameworkEnabled() && ProximityManager.getInstance().beaconManager.isBound()) {
                    BeaconScanner beaconManager = ProximityManager.getInstance().beaconManager;

                    // Attempts to stop all regions from the previous Proximity session config

                    if (beaconManager.isBound()) {
                        try {
                            // A RemoteException stops this loop partway, but the regions list is
                            // reset below in either case.
                            for (Region region : beaconManager.regions) {
                                beaconManager.beaconManager.stopMonitoringBeaconsInRegion(region);
                                beaconManager.beaconManager.stopRangingBeaconsInRegion(region);
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                            Log.e(BeaconScanner.TAG, "Error unregistering all regions");
                        }
                    }

                    // Reset the regions array
                    beaconManager.regions = new ArrayList<>();

                }

                if (GeofenceManager.isGeofenceFrameworkEnabled() && ProximityManager.getInstance().geofenceManager.monitoring) {
                    GeofenceManager geofenceManager = ProximityManager.getInstance().geofenceManager;

                    // Attempts to stop all geofences from the previous Proximity session config

                    GeofenceRemover geoClient = geofenceManager.geofenceClient;
                    PendingIntent clientIntent = geofenceManager.store.getPendingIntent();

                    // If a removal is still running, the refresh ends with
                    // UnsupportedOperationException before any new geofences are registered.
                    if (geoClient.inProgress) {
                        throw new UnsupportedOperationException();
                    }

                    // The remover is set to remove by the stored PendingIntent. The geofence list
                    // is cleared right after the connect call, without waiting for that removal.
                    geoClient.removeType = GeofenceUtils.REMOVE_TYPE.INTENT;
                    geoClient.pendingIntent = clientIntent;
                    geoClient.getClient().connect();

                    // Reset the Array for geofences
                    geofenceManager.geofences = new ArrayList<>();

                }

                List<Rule> rules = Rule.getAll();

                for (Rule rule : rules) {

                    if (rule.type == Rule.Type.beacon) {

                        // iBeacon major and minor ids are 16-bit unsigned values, so out-of-range
                        // rules are logged and skipped. A malformed uuid makes UUID.fromString
                        // throw, which ends the refresh.
                        if (rule.major > 65535 || rule.minor > 65535) {

                            Log.e(TAG, "Major/Minor value is greater than 65535 for Rule " + rule.id);
                            continue;

                        }

                        BeaconScanner beaconManager = ProximityManager.getInstance().beaconManager;

                        // The region's unique id is the rule id, which ties regions back to rules.
                        Region beaconRegion = new Region(
                                String.valueOf(rule.id),
                                Identifier.fromUuid(UUID.fromString(rule.uuid)),
                                Identifier.fromInt(rule.major),
                                Identifier.fromInt(rule.minor));

                        if (!beaconManager.regions.contains(beaconRegion)) {

                            beaconManager.regions.add(beaconRegion);

                            // When the scanner is not yet bound, the region only waits in regions
                            // until the init call at the end.
                            if (beaconManager.isBound()) {
                                try {
                                    beaconManager.startMonitoring(beaconRegion);
                                } catch (RemoteException e) {
                                    Log.e(BeaconScanner.TAG, "Error registering region");
                                    e.printStackTrace();
                                }
                            }

                        }

                    } else if (rule.type == Rule.Type.geo) {

                        GeofenceManager geofenceManager = ProximityManager.getInstance().geofenceManager;

                        // Create new Geofence
                        GeoNotification fence = new GeoNotification(rule.id,
                                (long) rule.radius,
                                "",
                                rule.latitude,
                                rule.longitude);

                        if (!geofenceManager.geofences.contains(fence)) {

                            geofenceManager.geofences.add(fence);

                        }

                    }

                }

                // Both branches register the whole list. Setting monitoring first makes the next
                // refresh tear these geofences down.
                if (ProximityManager.getInstance().geofenceManager.monitoring) {
                    GeofenceManager geofenceManager = ProximityManager.getInstance().geofenceManager;
                    geofenceManager.store.addGeofences(geofenceManager.geofences);
                } else {
                    GeofenceManager geofenceManager = ProximityManager.getInstance().geofenceManager;
                    geofenceManager.monitoring = true;
                    geofenceManager.store.addGeofences(geofenceManager.geofences);
                }

                // A bound scanner starts every queued region now; otherwise init is called on the
                // scanner.
                if (ProximityManager.getInstance().beaconManager.isBound()) {

                    ProximityManager.getInstance().beaconManager.startMonitoringAll();

                } else {

                    BeaconScanner beaconScanner = ProximityManager.getInstance().beaconManager;
                    beaconScanner.init();

                }

            }

            return true;

        }

    }

    /**
     * An empty Event class used to notify ui elements that they can refresh.
     */
    public static final class ProximityEvent {

        public ProximityEvent() {
        }

    }

}
