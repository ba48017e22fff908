/*
 * Gives callers generic string and boolean reads and writes on the indexed store for one app id.
 * readString, getString4, getFlag and the one-argument getBoolean are alternate entry points to
 * the same calls, and an unset flag reads false.
 */
package com.bridania.master.preferences;

import android.content.Context;

public class ExtraPreferences extends IndexedPreferences {

    ExtraPreferences(Context context, int index) {
        super(context, ExtraPreferences.class.getSimpleName(), index);
    }

    public final String readString(String key, String defaultValue) {
        return getString(key, defaultValue);
    }

    public final void setString(String key, String value) {
        super.putString(key, value);
    }

    public final String getString4(String key, String defaultValue) {
        return readString(key, defaultValue);
    }

    public final boolean getBoolean(String key) {
        return getFlag(key);
    }

    public final boolean getFlag(String key) {
        return getBoolean(key, false);
    }

    public final void setFlag(String key, boolean value) {
        super.putBoolean(key, value);
    }
}
