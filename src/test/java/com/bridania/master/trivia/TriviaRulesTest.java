/*
 * Checks the quiz's rules with TriviaJobsTest's setup and helpers. It covers what a submit does
 * with no answer and with a wrong one, the score text and its reset on play again, a question
 * fetch that fails, the back button's quit dialog, and how Question.fromJson reads a question's
 * JSON. text reads from the fragment's submit dialog, so it can be called only after a submit has
 * opened that dialog.
 */
package com.bridania.master.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.trivia.model.Question;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Trivia rules: scoring and its messages, an unanswered submit, a failed fetch, leaving mid-quiz, parsing. */
@RunWith(AppTestRunner.class)
public class TriviaRulesTest {
    @Before
    public void setUp() throws Exception {
        TestServer.point();
        AppDrive.loadPackage();
    }

    static String text(TriviaFragment quiz, int id) {
        return ((TextView) quiz.submitDialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aSubmitWithoutAnAnswerAsksForOneAndScoresNothing() throws Exception {
        TriviaFragment quiz = TriviaJobsTest.openQuiz();
        // The question text is kept so the test can show that next, after an empty submit, stays
        // on the same question.
        String asked = quiz.currentQuestion.question;
        quiz.getView().findViewById(R.id.trivia_submit_btn).performClick();
        assertEquals("Please pick an answer", text(quiz, R.id.trivia_submit_title));
        quiz.submitDialog.findViewById(R.id.trivia_submit_next_btn).performClick();
        assertEquals(asked, quiz.currentQuestion.question);
        // The empty submit must not change the score.
        assertEquals(0, quiz.score);
    }

    @Test
    public void aWrongAnswerShowsTheRightOneAndOneRightAnswerUsesTheSingular() throws Exception {
        TriviaFragment quiz = TriviaJobsTest.openQuiz();
        Question first = quiz.currentQuestion;
        // Picks 1 when the correct answer is 0, otherwise 0. The next line maps 0 to button A and
        // 1 to button B.
        int wrong = first.correctIndex == 0 ? 1 : 0;
        quiz.getView().findViewById(wrong == 0 ? R.id.trivia_answer_a : R.id.trivia_answer_b).performClick();
        quiz.getView().findViewById(R.id.trivia_submit_btn).performClick();
        assertEquals("Wrong answer", text(quiz, R.id.trivia_submit_title));
        // The dialog must show the text of the answer at correctIndex.
        assertEquals(first.answers.get((int) first.correctIndex).answer, text(quiz, R.id.trivia_submit_correct_answer));
        quiz.submitDialog.findViewById(R.id.trivia_submit_next_btn).performClick();

        // After the first, wrong answer, one right and one wrong answer give a final score of 1 of
        // 3.
        TriviaJobsTest.answer(quiz, (int) quiz.currentQuestion.correctIndex);
        TriviaJobsTest.answer(quiz, quiz.currentQuestion.correctIndex == 0 ? 1 : 0);
        assertEquals("You got 1 of 3 questions right.", quiz.finishedScoreText.getText().toString());

        quiz.getView().findViewById(R.id.trivia_play_again_btn).performClick();
        // Play again returns the flipper to child 0, the intro. Pressing play then shows child 1
        // with the score back at 0.
        assertEquals(0, quiz.viewFlipper.getDisplayedChild());
        quiz.getView().findViewById(R.id.trivia_play_btn).performClick();
        assertEquals(0, quiz.score);
        assertEquals(1, quiz.viewFlipper.getDisplayedChild());
    }

    @Test
    public void withoutQuestionsPlayStaysOnTheIntro() throws Exception {
        // Rewrites _GP_PREF_035 to the test server's /refused path so that the question fetch
        // fails. commit writes synchronously, unlike apply, so the value is in place before the
        // screen starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("GlobalPreferences", 0).edit()
                .putString("_GP_PREF_035", TestServer.get().origin() + "/refused").commit();
        TriviaActivity activity = AppDrive.start(AppDrive.click("onClickTrivia"));
        TriviaFragment quiz = (TriviaFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        quiz.getView().findViewById(R.id.trivia_play_btn).performClick();
        // pressed while the questions load, it waits for them; either way a failed load keeps the intro
        AppDrive.waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        // Child 0 is the intro, which the flipper must still show after the failed load.
        assertEquals(0, quiz.viewFlipper.getDisplayedChild());
    }

    @Test
    public void backOnAQuestionAsksBeforeLeaving() throws Exception {
        TriviaFragment quiz = TriviaJobsTest.openQuiz();
        TriviaActivity activity = (TriviaActivity) quiz.getActivity();
        // Back on a question shows quitDialog and must not finish the activity; only the yes
        // button does.
        activity.onBackPressed();
        assertTrue(activity.quitDialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.quitDialog.findViewById(R.id.trivia_quit_yes_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aQuestionIsReadWithItsCorrectAnswerOrNotAtAll() throws Exception {
        Question question = Question.fromJson(new JSONObject("{\"QuestionId\": 9, \"Question\": \"Q?\", \"IsRemoved\": false, \"Answers\": ["
                + "{\"AnswerId\": 1, \"Answer\": \"A\", \"IsRemoved\": false, \"IsCorrectAnswer\": false},"
                + "{\"AnswerId\": 2, \"Answer\": \"B\", \"IsRemoved\": false, \"IsCorrectAnswer\": true}]}"));
        // correctIndex is the position in Answers of the entry with IsCorrectAnswer true: B is
        // second, so the index is 1.
        assertEquals(1, question.correctIndex);
        assertEquals("B", question.answers.get(1).answer);
        // JSON with no Answers yields null rather than a question without a correct answer.
        assertNull(Question.fromJson(new JSONObject("{\"QuestionId\": 9, \"Question\": \"Q?\", \"IsRemoved\": false}")));
    }
}
