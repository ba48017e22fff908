/*
 * Imports a settings JSON object into the app's preference stores. SettingsReader.readSettings
 * walks the top-level object, and each recognised section name picks a SettingsGroup subclass.
 * That group's inherited readValues turns the nested object into ContentValues, and applyValues
 * passes each key to the group's applyValue. applyValue calls the matching preference setter, or
 * falls back to AppSpecificSettings.storeValue for keys it has no branch for. The "AppSpecific"
 * section skips the groups and is streamed token by token into the app-specific store. Top-level
 * keys that are not section names are read through the reader's own columns into the ContentValues
 * it returns.
 */
package com.bridania.master.settings2;

import android.annotation.TargetApi;
import android.content.ContentValues;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.ModelTable;
import com.bridania.master.modelcore.column.BooleanColumn;
import com.bridania.master.modelcore.column.Column;
import com.bridania.master.modelcore.column.IntegerColumn;
import com.bridania.master.modelcore.column.TextColumn;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.AppSpecificPreferences;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.MapPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.SocialPreferences;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Holds the section groups and the app-specific helper as nested classes; callers reach the import
 * through the shared reader instance below.
 */
public class SettingsImporter {

    /**
     * Log tag shared by every nested class here, including the static helpers in
     * AppSpecificSettings.
     */
    public static final String TAG = SettingsImporter.class.getSimpleName();

    /**
     * Single shared reader; its constructor is protected, so code outside this package calls
     * readSettings through this field. Each readSettings call builds its own unknown-name set and
     * ContentValues, so those are not carried between imports.
     */
    public static final SettingsReader reader = new SettingsReader();

    /**
     * Base class that generates some basic table def that's essentially a pass through to the keyed value
     *
     */
    @SuppressWarnings("rawtypes")
    private static abstract class SettingsGroup extends ModelTable {

        /**
         * Hands each entry to the subclass's applyValue on its own, so one bad key does not stop
         * the rest. A ClassCastException, which comes from a setter cast that does not match what
         * the column produced, is logged with the offending key. Any other exception is printed,
         * and the loop moves on to the next entry. A null or empty set of values logs an error and
         * applies nothing.
         */
        @TargetApi(11)
        public void applyValues( ContentValues values, boolean isPreview ) {
        	if( values != null && values.size() > 0 ) {
        		Set<Map.Entry<String, Object>> entries = values.valueSet();
        		for( Map.Entry<String, Object> entry : entries ) {
        			try {
        				applyValue( entry.getKey(), entry.getValue(), isPreview );
        			} catch (ClassCastException e) {
                      Log.e(SettingsImporter.TAG, "ClassCastException while storing dispatch setting { " + entry.getKey() + " }", e);
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
        		}
        	} else {
        		Log.e( TAG, "values is NULL" );
        	}
        }

        /**
         * Holds no state of its own; each subclass registers its keys with addColumn in its own
         * constructor.
         */
        protected SettingsGroup() {
        }

		/**
		 * A group is a single flat object with no nested sections, so it reports an empty list.
		 */
		@Override
		public Collection<String> getSectionNames() {
			return Arrays.asList(new String[0]);
		}

		/**
		 * Receives one column key and the value its column produced, with isPreview passed through
		 * from readSettings. The casts in the subclasses treat text columns as String, boolean
		 * columns as Boolean and integer columns as Long.
		 */
		protected abstract void applyValue( String name, Object value, boolean isPreview );
    }

    /**
     * Used for section names the reader accepts but has no dedicated group for. With the current
     * section list that is "Settings". The nested object is still read by readValues, so the
     * stream moves past it, and then every value is discarded.
     */
    private final static class NoOpSettingsGroup extends SettingsGroup {
        protected NoOpSettingsGroup() {
        }

        /**
         * Drops the value outright, so, unlike the other groups, nothing reaches the app-specific
         * store either.
         */
        @Override
        protected final void applyValue(String name, Object value, boolean b) {
        }
    }

    /**
     * Applies the URLs section; every key registered here is a text column, and values are split
     * across the app, social and global preference stores.
     */
    public final static class UrlSettings extends SettingsGroup {
        protected UrlSettings() {
            addColumn("StreamURL", new TextColumn("StreamURL"));
            addColumn("TicketsUrl", new TextColumn("TicketsUrl"));
            addColumn("AccountCreationURL", new TextColumn("AccountCreationURL"));
            addColumn("DiscoverSponsorLinkURL", new TextColumn("DiscoverSponsorLinkURL"));
            addColumn("PresenceEndpoint", new TextColumn("PresenceEndpoint"));
            addColumn("InstagramNews", new TextColumn("InstagramNews"));
            addColumn("InstagramSocial", new TextColumn("InstagramSocial"));
            addColumn("TwitterNews", new TextColumn("TwitterNews"));
            addColumn("TwitterSocial", new TextColumn("TwitterSocial"));
            addColumn("DiscoverLogoLinkURL", new TextColumn("DiscoverLogoLinkURL"));
            addColumn("HomescreenLogoImageUrl", new TextColumn("HomescreenLogoImageUrl"));
            addColumn("AppSurveyUrl", new TextColumn("AppSurveyUrl"));
        }

