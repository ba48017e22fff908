/*
 * Supplies a ViewPager with fragments described by PageInfo entries. The constructor sorts the
 * page list by order. getItem then builds or reuses each page's fragment and caches it by
 * position. getPageTitle, getCount and findPageIndex read the same sorted list.
 */
package com.bridania.master.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class FragmentTabsAdapter extends FragmentPagerAdapter {

	public static final class PageInfo {
		public Class<?> pageClass;
		public CharSequence title;
		public Fragment fragment;
		public String tag;
		public Bundle arguments;
		/**
		 * Sort key where lower values come first; pages sharing a value keep their list order
		 * because Collections.sort is stable.
		 */
		public int order;

		public PageInfo(Class<?> pageClass, CharSequence title, String tag) {
			this(pageClass, title, tag, 0);
		}

		public PageInfo(Class<?> pageClass, CharSequence title, String tag, int order) {
			this(pageClass, title, tag, null, order);
		}

		public PageInfo(Class<?> pageClass, CharSequence title, String tag, Bundle arguments) {
			this(pageClass, title, tag, arguments, 0);
		}

		public PageInfo(Class<?> pageClass, CharSequence title, String tag, Bundle arguments, int order) {
			this.pageClass = pageClass;
			this.title = title;
			this.tag = tag;
			this.arguments = arguments;
			this.order = order;
		}
	}

	private FragmentActivity activity;
	/**
	 * Fragments already handed out, keyed by page position.
	 */
	private SparseArray<Fragment> fragments;
	public List<PageInfo> pages;

	private static final Comparator<PageInfo> PAGE_ORDER = new Comparator<PageInfo>() {
		@Override
		public int compare(PageInfo lhs, PageInfo rhs) {
			// Sorts ascending by order: lhs 2 against rhs 1 gives 1, which places lhs after rhs.
			return rhs.order < lhs.order ? 1 : rhs.order > lhs.order ? -1 : 0;
		}
	};

	public FragmentTabsAdapter(FragmentActivity activity, List<PageInfo> pages) {
		super(activity.getSupportFragmentManager());

		this.fragments = new SparseArray<Fragment>();
		this.activity = activity;
		this.pages = pages;

		if (pages != null) {
			// Sorts the caller's list in place, so every position in this class refers to the
			// sorted order.
			Collections.sort(pages, PAGE_ORDER);
		}
	}

	@Override
	public CharSequence getPageTitle(int position) {
		PageInfo p = pages.get(position);
		CharSequence title = p.title;

		return title;
	}

	// returns the cached fragment of a page, creating it on first use
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = fragments.get(position);

		if (fragment == null) {
			final PageInfo pi = pages.get(position);

			// A fragment preset on PageInfo is used as is; otherwise one is created by class name
			// with the page's arguments.
			if (pi.fragment == null) {
				fragment = Fragment.instantiate(activity, pi.pageClass.getName(), pi.arguments);
			} else {
				fragment = pi.fragment;
			}

			fragments.put(position, fragment);
		}

		return fragment;
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	/**
	 * Returns the position of the first page whose tag equals the given one, or -1 for a null tag
	 * or no match.
	 */
	public int findPageIndex(String tag) {
		if (tag != null) {
			for (int i=0; i<pages.size(); i++) {
				String pageTag = pages.get(i).tag;
				if (pageTag != null && pageTag.equals(tag)) {
					return i;
				}
			}
		}

		return -1;
	}

	public static void setPageTitle(PageInfo pageInfo, String title) {
		pageInfo.title = title;
	}
}
