/*
 * Turns the device's locale list into a supported language and builds server requests from it.
 * getDeviceLanguage scans locales in preference order, matching three-letter ISO language codes by
 * substring, and falls back to English; toServerLanguage maps the result to the two-letter code
 * used by getLocaleQuery and getBingoCardsUrl. getPreferredLanguageCode instead checks each locale
 * against the supported-language list in global preferences and falls back to that list's first
 * entry.
 */
package com.bridania.master.util;

import android.content.res.Resources;

import com.bridania.master.preferences.PreferencesManager;

public class LanguageUtils {

    public static final String TAG = LanguageUtils.class.getSimpleName();

    /**
     * Checks use contains and run in order, so the first hit wins; any other code returns null,
     * unlike getDeviceLanguage, which defaults to English.
     */
    private static DeviceLanguage deviceLanguageFromIso(String iso) {
        if (iso.contains("esp") || iso.contains("spa")) {
            return DeviceLanguage.SPANISH;
        } else if (iso.contains("hrv")) {
            return DeviceLanguage.CROATIAN;
        } else if (iso.contains("por")) {
            return DeviceLanguage.PORTUGUESE;
        } else if (iso.contains("deu")) {
            return DeviceLanguage.GERMAN;
        } else if (iso.contains("fra")) {
            return DeviceLanguage.FRENCH;
        } else if (iso.contains("zho")) {
            return DeviceLanguage.CHINESE;
        } else if (iso.contains("fin")) {
            return DeviceLanguage.FINNISH;
        } else if (iso.contains("eng")) {
            return DeviceLanguage.ENGLISH;
        } else {
            return null;
        }
    }

    /**
     * Repeats deviceLanguageFromIso's checks inline; the first locale that matches a known
     * language wins, so locales [Italian, German] give GERMAN, and an empty or unmatched list
     * gives ENGLISH.
     */
    public static DeviceLanguage getDeviceLanguage() {
        android.support.v4.os.LocaleListCompat locales = android.support.v4.os.ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
        // Locales come in the user's preference order, so an earlier language outranks a later
        // one.
        for (int index = 0; index < locales.size(); index++) {
            final String deviceLanguageCode = locales.get(index).getISO3Language();

            if (deviceLanguageCode.contains("esp") || deviceLanguageCode.contains("spa")) {
                return DeviceLanguage.SPANISH;
            } else if (deviceLanguageCode.contains("hrv")) {
                return DeviceLanguage.CROATIAN;
            } else if (deviceLanguageCode.contains("por")) {
                return DeviceLanguage.PORTUGUESE;
            } else if (deviceLanguageCode.contains("deu")) {
                return DeviceLanguage.GERMAN;
            } else if (deviceLanguageCode.contains("fra")) {
                return DeviceLanguage.FRENCH;
            } else if (deviceLanguageCode.contains("zho")) {
                return DeviceLanguage.CHINESE;
            } else if (deviceLanguageCode.contains("fin")) {
                return DeviceLanguage.FINNISH;
            } else if (deviceLanguageCode.contains("eng")) {
                return DeviceLanguage.ENGLISH;
            }
        }

        return DeviceLanguage.ENGLISH;
    }

    /**
     * Each DeviceLanguage has its own case; a null argument throws NullPointerException at the
     * switch.
     */
    public static ServerLanguage toServerLanguage(DeviceLanguage deviceLanguage) {
        switch (deviceLanguage) {
            case CROATIAN:
                return ServerLanguage.CROATIAN;
            case SPANISH:
                return ServerLanguage.SPANISH;
            case PORTUGUESE:
                return ServerLanguage.PORTUGUESE;
            case ENGLISH:
                return ServerLanguage.ENGLISH;
            case GERMAN:
                return ServerLanguage.GERMAN;
            case FRENCH:
                return ServerLanguage.FRENCH;
            case CHINESE:
                return ServerLanguage.CHINESE;
            case FINNISH:
                return ServerLanguage.FINNISH;
        }

        return ServerLanguage.ENGLISH;
    }

