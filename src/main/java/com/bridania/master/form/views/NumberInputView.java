/*
 * Restricts a text field to digits and validates its content as a long within optional bounds. It
 * reuses TextInputView's layout and its check when focus leaves the field, and swaps in a number
 * keyboard and a stricter validateText.
 */
package com.bridania.master.form.views;

import android.content.Context;
import android.text.InputType;

import com.bridania.master.form.model.item.FormItem;
import com.bridania.master.form.model.item.NumberItem;

import java.util.regex.Pattern;

public final class NumberInputView extends TextInputView {

    public NumberInputView(Context context, FormItem item) {
        super(context, item);
    }

    @Override
    public final void configureInput() {
        this.input.setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * When the item is not required, any text passes, even text that is not a number. Otherwise
     * the value must be non-empty and parse as a long, so "12a" or a 20-digit number fails. It
     * must also lie in range and match the regex if one is set.
     */
    @Override
    public boolean validateText(String value) {
        final NumberItem item = (NumberItem) this.item;
        if (item.isRequired()) {
            if (value.isEmpty()) {
                return false;
            } else {
                try {
                    Long.parseLong(value);
                } catch (Exception e) {
                    return false;
                }

                if (!isInRange(item, value)) {
                    return false;
                }

                return (item.validationRegex == null) || Pattern.compile(item.validationRegex).matcher(value).matches();
            }
        }

        return true;
    }

    // The range is only checked when both bounds are non-zero.
    private static boolean isInRange(NumberItem item, String value) {
        try {
            // With minimum 5 and maximum 10, "11" fails; with minimum 0 and maximum 10, "50"
            // passes.
            if ((item.maximum != 0) && (item.minimum != 0)) {
                long longValue = Long.parseLong(value);

                if (longValue > item.maximum) {
                    return false;
                } else if (longValue < item.minimum) {
                    return false;
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
