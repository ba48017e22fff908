/*
 * Adapts a View.OnClickListener into a ClickableSpan so that a clickable stretch of spanned text
 * forwards each tap to that listener.
 */
package com.bridania.master.util;

import android.text.style.ClickableSpan;
import android.view.View;

public final class ClickListenerSpan extends ClickableSpan {

    private View.OnClickListener listener;

    public ClickListenerSpan(final View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override public final void onClick(View widget) {
        listener.onClick(widget);
    }
}
