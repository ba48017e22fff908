/*
 * Drives the sign-up form end to end. The landing's "Sign up" button opens FormActivity, its
 * fields are built once the content file loads, and fillAndSubmit types into them by item id and
 * taps submit. After the thanks layout shows, the test reads the server's "/_store/forms" list and
 * checks the last entry and the stored submitted flag. Two further tests rebuild the form
 * fragment's view before filling it and leave the screen while the post is in flight. signUp,
 * untilBuilt, type and fillAndSubmit are shared with FormRulesTest.
 */
package com.bridania.master.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import com.bridania.master.AppTestRunner;
import com.bridania.master.MiscScreens;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.preferences.PreferencesManager;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import standin.StandInServer;

/** The sign-up form: loaded from the server's content file, filled in, validated and posted. */
@RunWith(AppTestRunner.class)
public class FormTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.point();
    }

    /** From the landing's button: the form, once its fields are built. */
    static FormActivity signUp() throws Exception {
        FormActivity form = MiscScreens.start(MiscScreens.click(MiscScreens.landing(), "Sign up"));
        untilBuilt(form);
        return form;
    }

    /** Waits for the form's fields to be built. */
    static void untilBuilt(FormActivity form) throws Exception {
        // Fields load asynchronously, and the Email field appearing is taken as the sign that
        // building is done.
        MiscScreens.waitFor(() -> form.findViewById(R.id.form_items).findViewWithTag("Email") != null);
    }

    /** Types the three fields and taps submit. */
    static void fillAndSubmit(FormActivity form, String firstName, String lastName, String email) {
        type(form, "FirstName", firstName);
        type(form, "LastName", lastName);
        type(form, "Email", email);
        form.findViewById(R.id.form_button).performClick();
    }

    static void type(FormActivity form, String itemId, String text) {
        // Each field's root view is tagged with its item id, and its text box has the id input.
        View field = form.findViewById(R.id.form_items).findViewWithTag(itemId);
        ((EditText) field.findViewById(R.id.input)).setText(text);
    }

    @Test
    public void aFilledFormIsPostedAndKept() throws Exception {
        FormActivity form = signUp();
        fillAndSubmit(form, "Ada", "Lovelace", "ada@example.org");
        MiscScreens.waitFor(() -> form.findViewById(R.id.finished_layout).getVisibility() == View.VISIBLE);
        JSONArray kept = new JSONArray(MiscScreens.get(server.origin() + "/_store/forms"));
        // The newest submission is the last element, so earlier posts kept by the server do not
        // affect the check.
        JSONObject posted = kept.getJSONObject(kept.length() - 1);
        assertEquals(1, posted.getInt("AppFormId"));
        assertEquals("ada@example.org", posted.getString("Email"));
        // OptIn arrives as the string "true" without the test touching it.
        assertEquals("true", posted.getString("OptIn"));
        assertEquals(12, posted.getInt("AppId"));
        // Form 1 is now marked submitted in the app preferences, the same flag FormRulesTest sets
        // to get only the thanks.
        assertTrue(PreferencesManager.getAppPreferences().isFormSubmitted(1));
    }

    @Test
    public void aFormWhoseViewIsRebuiltIsPostedWithItsNewAnswers() throws Exception {
        FormActivity form = signUp();
        // What the framework does to a fragment left on the back stack and brought back.
        Fragment fragment = form.getSupportFragmentManager().findFragmentByTag("form_fragment_tag");
        // Detaching destroys the fragment's view and attaching creates a new one, so the answers
        // must be read from the rebuilt fields. commitNow runs each transaction at once.
        form.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        form.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        untilBuilt(form);
        // Answers that differ from the first test's show that the posted email comes from the new
        // fields.
        fillAndSubmit(form, "Grace", "Hopper", "grace@example.org");
        MiscScreens.waitFor(() -> form.findViewById(R.id.finished_layout).getVisibility() == View.VISIBLE);
        JSONArray kept = new JSONArray(MiscScreens.get(server.origin() + "/_store/forms"));
        assertEquals("grace@example.org", kept.getJSONObject(kept.length() - 1).getString("Email"));
    }

    @Test
    public void aFormLeftWhileItIsPostedIsKeptAsSubmitted() throws Exception {
        // Builds a controller instead of using MiscScreens.start so the test can drive the
        // activity's lifecycle below.
        ActivityController<FormActivity> screen = Robolectric.buildActivity(FormActivity.class, MiscScreens.click(MiscScreens.landing(), "Sign up")).setup();
        FormActivity form = screen.get();
        untilBuilt(form);
        fillAndSubmit(form, "Ada", "Lovelace", "ada@example.org");
        // Left before the server's answer is delivered on the main thread.
        screen.pause().stop().destroy();
        // The submitted flag still gets set even though the activity was destroyed before the
        // answer came back.
        MiscScreens.waitFor(() -> PreferencesManager.getAppPreferences().isFormSubmitted(1));
    }
}
