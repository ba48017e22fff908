/*
 * Lists the artists taking part in one event, with an optional sponsor banner above the list. The
 * fragment registers with the model manager under a key built from the event id. copy loads every
 * participant and their events from the active database, merge keeps non-empty fresh data or
 * rebuilds it, and attach creates or updates the participants adapter, wrapped in a sectioned
 * adapter. Row clicks go to the listener found on the host when the fragment is attached, and the
 * sponsor header and banner image are set only when sponsors exist and both sponsor preferences
 * allow them.
 */
package com.bridania.master.lineup.participant;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.SectionedAdapter;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.artist.ArtistSectionHelper;
import com.bridania.master.lineup.sponsor.SponsorRotation;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Event;
import com.bridania.master.model.Sponsor;
import com.bridania.master.model.EventQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.modelcore.cache.Cacheable;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.BundleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ParticipantsFragment extends BaseFragment implements Cacheable.CacheEntry {

	public static final String TAG = ParticipantsFragment.class.getSimpleName();
	public static String eventIdArg = "event_id";

	private long eventId;

	private ParticipantsAdapter adapter = null;
	private ParticipantsAdapter.Data data;
	private SectionedAdapter<Artist> listAdapter = null;
	private ImageView sponsorBanner;
	private Sponsor sponsorAd;
	/**
	 * Looked up from the host in onAttach; clicks are dropped while it is null.
	 */
	protected OnArtistSelectedListener listener;

	private ListView listView;
	private View emptyView;
	private String titleText;
	private String loadingText;

	public interface OnArtistSelectedListener {
		public void onArtistSelected(long artistId);
	}

	public static ParticipantsFragment newInstance(long eventId) {

		ParticipantsFragment fragment = new ParticipantsFragment();

		Bundle args = new Bundle();
		args.putLong(eventIdArg, eventId);
		fragment.setArguments(args);
		
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host is expected to implement OnArtistSelectedListener; the participants activity
		// does.
		listener = getListener(OnArtistSelectedListener.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(AppResources.Layout.participants_activity, null);
		
		titleText = getString(AppResources.StringIds.participants_title);
		loadingText = getString(AppResources.StringIds.participants_loading);
		listView = (ListView) view.findViewById(AppResources.Id.participants_list_view);
		emptyView = view.findViewById(AppResources.Id.participants_empty_view);
		
		// The event id must be read here, before registering, because copy uses it to query the
		// participants.
		eventId = BundleUtils.getRequired(eventIdArg, getArguments());
		// The key includes the event id, so event 42 registers as "ParticipantsFragment-42" and
		// fragments for different events use different keys.
		ModelManager.getInstance().register(TAG + "-" + eventId, this);	
		setActionBarTitle(titleText);
		
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The banner is rotated on every resume, so returning to the screen may show a different
		// sponsor.
		if (SponsorRotation.hasSponsors()
				&& PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_PARTICIPANTS_SHOW_SPONSORS)
				&& PreferencesManager.getAppPreferences().isSponsorshipEnabled()) {

			// The banner image is found in the fragment's view, which includes the header added in
			// onActivityCreated.
			sponsorBanner = (ImageView) getView().findViewById(AppResources.Id.sponsor_banner);
			sponsorAd = SponsorRotation.showNextSponsor(sponsorBanner, getActivity());
		}	
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (SponsorRotation.hasSponsors()
				&& PreferencesManager.getAppPreferences().getBoolean(AppResources.Bool.AP_PARTICIPANTS_SHOW_SPONSORS)
				&& PreferencesManager.getAppPreferences().isSponsorshipEnabled()) {

			// ListView on older platform versions accepts header views only before an adapter is
			// set, so an adapter that is already present is removed first and put back after the
			// header is added.
			ListAdapter prevAdapter = null;
			if(adapter != null){
				prevAdapter = listView.getAdapter();
				listView.setAdapter(null);
			}
			LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
			View banner = layoutInflater.inflate(AppResources.Layout.sponsor_banner, null);
			// The header is added with no data and is not selectable, so taps on it are not
			// reported as item clicks.
			listView.addHeaderView(banner, null, false);
			if (prevAdapter != null) {
				listView.setAdapter(prevAdapter);
			}
		}
	}

	@Override
	public Cacheable copy() {

		ParticipantsAdapter.Data data = new ParticipantsAdapter.Data();
		Database db = DatabaseProvider.getActiveDatabase();
		ModelManager mm = ModelManager.getInstance();

		// Each artist is loaded by id, and when that load throws, the artist is skipped and the
		// loop goes on with the next id.
		for (long artistId : EventQueries.getArtistIds(db, eventId)) {

			try {
				Artist a = (Artist) mm.get(Model.ModelType.ARTIST, artistId, true);
				data.artists.add(a);

				List<Event> events = new ArrayList<Event>();
				// An event that fails with a NullPointerException is left out, and the artist
				// keeps the events that did load.
				for (long id : EventQueries.getEventIds(db, artistId)) {
					try {
						Event e = (Event) mm.get(Model.ModelType.EVENT, id, true);
						events.add(e);
					} catch (NullPointerException e) {
						// no-op continue
					}
				}

				data.eventsByArtist.put(artistId, events);
			} catch (Exception e) {
				// no-op continue
			}
		}

		// The sort ignores case by lowercasing both names, so "alpha" comes before "Beta" even
		// though 'B' is below 'a' in plain comparison.
		Collections.sort(data.artists, new Comparator<Artist>() {
			@Override
			public int compare(Artist lhs, Artist rhs) {
				return lhs.getName().toLowerCase().compareTo(rhs.getName().toLowerCase());
			}
		});

		// The built data is also kept in the field, so the fragment holds the latest snapshot it
		// produced.
		this.data = data;
		return data;
	}

	@Override
	public Cacheable merge(Cacheable freshlyLoadedData) {
		
		ParticipantsAdapter.Data data = (ParticipantsAdapter.Data) freshlyLoadedData;
		// Fresh data is reloaded when either collection is empty, so an event with no participants
		// is queried again on every merge.
		if (data == null || data.eventsByArtist.isEmpty() || data.artists.isEmpty()) {
			return copy();
		} else {
			return freshlyLoadedData;
		}
	}

	@Override
	public void attach(Cacheable data) {
		
		ParticipantsAdapter.Data newData = (ParticipantsAdapter.Data) data;
		
		// On the first attach the adapter and its sectioned wrapper are created; later calls only
		// swap the data inside the existing adapter, and the same wrapper is reused.
		if (adapter == null && newData.artists != null) {
			ParticipantsAdapter.Data adaptedData = newData;
			adapter = new ParticipantsAdapter(adaptedData);
			List sectionHelpers = new ArrayList();
			sectionHelpers.add(new ArtistSectionHelper(getActivity()));
			listAdapter = new SectionedAdapter<Artist>(adapter,	sectionHelpers);
		} else {
			if (newData.artists != null) {
				adapter.setData(newData);
			}
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (listener != null) {
					// The id passed on is the row id the list view reports for the sectioned
					// adapter's position.
					listener.onArtistSelected(id);
				}
			}
		});
	
		// The adapter is set again on each attach, so the list is rebuilt from the current data.
		listView.setAdapter(listAdapter);
	}
}
