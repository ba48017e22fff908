/*
 * Supplies section headers for artist lists grouped by event type: a header view shows the event
 * type name, and isSameSection reports a boundary between two neighbouring artists. Grouping only
 * comes out right when all artists of one event type sit next to each other in the list.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.model.Artist;

import java.util.Locale;

public final class EventTypeSeparatorFactory implements SectionedAdapter.SectionHandler<Artist> {

    private final LayoutInflater inflater;

    public EventTypeSeparatorFactory(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getHeaderView(Artist artist, View recycledView) {
        // Reuses the recycled view when one is given; otherwise it inflates the default separator
        // layout with no parent.
        if (recycledView == null) {
            recycledView = inflater.inflate(AppResources.Layout.list_separator_default, null);
        }

        String title = artist.eventType.name;
        ((TextView) recycledView.findViewById(AppResources.Id.text)).setText(title);
        return recycledView;
    }

    // A new section starts at the first artist and wherever the event type name changes
    @Override
    public boolean isSameSection(Artist artistA, Artist artistB) {

        if (artistA == null) {
            return true;
        }

        if (artistB != null) {

            String titleA = artistA.eventType.name;
            String titleB = artistB.eventType.name;

            // Names are compared after Locale.US lowercasing, so "Rock" and "rock" give false
            // while "Rock" and "Jazz" give true; a missing second artist or a null name on either
            // side also gives false.
            if (!(titleA == null || titleB == null)) {
                String titleALower = titleA.toLowerCase(Locale.US);
                String titleBLower = titleB.toLowerCase(Locale.US);

                if (titleALower.toLowerCase().compareTo(titleBLower.toLowerCase()) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

}
