/*
 * Covers the sign-up form's failure and edge paths against the server that TestServer.point
 * provides for each test. kept() counts the submissions that server has stored, so a test can
 * prove nothing was posted, and FormTest's helpers build and fill the form. Other tests force a
 * failed post, mark the form as already submitted and request a form file that does not exist. The
 * last test checks NumberInputView's validation directly, without a screen.
 */
package com.bridania.master.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.bridania.master.AppTestRunner;
import com.bridania.master.MiscScreens;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.form.views.NumberInputView;
import com.bridania.master.preferences.PreferencesManager;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.StandInServer;

/** Form validation and its other branches: invalid answers, a failed post, a form already sent, a form not there. */
@RunWith(AppTestRunner.class)
public class FormRulesTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The server handle is kept so kept() can query its store.
        server = TestServer.point();
    }

    int kept() throws Exception {
        // Fetches the server's "/_store/forms" JSON list and returns its length.
        return new JSONArray(MiscScreens.get(server.origin() + "/_store/forms")).length();
    }

    @Test
    public void invalidAnswersAreNamedAndNothingIsPosted() throws Exception {
        int before = kept();
        FormActivity form = FormTest.signUp();
        FormTest.type(form, "FirstName", "Ada");
        FormTest.type(form, "Email", "ada at example");
        form.findViewById(R.id.form_button).performClick();
        MiscScreens.idle();
        // The validation dialog lists each failing field's label on its own line: last name was
        // left empty and "ada at example" is rejected as an email.
        TextView message = ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).findViewById(android.R.id.message);
        assertEquals("Last name\nEmail\n", message.getText().toString());
        EditText email = form.findViewById(R.id.form_items).findViewWithTag("Email").findViewById(R.id.input);
        assertNotNull(email.getError());
        // Waits half a second so a post started by mistake would have time to reach the server
        // before the counts are compared.
        Thread.sleep(500);
        assertEquals(before, kept());
    }

    @Test
    public void aFailedPostLeavesTheFormToSendAgain() throws Exception {
        FormActivity form = FormTest.signUp();
        FormTest.type(form, "FirstName", "Ada");
        FormTest.type(form, "LastName", "Lovelace");
        FormTest.type(form, "Email", "ada@example.org");
        // Overrides one global preference before submitting; with that value in place the post
        // fails, as the toast below shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("GlobalPreferences", Context.MODE_PRIVATE)
                .edit().putString("_GP_PREF_035", "http://localhost:1").commit();
        form.findViewById(R.id.form_button).performClick();
        MiscScreens.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Registration failed. Please try again.", ShadowToast.getTextOfLatestToast());
        // The thanks layout stays hidden and form 1 is not marked submitted, so the user can send
        // again.
        assertEquals(View.GONE, form.findViewById(R.id.finished_layout).getVisibility());
        assertFalse(PreferencesManager.getAppPreferences().isFormSubmitted(1));
    }

    @Test
    public void aFormAlreadySentShowsOnlyTheThanks() throws Exception {
        // Marks form 1 as submitted before the landing opens it.
        PreferencesManager.getAppPreferences().setFormSubmitted(1);
        FormActivity form = MiscScreens.start(MiscScreens.click(MiscScreens.landing(), "Sign up"));
        MiscScreens.waitFor(() -> form.findViewById(R.id.finished_layout).getVisibility() == View.VISIBLE);
        // The fields are never built, so no Email view exists.
        assertNull(form.findViewById(R.id.form_items).findViewWithTag("Email"));
    }

    @Test
    public void aMissingFormSaysSo() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Opens the form screen directly with a file name the server has no form for, instead of
        // going through the landing's button.
        FormActivity form = MiscScreens.start(new Intent(app, FormActivity.class).putExtra("file_name", "no_such_form.json"));
        MiscScreens.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("This form is not available right now.", ShadowToast.getTextOfLatestToast());
        // The spinner is hidden even though loading failed.
        assertEquals(View.GONE, form.findViewById(R.id.progress_spinner).getVisibility());
    }

    @Test
    public void aRequiredNumberMustBeAWholeNumberInItsRange() {
        Context app = RuntimeEnvironment.getApplication();
        NumberInputView age = new NumberInputView(app, FormItemType.SingleLineNumeric.deserializeJson(
                "{\"Type\":\"SingleLineNumeric\",\"ItemId\":\"Age\",\"Required\":true,\"Minimum\":16,\"Maximum\":120}"));
        age.createView();
        // The cases probe the 16 to 120 range. Empty fails because the field is required, 15 and
        // 121 fall outside, and 16 and 120 pass as the inclusive ends. "17.5" and "abc" are not
        // whole numbers.
        String[] values = {"", "15", "16", "120", "121", "17.5", "abc"};
        boolean[] valid = {false, false, true, true, false, false, false};
        for (int i = 0; i < values.length; i++) {
            age.setValue(values[i]);
            // The value itself is the assertion message, so a failure names the input that was
            // judged wrongly.
            assertEquals(values[i], valid[i], age.isValid());
        }
    }
}
