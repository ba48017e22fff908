/*
 * Plays the trivia quiz end to end against TestServer, which setUp points the app at before
 * loading the package. openQuiz starts the trivia screen from the menu, presses play and waits
 * until the flipper shows the question view. answer selects one of the five answer buttons,
 * submits, reads the result dialog's title and presses next. The tests call answer while the
 * question view is showing; that loop ends once the quiz leaves the question view, and then they
 * check the final score text and the e-mailed share text. The last test starts the fetch only
 * after the screen is destroyed, and expects a later visit to play those questions.
 */
package com.bridania.master.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The trivia jobs: play the server's questions, then share the score. */
@RunWith(AppTestRunner.class)
public class TriviaJobsTest {
    @Before
    public void setUp() throws Exception {
        TestServer.point();
        AppDrive.loadPackage();
    }

    /** Starts the quiz from the menu and waits for the server's questions. */
    static TriviaFragment openQuiz() throws Exception {
        TriviaActivity activity = AppDrive.start(AppDrive.click("onClickTrivia"));
        TriviaFragment quiz = (TriviaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        quiz.getView().findViewById(R.id.trivia_play_btn).performClick();
        // Questions arriving is observed only as the flipper's current child becoming the question
        // view; waitFor polls until that is true.
        AppDrive.waitFor(() -> quiz.viewFlipper.getCurrentView().getId() == R.id.trivia_question_id);
        return quiz;
    }

    /** Picks the answer at index (A-E) and submits it; returns the dialog's title. */
    static String answer(TriviaFragment quiz, int index) {
        // Index 0..4 maps to buttons A..E. Any index above 4 throws
        // ArrayIndexOutOfBoundsException, so these tests need every question to have at most five
        // answers.
        int[] buttons = {R.id.trivia_answer_a, R.id.trivia_answer_b, R.id.trivia_answer_c, R.id.trivia_answer_d, R.id.trivia_answer_e};
        quiz.getView().findViewById(buttons[index]).performClick();
        quiz.getView().findViewById(R.id.trivia_submit_btn).performClick();
        // The title is read while the dialog is still up; the next button below then moves the
        // quiz on.
        String title = ((TextView) quiz.submitDialog.findViewById(R.id.trivia_submit_title)).getText().toString();
        quiz.submitDialog.findViewById(R.id.trivia_submit_next_btn).performClick();
        return title;
    }

    @Test
    public void playingAllQuestionsRightGivesTheFullScore() throws Exception {
        TriviaFragment quiz = openQuiz();
        int asked = 0;
        // Each pass answers the current question's correctIndex and must get Correct!. The loop
        // stops when the flipper shows something other than a question.
        while (quiz.viewFlipper.getCurrentView().getId() == R.id.trivia_question_id) {
            assertEquals("Correct!", answer(quiz, (int) quiz.currentQuestion.correctIndex));
            asked++;
        }
        // the server's removed question is not asked
        assertEquals(3, asked);
        assertEquals("You got 3 of 3 questions right.", quiz.finishedScoreText.getText().toString());
    }

    @Test
    public void theScoreIsSharedByEmail() throws Exception {
        TriviaFragment quiz = openQuiz();
        while (quiz.viewFlipper.getCurrentView().getId() == R.id.trivia_question_id) {
            // Always picks a wrong answer: index 1 when the correct one is 0, otherwise 0. Three
            // questions therefore end at 0 of 3, which is the score the shared text is checked
            // for.
            answer(quiz, quiz.currentQuestion.correctIndex == 0 ? 1 : 0);
        }
        quiz.getView().findViewById(R.id.trivia_share_btn).performClick();
        // Runs pending main-thread work so that the share dialog exists before getLatestDialog
        // reads it.
        AppDrive.idle();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.post_dialog_email_btn).performClick();
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The whole text is passed as the assertion message, so a failure shows what was actually
        // shared.
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("I got 0 of 3 right in the festival trivia!"));
    }

    /** The German set has ten questions: leaving the quiz before they arrive closes it quietly, and the next visit plays them. */
    @Test
    @Config(qualifiers = "de")
    public void leavingBeforeTheQuestionsArriveKeepsThemForTheNextVisit() throws Exception {
        // Only builds the intent for the trivia screen; nothing is started yet.
        Intent open = AppDrive.click("onClickTrivia");
        // the fetch waits until the screen is gone
        PausedExecutorService network = new PausedExecutorService();
        // AsyncTask work now goes to the paused executor and waits there until runAll. As a
        // result, the screen's fetch cannot finish while the screen is alive.
        ShadowPausedAsyncTask.overrideExecutor(network);
        ActivityController<TriviaActivity> left = Robolectric.buildActivity(TriviaActivity.class, open).setup();
        // Takes the activity through its whole teardown before any queued work has run.
        left.pause().stop().destroy();
        // Runs the queued fetch after the activity is destroyed. idle then runs whatever the fetch
        // posted to the main thread.
        network.runAll();
        AppDrive.idle();

        TriviaFragment quiz = openQuiz();
        // A total of 10 tells the German set apart from the three-question set the other tests
        // play.
        assertEquals("QUESTION 1 OF 10", ((TextView) quiz.getView().findViewById(R.id.trivia_question_number)).getText().toString());
    }
}
