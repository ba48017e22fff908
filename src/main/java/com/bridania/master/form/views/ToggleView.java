/*
 * Shows a toggle item as a text label beside a switch, starting from the item's default state. Its
 * value travels as the string "true" or "false". It never reports itself invalid, so a required
 * toggle passes whether it is checked or not. createView must run before setValue or getValue,
 * since both use the switch it finds.
 */
package com.bridania.master.form.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.form.model.item.FormItem;
import com.bridania.master.form.model.item.ToggleItem;
import com.bridania.master.view.FestToggle;

public final class ToggleView implements FormFieldView {
    private Context context;
    private FormItem item;
    private FestToggle toggle;

    public ToggleView(Context context, FormItem item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public final View createView() {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(AppResources.Layout.form_toggle_layout, null);
        final TextView text = (TextView) view.findViewById(AppResources.Id.toggle_text);
        this.toggle = (FestToggle) view.findViewById(AppResources.Id.toggle);

        final ToggleItem item = (ToggleItem) this.item;
        text.setText(item.text);
        this.toggle.setChecked(item.defaultValue);
        view.setTag(this.item.getItemId());

        return view;
    }

    @Override
    public final FormItem getItem() {
        return this.item;
    }

    @Override
    public final void setValue(String value) {
        // Any string other than "true" in any letter case, including null, leaves the switch
        // unchecked.
        this.toggle.setChecked(Boolean.valueOf(value));
    }

    @Override
    public final String getValue() {
        return String.valueOf(this.toggle.checked);
    }

    @Override
    public final boolean isValid() {
        return true;
    }

    /**
     * No error marking exists, since isValid always returns true.
     */
    @Override
    public final void showError() {
    }
}
