/*
 * Builds a tabbed screen from a JSON tab config. onCreate fetches the content named by the
 * file_name extra, TabConfigParser turns it into a FestTabConfig, and buildTabAdapter turns each
 * TabConfig into a page whose fragment class and arguments come from the config. The pages go to
 * the pager base class, and the configured default page is selected. The two click callbacks jump
 * to pages found by name or by a stored index.
 */
package com.bridania.master.festtab;

import android.os.Bundle;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.adapter.FragmentTabsAdapter;
import com.bridania.master.adapter.FragmentTabsAdapter.PageInfo;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.content.ContentFetcher;
import com.bridania.master.content.ContentRequest;
import com.bridania.master.lineup.schedule.LineupClickListener;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.retail.mymenu.MyMenuFragment;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.LanguageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This FestTab Activity implements the following topics:
 * <ul>
 * <li>Implementation of the base PagerActivity</li>
 * <li>Parsing the TabConfig to set up the proper Tabs</li>
 * </ul>
 */
public class FestTabActivity extends PagerActivity implements LineupClickListener, MyMenuFragment.MyMenuListener {
    public String fileName;
    private final String tabType = "tab_activities";

	@Override
	public void onClickLineup() {
		FragmentTabsAdapter adapter = (FragmentTabsAdapter) viewPager.getAdapter();
		// The lookup key is the enum constant's name; page names in this class come from each
		// TabConfig name.
		int lineupIndex = adapter.findPageIndex(AppPreferences.LineupTab.LINEUP.name());
		selectPage(lineupIndex);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileName = getIntent().getStringExtra("file_name");

        final ContentRequest request = new ContentRequest();
        request.appId = PreferencesManager.getGlobalPreferences().getFestivalId();
        request.fileName = fileName;
        request.category = tabType;
        request.language = LanguageUtils.getPreferredLanguageCode();

        final String festtabContent = ContentFetcher.fetch(FestTabActivity.this, request);
        TabConfigParser parser = new TabConfigParser();
        final FestTabConfig config = parser.parse(festtabContent);

        setTitle(config.title);

        final FragmentTabsAdapter adapter = buildTabAdapter(config.tabs);
        // Counts only pages that were built. With three configured tabs of which two fail to load,
        // the single remaining page shows without a tab strip.
        if (adapter.getCount() == 1) {
            tabStrip.setVisibility(View.GONE);
        }

        setPagerAdapter(adapter);
        setOffscreenPageLimit(4);
        // defaultTab is a position among built pages, so a dropped tab earlier in the list shifts
        // which page it selects.
        selectPage(config.defaultTab);
    }

    private FragmentTabsAdapter buildTabAdapter(List<TabConfig> tabConfigs) {
        final List<PageInfo> pageInfos = new ArrayList<>();

        for (TabConfig tabConfig : tabConfigs) {
            try {
                // Any failure here, such as an unknown class name or a bad argument value, drops
                // only this tab; the rest are still added.
                final Class fragmentClass = Class.forName(tabConfig.fragmentClass);
                final Bundle args =  buildTabArguments(tabConfig);

                pageInfos.add(new PageInfo(fragmentClass, tabConfig.name, tabConfig.name, args));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        return new FragmentTabsAdapter(this, pageInfos);
    }

    private static Bundle buildTabArguments(TabConfig tabConfig) {
        final Bundle args = new Bundle();

        if (tabConfig.arguments != null && tabConfig.arguments.size() > 0) {
            for (TabArgument argument : tabConfig.arguments) {
                // Types other than the five handled are skipped silently. A number that fails to
                // parse throws out to buildTabAdapter, which drops the tab: an int argument with
                // value abc removes it. Boolean.valueOf gives true only for true in any letter
                // case, so yes becomes false.
                if (argument.type.equals("string")) {
                    args.putString(argument.key, argument.value);
                } else if (argument.type.equals("int")) {
                    args.putInt(argument.key, Integer.parseInt(argument.value));
                } else if (argument.type.equals("long")) {
                    args.putLong(argument.key, Long.parseLong(argument.value));
                } else if (argument.type.equals("long_array")) {
                    args.putLongArray(argument.key, ApplicationUtils.parseLongArray(argument.value));
                } else if (argument.type.equals("boolean")) {
                    args.putBoolean(argument.key, Boolean.valueOf(argument.value));
                }
            }
        }

        return args;
    }

	@Override
	public final void onClickEatDrink() {
		// The target index is read from app preferences rather than found by name.
		selectPage(PreferencesManager.getAppPreferences().getInt(AppResources.IntIds.AP_EAT_DRINK_INDEX));
	}
}
