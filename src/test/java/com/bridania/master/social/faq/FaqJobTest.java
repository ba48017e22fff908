/*
 * Robolectric tests that walk the FAQ from the landing screen's onClickFaq handler: a category
 * list, a category's questions in FaqDetailsActivity, then one answer in a web view. setUp only
 * loads the package; no server is pointed here. Each list fills asynchronously, so the tests wait
 * for its adapter before clicking.
 */
package com.bridania.master.social.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.webkit.WebView;
import android.widget.ListView;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The FAQ job: categories, then a category's questions, then an answer. */
@RunWith(AppTestRunner.class)
public class FaqJobTest {
    @Before
    public void setUp() throws Exception {
        AppDrive.loadPackage();
    }

    @Test
    public void categoryThenQuestionThenAnswer() throws Exception {
        FaqActivity faq = AppDrive.start(AppDrive.click("onClickFaq"));
        ListFragment categories = (ListFragment) faq.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        AppDrive.waitFor(() -> categories.getListAdapter() != null);
        // The package holds 2 categories.
        assertEquals(2, categories.getListAdapter().getCount());

        // Category 0 is "Tickets", which is passed on as the "title" extra of the questions
        // screen.
        shadowOf(categories.getListView()).performItemClick(0);
        Intent questionsIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Tickets", questionsIntent.getStringExtra("title"));
        FaqDetailsActivity details = AppDrive.start(questionsIntent);
        ListView questions = details.findViewById(R.id.faq_questions_listview);
        AppDrive.waitFor(() -> questions.getAdapter() != null);
        assertEquals(2, questions.getAdapter().getCount());

        // Question 1 shows its title "Do children need a ticket?" and loads its answer HTML.
        shadowOf(questions).performItemClick(1);
        AppDrive.idle();
        WebView answer = details.findViewById(R.id.faq_detail_webview);
        assertEquals("Do children need a ticket?", ((android.widget.TextView) details.findViewById(R.id.faq_detail_title)).getText().toString());
        assertTrue(shadowOf(answer).getLastLoadDataWithBaseURL().data.contains("Children under 12 enter free."));
    }

    @Test
    public void anOpenAnswerShowsAgainAfterRecreation() throws Exception {
        FaqActivity faq = AppDrive.start(AppDrive.click("onClickFaq"));
        ListFragment categories = (ListFragment) faq.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        AppDrive.waitFor(() -> categories.getListAdapter() != null);
        shadowOf(categories.getListView()).performItemClick(0);
        Intent questionsIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Built with a controller, rather than AppDrive.start, so the same activity can be
        // recreated.
        ActivityController<FaqDetailsActivity> controller = Robolectric.buildActivity(FaqDetailsActivity.class, questionsIntent).setup();
        ListView questions = controller.get().findViewById(R.id.faq_questions_listview);
        AppDrive.waitFor(() -> questions.getAdapter() != null);
        shadowOf(questions).performItemClick(1);
        AppDrive.idle();

        // recreate() replaces the activity, and the answer is read from controller.get(), the new
        // instance, to show that the chosen question survives.
        controller.recreate();
        AppDrive.idle();
        WebView answer = controller.get().findViewById(R.id.faq_detail_webview);
        assertTrue(shadowOf(answer).getLastLoadDataWithBaseURL().data.contains("Children under 12 enter free."));
    }
}
