package com.bridania.master.preferences;

import android.content.Context;

public class FlagPreferences extends IndexedPreferences {

    FlagPreferences(Context context, int index) {
        super(context, FlagPreferences.class.getSimpleName(), index);
    }

    public final void setDefaultFlag() {
        putBoolean("", true);
    }

    public final boolean isDefaultFlag() {
        return getBoolean("", false);
    }

    public final void setFlagFor(String key) {
        putBoolean("" + key, true);
    }

    public final boolean isFlagFor(long id) {
        return getBoolean("" + id, false);
    }

    public final boolean isFlagged(long id) {
        return isFlagFor(id);
    }

    // The prize redemption has a flag of its own: under the game-started flag's key it read as
    // redeemed as soon as the game began.
    public final void markDefaultFlag() {
        putBoolean("redeemed", true);
    }

    public final boolean hasDefaultFlag() {
        return getBoolean("redeemed", false);
    }

}
