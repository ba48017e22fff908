/*
 * Holds the fields that every form item shares, read by Gson from capitalized JSON keys and
 * exposed through the FormItem getters.
 */
package com.bridania.master.form.model.item;

import com.bridania.master.form.FormItemType;
import com.google.gson.annotations.SerializedName;

public class BaseFormItem implements FormItem {

	@SerializedName("Required")
	public boolean required;

	@SerializedName("ItemId")
	public String itemId;

	@SerializedName("Type")
	private FormItemType type;

	@SerializedName("Name")
	private String name;

	/**
	 * Stays 100 when the JSON omits Width. The views use it as a layout weight, so only the ratios
	 * between sibling items matter.
	 */
	@SerializedName("Width")
	public int width = 100;

	@Override
	public final String getItemId() {
		return itemId;
	}

	@Override
	public final FormItemType getType() {
		return type;
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final int getWidth() {
		return width;
	}

	@Override
	public final boolean isRequired() {
		return required;
	}
}