    /**
     * Every case builds the same string, and toServerLanguage never returns null, so the result is
     * always ?loc= plus the server code, for example ?loc=de for German.
     */
    public static String getLocaleQuery() {
        DeviceLanguage deviceLanguage = getDeviceLanguage();

        ServerLanguage serverLanguage = toServerLanguage(deviceLanguage);

        String locQuery = "";
        switch (serverLanguage) {
            case CROATIAN:
                locQuery = "?loc=" + serverLanguage.code;
                break;
            case PORTUGUESE:
                locQuery = "?loc=" + serverLanguage.code;
                break;
            case SPANISH:
                locQuery = "?loc=" + serverLanguage.code;
                break;
            case ENGLISH:
                locQuery = "?loc=" + serverLanguage.code;
                break;
            case GERMAN:
                locQuery = "?loc=" + serverLanguage.code;
                break;
            case FRENCH:
                locQuery = "?loc=" + serverLanguage.code;
                break;
            case CHINESE:
                locQuery = "?loc=" + serverLanguage.code;
                break;
            case FINNISH:
                locQuery = "?loc=" + serverLanguage.code;
                break;
        }

        return locQuery;
    }

    /**
     * Builds <serverUrl>/app/<appId>/photo_bingo_cards.json, inserting an underscore and the
     * server code before .json only when localization is enabled, for example
     * photo_bingo_cards_fr.json for French.
     */
    public static String getBingoCardsUrl() {
        DeviceLanguage deviceLanguage = getDeviceLanguage();

        ServerLanguage serverLanguage = toServerLanguage(deviceLanguage);

        String urlSuffix = "";

        if (PreferencesManager.getAppPreferences().isLocalizationEnabled()) {
            urlSuffix = "_" + serverLanguage.code;
        }

        return PreferencesManager.getGlobalPreferences().getServerUrl() + "/app/" + PreferencesManager.getGlobalPreferences().getAppId() + "/photo_bingo_cards" + urlSuffix + ".json";
    }

    /**
     * Compares the three-letter DeviceLanguage code against the supported list, so that list must
     * hold codes such as deu rather than server codes.
     */
    public static String getPreferredLanguageCode() {
        android.support.v4.os.LocaleListCompat locales = android.support.v4.os.ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());

        for (int index = 0; index < locales.size(); index++) {
            String deviceLanguageCode = locales.get(index).getISO3Language();
            DeviceLanguage deviceLanguage = deviceLanguageFromIso(deviceLanguageCode);
            boolean preferred =
                    deviceLanguage != null && PreferencesManager.getGlobalPreferences()
                            .getSupportedLanguages().contains(
                            String.valueOf(deviceLanguage.code));
            if (preferred) {
                return deviceLanguageFromIso(deviceLanguageCode).code;
            }
        }

        // When no locale is supported, the first supported entry is mapped back through
        // deviceLanguageFromIso; an empty list throws IndexOutOfBoundsException, and an
        // unrecognized first entry throws NullPointerException.
        return deviceLanguageFromIso(
                PreferencesManager.getGlobalPreferences().getSupportedLanguages().get(0)).code;
    }

    /**
     * Three-letter codes in the form returned by Locale.getISO3Language.
     */
    public enum DeviceLanguage {
        ENGLISH("eng"),
        CROATIAN("hrv"),
        SPANISH("spa"),
        PORTUGUESE("por"),
        GERMAN("deu"),
        FRENCH("fra"),
        FINNISH("fin"),
        CHINESE("zho");

        public String code;

        DeviceLanguage(String code) {
            this.code = code;
        }
    }

    /**
     * Two-letter codes sent to the server in query strings and file names.
     */
    public enum ServerLanguage {
        ENGLISH("en"),
        CROATIAN("cr"),
        SPANISH("es"),
        PORTUGUESE("pt"),
        GERMAN("de"),
        FRENCH("fr"),
        FINNISH("fi"),
        CHINESE("zh");

        String code;

        ServerLanguage(String code) {
            this.code = code;
        }
    }
}
