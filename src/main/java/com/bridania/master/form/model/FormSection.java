/*
 * Groups a titled run of form items within a form.
 */
package com.bridania.master.form.model;

import com.bridania.master.form.model.item.FormItem;

import java.util.ArrayList;

public final class FormSection {
    public String title;
    public ArrayList<FormItem> items;
}
