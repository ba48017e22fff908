package com.bridania.master.form.views;

import android.content.Context;
import android.view.View;

import com.bridania.master.form.model.FormLink;
import com.bridania.master.util.ApplicationUtils;

/**
 * One terms-and-conditions link of a form, shown in context. As the click listener of the link
 * text it opens the link's url.
 */
public final class TermsAndConditionsView implements View.OnClickListener {
    public final Context context;
    public final FormLink link;

    public TermsAndConditionsView(Context context, FormLink link) {
        this.context = context;
        this.link = link;
    }

    /**
     * Opens the terms link's url in the terms view's context on click.
     */
    @Override
    public final void onClick(View view) {
        ApplicationUtils.openUri(this.context, this.link.url);
    }
}
