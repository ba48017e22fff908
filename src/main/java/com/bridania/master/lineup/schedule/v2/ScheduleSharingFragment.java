/*
 * Puts a tab bar over a two-page ViewPager. Page 0 is the user's schedule
 * (MyScheduleSharingFragment) and page 1 the friends' schedules (FriendsScheduleSharingFragment).
 * The pager adapter is built on the child fragment manager, so both pages are children of this
 * fragment. Each page gets its own copy of this fragment's arguments.
 */
package com.bridania.master.lineup.schedule.v2;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;

/**
 * My Schedule with schedule sharing: one tab holds the user's schedule and the other the
 * schedules that friends share. Both get this fragment's arguments (the event type filter).
 */
public class ScheduleSharingFragment extends BaseFragment {

    public static ScheduleSharingFragment newInstance() {
        ScheduleSharingFragment fragment = new ScheduleSharingFragment();
        // An empty bundle, so fragments built here always have arguments. onViewCreated still
        // falls back to a new bundle if there are none.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.schedule_sharing_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final Bundle arguments = getArguments() != null ? getArguments() : new Bundle();
        final String[] titles = {getString(R.string.schedule_sharing_me), getString(R.string.schedule_sharing_friends)};

        ViewPager pager = (ViewPager) view.findViewById(R.id.schedule_sharing_pager);
        pager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = position == 0 ? new MyScheduleSharingFragment() : new FriendsScheduleSharingFragment();
                // Each page gets a separate copy of the arguments, so changes a page makes to its
                // bundle do not reach the other page or the parent.
                fragment.setArguments(new Bundle(arguments));
                return fragment;
            }

            @Override
            public int getCount() {
                // The page count follows titles. Any position other than 0 builds the friends
                // page, so adding a page needs both a new title and a new branch in getItem.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });

        TabLayout tabs = (TabLayout) view.findViewById(R.id.schedule_sharing_tabs);
        // This runs after the adapter is set, so the tabs are made from the pager's pages and take
        // their labels from getPageTitle.
        tabs.setupWithViewPager(pager);
    }
}
