/*
 * Holds the Application as a process-wide Context that the other utilities here read through the
 * static field.
 */
package com.bridania.master.util;

import android.app.Application;
import android.content.Context;

public final class AppContext {
    public static Context context;

    public synchronized static void setContext(final Application application) {
        context = application;
    }
}
