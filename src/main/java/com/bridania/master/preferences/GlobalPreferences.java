/*
 * Reads and writes app-wide settings in one store that is not split by app id, and reads
 * build-time defaults from resources. Many getters fall back to a resource value until something
 * is stored. Several mode getters read only resources and turn an int into an enum through
 * fromValue, which throws for unknown values. getAppId, whose default depends on getAppMode,
 * decides which per-app-id stores PreferencesManager hands out. Many methods are aliases that
 * reach the same key.
 */
package com.bridania.master.preferences;

import android.content.Context;

import com.bridania.master.AppResources.Bool;
import com.bridania.master.AppResources.IntIds;
import com.bridania.master.AppResources.StringIds;
import com.bridania.master.util.ApplicationUtils;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GlobalPreferences extends BasePreferences {

    GlobalPreferences(Context context) {
        super(context, GlobalPreferences.class.getSimpleName());
    }

    /**
     * Each constant carries an explicit int, not its ordinal, that fromValue matches; the
     * GP_APP_MODE resource supplies that int.
     */
    public enum AppMode {
        FEST_APP(0), FEST_PROMOTER(1), FEST_TOUR(2);
        private int value;

        private AppMode(int value) {
            this.value = value;
        }

        /**
         * Searches values() in order and throws IllegalArgumentException instead of returning null
         * when nothing matches, so fromValue(3) throws.
         */
        public static AppMode fromValue(int value) {
            for (AppMode mode : AppMode.values()) {
                if (mode.value == value) {
                    return mode;
                }
            }

            throw new IllegalArgumentException("Mode value does not exist: " + value);
        }
    }

    /**
     * The ints 0 and 1 match the stored GP_PREF_037 or the GP_SERVER_MODE resource read by
     * getServerUrl.
     */
    public enum ServerMode {
        PROD_SERVICES(0), TEST_SERVICES(1);
        private int value;

        private ServerMode(int value) {
            this.value = value;
        }

        public static ServerMode fromValue(int value) {
            for (ServerMode mode : ServerMode.values()) {
                if (mode.value == value) {
                    return mode;
                }
            }

            throw new IllegalArgumentException("Mode value does not exist: " + value);
        }
    }

    public enum MenuMode {
        HOMESCREEN(0), SLIDEIN(1), DROPDOWN(2);
        private int value;

        private MenuMode(int value) {
            this.value = value;
        }

        public static MenuMode fromValue(int value) {
            for (MenuMode mode : MenuMode.values()) {
                if (mode.value == value) {
                    return mode;
                }
            }

            throw new IllegalArgumentException("Mode value does not exist: " + value);
        }
    }

    public enum SyncMode {
        /**
         * NONE uses -1, so valid values run from -1 to 3 and fromValue(-1) returns NONE.
         */
        NONE(-1), FACEBOOK(0), DO_STUFF(1), SCHED(2), NOVA(3);
        private int value;

        private SyncMode(int value) {
            this.value = value;
        }

        public static SyncMode fromValue(int value) {
            for (SyncMode mode : SyncMode.values()) {
                if (mode.value == value) {
                    return mode;
                }
            }

            throw new IllegalArgumentException("Mode value does not exist: " + value);
        }
    }

    public enum RadioParseMode {
        DEFAULT(0), OSL(1), NONE(2);
        private int value;

        private RadioParseMode(int value) {
            this.value = value;
        }

        public static RadioParseMode fromValue(int value) {
            for (RadioParseMode mode : RadioParseMode.values()) {
                if (mode.value == value) {
                    return mode;
                }
            }

            throw new IllegalArgumentException("Mode value does not exist: " + value);
        }
    }

    public enum RadioClientMode {
        /**
         * Values start at 1, so fromValue(0) throws.
         */
        TUNEIN(1), SOUNDCLOUD(2);
        private int value;

        private RadioClientMode(int value) {
            this.value = value;
        }

        public static RadioClientMode fromValue(int value) {
            for (RadioClientMode mode : RadioClientMode.values()) {
                if (mode.value == value) {
                    return mode;
                }
            }

            throw new IllegalArgumentException("Mode value does not exist: " + value);
        }
    }

    public enum RadioDecoderMode {
        AAC_DECODER(0), EXO_PLAYER(1);
        private int value;

        private RadioDecoderMode(int value) {
            this.value = value;
        }

        public static RadioDecoderMode fromValue(int value) {
            for (RadioDecoderMode mode : RadioDecoderMode.values()) {
                if (mode.value == value) {
                    return mode;
                }
            }

            throw new IllegalArgumentException("Mode value does not exist: " + value);
        }
    }

    //GP_PREF_001 - android udid
    public final String getUdid() {
        //generate udid and store in prefs if doesn't exist
        if (!prefs.contains(keyPrefix + "_GP_PREF_001")) {
            // This runs only when nothing is stored. SecureRandom gives a 256-bit random number,
            // written as a decimal string of up to 78 digits, which becomes the id and is kept for
            // later calls.
            SecureRandom random = new SecureRandom();
            this.putString("GP_PREF_001", new BigInteger(256, random).toString());
        }
        // The fallback string is returned only if the store still holds no value after the write
        // above.
        return getString("GP_PREF_001", "android_udid_notfound");
    }
    /**
     * getDeviceId and getUuid return the same stored id.
     */
    public final String getDeviceId() {
        return getUdid();
    }
    public final String getUuid() {
        return getUdid();
    }

    //GP_PREF_002 - app id (current)
    public final boolean setAppId(int id) {
        return putInt("GP_PREF_002", id);
    }

    public final int getAppId() {
        int defaultValue;
        // Every AppMode constant takes the GP_APP_ID resource as its default. An unknown mode
        // value throws inside getAppMode before the switch is reached.
        switch (getAppMode()) {
            case FEST_APP:
            case FEST_TOUR:
            case FEST_PROMOTER:
                defaultValue = getResInt(IntIds.GP_APP_ID);
                break;
            default:
                defaultValue = -999;
                break;
        }


        // A stored GP_PREF_002 wins over the resource default, and PreferencesManager keys its
        // per-app stores by this result.
        return getInt("GP_PREF_002", defaultValue);
    }
    public final int getActiveAppId() {
        return getAppId();
    }
    public final int getFestivalId() {
        return getAppId();
    }
    public final int getClientKey() {
        return getAppId();
    }

    //GP_PREF_003 - counter
    public final int getCounter() {
        return getInt("GP_PREF_003", 0);
    }
    public final void incrementCounter() {
        // Reads, adds one and writes back. An unset counter is treated as 0, so the first call
        // stores 1.
        putInt("GP_PREF_003", getInt("GP_PREF_003", 0) + 1);
    }
    public final void resetCounter() {
        putInt("GP_PREF_003", 0);
    }

    //GP_PREF_004 - timestamp, defaults to the current time
    public final long getTimestamp() {
        // With nothing stored, each call returns the current time, so two reads can differ until
        // setTimestamp stores a value.
        return getLong("GP_PREF_004", System.currentTimeMillis());
    }
    public final void setTimestamp(long timestamp) {
        putLong("GP_PREF_004", timestamp);
    }

    //GP_PREF_008 and GP_PREF_009 must both be non-empty
    public final boolean hasCredentials() {
        // Absent keys read as "", so both keys must be stored and non-empty for this to return
        // true.
        return !getString("GP_PREF_008", "").equalsIgnoreCase("") && !getString("GP_PREF_009", "").equalsIgnoreCase("");
    }

    public final boolean isTutorialNeeded() {
        // Starts true and stays false once setTutorialShown runs; the parking tutorial and
        // sync-login pairs below work the same way.
        return getBoolean("GP_PREF_015", true);
    }
    public final void setTutorialShown() {
        putBoolean("GP_PREF_015", false);
    }

    public final boolean shouldShowParkingTutorial() {
        return getBoolean("GP_PREF_016", true);
    }
    public final void setParkingTutorialShown() {
        putBoolean("GP_PREF_016", false);
    }

    public final boolean shouldShowSyncLogin() {
        return getBoolean("GP_PREF_017", true);
    }
    public final void onSyncLoginShown() {
        putBoolean("GP_PREF_017", false);
    }

    //GP_PREF_018 - Google Analytics tracking ID
    public final String getTrackingId() {
        // A stored tracking id overrides the ga_trackingId resource.
        return getString("GP_PREF_018", getResString(StringIds.ga_trackingId));
    }
    public final void setGoogleAnalyticsKey(String trackingId) {
        putString("GP_PREF_018", trackingId);
    }

    //GP_PREF_026 - onboarding complete
    public final boolean isOnboardingComplete() {
        // Defaults to the GP_ONBOARDING_COMPLETE resource; setOnboardingCompleted writes the same
        // key.
        return getBoolean("GP_PREF_026", getResBoolean(Bool.GP_ONBOARDING_COMPLETE));
    }
    public final void setOnboardingComplete(boolean isComplete) {
        putBoolean("GP_PREF_026", isComplete);
    }
    public final void setOnboardingCompleted(boolean isComplete) {
        setOnboardingComplete(isComplete);
    }

    //GP_SHOW_CELSIUS - celsius or fahrenheit
    public final boolean isShowCelsius() {
        // useCelsius reads the same key and falls back to GP_DEFAULT_SHOW_CELSIUS.
        return getBoolean("GP_SHOW_CELSIUS", getResBoolean(Bool.GP_DEFAULT_SHOW_CELSIUS));
    }
    public final void setShowCelsius(boolean showCelsius) {
        putBoolean("GP_SHOW_CELSIUS", showCelsius);
    }
    public final boolean useCelsius() {
        return isShowCelsius();
    }

    //GP_LAST_MASTER_ID - last used master id
    public final int getLastMasterId() {
        // Returns -999 until a master id is stored.
        return getInt("GP_LAST_MASTER_ID", -999);
    }
    public final void setLastMasterId(int masterId) {
        putInt("GP_LAST_MASTER_ID", masterId);
    }

    public final AppMode getAppMode() {
        // Read only from resources and never from the store, so this class cannot change it at run
        // time.
        return AppMode.fromValue(getResInt(IntIds.GP_APP_MODE));
    }

    public final String getServerUrl() {
        String result;
        // The server mode is the stored GP_PREF_037 if present, else the GP_SERVER_MODE resource.
        // For example, with nothing stored and resource 1 the mode is TEST_SERVICES, so the stored
        // GP_PREF_036 is returned, or else the GP_SERVER_STAGE resource. A value other than 0 or 1
        // throws in fromValue.
        switch (ServerMode.fromValue(getInt("GP_PREF_037", getResInt(IntIds.GP_SERVER_MODE)))) {
            case TEST_SERVICES:
                result = getString("GP_PREF_036", getResString(StringIds.GP_SERVER_STAGE));
                break;
            case PROD_SERVICES:
                result = getString("GP_PREF_035", getResString(StringIds.GP_SERVER_PROD));
                break;
            default:
                result = "";
                break;
        }

        return result;
    }

    public final String getBaseUrl() {
        // getBaseUrl, getApiUrl and getApiBaseUrl all return getServerUrl unchanged.
        return getServerUrl();
    }

    public final String getApiUrl() {
        return getServerUrl();
    }

    public final String getApiBaseUrl() {
        return getServerUrl();
    }

    public final MenuMode getMenuMode() {
        // Like getAppMode, the menu, sync, radio parse and radio decoder modes come only from
        // resources.
        return MenuMode.fromValue(getResInt(IntIds.GP_MENU_MODE));
    }

    public final SyncMode getSyncMode() {
        return SyncMode.fromValue(getResInt(IntIds.GP_LINEUP_SYNC_MODE));
    }

    public final RadioParseMode getRadioParseMode() {
        return RadioParseMode.fromValue(getResInt(IntIds.GP_RADIO_PARSE_MODE));
    }

    public final boolean isActionBarHomeEnabled() {
        // Uses the stored value if there is one, else the GP_ACTION_BAR_LOGO_ENABLED resource.
        return getBoolean("GP_PREF_027", getResBoolean(Bool.GP_ACTION_BAR_LOGO_ENABLED));
    }

    public final String getPushTagPrefix() {
        return getString("GP_PREF_028", getResString(StringIds.GP_PUSH_NOTIFICATION_PREFFIX));
    }

    public final boolean isFlag29() {
        return getBoolean("GP_PREF_029", false);
    }

    public final boolean setFlag29(boolean value) {
        // Passes on the store's put result; setFlag30, setAppId and setDeviceToken do the same.
        return putBoolean("GP_PREF_029", value);
    }

    public final boolean isFlag30() {
        return getBoolean("GP_PREF_030", false);
    }

    public final boolean setFlag30(boolean value) {
        return putBoolean("GP_PREF_030", value);
    }

    public final boolean setDeviceToken(String value) {
        // Writes GP_PREF_033 in this store; GcmPreferences keeps its device token under a
        // different key in its own store.
        return putString("GP_PREF_033", value);

    }

    public final String getThirdPartyId() {
        return getString("GP_PREF_044", null);
    }

    public final RadioDecoderMode getRadioDecoderMode() {
        return RadioDecoderMode.fromValue(getResInt(IntIds.GP_RADIO_DECODER_MODE));
    }

    public final void setFlag13() {
        putBoolean("GP_PREF_013", true);
    }

    public final boolean isFlag13() {
        return getBoolean("GP_PREF_013", false);
    }

    public final void markFacebookConnected() {
        setFlag13();
    }

    public final boolean isFacebookConnectPending() {
        return isFlag13();
    }

    public final void clearFacebookData() {
        // Removing the key, rather than writing false, makes isFlag13 fall back to its default
        // false, just as if it had never been set.
        remove("GP_PREF_013");
    }

    public final boolean isPushEnabled() {
        // Push stays on until setPushEnabled(false) is stored.
        return getBoolean("GP_PREF_046", true);
    }

    public final void setPushEnabled(boolean value) {
        putBoolean("GP_PREF_046", value);
    }

    public final double getLatitude() {
        // Latitude and longitude read 0 until they are stored.
        return getDouble("GP_PREF_048", 0);
    }

    public final void setLatitude(double value) {
        putDouble("GP_PREF_048", value);
    }

    public final double getLongitude() {
        return getDouble("GP_PREF_049", 0);
    }

    public final void setLongitude(double value) {
        putDouble("GP_PREF_049", value);
    }

    public final void resetFlag50() {
        putBoolean("GP_PREF_050", false);
    }

    public final boolean isFlag51() {
        return getBoolean("GP_PREF_051", false);
    }

    public final void setFlag51(boolean b) {
        putBoolean("GP_PREF_051", b);
    }

    public final void setSpFlag4() {
        putBoolean("SP_PREF_004", true);
    }

    public final boolean isSpFlag4() {
        return getBoolean("SP_PREF_004", false);
    }

    public final synchronized boolean hasTicketsRemaining() {
        // Comes only from the GP_EVENTS_TICKETS_REMAINING resource, and no stored value is
        // consulted; isTicketingEnabled returns the same.
        boolean defaultValue = getResBoolean(Bool.GP_EVENTS_TICKETS_REMAINING);
        return defaultValue;
    }

    public final boolean isTicketingEnabled() {
        return hasTicketsRemaining();
    }

    public static boolean isTwitterLoggedIn() {
        boolean result = false;

        // Reads no preferences. Returns true exactly when the Twitter SDK session manager has an
        // active session.
        if (com.twitter.sdk.android.Twitter.getSessionManager().getActiveSession() != null) {
            result = true;
        }

        return result;
    }



    public final void setOnSiteEnabled(boolean enabled) {
        putBoolean("GP_ON_SITE_NOTIFICATIONS_ENABLED", enabled);
    }


    public final boolean isOnSiteEnabled() {
        // Defaults to false, so every alias below reads false until a value is stored.
        return getBoolean("GP_ON_SITE_NOTIFICATIONS_ENABLED", false);
    }

    // On-site notifications, proximity and presence are one setting.
    public final void setProximityEnabled(boolean enabled) {
        setOnSiteEnabled(enabled);
    }

    public final boolean isPresenceEnabled() {
        return isOnSiteEnabled();
    }

    public final boolean isPermissionCheckEnabled() {
        return isOnSiteEnabled();
    }

    public final boolean isHealthCheckEnabled() {
        // Reads GP_SHOW_ONSITE_ALERT, which is true until disableOnsiteAlert stores false. It is
        // separate from the on-site enabled key above.
        return getBoolean("GP_SHOW_ONSITE_ALERT", true);
    }
    public final void disableOnsiteAlert() {
        putBoolean("GP_SHOW_ONSITE_ALERT", false);
    }

    public final ArrayList<Integer> getAppIds() {
        // parseIntArray turns the GP_APP_ID_LIST resource into ints. They are boxed into a new
        // list on each call, so callers can change the list without touching later results.
        int[] appIdArray = ApplicationUtils.parseIntArray(getResString(StringIds.GP_APP_ID_LIST));
        ArrayList<Integer> appIdList = new ArrayList<>();
        for(int i=0; i<appIdArray.length; i++) {
            appIdList.add(appIdArray[i]);
        }

        return appIdList;
    }

    public final ArrayList<Integer> getTabActivityIds() {
        return getAppIds();
    }

    public final List<String> getSupportedLanguages() {
        // Splits the resource on commas with no trimming, so "en, de" yields "en" and " de".
        // Trailing empty entries are dropped by split. Arrays.asList gives a fixed-size list, so
        // add or remove on it throws.
        return Arrays.asList(getResString(StringIds.GP_SUPPORTED_LANGUAGES_LIST).split(","));
    }

    public final void setAppSurveyUrl(String surveyWebUrl) {
        putString("GP_APP_SURVEY_URL",surveyWebUrl);
    }
    public final String getSurveyUrl() {
        // Null until setAppSurveyUrl stores a URL.
        return getString("GP_APP_SURVEY_URL",null);
    }

    public final boolean isPushDeviceSyncPending() {
        // False until setPushDeviceSyncPending(true) is stored.
        return getBoolean("GP_PUSH_DEVICE_SYNC_PENDING", false);
    }
    public final void setPushDeviceSyncPending(boolean pending) {
        putBoolean("GP_PUSH_DEVICE_SYNC_PENDING", pending);
    }

    public final boolean isFlagSet(int resId) {
        // isFlagSet, getInteger and getValue look up a resource by id directly, and nothing is
        // read from the store.
        return getResBoolean(resId);
    }

    public final int getInteger(int resId) {
        return getResInt(resId);
    }

    public final String getValue(int resId) {
        return getResString(resId);
    }
}
