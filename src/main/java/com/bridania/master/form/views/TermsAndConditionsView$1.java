package com.bridania.master.form.views;

import android.view.View;

import com.bridania.master.util.ApplicationUtils;

/**
 * Opens the terms link's url in the terms view's context on click.
 */
public final class TermsAndConditionsView$1 implements View.OnClickListener {
    final TermsAndConditionsView termsView;

    public TermsAndConditionsView$1(TermsAndConditionsView view) {
        this.termsView = view;
    }

    @Override
    public final void onClick(View view) {
        ApplicationUtils.openUri(this.termsView.context, this.termsView.link.url);
    }
}
