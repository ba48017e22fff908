/*
 * Builds the news section's spinner tabs from configuration and reports tab selection to the host.
 * buildEntries creates the tab list once. It adds official news when enabled, plus a tab for each
 * non-empty Twitter, Facebook, Instagram or custom web view URL, and sorts the list on every call.
 * onAttach fetches the host listener, which onEntrySelected later calls with the selected
 * position.
 */
package com.bridania.master.social.news;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.bridania.master.AppResources.IntIds;
import com.bridania.master.AppResources.StringIds;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.AppPreferences.FestivalNews;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.social.instagram.InstagramNewsWebFragment;
import com.bridania.master.social.news.facebook.FacebookNewsFragment;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.web.WebFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewsFragment extends SocialSpinnerFragment
{

	/* Member variables */
	private OnTabSelectedListener tabListener;

	/* Preferences */
	private AppPreferences preferences = PreferencesManager.getAppPreferences();

	/* Listener Interface */
	public interface OnTabSelectedListener
	{
		public void onItemSelected(int section);
	}



	/* Overrides */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// This must run before onEntrySelected, which calls the listener without a null check.
		tabListener = getListener(OnTabSelectedListener.class);
	}

	private List<SpinnerEntry> tabs;

	@Override
	public final List<SpinnerEntry> buildEntries() {
		// Entries are built only on the first call and reused afterwards, so later preference
		// changes do not add or remove tabs.
		if (tabs == null) {
			tabs = new ArrayList<SpinnerEntry>();
			if(PreferencesManager.getAppPreferences().isIncludeOfficialNews()) {
				Context context = getActivity();
				Bundle args = getArguments();
				// The official news fragment class is found by a name held in a string resource,
				// and it receives this fragment's own arguments.
				String officialNewsFragment = context.getString(StringIds.launch_official_news_fragment);
				Class officialNewsClass = ClassFinder.findClass(context, officialNewsFragment);
				tabs.add(new SimpleSpinnerEntry(getString(StringIds.news_official_news), officialNewsClass, args, getSortOrder(FestivalNews.OFFICIAL_NEWS)));
			}

			String twitterUrl = PreferencesManager.getSchedulePreferences().getTwitterUrl();
			if (!TextUtils.isEmpty(twitterUrl)) {
				Bundle webViewArgs = new Bundle();
				// The Twitter page is shown through the generic WebFragment, with the URL passed
				// under "webview_url".
				webViewArgs.putString("webview_url", twitterUrl);
				tabs.add(new SimpleSpinnerEntry(getString(StringIds.twitter), WebFragment.class, webViewArgs, getSortOrder(FestivalNews.TWITTER)));
			}
			if (!TextUtils.isEmpty(PreferencesManager.getSchedulePreferences().getFacebookUrl()))
				tabs.add(new SimpleSpinnerEntry(getString(StringIds.facebook), FacebookNewsFragment.class, getSortOrder(FestivalNews.FACEBOOK)));
			if (!TextUtils.isEmpty(PreferencesManager.getSchedulePreferences().getInstagramUrl()))
				tabs.add(new SimpleSpinnerEntry(getString(StringIds.instagram), InstagramNewsWebFragment.class, getSortOrder(FestivalNews.INSTAGRAM)));
			if (!TextUtils.isEmpty(PreferencesManager.getSchedulePreferences().getResString(StringIds.SP_NEWS_WEBVIEW_URL))) {
				String web_title = PreferencesManager.getSchedulePreferences().getResString(StringIds.SP_NEWS_WEBVIEW_TITLE);
				String web_url = PreferencesManager.getSchedulePreferences().getResString(StringIds.SP_NEWS_WEBVIEW_URL);
				Bundle webViewArgs = new Bundle();
				webViewArgs.putString("webview_title", web_title);
				webViewArgs.putString("webview_url", web_url);
				tabs.add(new SimpleSpinnerEntry(web_title, WebFragment.class, webViewArgs, getSortOrder(FestivalNews.WEBVIEW)));
			}
		}
		// Entries are sorted by getPosition, smallest first. Positions 2, 0 and 1 for Twitter,
		// official news and Facebook give the order official news, Facebook, Twitter.
		if(tabs != null) Collections.sort(tabs, sortComparator);
		return tabs;
	}
	private int getSortOrder(FestivalNews news) {
		switch (news) {
			case OFFICIAL_NEWS:
				return preferences.getResInt(IntIds.AP_NEWS_SORT_NEWS);
			case TWITTER:
				return preferences.getResInt(IntIds.AP_NEWS_SORT_TWITTER);
			case FACEBOOK:
				return preferences.getResInt(IntIds.AP_NEWS_SORT_FACEBOOK);
			case INSTAGRAM:
				return preferences.getResInt(IntIds.AP_NEWS_SORT_INSTAGRAM);
			case WEBVIEW:
				return preferences.getResInt(IntIds.AP_NEWS_SORT_WEBVIEW);
			default:
				// Any value not listed above gets the largest int, which makes it sort last.
				return Integer.MAX_VALUE;
		}
	}
	private static final Comparator<SpinnerEntry> sortComparator = new Comparator<SpinnerEntry>(){
		@Override
		public int compare(SpinnerEntry entryA, SpinnerEntry entryB) {
			return entryA.getPosition() - entryB.getPosition();
		}
	};

	@Override
	public final boolean hasMultipleItems() { return false; }

	@Override
	public final void onEntrySelected()
	{
		// Falls back to section 0 while the spinner does not exist yet.
		tabListener.onItemSelected(spinner != null ? spinner.getSelectedItemPosition() : 0);
	}
}
