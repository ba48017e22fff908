/*
 * Checks ContentFetcher's fallback order for a content file: the live server, then the copy kept
 * from an earlier fetch, then the copy bundled in the assets, else null. Each test points the app
 * at an origin through the global preferences. One origin comes from a server that was started and
 * at once stopped, so connections to it are refused.
 */
package com.bridania.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.bridania.master.content.ContentFetcher;
import com.bridania.master.content.ContentRequest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

/**
 * ContentFetcher takes a content file from the server and keeps it; with the server
 * down, the kept copy, else the copy bundled in the assets, else nothing.
 */
@RunWith(AppTestRunner.class)
public class ContentFetcherTest {
    private Application app;
    private StandInServer server;
    /**
     * Origin of a server that no longer listens. setUp starts it on port 0, which lets the system
     * pick a free port, then stops it.
     */
    private String down;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = TestServer.point();
        StandInServer stopped = StandInServer.start(0);
        stopped.stop();
        down = stopped.origin();
    }

    private void serverAt(String origin) {
        // commit rather than apply, so the origin is written synchronously before the next fetch
        // reads the preferences.
        app.getSharedPreferences("GlobalPreferences", 0).edit().putString("_GP_PREF_035", origin).commit();
    }

    private String fetch(String category, String fileName) {
        ContentRequest request = new ContentRequest();
        request.appId = 12;
        request.language = "eng";
        request.category = category;
        request.fileName = fileName;
        return ContentFetcher.fetch(app, request);
    }

    private static String file(String path) throws Exception {
        // Newlines are stripped from both sides of every comparison, so line-break differences
        // cannot fail a match.
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8).replace("\n", "");
    }

    @Test
    public void serverFileIsKeptForWhenTheServerIsDown() throws Exception {
        serverAt(down);
        // This must run before the successful fetch below, because afterwards the kept copy would
        // be returned instead of null.
        assertNull("neither served, kept nor bundled", fetch("forms", "signup_form.json"));

        serverAt(server.origin());
        String form = fetch("forms", "signup_form.json").replace("\n", "");
        assertEquals(StartPathTest.get(server.url() + "content/12/eng/forms/signup_form.json").replace("\n", ""), form);

        serverAt(down);
        // The origin is down again, yet the result equals the served text, because the fetch above
        // kept the file.
        assertEquals(form, fetch("forms", "signup_form.json").replace("\n", ""));
    }

    @Test
    public void withTheServerDownAndNothingKeptTheBundledCopyIsRead() throws Exception {
        serverAt(down);
        String tabs = fetch("tab_activities", "info_tabs.json");
        assertNotNull(tabs);
        assertEquals(file("src/main/assets/content/12/eng/tab_activities/info_tabs.json"), tabs.replace("\n", ""));
    }
}
