/*
 * Shows parking areas in an alphabetical, sectioned list with a search box that filters by name.
 * It acts as a cache entry: copy loads every parking model from the active database and sorts it
 * into parkingData, merge returns a fresh list holding those same models, and attach shows that
 * list and wires the search. showList builds the adapter stack on its first call and later only
 * swaps the data, which onResume and each search query also do. Tapping a row opens the detail
 * screen with the model id.
 */
package com.bridania.master.map.pro.parking.detail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.ParkingModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ParkingListFragment extends BaseListFragment implements Cacheable.CacheEntry {
    private static final String TAG = ParkingListFragment.class.getSimpleName();

    private ParkingListAdapter adapter;
    /**
     * Last full, sorted result of copy; merge reads it and calls copy first when it is still null.
     */
    private ParkingListFragment.ParkingListData parkingData;

    private OnWeatherClickListener weatherListener;
    private LinearLayout emptyLayout;
    private SearchView searchView;

    public interface OnWeatherClickListener {
        public void onClickWeather();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        weatherListener = getCallback(OnWeatherClickListener.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lineup_activity, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchView = (SearchView) view.findViewById(R.id.search_view);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);

        // From API 21 the list can scroll in a nested way; older versions instead get a bottom
        // margin equal to the search view's height once layout has measured it.
        if (Build.VERSION.SDK_INT >= 21) {
            getListView().setNestedScrollingEnabled(true);
        } else {
            searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
                public final void onGlobalLayout() {
                    final ViewTreeObserver vto = view.getViewTreeObserver();

                    // Once the search view has a height, stop listening and keep the list clear of it
                    if (ParkingListFragment.this.searchView.getHeight() != 0) {
                        vto.removeOnGlobalLayoutListener(this);

                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
                        params.bottomMargin = ParkingListFragment.this.searchView.getHeight();
                        getListView().setLayoutParams(params);
                    }
                }
            });
        }


        // An adapter kept from before is detached and then set again, so the list view created for
        // this view receives it.
        ListAdapter tempAdapter;
        if (listAdapter != null) {
            tempAdapter = listAdapter;
            setListAdapter(null);
        } else {
            tempAdapter = null;
        }

        if (tempAdapter != null) {
            setListAdapter(tempAdapter);
        }

        ModelManager.getInstance().register("POI2", this);

    }
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The argument to merge is not read; the result is a new holder with the models from
        // parkingData, loading them through copy if needed.
        ParkingListFragment.ParkingListData data = (ParkingListFragment.ParkingListData) this.merge(parkingData);
        // The adapter exists only once attach has shown a list; before that only the query is
        // reset.
        if(adapter != null) {
            adapter.data = data;
            adapter.notifyDataSetChanged();
        }
        if(this.searchView != null) {
            // Clearing the query without submitting; if text was present, the query listener set
            // in attach re-filters with "", which every name contains, so the full list returns.
            this.searchView.setQuery("", false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }


    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        Intent i = new Intent(getActivity(), ParkingDetailActivity.class);
        // The row id is passed on so the detail screen can load the same parking model.
        i.putExtra("ModelId", id);
        startActivity(i);
    }

    @Override
    public final Cacheable copy() {
        ParkingListData list = new ParkingListData();
        Database db = DatabaseProvider.getActiveDatabase();
        ModelManager manager = ModelManager.getInstance();
        List<Long> id_list = EventQueries.getParkingIds(db);
        ParkingModel task;
        for (long id : id_list) {
            try {
                // A model that fails to load is logged and skipped, so the list holds only the ids
                // that loaded.
                task = (ParkingModel) manager.getModel(Model.ModelType.PARKING, id, true);
                list.items.add(task);
            } catch (Exception ex) {
                Log.e(TAG, "Null parking model from id " + id, ex);
            }
        }

        // Names are compared lowercased in Locale.US, so "bay" sorts before "Central" although
        // uppercase letters sort first by raw character code.
        Collections.sort(list.items, new Comparator<ParkingModel>() {
            @Override
            public final int compare(ParkingModel a, ParkingModel b) {
                return a.getName().toLowerCase(Locale.US).compareTo(b.getName().toLowerCase(Locale.US));
            }
        });

        // Stored as a side effect so merge and onResume see the loaded list.
        parkingData = list;
        return list;
    }


    @Override
    public final Cacheable merge(Cacheable partial) {
        ParkingListData result = new ParkingListData();

        if (parkingData == null) {
            this.copy();
        }
        // Reset items
        result.items.clear();
        List<ParkingModel> items = parkingData.items;

        // The new list holds the same model objects, so filtering or replacing result.items leaves
        // parkingData.items as it was.
        result.items.addAll(items);

        return result;
    }

    @Override
    public final void attach(Cacheable data) {
        // Does nothing once the fragment is detached or when no data is given.
        if (getActivity() == null || data == null) {
            return;
        }

        final ParkingListData listData = (ParkingListData) data;

        // Only one of the two views is made visible; neither is hidden here.
        if (listData.items.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            searchView.setVisibility(View.VISIBLE);
        }

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                searchView.onActionViewExpanded();
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            // Filters the full list given to attach, not the last filtered one, so each query
            // starts from every item; "lot" matches "North Lot" in any case.
            @Override
            public final boolean onQueryTextChange(String query) {
                List<ParkingModel> modelList = new ArrayList<>();
                for(ParkingModel model: listData.items) {
                    if (model.getName().toLowerCase().contains(query.toLowerCase())) {
                        modelList.add(model);
                    }
                }

                ParkingListData data = new ParkingListData();
                data.items = modelList;

                showList(data);
                // Any query change hides the empty layout, even when no name matches.
                emptyLayout.setVisibility(View.GONE);
                return false;
            }
        });

        showList(listData);
    }

    /**
     * The first call wraps the row adapter in a sectioned adapter with the letter header renderer;
     * later calls reuse it and only replace its data.
     */
    private void showList(ParkingListData data) {
        if (adapter == null) {
            adapter = new ParkingListAdapter(data);

            // Create the list adapter
            List<SectionedAdapter.SectionHandler> sections = new ArrayList<>();
            sections.add(new ParkingHeaderRenderer(getActivity()));

            SectionedAdapter sectionedAdapter = new SectionedAdapter(adapter, sections);
            setListAdapter(sectionedAdapter);
        } else {
            adapter.data = data;
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Holder passed between the cache methods; items is public and is replaced outright by the
     * search filter.
     */
    static final class ParkingListData implements Cacheable {
        public List<ParkingModel> items = new ArrayList<>();
    }
}
