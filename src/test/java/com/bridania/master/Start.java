package com.bridania.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import standin.StandInServer;

/**
 * The start: runs the app in its host, Robolectric, with the local server on port 8080. The
 * Application comes from the manifest; the launcher (or the activity, or the launcher with the URI,
 * that -Dstart names) is driven to resumed, then each activity it starts in turn, with their timers
 * and background work run. Each screen's class and visible texts are printed and its picture saved
 * under target/.
 *
 * mvn -B test -Dtest=Start [-Dstart=com.bridania.master.LandingActivity | -Dstart='app://open?ArtistId=2']
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    static final int MAX_SCREENS = 6;

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(Integer.getInteger("port", 8080));
        try {
            String start = System.getProperty("start", "");
            Intent intent;
            if (start.contains(":")) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(start));
                intent.setClassName(RuntimeEnvironment.getApplication(), SplashPromoterActivity.class.getName());
            } else {
                intent = new Intent(Intent.ACTION_MAIN);
                intent.setClassName(RuntimeEnvironment.getApplication(), start.isEmpty() ? SplashPromoterActivity.class.getName() : start);
            }
            run(intent, MAX_SCREENS, true);
        } finally {
            server.stop();
        }
    }

    /** Starts the intent's activity, then follows each activity started, up to max screens. */
    public static List<Activity> run(Intent intent, int max, boolean print) throws Exception {
        List<Activity> screens = new ArrayList<>();
        while (intent != null && screens.size() < max) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            screens.add(activity);
            intent = screens.size() < max ? settle() : settle(40);
            if (print) {
                show(activity, screens.size());
            }
        }
        return screens;
    }

    /** Runs timers and background work until an activity is started, or for up to 20 s. */
    static Intent settle() throws InterruptedException {
        return settle(80);
    }

    /** The same, for up to rounds half-seconds of the app's time. */
    static Intent settle(int rounds) throws InterruptedException {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    static void show(Activity activity, int number) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        texts(root, texts);
        System.out.println("SCREEN " + number + ": " + activity.getClass().getName());
        for (String text : texts) {
            System.out.println("  " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", "screen-" + number + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  (picture: " + file + ")");
    }

    static void texts(View view, List<String> texts) {
        if (!view.isShown()) {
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
}