        @Override
        protected final void applyValue(String name, Object value, boolean isPreview) {
            // The handles are fetched only outside preview. In preview all three stay null, so no
            // branch below passes its null check, and each key lands in the final else and goes to
            // the app-specific store.
            GlobalPreferences globalPrefs = null;
            AppPreferences appPreferences = null;
            SocialPreferences schedulePreferences = null;
            if (!isPreview) {
                globalPrefs = PreferencesManager.getGlobalPreferences();
            }

            if (!isPreview) {
                appPreferences = PreferencesManager.getAppPreferences();
            }

            if (!isPreview) {
                schedulePreferences = PreferencesManager.getSchedulePreferences();
            }

            // RadioSettings writes StreamURL through the same setter, so when both sections carry
            // it the one read later in the JSON wins.
            if( "StreamURL".equals(name) && appPreferences != null ) {
            	appPreferences.setStreamUrl( (String) value );
            } else if ( "TicketsUrl".equals(name) && appPreferences != null ) {
            	appPreferences.setTicketsUrl( (String) value );
            } else if ( "DiscoverSponsorLinkURL".equals(name) && appPreferences != null ) {
            	appPreferences.setDiscoverSponsorLinkUrl( (String) value );
            } else if ( "PresenceEndpoint".equals(name) && appPreferences != null ) {
            	appPreferences.setPresenceEndpoint( (String) value );
            } else if ( "InstagramNews".equals(name) && appPreferences != null ) {
            	// The four feed URLs are written to the object returned by getSchedulePreferences,
            	// which is the same store SocialSettings writes its keys to.
            	schedulePreferences.setInstagramNewsUrl( (String) value);
            } else if ( "InstagramSocial".equals(name) && appPreferences != null ) {
            	schedulePreferences.setInstagramSocialUrl( (String) value);
            } else if ( "TwitterNews".equals(name) && appPreferences != null ) {
            	schedulePreferences.setTwitterNewsUrl( (String) value);
            } else if ( "TwitterSocial".equals(name) && appPreferences != null ) {
            	schedulePreferences.setTwitterSocialUrl( (String) value);
            } else if( "DiscoverLogoLinkURL".equals(name) && appPreferences != null ) {
                appPreferences.setDiscoverLogoLinkUrl((String) value);
            } else if( "HomescreenLogoImageUrl".equals(name) && appPreferences != null ) {
                appPreferences.setHomescreenLogoImageUrl((String) value);
            } else if ("AppSurveyUrl".equals(name) && appPreferences != null) {
                // The survey link is the only key in this group that goes to the global
                // preferences.
                globalPrefs.setAppSurveyUrl((String) value);
            } else {
                // Fallback for keys without a branch. For example, AccountCreationURL is
                // registered as a column but has no setter here, so it is stored as an
                // app-specific String under its own name.
                AppSpecificSettings.storeValue(name, value);
            }
        }
    }

    /**
     * Applies the General section: festival identity, feed ids, beacon scan timings, service
     * endpoints and generic request parameters.
     */
    public final static class GeneralSettings extends SettingsGroup {
        protected GeneralSettings() {
            addColumn("FestivalName", new TextColumn("FestivalName"));
            addColumn("Countdown", new IntegerColumn("Countdown"));
            addColumn("ParkingMapPassword", new TextColumn("ParkingMapPassword"));
            addColumn("TintColor", new TextColumn("TintColor"));
            addColumn("FestivalLocation", new TextColumn("FestivalLocation"));
            addColumn("FestivalTimeZone", new TextColumn("FestivalTimeZone"));
            addColumn("NewsFeedID", new IntegerColumn("NewsFeedID"));
            addColumn("PushFeedID", new IntegerColumn("PushFeedID"));
            addColumn("DeepLinkPushFeedID", new IntegerColumn("DeepLinkPushFeedID"));
            addColumn("ShowSplashView", new BooleanColumn("ShowSplashView"));
            addColumn("GeofenceTestMode", new BooleanColumn("GeofenceTestMode"));
            addColumn("LocalizedPackage", new BooleanColumn("LocalizedPackage"));
            addColumn("StageId", new IntegerColumn("StageId"));
            addColumn("AccentColor", new TextColumn("AccentColor"));
            addColumn("BackgroundScanPeriod", new TextColumn("BackgroundScanPeriod"));
            addColumn("BackgroundScanBetweenPeriod", new TextColumn("BackgroundScanBetweenPeriod"));
            addColumn("ForegroundScanPeriod", new TextColumn("ForegroundScanPeriod"));
            addColumn("ForegroundScanBetweenPeriod", new TextColumn("ForegroundScanBetweenPeriod"));
            addColumn("FestApiBaseUrl", new TextColumn("FestApiBaseUrl"));
            addColumn("BaseTimelineUrl", new TextColumn("BaseTimelineUrl"));
            addColumn("BaseTimelineShareUrl", new TextColumn("BaseTimelineShareUrl"));
            addColumn("ProjectDomainUrl", new TextColumn("ProjectDomainUrl"));
            addColumn("LisnrApiKey", new TextColumn("LisnrApiKey"));
            addColumn("LisnrEnabled", new BooleanColumn("LisnrEnabled"));
            addColumn("LisnrUsesPresence", new BooleanColumn("LisnrUsesPresence"));
            addColumn("LisnrBackgroundEnabled", new BooleanColumn("LisnrBackgroundEnabled"));
            addColumn("FeaturedPOISubTypeIDs", new TextColumn("FeaturedPOISubTypeIDs"));
            addColumn("POICategoriesToSortByType", new TextColumn("POICategoriesToSortByType"));
            addColumn("VenuePinName", new TextColumn("VenuePinName"));
            addColumn("VenuePinColor", new TextColumn("VenuePinColor"));
            addColumn("GenericRequestAuthToken", new TextColumn("GenericRequestAuthToken"));
            addColumn("GenericRequestBaseURL", new TextColumn("GenericRequestBaseURL"));
            addColumn("GenericRequestPath", new TextColumn("GenericRequestPath"));
            addColumn("GenericRequestAccept", new TextColumn("GenericRequestAccept"));
            addColumn("GenericRequestContentType", new TextColumn("GenericRequestContentType"));
        }

