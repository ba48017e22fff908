/*
 * Holds a link shown on a form, with Gson mapping the JSON keys Text, LinkText and Url.
 */
package com.bridania.master.form.model;

import com.google.gson.annotations.SerializedName;

public class FormLink {
	@SerializedName("Text") public String text;
	@SerializedName("LinkText") public String linkText;
	@SerializedName("Url") public String url;
}
