/*
 * Maps each form item Type string from the JSON, matched by constant name, to a model class that
 * Gson fills from the item's JSON and to the view that displays and edits it. FormDataParser calls
 * deserializeJson while parsing, and FormFragment calls createLayout on each item's type while
 * building rows.
 */
package com.bridania.master.form;

import android.content.Context;

import com.bridania.master.form.model.item.FormItem;
import com.bridania.master.form.model.item.NumberItem;
import com.bridania.master.form.model.item.PlainTextItem;
import com.bridania.master.form.model.item.SelectionItem;
import com.bridania.master.form.model.item.TextInputItem;
import com.bridania.master.form.model.item.ToggleItem;
import com.bridania.master.form.views.FormFieldView;
import com.bridania.master.form.views.NumberInputView;
import com.bridania.master.form.views.SelectionView;
import com.bridania.master.form.views.TextInputView;
import com.bridania.master.form.views.ToggleView;

public enum FormItemType {
	/**
	 * Constant names are wire values: renaming one stops JSON items of that Type from parsing.
	 */
	SingleLineText {
		@Override
		public FormItem deserializeJson(final String json) {
			return FormJsonParser.fromJson(json, TextInputItem.class);
		}

        @Override
        public FormFieldView createLayout(Context context, FormItem item) {
            return new TextInputView(context, item);
        }
	},

	MultiLineText {
		@Override
		public FormItem deserializeJson(final String json) {
			// Parsed as a PlainTextItem but displayed with the same TextInputView as
			// SingleLineText.
			return FormJsonParser.fromJson(json, PlainTextItem.class);
		}

        @Override
        public FormFieldView createLayout(Context context, FormItem item) {
            return new TextInputView(context, item);
        }
	},

	SingleLineNumeric {
		@Override
		public FormItem deserializeJson(final String json) {
			return FormJsonParser.fromJson(json, NumberItem.class);
		}

        @Override
        public FormFieldView createLayout(Context context, FormItem item) {
            return new NumberInputView(context, item);
        }
	},

	SingleSelection {
		@Override
		public FormItem deserializeJson(final String json) {
			return FormJsonParser.fromJson(json, SelectionItem.class);
		}

        @Override
        public FormFieldView createLayout(Context context, FormItem item) {
            return new SelectionView(context, item);
        }
	},

	Toggle {
		@Override
		public FormItem deserializeJson(final String json) {
            return FormJsonParser.fromJson(json, ToggleItem.class);
		}

        @Override
        public FormFieldView createLayout(Context context, FormItem item) {
            return new ToggleView(context, item);
        }
	};

	/**
	 * Receives the whole item object serialized back to JSON text, including its Type key.
	 */
	public abstract FormItem deserializeJson(String json);

    /**
     * Called once per item each time the form's rows are built; the returned view is added to
     * fieldViews.
     */
    public abstract FormFieldView createLayout(Context context, FormItem item);
}
