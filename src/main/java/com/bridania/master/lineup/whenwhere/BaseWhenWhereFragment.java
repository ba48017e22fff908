/*
 * Base list fragment for lineup schedule screens. It registers itself with ModelManager under a
 * key the subclass supplies, keeps a search bar over the list, and offers an optional grid-view
 * menu item and a rotating sponsor banner header. Subclasses must set filteringManager, and
 * anything getCacheKey() reads, before calling super.onViewCreated(), because that call starts the
 * load and adds the header. The banner view is shared by addSponsorHeader(), onResume() and
 * setUserVisibleHint(), which all refresh it through updateSponsorBanner().
 */
package com.bridania.master.lineup.whenwhere;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ProgressBar;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.lineup.sponsor.SponsorRotation;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.BundleUtils;

public abstract class BaseWhenWhereFragment extends BaseListFragment implements Cacheable.CacheEntry {
	public static final String TAG = BaseWhenWhereFragment.class.getSimpleName();

    protected ProgressBar progressBar;
    protected LinearLayout emptyLayout;
    /**
     * Read once in onAttach from the "hide_grid_btn" argument; true suppresses the grid menu item
     * even when the grid preference is on.
     */
    private boolean hideGridButton;
    SearchView searchView;
    /**
     * Must be assigned by the subclass before the grid item can be tapped, since
     * onOptionsItemSelected reads its eventIds and filterType without a null check.
     */
    EventTypeFilteringManager filteringManager;
	/**
	 * Stays null until addSponsorHeader inflates it, which only happens when sponsors exist and
	 * banners are enabled; the null checks in onResume and setUserVisibleHint rely on this.
	 */
	View sponsorBannerView;

    /**
     * Set to true by a subclass once data is attached; TourWhenFragment shows the progress bar
     * after view creation only while this is false.
     */
    protected boolean loaded = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        hideGridButton = BundleUtils.getOrDefault("hide_grid_btn", false, getArguments());
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.lineup_activity, container, false);
    }

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        emptyLayout = (LinearLayout) view.findViewById(AppResources.Id.empty_layout);
        progressBar = (ProgressBar) view.findViewById(AppResources.Id.lineup_bar);
        // The progress bar and empty layout that a subclass's attach uses are looked up before the
        // load starts; getCacheKey() runs here, so the subclass state it reads must already exist.
        ModelManager.getInstance().load(getCacheKey(), this);
		addSponsorHeader();

        searchView = ((SearchView) view.findViewById(AppResources.Id.search_view));
        // setNestedScrollingEnabled needs Lollipop, so older versions give the list a bottom
        // margin equal to the search bar's height instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //Scrolls list view behind search bar
            getListView().setNestedScrollingEnabled(true);
        } else {
            searchView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout() {
                    final ViewTreeObserver obs = view.getViewTreeObserver();

                    // A height of 0 means the search bar is not measured yet, so the listener
                    // stays registered and retries on the next layout pass; once measured it
                    // removes itself so the margin is set only once.
                    if (searchView.getHeight() != 0) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                            obs.removeGlobalOnLayoutListener(this);
                        } else {
                            obs.removeOnGlobalLayoutListener(this);
                        }
                        // The cast assumes the list view's parent is a CoordinatorLayout; the
                        // params are reassigned so the new margin takes effect.
                        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) getListView().getLayoutParams();
                        params.bottomMargin = searchView.getHeight();
                        getListView().setLayoutParams(params);
                    }
                }
            });
        }

        //Activates search when clicked anywhere along the search bar
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.onActionViewExpanded();
            }
        });
    }

    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if(!hideGridButton && PreferencesManager.getAppPreferences().isGridViewEnabled() ) {
            inflater.inflate(AppResources.Menu2.shared_gridview_menu, menu);
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean itemClicked;
        if(item.getItemId() == AppResources.Id.menu_gridview) {
            itemClicked = true;
            // Passes the current filter's event ids and filter type name so the grid shows the
            // same filtered events.
            startActivity(GridViewActivity.createFilteredIntent(getActivity(), filteringManager.eventIds, filteringManager.filterType.name()));
        } else {
            itemClicked = super.onOptionsItemSelected(item);
        }
        return itemClicked;
	}

    @Override
	public void onResume() {
        super.onResume();
		
		//Updates sponsor banner on returning to the fragment if banners are enabled
		if(sponsorBannerView != null && SponsorRotation.hasSponsors() && PreferencesManager.getAppPreferences().isSponsorBannerEnabled()) {
			updateSponsorBanner();
		}
    }

    @Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

		//Updates sponsor banner when the fragment is hidden
		if(sponsorBannerView != null && !isVisibleToUser) {
			updateSponsorBanner();
		}
    }
	
	public final void addSponsorHeader() {
        ListAdapter adapter;
		// Does nothing when the list already has any header, so repeated calls never add a second
		// banner.
		if (getListView().getHeaderViewsCount() <= 0) {
			if(SponsorRotation.hasSponsors() && PreferencesManager.getAppPreferences().isSponsorBannerEnabled()) {
				adapter = null;
				
				//Header views must be added while no adapter is set
				if(this.listAdapter != null) {
					adapter = this.listAdapter;
					setListAdapter((ListAdapter)null);
				}
				
				LayoutInflater l = LayoutInflater.from(getActivity());
				sponsorBannerView = l.inflate(AppResources.Layout.sponsor_banner,
						null);

				updateSponsorBanner();
	
				// The header carries no data and is not selectable, so taps on it are not handled
				// as list item clicks.
				getListView().addHeaderView(sponsorBannerView, null, false);
				
				if(adapter != null) {
					setListAdapter(adapter);
				}
			}
		}
	}
	
	/**
	 * Callers must ensure sponsorBannerView is non-null; sponsors are checked again because
	 * setUserVisibleHint calls this without checking them.
	 */
	private void updateSponsorBanner() {
		if(SponsorRotation.hasSponsors()) {
			ImageView sponsorView = (ImageView)sponsorBannerView.findViewById(AppResources.Id.sponsor_banner);
			
			SponsorRotation.showNextSponsor(sponsorView, getActivity());
		}
	}

	/**
	 * Called from onViewCreated, so the key must be computable as soon as the view exists.
	 */
	public abstract String getCacheKey();

    //Builds fresh data when nothing is cached
    @Override
    public final Cacheable merge(Cacheable other) {
        // A non-null cached value is returned as is, with none of this fragment's state mixed in.
        return other == null ? copy() : other;
    }
}
