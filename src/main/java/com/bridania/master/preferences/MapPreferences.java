/*
 * Stores map settings for one app id: a selected map id, pin visibility, overlay and hybrid
 * toggles, per-pin enabled flags and saved pins. Each saved pin is spread over five keys built
 * from a caller's key and a slot index. Three methods write, read and remove those keys, so they
 * must build the keys the same way. Selecting a different map through setMapPassword also makes
 * pins visible and turns the overlay off.
 */
package com.bridania.master.preferences;

import android.content.Context;

import com.bridania.master.AppResources.Bool;
import com.bridania.master.map.pro.pin.ProPin;
import com.google.android.gms.maps.model.LatLng;

public class MapPreferences extends IndexedPreferences {

    private static final String TAG = MapPreferences.class.getSimpleName();

    MapPreferences(Context context, int index) {
        super(context, MapPreferences.class.getSimpleName(), index);
    }

    public final boolean toggleMapOverlay() {
        // Writes the negated value first and then re-reads it, so the result is the new state:
        // unset or false becomes true, and true becomes false.
        putBoolean("MP_PREF_004", !getBoolean("MP_PREF_004", false));
        return getBoolean("MP_PREF_004", false);
    }

    public final boolean isMapOverlayEnabled() {
        return getBoolean("MP_PREF_004", false);
    }

    public final boolean isEmployeeMode() {
        return isMapOverlayEnabled();
    }

    /**
     * Visibility of a pin group, keyed by map configuration id and group name
     * @param key preference key
     * @return visible flag, MP_PINS_ENABLED_BY_DEFAULT until set
     */
    public final boolean getBoolean(String key) {
        return getBoolean(key, getResBoolean(Bool.MP_PINS_ENABLED_BY_DEFAULT));
    }

    @Override
    public final boolean putBoolean(String key, boolean value) {
        return super.putBoolean(key, value);
    }

    /**
     * Selected map id, which is also the code that unlocks the parking map in the settings
     * @param id map id
     */
    public final void setMapPassword(String id) {
        // id must not be null. Only a change of map resets state. With the default "" stored and
        // id "A", pins become visible and an enabled overlay is switched off, so the overlay
        // always ends off. Passing the stored id again just rewrites it.
        if (!id.equals(getSelectedMapId())) {
            setPinsVisible(true);
            if (isMapOverlayEnabled()) {
                toggleMapOverlay();
            }
        }
        putString("MP_PREF_003", id);
    }

    /**
     * Are pins visible?
     * @return true if they are
     */
    public final boolean isPinsVisible() {
        return getBoolean("MP_PREF_007", true);
    }

    /**
     * Set pins visible/invisible
     * @param visible visible flag
     */
    public final void setPinsVisible(boolean visible) {
        putBoolean("MP_PREF_007", visible);
    }

    /**
     * Get selected map id
     * @return map id
     */
    public final String getSelectedMapId() {
        return getString("MP_PREF_003", "");
    }

    public final void setHybridMapEnabled(boolean value) {
        putBoolean("MP_PREF_005", value);
    }

    public final boolean isHybridMapEnabled() {
        return getBoolean("MP_PREF_005", getResBoolean(Bool.MP_HYBRID_MAP_ENABLED));
    }

