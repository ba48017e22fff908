/*
 * Holds per-app settings as typed key/value entries in the inherited indexed preference store,
 * built from the id given to the constructor. Each read passes a default, either a bundled
 * resource value or a literal, that applies while its key is absent. Many public methods are
 * aliases that read or write one shared key, so a write through one is seen by all its partners.
 * The color getters normalise stored hex strings before parsing, and the lineup methods keep
 * comma-joined id lists that are split, edited and rejoined on every call. A debug-build resource
 * flag read from the global preferences makes some getters ignore stored values, and one
 * credential is kept in a separate encrypted store reached through static methods.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.graphics.Color;

import com.bridania.master.AppResources;
import com.bridania.master.database.config.ApplicationConfig;
import com.bridania.master.storage.EncryptedSharedPreferences;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.ApplicationUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

/**
 * Setting methods go through the inherited getString/putString family with literal key strings, so
 * each getter and setter pair is tied only by the exact key text; two static methods use an
 * encrypted store instead.
 */
public class AppPreferences extends IndexedPreferences {

    private static final String TAG9 = AppPreferences.class.getSimpleName();

    /**
     * Copied from the constructor's prefId; getAppId returns the inherited index rather than
     * reading this field.
     */
    public final int appId;

    /**
     * Holds the same prefId as appId, widened from int to long.
     */
    public final long accountId;

    /**
     * Package-private, so instances are created from inside this package; the class's simple name
     * and prefId go to IndexedPreferences, and prefId is copied into both id fields.
     */
    AppPreferences(Context context, int prefId) {
        super(context, AppPreferences.class.getSimpleName(), prefId);
        appId = prefId;
        accountId = prefId;
    }

    public final int getAppId() {
        return index;
    }

    /**
     * Always returns -1 and touches no stored state, which is why it can be static.
     */
    public static final long getUnsetId() {return -1;}

    public final void setUseMasterAppNews(Boolean bool) {
        putBoolean("AP_PREF_024", bool);
    }

    /**
     * Reads the key written by setUseMasterAppNews, and is false while that key has never been
     * written.
     */
    public final boolean isGlobalNewsEnabled(){
        return getBoolean("AP_PREF_024", false);
    }

    public final TimeZone getTimeZone() {
        // A stored zone id takes precedence over the resource default; TimeZone.getTimeZone
        // returns GMT for any id it does not recognise, so a mistyped stored id yields GMT instead
        // of an exception.
        return TimeZone.getTimeZone(getString("AP_PREF_061", getResString(AppResources.StringIds.AP_FEST_TIMEZONE)));
    }

    public final void setTimeZone(String timeZoneId) {
        putString("AP_PREF_061", timeZoneId);
    }

    /**
     * Writes the key that getTitleForApp falls back to when the config lookup throws.
     */
    public final void setFestivalName(String apiKey) {
        putString("AP_PREF_020", apiKey);
    }

    public final String getTitle() {
        // Looks up the title for the app id held by the global preferences, not for this
        // instance's own id.
        return getTitleForApp(PreferencesManager.getGlobalPreferences().getAppId());
    }

    public final String getTitleForApp(int appId) {
        String entityName;

        try {
            // Any exception from the lookup or from reading displayName, including a
            // NullPointerException if the lookup returns null, sends control to the catch block; a
            // config that is found but has a null displayName gives "".
            ApplicationConfig config = ApplicationConfig.SCHEMA.getByAppId(appId);
            entityName = config.displayName == null ? "" : config.displayName;
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback reads this instance's stored festival name and then the resource string
            // if nothing was stored.
            entityName = getString("AP_PREF_020", getResString(AppResources.StringIds.GP_FESTIVAL_NAME));
        }

        return entityName;
    }

    public final void setStreamInfoUrl(String radioKey) {
        putString("AP_PREF_013", radioKey);
    }

    public final String getFestEmail() {
        return getString("AP_PREF_059", getResString(AppResources.StringIds.AP_CAMERA_FEST_EMAIL));
    }

    public final void setAccentColor(String hex) {
        putString("AP_PREF_023", hex);
    }

    /**
     * Method to return the festivals main accent color.
     */
    public final int getMainFestColor() {
        // The default is Integer.toHexString of the resource color; an opaque resource color such
        // as 0xFF112233 gives "ff112233", which becomes "#ff112233" (9 chars) and takes the
        // resource branch below, so with nothing stored the resource color is returned as is.
        String hexBackgroundColor = getString("AP_PREF_023", Integer.toHexString(getResColor(AppResources.AppColors.main_fest_color)));

        // Values saved without a leading '#' are accepted, so "a1b2c3" is handled as "#a1b2c3".
        if (!hexBackgroundColor.startsWith("#")) {
            hexBackgroundColor = "#" + hexBackgroundColor;
        }

        final int backgroundColor;

        // The length is measured after the '#' is added, so a value with eight hex digits measures
        // 9 and fails this test.
        if (hexBackgroundColor.length() > 7) {
            /*
            A value with an alpha channel falls back to the resource color.
             */
            backgroundColor = getResColor(AppResources.AppColors.main_fest_color);
        } else {
            // Three-digit shorthand is widened by doubling each digit, working from the right so
            // the insert positions still to come stay valid: "#abc" becomes "#abcc" at i=3,
            // "#abbcc" at i=2 and "#aabbcc" at i=1.
            if (hexBackgroundColor.length() == 4) {
                StringBuilder builder = new StringBuilder(hexBackgroundColor);
                for (int i = 3; i > 0; --i) {
                    builder.insert(i, builder.charAt(i));
                }
                hexBackgroundColor = builder.toString();
            }

            // Lengths other than 4 and 7, such as "#12345", reach Color.parseColor unchanged; it
            // throws IllegalArgumentException for them, and this method does not catch it.
            backgroundColor = Color.parseColor(hexBackgroundColor);
        }

        return backgroundColor;
    }

