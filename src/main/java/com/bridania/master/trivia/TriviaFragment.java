/*
 * Runs the quiz itself, flipping one view between an intro page, a question page and a score page.
 * Questions come from the loader's shared list, shuffled and optionally cut to ten. When fewer
 * than ten are on hand, a background fetch runs, and its result, or the saved questions on
 * failure, arrives in onQuestionsLoaded. Play resets the score and index. Submit checks the
 * checked radio button against the question's correct index and shows a dialog whose button either
 * advances or finishes. The finished page offers play again and sharing, and score, questionIndex
 * and questions are shared by every one of these steps.
 */
package com.bridania.master.trivia;

import android.app.Dialog;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.trivia.loader.QuestionFetchTask;
import com.bridania.master.trivia.loader.QuestionLoader;
import com.bridania.master.trivia.model.Question;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.DialogUtils;
import com.bridania.master.util.RefreshProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TriviaFragment extends BaseFragment {
    protected ViewFlipper viewFlipper; // Manages switching between the intro, questions, and finished views

    // Controls for Intro View
    private TextView introTitle;
    private TextView introMessage;

    // Controls for Question View
    private TextView questionText; // Body text of the question
    private TextView questionNumberText; // Question number tracking for the displaying the top title

    private RadioGroup answerGroup; // Radio group containing the selectable options
    private RadioButton answerA; // Button for the choice "A" when answering a question
    private RadioButton answerB; // Button for the choice "B" when answering a question
    private RadioButton answerC; // Button for the choice "C" when answering a question
    private RadioButton answerD; // Button for the choice "D" when answering a question
    private RadioButton answerE; // Button for the choice "E" when answering a question
    private List<RadioButton> answerButtons; // List of the above answer choices for easier access

    // Controls for Finished View
    TextView finishedScoreText; // Shows the number of questions got correct

    // Control for Submitting Answer Dialog
    Dialog submitDialog;
    private LinearLayout submitDialogView;
    private TextView submitTitle; // Popup title
    private TextView submitMessage; // Message to user about the validity of the answer
    private TextView correctAnswerText; // Body text of the correct answer, only visible if incorrect
    private Button submitNextButton; // Changes as a label between the next question or closing the quiz if finished

    protected int score; // # correctly answered
    protected List<Question> questions; // Questions shown and actively being answered
    protected Question currentQuestion; // Question currently being asked
    private int questionIndex; // Index of the currently displayed question
    private RefreshProgressDialog loadingDialog;
    /**
     * True from the fetch start in onCreate until onQuestionsLoaded runs; Play waits on it.
     */
    private boolean questionsLoading = false;
    /**
     * Set when Play is pressed during a fetch, so the question page opens as soon as loading ends.
     */
    private boolean showNextWhenLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The loader's shared list is used as is; shuffleAndLimit shuffles it in place, so its
        // order changes for every other reader too.
        this.questions = QuestionLoader.questions;
        this.questions = shuffleAndLimit(this.questions);

        // Fewer than ten questions, including none, starts a fetch even when some are already
        // usable.
        if (this.questions == null || this.questions.size() < 10) {
            getActivity();

            QuestionLoader.Listener listener = new QuestionLoader.Listener() {
                @Override
                public final void onQuestionsLoaded(List<Question> questions) {
                    TriviaFragment.this.onQuestionsLoaded(questions);
                }

                @Override
                public final void onQuestionsFailed(List<Question> savedQuestions) {
                    // On failure the saved questions go down the same path as a successful load.
                    TriviaFragment.this.onQuestionsLoaded(savedQuestions);
                }
            };

            QuestionFetchTask fetchTask = new QuestionFetchTask(listener);
            ApplicationUtils.executeTask(fetchTask);

            // Set after the task starts; the result arrives later through the listener.
            questionsLoading = true;
        }
    }

    /**
     * Expects onViewCreated to have run, since loadingDialog is created there. Null becomes an
     * empty list, which leaves the intro page showing. A fragment no longer added (the quiz was
     * left during the fetch) ignores the result; the loader's shared list keeps it for the next
     * visit.
     */
    protected final void onQuestionsLoaded(List<Question> questions) {
        if (!isAdded()) return;
        this.questions = shuffleAndLimit(questions);
        this.questionsLoading = false;
        this.loadingDialog.dismiss();

        // Tests the incoming list, because the field has already been replaced by a possibly empty
        // one. The flipper moves on only if Play was pressed while loading; otherwise the intro
        // stays, and Play later resets the index and shows the first question again.
        if (questions != null && questions.size() != 0) {
            showQuestion();
            if (this.showNextWhenLoaded) {
                viewFlipper.showNext();
                showNextWhenLoaded = false;
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.trivia_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewFlipper = (ViewFlipper) view.findViewById(R.id.trivia_view_flip);

        // If a resource field is absent at runtime, NoSuchFieldError is logged and the intro keeps
        // the text from its layout.
        try {
            introTitle = (TextView) viewFlipper.findViewById(R.id.trivia_intro_title);
            introMessage = (TextView) viewFlipper.findViewById(R.id.trivia_intro_message);

            String festivalName = PreferencesManager.getGlobalPreferences().getResString(R.string.GP_FESTIVAL_NAME);
            introTitle.setText(getString(R.string.trivia_intro, festivalName));
            introMessage.setText(getString(R.string.trivia_welcome, festivalName));
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
        }

        // The submit dialog is built once here; each Submit only rewrites its texts and the next
        // button's listener.
        submitDialogView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.trivia_submit_dialog, null);
        submitDialog = DialogUtils.replaceDialog(submitDialogView, submitDialog, getActivity());
        submitTitle = (TextView) submitDialogView.findViewById(R.id.trivia_submit_title);
        submitMessage = (TextView) submitDialogView.findViewById(R.id.trivia_submit_message);
        correctAnswerText = (TextView) submitDialogView.findViewById(R.id.trivia_submit_correct_answer);
        submitNextButton = (Button) submitDialogView.findViewById(R.id.trivia_submit_next_btn);
        loadingDialog = new RefreshProgressDialog(getActivity());

        questionText = (TextView) viewFlipper.findViewById(R.id.trivia_question);
        questionNumberText = (TextView) viewFlipper.findViewById(R.id.trivia_question_number);

        // Saturation zero makes this a grayscale filter, and the same filter is applied to all
        // five answer drawables.
        ColorMatrix matrixA = new ColorMatrix();
        matrixA.setSaturation(0);

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrixA);
        int buttonId;
        this.answerButtons = new ArrayList<RadioButton>();

        answerGroup = (RadioGroup) viewFlipper.findViewById(R.id.trivia_answer_group);

        buttonId = R.drawable.trivia_answer_a;
        answerA = (RadioButton) viewFlipper.findViewById(R.id.trivia_answer_a);
        styleAnswerButton(answerA, this.getResources().getDrawable(buttonId), filter);
        answerButtons.add(answerA);
        buttonId = R.drawable.trivia_answer_b;
        answerB = (RadioButton) viewFlipper.findViewById(R.id.trivia_answer_b);
        styleAnswerButton(answerB, this.getResources().getDrawable(buttonId), filter);
        answerButtons.add(answerB);
        buttonId = R.drawable.trivia_answer_c;
        answerC = (RadioButton) viewFlipper.findViewById(R.id.trivia_answer_c);
        styleAnswerButton(answerC, this.getResources().getDrawable(buttonId), filter);
        answerButtons.add(answerC);
        buttonId = R.drawable.trivia_answer_d;
        answerD = (RadioButton) viewFlipper.findViewById(R.id.trivia_answer_d);
        styleAnswerButton(answerD, this.getResources().getDrawable(buttonId), filter);
        answerButtons.add(answerD);
        buttonId = R.drawable.trivia_answer_e;
        answerE = (RadioButton) viewFlipper.findViewById(R.id.trivia_answer_e);
        styleAnswerButton(answerE, this.getResources().getDrawable(buttonId), filter);
        answerButtons.add(answerE);

        finishedScoreText = (TextView) viewFlipper.findViewById(R.id.trivia_correct_answers);

        // These four ids are handled in onClick; any other id falls through to the base class
        // there.
        setClickListeners(new int[]{R.id.trivia_play_btn, R.id.trivia_submit_btn, R.id.trivia_play_again_btn, R.id.trivia_share_btn});
    }

    private static void styleAnswerButton(RadioButton button, Drawable drawable, ColorMatrixColorFilter filter) {
        drawable.setColorFilter(filter);
        button.setButtonDrawable(drawable);
    }

    @Override
    public void onClick(View view) {
        int buttonPressed = view.getId();

        if (buttonPressed == R.id.trivia_play_btn) {
            // Score and index restart here, so a repeat round counts from question one.
            score = 0;
            questionIndex = 0;
            // While the fetch runs, the loading dialog shows, and onQuestionsLoaded later opens
            // the question page.
            if (this.questionsLoading) {
                this.loadingDialog.show();
                this.showNextWhenLoaded = true;
            } else if (this.questions == null || this.questions.size() == 0) {
                //Couldn't load anything, just ignore the input
            } else {
                showQuestion();
                viewFlipper.showNext();
                AnalyticsManagerVersion4.trackScreen(getActivity(), getString(R.string.analytics_screen_trivia_questions));
            }
        } else if (buttonPressed == R.id.trivia_submit_btn) {
            // correctIndex is a zero-based position in answers, while the radio group reports a
            // view id, so the check below pairs each position with its button's id. Example:
            // correctIndex 2 counts as correct only when answerC is the checked button.
            long correctAnswerIndex = currentQuestion.correctIndex;
            int selectedIndex = answerGroup.getCheckedRadioButtonId();

            // -1 is the radio group's value when nothing is checked. The dialog then only asks for
            // a choice, and the question index and the score stay as they are.
            if (selectedIndex == -1) {
                submitTitle.setText(R.string.trivia_please_select_answer);

                submitMessage.setVisibility(View.GONE);
                correctAnswerText.setVisibility(View.GONE);

                submitNextButton.setText(R.string.general_ok);
                submitNextButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submitDialog.dismiss();
                    }
                });
            } else {
                if ((correctAnswerIndex == 0 && selectedIndex == answerA.getId())
                        || (correctAnswerIndex == 1 && selectedIndex == answerB.getId())
                        || (correctAnswerIndex == 2 && selectedIndex == answerC.getId())
                        || (correctAnswerIndex == 3 && selectedIndex == answerD.getId())
                        || (correctAnswerIndex == 4 && selectedIndex == answerE.getId())) {
                    submitTitle.setText(R.string.trivia_submit_correct_title);

                    submitMessage.setVisibility(View.GONE);
                    correctAnswerText.setVisibility(View.GONE);
                    // The score rises only on this branch.
                    score++;
                } else {
                    submitTitle.setText(R.string.trivia_submit_wrong_title);
                    submitMessage.setText(R.string.trivia_submit_wrong_message);
                    // The correct answer's text is shown only after a wrong choice; the long index
                    // is cast to an int list position.
                    correctAnswerText.setText(currentQuestion.answers.get((int) correctAnswerIndex).answer);

                    correctAnswerText.setVisibility(View.VISIBLE);
                    submitMessage.setVisibility(View.VISIBLE);
                }

                // questionIndex already points past the shown question, so equality means the last
                // one was just answered. Example: with ten questions, after question 10 is shown
                // questionIndex is 10, the test fails, and the button finishes the quiz.
                if (questionIndex < questions.size()) {
                    submitNextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitDialog.dismiss();
                            showQuestion();
                        }
                    });

                    submitNextButton.setText(R.string.trivia_next_question);
                } else {
                    submitNextButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            submitDialog.dismiss();
                            // Moves from the question page to the score page before the result is
                            // tracked and written.
                            viewFlipper.showNext();
                            trackTriviaCompleted();
                            showFinalScore();
                        }
                    });

                    submitNextButton.setText(R.string.trivia_finish);
                }
            }

            submitDialog.show();

        } else if (buttonPressed == R.id.trivia_play_again_btn) {
            // Play again reshuffles the loader's list. Because showNext wraps from the last child
            // to the first, it returns to the intro page, where Play then resets the score.
            questions = QuestionLoader.questions;
            questions = shuffleAndLimit(questions);
            viewFlipper.showNext();
        } else if (buttonPressed == R.id.trivia_share_btn) {
            onClickShare();
        } else {
            super.onClick(view);
        }
    }

    /**
     * Logs the finished screen, then a completion event whose value is the final score.
     */
    private void trackTriviaCompleted() {
        AnalyticsManagerVersion4.trackScreen(getActivity(), getString(R.string.analytics_screen_trivia_completed));
        AnalyticsManagerVersion4.trackEventWithValue(getActivity(), getString(R.string.analytics_category_trivia),
                getString(R.string.analytics_action_trivia_complete), null, score);
    }

    private void showFinalScore() {
        // A score of exactly one uses its own string, which takes only the question count.
        if (score == 1) {
            finishedScoreText.setText(getString(R.string.trivia_finished_score_1, questions.size()));
        } else {
            finishedScoreText.setText(getString(R.string.trivia_finished_score, score, questions.size()));
        }
    }

    public void onClickShare() {
        AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string.analytics_category_trivia), getString(R.string.analytics_action_trivia_share_score));

        String shareMessage;
        // As in showFinalScore, one correct answer picks the singular message; both messages end
        // with the app's share link.
        if (score != 1) {
            shareMessage = this.getString(R.string.trivia_share_message, score, this.questions.size(), PreferencesManager.getAppPreferences().getShareLink());
        } else {
            shareMessage = this.getString(R.string.trivia_share_message_1, this.questions.size(), PreferencesManager.getAppPreferences().getShareLink());
        }

        TriviaShareFragment triviaShareFragment = TriviaShareFragment.newInstance(shareMessage);
        // Shown through this fragment's fragment manager, tagged with this class's simple name.
        triviaShareFragment.show(this.getFragmentManager(), TriviaFragment.class.getSimpleName());
    }

    final void showQuestion() {
        // A null or empty list shows nothing and leaves the index unchanged. Callers keep
        // questionIndex below the list size; the submit flow only calls this while questionIndex
        // is less than questions.size().
        if (this.questions == null || this.questions.size() == 0) return;

        currentQuestion = questions.get(questionIndex);
        String bodyText = currentQuestion.question;
        questionText.setText(bodyText);
        questionNumberText.setText("QUESTION " + String.valueOf(questionIndex + 1) + " OF " + questions.size());

        // Clearing the check makes getCheckedRadioButtonId return -1 until a new choice is made. A
        // and B are filled unconditionally, so every question needs at least two answers.
        answerGroup.clearCheck();
        answerA.setText(currentQuestion.answers.get(0).answer);
        answerB.setText(currentQuestion.answers.get(1).answer);
        answerC.setVisibility(View.GONE);
        answerD.setVisibility(View.GONE);
        answerE.setVisibility(View.GONE);

        // Cases fall through on purpose: five answers reveal E, D and C, four reveal D and C, and
        // three reveal C; two or fewer leave all three hidden.
        switch (currentQuestion.answers.size()) {
            case 5:
                answerE.setVisibility(View.VISIBLE);
                answerE.setText(currentQuestion.answers.get(4).answer);
            case 4:
                answerD.setVisibility(View.VISIBLE);
                answerD.setText(currentQuestion.answers.get(3).answer);
            case 3:
                answerC.setVisibility(View.VISIBLE);
                answerC.setText(currentQuestion.answers.get(2).answer);
                break;
            case 0:
            case 1:
            case 2:
        }

        // Advanced after display, so from here on the field names the next question, not the shown
        // one.
        questionIndex++;
    }

    /**
     * Null becomes an empty list. Otherwise the list is shuffled in place and, when it holds at
     * least ten and the limit flag is on, cut to a view of its first ten. Example: 25 questions
     * with the flag on give 10; 7 questions give all 7 in shuffled order.
     */
    private List<Question> shuffleAndLimit(List<Question> questions) {
        if (questions == null) {
            questions = new ArrayList<Question>();
        } else {
            Collections.shuffle(questions);
            if (questions.size() >= 10 && getResources().getBoolean(R.bool.AP_LIMIT_TRIVIA)) {
                questions = questions.subList(0, 10);
            }
        }

        return questions;
    }
}
