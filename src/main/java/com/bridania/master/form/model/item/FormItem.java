/*
 * Describes the read-only properties a form field needs: id, type, name, width and whether it is
 * required.
 */
package com.bridania.master.form.model.item;

import com.bridania.master.form.FormItemType;

public interface FormItem {
    String getItemId();

    FormItemType getType();

    String getName();

    int getWidth();

    boolean isRequired();
}
