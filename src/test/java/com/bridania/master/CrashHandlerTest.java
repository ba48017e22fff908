package com.bridania.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.AppContext;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The handler that the Application installs for uncaught exceptions restarts the app
 * from the splash after a crash, but after the third crash within 30 seconds wipes the data and
 * shows AppCrashActivity. It ends the process with System.exit after starting the activity of its
 * choice; the test's context records that start and throws, so the JVM lives on.
 */
@RunWith(AppTestRunner.class)
public class CrashHandlerTest {
    private Application app;
    private Thread.UncaughtExceptionHandler handler;

    /** Records the activity that the handler starts, then stops the handler before its exit. */
    static final class Recorder extends ContextWrapper {
        Intent started;

        Recorder(Application app) {
            super(app);
        }

        @Override
        public void startActivity(Intent intent) {
            started = intent;
            throw new Stop();
        }
    }

    static final class Stop extends RuntimeException {
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(handler instanceof CrashHandler);
    }

    private String crash() {
        Recorder recorder = new Recorder(app);
        AppContext.context = recorder;
        try {
            handler.uncaughtException(Thread.currentThread(), new IllegalStateException("crash"));
        } catch (Stop expected) {
            // the activity was started; System.exit comes next
        } finally {
            AppContext.context = app;
        }
        assertTrue((recorder.started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return recorder.started.getComponent().getClassName();
    }

    @Test
    public void restartsFromTheSplashUnlessItCrashedAThirdTimeWithin30Seconds() throws Exception {
        ModelManager.getInstance().load(app.getAssets().open("pkgs/12/eng/package.json"), DatabaseProvider.getActiveDatabase(), false);
        assertEquals(6, StartPathTest.count("Artists"));

        assertEquals(SplashPromoterActivity.class.getName(), crash());
        assertEquals(SplashPromoterActivity.class.getName(), crash());
        assertEquals(6, StartPathTest.count("Artists"));

        // The third crash in a row: the data is wiped and the crash screen shown.
        assertEquals(AppCrashActivity.class.getName(), crash());
        assertEquals(0, StartPathTest.count("Artists"));
        assertEquals(0, PreferencesManager.getGlobalPreferences().getCounter());

        // Its button starts the app afresh.
        Activity screen = Robolectric.buildActivity(AppCrashActivity.class).setup().get();
        findButton(screen.getWindow().getDecorView()).performClick();
        assertEquals(SplashPromoterActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Two more crashes, then one more than 30 seconds after the wipe: back to the splash.
        assertEquals(SplashPromoterActivity.class.getName(), crash());
        assertEquals(SplashPromoterActivity.class.getName(), crash());
        long wipe = PreferencesManager.getGlobalPreferences().getTimestamp();
        PreferencesManager.getGlobalPreferences().setTimestamp(wipe - 31000);
        assertEquals(SplashPromoterActivity.class.getName(), crash());
        assertEquals(0, PreferencesManager.getGlobalPreferences().getCounter());
    }

    /** A third crash weeks after the first two restarts from the splash and keeps the data. */
    @Test
    @Config(instrumentedPackages = {"com.bridania.master.CrashHandler", "com.bridania.master.preferences.GlobalPreferences"})
    public void aThirdCrashWeeksLaterKeepsTheData() throws Exception {
        // (instrumented, the handler and the preferences read the clock that the test moves)
        ModelManager.getInstance().load(app.getAssets().open("pkgs/12/eng/package.json"), DatabaseProvider.getActiveDatabase(), false);
        assertEquals(SplashPromoterActivity.class.getName(), crash());
        assertEquals(SplashPromoterActivity.class.getName(), crash());
        ShadowSystemClock.advanceBy(Duration.ofDays(21));
        assertEquals(SplashPromoterActivity.class.getName(), crash());
        assertEquals(6, StartPathTest.count("Artists"));
    }

    private static Button findButton(View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