    /**
     * Every color getter from here to getGroupedPinColor returns getMainFestColor, so one value
     * written by setAccentColor changes all of them at once.
     */
    public final int getAccentColor() {
        return getMainFestColor();
    }

    public final int getMainColor() {
        return getMainFestColor();
    }

    public final int getThemeColor() {
        return getMainFestColor();
    }

    public final int getPrimaryColor() {
        return getMainFestColor();
    }

    public final int getTintColor() {
        return getMainFestColor();
    }

    public final int getBackgroundColor() {
        return getMainFestColor();
    }

    public final int getGroupedPinColor() {
        return getMainFestColor();
    }

    /**
     * Writes the key that getWeatherTimeZone reads, whatever the parameter is called.
     */
    public final void setFestivalTimeZone(String weatherUrl) {
        putString("AP_PREF_012", weatherUrl);
    }

    public final String getWeatherTimeZone() {
         // Falls back to the weather time zone resource string until setFestivalTimeZone has
         // written the key.
         return getString("AP_PREF_012", getResString(AppResources.StringIds.AP_WEATHER_TIMEZONE));
    }

    public final boolean isArtistLikesEnabled() {
        return getBoolean("AP_ARTIST_LIKES_ENABLED", false);
    }

    /**
     * Shares the single flag behind isArtistLikesEnabled and setArtistLikesEnabled, defaulting to
     * false.
     */
    public final boolean showLikeCounts() {
        return isArtistLikesEnabled();
    }

    public final void setArtistLikesEnabled(boolean enabled) {
        putBoolean("AP_ARTIST_LIKES_ENABLED", enabled);
    }

    public final String getMapUrl() {
        // Returns null, not an empty string, while no URL has been stored; the token getter below
        // does the same.
        return getString("AP_PREF_067", null);
    }

    public final void setMapUrl(String mapUrl) {
        putString("AP_PREF_067", mapUrl);
    }

    public final String getMapToken() {
        return getString("AP_PREF_068", null);
    }

    public final void setMapToken(String mapToken) {
        putString("AP_PREF_068", mapToken);
    }

    public final boolean isMapCredentialsSet() {
        String url = getString("AP_PREF_067", null);
        String token = getString("AP_PREF_068", null);

        // Reads both keys directly; an empty string counts as set, and only a null in either key
        // makes this false.
        return (url != null && token != null);
    }

    public final void setTicketsUrl(String ticketUrlKey) {
        putString("AP_PREF_008", ticketUrlKey);
    }

    public final String getTicketUrl() {
        // getTicketsUrl below returns this same value.
        return getString("AP_PREF_008", getResString(AppResources.StringIds.AP_URL_TICKET));
    }

    public final String getTicketsUrl() {
        return getTicketUrl();
    }

    public final void setDiscoverSponsorLinkUrl(String url) {
        putString("AP_PREF_021", url);
    }

    public final void setStreamUrl(String streamUrl) {
        putString("AP_PREF_007", streamUrl);
    }

    public final String getRadioStreamUrl() {
        // The resource URL applies until setStreamUrl writes the key; getRadioBannerUrl follows
        // the same pattern with its own key.
        return getString("AP_PREF_007", getResString(AppResources.StringIds.AP_RADIO_STREAM_URL));
    }

    public final void setRadioBannerUrl(String bannerUrl) {
        putString("AP_PREF_022", bannerUrl);
    }

    public final String getRadioBannerUrl() {
        return getString("AP_PREF_022", getResString(AppResources.StringIds.AP_RADIO_BANNER_URL));
    }

    public final void setRadioHistoryEnabled(boolean enable) {
        putBoolean("AP_PREF_045", enable);
    }

    public final boolean isHistoryEnabled() {
        // The resource default applies until setRadioHistoryEnabled writes the key.
        return getBoolean("AP_PREF_045", getResBoolean(AppResources.Bool.AP_RADIO_HISTORY_ENABLED));
    }

    public final long getOnsiteFeedTypeId() {
        // Reads only the resource integer, widened to long; no stored key can override it.
        return getResInt(AppResources.IntIds.AP_TYPE_ID_ONSITE_FEED);
    }

    public final void setCountdown(Long longValue) {
        // A null or zero argument removes the key instead of storing it; null is tested first, so
        // the unboxing in 0L == longValue never sees null.
        if (longValue == null || 0L == longValue) {
            remove("AP_PREF_010");
        } else {
            putLong("AP_PREF_010", longValue);
        }
    }

    public final long getLongValue() {
        // Returns 0 whenever the key is absent, which is also the state setCountdown leaves after
        // a null or zero argument, so callers cannot tell those cases apart.
        return getLong("AP_PREF_010", 0);
    }

    public final void setFlag029(boolean value) {
        putBoolean("AP_PREF_029", value);
    }

    public final boolean isDaySelectionEnabled() {
        return getBoolean("AP_PREF_035", getResBoolean(AppResources.Bool.AP_SHOW_SELECTED_DAY_EVENTS));
    }

    public final void setOptionalLong(Long optLong) {
        // A null argument is ignored and leaves any earlier value in place rather than clearing
        // it.
        if (optLong != null) {
            putLong("AP_PREF_036", optLong);
        }
    }

    public final void setDiscoverPoiCategoryId(int type) {
        putInt("AP_PREF_064", type);
    }

    public final int getDiscoverPoiTypeId() {
        // The resource id is the default; setDiscoverPoiCategoryId writes this same key.
        return getInt("AP_PREF_064", getResInt(AppResources.IntIds.AP_DISCOVER_POI_CATEGORY_ID));
    }

    public final void setFlag037(boolean value) {
        putBoolean("AP_PREF_037", value);
    }

    public final boolean isRadioHistoryPlaySearch() {
        return getBoolean("AP_PREF_041", getResBoolean(AppResources.Bool.AP_RADIO_HISTORY_PLAY_SEARCH));
    }

    public final boolean isFlag043() {
        return getBoolean("AP_PREF_043", false);
    }

