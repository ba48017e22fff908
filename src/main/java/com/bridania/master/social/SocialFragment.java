/*
 * Supplies the social page's spinner entries: Twitter and photo web views, an Instagram feed and a
 * Mass Relevance timeline. Each entry is included only when its URL is configured and, for some, a
 * display flag is set. buildEntries creates the list once, caches it in tabs and returns it sorted
 * by each entry's configured position. The menu adds a post action that opens PostDialogFragment.
 */
package com.bridania.master.social;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bridania.master.AppResources;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.social.instagram.InstagramSocialWebFragment;
import com.bridania.master.web.WebFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SocialFragment extends SocialSpinnerFragment {
	/**
	 * Built lazily by buildEntries and kept for the fragment's lifetime, so preference changes
	 * after the first call are not picked up.
	 */
	private List<SpinnerEntry> tabs;
	private static final AppPreferences preferences = PreferencesManager.getAppPreferences();
	private static final Comparator<SpinnerEntry> positionComparator = new Comparator<SpinnerEntry>() {
		@Override
		public int compare(SpinnerEntry lhs, SpinnerEntry rhs) {
			// Sorts ascending by position; the subtraction orders correctly as long as the
			// difference between two positions fits in an int.
			return (lhs.getPosition() - rhs.getPosition());
		}
	};

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(AppResources.Menu.social_menu, menu);
	}

	/**
	 * Handle menu item clicks
	 *
	 * @param item - selected menu item
	 * @return - true if processed, else false
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		if (item.getItemId() == AppResources.Id.menu_post)  {
			PostDialogFragment.newInstance().show(getFragmentManager(), TAG);
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public final List<SpinnerEntry> buildEntries() {
		if (tabs == null) {
			tabs = new ArrayList<SpinnerEntry>();

			// Needs both a Twitter URL and the show-in-social flag; the URL is handed to a generic
			// WebFragment.
			if(!TextUtils.isEmpty(PreferencesManager.getSchedulePreferences().getTwitterUrl())
				&& PreferencesManager.getAppPreferences().isShowTwitterInSocial()) {
				Bundle extras = new Bundle();
				extras.putString("webview_url", PreferencesManager.getSchedulePreferences().getTwitterUrl());
				tabs.add(new SimpleSpinnerEntry(getString(AppResources.StringIds.social_twitter),
					WebFragment.class, extras,
					sortOrderFor(AppPreferences.NewsSocialFragment.TWITTER)));
			}

			if (!TextUtils.isEmpty(PreferencesManager.getSchedulePreferences().getInstagramUrl())) {
				tabs.add(new SimpleSpinnerEntry(getString(AppResources.StringIds.instagram),
					InstagramSocialWebFragment.class,
					sortOrderFor(AppPreferences.NewsSocialFragment.INSTAGRAM)));
			}

			// Mirrors the photo tab in NewsAndSocialTabActivity: this entry exists only in spinner
			// mode, where that activity leaves out its own photo tab.
			if (!TextUtils.isEmpty(PreferencesManager.getSchedulePreferences().getResString(AppResources.StringIds.SP_PHOTO_URL)) && PreferencesManager.getAppPreferences().getResBoolean(AppResources.Bool.AP_PHOTO_SPINNER_MODE_ENABLED)) {
				Bundle extras = new Bundle();
				extras.putString("webview_url", PreferencesManager.getSchedulePreferences().getResString(AppResources.StringIds.SP_PHOTO_URL));
				tabs.add(new SimpleSpinnerEntry(getString(AppResources.StringIds.photo), WebFragment.class, extras,
					sortOrderFor(AppPreferences.NewsSocialFragment.PHOTO)));
			}

			if (!TextUtils.isEmpty(PreferencesManager.getSchedulePreferences().getResString(AppResources.StringIds.SP_MASS_RELEVANCE_URL)) && PreferencesManager.getAppPreferences().isShowMassRelevanceInSocial()) {
				tabs.add(new SimpleSpinnerEntry(getString(AppResources.StringIds.mass_relevance), MassRelevanceFragment.class,
					sortOrderFor(AppPreferences.NewsSocialFragment.MASS_RELEVANCE)));
			}
		}

		if (tabs != null) {
			// Collections.sort is stable, so entries with equal positions stay in insertion order:
			// Twitter, Instagram, photo, then Mass Relevance. Sorting the cached list again on
			// later calls changes nothing.
			Collections.sort(tabs, positionComparator);
		}

		return tabs;
	}

    @Override
    public final boolean hasMultipleItems() {
        return false;
    }

    @Override
    public final void onEntrySelected() {
        // ignore
    }

    private static int sortOrderFor(final AppPreferences.NewsSocialFragment fragment) {
        final AppPreferences pref = preferences;

        switch (fragment) {
            case TWITTER:
                return pref.getResInt(AppResources.IntIds.AP_NEWS_SOCIAL_TAB_SORT_TWITTER);
            case INSTAGRAM:
                return pref.getResInt(AppResources.IntIds.AP_NEWS_SOCIAL_TAB_SORT_INSTAGRAM);
            case PHOTO:
                return pref.getResInt(AppResources.IntIds.AP_NEWS_SOCIAL_TAB_SORT_PHOTO);
            case MASS_RELEVANCE:
                return pref.getResInt(AppResources.IntIds.AP_SOCIAL_SPINNER_SORT_MASS_RELEVANCE);
        }

        // Entries with no case here sort after those with smaller configured values.
        return 100;
    }
}
