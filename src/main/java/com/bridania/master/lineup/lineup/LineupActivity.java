/*
 * Hosts a LineupFragment and, when the launching intent carries "default_extra", tries to preset
 * the fragment's event type filter. The extra is parsed as a long and used only when it appears
 * among the valid event type ids of the active database. A value that cannot be parsed is logged,
 * and the fragment then opens without a filter. The fragment is added only on a fresh start.
 */
package com.bridania.master.lineup.lineup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.model.EventQueries;
import com.bridania.master.util.BundleUtils;

public class LineupActivity extends BaseActivity {
	private final static String TAG = LineupActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = new Bundle();
		// Null when the extra is absent, which skips the filter setup entirely.
		final String eventType = BundleUtils.getOrDefault("default_extra", null, getIntent().getExtras());
		final String filterType = args.getString(LineupFragment.EVENT_FILTER_TYPE);
		if (!TextUtils.isEmpty(eventType)) {
			try {
				// For example "12" becomes 12, while "abc" throws and is logged by the catch
				// below.
				long primaryKey = Long.valueOf(eventType);
				if (EventQueries.getValidEventTypeIds(DatabaseProvider.getActiveDatabase()).contains(primaryKey)) {
					args.putLongArray(LineupFragment.EVENT_TYPE_FILTER_IDS, new long[]{primaryKey});
					args.putString(LineupFragment.EVENT_FILTER_TYPE, filterType);
				} else {
					String.format("A default value existed but a matching eventType " +
							"was not found:%s", eventType);

				}
			} catch (Exception e) {
				Log.e(TAG, String.format("A default value existed but it was " +
						"not what was expected:%s", eventType), e);
			}
		}
		// On recreation the fragment manager restores the existing fragment, so adding another
		// here would stack a second copy.
		if (savedInstanceState != null) {
			return;
		}
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		Fragment fragment = Fragment.instantiate(this, LineupFragment.class.getName(), args);
		fragmentTransaction.add(AppResources.Id.content_frame, fragment);
		fragmentTransaction.commit();
	}
}
