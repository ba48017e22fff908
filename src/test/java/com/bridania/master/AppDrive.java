package com.bridania.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.ModelManager;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Drives the app in tests: the bundled package, the menu's onClick handlers, started activities, waits. */
public final class AppDrive {
    private AppDrive() {
    }

    /** Loads the master configuration (global database) and the bundled package (app database), as the splash screens and the package sync do. */
    public static void loadPackage() throws Exception {
        ModelManager.getInstance().importData(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.application_configuration),
                DatabaseProvider.getGlobalDatabase(), true);
        ModelManager.getInstance().load(RuntimeEnvironment.getApplication().getAssets().open("pkgs/12/eng/package.json"),
                DatabaseProvider.getAppDatabase(12), false);
        // as PackageSyncManager does after a load (this also drops what an earlier test cached)
        ModelManager.reset();
    }

    /** Loads a package "Settings" object (e.g. {"Radio": {"StreamURL": "..."}}), as the app reads it from its package. */
    public static void settings(String json) {
        ModelManager.getInstance().load(new java.io.ByteArrayInputStream(("{\"Settings\":" + json + "}").getBytes(java.nio.charset.StandardCharsets.UTF_8)),
                DatabaseProvider.getAppDatabase(12), false);
    }

    /** Calls BaseActivity's handler (e.g. "onClickNews") on the landing screen with the view; returns the intent it started. */
    public static Intent click(String handler, View view) throws Exception {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        BaseActivity.class.getMethod(handler, View.class).invoke(landing, view != null ? view : new View(landing));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static Intent click(String handler) throws Exception {
        return click(handler, null);
    }

    /** Starts the intent's activity to resumed and runs its main-looper work. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Shows the fragment in a plain host activity. */
    public static <T extends Fragment> T host(T fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout frame = new FrameLayout(host);
        frame.setId(android.R.id.custom);
        host.setContentView(frame);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
        idle();
        return fragment;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs main-looper work and waits (up to 10 s) for background work until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting");
    }

    /** The texts of the shown text views under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }
}
