/*
 * Shows the sponsor partners as an image list, built through the model cache. onViewCreated shows
 * a progress bar and asks ModelManager to load the "Partners" cache with this fragment as the
 * entry. copy() builds the data: it reads partner ids from the active database, turns them into
 * Partner objects and sorts them by their order field. merge() keeps the incoming cache as is.
 * attach() then hides the progress bar, shows the empty layout when there are no partners, and
 * installs a PartnersAdapter wrapped in a SectionedAdapter. A global preference decides whether a
 * tap resolves the partner through ModelManager by row id or from the adapter by position.
 */
package com.bridania.master.lineup.partner;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.Partner;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.ApplicationUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PartnersFragment extends BaseListFragment implements OnClickListener, Cacheable.CacheEntry{

	private static final String TAG = PartnersFragment.class.getSimpleName();
	private PartnersAdapter m_adapter;
	private ProgressBar m_progressBar;
	private RelativeLayout emptyLayout;
	/**
	 * Set by attach(). Because it lives on the fragment rather than the view, a view recreated
	 * after data arrived skips the progress bar.
	 */
	private Boolean dataLoaded = false;

    public static PartnersFragment newInstance() {
        return new PartnersFragment();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(AppResources.Layout.partners_activity, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		emptyLayout = (RelativeLayout) view.findViewById(AppResources.Id.empty_layout);
		m_progressBar = (ProgressBar) view.findViewById(AppResources.Id.progress_bar);
		// The bar is made visible again only when no data has been attached yet, and attach()
		// hides it once data arrives.
		if (!dataLoaded) m_progressBar.setVisibility(View.VISIBLE);
		ModelManager.getInstance().loadCache("Partners", this);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume(){
		super.onResume();

		// Rebinding every row also re-fires the adapter's per-row analytics event.
		if (m_adapter != null)
            m_adapter.notifyDataSetChanged();

	}

	@Override
	public final void onListItemClick(ListView listView, View v, int position, long id) {
		// With clickable partners enabled, the partner is fetched as a model by row id. Otherwise
		// it comes from the adapter by list position.
		if (PreferencesManager.getGlobalPreferences().getBoolean(AppResources.Bool.GP_LINEUP_CLICKABLE_PARTNERS)) {
			Partner p;

			try {
			    // Any lookup failure prints the trace and ignores the tap.
			    p = (Partner) ModelManager.getInstance().getModel(Model.ModelType.PARTNERS, id, true);
			} catch (Exception e) {
				e.printStackTrace();
			    return;
			}

			String link = p.link;
			
		    if (link != null) {
		    	if (!link.contains("http://") && !link.contains("https://")) {
		    		link = "http://"+link;
		    	}
		    	
			    Intent intent = new Intent();
			    intent.setAction(Intent.ACTION_VIEW);
			    intent.setData(Uri.parse(link));
			    startActivity(intent);
		    }
		    
		} else {
			Partner partnerData = m_adapter.getPartner(position);
			String name = partnerData.name;
			String url = partnerData.link;
			// A name containing "Android" opens a market search for that name instead of the link,
			// even if a link exists.
			if (name.contains("Android"))
			{
				ApplicationUtils.openMarketQuery(getActivity(),name);
				"Position = ".concat(String.valueOf(position)).concat(" Name = ").concat(name);
			} 
			else if(url != null && ! url.isEmpty())
			{
				try{
					// Same scheme rule as above. The try also swallows a failure to start the view
					// activity, in which case no click event is tracked.
					if (!url.contains("http://") && !url.contains("https://")) {
						url = "http://"+url;
					}
					Uri uri = Uri.parse(url);
					Intent goWeb = new Intent(Intent.ACTION_VIEW,uri);
					startActivity(goWeb);
					AnalyticsManagerVersion4.trackEventWithLabel(getActivity(), getResources().getString(AppResources.Strings.analytics_category_partner), getResources().getString(AppResources.Strings.analytics_action_click), partnerData.name);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public final Cacheable copy() {
		// Runs for the cache layer. It reads ids from the currently active database, so switching
		// databases changes what the next copy returns.
		List<Long> partnerIds = EventQueries.getPartnerIds(DatabaseProvider
                .getActiveDatabase());
		PartnerList cacheableList = new PartnerList();
		cacheableList.partners = ApplicationUtils.getPartners(partnerIds);
		ModelManager.getInstance();
		Collections.sort(cacheableList.partners, new Comparator<Partner>() {
			@Override
			public final int compare(Partner first, Partner second) {
				// Ascending by order, for example orders 3 and 7 give -4, so the partner with
				// order 3 comes first.
				return (int) (first.order - second.order);
			}
		});
		return cacheableList;
	}

	@Override
	public final Cacheable merge(Cacheable cache) {
		// No combining: whatever cache is passed in is returned unchanged.
		return cache;
	}

	@Override
	public final void attach(Cacheable cache) {
		// Without an activity nothing is touched, so progress bar, flag and adapter stay as they
		// were.
		if (getActivity() != null) {
			m_progressBar.setVisibility(View.GONE);
			dataLoaded = true;
			PartnerList partnerList = (PartnerList) cache;
			// The empty layout is only ever made visible here, for a list of size 0.
			if(partnerList.partners.size() == 0){
				emptyLayout.setVisibility(View.VISIBLE);
			}
			m_adapter = new PartnersAdapter(getActivity(), partnerList);
			ArrayList adapterList = new ArrayList<>();
			// The partner adapter is wrapped with an empty list of extra adapters.
			SectionedAdapter sectionedAdapter = new SectionedAdapter(m_adapter, adapterList);
			super.setAdapter(sectionedAdapter);
		}
	}
}
