package com.bridania.master.trivia.loader;

import com.bridania.master.trivia.model.Question;

import java.util.List;

/**
 * Holds the last list loaded by QuestionFetchTask. It stays null until the first successful fetch.
 */
public final class QuestionLoader {
    public static List<Question> questions;

    public interface Listener {
        void onQuestionsLoaded(List<Question> questions);

        /**
         * Receives the shared list even on failure, so it may be an older list or null.
         */
        void onQuestionsFailed(List<Question> questions);
    }
}
