/*
 * Describes a single-choice item with a label, a placeholder and an option list; SelectionView
 * inserts the placeholder as the first option.
 */
package com.bridania.master.form.model.item;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class SelectionItem extends BaseFormItem {
    @SerializedName("LabelText")
    public String labelText;

    @SerializedName("Placeholder")
    public String placeholder;

    @SerializedName("Options")
    public List<String> options;
}