    /**
     * Stores the given value as is; the current flag is neither read nor inverted, and
     * putBoolean's result is passed back to the caller.
     */
    public final boolean toggleFlag043(boolean flag) {
        return putBoolean("AP_PREF_043", flag);
    }

    public final boolean isRemoveMySchedule() {
        return getBoolean("AP_PREF_051", getResBoolean(AppResources.Bool.AP_REMOVE_MY_SCHEDULE));
    }

    public final boolean isShowSponsorActionbarMenu() {
        return getBoolean("AP_PREF_052", getResBoolean(AppResources.Bool.AP_SHOW_SPONSOR_ACTIONBAR_MENU));
    }

    public final boolean isFlag069() {
        return getBoolean("AP_PREF_069", false);
    }

    /**
     * Like toggleFlag043, stores the argument without reading the current value.
     */
    public final boolean toggleFlag069(boolean flag) {
        return putBoolean("AP_PREF_069", flag);
    }

    public final boolean isGridViewEnabled() {
        // setGridViewEnabled writes this key; the resource flag applies until it does.
        return getBoolean("AP_PREF_070", getResBoolean(AppResources.Bool.AP_GRID_VIEW_ENABLED));
    }

    public final boolean setGridViewEnabled(boolean flag) {
        return putBoolean("AP_PREF_070", flag);
    }

    public final boolean isSocialActionbarImageEnabled() {
        return getBoolean("AP_PREF_053", getResBoolean(AppResources.Bool.AP_SOCIAL_ACTIONBAR_IMAGE_ENABLED));
    }

    public final boolean isIncludeOfficialNews() {
        return getBoolean("AP_PREF_054", getResBoolean(AppResources.Bool.AP_INCLUDE_OFFICIAL_NEWS));
    }

    public final boolean isIncludeNotifications() {
        return getBoolean("AP_INCLUDE_NOTIFICATIONS", getResBoolean(AppResources.Bool.AP_INCLUDE_NOTIFICATIONS));
    }

    public final boolean isSocialListHeaderEnabled() {
        return getBoolean("AP_PREF_055", getResBoolean(AppResources.Bool.AP_SOCIAL_LIST_HEADER_ENABLED));
    }

    public final boolean isShowMassRelevanceInSocial() {
        return getBoolean("AP_SHOW_MASS_RELEVANCE_IN_SOCIAL", getResBoolean(AppResources.Bool.AP_SHOW_MASS_RELEVANCE_IN_SOCIAL));
    }

    public final boolean isShowTwitterInSocial() {
        return getBoolean("AP_SHOW_TWITTER_IN_SOCIAL", getResBoolean(AppResources.Bool.AP_SHOW_TWITTER_IN_SOCIAL));
    }

    public enum SocialTab {
        NEWS,
        SOCIAL,
        WEBVIEW,
        FAQ,
        FORUM,
        NEWSLETTER,
        SETTINGS,
        STORE,
        NOTIFICATIONS,
        MASSRELEVANCE,
        PHOTO
    }

    public enum NewsSocialFragment {
        INSTAGRAM,
        TWITTER,
        MASS_RELEVANCE,
        PHOTO
    }

    public final boolean isLocalizationEnabled() {
        return getBoolean("AP_PREF_058", getResBoolean(AppResources.Bool.AP_LOCALIZED_PACKAGE));
    }

    public enum FestivalNews {
        OFFICIAL_NEWS,
        TWITTER,
        INSTAGRAM,
        FACEBOOK,
        WEBVIEW
    }

    /**
     * getLineupSortOrder is the consumer of these constants in this class, and WHEN and WHERE have
     * no case there.
     */
    public enum LineupTab {
        MY_SCHEDULE,
        LINEUP,
        TIMES,
        WHEN,
        WHERE,
        STAGES,
        WHATS_HOT,
        PARTNERS,
        TYPES
    }

    public enum ProfileTab {
        ARTIST_ABOUT,
        ARTIST_SCHEDULE,
        ARTIST_SHARE,
        POI_MENU,
        POI_ABOUT,
        POI_REVIEW,
        POI_SHARE,
        STAGE_SCHEDULE,
        STAGE_ABOUT,
        STAGE_SHARE,
        PARKING_ABOUT,
        PARKING_SHARE
    }

    public final int getLineupSortOrder(LineupTab tab) {
        // Each listed tab maps to its own resource integer; a null tab throws NullPointerException
        // at the switch itself.
        switch (tab) {
            case MY_SCHEDULE:
                return getResInt(AppResources.IntIds.AP_LINEUP_SORT_MY_SCHEDULE);
            case LINEUP:
                return getResInt(AppResources.IntIds.AP_LINEUP_SORT_LINEUP);
            case TIMES:
                return getResInt(AppResources.IntIds.AP_LINEUP_SORT_TIMES);
            case STAGES:
                return getResInt(AppResources.IntIds.AP_LINEUP_SORT_STAGES);
            case WHATS_HOT:
                return getResInt(AppResources.IntIds.AP_LINEUP_SORT_WHATS_HOT);
            case PARTNERS:
                return getResInt(AppResources.IntIds.AP_LINEUP_SORT_PARTNERS);
            case TYPES:
                return getResInt(AppResources.IntIds.AP_LINEUP_SORT_TYPES);
        }

        // Reached only by WHEN and WHERE, which get Integer.MAX_VALUE, the largest int.
        return Integer.MAX_VALUE;
    }

    /**
     * Flips one id in the schedule list: the stored string is split on commas, the id is removed
     * if present or appended if not, and the list is rejoined and written back under the schedule
     * key.
     */
    public final void toggleLineupMySchedule(String artistId) {
        ArrayList<String> favoriteArtists = new ArrayList<>(Arrays.asList(getLineupFavorites().split(",")));
        ArrayList<String> mySchedule = new ArrayList<>(Arrays.asList(getLineupMySchedule().split(",")));

        // List.remove(Object) drops only the first equal entry and reports whether it found one,
        // which picks the branch; with "12,40" stored, toggling "40" leaves ["12"] and toggling
        // "7" gives ["12", "40", "7"].
        if (mySchedule.remove(artistId)) {
            // just removing an artist
            setLineupMySchedule(ApplicationUtils.joinWithCommas(mySchedule));
        } else {
            // we added an artist
            mySchedule.add(artistId);
            // An empty stored string splits into one empty element, so on first use the list
            // handed to joinWithCommas is ["", id].
            setLineupMySchedule(ApplicationUtils.joinWithCommas(mySchedule));
        }
    }

