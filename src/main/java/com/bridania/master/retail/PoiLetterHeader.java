/*
 * Groups POI rows under first-letter headers for a SectionedAdapter. isSameSection compares the
 * first letters of two POI names, lowercased and with a leading "the " removed. getHeaderView
 * fills a reused or newly inflated separator with that letter in upper case.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.model.POI;

import java.util.Locale;

/**
 * Handles first-letter headers used between POI lists
 */
public final class PoiLetterHeader implements SectionedAdapter.SectionHandler {
    private final LayoutInflater inflater;

    public PoiLetterHeader(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns true when poi1 is null, or when both names are present and their first letters
     * differ. Returns false when either name is null or the letters match. Example: "The Bakery"
     * and "bagel hut" both reduce to b and give false.
     */
    @Override
    public boolean isSameSection(Object o, Object o2) {
        POI poi1 = (POI) o, poi2 = (POI) o2;
        if (poi1 == null) {
            return true;
        }

        String name1 = poi1.getName(), name2 = poi2.getName();
        boolean result = false;
        if (name1 != null && name2 != null) {
            name1 = name1.toLowerCase(Locale.US);
            name2 = name2.toLowerCase(Locale.US);

            // Ignore a leading "the "
            if (name1.startsWith("the ")) {
                name1 = name1.substring(4);
            }
            if (name2.startsWith("the ")) {
                name2 = name2.substring(4);
            }

            if (name1.charAt(0) != (name2.charAt(0))) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public View getHeaderView(Object model, View convertView) {
        // Drops a leading "the " the same way isSameSection does, so the letter shown matches the
        // grouping: "The Deli" shows D.
        POI o = (POI) model;
        if (convertView == null) {
            convertView = inflater.inflate(AppResources.Layout.list_separator_default, null);
        }

        String name = o.getName();
        if (name.toLowerCase().startsWith("the ")) {
            name = name.substring(4);
        }
        final char firstLetter = Character.toUpperCase(name.charAt(0));
        ((TextView) convertView.findViewById(AppResources.Id.text)).setText(String.valueOf(firstLetter));

        return convertView;
    }

}
