package com.bridania.master.form;

import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;

/**
 * The text field of a native form's text and number inputs (layout form_edittext_layout).
 */
public class NativeFormTextInputEditText extends TextInputEditText {

    public NativeFormTextInputEditText(Context context) {
        super(context);
    }

    public NativeFormTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeFormTextInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