    /**
     * Same remove-or-append flow as toggleLineupMySchedule, applied to the favorites key.
     */
    public final void toggleLineupFavorite(String artistId) {
        ArrayList<String> favoriteArtists = new ArrayList<>(Arrays.asList(getLineupFavorites().split(",")));
        ArrayList<String> mySchedule = new ArrayList<>(Arrays.asList(getLineupMySchedule().split(",")));

        if (favoriteArtists.remove(artistId)) {
            // just removing artist
            setLineupFavorites(ApplicationUtils.joinWithCommas(favoriteArtists));
        } else {
            // we added an artist
            favoriteArtists.add(artistId);
            setLineupFavorites(ApplicationUtils.joinWithCommas(favoriteArtists));
        }
    }

    private String getLineupFavorites() {
        // The empty-string default means callers can split the result without a null check.
        return getString("AP_PREF_001", "");
    }

    private String getLineupMySchedule() {
        return getString("AP_PREF_002", "");
    }

    private void setLineupFavorites(String newFavorites) {
        putString("AP_PREF_001", newFavorites);
    }

    private void setLineupMySchedule(String newSchedule) {
        putString("AP_PREF_002", newSchedule);
    }

    /**
     * Appends only when the id is absent, so repeated calls leave a single copy, and the list is
     * written back only when it changed.
     */
    public final void addScheduledEvent(String eventId) {
        ArrayList<String> mySchedule = new ArrayList<>(Arrays.asList(getLineupMySchedule().split(",")));

        if (!mySchedule.contains(eventId)) {
            mySchedule.add(eventId);
            setLineupMySchedule(ApplicationUtils.joinWithCommas(mySchedule));
        }
    }

    /**
     * Removes the first matching id and writes back only if one was found; an absent id causes no
     * write.
     */
    public final void removeScheduledEvent(String eventId) {
        ArrayList<String> mySchedule = new ArrayList<>(Arrays.asList(getLineupMySchedule().split(",")));

        if (mySchedule.remove(eventId)) {
            setLineupMySchedule(ApplicationUtils.joinWithCommas(mySchedule));
        }
    }

    public final boolean isMapTutorialNeeded() {
        // Defaults to true, so the tutorial counts as needed until setMapTutorialShown stores
        // false; enableFlag015 writes true to the same key, which makes it needed again.
        return getBoolean("AP_PREF_015", true);
    }

    public final void setMapTutorialShown() {
        putBoolean("AP_PREF_015", false);
    }

    public final void enableFlag015() {
        putBoolean("AP_PREF_015", true);
    }

    public final boolean isGeofenceTestMode() {
        return getBoolean("AP_PREF_048", getResBoolean(AppResources.Bool.AP_GEOFENCE_TEST_MODE));
    }

    public final boolean setGeofenceTestMode(boolean enabled) {
        return putBoolean("AP_PREF_048", enabled);
    }

    public final String getPresenceUrl() {
        // Empty string rather than null when nothing is stored; the token getter below behaves the
        // same.
        return getString("AP_PRESENCE_URL", "");
    }

    public final void setPresenceEndpoint(String presenceUrl) {
        putString("AP_PRESENCE_URL", presenceUrl);
    }

    public final String getPresenceToken() {
        return getString("AP_PRESENCE_TOKEN", "");
    }

    public final void setPresenceApiToken(String presenceToken) {
        putString("AP_PRESENCE_TOKEN", presenceToken);
    }

    public final long getPresenceExpoId() {
        return getLong("AP_PRESENCE_EXPO_ID", 0);
    }

    public final void setPresenceExpoId(Long presenceExpoId) {
        putLong("AP_PRESENCE_EXPO_ID", presenceExpoId);
    }

    public final String getFlag071() {
        return getString("AP_PREF_071", "");
    }

    public final void setFlag071(String feedUrl) {
        putString("AP_PREF_071", feedUrl);
    }

    public final void setFlag076(int time) {
        putInt("AP_PREF_076", time);
    }

    /**
     * Each int getter in this group returns its literal default until the matching setter writes
     * its key.
     */
    public final int getFlag076() {
        return getInt("AP_PREF_076", 1100);
    }

    public final void setFlag077(int radioCycleTime) {
        putInt("AP_PREF_077", radioCycleTime);
    }

    public final int getFlag077() {
        return getInt("AP_PREF_077", 30000);
    }

    public final void setFlag078(int radioIndex) {
        putInt("AP_PREF_078", radioIndex);
    }

    public final int getFlag078() {
        return getInt("AP_PREF_078", 1001);
    }

    public final void setFlag079(int initialVolume) {
        putInt("AP_PREF_079", initialVolume);
    }

    public final int getFlag079() {
        return getInt("AP_PREF_079", 100);
    }

    public final void setFlag087(int tickerNumItems) {
        // From here on the key strings drop the leading zero ("AP_PREF_87", not "AP_PREF_087"), so
        // a method's number is not always its key text; keep the exact strings when editing or
        // stored values will not be found.
        putInt("AP_PREF_87", tickerNumItems);
    }

    public final int getFlag087() {
        return getInt("AP_PREF_87", 50);
    }

    public final void setFestApiBaseUrl(String extraParams) {
        putString("AP_PREF_83", extraParams);
    }

    public final String getFlag083() {
        // The default comes from R.string directly rather than through AppResources; getBaseUrl
        // returns this same value.
        return getString("AP_PREF_83", getResString(com.bridania.master.R.string.AP_FEST_API_BASE_URL));
    }

    public final String getBaseUrl() {
        return getFlag083();
    }

