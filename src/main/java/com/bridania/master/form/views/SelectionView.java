/*
 * Shows a single-choice item as a labeled spinner whose first entry is the item's placeholder.
 * createView must run first, because it creates the spinner that the other methods use. The
 * selection listener then records the chosen text, which getValue returns. Validity depends only
 * on position: a required item fails while the placeholder at position 0 is selected.
 */
package com.bridania.master.form.views;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.form.model.item.FormItem;
import com.bridania.master.form.model.item.SelectionItem;

import java.util.List;

public final class SelectionView implements FormFieldView {

    private Context context;
    private FormItem item;
    AppCompatSpinner spinner;
    String selectedValue;

    public SelectionView(Context context, FormItem item) {
        this.context = context;
        this.item = item;
    }

    @Override
    public final View createView() {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(AppResources.Layout.form_single_selection_layout, null);
        final TextView label = (TextView) view.findViewById(AppResources.Id.label);
        this.spinner = (AppCompatSpinner) view.findViewById(AppResources.Id.spinner);
        final SelectionItem item = ((SelectionItem) this.item);

        // A positive width becomes a layout weight with a zero base width, so two items of width
        // 50 and 100 split their row one to two.
        if (this.item.getWidth() > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.width = 0;
            params.weight = item.getWidth();
            view.setLayoutParams(params);
        }

        final String labelText = item.labelText;
        // A trailing asterisk marks required items, so "Color" becomes "Color*".
        label.setText(this.item.isRequired() ? labelText + "*" : labelText);
        // The placeholder becomes the first option, which counts as no selection.
        final List<String> options = item.options;
        options.add(0, item.placeholder);

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(view.getContext(), android.R.layout.simple_spinner_item, options);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner.setAdapter(adapter);
        this.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the displayed text, so choosing the placeholder stores the placeholder
                // text rather than null; before the first selection event, getValue returns null.
                selectedValue = (String) parent.getItemAtPosition(position);

                final TextView tv = ((TextView) SelectionView.this.spinner.getSelectedView());
                tv.setError(null);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Losing the selection shows the same red marking as a failed check.
                showError();
            }
        });

        view.setTag(this.item.getItemId());
        return view;
    }

    @Override
    public final FormItem getItem() {
        return this.item;
    }

    @Override
    public final void setValue(String value) {
        // Falls back to position 0, the placeholder, when no option equals the value. With options
        // Choose, Red and Blue, "Blue" selects 2 and "Green" selects 0.
        int selection = 0;
        final int count = spinner.getCount();
        for (int i = 0; i < count; i++) {
            if (spinner.getItemAtPosition(i).equals(value)) {
                selection = i;
                break;
            }
        }

        this.spinner.setSelection(selection);
    }

    @Override
    public final String getValue() {
        return selectedValue;
    }

    @Override
    public final boolean isValid() {
        final int selectedIndex = this.spinner.getSelectedItemPosition();
        return !item.isRequired() || selectedIndex != 0;
    }

    @Override
    public final void showError() {
        final TextView tv = ((TextView) SelectionView.this.spinner.getSelectedView());
        // Marks the error by turning the text of the currently shown item red.
        tv.setTextColor(Color.RED);
    }
}
