package com.bridania.master.form;

import com.bridania.master.api.ApiClient.StringCallback;

/**
 * Adapts a StringCallback to a FormCallback; a failure message passes unchanged to onError.
 */
final class FormLoader$1 implements StringCallback {
    final FormLoader.FormCallback callback;

    FormLoader$1(FormLoader.FormCallback callback) {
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
