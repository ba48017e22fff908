/*
 * Shows the menu items of one map pin category, either as an alphabetical list with letter headers
 * or grouped by subtype. The fragment registers itself with ModelManager as a cache entry. copy
 * builds a MenuItemData snapshot from the database and model cache. attach wraps its two lists in
 * MenuItemAdapters inside SectionedAdapters and shows the one matching sortMode. The options-menu
 * spinner sets sortMode and swaps the shown adapter, and list clicks read the item from the
 * adapter that sortMode selects.
 */
package com.bridania.master.retail.menuitem;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.adapter.StringArrayAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.MapPinItem;
import com.bridania.master.model.SubType;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.view.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * Handles the "Menu Items" screen, shows Reviews / Interactions with them
 */
public class MenuItemFragment extends BaseListFragment implements Cacheable.CacheEntry {
    private static final String TAG = MenuItemFragment.class.getSimpleName();

    private MenuHost host;
    /**
     * Comes from the required argument arg_map_pin_category_id. copy reads pins for this category.
     */
    private long poiCategoryId;

    /**
     * Null until the spinner picks a mode, and attach treats null as alphabetical.
     */
    private SortMode sortMode;
    /**
     * Both adapters stay null until the first attach and are replaced on every attach after that.
     */
    private SectionedAdapter<MapPinItem> alphabeticalAdapter;
    private SectionedAdapter<MapPinItem> typeAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        host = getCallback(MenuHost.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get list layout
        return inflater.inflate(AppResources.Layout.poi_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setHasOptionsMenu(true);

        // Misc variables
        Bundle args = getArguments();
        poiCategoryId = (Long) BundleUtils.getRequired("arg_map_pin_category_id", args);
        // Registered only after poiCategoryId is set, since copy needs it.
        ModelManager.getInstance().register("MenuFragment", this);

    }

    @Override
    public void onCreateOptionsMenu(Menu m, MenuInflater inflater) {
        super.onCreateOptionsMenu(m, inflater);
        inflater.inflate(AppResources.Menu2.spinner_menu, m);

        // Sorting drop-down
        Spinner spinner = (Spinner) MenuItemCompat.getActionView(m.findItem(AppResources.Id.menu_spinner));
        ViewUtils.tintSpinner(spinner, getResources());

        String[] sortEntries = getResources().getStringArray(AppResources.ResArray.sort_entries);
        final TypedArray sortValues = getResources().obtainTypedArray(AppResources.ResArray.sort_values);
        // The ids come from a typed array of resource references, index-aligned with sortEntries.
        // An entry that is not a resource gives 0.
        int[] stringIds = new int[sortValues.length()];
        for (int i = 0; i < stringIds.length; i++) {
            stringIds[i] = sortValues.getResourceId(i, 0);
        }
        // Recycled right after reading, since the ids have already been copied into stringIds.
        sortValues.recycle();
        spinner.setAdapter(new StringArrayAdapter(sortEntries, stringIds));

        // Handle menu switch
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Branches on the item id, not the position. The spinner's adapter must therefore
            // report the sort_by_name and sort_by_type resource ids as item ids. Any other id
            // changes nothing.
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Alphabetical Selected
                if (id == AppResources.Id.sort_by_name) {
                    sortMode = SortMode.ALPHABETICAL;
                    showAdapter(alphabeticalAdapter);

                }
                // Type Selected
                else if (id == AppResources.Id.sort_by_type) {
                    sortMode = SortMode.TYPE;
                    showAdapter(typeAdapter);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Nothing to do
            }
        });
    }

    @Override
    public final void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Look up the item in the current adapter
        final MapPinItem item;
        if (sortMode == SortMode.ALPHABETICAL) {
            item = (MapPinItem) alphabeticalAdapter.getItem(position);
        } else {
            item = (MapPinItem) typeAdapter.getItem(position);
        }

        if (item != null) {
            final long itemId = item.mapPinId;
            // Item clicks have no action
        }
    }

    /**
     * Runs database queries and model loads, then returns a new MenuItemData. A pin whose model
     * lookup throws is logged and left out of both lists.
     */
    @Override
    public final Cacheable copy() {
        final ModelManager modelManager = ModelManager.getInstance();
        final Database db = DatabaseProvider.getActiveDatabase();

        // MenuItem Cacheable wraps list of MapPinItems, etc
        final MenuItemData data = new MenuItemData();

        // Load relevant pins based on categoryId
        final List<Long> pinIds = EventQueries.getMapPinIdsForCategory(db, poiCategoryId);

        // Cache subtypes
        final List<SubType> subTypes = EventQueries.getSubTypes(db);
        // Maps each subtype id to its SubType, so each pin copy can be tagged without another
        // query.
        final HashMap<Long, SubType> subTypeMap = new HashMap<>(subTypes.size());
        for (SubType subType : subTypes) {
            subTypeMap.put(subType.getId(), subType);
        }


        MapPinItem pin;
        MapPinItem pinCopy;
        for (Long pinId : pinIds) {
            try {
                pin = (MapPinItem) modelManager.getModel(Model.ModelType.MAP_PIN_ITEM, pinId, true);
            } catch (Exception e) {
                Log.e(TAG, "Null MapPinItems model returned from id " + pinId, e);
                continue;
            }

            // Add all pins that match a category id, with a subtype id attached
            // The pin is added once per distinct subtype id
            List<Long> ids = EventQueries.getSubTypeIds(db, pin.mapPinId);

            // LinkedHashSet drops repeated subtype ids and keeps first-seen order. For example,
            // [3, 5, 3] becomes [3, 5], giving the pin two entries in typeItems and one in the
            // alphabetical list.
            Collection<Long> noDups = new LinkedHashSet<>(ids);
            List<Long> subTypeIds = new ArrayList<>(noDups);

            // Add each subtype if multiple, each on its own copy of the pin read from the
            // database, so every entry keeps its own subtype
            for (Long subTypeId : subTypeIds) {
                // A pin with no subtype ids skips this loop, so it appears only in the
                // alphabetical list.
                pinCopy = (MapPinItem) modelManager.getModel(Model.ModelType.MAP_PIN_ITEM, pinId, false);
                pinCopy.pin = subTypeMap.get(subTypeId);
                data.typeItems.add(pinCopy);
            }

            // Add the pin to the alphabetical list
            data.alphabeticalItems.add(pin);


        }


        // Sort list
        Collections.sort(data.alphabeticalItems, new Comparator<MapPinItem>() {

            @Override
            public int compare(MapPinItem s1, MapPinItem s2) {
                // Lowercases with Locale.US so the order ignores case, as the letter headers do
                // when they compare first letters.
                return s1.getName().toLowerCase(Locale.US).compareTo(s2.getName().toLowerCase(Locale.US));
            }

        });

        // Sort by Pin
        Collections.sort(data.typeItems, new Comparator<MapPinItem>() {

            @Override
            public int compare(MapPinItem o1, MapPinItem o2) {
                // Orders by subtype name, then by item name, both lowercased. For example,
                // Drinks/Cola, Desserts/Pie, Drinks/Ale sort to Desserts/Pie, Drinks/Ale,
                // Drinks/Cola. Equal subtype names end up adjacent, and MenuItemTypeHeader
                // compares the subtype names of the items it is given.
                int res = 0;
                String filter1 = o1.pin.name.toLowerCase(Locale.US);
                String filter2 = o2.pin.name.toLowerCase(Locale.US);

                res = filter1.compareTo(filter2);
                if (res == 0) {
                    String title1 = o1.getName().toLowerCase(Locale.US);
                    String title2 = o2.getName().toLowerCase(Locale.US);
                    res = (title1.compareTo(title2));
                }
                return res;
            }
        });

        return data;
    }

    /**
     * Ignores the old data and rebuilds from scratch, so a merge costs as much as a full copy.
     */
    @Override
    public final Cacheable merge(Cacheable copyOfOldData) {
        // Reload the data
        return copy();
    }

    @Override
    public final void attach(Cacheable data) {
        // Null data leaves the current adapters and the shown list unchanged.
        if (data != null) {
            MenuItemData menuItemData = (MenuItemData) data;
            MenuItemAdapter alphabeticalItemAdapter = new MenuItemAdapter(menuItemData.alphabeticalItems, getActivity());
            MenuItemAdapter typeItemAdapter = new MenuItemAdapter(menuItemData.typeItems, getActivity());
            List<SectionedAdapter.SectionHandler<MapPinItem>> alphabeticalHeaders = new ArrayList<>();
            List<SectionedAdapter.SectionHandler<MapPinItem>> typeHeaders = new ArrayList<>();

            alphabeticalHeaders.add(new MenuItemLetterHeader(getActivity()));
            typeHeaders.add(new MenuItemTypeHeader(getActivity()));

            alphabeticalAdapter = new SectionedAdapter<>(alphabeticalItemAdapter, alphabeticalHeaders);
            typeAdapter = new SectionedAdapter<>(typeItemAdapter, typeHeaders);

            // Keeps the chosen sort across reloads. Before any choice, the alphabetical list is
            // shown.
            if (sortMode == SortMode.TYPE) {
                showAdapter(typeAdapter);
            } else {
                showAdapter(alphabeticalAdapter);
            }


        }

    }

    // Implemented by the host activity
    public interface MenuHost {
    }


    private enum SortMode {
        ALPHABETICAL,
        TYPE
    }


    /**
     * The lists share no MapPinItem objects: typeItems holds its own copy per subtype.
     */
    public final class MenuItemData implements Cacheable {

        // Lists of pins
        public ArrayList<MapPinItem> alphabeticalItems = new ArrayList<>();
        /**
         * Sorted by subtype name, then by item name. alphabeticalItems is sorted by item name
         * only.
         */
        public ArrayList<MapPinItem> typeItems = new ArrayList<>();

    }
}
