package com.bridania.master.preferences;

import android.content.Context;

public class EventPreferences extends BasePreferences {

    EventPreferences(Context context) {
        super(context, EventPreferences.class.getSimpleName());
    }

    public final boolean isEventSeen(long id) {
        return getBoolean(eventKey(id), false);
    }

    public final void setEventSeen(long id, boolean seen) {
        putBoolean(eventKey(id), seen);
    }

    private static String eventKey(long id) {
        return "EP_PREF_004_" + id;
    }

    public final Long getCachedEventId() {
        return getLong("EP_PREF_005", -222L);
    }

    public final void clearEvent(long id) {
        remove("EP_PREF_001_" + id);
    }

}
