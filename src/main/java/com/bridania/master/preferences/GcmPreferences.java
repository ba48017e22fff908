/*
 * Keeps a push registration id and a previous app version in one store that is not split by app
 * id. The keys are built from the class's simple name plus a suffix. The device-token methods are
 * aliases for the registration id.
 */
package com.bridania.master.preferences;

import android.content.Context;

public class GcmPreferences extends BasePreferences {

    private final static String TAG = GcmPreferences.class.getSimpleName();
    public final static String GCM_REGISTRATION_ID_KEY = TAG + "_gcm_registration_id";
    public final static String PREVIOUS_APP_VERSION_KEY = TAG + "_previous_app_version";

    GcmPreferences(Context context) {
        super(context, GcmPreferences.class.getSimpleName());
    }

    public final String getRegistrationId() {
        // An empty string means no id is stored, which matches the value getDefaultRegistrationId
        // returns.
        return getString(GCM_REGISTRATION_ID_KEY, "");
    }

    public final void setRegistrationId(String registrationId) {
        putString(GCM_REGISTRATION_ID_KEY, registrationId);
    }

    public final String getDeviceToken() {
        return getRegistrationId();
    }

    public final void setDeviceToken(String deviceToken) {
        setRegistrationId(deviceToken);
    }

    public final int getPreviousAppVersion() {
        // Returns -1 until a version has been stored.
        return getInt(PREVIOUS_APP_VERSION_KEY, -1);
    }

    /**
     * Default registration id
     * @return default registration id
     */
    public static String getDefaultRegistrationId() {
        return "";
    }
}
