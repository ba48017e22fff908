/*
 * Shows a searchable two-column grid of tour performers with an optional event type filter.
 * onActivityCreated builds the filtering manager from the fragment arguments, then runs
 * TourLineupViewModel.loadArtists() and loadEventTypes() on the io scheduler and handles each
 * result on the main thread. The filter dialog answers through onActivityResult and replaces
 * viewModel.artists with one event type's artists. The search box then filters viewModel.artists
 * by name, so a search works within the chosen type. Both paths share artistAdapter and call
 * updateItemSpacing, which shows the header only when nothing narrows the list.
 */
package com.bridania.master.lineup.lineup;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.lineup.CategoryFilter;
import com.bridania.master.lineup.FilterDialogFragment;
import com.bridania.master.lineup.artist.ArtistListAdapter;
import com.bridania.master.lineup.artist.TourPerformerDetailActivity;
import com.bridania.master.model.Artist;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.view.CategoryFilterView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TourLineupFragment extends BaseFragment {
    private static final String TAG = LineupFragment.class.getSimpleName();

    private LinearLayout emptyLayout;
    private ProgressBar progressBar;
    private SearchView searchView;
    private RecyclerView recyclerView;
    CategoryFilterView categoryFilter;
    ArtistListAdapter artistAdapter;
    private TourLineupViewModel viewModel;
    /**
     * Set when the first artist load reaches the main thread; it keeps the progress bar hidden if
     * the view is recreated afterwards.
     */
    private boolean dataLoaded = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.lineup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyLayout = (LinearLayout) view.findViewById(AppResources.Id.empty_layout);
        progressBar = (ProgressBar) view.findViewById(AppResources.Id.lineup_bar);
        searchView = (SearchView) view.findViewById(AppResources.Id.search_view);
        recyclerView = (RecyclerView) view.findViewById(AppResources.Id.participants_recycler);
        categoryFilter = (CategoryFilterView) view.findViewById(AppResources.Id.filter_layout);
        // Stays hidden until loadEventTypes() returns at least one event type.
        categoryFilter.setVisibility(View.GONE);

        if (!dataLoaded) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Tapping anywhere on the collapsed search view expands it.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                TourLineupViewModel model = viewModel;
                List<Artist> filteredArtists = new ArrayList<>();

                // Filters from viewModel.artists, which is the full load or the chosen event type;
                // it is null until the first load finishes, which gives an empty result. Matching
                // is a case-insensitive substring test, so "ban" matches "Urban Band" and an empty
                // query keeps every artist.
                if (model.artists != null) {
                    for (Artist artist : model.artists) {
                        if (artist.getName().toLowerCase().contains(query.toLowerCase())) {
                            filteredArtists.add(artist);
                        }
                    }
                }

                // If a query arrives before the first load, the adapter is created here with the
                // header off.
                if (artistAdapter == null) {
                    artistAdapter = new ArtistListAdapter(getActivity(), filteredArtists, false);
                } else {
                    artistAdapter.artists = filteredArtists;
                }

                // The header shows only when filtering is allowed, the query is empty and no event
                // type is selected (-1).
                boolean showHeader = TourLineupViewModel.isFilteringAllowed() && query.isEmpty()
                        && categoryFilter.getSelectedCategoryId() == -1L;

                updateItemSpacing(showHeader);
                // Hides the empty state on any typing, even when nothing matches.
                emptyLayout.setVisibility(View.GONE);

                // Returning false leaves the default SearchView handling in place.
                return false;
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        viewModel = ViewModelProviders.of(this).get(TourLineupViewModel.class);

        // Set filters
        Bundle bundle = getArguments();
        // The fragment must be created with arguments; both values are passed as they are to
        // EventTypeFilteringManager.
        long[] eventIds = bundle.getLongArray("event_type_filter_ids");
        String typeName = bundle.getString("event_filter_type");
        // Must be assigned before the loads below start, since loadArtists() and loadEventTypes()
        // both read it.
        viewModel.filteringManager = new EventTypeFilteringManager(eventIds, typeName);

        // Load data on a background thread and deliver the results on the main thread
        final TourLineupViewModel model = viewModel;
        final TourLineupViewModel.ArtistsCallback artistsCallback = new TourLineupViewModel.ArtistsCallback() {
            @Override
            public void onArtistsLoaded(LineupData lineupData) {
                // Results can arrive after the fragment has left its activity; they are dropped
                // then.
                if (getActivity() == null) {
                    return;
                }

                progressBar.setVisibility(View.GONE);
                dataLoaded = true;

                // An empty result shows the empty layout and leaves the search view hidden.
                if (lineupData.artists.size() == 0) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    searchView.setVisibility(View.VISIBLE);
                }

                boolean showHeader = TourLineupViewModel.isFilteringAllowed();

                if (lineupData.artists.size() > 0) {

                    ArtistListAdapter.OnPerformerClickListener clickListener = new ArtistListAdapter.OnPerformerClickListener() {
                        @Override
                        public void onPerformerClick(long id) {
                            Intent intent = TourPerformerDetailActivity.buildIntent(getActivity(), id);
                            TourLineupFragment.this.startActivity(intent);
                        }
                    };

                    // A fresh adapter replaces any adapter the search listener created earlier.
                    artistAdapter = new ArtistListAdapter(getContext(), lineupData.artists, showHeader);
                    artistAdapter.clickListener = clickListener;

                    recyclerView.setHasFixedSize(true);
                    // The decoration is inserted at index 0 so that updateItemSpacing can find and
                    // replace it there.
                    recyclerView.addItemDecoration(new ArtistListAdapter.SpacingItemDecoration(
                            ApplicationUtils.dpToPx(getResources(), 8),
                            showHeader), 0);
                    GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2);
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // Items of view type 0 span both columns; every other item takes one
                            // of the two.
                            return artistAdapter.getItemViewType(position) == 0 ? 2 : 1;
                        }
                    });
                    recyclerView.setLayoutManager(gridLayoutManager);
                    recyclerView.setAdapter(artistAdapter);
                }
            }
        };
        // fromCallable runs loadArtists on an io thread, and observeOn delivers the LineupData to
        // the callback on the main thread.
        Observable.fromCallable(() -> model.loadArtists())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(lineupData -> artistsCallback.onArtistsLoaded(lineupData));

        final TourLineupViewModel.EventTypesCallback eventTypesCallback = new TourLineupViewModel.EventTypesCallback() {
            @Override
            public void onEventTypesLoaded(EventTypeLoader.EventTypeData eventTypeData) {

                if (getActivity() == null) {
                    return;
                }

                // Only event types with at least one artist arrive here, so a non-empty list means
                // the filter has something to offer.
                if (eventTypeData.eventTypes.size() > 0) {
                    categoryFilter.setVisibility(View.VISIBLE);
                    // The list is built once per load and captured by the click listener, so each
                    // opening of the dialog gets the same list.
                    final ArrayList<CategoryFilter> list = categoryFilter.buildFilterList(eventTypeData.eventTypes);

                    categoryFilter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle args = new Bundle();
                            args.putParcelableArrayList("CATEGORY_FILTERS", list);
                            // Passes the current selection, -1 when none.
                            args.putLong("SELECTED_SUBTYPE_ID", categoryFilter.getSelectedCategoryId());
                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FilterDialogFragment filterDialog = new FilterDialogFragment();
                            filterDialog.setArguments(args);
                            // Request code 123 is how onActivityResult recognises this dialog's
                            // answer.
                            filterDialog.setTargetFragment(TourLineupFragment.this, 123);
                            FragmentTransaction transaction = fragmentManager.beginTransaction();
                            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                            // The dialog is added on top of the activity's content view.
                            transaction.add(android.R.id.content, filterDialog);
                            transaction.commit();
                        }
                    });

                } else {
                    categoryFilter.setVisibility(View.GONE);
                }
            }
        };
        // Same pattern as the artist load: database work on an io thread, result handled on the
        // main thread.
        Observable.fromCallable(() -> model.loadEventTypes())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(eventTypeData -> eventTypesCallback.onEventTypesLoaded(eventTypeData));
    }

    /**
     * Sets the adapter's header flag and replaces the spacing decoration at index 0 with one that
     * matches it. Before the grid is set up there is no decoration, so only the flag changes and
     * no refresh happens.
     */
    private void updateItemSpacing(boolean showHeader) {
        artistAdapter.showHeader = showHeader;
        if (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecoration(recyclerView.getItemDecorationAt(0));
            recyclerView.addItemDecoration(new ArtistListAdapter.SpacingItemDecoration(
                    ApplicationUtils.dpToPx(getResources(), 8),
                    showHeader), 0);
            artistAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123) { //Category selected from clicking on filter area
            categoryFilter.applyCategoryFromIntent(data);

            long categoryId = categoryFilter.getSelectedCategoryId();
            List<Artist> filteredList = new ArrayList<>();

            // With an event type chosen, keeps the artists whose artistEventTypeIds entry contains
            // it. With none (-1) it restores the full loaded list; either way any search text
            // filtering is dropped.
            if (categoryId != -1L) {
                for (Artist artist : viewModel.lineupData.artists) {
                    long id = artist.getId();
                    List<Long> categories = viewModel.lineupData.artistEventTypeIds.get(id);

                    if (categories.contains(categoryFilter.getSelectedCategoryId())) {
                        filteredList.add(artist);
                    }
                }
            } else {
                filteredList = viewModel.lineupData.artists;
            }

            // Stored so that later searches filter within this selection.
            viewModel.artists = filteredList;

            if (artistAdapter == null) {
                artistAdapter = new ArtistListAdapter(getActivity(), filteredList, false);
            } else {
                // set new list
                artistAdapter.artists = filteredList;
            }

            boolean showHeader = TourLineupViewModel.isFilteringAllowed() && categoryFilter.getSelectedCategoryId() == -1L;
            updateItemSpacing(showHeader);
        }
    }

    /**
     * Holds the result of an artist load: the filtered, name-sorted artists plus, for each artist
     * that loaded, the event type ids of its events, which the category filter uses.
     */
    public final static class LineupData implements Cacheable {

        public final List<Artist> artists = new ArrayList<>();
        public Map<Long, List<Long>> artistEventTypeIds = new HashMap<>();
    }
}
