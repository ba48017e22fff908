/*
 * Groups a list of artists into alphabetical sections for SectionedAdapter, comparing and
 * labelling by the first letter of each name after dropping a leading "the ". isSameSection
 * decides where a new header starts, and getHeaderView fills a separator view with that letter in
 * upper case, reusing a passed-in view when there is one.
 */
package com.bridania.master.lineup.artist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.model.Artist;

import java.util.Locale;

public final class ArtistSectionHelper implements SectionedAdapter.SectionHandler {
    private final LayoutInflater inflater;

    // Returns true when the first letters of the names (ignoring a leading "the ") differ
    @Override
    public final boolean isSameSection(final Object item1, final Object item2) {
        final Artist artistA = (Artist) item1;
        final Artist artistB = (Artist) item2;

        // A null first item counts as a section break every time.
        if (artistA == null) {
            return true;
        } else {
            final String nameA = artistA.getName();
            final String nameB = artistB.getName();

            // "The Kooks" and "kings" both reduce to 'k', so false is returned and no header goes
            // between them; a null name on either side also gives false.
            if (nameA != null && nameB != null) {
                String prefixA = nameA.toLowerCase(Locale.US);

                if (prefixA.startsWith("the ")) {
                    prefixA = prefixA.substring(4);
                }

                String prefixB = nameB.toLowerCase(Locale.US);

                if (prefixB.startsWith("the ")) {
                    prefixB = prefixB.substring(4);
                }

                return prefixA.charAt(0) != prefixB.charAt(0);
            } else {
                return false;
            }
        }
    }

    @Override
    public final View getHeaderView(final Object item, final View view) {
        final Artist artist = (Artist) item;
        final View header;

        // A new separator is inflated only when no recycled view is offered.
        if (view == null) {
            header = inflater.inflate(AppResources.Layout.list_separator_default, null);
        } else {
            header = view;
        }

        // Lowercases with the default locale, unlike isSameSection, which uses Locale.US, then
        // upper-cases the chosen letter: "the beatles" gives "B".
        final String separatorText = artist.getName().toLowerCase(Locale.getDefault());
        final char separatorValue;

        if (separatorText.startsWith("the ")) {
            separatorValue = Character.toUpperCase(separatorText.substring(4).charAt(0));
        } else {
            separatorValue = Character.toUpperCase(separatorText.charAt(0));
        }

        ((TextView) header.findViewById(AppResources.Id.text)).setText(String.valueOf(separatorValue));

        return header;
    }

    public ArtistSectionHelper(final Context context) {
        inflater = LayoutInflater.from(context);
    }
}