    public final void setBaseTimelineShareUrl(String extraParams) {
        putString("AP_PREF_84", extraParams);
    }

    public final String getFlag084() {
        return getString("AP_PREF_84", "");
    }

    public final void setBaseTimelineUrl(String extraParams) {
        putString("AP_PREF_85", extraParams);
    }

    public final String getFlag085() {
        return getString("AP_PREF_85", "");
    }

    public final void setProjectDomainUrl(String extraParams) {
        putString("AP_PREF_86", extraParams);
    }

    public final String getFlag086() {
        return getString("AP_PREF_86", "");
    }

    public final void setFlag081(String extraParams) {
        putString("AP_PREF_81", extraParams);
    }

    public final String getFlag081() {
        return getString("AP_PREF_81", "");
    }

    public final void setFlag082(boolean flag) {
        putBoolean("AP_PREF_82", flag);
    }

    public final boolean isSortStagesAlphabetically() {
        // The resource flag applies until the key is written.
        return getBoolean("AP_SORT_STAGES_ALPHABETICALLY", getResBoolean(AppResources.Bool.AP_SORT_STAGES_ALPHABETICALLY));
    }

    /**
     * Method to return the festivals default toggle select color.
     */
    public final int getToggleColor() {
        // Same steps as getMainFestColor with the toggle color resource: a missing '#' is added,
        // anything longer than 7 chars yields the resource color, "#RGB" is doubled to "#RRGGBB",
        // and other lengths make Color.parseColor throw.
        String hexBackgroundColor = getString("AP_TOGGLE_SELECT_COLOR", Integer.toHexString(getResColor(AppResources.AppColors.fest_toggle_selected_color)));

        if (!hexBackgroundColor.startsWith("#")) {
            hexBackgroundColor = "#" + hexBackgroundColor;
        }

        final int backgroundColor;

        if (hexBackgroundColor.length() > 7) {
            /*
            A value with an alpha channel falls back to the resource color.
             */
            backgroundColor = getResColor(AppResources.AppColors.fest_toggle_selected_color);
        } else {
            if (hexBackgroundColor.length() == 4) {
                StringBuilder builder = new StringBuilder(hexBackgroundColor);
                for (int i = 3; i > 0; --i) {
                    builder.insert(i, builder.charAt(i));
                }
                hexBackgroundColor = builder.toString();
            }

            backgroundColor = Color.parseColor(hexBackgroundColor);
        }
        return backgroundColor;
    }

    public final void setLisnrActive(boolean isEnabled) {
        putBoolean("AP_USER_ENABLED_LISNR_NOTIFICATIONS", isEnabled);
    }

    public final boolean isLisnrActive() {
        return getBoolean("AP_USER_ENABLED_LISNR_NOTIFICATIONS", false);
    }

    public final void setLisnrApiKey(String key) {
        putString("AP_LISNR_API_KEY", key);
    }

    public final String getLisnrApiKey() {
        // The debug-build test reads a resource flag through the global preferences; while it is
        // set, the stored key is ignored and the default resource string is returned.
        if (PreferencesManager.getGlobalPreferences().getResBoolean(AppResources.Bool.GP_IS_DEBUG_BUILD)) {
            return getResString(AppResources.StringIds.AP_LISNR_API_DEFAULT_KEY);
        } else {
            return getString("AP_LISNR_API_KEY", getResString(AppResources.StringIds.AP_LISNR_API_DEFAULT_KEY));
        }
    }

    public final boolean isLisnrOnsiteEnabled() {
        // In a debug build only the resource value is returned, whatever
        // setLisnrUsesPresence stored.
        if (PreferencesManager.getGlobalPreferences().getResBoolean(AppResources.Bool.GP_IS_DEBUG_BUILD)) {
            return getResBoolean(AppResources.Bool.AP_LISNR_FRAMEWORK_USES_PRESENCE);
        } else {
            // Outside debug builds the stored flag takes precedence, with the same resource flag
            // as its default.
            return getBoolean("AP_LISNR_FRAMEWORK_USES_PRESENCE_FRAMEWORK", getResBoolean(AppResources.Bool.AP_LISNR_FRAMEWORK_USES_PRESENCE));
        }

    }

    public final boolean isLisnrLocationEnabled() {
        // Returns the same value as the method above, including its debug-build branch.
        return isLisnrOnsiteEnabled();
    }

    public final boolean setLisnrUsesPresence(boolean isEnabled) {
        return putBoolean("AP_LISNR_FRAMEWORK_USES_PRESENCE_FRAMEWORK", isEnabled);
    }

    public final boolean isLisnrEnabled() {
        // In a debug build only the resource value is returned, whatever setLisnrEnabled
        // stored.
        if (PreferencesManager.getGlobalPreferences().getResBoolean(AppResources.Bool.GP_IS_DEBUG_BUILD)) {
            new StringBuilder("Returning from debug section of AppPreference method. Lisnr Framework Enabled: ")
                    .append(getResBoolean(AppResources.Bool.AP_LISNR_FRAMEWORK_ENABLED));
            return getResBoolean(AppResources.Bool.AP_LISNR_FRAMEWORK_ENABLED);
        } else {
            // Outside debug builds the stored value takes precedence over the resource default.
            return getBoolean("AP_LISNR_FRAMEWORK_ENABLED", getResBoolean(AppResources.Bool.AP_LISNR_FRAMEWORK_ENABLED));
        }
    }

    public final boolean setLisnrEnabled(boolean isEnabled) {
        return putBoolean("AP_LISNR_FRAMEWORK_ENABLED", isEnabled);
    }

    public final boolean isLisnrOffsiteEnabled() {
        // Defaults to true while unset, unlike the neighbouring flags; the setter below writes
        // this key.
        return getBoolean("AP_LISNR_FRAMEWORK_BACKGROUND_ENABLED", true);
    }

    public final boolean setLisnrBackgroundEnabled(boolean isEnabled) {
        return putBoolean("AP_LISNR_FRAMEWORK_BACKGROUND_ENABLED", isEnabled);
    }

