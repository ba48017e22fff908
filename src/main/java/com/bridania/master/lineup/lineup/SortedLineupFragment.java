/*
 * Shows the lineup either sorted by name or grouped by event type, switched by a spinner in the
 * options menu. Choosing an entry sets sortingByName and posts a reload through ModelManager with
 * this fragment as the cache entry. merge() and copy() then build fresh data for the current mode,
 * and attach() puts it into an adapter that createArtistAdapter() wraps with sections. By name it
 * defers to LineupFragment; by type it lists only favourite artists, one event type after another,
 * so EventTypeSeparatorFactory sees each type as one run.
 */
package com.bridania.master.lineup.lineup;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.adapter.StringArrayAdapter;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.Artist;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.EventType;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class SortedLineupFragment extends LineupFragment {

    private Spinner sortSpinner;
    /**
     * Holds the chosen sort mode; false means grouped by event type, which is the default set in
     * onCreate.
     */
    private boolean sortingByName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets the inherited flag before any view is built.
        this.hideFilterSpinner = true;
        sortingByName = false;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(AppResources.Menu2.spinner_menu, menu);
        sortSpinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(AppResources.Id.menu_spinner));
        ViewUtils.tintSpinner(sortSpinner, getResources());

        String[] entries = getResources().getStringArray(AppResources.ResArray.sorted_lineup_entries);

        // Runs parallel to entries: spinner position i gets the resource id at index i, or 0 when
        // that item is not a resource.
        TypedArray values = getResources().obtainTypedArray(AppResources.ResArray.sorted_lineup_values);
        int[] resValues = new int[values.length()];

        for (int i = 0; i < resValues.length; i++) {
            resValues[i] = values.getResourceId(i, 0);
        }

        // The TypedArray is recycled once the ids are copied out; resValues stays usable
        // afterwards.
        values.recycle();

        sortSpinner.setAdapter(new StringArrayAdapter(entries, resValues));

        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // Any other id leaves the current mode unchanged and triggers no reload.
                if (id == AppResources.Id.sort_by_name) {
                    sortingByName = true;
                    addSponsorHeader();
                } else if (id == AppResources.Id.sort_by_type) {
                    sortingByName = false;
                    addSponsorHeader();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    public final void addSponsorHeader() {
        // Posting to the main looper runs the load after the current selection callback returns,
        // whatever thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ModelManager.getInstance().load(SortedLineupFragment.getLoaderTag(), SortedLineupFragment.this);
            }
        });
    }

    @Override
    public final Cacheable merge(Cacheable cachedData) {
        // Cached data is ignored so that a mode switch is never served the previous ordering.
        return copy();
    }

    @Override
    public final Cacheable copy() {
        if (sortingByName) {
            return super.copy();
        }

        Database db = DatabaseProvider.getActiveDatabase();
        ModelManager modelManager = ModelManager.getInstance();
        List<Long> eventTypeIds = EventQueries.getEventTypeIds(db);
        LineupData data = new LineupData();
        for (int e = 0; e < eventTypeIds.size(); e++) {

            // Builds one block per event type, in query order; each block keeps only favourites
            // and is sorted by name before it is appended.
            List<Long> artistIds = EventQueries.getArtistIdsForEventType(db, eventTypeIds.get(e));
            ArrayList<Artist> artists = new ArrayList<>();

            for (int a = 0; a < artistIds.size(); a++) {
                try {
                    Artist artist = (Artist) modelManager.getModel(Model.ModelType.ARTIST, artistIds.get(a), true);
                    if (artist.favorite) {
                        // Sets the artist's event type to the current block, which
                        // EventTypeSeparatorFactory reads for its headers.
                        artist.eventType = (EventType) modelManager.getModel(Model.ModelType.EVENT_TYPE, eventTypeIds.get(e), true);
                        artists.add(artist);
                    }
                } catch (Exception exception) {
                    // An artist whose model fails to load is logged and skipped; the rest of the
                    // block still loads.
                    exception.printStackTrace();
                }
            }
            sortByName(artists);

            data.artists.addAll(artists);
        }
        return data;
    }

    @Override
    public final void attach(Cacheable cachedData) {
        // Nothing is shown when the fragment is detached or no data arrived.
        if (getActivity() == null || cachedData == null) {
            return;
        }

        LineupData data = (LineupData) cachedData;

        // A new adapter is made only the first time; later loads swap the new list into the
        // existing one.
        if (artistAdapter == null && data.artists != null) {
            artistAdapter = new ArtistListAdapter(getActivity(), data.artists);
        } else if (data.artists != null) {
            // set new list
            artistAdapter.artists = data.artists;
        }
        // The adapter is rewrapped on every attach so the section handlers follow the current sort
        // mode.
        setListAdapter(createArtistAdapter(artistAdapter));
    }

    @Override
    public final SectionedAdapter<Artist> createArtistAdapter(ArtistListAdapter artistAdapter) {
        if (sortingByName) {
            return super.createArtistAdapter(artistAdapter);
        }

        List<SectionedAdapter.SectionHandler<Artist>> sectionHandlers = new ArrayList<>();
        sectionHandlers.add(new EventTypeSeparatorFactory(getActivity()));
        return new SectionedAdapter<>(artistAdapter, sectionHandlers);
    }
}
