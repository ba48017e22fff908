package com.bridania.master;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.ModelManager;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the tests of photo bingo, camera, forms, profile, settings, weather, developer view and AXS share. */
public final class MiscScreens {
    private MiscScreens() {
    }

    /** Loads the bundled package into the app's database, as the package sync does. */
    public static void loadPackage() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("pkgs/12/eng/package.json")) {
            ModelManager.getInstance().load(in, DatabaseProvider.getAppDatabase(12), false);
        }
    }

    /** Reads the "Settings" part of a package, e.g. {"Radio": {...}}, as the package load does. */
    public static void loadSettings(String settings) {
        byte[] json = ("{\"Settings\": " + settings + "}").getBytes(StandardCharsets.UTF_8);
        ModelManager.getInstance().load(new java.io.ByteArrayInputStream(json), DatabaseProvider.getAppDatabase(12), false);
    }

    /** The landing screen, resumed. */
    public static Activity landing() {
        return Robolectric.buildActivity(LandingActivity.class).setup().get();
    }

    /** Clicks the landing button with this text and returns the intent it started. */
    public static Intent click(Activity landing, String text) {
        View button = find(landing.getWindow().getDecorView(), text);
        if (button == null) {
            throw new AssertionError("no button " + text);
        }
        button.performClick();
        idle();
        return shadowOf(landing).getNextStartedActivity();
    }

    /** The view showing this text, or null. */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the activity of the intent and drives it to resumed. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Plays the system camera for a CameraActivity started with this intent: takes the capture
     * intent it sends, writes a small JPEG where EXTRA_OUTPUT points, and answers RESULT_OK.
     */
    public static Activity takePhoto(Intent cameraIntent) throws Exception {
        Activity camera = start(cameraIntent);
        org.robolectric.shadows.ShadowActivity.IntentForResult capture = shadowOf(camera).getNextStartedActivityForResult();
        if (capture == null || !android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.intent.getAction())) {
            throw new AssertionError("no capture intent");
        }
        android.net.Uri output = capture.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(android.graphics.Color.RED);
        // The camera app writes through the FileProvider; here straight into the file it shares.
        assertEquals(camera.getPackageName() + ".provider.camera", output.getAuthority());
        java.io.File file = new java.io.File(new java.io.File(camera.getFilesDir(), "camera"), output.getLastPathSegment());
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            photo.compress(android.graphics.Bitmap.CompressFormat.JPEG, 80, out);
        }
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
        return camera;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for up to 10 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    /** The body of a GET, e.g. of {origin}/_store/forms. */
    public static String get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
