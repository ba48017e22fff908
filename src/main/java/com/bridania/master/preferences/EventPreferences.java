/*
 * Keeps an on/off flag for each event id under "EP_PREF_004_" plus the id, so id 12 gives
 * "EP_PREF_004_12". The store is not split by app id. Unset flags read false, and clearEvent
 * removes a single one.
 */
package com.bridania.master.preferences;

import android.content.Context;

public class EventPreferences extends BasePreferences {

    EventPreferences(Context context) {
        super(context, EventPreferences.class.getSimpleName());
    }

    public final boolean isEnabled(long id) {
        return getBoolean(eventKey(id), false);
    }

    public final void setEnabled(long id, boolean seen) {
        putBoolean(eventKey(id), seen);
    }

    public final boolean isEventTypeEnabled(long id) {
        return isEnabled(id);
    }

    private static String eventKey(long id) {
        return "EP_PREF_004_" + id;
    }

    public final Long getSelectedEventId() {
        // Returns -222 until a value is stored; the primitive is boxed, so the result is never
        // null.
        return getLong("EP_PREF_005", -222L);
    }

    public final void clearEvent(long id) {
        remove(eventKey(id));
    }

}
