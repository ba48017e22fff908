/*
 * Builds an Answer from one JSON object in a question's answer list; any missing or mistyped field
 * makes fromJson return null instead of throwing.
 */
package com.bridania.master.trivia.model;

import org.json.JSONObject;

public final class Answer {
    public String answer;
    public long answerId;
    public boolean isCorrect;
    public boolean isRemoved;

    public static Answer fromJson(JSONObject jsonObject) {
        Answer answer = null;
        try {
            answer = new Answer();
            answer.answerId = jsonObject.getLong("AnswerId");
            answer.answer = jsonObject.getString("Answer");
            answer.isRemoved = jsonObject.getBoolean("IsRemoved");
            answer.isCorrect = jsonObject.getBoolean("IsCorrectAnswer");
        } catch (Exception ignore) {
            // A partial object is discarded whole, so Question.fromJson skips that entry.
            answer = null;
        }
        return answer;
    }
}
