/*
 * Adds numeric bounds to a text input item; a bound absent from the JSON stays 0.
 */
package com.bridania.master.form.model.item;

import com.google.gson.annotations.SerializedName;

public final class NumberItem extends TextInputItem {
    @SerializedName("Minimum")
    public long minimum;

    @SerializedName("Maximum")
    public long maximum;
}
