/*
 * Opens the landing screen the way a later launcher start would, clicks every grid button that has
 * a click listener, and records the intent that each one starts. The recorded button texts must
 * equal the expected set exactly, and each intent must name the expected activity or URI. Every
 * intent that names an activity is then built, set up and torn down. Any throw is gathered into
 * one list, so all screens are tried before the test fails. gridButtons and landing are static so
 * that other tests can reuse them.
 */
package com.bridania.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import com.bridania.master.preferences.PreferencesManager;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Each button of the landing grid opens its screen through BaseActivity's onClick handler,
 * and each screen so opened starts.
 */
@RunWith(AppTestRunner.class)
public class LandingGridTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        TestServer.point();
    }

    /** The landing's buttons that name an onClick handler, in layout order. */
    static List<Button> gridButtons(Activity landing) {
        List<Button> buttons = new ArrayList<>();
        // The walk starts at content_frame, so buttons in the toolbar or elsewhere in the window
        // are left out.
        collect(landing.findViewById(AppResources.Id.content_frame), buttons);
        return buttons;
    }

    private static void collect(View view, List<Button> buttons) {
        // A Button with listeners is taken and not searched further. A button without one is
        // neither taken nor searched, since it is no ViewGroup.
        if (view instanceof Button && view.hasOnClickListeners()) {
            buttons.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    /** A later start, as the launcher makes it: the package is loaded and landing is shown. */
    static Activity landing(Application app) throws Exception {
        PreferencesManager.getGlobalPreferences().setAppId(12);
        PreferencesManager.getGlobalPreferences().setOnboardingCompleted(true);
        // The package manager's launch intent for this app is the start that the launcher sends.
        // Three screens are run, and the third must be landing.
        List<Activity> screens = Start.run(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 3, false);
        assertEquals(LandingActivity.class, screens.get(2).getClass());
        return screens.get(2);
    }

    @Test
    public void eachGridButtonOpensItsScreen() throws Exception {
        Activity landing = landing(app);
        Map<String, Intent> opened = new LinkedHashMap<>();
        for (Button button : gridButtons(landing)) {
            // performClick returns true only when a listener ran, so a button that does nothing
            // fails here.
            assertTrue(button.performClick());
            // Idling lets a start posted by the click run before it is read.
            // getNextStartedActivity also removes the intent from the queue, so each button sees
            // only its own intent.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedActivity();
            // Keyed by button text, so two buttons with the same text would share one entry and
            // the key-set check would fail.
            opened.put(button.getText().toString(), intent);
        }

        // Values are activity class names without the app's package prefix, or the data URI for an
        // intent that has no component. Some texts share a screen, such as News and Social.
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("Lineup", "lineup.LineupTabActivity");
        expected.put("Artists A to Z", "lineup.lineup.LineupActivity");
        expected.put("My schedule", "lineup.schedule.MyScheduleActivity");
        expected.put("Map", "map.MapTabActivity");
        expected.put("Food and drink", "retail.ConfigurableRetailTabActivity");
        expected.put("Explore the grounds", "scavenger.ScavengerHuntActivity");
        expected.put("Discover", "discover.DiscoverMultiActivityV3");
        expected.put("News", "social.NewsAndSocialTabActivity");
        expected.put("Social", "social.NewsAndSocialTabActivity");
        expected.put("Notifications", "social.news.NotificationActivity");
        expected.put("Questions and answers", "social.faq.FaqActivity");
        expected.put("Tickets", "web.WebActivity");
        expected.put("AXS tickets", "axs.AxsLandingActivity");
        expected.put("Trivia", "trivia.TriviaActivity");
        expected.put("Scavenger hunt", "scavenger.ScavengerHuntActivity");
        expected.put("Photo bingo", "photobingo.PhotoBingoActivity");
        expected.put("Camera", "camera.CameraActivity");
        expected.put("Radio", "radio.RadioActivity");
        expected.put("Spotify playlist", "radio.AudioPlayerActivity");
        expected.put("SoundCloud playlist", "radio.AudioPlayerActivity");
        expected.put("Weather", "weather.WeatherActivity");
        expected.put("Partners", "lineup.partner.PartnersActivity");
        expected.put("Info", "festtab.FestTabActivity");
        expected.put("Festival blog", "http://localhost:8080/app/12/blog.html");
        expected.put("Festival rules", "http://localhost:8080/app/12/rules.html");
        expected.put("Ride with Uber", "market://details?id=com.ubercab");
        expected.put("Tour lineup", "lineup.LineupTabActivity");
        expected.put("Jam Nation", "com.bridania.ft.TourWebViewTabActivity");
        expected.put("Order food", "com.bridania.appetize.AppetizeActivity");
        expected.put("Live chat", "com.bridania.livechat.LiveChatActivity");
        expected.put("Sign up", "form.FormActivity");
        expected.put("Settings", "settings.SettingsActivity");
        // Key sets compare without order, so this only checks that the same texts were found, with
        // none extra or missing.
        assertEquals(expected.keySet(), opened.keySet());

        List<String> failed = new ArrayList<>();
        for (Map.Entry<String, Intent> entry : opened.entrySet()) {
            Intent intent = entry.getValue();
            // Null when no activity was started, the data string when the intent has no component,
            // else the class name with the prefix cut. For example,
            // com.bridania.master.radio.RadioActivity gives radio.RadioActivity, while module
            // screens in other packages keep their full names.
            String name = intent == null ? null : intent.getComponent() == null ? intent.getDataString()
                    : intent.getComponent().getClassName().replace("com.bridania.master.", "");
            // The button text is the assertion message, so a mismatch names the button.
            assertEquals(entry.getKey(), expected.get(entry.getKey()), name);
            if (intent == null || intent.getComponent() == null) { // a page or app outside
                continue;
            }
            ActivityController<? extends Activity> screen = null;
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                screen = Robolectric.buildActivity(type, intent);
                screen.setup();
                // Its loads on background threads come back to the main looper.
                for (int i = 0; i < 20; i++) {
                    // Twenty rounds of idle plus a 50 ms sleep give background loads about one
                    // second to post their results.
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(50);
                }
            } catch (Throwable e) {
                // Every throwable, errors included, is recorded against the button text and the
                // loop goes on, so one broken screen does not hide the others.
                e.printStackTrace();
                failed.add(entry.getKey() + ": " + e);
            } finally {
                // Left, so that what it still loads does not reach the next screen.
                try {
                    // screen stays null when the class could not be loaded or built, and then
                    // there is nothing to tear down.
                    if (screen != null) {
                        screen.pause().stop().destroy();
                    }
                } catch (Throwable e) {
                    // A throw during teardown is recorded separately and marked as leaving.
                    failed.add(entry.getKey() + " (leaving): " + e);
                }
            }
        }
        // Comparing with an empty list prints every gathered failure at once in the assertion
        // message.
        assertEquals(new ArrayList<String>(), failed);
    }
}
