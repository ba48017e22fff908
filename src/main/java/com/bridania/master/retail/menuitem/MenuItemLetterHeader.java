/*
 * Groups MapPinItem rows under first-letter headers for a SectionedAdapter. It compares first
 * letters ignoring case and shows the letter in upper case.
 */
package com.bridania.master.retail.menuitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.model.MapPinItem;

public final class MenuItemLetterHeader implements SectionedAdapter.SectionHandler {
    private final LayoutInflater inflater;

    public MenuItemLetterHeader(Context c) {
        inflater = LayoutInflater.from(c);
    }

    /**
     * Returns false only when both items are present, both names are non-empty and their first
     * letters match ignoring case. For example, "apple" and "Avocado" give false, while "Apple"
     * and "Banana" give true. Unlike PoiLetterHeader, it keeps a leading "the ".
     */
    @Override
    public boolean isSameSection(Object o1, Object o2) {
        MapPinItem pin1 = (MapPinItem) o1, pin2 = (MapPinItem) o2;
        return (pin1 == null || pin2 == null || ((pin1.getName().length() == 0) || (pin2.getName().length() == 0)) || Character.toLowerCase(pin1.getName().charAt(0)) != Character.toLowerCase(pin2.getName().charAt(0)));
    }

    @Override
    public View getHeaderView(Object model, View convertView) {
        MapPinItem pin = (MapPinItem) model;
        if (convertView == null) {
            // Inflate when no view can be reused
            convertView = inflater.inflate(AppResources.Layout.list_separator_default, null);
        }

        // Title capitalization
        final String name = pin.getName();
        // An empty name gives an empty header.
        final String title = name.length() == 0 ? "" : String.valueOf(Character.toUpperCase(name.charAt(0)));
        ((TextView) convertView.findViewById(AppResources.Id.text)).setText(title);

        return convertView;
    }

}
