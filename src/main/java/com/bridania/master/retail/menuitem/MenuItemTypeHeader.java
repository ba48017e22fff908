/*
 * Groups MapPinItem rows by the name of the SubType stored in each item's pin field, and uses that
 * name as the header text.
 */
package com.bridania.master.retail.menuitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.model.MapPinItem;

public final class MenuItemTypeHeader implements SectionedAdapter.SectionHandler {
    private final LayoutInflater inflater;

    public MenuItemTypeHeader(Context c) {
        inflater = LayoutInflater.from(c);
    }

    /**
     * Returns true when either item is null or the subtype names differ ignoring case, so "Drinks"
     * and "drinks" count as one group.
     */
    @Override
    public final boolean isSameSection(final Object model1, final Object model2) {
        MapPinItem pin1 = (MapPinItem) model1, pin2 = (MapPinItem) model2;
        return (pin1 == null || pin2 == null || (!pin1.pin.name.equalsIgnoreCase(pin2.pin.name)));
    }

    @Override
    public final View getHeaderView(final Object model, View convertView) {
        MapPinItem pin = (MapPinItem) model;

        // The header text is set on every call, so a reused separator never keeps the previous
        // subtype's name.
        if (convertView == null) {
            // Inflate when no view can be reused
            convertView = inflater.inflate(AppResources.Layout.list_separator_default, null);
        }

        // Header text
        final String typeName = (pin.pin.name);
        ((TextView) convertView.findViewById(AppResources.Id.text)).setText(typeName + "");

        return convertView;
    }

}
