/*
 * Covers who may enter the developer view and how its log filter dialog behaves. The gate test
 * reuses DeveloperViewTest.longPressTheLogo with an unlisted email and with none. The log tests
 * store RecordedRuleObject rows through DeveloperViewTest.log and open the list through
 * DeveloperViewTest.logs. They then drive DeveloperViewLogsFilterDialogFragment with filter() and
 * read the adapter's count and the latest toast. The access token that longPressTheLogo sets is
 * cleared after each test.
 */
package com.bridania.master.developer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import com.bridania.master.AppTestRunner;
import com.bridania.master.MiscScreens;
import com.bridania.master.R;
import com.facebook.AccessToken;
import java.text.SimpleDateFormat;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** Who gets into the developer view, and the rule log filter's choices and warnings. */
@RunWith(AppTestRunner.class)
public class DeveloperViewRulesTest {
    @After
    public void signOut() {
        // longPressTheLogo installs a current token, and clearing it keeps later tests from
        // starting signed in.
        AccessToken.setCurrentAccessToken(null);
    }

    @Test
    public void anotherEmailOrNoneOpensNothing() throws Exception {
        // Null means the three long presses started no activity at all.
        assertNull(DeveloperViewTest.longPressTheLogo("bob@example.org"));
        assertNull(DeveloperViewTest.longPressTheLogo(null));
    }

    /** Opens the filter on the logs screen, types into the fields and picks the choices given, then filters. */
    static void filter(DeveloperViewActivity developer, int choice, int[] fields, String[] texts) {
        // The toolbar button shows the dialog fragment, and idling lets the fragment transaction
        // run so findFragmentByTag can see it.
        developer.findViewById(R.id.logs_toolbar_filter_button_container).performClick();
        MiscScreens.idle();
        // The dialog is found under its class's simple name, the tag it is shown with.
        DialogFragment dialog = (DialogFragment) developer.getSupportFragmentManager().findFragmentByTag(DeveloperViewLogsFilterDialogFragment.class.getSimpleName());
        View view = dialog.getView();
        view.findViewById(choice).performClick();
        // fields and texts are paired by index, so texts must be at least as long as fields.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) view.findViewById(fields[i])).setText(texts[i]);
        }
        // The filter button applies the chosen criterion, and idling afterwards lets the list and
        // any warning toast update.
        view.findViewById(R.id.filter_logs_btn).performClick();
        MiscScreens.idle();
    }

    @Test
    public void logsAreFilteredByIdOrNameWithWarnings() throws Exception {
        DeveloperViewTest.log(41, "Main gate", RecordedRuleObject.Type.beacon, 1900000000L);
        DeveloperViewTest.log(42, "Food court", RecordedRuleObject.Type.geo, 1900000600L);
        DeveloperViewActivity developer = DeveloperViewTest.logs();
        RecyclerView list = developer.findViewById(R.id.logs_recycler_view);
        // The list fills asynchronously, so waitFor polls until both logged rules are shown before
        // any filtering.
        MiscScreens.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // "4x" is not a whole number, so the id filter warns instead of filtering.
        filter(developer, R.id.rule_id_radio_button, new int[] {R.id.rule_id_edit_text}, new String[] {"4x"});
        assertEquals("Use whole numbers only.", ShadowToast.getTextOfLatestToast());
        // A warning leaves the filter open.
        ((DialogFragment) developer.getSupportFragmentManager().findFragmentByTag(DeveloperViewLogsFilterDialogFragment.class.getSimpleName())).dismiss();
        MiscScreens.idle();
        // Id 41 matches only the "Main gate" log, leaving one row.
        filter(developer, R.id.rule_id_radio_button, new int[] {R.id.rule_id_edit_text}, new String[] {"41"});
        assertEquals(1, list.getAdapter().getItemCount());
        // No log is named "Stage door", so the list empties and a toast says so.
        filter(developer, R.id.rule_name_radio_button, new int[] {R.id.rule_name_edit_text}, new String[] {"Stage door"});
        assertEquals("No logs found.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void aTimeWindowKeepsTheLogsInIt() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm", Locale.getDefault());
        // Stored log timestamps are in seconds, hence the parsed milliseconds are divided by 1000.
        DeveloperViewTest.log(41, "Main gate", RecordedRuleObject.Type.beacon, format.parse("03/15/2030 12:00").getTime() / 1000);
        DeveloperViewTest.log(42, "Food court", RecordedRuleObject.Type.geo, format.parse("03/16/2030 12:00").getTime() / 1000);
        DeveloperViewActivity developer = DeveloperViewTest.logs();
        RecyclerView list = developer.findViewById(R.id.logs_recycler_view);
        MiscScreens.waitFor(() -> list.getAdapter().getItemCount() == 2);
        // The window runs from 08:00 to 20:30 on the first log's day. The first log, at noon that
        // day, falls inside it and the second, a day later, falls outside, so one row stays.
        filter(developer, R.id.rule_time_radio_button,
                new int[] {R.id.rule_start_hour_edit_text, R.id.rule_start_minute_edit_text, R.id.rule_start_date_edit_text,
                        R.id.rule_end_hour_edit_text, R.id.rule_end_minute_edit_text, R.id.rule_end_date_edit_text},
                new String[] {"08", "00", "03/15/2030", "20", "30", "03/15/2030"});
        assertEquals(1, list.getAdapter().getItemCount());
        // A non-numeric hour draws the same whole-number warning as a non-numeric id.
        filter(developer, R.id.rule_time_radio_button, new int[] {R.id.rule_start_hour_edit_text}, new String[] {"x"});
        assertEquals("Use whole numbers only.", ShadowToast.getTextOfLatestToast());
    }
}
