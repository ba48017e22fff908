/*
 * Gives each index its own store name, the prefix plus "_" plus the index, so index 7 gives
 * "MapPreferences_7".
 */
package com.bridania.master.preferences;

import android.content.Context;

public class IndexedPreferences extends BasePreferences {

    public int index;

    public IndexedPreferences (Context context, String keyPrefix, int index) {
        super(context, keyPrefix + '_' + index);
        this.index = index;
    }

}