    public final long getFlag005() {
        return getLong("AP_PREF_005", 0);
    }

    public final void setFlag005(long mapId) {
        putLong("AP_PREF_005", mapId);
    }

    public final long getFlag006() {
        return getLong("AP_PREF_006", 0);
    }

    /**
     * getPushFeedId and getAutoLinksFeedId both return the AP_PREF_006 value that setPushFeedId
     * writes, 0 while it is absent.
     */
    public final long getPushFeedId() {
        return getFlag006();
    }

    public final long getAutoLinksFeedId() {
        return getFlag006();
    }

    public final void setPushFeedId(long feedTypeId) {
        putLong("AP_PREF_006", feedTypeId);
    }

    public final long getDeepLinkPushFeedId() {
        // 0 while nothing has been stored.
        return getLong("AP_DEEP_LINK_PUSH_FEED_ID", 0);
    }

    public final void setDeepLinkPushFeedId(long feedItemId) {
        putLong("AP_DEEP_LINK_PUSH_FEED_ID", feedItemId);
    }

    public final boolean isFlag082() {
        return getBoolean("AP_PREF_82", false);
    }

    public final void setFlag088(boolean flag) {
        putBoolean("AP_PREF_88", flag);
    }

    public final boolean isFlag088() {
        return getBoolean("AP_PREF_88", false);
    }

    public final void setSyncedScheduleIds(String extraParams) {
        putString("AP_PREF_89", extraParams);
    }

    public final String getSyncedScheduleIds() {
        return getString("AP_PREF_89", "");
    }

    /**
     * setSyncUsername and setScheduleSyncToken both write through here to the one key, so
     * whichever ran last is what getSyncUsername returns.
     */
    public final void setFlag090(String key) {
        putString("AP_PREF_90", key);
    }

    public final void setSyncUsername(String username) {
        setFlag090(username);
    }

    public final void setScheduleSyncToken(String token) {
        setFlag090(token);
    }

    public final String getSyncUsername() {
        // null while no value has been written.
        return getString("AP_PREF_90", null);
    }

    /**
     * Static: writes through a new EncryptedSharedPreferences built on AppContext.context, not
     * through this instance's putString, so the value does not depend on this instance's index; in
     * this class only getSyncPassword reads it back.
     */
    public static final void setFlag091(String key) {
        EncryptedSharedPreferences prefs = new EncryptedSharedPreferences(AppContext.context);
        EncryptedSharedPreferences.Editor editor = prefs.edit();
        editor.putString("AP_PREF_91", key);
        editor.commit();
    }

    public final void setSyncPassword(String password) {
        // setSyncPassword and setStoredWebToken share that key, so the later write replaces the
        // earlier one.
        setFlag091(password);
    }

    public static final void setStoredWebToken(String token) {
        setFlag091(token);
    }

    public static final String getSyncPassword() {
        EncryptedSharedPreferences prefs = new EncryptedSharedPreferences(AppContext.context);
        // Returns null when neither setter has stored a value.
        return prefs.getString("AP_PREF_91", null);
    }

    public final void setSyncLoggedIn(boolean flag) {
        putBoolean("AP_PREF_92", flag);
    }

    /**
     * isScheduleSyncLoggedIn and isScheduleSyncEnabled both return this flag, which
     * setSyncLoggedIn and setScheduleSyncLoggedIn write; false while unset.
     */
    public final boolean isFlag092() {
        return getBoolean("AP_PREF_92", false);
    }

    public final void setScheduleSyncLoggedIn(boolean loggedIn) {
        setSyncLoggedIn(loggedIn);
    }

    public final boolean isScheduleSyncLoggedIn() {
        return isFlag092();
    }

    public final boolean isScheduleSyncEnabled() {
        return isFlag092();
    }

    public final void setScheduleCountEnabled(boolean show) {
        putBoolean("AP_SHOW_SCHEDULE_COUNTS", show);
    }

    public final boolean isScheduleCountVisible() {
        return getBoolean("AP_SHOW_SCHEDULE_COUNTS", false);
    }

    public final void setShowLivestoryOnboarding(boolean show) {
        putBoolean("AP_SHOW_LIVESTORY_ONBOARDING", show);
    }

    public final void setFeaturedPoiSubTypeIds(String subtypes) {
        putString("AP_FEATURED_POI_SUBTYPES", subtypes);
    }

    public final int[] getPreferredSubTypeIds() {
        // Stored as one string by setFeaturedPoiSubTypeIds and converted on each read; with
        // nothing stored, parseIntArray receives null.
        String subtypes = getString("AP_FEATURED_POI_SUBTYPES", null);
        return ApplicationUtils.parseIntArray(subtypes);
    }

    public final void setSpotifyClientId(String appId) {
        putString("AP_SPOTIFY_CLIENT_ID", appId);
    }

    public final String getSpotifyClientId() {
        return getString("AP_SPOTIFY_CLIENT_ID", null);
    }

    public final void setSpotifyRedirectUri(String redirectUri) {
        putString("AP_SPOTIFY_REDIRECT_URI", redirectUri);
    }

    public final String getSpotifyRedirectUri() {
        return getString("AP_SPOTIFY_REDIRECT_URI", null);
    }

    public final void setSpotifyPlaylistUri(String playlistUri) {
        putString("AP_SPOTIFY_PLAYLIST_URI", playlistUri);
    }

    public final String getSpotifyPlaylistId() {
        return getString("AP_SPOTIFY_PLAYLIST_URI", null);
    }

    public final void setSoundcloudPlaylistUrl(String playlistUrl) {
        putString("AP_SOUNDCLOUD_PLAYLIST_URL", playlistUrl);
    }

    public final String getSoundcloudPlaylistId() {
        return getString("AP_SOUNDCLOUD_PLAYLIST_URL", null);
    }

    public final String getSoundcloudApiUrl() {
        return getString("AP_SOUNDCLOUD_API_URL", getResString(com.bridania.master.R.string.AP_SOUNDCLOUD_API_URL));
    }

