/*
 * Describes an on/off item: the text beside the switch and its initial checked state.
 */
package com.bridania.master.form.model.item;

import com.google.gson.annotations.SerializedName;

public final class ToggleItem extends BaseFormItem {

    @SerializedName("Text")
    public String text;

    @SerializedName("DefaultValue")
    public boolean defaultValue;
}
