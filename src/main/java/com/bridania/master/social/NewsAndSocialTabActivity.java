/*
 * Hosts a swipeable set of pages for news, notifications, social feeds, FAQ, web views, photos and
 * Mass Relevance tweets. onCreate reads app and schedule preferences to decide which pages exist.
 * It keys each page in a TreeMap by its sort value from sortOrderFor, then hands the pages in that
 * order to a FragmentTabsAdapter and opens the tab named in the launching intent. The activity
 * also tints menu icons, routes analytics for spinner-based pages, shares news items, and restores
 * the remembered news spinner choice when the news tab is selected.
 */
package com.bridania.master.social;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.FragmentTabsAdapter;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.general.NothingHereYetFragment;
import com.bridania.master.theme.ThemeColors;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.NewsItem;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.social.faq.FaqCategoriesFragment;
import com.bridania.master.social.news.NewsAdapter;
import com.bridania.master.social.news.NewsFragment;
import com.bridania.master.social.news.NotificationsFragment;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.view.TintLayerDrawable;
import com.bridania.master.web.WebFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class NewsAndSocialTabActivity extends PagerActivity implements NewsFragment.OnTabSelectedListener {
	/**
	 * Created in onCreate; trackPage and onTabSelected read pages from it, so they rely on
	 * onCreate having run.
	 */
	protected FragmentTabsAdapter pagerAdapter;

	private SocialSpinnerFragment socialSpinner;
	/**
	 * Read once when the class loads and used only by sortOrderFor.
	 */
	private static final AppPreferences preferences = PreferencesManager.getAppPreferences();

	private static final String KEY_SELECTED_TAB = "selected_tab";
	/**
	 * Last position given to onItemSelected, starting at the first entry; onTabSelected uses it to
	 * reselect that entry on the news page.
	 */
	private int spinnerPosition=0;

	public static Intent createIntent(Context context) {
		return new Intent(context, NewsAndSocialTabActivity.class);
	}

	/**
	 * onCreate passes this name to findPageIndex. Most pages carry the same SocialTab name as
	 * their third PageInfo argument, but the photo page carries its title string instead.
	 */
	public static Intent createIntent(Context context, AppPreferences.SocialTab selectedTab) {
		return createIntent(context).putExtra(KEY_SELECTED_TAB, selectedTab.name());
	}

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set title on action bar
        final ActionBar actionBar = getSupportActionBar();

        // With the social logo enabled, the title text is hidden and the logo is drawn instead;
        // the title is set only in the other branch.
        boolean usingSocialActionBarIcon = PreferencesManager.getAppPreferences().isSocialActionbarImageEnabled();
        if(usingSocialActionBarIcon) {
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setLogo(AppResources.Drawable2.social_nav_ic);
            }
        } else {
            setTitle(AppResources.StringIds.news_title);
        }

        final AppPreferences appPrefs = PreferencesManager.getAppPreferences();
        List<FragmentTabsAdapter.PageInfo> pages = new ArrayList<FragmentTabsAdapter.PageInfo>();
        // The TreeMap keeps pages ordered by sort value. Two pages configured with the same sort
        // value share one key, so the one put later replaces the earlier one.
        Map<Integer, FragmentTabsAdapter.PageInfo> pageInfoMap = new TreeMap<Integer, FragmentTabsAdapter.PageInfo>();


        if (appPrefs.isIncludeNotifications()) {
            FragmentTabsAdapter.PageInfo pageInfo = new FragmentTabsAdapter.PageInfo(
				    NotificationsFragment.class, getResources().getString(AppResources.StringIds.notifications_title),
				    AppPreferences.SocialTab.NOTIFICATIONS.name(), sortOrderFor(AppPreferences.SocialTab.NOTIFICATIONS));

            pageInfoMap.put(sortOrderFor(AppPreferences.SocialTab.NOTIFICATIONS), pageInfo);
        }

	    // The news page class is looked up by the name held in a string resource. It is the only
	    // page added without a condition.
	    final Class<?> newsFragmentClass = ClassFinder.findClass(this, getString(AppResources.StringIds.launch_news_fragment));
	    final FragmentTabsAdapter.PageInfo newsPageInfo = new FragmentTabsAdapter.PageInfo(newsFragmentClass, getString(AppResources.StringIds.AP_SOCIAL_TITLE_NEWS), AppPreferences.SocialTab.NEWS.name(), sortOrderFor(AppPreferences.SocialTab.NEWS));
	    pageInfoMap.put(sortOrderFor(AppPreferences.SocialTab.NEWS), newsPageInfo);

        if(!appPrefs.getResBoolean(AppResources.Bool.AP_SOCIAL_DISABLED_IN_SOCIAL)) {
            FragmentTabsAdapter.PageInfo pageInfo = new FragmentTabsAdapter.PageInfo(SocialFragment.class, getString(AppResources.StringIds.AP_SOCIAL_TITLE_SOCIAL), AppPreferences.SocialTab.SOCIAL.name(), sortOrderFor(AppPreferences.SocialTab.SOCIAL));
            pageInfoMap.put(sortOrderFor(AppPreferences.SocialTab.SOCIAL), pageInfo);
        }

        if(!appPrefs.getResBoolean(AppResources.Bool.AP_FAQ_DISABLED_IN_SOCIAL)) {
            if(!appPrefs.getResBoolean(AppResources.Bool.AP_FAQ_WEBVIEW_IN_SOCIAL)) {
                // A native FAQ list needs categories in the active database; without any, a
                // placeholder page keeps the FAQ tab present but empty.
                List<?> categories = EventQueries.getFaqCategories(DatabaseProvider.getActiveDatabase());

                if (categories.size() > 0) {
                    Bundle args = new Bundle();
                    Intent intent = getIntent();
                    // A category filter in the launching intent is forwarded only when present; -1
                    // is the not-set default and is never copied into the arguments.
                    long faqCatId = intent.getLongExtra("FAQ_CAT_FILTER", -1);
                    if (faqCatId != -1) {
                        args.putLong("FAQ_CAT_FILTER", faqCatId);
                    }

					FragmentTabsAdapter.PageInfo pageInfo = new FragmentTabsAdapter.PageInfo(
						FaqCategoriesFragment.class, getString(AppResources.StringIds.AP_SOCIAL_TITLE_FAQ),
						AppPreferences.SocialTab.FAQ.name(), args, sortOrderFor(AppPreferences.SocialTab.FAQ));
                    pageInfoMap.put(sortOrderFor(AppPreferences.SocialTab.FAQ), pageInfo);
                } else {
                    Bundle args = new Bundle();
                    FragmentTabsAdapter.PageInfo pageInfo = new FragmentTabsAdapter.PageInfo(
                        NothingHereYetFragment.class, getString(AppResources.StringIds.AP_SOCIAL_TITLE_FAQ),
                        AppPreferences.SocialTab.FAQ.name(), args, sortOrderFor(AppPreferences.SocialTab.FAQ));
                    pageInfoMap.put(sortOrderFor(AppPreferences.SocialTab.FAQ), pageInfo);
                }

            } else {
                // In web view mode the FAQ page loads a configured URL, with progress, wide view
                // and initial zoom all turned off.
                String faqWebviewURL = PreferencesManager.getAppPreferences().getResString(AppResources.StringIds.AP_FAQ_WEBVIEW_URL);
                Bundle args = new Bundle();
                args.putString("webview_url", faqWebviewURL);
                args.putBoolean("show_progress", false);
                args.putBoolean("use_wide_view", false);
                args.putBoolean("set_init_zoom", false);

                FragmentTabsAdapter.PageInfo pageInfo = new FragmentTabsAdapter.PageInfo(
                    WebFragment.class, getString(AppResources.StringIds.AP_SOCIAL_TITLE_FAQ),
                    AppPreferences.SocialTab.FAQ.name(), args, sortOrderFor(AppPreferences.SocialTab.FAQ));
                pageInfoMap.put(sortOrderFor(AppPreferences.SocialTab.FAQ), pageInfo);
            }
        }

		/**
		 * Webview Tab
		 */

		String webviewUrl = PreferencesManager.getAppPreferences().getResString(AppResources.StringIds.AP_SOCIAL_WEBVIEW_URL);
		// Skipped when the URL resource is null or empty.
		if(!TextUtils.isEmpty(webviewUrl)) {
			Bundle extras = new Bundle();
			extras.putString("webview_url", webviewUrl);

			final FragmentTabsAdapter.PageInfo pageInfo = new FragmentTabsAdapter.PageInfo(
				WebFragment.class, getString(AppResources.StringIds.AP_SOCIAL_TITLE_WEBVIEW),
				AppPreferences.SocialTab.WEBVIEW.name(), extras, sortOrderFor(AppPreferences.SocialTab.WEBVIEW));
			pageInfoMap.put(sortOrderFor(AppPreferences.SocialTab.WEBVIEW), pageInfo);
		}


		/**
		 * Photo Tab
		 *
		 * */
		if(!TextUtils.isEmpty(PreferencesManager.getSchedulePreferences().getResString(AppResources.StringIds.SP_PHOTO_URL)) && !PreferencesManager.getAppPreferences().getResBoolean(AppResources.Bool.AP_PHOTO_SPINNER_MODE_ENABLED)) {
			Bundle extras = new Bundle();
			extras.putString("webview_url", PreferencesManager.getSchedulePreferences().getResString(AppResources.StringIds.SP_PHOTO_URL));

			// Unlike the other pages, this one is keyed by its title string rather than a
			// SocialTab name.
			final FragmentTabsAdapter.PageInfo pageInfo = new FragmentTabsAdapter.PageInfo(WebFragment.class, getResources().getString(AppResources.StringIds.social_photo_title), getResources().getString(AppResources.StringIds.social_photo_title), extras, sortOrderFor(AppPreferences.SocialTab.PHOTO));
			pageInfoMap.put(sortOrderFor(AppPreferences.SocialTab.PHOTO), pageInfo);
		}

        /**
         * Mass Relevance Tab
         */
        if(PreferencesManager.getSchedulePreferences().getResBoolean(AppResources.Bool.SP_MASS_RELEVANCE_ENABLED)){
            final FragmentTabsAdapter.PageInfo pageInfo = new FragmentTabsAdapter.PageInfo(MassRelevanceFragment.class, getString(AppResources.StringIds.AP_SOCIAL_TITLE_MASS_RELEVANCE), AppPreferences.SocialTab.MASSRELEVANCE.name(), sortOrderFor(AppPreferences.SocialTab.MASSRELEVANCE));
            pageInfoMap.put(sortOrderFor(AppPreferences.SocialTab.MASSRELEVANCE), pageInfo);
        }

		// Pages are added in ascending order of sort value; gaps between sort values are allowed.
		for(FragmentTabsAdapter.PageInfo pageInfo : pageInfoMap.values()) {
			if(pageInfo != null)
				pages.add(pageInfo);
		}

		// tabStrip comes from PagerActivity; a single page needs no tab strip.
		if(pages.size() == 1) {
			// Hide Sliding Tabs;
			tabStrip.setVisibility(View.GONE);
		}

		pagerAdapter = new FragmentTabsAdapter(this, pages);
		setPagerAdapter(pagerAdapter);

		// Falls back to the news tab when the intent names no tab.
		String selectedTab = BundleUtils.getOrDefault(KEY_SELECTED_TAB, AppPreferences.SocialTab.NEWS.name(), getIntent().getExtras());
		int pageIndex = pagerAdapter.findPageIndex(selectedTab);

		setCurrentPage(pageIndex);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// on prepare options menu
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		int size = menu.size();

		for(int i = 0; i<size; i++) {
			MenuItem menuItem = menu.getItem(i);

			// The sponsor item stays in the menu but cannot be tapped on these pages.
			if(menuItem.getItemId() == AppResources.Id.sponsor_menu_item) {
				menuItem.setEnabled(false);
			} else {
				Drawable icon = menuItem.getIcon();

				// Custom icons
				if(icon != null && !(icon instanceof TintLayerDrawable)) {
					final int navbarTextColor = ThemeColors.getNavBarTextColor(NewsAndSocialTabActivity.this);
					// SRC_ATOP keeps the icon's own alpha while painting it in the nav bar text
					// colour.
					TintLayerDrawable tintLayerDrawable = new TintLayerDrawable(new Drawable[]{icon}, navbarTextColor, navbarTextColor, PorterDuff.Mode.SRC_ATOP);
					menuItem.setIcon(tintLayerDrawable);
				}
			}

		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected final void trackPage(int position) {
		// Spinner pages report analytics for their current inner entry. Only the spinner page
		// tracked last keeps analyticsEnabled set, so just one reports at a time.
		Fragment fragment = pagerAdapter.getItem(position);
		if (fragment instanceof SocialSpinnerFragment) {
			if (socialSpinner != null) {  // stop tracking the previously shown fragment
				socialSpinner.analyticsEnabled = false;
			}

			socialSpinner = (SocialSpinnerFragment) fragment;
			socialSpinner.analyticsEnabled = true;
			socialSpinner.trackCurrentFragment();

		} else {
			// Pages without a spinner use the default page tracking.
			super.trackPage(position);
		}
	}

    /**
     * Tabs with no case here get 100, which places them after tabs with lower sort values.
     */
    private static int sortOrderFor(final AppPreferences.SocialTab tab) {
        final AppPreferences pref = preferences;

        // Example: with SOCIAL at 1, NEWS at 2 and FAQ at 3, the pages appear as Social, News,
        // FAQ.
        switch (tab) {
            case FAQ:
                return pref.getResInt(AppResources.IntIds.AP_SOCIAL_SORT_FAQ);
            case FORUM:
                return pref.getResInt(AppResources.IntIds.AP_SOCIAL_SORT_FORUM);
            case NEWS:
                return pref.getResInt(AppResources.IntIds.AP_SOCIAL_SORT_NEWS);
            case NEWSLETTER:
                return pref.getResInt(AppResources.IntIds.AP_SOCIAL_SORT_NEWSLETTER);
            case NOTIFICATIONS:
                return pref.getResInt(AppResources.IntIds.AP_SOCIAL_SORT_NOTIFICATIONS);
            case SETTINGS:
                return pref.getResInt(AppResources.IntIds.AP_SOCIAL_SORT_SETTINGS);
            case SOCIAL:
                return pref.getResInt(AppResources.IntIds.AP_SOCIAL_SORT_SOCIAL);
            case STORE:
                return pref.getResInt(AppResources.IntIds.AP_SOCIAL_SORT_STORE);
            case WEBVIEW:
                return pref.getResInt(AppResources.IntIds.AP_SOCIAL_SORT_WEBVIEW);
            case PHOTO:
                return pref.getResInt(AppResources.IntIds.AP_SOCIAL_SORT_PHOTO);
            case MASSRELEVANCE:
                return pref.getResInt(AppResources.IntIds.AP_SOCIAL_SORT_MASS_RELEVANCE);
        }

        return 100;
    }

	/**
	 * Shares the news item stored in the view's tag.
	 */
	public void onClickShare(final View view) {
		// The view's tag under ITEM_TAG_KEY must hold a NewsItem; with no tag, news is null and
		// news.body throws a NullPointerException.
		NewsItem news = (NewsItem) view.getTag(NewsAdapter.ITEM_TAG_KEY);

		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/html");
		share.putExtra(Intent.EXTRA_SUBJECT, "");
		// The item body is HTML; fromHtml turns it into styled text to match the text/html type,
		// and the subject is sent empty.
		share.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(news.body));

		// Launch chooser
		startActivity(Intent.createChooser(share, getString(AppResources.StringIds.share_email)));
	}

    @Override
    public final void onItemSelected(int position) {
        spinnerPosition=position;
    }

    @Override
    public final void onTabSelected(int selected) {
        // Only news pages react, and spinnerPosition must be a valid index into the news entries
        // or get throws.
        Fragment frag = pagerAdapter.getItem(selected);
		if(frag instanceof NewsFragment) {
			NewsFragment newsFragment = (NewsFragment) pagerAdapter.getItem(selected);
			// Skipped while the fragment is not added or is detached.
			if (newsFragment.isAdded() && !newsFragment.isDetached()) {
				newsFragment.selectItem(newsFragment.buildEntries().get(spinnerPosition));
			}

		}
    }

}