    public final boolean isPoiSortAlphabetical() {
        return getBoolean("AP_SORT_FEATURED_POIS_ALPHABETICALLY", getResBoolean(AppResources.Bool.AP_SORT_FEATURED_POIS_ALPHABETICALLY));
    }

    public final void setAxsPartnerId(String partnerId) {
        putString("AP_AXS_PARTNER_ID", partnerId);
    }

    public final String getAxsPartnerId() {
        return getString("AP_AXS_PARTNER_ID", null);
    }

    public final void setAxsClientId(String partnerId) {
        putString("AP_AXS_CLIENT_ID", partnerId);
    }

    public final String getAxsClientId() {
        return getString("AP_AXS_CLIENT_ID", null);
    }

    public final void setAxsClientSecret(String partnerId) {
        putString("AP_AXS_CLIENT_SECRET", partnerId);
    }

    public final String getAxsClientSecret() {
        return getString("AP_AXS_CLIENT_SECRET", null);
    }

    public final void setFormSubmitted(int formId) {
        // One key per form id, built by concatenation: formId 42 gives "AP_FORM_ID_42" and -3
        // gives "AP_FORM_ID_-3"; only true is ever written, so a flag stays set until the store is
        // cleared.
        putBoolean("AP_FORM_ID_" + formId, true);
    }

    public final boolean isFormSubmitted(int formId) {
        return getBoolean("AP_FORM_ID_" + formId, false);
    }

    public final void setPoiCategoriesToSortByType(String serverDateTimeJsonString) {
        putString("AP_POI_IDS_TO_SORT_BY_TYPE", serverDateTimeJsonString);
    }

    public final void setVenuePinName(String venueName) {
        putString("AP_MAP_VENUE_NAME", venueName);
    }

    public final String getPreferencePrefix() {
        // Returns the stored venue pin name, with the literal "Venue" as its default.
        return getString("AP_MAP_VENUE_NAME", "Venue");
    }

    public final void setVenuePinColor(String hexVenueColor) {
        putString("AP_MAP_VENUE_COLOR", hexVenueColor);
    }

