package com.bridania.master.base;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.adapter.FragmentTabsAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.view.SwipeViewPager;

/**
 * A BaseActivity whose content is a ViewPager of tabs, from a FragmentTabsAdapter, under a tab
 * strip. Subclasses build the adapter and hand it to setPagerAdapter; each page the user moves to
 * is passed to trackPage and onTabSelected.
 */
public abstract class PagerActivity extends BaseActivity {

	protected SwipeViewPager viewPager;
	protected TabLayout tabStrip;

	/** Whether the user may swipe between pages; read when the adapter is set. */
	protected boolean pagingEnabled = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);

		tabStrip = new TabLayout(this);
		tabStrip.setTabMode(TabLayout.MODE_SCROLLABLE);
		content.addView(tabStrip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The pager needs an id, under which FragmentTabsAdapter keeps its pages.
		viewPager = new SwipeViewPager(this);
		viewPager.setId(R.id.pager);
		content.addView(viewPager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		setContentView(content);

		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				trackPage(position);
				onTabSelected(position);
			}
		});
	}

	/** Shows the adapter's pages, with a tab for each. */
	public void setPagerAdapter(FragmentTabsAdapter adapter) {
		viewPager.setAdapter(adapter);
		viewPager.setSwipeEnabled(pagingEnabled);
		tabStrip.setupWithViewPager(viewPager);
	}

	public void selectPage(int position) {
		viewPager.setCurrentItem(position);
	}

	public void setCurrentPage(int position) {
		selectPage(position);
	}

	public void setOffscreenPageLimit(int limit) {
		viewPager.setOffscreenPageLimit(limit);
	}

	/** Shows or hides the tab strip. */
	public void setSelectorEnabled(boolean enabled) {
		tabStrip.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	/**
	 * Tracks the screen of the page the user moved to, when it is a BaseFragment that asks for
	 * it.
	 */
	protected void trackPage(int position) {
		final Fragment fragment = ((FragmentTabsAdapter) viewPager.getAdapter()).getItem(position);
		if (fragment instanceof BaseFragment && ((BaseFragment) fragment).shouldTrackScreenView()) {
			AnalyticsManagerVersion4.trackScreenForClass(this, fragment.getClass());
		}
	}

	/** Called with each page the user moves to. */
	public void onTabSelected(int position) {
	}
}
