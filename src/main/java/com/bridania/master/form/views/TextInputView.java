/*
 * Renders a text input item as a labeled edit field and checks its contents against the item's
 * rules. createView inflates the layout and sets the width, lines, label and hint. It must run
 * before the value methods, which all read the input it finds. Subclasses change the keyboard
 * through configureInput and the rules through validateText, while isValid and the focus listener
 * stay fixed and call them.
 */
package com.bridania.master.form.views;

import android.content.Context;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.form.NativeFormTextInputEditText;
import com.bridania.master.form.model.item.FormItem;
import com.bridania.master.form.model.item.TextInputItem;

import java.util.regex.Pattern;

public class TextInputView implements FormFieldView {

    private Context context;

    TextInputItem item;
    NativeFormTextInputEditText input;

    public TextInputView(final Context context, final FormItem item) {
        this.context = context;
        this.item = (TextInputItem) item;
    }

    @Override
    public final View createView() {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(AppResources.Layout.form_edittext_layout, null);

        if (this.item.width > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = 0;
            params.weight = this.item.width;
            view.setLayoutParams(params);
        }

        final TextView label = (TextView) view.findViewById(AppResources.Id.label);
        this.input = (NativeFormTextInputEditText) view.findViewById(AppResources.Id.input);
        // Called once input is found, so an override can configure it.
        configureInput();

        this.input.setLines(this.item.lines);
        // Multi-line input is switched on only for line counts above 1.
        if (this.item.lines > 1) {
            this.input.setSingleLine(false);
        }

        final String labelText = this.item.labelText;
        final String placeholder = this.item.placeholder;

        label.setText(this.item.required ? labelText + "*" : labelText);
        this.input.setHint(placeholder);

        this.input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Checks only when focus leaves the field: it shows the error marker if the value
                // is invalid and clears it otherwise.
                if (!hasFocus) {
                    if (!isValid()) {
                        showError();
                    } else {
                        TextInputView.this.input.setError(null);
                    }
                }
            }
        });

        view.setTag(this.item.itemId);
        return view;
    }

    public void configureInput() {
        this.input.setInputType(InputType.TYPE_CLASS_TEXT);
    }

    @Override
    public final FormItem getItem() {
        return this.item;
    }

    @Override
    public final void setValue(final String value) {
        this.input.setText(value);
    }

    @Override
    public final String getValue() {
        return this.input.getText().toString();
    }

    public boolean validateText(String value) {
        final TextInputItem item = this.item;
        // A field that is not required always passes, even if it has a regex. A required field
        // fails when empty and, if it has a regex, must match it in full, so "\d{3}" rejects
        // "1234".
        if (item.required) {
            if (value.isEmpty()) {
                return false;
            } else if (item.validationRegex != null) {
                return Pattern.compile(item.validationRegex).matcher(value).matches();
            }
        }

        return true;
    }

    @Override
    public final boolean isValid() {
        final String value = this.getValue();
        return this.validateText(value);
    }

    @Override
    public final void showError() {
        // An empty message still shows the edit text's error marker; the focus listener clears it
        // by passing null.
        this.input.setError("");
    }
}