    /**
     * Unlike the other color getters, this one has no length rules: any value Color.parseColor
     * accepts, eight-digit values with alpha included, is returned.
     */
    public final int getCurrentPinColor() {
        String color = getString("AP_MAP_VENUE_COLOR", "#bc0007");
        // The same literal serves as the stored-value default and as the fallback.
        int fallback = Color.parseColor("#bc0007");

        if (!color.startsWith("#")) {
            color = "#" + color;
        }

        // Any parse failure, such as "#abc", which parseColor does not accept in three-digit form,
        // or a stored name like "red" turned into "#red", returns the fallback color instead of
        // throwing.
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return fallback;
        }
    }

    public final boolean isShouldUseTestPresenceInfo() {
        return getBoolean("AP_SHOULD_USE_TEST_PRESENCE_INFO", false);
    }

    public final boolean setUseTestProximity(boolean should) {
        return putBoolean("AP_SHOULD_USE_TEST_PRESENCE_INFO", should);
    }

    public final String getLogoRedirectUrl() {
        return getString("AP_DISCOVER_LOGO_URL", "");
    }

    public final void setDiscoverLogoLinkUrl(String url) {
        putString("AP_DISCOVER_LOGO_URL", url);
    }

    public final String getHomescreenImageUrl() {
        return getString("AP_HOMESCREEN_IMAGE_URL", "");
    }

    public final void setHomescreenLogoImageUrl(String url) {
        putString("AP_HOMESCREEN_IMAGE_URL", url);
    }

    public final String getAuthorizationHeader() {
        return getString("AP_GENERIC_REQUEST_AUTH_TOKEN", null);
    }

    public final void setGenericRequestAuthToken(String authToken) {
        putString("AP_GENERIC_REQUEST_AUTH_TOKEN", authToken);
    }

    public final void setGenericRequestBaseUrl(String baseUrl) {
        putString("AP_GENERIC_REQUEST_BASE_URL", baseUrl);
    }

    public final void setGenericRequestPath(String path) {
        putString("AP_GENERIC_REQUEST_PATH", path);
    }

    public final void setGenericRequestAccept(String accept) {
        putString("AP_GENERIC_REQUEST_ACCEPT", accept);
    }

    public final void setGenericRequestContentType(String contentType) {
        putString("AP_GENERIC_REQUEST_CONTENT_TYPE", contentType);
    }

    public final void setArtistSharingEnabled(boolean enabled) {
        putBoolean("AP_ARTIST_SHARING_ENABLED", enabled);
    }

    public final boolean isArtistSharingEnabled() {
        // The artist, POI, stage and parking sharing flags each default to true while unset.
        return getBoolean("AP_ARTIST_SHARING_ENABLED", true);
    }

    public final void setPoiSharingEnabled(boolean enabled) {
        putBoolean("AP_POI_SHARING_ENABLED", enabled);
    }

    public final boolean isShareEnabled() {
        return getBoolean("AP_POI_SHARING_ENABLED", true);
    }

    public final void setStageSharingEnabled(boolean enabled) {
        putBoolean("AP_STAGE_SHARING_ENABLED", enabled);
    }

    public final boolean isStageSharingEnabled() {
        return getBoolean("AP_STAGE_SHARING_ENABLED", true);
    }

    public final void setParkingSharingEnabled(boolean enabled) {
        putBoolean("AP_PARKING_SHARING_ENABLED", enabled);
    }

    public final boolean isParkingSharingEnabled() {
        return getBoolean("AP_PARKING_SHARING_ENABLED", true);
    }

    public final void setLineupSponsorsEnabled(boolean enabled) {
        putBoolean("AP_LINEUP_SPONSORS_ENABLED", enabled);
    }

    public final boolean isLineupSponsorsEnabled() {
        // Defaults to false; isSponsorBannerEnabled, isSponsorEnabled and isSponsorshipEnabled all
        // return this same value.
        return getBoolean("AP_LINEUP_SPONSORS_ENABLED", false);
    }

    public final boolean isSponsorBannerEnabled() {
        return isLineupSponsorsEnabled();
    }

    public final boolean isSponsorEnabled() {
        return isLineupSponsorsEnabled();
    }

    public final boolean isSponsorshipEnabled() {
        return isLineupSponsorsEnabled();
    }

    public final void setPoiSponsorsEnabled(boolean enabled) {
        putBoolean("AP_POI_SPONSORS_ENABLED", enabled);
    }

    public final boolean isPoiSponsorsEnabled() {
        return getBoolean("AP_POI_SPONSORS_ENABLED", false);
    }

    public final void setFlag056(long id) {
        putLong("AP_PREF_056", id);
    }

    public final boolean shouldShuffleBingoCards() {
        return getBoolean("AP_RANDOMIZE_PHOTOBINGO_CARDS", getResBoolean(AppResources.Bool.AP_RANDOMIZE_PHOTOBINGO_CARDS));
    }

    public final void setFestivalLocation(String location) {
        putString("AP_FESTIVAL_LOCATION", location);
    }

    public final String getCityName() {
        return getString("AP_FESTIVAL_LOCATION", "");
    }

    public final void setNewsFeedId(Long feedId) {
        putLong("AP_NEWS_FEED_ID", feedId);
    }

    public final long getNewsFeedId() {
        return getLong("AP_NEWS_FEED_ID", 0);
    }

    public final void setStageId(Long stageId) {
        putLong("AP_STAGE_ID", stageId);
    }

    public final void setDiscoverStageId(Long stageId) {
        putLong("AP_DISCOVER_STAGE_ID", stageId);
    }

    public final void setShowSplashView(Boolean show) {
        putBoolean("AP_SHOW_SPLASH_VIEW", show);
    }

    public final void setDiscoverSplashImageEnabled(Boolean enabled) {
        putBoolean("AP_DISCOVER_SPLASH_IMAGE_ENABLED", enabled);
    }

    public final void setFacebookEnabled(boolean enabled) {
        putBoolean("AP_FACEBOOK_ENABLED", enabled);
    }

    public final void setBackgroundScanPeriod(int period) {
        putInt("AP_BACKGROUND_SCAN_PERIOD", period);
    }

    public final void setBackgroundScanBetweenPeriod(int period) {
        putInt("AP_BACKGROUND_SCAN_BETWEEN_PERIOD", period);
    }

    public final void setForegroundScanPeriod(int period) {
        putInt("AP_FOREGROUND_SCAN_PERIOD", period);
    }

    public final void setForegroundScanBetweenPeriod(int period) {
        putInt("AP_FOREGROUND_SCAN_BETWEEN_PERIOD", period);
    }

    public final void setRegionExitPeriod(int period) {
        putInt("AP_REGION_EXIT_PERIOD", period);
    }

    public final void setEventReviewsEnabled(Boolean enabled) {
        putBoolean("AP_EVENT_REVIEWS_ENABLED", enabled);
    }

    public final boolean isReviewsEnabled() {
        // false until setEventReviewsEnabled writes the key.
        return getBoolean("AP_EVENT_REVIEWS_ENABLED", false);
    }

    public final void setTbdEventsEnabled(Boolean enabled) {
        putBoolean("AP_TBD_EVENTS_ENABLED", enabled);
    }

    public final boolean isTimeTbd() {
        // isEventTimeTbd returns this same flag, which setTbdEventsEnabled writes.
        return getBoolean("AP_TBD_EVENTS_ENABLED", false);
    }

    public final boolean isEventTimeTbd() {
        return isTimeTbd();
    }

    public final void setDeviceRegistrationPending(boolean pending) {
        putBoolean("AP_DEVICE_REGISTRATION_PENDING", pending);
    }

    public final boolean isDeviceRegistrationPending() {
        return getBoolean("AP_DEVICE_REGISTRATION_PENDING", false);
    }

    public final void setEtag(String etag) {
        putString("AP_PROXIMITY_ETAG", etag);
    }

    public final String getEtag() {
        // A null result means no value has been stored yet.
        return getString("AP_PROXIMITY_ETAG", null);
    }

    public final String getShareLink() {
        return getString("AP_SHARE_LINK", "");
    }

    public final String getWebsiteUrl() {
        return getString("AP_WEBSITE_URL", "");
    }

    public final boolean hasSponsor() {
        return getBoolean("AP_HAS_SPONSOR", false);
    }

    public final boolean isSpotifyEnabled() {
        return getBoolean("AP_SPOTIFY_ENABLED", false);
    }

    public final boolean isPackagesEnabled() {
        // This and the next two flags default to true while unset, unlike the two flags just
        // above, which default to false.
        return getBoolean("AP_PACKAGES_ENABLED", true);
    }

    public final boolean isScheduleEnabled() {
        return getBoolean("AP_SCHEDULE_ENABLED", true);
    }

    public final boolean isFilteringEnabled() {
        return getBoolean("AP_FILTERING_ENABLED", true);
    }

    public final boolean isEventParticipantsEnabled() {
        return getBoolean("AP_EVENT_PARTICIPANTS_ENABLED", true);
    }

    /**
     * Clears this store after a crash, as SplashPromoterActivity's reset does; settings come back
     * with the next package import.
     */
    public final void resetAfterCrash() {
        clear();
    }

    // One-int forms read the config resource.
    public final boolean getBool(int resId) {
        return getResBoolean(resId);
    }

    public final boolean isEnabled(int resId) {
        return getResBoolean(resId);
    }

    public final void setShowAssociatedPerformers(boolean enabled) {
        putBoolean("AP_SHOW_ASSOCIATED_PERFORMERS", enabled);
    }

    public final boolean isShowAssociatedPerformers() {
        // false until setShowAssociatedPerformers writes the key.
        return getBoolean("AP_SHOW_ASSOCIATED_PERFORMERS", false);
    }
}
