/*
 * Binds one form item to a view: createView builds the view, then the value and validation methods
 * act on the widgets it created.
 */
package com.bridania.master.form.views;

import android.view.View;

import com.bridania.master.form.model.item.FormItem;

public interface FormFieldView {

    View createView();

    FormItem getItem();

    void setValue(final String value);

    String getValue();

    boolean isValid();

    void showError();
}
