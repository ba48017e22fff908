/*
 * Describes a text field: a label, a placeholder, a regex the whole value must match, and a line
 * count that stays 1 when Lines is absent.
 */
package com.bridania.master.form.model.item;

import com.google.gson.annotations.SerializedName;

public class TextInputItem extends BaseFormItem {
	@SerializedName("LabelText")
    public String labelText;

	@SerializedName("Lines")
	public int lines = 1;

	@SerializedName("Placeholder")
	public String placeholder;

	@SerializedName("ValidationRegex")
	public String validationRegex;
}
