/*
 * Hosts the participant list for one event and passes on the event type filter it was launched
 * with. newIntent resolves the concrete activity class from a string resource and stores the event
 * id and the filter values as extras. onCreate reads those extras back and adds the list fragment
 * on a first launch. When an artist is picked, the activity opens the artist detail screen with
 * the same filter values.
 */
package com.bridania.master.lineup.participant;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.ClassFinder;

public class ParticipantsActivity extends BaseActivity implements ParticipantsFragment.OnArtistSelectedListener {

	public static final String TAG = ParticipantsActivity.class.getSimpleName();
	/**
	 * Uses the same "event_id" text as the fragment's argument key, although the two fields are
	 * separate.
	 */
	private static String eventIdKey = "event_id";

	private long[] filterTypeIds;
	private String filterType;

	public static Intent newIntent(Context context, long eventId, long[] filterTypeIds, String filterType) {

		String className = context.getString(AppResources.StringIds.launch_participants_activity);
		// The class to launch comes from a string resource, so the activity that runs can differ
		// from this class.
		Class<?> clazz = ClassFinder.findClass(context, className);
		final Intent intent = new Intent(context, clazz);
		intent.putExtra(eventIdKey, eventId);
		intent.putExtra("event_type_filter_ids", filterTypeIds);
		intent.putExtra("event_filter_type", filterType);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setDrawersEnabled(false);
		
		// The event id is required, while the filter ids and the filter type are read as they come
		// and may be absent.
		long eventId = BundleUtils.getRequired(eventIdKey, getIntent().getExtras());
		filterTypeIds = getIntent().getLongArrayExtra("event_type_filter_ids");
		filterType = getIntent().getStringExtra("event_filter_type");

		// After a recreation, the fragment manager restores the fragment that was added earlier,
		// so adding it again would place a second list in the frame.
		if (savedInstanceState == null) {
			FragmentTransaction fragTrans = getSupportFragmentManager().beginTransaction();
			ParticipantsFragment fragment = ParticipantsFragment.newInstance(eventId);
			fragTrans.add(AppResources.Id.content_frame, fragment);
			fragTrans.commit();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onArtistSelected(long artistId) {
		// The filter ids and type are passed on unchanged from the launching intent.
		startActivity(ArtistDetailActivity.buildIntent(ParticipantsActivity.this, artistId, filterTypeIds, filterType));
	}
}
