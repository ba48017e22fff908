/*
 * Downloads the trivia questions off the UI thread and hands them to a listener on the UI thread.
 * fetchQuestions builds the URL from the preferences, sends a GET request and, only on status 200,
 * parses the "Questions" array and replaces the shared static QuestionLoader.questions. Its
 * Boolean result then picks which listener callback onPostExecute runs. Both callbacks receive
 * QuestionLoader.questions, so after a failure the listener gets whatever list an earlier load
 * stored, if any.
 */
package com.bridania.master.trivia.loader;

import android.os.AsyncTask;

import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.trivia.model.Question;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.LanguageUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public final class QuestionFetchTask extends AsyncTask {
    final QuestionLoader.Listener listener;

    public QuestionFetchTask(QuestionLoader.Listener listener) {
        this.listener = listener;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return fetchQuestions();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // fetchQuestions only returns true or false, never null, so unboxing this value on the
        // next lines cannot throw.
        Boolean isSuccessful = (Boolean) result;
        super.onPostExecute(isSuccessful);
        if (isSuccessful) {
            listener.onQuestionsLoaded(QuestionLoader.questions);
        } else {
            listener.onQuestionsFailed(QuestionLoader.questions);
        }
    }

    private static Boolean fetchQuestions() {
        HttpClient httpClient = new DefaultHttpClient(ApplicationUtils.getHttpParams());
        try {
            // The server URL, then "/api/Game.svc/questions/", then the app id; for example, app
            // id 12 ends the path in "questions/12".
            String apiUrl = PreferencesManager.getGlobalPreferences().getServerUrl() + "/api/Game.svc/questions/" + PreferencesManager.getGlobalPreferences().getAppId();
            if (PreferencesManager.getAppPreferences().isLocalizationEnabled()) {
                // The locale query goes after the app id, so it is the last part of the URL.
                apiUrl = apiUrl + LanguageUtils.getLocaleQuery();
            }
            HttpGet httpGet = new HttpGet(apiUrl);
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == 200) {
                String body = ApplicationUtils.readResponseBody(response);
                JSONObject jsonObject = new JSONObject(body);
                List<Question> questions = new ArrayList<Question>();
                final JSONArray questionsJsonArray = jsonObject.getJSONArray("Questions");
                for (int i = 0; i < questionsJsonArray.length(); i++) {
                    final JSONObject questionJsonObject = questionsJsonArray.getJSONObject(i);
                    // Malformed questions come back null and are skipped rather than failing the
                    // whole load, as are questions the server marks removed.
                    Question question = Question.fromJson(questionJsonObject);
                    if (null != question && !question.isRemoved) {
                        questions.add(question);
                    }
                }
                // The shared list is replaced only after every item has parsed, so a JSON error
                // partway through leaves the earlier list in place.
                QuestionLoader.questions = questions;
                return true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            // This runs on every path, including the successful return, so each call releases its
            // own client's connections.
            httpClient.getConnectionManager().shutdown();
        }
        // Reached on any status other than 200 and on any exception, such as a network failure or
        // a missing "Questions" key.
        return false;
    }
}
