package com.bridania.master;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

/**
 * The local server for tests: one per test run, on a free port, and the app's server setting
 * pointed at it. Call point() from a test's @Before, after the Application is created.
 */
public final class TestServer {
    private static StandInServer server;

    public static synchronized StandInServer get() throws Exception {
        if (server == null) {
            server = StandInServer.start(0);
        }
        return server;
    }

    /** Starts the server if needed and writes its address where GlobalPreferences.getServerUrl reads it. */
    public static StandInServer point() throws Exception {
        StandInServer s = get();
        RuntimeEnvironment.getApplication().getSharedPreferences("GlobalPreferences", Context.MODE_PRIVATE)
                .edit().putString("_GP_PREF_035", s.origin()).commit();
        return s;
    }

    /** How often the server has been asked for a request line holding this text in this run. */
    public static int requested(String text) throws Exception {
        return StartPathTest.get(get().url() + "_store/requests").split(text, -1).length - 1;
    }
}
