package com.bridania.master.lineup;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.ModelManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the lineup, schedule and sharing tests share: the bundled package, screens, waiting. */
public final class Screens {
    private Screens() {
    }

    /** Loads the bundled package into the app's database, as PackageSyncManager does at start. */
    static void loadPackage() throws Exception {
        // The model cache is held in a static final map, which the test runner keeps: emptied, as
        // a new process would have it.
        ModelManager.clearCache();
        ModelManager.getInstance().load(RuntimeEnvironment.getApplication().getAssets().open("pkgs/12/eng/package.json"),
                DatabaseProvider.getAppDatabase(12), false);
    }

    /** Loads package records (JSON as the server sends them) into the app's database. */
    static void loadJson(String json) {
        ModelManager.getInstance().load(new java.io.ByteArrayInputStream(json.getBytes(java.nio.charset.StandardCharsets.UTF_8)),
                DatabaseProvider.getAppDatabase(12), false);
    }

    /** What the local server keeps under the name (GET /_store/{name}). */
    public static String store(standin.StandInServer server, String name) {
        try (java.io.InputStream in = new java.net.URL(server.url() + "_store/" + name).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Facebook's Graph API is not served here: while a test runs, HTTPS goes through a proxy at
     * the local server, which refuses it, so a Graph request fails without leaving the machine.
     */
    public static void keepFacebookLocal(standin.StandInServer server) {
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(server.port()));
    }

    /** Signs out (the Facebook SDK keeps its user in static fields) and ends the HTTPS proxy. */
    public static void releaseFacebook() {
        com.facebook.AccessToken.setCurrentAccessToken(null);
        com.facebook.Profile.setCurrentProfile(null);
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /** A user signed in with Facebook, as the Facebook SDK leaves it after a login. */
    public static void signIn(String facebookId, String name) {
        String[] names = name.split(" ");
        com.facebook.Profile.setCurrentProfile(new com.facebook.Profile(facebookId, names[0], "", names[1], name, null));
        com.facebook.AccessToken.setCurrentAccessToken(new com.facebook.AccessToken("token-" + facebookId,
                RuntimeEnvironment.getApplication().getString(com.bridania.master.R.string.facebook_app_id), facebookId,
                java.util.Arrays.asList("public_profile", "user_friends"), null, com.facebook.AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null));
    }

    /**
     * Points Parse at the local server: the Application set it up with the configured server
     * (port 8080), so it is released as the test runner does after a test, then set up again.
     */
    static void pointParse(standin.StandInServer server) throws Exception {
        java.lang.reflect.Field queue = com.parse.Parse.class.getDeclaredField("eventuallyQueue");
        queue.setAccessible(true);
        queue.set(null, null);
        Class<?> core = Class.forName("com.parse.ParseCorePlugins");
        java.lang.reflect.Method getInstance = core.getDeclaredMethod("getInstance");
        getInstance.setAccessible(true);
        java.lang.reflect.Method coreReset = core.getDeclaredMethod("reset");
        coreReset.setAccessible(true);
        coreReset.invoke(getInstance.invoke(null));
        java.lang.reflect.Method reset = Class.forName("com.parse.ParsePlugins").getDeclaredMethod("reset");
        reset.setAccessible(true);
        reset.invoke(null);
        android.content.Context app = RuntimeEnvironment.getApplication();
        com.parse.Parse.initialize(new com.parse.Parse.Configuration.Builder(app)
                .applicationId(app.getString(com.bridania.master.R.string.AP_PARSE_APPLICATION_ID))
                .clientKey(app.getString(com.bridania.master.R.string.AP_PARSE_CLIENT_KEY))
                .server(server.origin() + "/parse/").build());
    }

    /** Creates a Parse object at the server, as another user's app would. */
    static void parsePost(standin.StandInServer server, String parseClass, String json) throws java.io.IOException {
        java.net.HttpURLConnection post = (java.net.HttpURLConnection) new java.net.URL(server.url() + "parse/classes/" + parseClass).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertTrue(post.getResponseCode() < 300);
        post.disconnect();
    }

    /** The packets that this device (its udid) uploaded to the local server, as one JSON text. */
    static String packetsOfThisDevice(standin.StandInServer server) {
        String udid = com.bridania.master.preferences.PreferencesManager.getGlobalPreferences().getUdid();
        org.json.JSONArray mine = new org.json.JSONArray();
        try {
            org.json.JSONArray all = new org.json.JSONArray(store(server, "packets"));
            for (int i = 0; i < all.length(); i++) {
                org.json.JSONObject packets = all.getJSONObject(i).getJSONObject("AllPackets");
                if (udid.equals(packets.getJSONObject("Schedule").optString("Udid"))) {
                    mine.put(packets);
                }
            }
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        return mine.toString();
    }

    /** Runs the main looper and waits for background work until the condition holds, up to 10 s. */
    static void until(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    /** Waits until the activity shows all the texts; fails with what it shows. */
    static void untilShown(Activity activity, String... wanted) throws InterruptedException {
        java.util.List<String> all = java.util.Arrays.asList(wanted);
        for (int i = 0; i < 100 && !texts(activity).containsAll(all); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("waited for " + all + " in " + texts(activity), texts(activity).containsAll(all));
    }

    @SuppressWarnings("unchecked")
    static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The activity's fragment of the type (in its pages too). */
    static <T extends android.support.v4.app.Fragment> T fragment(Activity activity, Class<T> type) {
        for (android.support.v4.app.Fragment fragment : ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in " + activity);
    }

    /** The activity that the app started last (and forgets it). */
    static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts of the shown text views under the activity's window. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        texts(view, texts);
        return texts;
    }

    private static void texts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Clicks the view showing the text as a user would: the list row it sits in, or the nearest
     * view (itself or a parent) that listens for clicks.
     */
    static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    static void click(View root, String text) {
        View view = withText(root, text);
        assertTrue("no view shows " + text + " in " + texts(root), view != null);
        while (view != null) {
            if (view.hasOnClickListeners() || view.isClickable()) {
                view.performClick();
                break;
            }
            if (view.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                break;
            }
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        assertTrue("nothing listens for a click on " + text, view != null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown spinner that offers the entry (e.g. in the toolbar). */
    static android.widget.Spinner spinnerWith(Activity activity, String entry) {
        List<View> all = new ArrayList<>();
        views(activity.getWindow().getDecorView(), all);
        for (View view : all) {
            if (view instanceof android.widget.Spinner && view.isShown()) {
                android.widget.SpinnerAdapter adapter = ((android.widget.Spinner) view).getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    List<String> shown = texts(adapter.getView(i, null, (android.widget.Spinner) view));
                    shown.addAll(texts(adapter.getDropDownView(i, null, (android.widget.Spinner) view)));
                    if (entry.equalsIgnoreCase(String.valueOf(adapter.getItem(i))) || shown.contains(entry)) {
                        return (android.widget.Spinner) view;
                    }
                }
            }
        }
        throw new AssertionError("no spinner offers " + entry);
    }

    private static void views(View view, List<View> all) {
        all.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }

    /** The first view under root whose text is the given one, or null. */
    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
