/*
 * Pages through a list of fragments supplied by the caller, returning the fragment at each
 * position in list order.
 */
package com.bridania.master.onboarding;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public final class ListPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public ListPagerAdapter(List<Fragment> fragments, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public final Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public final int getCount() {
        // A null list counts as empty, so it gives zero pages.
        return this.fragments == null ? 0 : this.fragments.size();
    }

}
