/*
 * Shows a searchable, filterable list of points of interest, taken either from one map pin
 * category or from an explicit id list passed in the arguments. onResume asks ModelManager to load
 * through this fragment as a cache entry: copy() builds a PoiData from the active database, and
 * attach() binds it to the filter bar, the adapter, the empty state and the search box.
 * visiblePois holds the subtype-filtered subset that search works on. selectedSubtypeId comes back
 * from FilterDialogFragment and decides whether the sponsor banner header is shown. Favorite
 * changes reload the data through EventBus, but only while the fragment is started.
 */
package com.bridania.master.retail.poi;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bridania.master.ActivityClassResolver;
import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.FilterDialogFragment;
import com.bridania.master.lineup.sponsor.SponsorRotation;
import com.bridania.master.model.Category;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.MapPinType;
import com.bridania.master.model.POI;
import com.bridania.master.model.SubType;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.retail.POIFavoritesFragment;
import com.bridania.master.retail.PoiLetterHeader;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.view.CategoryFilterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class POIFragment extends BaseListFragment implements Cacheable.CacheEntry {
	public static String TAG = POIFragment.class.getSimpleName();

	/**
	 * Becomes true after the first attach, so a recreated view skips the progress bar once data
	 * has already been shown.
	 */
	private boolean loaded = false;
	private POIFragment.PoiData loadedData;
	/**
	 * -1 means no subtype filter; the value outlives view recreation and is applied again at the
	 * end of attach.
	 */
	private long selectedSubtypeId = -1;
	/**
	 * The list search filters against; attach resets it to all POIs and filterBySubtype replaces
	 * it.
	 */
	private List<POI> visiblePois = new ArrayList<>();
	private POIAdapter adapter;
	private CategoryFilterView filterView;

	private LinearLayout emptyLayout;
	private Toolbar searchToolbar;
	private SearchView searchView;
	private ProgressBar progressBar;
	private int pinCategoryId;
	protected boolean hideFilterBar = false;

	/**
	 * Read only in id-list mode; copy iterates it, so it must be non-null in that mode.
	 */
	private long[] poiIds;
	private View sponsorBanner;


	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		// -784 means no pin category: the POIs come from an explicit id list
		pinCategoryId = BundleUtils.getOrDefault("PIN_CATEGORY_ID", -784, getArguments());
		hideFilterBar = getArguments().getBoolean("HIDE_FILTER_BAR", false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedState) {
		return inflater.inflate(AppResources.Layout.poi_fragment, root, false);
	}

	@Override
	public void onViewCreated(final View view, Bundle savedState) {
		super.onViewCreated(view, savedState);

		if(pinCategoryId == -784) {
			poiIds = BundleUtils.getOrDefault("poi_list_id", null, getArguments());
		}

		emptyLayout = (LinearLayout) view.findViewById(AppResources.Id.empty_layout);
		searchToolbar = (Toolbar) view.findViewById(AppResources.Id.search_toolbar);
		searchView = (SearchView) view.findViewById(AppResources.Id.search_view);

		progressBar = (ProgressBar) view.findViewById(AppResources.Id.lineup_bar);
		filterView = (CategoryFilterView) view.findViewById(AppResources.Id.filter_layout);
		filterView.setVisibility(View.GONE);

		// Show progress only until the first load has finished.
		if (!loaded) {
			progressBar.setVisibility(View.VISIBLE);
		}

		// On API 21 and later the list takes part in nested scrolling, so no margin workaround is
		// installed.
		if (Build.VERSION.SDK_INT >= 21) {
			getListView().setNestedScrollingEnabled(true);
		}
		else {
			// Set a bottom margin on the list to fit SearchView on APIs < 21
			searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					ViewTreeObserver obs = view.getViewTreeObserver();
					int height = searchView.getHeight();
					// A height of 0 means the SearchView is not measured yet; the listener stays
					// until a real height arrives, then removes itself so the margin is set only
					// once.
					if(height != 0) {
						obs.removeOnGlobalLayoutListener(this);

						CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
						params.bottomMargin = searchView.getHeight();

						getListView().setLayoutParams(params);
					}
				}
			});
		}

		// Inflated early so setUserVisibleHint has a banner to load; showSponsorHeader inflates a
		// fresh one when it adds the header.
		sponsorBanner = LayoutInflater.from(getActivity()).inflate(AppResources.Layout.sponsor_banner, null);
	}

	@Override
	public void onResume() {
		super.onResume();
		ModelManager.getInstance().load(TAG, this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		// Loads a sponsor image only when the hint turns false.
		if(sponsorBanner != null && !isVisibleToUser) {
			loadSponsorBanner();
		}
	}

	private void showSponsorHeader() {
		// Adds the header at most once (header count is zero), and only when the view exists,
		// sponsors exist and the banner preference is on.
		if(getView() != null && getListView().getHeaderViewsCount() <= 0 && SponsorRotation.hasSponsors() && PreferencesManager.getAppPreferences().isSponsorBannerEnabled()) {
			ListAdapter currentAdapter = null;

			// The adapter is detached before addHeaderView and restored after it, because on older
			// Android versions ListView rejects header views added after an adapter is set.
			if(this.listAdapter != null) {
				currentAdapter = this.listAdapter;
				setListAdapter(null);
			}

			sponsorBanner = LayoutInflater.from(getActivity()).inflate(AppResources.Layout.sponsor_banner, null);
			loadSponsorBanner();
			getListView().addHeaderView(sponsorBanner, null, false);

			if(currentAdapter != null) {
				setListAdapter(currentAdapter);
			}
		}
	}

	private void loadSponsorBanner() {
		if (SponsorRotation.hasSponsors()) {
            ImageView sponsorImage = (ImageView)sponsorBanner.findViewById(AppResources.Id.sponsor_banner);

			// Picks a sponsor only while the image is empty, so repeated calls keep the current
			// sponsor instead of rotating.
			if(sponsorImage.getDrawable() == null) {
				SponsorRotation.showNextSponsor(sponsorImage, getActivity());
			}
		}
	}

	@Override
	public final void onListItemClick(ListView l, View v, int position, long poiId) {
		// Rows without an id open nothing
		if(poiId != -1) {
			// The lookup only feeds the analytics label; any failure is printed and the detail
			// screen still opens.
			try {
				POI poi = (POI) ModelManager.getInstance().getModel(Model.ModelType.POI, poiId, false);
				AnalyticsManagerVersion4.trackEventWithLabel(v.getContext(), v.getContext().getResources().getString(AppResources.StringIds.analytics_category_poi), v.getContext().getResources().getString(AppResources.StringIds.analytics_action_poi_view), poi.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}

			Intent intent = new Intent(getActivity(), ActivityClassResolver.poiDetailActivityClass(v.getContext()));
			intent.putExtra("poi_id", poiId);
			startActivity(intent);
		}
	}

	@Override
	public Cacheable copy() {
		PoiData data = new PoiData();

		MapPinType pinCategory = EventQueries.getMapPinType(DatabaseProvider.getActiveDatabase(), pinCategoryId);
		long categoryId = pinCategory.getId();
		data.type = pinCategory.startSortTypeId;

		if(pinCategoryId != -784) {
			// Sort type 8 loads by map pin type id and keeps the query's order; every other type
			// is sorted with compareTitles.
			if (data.type == 8) {
				data.pois = loadPois(EventQueries.getPoiIdsForMapPinType(DatabaseProvider.getActiveDatabase(), categoryId));
			} else {
				data.pois = loadPois(EventQueries.getPoiIdsForPinCategory(DatabaseProvider.getActiveDatabase(), pinCategoryId));
				data.pois = sortPois(data.pois);
			}
		} else {
			// Convert long[] to List<Long>
			List<Long> poiList = new ArrayList<>();
			for(long i : poiIds) {
				poiList.add(i);
			}

			// Load a list of POIs by ID.
			data.pois = loadPois(poiList);

			// Sort pois alphabetically.
			data.pois = sortPois(data.pois);
		}


		// The HashSet keeps each subtype once across all POIs, so categories follows set iteration
		// order, not POI order.
		Set categorySet = new HashSet<>();
		for (POI poi: data.pois) {
			categorySet.addAll(poi.subTypes);
		}
		data.categories.addAll(categorySet);
		return data;
	}

	/**
	 * Ids whose lookup throws are skipped, so the result can be shorter than the input; the
	 * remaining POIs keep the input order.
	 */
	public static List<POI> loadPois(List<Long> poiIds) {
		List<POI> result = new ArrayList<>();
		for (long id : poiIds) {
			try {
				result.add((POI) ModelManager.getInstance().getModel(Model.ModelType.POI, id, false));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Sorts the given list in place and returns that same list.
	 */
	public final List<POI> sortPois(List<POI> pois) {
		Collections.sort(pois, new Comparator<POI>() {
			@Override
			public int compare(POI l, POI r) {
				return POIFragment.compareTitles(l.getName(), r.getName());
			}
		});
		return pois;
	}

	/**
	 * Nulls sort last, and a leading "the " is ignored in any case. For example, "The Bakery"
	 * against "apple" compares "bakery" with "apple" and returns a positive value, so apple comes
	 * first. "Theater" keeps its letters because the space is required.
	 */
	public static int compareTitles(String left, String right) {
		if(left == null && right == null) {
			return 0;
		} else if(left == null) {
			return 1;
		} else if(right == null) {
			return -1;
		} else {
			if(left.toLowerCase().startsWith("the ") ) {
				left = left.substring(4);
			}

			if(right.toLowerCase().startsWith("the ")) {
				right = right.substring(4);
			}

			return left.toLowerCase().compareTo(right.toLowerCase());
		}
	}

	@Override
	public final Cacheable merge(Cacheable newCacheable) {
		return this.copy();
	}

	@Override
	public final void attach(Cacheable cacheable) {
		// Results that arrive after the fragment is detached or its view is gone are dropped, so
		// views are never touched.
		if(getActivity() != null && getView() != null) {
			loadedData = (PoiData) cacheable;

			visiblePois.clear();
			visiblePois.addAll(loadedData.pois);

			updateHeaderForSubtype(selectedSubtypeId);


			if (loadedData.categories.size() > 0 && !hideFilterBar) {
				filterView.setVisibility(View.VISIBLE);
				// The filter list is captured by the click listener. The dialog gets the current
				// selection and this fragment as its target with request code 123, which
				// onActivityResult matches.
				final ArrayList categoryFilters = filterView.buildFilterList(loadedData.categories);

				filterView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle args = new Bundle();
						args.putParcelableArrayList("CATEGORY_FILTERS", categoryFilters);
						args.putLong("SELECTED_SUBTYPE_ID", selectedSubtypeId);

						FragmentManager fm = getActivity().getSupportFragmentManager();
						FilterDialogFragment dialog = new FilterDialogFragment();
						dialog.setArguments(args);
						dialog.setTargetFragment(POIFragment.this, 123);

						FragmentTransaction ft = fm.beginTransaction();
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						ft.add(android.R.id.content, dialog);
						ft.commit();
					}
				});
			} else {
				filterView.setVisibility(View.GONE);
			}
			progressBar.setVisibility(View.GONE);
			loaded = true;

			// With no POIs the search toolbar is hidden and the list loses its app bar scrolling
			// behavior.
			if(loadedData.pois.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
				searchToolbar.setVisibility(View.GONE);

				((CoordinatorLayout.LayoutParams) getListView().getLayoutParams()).setBehavior(null);
			} else {
				emptyLayout.setVisibility(View.GONE);
				searchToolbar.setVisibility(View.VISIBLE);

				((CoordinatorLayout.LayoutParams) getListView().getLayoutParams()).setBehavior(new AppBarLayout.ScrollingViewBehavior());
			}

			final List headerItems = new ArrayList<>();

			// Letter section headers are left out for sort type 8, because that list keeps query
			// order rather than alphabetical order.
			if(loadedData.type != 8) {
				headerItems.add(new PoiLetterHeader(getActivity()));
			}

			// The first attach wraps the adapter in a SectionedAdapter; later attaches only swap
			// its items.
			if (adapter == null) {
				adapter = new POIAdapter(getActivity(), ((PoiData)cacheable).pois, POIAdapter.POIListType.poi_list, new POIAdapter.FavoriteListener() {
					@Override
					public void onFavoriteChanged() {
						EventBus.getDefault().post(new RefreshEvent());
					}
				});
				setListAdapter(new SectionedAdapter(adapter, headerItems));
			} else {
				adapter.items = loadedData.pois;
				adapter.notifyDataSetChanged();
			}

			if (selectedSubtypeId != -1) {
				filterBySubtype(selectedSubtypeId);
			}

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
					// A non-empty query removes the banner; clearing the query while no subtype is
					// selected adds it back.
					if(sponsorBanner != null && getListView().getHeaderViewsCount() > 0 && !query.isEmpty()) {
						getListView().removeHeaderView(sponsorBanner);
					}

					if(sponsorBanner != null) {
						if(query.isEmpty() && selectedSubtypeId == -1) {
							showSponsorHeader();
						}
					}

                    // Case-insensitive substring match over visiblePois, so results respect the
                    // active subtype filter; POIs with a null name never match. For example, "bak"
                    // matches "The Bakery".
                    List<POI> searchResults = new ArrayList<>();

                    for(POI poi : visiblePois) {
                        if(poi.getName() != null && poi.getName().toLowerCase().contains(query.toLowerCase())) {
                            searchResults.add(poi);
                        }
                    }

                    adapter.items = searchResults;
					// Each keystroke wraps the adapter in a new SectionedAdapter with the same
					// header items.
					setListAdapter(new SectionedAdapter(adapter, headerItems));

					emptyLayout.setVisibility(View.GONE);

					// Returning false leaves the SearchView's default handling in place.
					return false;
				}
			});
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(POIFavoritesFragment.FavoritesChangedEvent fcEvent) {
		// Reload data through the ModelManager.
		ModelManager.getInstance().load(TAG + pinCategoryId, this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered only between onStart and onStop, so favorite events posted while stopped are
		// missed; onResume reloads anyway.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	/**
	 * -1 (no filter) shows the sponsor header; any selected subtype removes it.
	 */
	private void updateHeaderForSubtype(long subtypeId) {
		if (subtypeId == -1) {
			showSponsorHeader();
		} else {
			getListView().removeHeaderView(sponsorBanner);
		}
	}

	private void filterBySubtype(long subtypeId) {
		List<POI> newPois = new ArrayList<>();
		// Keeps the POIs that have a subtype with the selected id. With -1, visiblePois becomes
		// loadedData.pois itself rather than a copy.
		if (subtypeId != -1) {
			for (POI poi : loadedData.pois) {
				for (SubType subType : poi.subTypes) {
					if (subType.getId() == subtypeId) {
						newPois.add(poi);
					}
				}
			}
			visiblePois = newPois;
		} else {
			visiblePois = loadedData.pois;
		}
		adapter.items = visiblePois;
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 123 is the request code set on FilterDialogFragment in attach; the result intent is read
		// by the filter view.
		if (requestCode == 123) {
			filterView.applyCategoryFromIntent(data);
			selectedSubtypeId = filterView.getSelectedCategoryId();
			updateHeaderForSubtype(selectedSubtypeId);
			filterBySubtype(selectedSubtypeId);
		}
	}

	/**
	 * Snapshot handed between copy and attach: type is the pin type's start sort type, pois the
	 * loaded list and categories the distinct subtypes.
	 */
	public final class PoiData implements Cacheable {
		public int type;
		public List<POI> pois = new ArrayList<>();
		public List<Category> categories = new ArrayList<>();
	}

	/**
	 * Empty marker event posted on the default EventBus when a favorite changes in the list.
	 */
	public static final class RefreshEvent {}
}
