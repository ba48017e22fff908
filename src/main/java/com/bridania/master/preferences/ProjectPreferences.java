/*
 * Routes every typed get and put through prefixedKey, so subclasses read and write only keys that
 * start with "project_prefs_" followed by their getPrefix() value. These keys live inside the
 * per-index store chosen by IndexedPreferences. The ten accessors are final, so a subclass
 * supplies only getPrefix and cannot override them again.
 */
package com.bridania.master.preferences;

import android.content.Context;

public abstract class ProjectPreferences extends IndexedPreferences {

    public ProjectPreferences(Context context, String keyPrefix, int index) {
        super(context, keyPrefix, index);
    }

    @Override
    public final boolean getBoolean(String key, boolean defaultValue) {
        return super.getBoolean(this.prefixedKey(key), defaultValue);
    }

    @Override
    public final String getString(String key, String defaultValue) {
        return super.getString(this.prefixedKey(key), defaultValue);
    }

    @Override
    public final int getInt(String key, int defaultValue) {
        return super.getInt(this.prefixedKey(key), defaultValue);
    }

    @Override
    public final long getLong(String key, long defaultValue) {
        return super.getLong(this.prefixedKey(key), defaultValue);
    }

    @Override
    public final double getDouble(String key, double defaultValue) {
        return super.getDouble(this.prefixedKey(key), defaultValue);
    }

    @Override
    public final boolean putBoolean(String key, boolean value) {
        return super.putBoolean(this.prefixedKey(key), value);
    }

    @Override
    public final boolean putString(String key, String value) {
        return super.putString(this.prefixedKey(key), value);
    }

    @Override
    public final boolean putInt(String key, int value) {
        return super.putInt(this.prefixedKey(key), value);
    }

    @Override
    public final boolean putLong(String key, long value) {
        return super.putLong(this.prefixedKey(key), value);
    }

    @Override
    public final boolean putDouble(String key, double value) {
        return super.putDouble(this.prefixedKey(key), value);
    }

    /**
     * Must return the same value on every call. Otherwise values written earlier end up under
     * another key and read back as defaults.
     */
    protected abstract String getPrefix();

    private String prefixedKey(String key) {
        // Prefix "p_" and key "k" give "project_prefs_p_k".
        return "project_prefs_" + this.getPrefix() + key;
    }

}
