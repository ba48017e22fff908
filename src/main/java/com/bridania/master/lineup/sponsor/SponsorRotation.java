/*
 * Rotates through sponsor banners loaded once from the Sponsors table in random order. The first
 * call to any public method builds the lazy singleton, which resets the shared static index and
 * loads the list. showNextSponsor then shows the sponsor at that index in an ImageView, wires its
 * click to a web page, logs a view event and advances the index, wrapping back to the start.
 */
package com.bridania.master.lineup.sponsor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.Sponsor;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;

public final class SponsorRotation {

    /**
     * Static and shared by all callers; loadSponsors fills it when the singleton is created.
     */
    public static ArrayList<Sponsor> sponsors;
    public static int currentIndex;

    private static SponsorRotation instance;

    private static synchronized void ensureInitialized() {
        if (instance == null) {
            instance = new SponsorRotation();
        }
    }

    private SponsorRotation() {
        currentIndex = 0;
        loadSponsors();
    }

    public static boolean hasSponsors() {
        ensureInitialized();

        return !sponsors.isEmpty();
    }

    public static synchronized Sponsor showNextSponsor(final ImageView imageView, final Context context) {
        ensureInitialized();

        // Wraps after the last sponsor: with 3 sponsors, three calls show indices 0, 1 and 2, and
        // the fourth call resets to 0. With an empty list, the get below throws; hasSponsors
        // reports that case.
        if (currentIndex == sponsors.size()) {
            currentIndex = 0;
        }

        final Sponsor sponsor = sponsors.get(currentIndex);
        final String url = sponsor.url;

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AnalyticsManagerVersion4.trackEventWithLabel(context,
                        context.getResources().getString(R.string.analytics_category_sponsor),
                        context.getResources().getString(R.string.analytics_action_click),
                        sponsor.name);

                if (url != null) {
                    String fixedUrl = url;
                    if (!fixedUrl.startsWith("http")) fixedUrl = "http://" + url;

                    Intent intent = WebActivity.createIntent(context, fixedUrl, sponsor.name);
                    context.startActivity(intent);
                }
            }
        });

        ImageLoader.load(imageView.getContext(), sponsors.get(currentIndex).imageUrl2x, imageView);

        AnalyticsManagerVersion4.trackEventWithLabel(context,
                context.getResources().getString(R.string.analytics_category_sponsor),
                context.getResources().getString(R.string.analytics_action_view),
                sponsor.name);

        // Advanced after the view is logged, so the next call shows the following sponsor.
        currentIndex++;

        return sponsor;
    }

    private static void loadSponsors() {

        sponsors = new ArrayList<>();

        // RANDOM() in the SQL shuffles the order once per load; after that the rotation order
        // stays fixed.
        String randomizeQuery = "SELECT * FROM Sponsors ORDER BY RANDOM()";

        Cursor sponsorCursor = DatabaseProvider.getActiveDatabase().rawQuery(randomizeQuery);

        try {
            if (sponsorCursor.moveToFirst()) {
                do {
                    Sponsor sponsor = (Sponsor) Sponsor.TABLE.fromCursor(sponsorCursor);
                    sponsors.add(sponsor);
                } while (sponsorCursor.moveToNext());
            }
        } finally {
            // Closed in finally so the cursor is released even if a row fails to convert.
            sponsorCursor.close();
        }
    }
}
