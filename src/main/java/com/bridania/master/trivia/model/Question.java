package com.bridania.master.trivia.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One trivia question with its parsed answers.
 */
public final class Question {
    public long correctIndex;
    public List<Answer> answers;
    public String question;
    public long questionId;
    public boolean isRemoved;

    /**
     * Returns null if the id, text, IsRemoved flag or Answers array is missing. A single bad
     * answer is dropped without failing the question.
     */
    public static Question fromJson(JSONObject jsonObject) {
        Question question = null;
        try {
            question = new Question();
            question.questionId = jsonObject.getLong("QuestionId");
            question.question = jsonObject.getString("Question");
            question.isRemoved = jsonObject.getBoolean("IsRemoved");
            question.answers = new ArrayList<Answer>();
            final JSONArray answersJsonArray = jsonObject.getJSONArray("Answers");
            // correctIndex is the position in the answers list, not in the JSON array. If
            // several answers are flagged correct, the last one wins. If none are, it stays 0.
            for (int i = 0; i < answersJsonArray.length(); i++) {
                Answer answer = Answer.fromJson(answersJsonArray.getJSONObject(i));
                if (null != answer) {
                    if (answer.isCorrect) {
                        question.correctIndex = question.answers.size();
                    }
                    question.answers.add(answer);
                }
            }
        } catch (Exception ignore) {
            question = null;
        }
        return question;
    }
}
