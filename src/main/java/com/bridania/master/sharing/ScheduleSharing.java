package com.bridania.master.sharing;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookSharingHelper;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.SocialPreferences;
import com.bridania.master.saves.ScheduledEvent;
import com.bridania.master.util.AppContext;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares the user's schedule with Facebook friends and reads theirs. Each user who shares has one
 * object of the Parse class "Schedule" (facebookId, name, eventIds) on the Parse server that the
 * application sets up; turning sharing off deletes it. Whether the user shares is kept on the
 * device. All members are static; getInstance serves the callers that reach them through an
 * instance.
 */
public final class ScheduleSharing {

    private static final String TAG = ScheduleSharing.class.getSimpleName();

    private static final String PARSE_CLASS = "Schedule";
    private static final String KEY_SHARING = "sharing";

    private static final ScheduleSharing INSTANCE = new ScheduleSharing();

    private static boolean sharing;
    private static boolean loaded;

    /**
     * Set while a screen listens for schedule changes (between register and unregister).
     */
    private static boolean registered;

    /**
     * Friends' shared schedules, kept until resetCache.
     */
    private static List<Schedule> sharedSchedules;

    /**
     * Set when the last friends' schedule query in getFriendSchedules failed.
     */
    private static boolean friendSchedulesFailed;

    private ScheduleSharing() {
    }

    public static ScheduleSharing getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the app has schedule sharing (GP_SHARING_SCHEDULE_ENABLED).
     */
    public static boolean isEnabled() {
        return PreferencesManager.getGlobalPreferences().getResBoolean(R.bool.GP_SHARING_SCHEDULE_ENABLED);
    }

    public static boolean isAvailable() {
        return isEnabled();
    }

    /**
     * Reads the stored choice of whether the user shares the schedule.
     */
    public static void load() {
        sharing = getPreferences().getBoolean(KEY_SHARING, false);
        loaded = true;
    }

    public static boolean isSharingEnabled() {
        if (!loaded) {
            load();
        }
        return sharing;
    }

    public static boolean isSharing() {
        return isSharingEnabled();
    }

    /**
     * Stores the choice; saveSharingState hands it to the server.
     */
    public static void setSharingEnabled(boolean enabled) {
        sharing = enabled;
        loaded = true;
        getPreferences().edit().putBoolean(KEY_SHARING, enabled).apply();
    }

    public static void setSharing(boolean enabled) {
        setSharingEnabled(enabled);
        saveSharingState();
    }

    /**
     * Puts the user's schedule on the server while sharing is on, and deletes it from there while
     * it is off. Needs a Facebook login; runs in the background.
     */
    public static void saveSharingState() {
        if (!isAvailable() || !SocialPreferences.isFacebookLoggedIn()) {
            return;
        }

        final boolean share = isSharingEnabled();
        final String facebookId = AccessToken.getCurrentAccessToken().getUserId();
        final Profile profile = Profile.getCurrentProfile();
        final String name = profile != null ? profile.getName() : null;
        final List<Long> eventIds = ScheduledEvent.getScheduledIds(DatabaseProvider.getUserDatabase());

        ParseQuery.getQuery(PARSE_CLASS).whereEqualTo("facebookId", facebookId).findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                if (e != null) {
                    Log.e(TAG, "Could not read the shared schedule", e);
                    return;
                }

                if (share) {
                    ParseObject schedule = objects.isEmpty() ? new ParseObject(PARSE_CLASS) : objects.get(0);
                    schedule.put("facebookId", facebookId);
                    if (name != null) {
                        schedule.put("name", name);
                    }
                    schedule.put("eventIds", eventIds);
                    schedule.saveInBackground();
                } else {
                    for (ParseObject schedule : objects) {
                        schedule.deleteInBackground();
                    }
                }
            }
        });
    }

    /**
     * Puts the user's current schedule on the server when the user shares it.
     */
    public static void save() {
        if (isSharingEnabled()) {
            saveSharingState();
        }
    }

    public static void register() {
        registered = true;
    }

    public static void unregister() {
        registered = false;
    }

    /**
     * Called after the user's schedule changed: while a screen is registered, the new schedule is
     * shared at once.
     */
    public static void notifyScheduleChanged() {
        if (registered) {
            save();
        }
    }

    public static void resetCache() {
        sharedSchedules = null;
    }

    /**
     * The schedules that the user's Facebook friends share. Empty without a Facebook login. It
     * blocks, so it must run off the main thread.
     */
    public static List<Schedule> getSharedSchedules() {
        if (!isAvailable() || !SocialPreferences.isFacebookLoggedIn()) {
            return new ArrayList<>();
        }

        if (sharedSchedules == null) {
            List<FacebookFriend> friends = FacebookSharingHelper.fetchFriends();
            List<Schedule> schedules = friends == null ? new ArrayList<Schedule>() : getFriendSchedules(friends);
            if (friends != null && friendSchedulesFailed) {
                return schedules;
            }
            sharedSchedules = schedules;
        }
        return sharedSchedules;
    }

    /**
     * The schedules that these friends share. It blocks, so it must run off the main thread.
     */
    public static List<Schedule> getFriendSchedules(List<FacebookFriend> friends) {
        List<Schedule> schedules = new ArrayList<>();
        if (!isAvailable()) {
            return schedules;
        }

        List<String> ids = new ArrayList<>();
        for (FacebookFriend friend : friends) {
            ids.add(friend.id);
        }

        friendSchedulesFailed = false;
        try {
            for (ParseObject object : ParseQuery.getQuery(PARSE_CLASS).whereContainedIn("facebookId", ids).find()) {
                schedules.add(toSchedule(object));
            }
        } catch (ParseException e) {
            Log.e(TAG, "Could not read friends' schedules", e);
            friendSchedulesFailed = true;
        }
        return schedules;
    }

    /**
     * The schedule that the friend with this Facebook id shares, or null. It blocks, so it must
     * run off the main thread.
     */
    public static Schedule getFriendShare(String facebookId) {
        if (!isAvailable()) {
            return null;
        }

        try {
            List<ParseObject> objects = ParseQuery.getQuery(PARSE_CLASS).whereEqualTo("facebookId", facebookId).find();
            return objects.isEmpty() ? null : toSchedule(objects.get(0));
        } catch (ParseException e) {
            Log.e(TAG, "Could not read the friend's schedule", e);
            return null;
        }
    }

    private static Schedule toSchedule(ParseObject object) {
        Schedule schedule = new Schedule();
        schedule.facebookId = object.getString("facebookId");
        schedule.name = object.getString("name");
        List<Object> ids = object.getList("eventIds");
        if (ids != null) {
            for (Object id : ids) {
                schedule.eventIds.add(((Number) id).longValue());
            }
        }
        return schedule;
    }

    private static SharedPreferences getPreferences() {
        return AppContext.context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }
}