        @Override
        protected final void applyValue(String name, Object value, boolean isPreview) {
            // The handles follow the same preview rule as UrlSettings: outside preview all three
            // are fetched, and in preview every branch fails its null check and falls through to
            // the app-specific store.
            AppPreferences appPreferences = null;
            MapPreferences mapPreferences = null;
            GlobalPreferences globalPreferences = null;

            if (!isPreview) {
                appPreferences = PreferencesManager.getAppPreferences();
            }

            if (!isPreview) {
                mapPreferences = PreferencesManager.getMapPreferences();
            }

            if (!isPreview) {
                globalPreferences = PreferencesManager.getGlobalPreferences();
            }

            if( "FestivalName".equals(name) && appPreferences != null ) {
                appPreferences.setFestivalName( (String) value );
            } else if ( "NewsFeedID".equals(name) && appPreferences != null ) {
                // Integer columns deliver Long here. If a value of another type arrives, the cast
                // throws ClassCastException, which applyValues catches and logs with the key name.
                appPreferences.setNewsFeedId( (Long) value );
            } else if ( "PushFeedID".equals(name) && appPreferences != null ) {
                appPreferences.setPushFeedId( (Long) value );
            } else if ( "DeepLinkPushFeedID".equals(name) && appPreferences != null ) {
                appPreferences.setDeepLinkPushFeedId( (Long) value );
            } else if ( "Countdown".equals(name) && appPreferences != null ) {
                appPreferences.setCountdown( (Long) value );
            } else if ( "ParkingMapPassword".equals(name) && mapPreferences != null ) {
                // FeaturesSettings' AlternateMapPassword calls the same setter, so whichever of
                // the two keys is applied last decides the stored map password.
                mapPreferences.setMapPassword((String) value );
            } else if ( "FestivalLocation".equals(name) && appPreferences != null ) {
                appPreferences.setFestivalLocation( (String) value );
            } else if ( "FestivalTimeZone".equals(name) && appPreferences != null ) {
                appPreferences.setFestivalTimeZone( (String) value );
                // One time-zone value feeds two settings, so both stay equal after an import.
                appPreferences.setTimeZone( (String) value );
            } else if ( "ShowSplashView".equals(name) && appPreferences != null ) {
                appPreferences.setShowSplashView( (Boolean) value );
            } else if ( "GeofenceTestMode".equals(name) && appPreferences != null ) {
                appPreferences.setGeofenceTestMode( (Boolean) value );
            } else if ( "GeofenceTestMode".equals(name) && appPreferences != null ) {
                appPreferences.setGeofenceTestMode( (Boolean) value );
            } else if ("StageId".equals(name) && globalPreferences != null ) {
                appPreferences.setStageId((Long) value );
            } else if ( "LocalizedPackage".equals(name) && appPreferences != null ) {
                // Not stored
            } else if ( "AccentColor".equals(name) && appPreferences != null ) {
                appPreferences.setAccentColor((String) value);
            } else if ("BackgroundScanPeriod".equals(name) && appPreferences != null) {
                // The four scan timings are text columns parsed to int. "1100" becomes 1100, while
                // non-numeric text or a null value throws inside this try. The stack trace is
                // printed and the key is dropped; it is not stored as app-specific.
                try {
                    appPreferences.setBackgroundScanPeriod(Integer.parseInt((String) value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("BackgroundScanBetweenPeriod".equals(name) && appPreferences != null) {
                try {
                    appPreferences.setBackgroundScanBetweenPeriod(Integer.parseInt((String) value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("ForegroundScanPeriod".equals(name) && appPreferences != null) {
                try {
                    appPreferences.setForegroundScanPeriod(Integer.parseInt((String) value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("ForegroundScanBetweenPeriod".equals(name) && appPreferences != null) {
                try {
                    appPreferences.setForegroundScanBetweenPeriod(Integer.parseInt((String) value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("RegionExitPeriod".equals(name) && appPreferences != null) {
                try {
                    appPreferences.setRegionExitPeriod(Integer.parseInt((String) value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("FestApiBaseUrl".equals(name) && appPreferences != null) {
                try {
                    // The try blocks around these plain setters catch a failed cast locally and
                    // print it, so these keys never reach the logging in applyValues.
                    appPreferences.setFestApiBaseUrl((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("BaseTimelineUrl".equals(name) && appPreferences != null) {
                try {
                    appPreferences.setBaseTimelineUrl((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("BaseTimelineShareUrl".equals(name) && appPreferences != null) {
                try {
                    appPreferences.setBaseTimelineShareUrl((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("ProjectDomainUrl".equals(name) && appPreferences != null) {
                try {
                    appPreferences.setProjectDomainUrl((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("LisnrApiKey".equals(name) && appPreferences != null) {
                try {
                    appPreferences.setLisnrApiKey((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("LisnrEnabled".equals(name) && appPreferences != null) {
                try {
                    // Boolean columns arrive as Boolean, so a null value would fail when it is
                    // unboxed for the setter; that failure is caught and printed by this try.
                    appPreferences.setLisnrEnabled((Boolean) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("LisnrUsesPresence".equals(name) && appPreferences != null) {
                try {
                    appPreferences.setLisnrUsesPresence((Boolean) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("LisnrBackgroundEnabled".equals(name) && appPreferences != null) {
                try {
                    appPreferences.setLisnrBackgroundEnabled((Boolean) value);
                    new StringBuilder("Lisnr Background Enabled:").append(value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("FeaturedPOISubTypeIDs".equals(name) && appPreferences != null) {
                try {
                    appPreferences.setFeaturedPoiSubTypeIds((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("POICategoriesToSortByType".equals(name) && appPreferences != null) {
                try {
                    appPreferences.setPoiCategoriesToSortByType((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("VenuePinName".equals(name) && appPreferences != null) {
                try {
                    appPreferences.setVenuePinName((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("VenuePinColor".equals(name) && appPreferences != null) {
                try {
                    appPreferences.setVenuePinColor((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("GenericRequestAuthToken".equals(name) && appPreferences != null) {
                try {
                    appPreferences.setGenericRequestAuthToken((String)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("GenericRequestBaseURL".equals(name) && appPreferences != null) {
                try {
                    appPreferences.setGenericRequestBaseUrl((String)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("GenericRequestPath".equals(name) && appPreferences != null) {
                try {
                    appPreferences.setGenericRequestPath((String)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("GenericRequestAccept".equals(name) && appPreferences != null) {
                try {
                    appPreferences.setGenericRequestAccept((String)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if ("GenericRequestContentType".equals(name) && appPreferences != null) {
                try {
                    appPreferences.setGenericRequestContentType((String)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Fallback for registered keys with no branch, such as TintColor or FestivalName's
                // neighbours without setters. These keep their column type in the app-specific
                // store.
                AppSpecificSettings.storeValue(name, value);
            }
        }
    }

    /**
     * Applies the Social section; every key is a text column, and all of them are written to the
     * object returned by getSchedulePreferences.
     */
    private final static class SocialSettings extends SettingsGroup {
        protected SocialSettings() {
            addColumn("FacebookNamespace", new TextColumn("FacebookNamespace"));
            addColumn("FacebookScheduleIcon", new TextColumn("FacebookScheduleIcon"));
            addColumn("FacebookLocationIcon", new TextColumn("FacebookLocationIcon"));
            addColumn("FacebookLocationTitle", new TextColumn("FacebookLocationTitle"));
            addColumn("FacebookScheduleTitle", new TextColumn("FacebookScheduleTitle"));
            addColumn("FacebookUserName", new TextColumn("FacebookUserName"));
            addColumn("TwitterHashtag", new TextColumn("TwitterHashtag"));
            addColumn("InstagramUserId", new TextColumn("InstagramUserId"));
            addColumn("TwitterUserName", new TextColumn("TwitterUserName"));
            addColumn("InstagramHashtag", new TextColumn("InstagramHashtag"));
            addColumn("TwitterUserWidgetID", new TextColumn("TwitterUserWidgetID"));
            addColumn("TwitterMentionsWidgetID", new TextColumn("TwitterMentionsWidgetID"));
            addColumn("TwitterHashtagWidgetID", new TextColumn("TwitterHashtagWidgetID"));
        }

        @Override
        protected final void applyValue(String name, Object value, boolean isPreview) {
            // This is the only handle the group needs; in preview it stays null, so each key falls
            // through to the app-specific store.
            SocialPreferences socialPreferences = null;
            if (!isPreview) {
                socialPreferences = PreferencesManager.getSchedulePreferences();
            }

            if( "FacebookNamespace".equals(name) && socialPreferences != null ) {
            	socialPreferences.setFacebookNamespace( (String) value );
            } else if ( "FacebookScheduleIcon".equals(name) && socialPreferences != null ) {
            	socialPreferences.setFacebookScheduleIcon( (String) value );
            } else if ( "FacebookLocationIcon".equals(name) && socialPreferences != null ) {
            	socialPreferences.setFacebookLocationIcon( (String) value );
            } else if( "FacebookLocationTitle".equals(name) && socialPreferences != null ) {
                socialPreferences.setFacebookLocationTitle((String)value);
            } else if( "FacebookScheduleTitle".equals(name) && socialPreferences != null ) {
                socialPreferences.setFacebookScheduleTitle((String)value);
            } else if ( "FacebookUserName".equals(name) && socialPreferences != null ) {
            	socialPreferences.setFacebookUserName( (String) value );
            } else if ( "TwitterHashtag".equals(name) && socialPreferences != null ) {
            	socialPreferences.setTwitterHashtag( (String) value );
            } else if ( "InstagramUserId".equals(name) && socialPreferences != null ) {
            	// A null or empty id is ignored, so an id stored by an earlier import is kept
            	// rather than cleared; any other text replaces it.
            	if(value != null && !"".equalsIgnoreCase((String) value)) {
            		socialPreferences.setInstagramUserId((String) value);
            	}
            } else if( "TwitterUserName".equals(name) && socialPreferences != null ) {
                socialPreferences.setTwitterUserName((String)value);
            } else if( "InstagramHashtag".equals(name) && socialPreferences != null ) {
                socialPreferences.setInstagramHashtag((String)value);
            } else if( "TwitterUserWidgetID".equals(name) && socialPreferences != null ) {
                socialPreferences.setTwitterUserWidgetId((String)value);
            } else if( "TwitterMentionsWidgetID".equals(name) && socialPreferences != null ) {
                socialPreferences.setTwitterMentionsWidgetId((String)value);
            } else if( "TwitterHashtagWidgetID".equals(name) && socialPreferences != null ) {
                socialPreferences.setTwitterHashtagWidgetId((String)value);
            } else {
                // Fallback for keys with no branch, stored under their raw name.
                AppSpecificSettings.storeValue(name, value);
            }
        }
    }

    /**
     * Applies the Radio section. All keys go to the app preferences, and StreamURL shares its
     * setter with UrlSettings.
     */
    private final static class RadioSettings extends SettingsGroup {
        protected RadioSettings() {
            addColumn("StreamURL", new TextColumn("StreamURL"));
            addColumn("StreamInfoURL", new TextColumn("StreamInfoURL"));
            addColumn("RadioBannerURLAndroid", new TextColumn("RadioBannerURLAndroid"));
            addColumn("RadioHistoryEnabled", new BooleanColumn("RadioHistoryEnabled"));
            addColumn("SpotifyClientID", new TextColumn("SpotifyClientID"));
            addColumn("SpotifyRedirectURI", new TextColumn("SpotifyRedirectURI"));
            addColumn("SpotifyPlaylistURI", new TextColumn("SpotifyPlaylistURI"));
            addColumn("SoundcloudPlaylistURL", new TextColumn("SoundcloudPlaylistURL"));
        }

        @Override
        protected final void applyValue(String name, Object value, boolean isPreview) {
            // Outside preview the app preferences are fetched; in preview the handle stays null
            // and every key goes to the app-specific store instead.
            AppPreferences appPreferences = null;
            if (!isPreview) {
                appPreferences = PreferencesManager.getAppPreferences();
            }

            if( "StreamURL".equals(name) && appPreferences != null ) {
                appPreferences.setStreamUrl( (String) value );
            } else if ( "StreamInfoURL".equals(name) && appPreferences != null ) {
                appPreferences.setStreamInfoUrl( (String) value );
            } else if ( "RadioBannerURLAndroid".equals(name) && appPreferences != null ) {
                appPreferences.setRadioBannerUrl( (String) value );
            } else if ( "RadioHistoryEnabled".equals(name) && appPreferences != null ) {
                // RadioHistoryEnabled is a boolean column, so the value is cast to Boolean.
                appPreferences.setRadioHistoryEnabled( (Boolean)value );
            } else if( "SpotifyClientID".equals(name) && appPreferences != null ) {
                appPreferences.setSpotifyClientId((String)value);
            } else if( "SpotifyRedirectURI".equals(name) && appPreferences != null ) {
                appPreferences.setSpotifyRedirectUri((String)value);
            } else if( "SpotifyPlaylistURI".equals(name) && appPreferences != null ) {
                appPreferences.setSpotifyPlaylistUri((String)value);
            } else if( "SoundcloudPlaylistURL".equals(name) && appPreferences != null ) {
                appPreferences.setSoundcloudPlaylistUrl((String)value);
            } else {
                // Fallback for keys with no branch.
                AppSpecificSettings.storeValue(name, value);
            }
        }
    }

    /**
     * Applies the Features section: mostly boolean toggles, plus a stage id, a map password and a
     * category id.
     */
    private final static class FeaturesSettings extends SettingsGroup {
        protected FeaturesSettings() {
            addColumn("EventReviewsEnabled", new BooleanColumn("EventReviewsEnabled"));
            addColumn("UseMasterAppNews", new BooleanColumn("UseMasterAppNews"));
            addColumn("HybridMapEnabled", new BooleanColumn("HybridMapEnabled"));
            addColumn("DiscoverStageId", new IntegerColumn("DiscoverStageId"));
            addColumn("DiscoverSplashImageEnabled", new BooleanColumn("DiscoverSplashImageEnabled"));
            addColumn("AlternateMapPassword", new TextColumn("AlternateMapPassword"));
            addColumn("DiscoverPOICategoryId", new TextColumn("DiscoverPOICategoryId"));
            addColumn("TBDEventsEnabled", new BooleanColumn("TBDEventsEnabled"));
            addColumn("ScheduleCountEnabled", new BooleanColumn("ScheduleCountEnabled"));
            addColumn("ArtistLikesEnabled", new BooleanColumn("ArtistLikesEnabled"));
            addColumn("ArtistSharingEnabled", new BooleanColumn("ArtistSharingEnabled"));
            addColumn("POISharingEnabled", new BooleanColumn("POISharingEnabled"));
            addColumn("StageSharingEnabled", new BooleanColumn("StageSharingEnabled"));
            addColumn("ParkingSharingEnabled", new BooleanColumn("ParkingSharingEnabled"));
            addColumn("LineupSponsorsEnabled", new BooleanColumn("LineupSponsorsEnabled"));
            addColumn("POISponsorsEnabled", new BooleanColumn("POISponsorsEnabled"));
            addColumn("ShowAssociatedPerformers", new BooleanColumn("ShowAssociatedPerformers"));
        }

        @Override
        protected final void applyValue(String name, Object value, boolean isPreview) {
            // Map-related keys go to the map preferences and the rest to the app preferences; in
            // preview both handles are null and each key falls through.
            MapPreferences mapPreferences = null;
            AppPreferences appPreferences = null;

            if (!isPreview) {
                appPreferences = PreferencesManager.getAppPreferences();
            }

            if (!isPreview) {
                mapPreferences = PreferencesManager.getMapPreferences();
            }

            if( "UseMasterAppNews".equals(name) && appPreferences != null ) {
                appPreferences.setUseMasterAppNews( (Boolean) value );
            } else if( "HybridMapEnabled".equals(name) && mapPreferences != null ) {
                mapPreferences.setHybridMapEnabled((Boolean)value);
            } else if( "DiscoverStageId".equals(name) && appPreferences != null ) {
                // DiscoverStageId is an integer column, so the value arrives as Long.
                appPreferences.setDiscoverStageId((Long) value);
            } else if( "DiscoverSplashImageEnabled".equals(name) && appPreferences != null ) {
                appPreferences.setDiscoverSplashImageEnabled((Boolean) value);
            } else if ("EventReviewsEnabled".equals(name) && appPreferences != null) {
                appPreferences.setEventReviewsEnabled((Boolean) value);
            } else if( "AlternateMapPassword".equals(name) && mapPreferences != null ) {
                mapPreferences.setMapPassword((String) value);
            } else if( "DiscoverPOICategoryId".equals(name) && appPreferences != null ) {
                // DiscoverPOICategoryId is a text column converted via toString and parseInt: "12"
                // becomes 12. There is no local try, so non-numeric text throws
                // NumberFormatException, and a null value throws NullPointerException. Either one
                // propagates to the generic catch in applyValues, which prints it and moves to the
                // next key.
                appPreferences.setDiscoverPoiCategoryId(Integer.parseInt(value.toString()));
            } else if( "TBDEventsEnabled".equals(name) && appPreferences != null ) {
                appPreferences.setTbdEventsEnabled((Boolean) value);
            } else if( "GridViewEnabled".equals(name) && appPreferences != null ) {
                appPreferences.setGridViewEnabled((Boolean) value);
            } else if( "ScheduleCountEnabled".equals(name) && appPreferences != null ) {
                try {
                    // Only this toggle has its own try, so a failed cast here is printed locally
                    // rather than logged by applyValues.
                    appPreferences.setScheduleCountEnabled((Boolean)value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if( "ArtistLikesEnabled".equals(name) && appPreferences != null ) {
                appPreferences.setArtistLikesEnabled((Boolean)value);
            } else if( "ArtistSharingEnabled".equals(name) && appPreferences != null ) {
                appPreferences.setArtistSharingEnabled((Boolean)value);
            } else if( "POISharingEnabled".equals(name) && appPreferences != null ) {
                appPreferences.setPoiSharingEnabled((Boolean)value);
            } else if( "StageSharingEnabled".equals(name) && appPreferences != null ) {
                appPreferences.setStageSharingEnabled((Boolean)value);
            } else if( "ParkingSharingEnabled".equals(name) && appPreferences != null ) {
                appPreferences.setParkingSharingEnabled((Boolean)value);
            } else if( "LineupSponsorsEnabled".equals(name) && appPreferences != null ) {
                appPreferences.setLineupSponsorsEnabled((Boolean)value);
            } else if( "POISponsorsEnabled".equals(name) && appPreferences != null ) {
                appPreferences.setPoiSponsorsEnabled((Boolean)value);
            } else if ("ShowAssociatedPerformers".equals(name) && appPreferences != null) {
                appPreferences.setShowAssociatedPerformers((Boolean)value);
            } else {
                // Fallback for keys with no branch.
                AppSpecificSettings.storeValue(name, value);
            }
        }
    }

    /**
     * Writes arbitrary keys to the app-specific preferences in two ways. The instance method parse
     * streams a raw JSON object, choosing the put by JSON token type. The static storeValue takes
     * values the groups have already typed. Both store under the key's own name and map a number
     * to int when it fits and to double otherwise.
     */
    private final static class AppSpecificSettings {
        /**
         * Fetched once when the object is built and used by parse and readEntry; storeValue is
         * static and fetches its own handle on each call.
         */
        private AppSpecificPreferences store;

        public AppSpecificSettings() {
            store = PreferencesManager.getAppSpecificPreferences();
        }

        /**
         * JsonToken.NULL's name is "NULL", so the case-insensitive test sends a null section to
         * skipValue. An object is read one entry at a time until hasNext is false, and then
         * closed. Errors are logged, not rethrown, so readSettings goes on to its next top-level
         * key.
         */
        public final void parse(JsonReader reader) {
            try {
                JsonToken token = reader.peek();
                if (token != null && !"null".equalsIgnoreCase(token.name())) {
                    if (token == JsonToken.BEGIN_OBJECT) {
                        reader.beginObject();
                        while (reader.hasNext()) {
                            readEntry( reader );
                        }
                        reader.endObject();
                    }
                } else {
                    reader.skipValue();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error parsing app specific values", e);
            }
        }

        /**
         * Reads one name and its value, and returns true only when something was stored.
         */
        private boolean readEntry(JsonReader reader) {
            boolean success = false;

            try {
                String name = reader.nextName();
                JsonToken token = reader.peek();
                // A JSON null is consumed and nothing is written, so any earlier value under that
                // name stays.
                if (token == JsonToken.NULL) {
                    reader.nextNull();
                } else if (token == JsonToken.BOOLEAN) {
                    Boolean value = reader.nextBoolean();
                    store.putBoolean( name, value );
                    success = true;
                } else if (token == JsonToken.STRING) {
                    String value = reader.nextString();
                    store.putString( name, value );
                    success = true;
                } else if (token == JsonToken.NUMBER) {
                    // Since JSON doesn't provide explicit number types,
                    // we need to attempt each one of them

                    // First blindly try integer

                    try {
                        // Worked cases: 7 goes through nextInt and is stored with putInt. With
                        // 1.5, nextInt throws NumberFormatException, the reader keeps the number
                        // buffered, and nextDouble reads 1.5 for putDouble. 3000000000 is too
                        // large for an int, so it takes the same path and is stored as 3.0E9.
                        Integer value = reader.nextInt();
                        store.putInt( name , value );
                        success = true;
                    } catch (NumberFormatException ex) {
                        // If it fails, parse it into a double

                        try {
                            Double value = reader.nextDouble();
                            store.putDouble( name, value );
                            success = true;
                        } catch( Exception e ) {
                            Log.e(TAG, "Failed to parse json number", e );
                        }
                    }
                } else {
                    // Arrays and nested objects are skipped whole and not stored.
                    reader.skipValue();
                }
            } catch (IOException e) {
                Log.e(TAG, "Unable to parese app specific values", e);
                e.printStackTrace();
            }

            return success;
        }

        /**
         * Chooses the put by the value's runtime type. A null value stores nothing and returns
         * false, so an existing value under that name is kept.
         */
        public static boolean storeValue( String name, Object value ) {
            boolean success = false;
            AppSpecificPreferences store = PreferencesManager.getAppSpecificPreferences();
            try {
                if( value != null ) {
                    if (value instanceof Boolean) {
                        store.putBoolean(name, (Boolean) value);
                    } else if (value instanceof String) {
                        store.putString(name, (String) value);
                    } else if (value instanceof Integer) {
                        store.putInt(name, (Integer) value);
                    } else if (value instanceof Double) {
                        store.putDouble(name, (Double) value);
                    } else if (value instanceof Long) {
                        // Stored the same way readEntry stores a JSON number: int when it fits, else double
                        long longValue = (Long) value;
                        // Casting to int and comparing tests whether the long fits. 42L
                        // round-trips to 42 and is stored with putInt. 3000000000L casts to
                        // -1294967296, which does not match, so it is stored as the double 3.0E9.
                        if (longValue == (int) longValue) {
                            store.putInt(name, (int) longValue);
                        } else {
                            store.putDouble(name, (double) longValue);
                        }
                    }
                    success = true;
                }
            } catch (ClassCastException e) {
            }

            return success;
        }
    }

    /**
     * Applies the Keys section: credentials and identifiers for external services, split across
     * the global, social and app stores.
     */
    public final static class KeysSettings extends SettingsGroup {
        protected KeysSettings() {
            addColumn("FacebookAPIKey", new IntegerColumn("FacebookAPIKey"));
            addColumn("FacebookAPISecret", new TextColumn("FacebookAPISecret"));
            addColumn("UAProductionKey", new TextColumn("UAProductionKey"));
            addColumn("UAProductionSecret", new TextColumn("UAProductionSecret"));
            addColumn("UAInProduction", new BooleanColumn("UAInProduction"));
            addColumn("GoogleAnalyticsKey", new TextColumn("GoogleAnalyticsKey"));
            addColumn("PresenceAPIToken", new TextColumn("PresenceAPIToken"));
            addColumn("PresenceExpoID", new IntegerColumn("PresenceExpoID"));
            addColumn("AxsPartnerId", new TextColumn("AxsPartnerId"));
            addColumn("AxsClientId", new TextColumn("AxsClientId"));
            addColumn("AxsClientSecret", new TextColumn("AxsClientSecret"));
            addColumn("UseTestProximity", new BooleanColumn("UseTestProximity"));
        }

        @Override
        protected final void applyValue(String name, Object value, boolean isPreview) {
            GlobalPreferences globalPreferences = null;
            SocialPreferences schedulePrefs = null;
            AppPreferences appPreferences = null;

            // The global preferences are fetched even in preview, and the GoogleAnalyticsKey
            // branch has no null check, so that key is written to the global store in preview too.
            // The other keys fall through to the app-specific store in preview.
            globalPreferences = PreferencesManager.getGlobalPreferences();

            if(!isPreview) {
                schedulePrefs = PreferencesManager.getSchedulePreferences();
            }

            if(!isPreview) {
                PreferencesManager.getAppSpecificPreferences();
            }

            if(!isPreview) {
                appPreferences = PreferencesManager.getAppPreferences();
            }

            if( "FacebookAPISecret".equals(name) && schedulePrefs != null ) {
            	schedulePrefs.setFacebookApiSecret( (String) value );
            } else if ("GoogleAnalyticsKey".equals(name)) {
            	globalPreferences.setGoogleAnalyticsKey((String)value);
            } else if ("PresenceAPIToken".equals(name) && appPreferences != null) {
            	appPreferences.setPresenceApiToken((String)value);
            } else if ("PresenceExpoID".equals(name) && appPreferences != null) {
                // PresenceExpoID is an integer column, so the value arrives as Long.
                appPreferences.setPresenceExpoId((Long)value);
            } else if("AxsPartnerId".equals(name) && appPreferences != null) {
                appPreferences.setAxsPartnerId((String)value);
            } else if("AxsClientId".equals(name) && appPreferences != null) {
                appPreferences.setAxsClientId((String)value);
            } else if("AxsClientSecret".equals(name) && appPreferences != null) {
                appPreferences.setAxsClientSecret((String)value);
            } else if("UseTestProximity".equals(name) && appPreferences != null) {
                appPreferences.setUseTestProximity((Boolean)value);
            } else {
                // Fallback for registered keys with no branch, such as FacebookAPIKey or
                // UAProductionKey. FacebookAPIKey is an integer column, so its Long is stored as
                // an int or a double by storeValue.
                AppSpecificSettings.storeValue(name, value);
            }
        }
    }

    /**
     * Top-level entry point. It reads the outer settings object, sends each section to its group
     * and collects the remaining top-level keys that it recognises.
     */
    public final static class SettingsReader extends ModelTable {

        protected SettingsReader() {
        }

        @Override
        public final Collection<String> getSectionNames() {
            // The list is checked with contains, which is case-sensitive, so a section key must
            // match these names exactly to be treated as a section.
            return Arrays.asList(new String[]{"Settings", "General", "Radio", "URLs", "Social", "Keys", "Features", "Tabs", "AppSpecific"});
        }

        /**
         * The reader must be positioned at the start of the outer object. Section contents are
         * applied to preferences as a side effect and are not part of the result. The returned
         * ContentValues hold only top-level keys found in the inherited columns map. Exceptions
         * inside the walk are caught, and whatever was collected up to that point is returned.
         */
        public final ContentValues readSettings( JsonReader reader, Database db, boolean isPreview ) throws IOException {
            // Built fresh on each call, so names from one import do not carry into the next.
            Set<String> unknownFieldNames = new HashSet<>();
            ContentValues values = new ContentValues();
            String currentName;

            try {
                reader.beginObject();
                while (reader.hasNext()) {
                    try {
                        // If a name cannot be read, its value is skipped and the loop continues
                        // with the next entry.
                        currentName = reader.nextName();
                    } catch( Exception e ) {
                        Log.e(TAG, "Json error", e);
                        reader.skipValue();
                        continue;
                    }

                    // Match the current name to the proper SettingsGroup
                    SettingsGroup settingsGroup = null;

                    // App specific settings are stored separately from the other sections
                    if( currentName.equals("AppSpecific") && getSectionNames().contains("AppSpecific") ) {
                        // AppSpecific holds arbitrary keys that no column set describes, so it is
                        // streamed directly into preferences before the generic section path.
                        new AppSpecificSettings().parse( reader );
                        continue;
                    }

                    // For a section key, a null value is skipped and an object is sent to the
                    // group matching its name.
                    if( getSectionNames().contains(currentName) ) {
                        JsonToken token = reader.peek();
                        if (token != null && !"null".equalsIgnoreCase(token.name())) {
                            if (token == JsonToken.BEGIN_OBJECT) {
                                if( "General".equalsIgnoreCase(currentName) ) {
                                    settingsGroup = new GeneralSettings();
                                } else if( "URLs".equalsIgnoreCase(currentName) ) {
                                    settingsGroup = new UrlSettings();
                                } else if( "Social".equalsIgnoreCase(currentName) ) {
                                    settingsGroup = new SocialSettings();
                                } else if( "Radio".equalsIgnoreCase(currentName) ) {
                                    settingsGroup = new RadioSettings();
                                } else if( "Keys".equalsIgnoreCase(currentName) ) {
                                    settingsGroup = new KeysSettings();
                                } else if( "Features".equalsIgnoreCase(currentName) ) {
                                    settingsGroup = new FeaturesSettings();
                                } else if( "Tabs".equalsIgnoreCase(currentName)) {
                                    // The Tabs section is skipped
                                    settingsGroup = null;
                                } else {
                                    // Reached by section names that are accepted but not matched
                                    // above; with the current list, that means "Settings".
                                    settingsGroup = new NoOpSettingsGroup();
                                }

                                if( settingsGroup != null ) {
                                    // readValues consumes the whole nested object, which leaves
                                    // the reader at the next top-level name; its output is then
                                    // applied with the caller's preview flag.
                                    ContentValues groupValues = settingsGroup.readValues( reader, settingsGroup, db );
                                    settingsGroup.applyValues( groupValues, isPreview );
                                } else {
                                    // The Tabs object is skipped without being read, so none of
                                    // its keys reach any store.
                                    reader.skipValue();
                                }
                            }
                        } else {
                            reader.skipValue();
                        }
                    } else {
                        // columns is the map inherited from ModelTable. SettingsReader's
                        // constructor adds none itself, so only entries that map already holds are
                        // read into the result.
                        Column column = columns.get(currentName);
                        if (column == null) {
                            // A set collapses repeated unknown names; the value is skipped so the
                            // stream stays on the next name.
                            unknownFieldNames.add(currentName);
                            reader.skipValue();
                        } else {
                            try {
                                // A failed column read is logged with the key name and printed,
                                // and the walk continues with the next key.
                                column.read(reader, values);
                            } catch (Exception e) {
                            	Log.e(TAG, "Model " + currentName, e);
                                e.printStackTrace();
                            }
                        }
                    }
                }

                if (!unknownFieldNames.isEmpty()) {
                    StringBuilder builder = new StringBuilder();
                    builder.append("Unknown field names: ");
                    for (String fieldName : unknownFieldNames) {
                        builder.append(fieldName).append(" ");
                    }
                }

                // Closes the outer object; this is skipped if an earlier exception left the loop
                // early.
                reader.endObject();
            } catch (Exception e) {
                // Any exception here ends the walk for the rest of the object, and the keys
                // already applied to preferences stay applied.
                Log.e(TAG, "Error parsing model with field", e);
            }

            // Holds only the top-level column values; it is empty when no top-level key matched a
            // column.
            return values;
        }
    }
}
