/*
 * Holds an Android Context in a public field set at construction.
 */
package co.ralverio.android.sdk.library.api.util;

import android.content.Context;

public final class ContextHolder {

    public ContextHolder(Context context) {
        this.context = context;
    }

    public Context context;

}
