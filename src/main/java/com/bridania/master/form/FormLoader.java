/*
 * Loads a form definition in the background and builds the JSON sent back when a form is
 * submitted. FormLoadTask fetches the "forms" content for an app id and file key in the preferred
 * language code, parses it off the UI thread, and hands the resulting Form, or null, to its
 * listener on the UI thread. buildSubmissionJson turns the filled field views into one flat object
 * keyed by item id. FormCallbackAdapter relays the outcome of a string-based API call to a
 * FormCallback.
 */
package com.bridania.master.form;

import android.content.Context;
import android.os.AsyncTask;

import com.bridania.master.api.ApiClient.StringCallback;
import com.bridania.master.content.ContentFetcher;
import com.bridania.master.content.ContentRequest;
import com.bridania.master.form.model.Form;
import com.bridania.master.form.views.FormFieldView;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.LanguageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class FormLoader {

    interface FormCallback {
        void onSuccess();

        void onError(String errorMessage);
    }

    /**
     * Relays StringCallback results unchanged, so the message from onFailure reaches
     * FormCallback.onError.
     */
    static final class FormCallbackAdapter implements StringCallback {
        final FormCallback callback;

        FormCallbackAdapter(FormCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onSuccess() {
            this.callback.onSuccess();
        }

        @Override
        public final void onFailure(String message) {
            this.callback.onError(message);
        }
    }

    /**
     * Duplicate item ids collapse to the last view's value. An item id of "Uuid" or "AppId" is
     * overwritten by the device values put afterwards. If any put throws, the partly filled object
     * is still returned.
     */
    static JSONObject buildSubmissionJson(final List<FormFieldView> views) {
        final Map<String, String> values = new HashMap<>();
        for (final FormFieldView view : views) {
            values.put(view.getItem().getItemId(), view.getValue());
        }

        final JSONObject formJson = new JSONObject();
        try {
            for (final Map.Entry<String, String> entry : values.entrySet()) {
                formJson.put(entry.getKey(), entry.getValue());
            }

            formJson.put("Uuid", PreferencesManager.getGlobalPreferences().getUuid());
            formJson.put("AppId", PreferencesManager.getGlobalPreferences().getAppId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return formJson;
    }

    static final class FormLoadTask extends AsyncTask<Void, Void, Form> {
        Context context;
        String formName;
        String category;
        String key;
        int id;
        ContentRequest request = new ContentRequest();
        FormLoadListener listener;

        FormLoadTask(final Context context, final String formName, final String key, final int id, final FormLoadListener listener) {
            this.context = context;
            this.formName = formName;
            this.category = "forms";

            request.appId = id;
            request.fileName = key;
            request.category = category;
            request.language = LanguageUtils.getPreferredLanguageCode();

            this.key = key;
            this.id = id;
            this.listener = listener;
        }

        @Override
        protected Form doInBackground(Void... args) {
            final String json = ContentFetcher.fetch(context, request);
            // If the fetch returns null, parsing is skipped and the listener receives null.
            if (json != null) {
                FormDataParser parser = new FormDataParser();
                return parser.parse(json);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Form form) {
            // Runs on the UI thread after doInBackground and passes its result on as is.
            listener.onFormLoaded(form);
        }

        interface FormLoadListener {
            void onFormLoaded(final Form form);
        }
    }
}
