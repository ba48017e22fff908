/*
 * Marks a text input item that adds nothing beyond TextInputItem.
 */
package com.bridania.master.form.model.item;

public final class PlainTextItem extends TextInputItem { }
