/*
 * Holds a form note, read by Gson from the JSON key Text.
 */
package com.bridania.master.form.model;

import com.google.gson.annotations.SerializedName;

public class FormNote {
	@SerializedName("Text") public String text;
}