    public final ProPin loadSavedPin(String KEY, int index, int drawable) {
        // Keys are KEY + index + suffix. KEY "pin" and index 2 give "pin2_lat", "pin2_long",
        // "pin2_title", "pin2_snippet" and "pin2_drawale". saveSavedPin and removeSavedPin build
        // the same five keys.
        String pinLatKey = KEY + index + "_lat";
        String pinLngKey = KEY + index + "_long";
        String pinTitleKey = KEY + index + "_title";
        String pinSnippetKey = KEY + index + "_snippet";
        String pinDrawableKey = KEY + index + "_drawale";

        double lat = getDouble(pinLatKey, 0);
        double lng = getDouble(pinLngKey, 0);
        String title = getString(pinTitleKey, "Saved Pin");
        String snippet = getString(pinSnippetKey, null);
        // drawable is used only when no icon id has been saved for this slot.
        int drawableId = getInt(pinDrawableKey, drawable);

        ProPin pin;
        // Both coordinates default to 0, so (0, 0) stands for an empty slot; a pin saved exactly
        // at 0,0 also loads as null.
        if (lat == 0 && lng == 0) {
            pin = null;
        } else {
            pin = new ProPin();
            // These are crossed to match saveSavedPin, which stores the snippet under the _title
            // key and the title under _snippet. The round trip gives back the same title and
            // snippet, so change both methods together. An unset title key yields "Saved Pin" as
            // the snippet.
            pin.title = snippet;
            pin.snippet = title;
            pin.location = new LatLng(lat, lng);
            pin.iconResId = drawableId;

            StringBuilder sb = new StringBuilder();
            sb   .append("SAVE(").append(index).append("):").append("\n")
                    .append(pinLatKey).append(":").append(pin.location.latitude).append("\n")
                    .append(pinLngKey).append(":").append(pin.location.longitude).append("\n")
                    .append(pinTitleKey).append(":").append(pin.snippet).append("\n")
                    .append(pinSnippetKey).append(":").append(pin.model).append("\n")
                    .append(pinDrawableKey).append(":").append(pin.iconResId).append("\n");
        }

        return pin;
    }

    public final void saveSavedPin(String KEY, int index, ProPin pin) {
        String pinLatKey = KEY + index + "_lat";
        String pinLngKey = KEY + index + "_long";
        String pinTitleKey = KEY + index + "_title";
        String pinSnippetKey = KEY + index + "_snippet";
        String pinDrawableKey = KEY + index + "_drawale";

        StringBuilder sb = new StringBuilder();
        sb   .append("SAVE(").append(index).append("):").append("\n")
            .append(pinLatKey).append(":").append(pin.location.latitude).append("\n")
            .append(pinLngKey).append(":").append(pin.location.longitude).append("\n")
            .append(pinTitleKey).append(":").append(pin.snippet).append("\n")
            .append(pinSnippetKey).append(":").append(pin.model).append("\n")
            .append(pinDrawableKey).append(":").append(pin.iconResId).append("\n");

        // pin and pin.location must be non-null. Otherwise the builder above throws a
        // NullPointerException before anything is stored.
        putDouble(pinLatKey, pin.location.latitude);
        putDouble(pinLngKey, pin.location.longitude);
        putString(pinTitleKey, pin.snippet);
        putString(pinSnippetKey, pin.title);
        putInt(pinDrawableKey, pin.iconResId);
    }

    public final void removeSavedPin(String KEY, int index) {
        String pinLatKey = KEY + index + "_lat";
        String pinLngKey = KEY + index + "_long";
        String pinTitleKey = KEY + index + "_title";
        String pinSnippetKey = KEY + index + "_snippet";
        String pinDrawableKey = KEY + index + "_drawale";

        // After these removals, loadSavedPin sees both coordinates at 0 and returns null for the
        // slot.
        remove(pinLatKey);
        remove(pinLngKey);
        remove(pinTitleKey);
        remove(pinSnippetKey);
        remove(pinDrawableKey);
    }

    /**
     * Is pin with the specified id enabled
     * @param id pin id
     * @return enabled flag
     */
    public final boolean isPinEnabled(String id) {
        // The key is the id's hashCode as text, so "a" becomes "97" and a negative hash gives a
        // key with a minus sign. Ids with equal hash codes share one flag. The default is read
        // through the map store for the current app id.
        return getBoolean(String.valueOf(id.hashCode()), PreferencesManager.getMapPreferences().getResBoolean(Bool.MP_PINS_ENABLED_BY_DEFAULT));
    }

    /**
     * Set pin with the specified id enabled/disabled
     * @param id pin id
     * @param value enabled flag
     */
    public final void setPinEnabled(String id, boolean value) {
        // Uses the same hash-code key as isPinEnabled, so the two must stay in step.
        putBoolean(String.valueOf(id.hashCode()), value);
    }

}
