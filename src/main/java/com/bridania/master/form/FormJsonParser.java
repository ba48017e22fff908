/*
 * Deserializes JSON text into the given class with a fresh Gson.
 */
package com.bridania.master.form;

import com.google.gson.Gson;

final class FormJsonParser {
	static <T> T fromJson(final String json, final Class<T> type) {
		Gson gson = new Gson();
		return gson.fromJson(json, type);
	}
}
