/*
 * Hosts a POIFragment full-screen with an up arrow and drawers disabled, passing on the POI ids it
 * was launched with and asking the fragment to hide its filter bar.
 */
package com.bridania.master.retail.poi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

public class POIActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.Layout.poi_activity_layout);
        setSupportActionBar((Toolbar) findViewById(AppResources.Id.toolbar));
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setDrawersEnabled(false);
        // Runs only on first creation; after a configuration change the fragment manager restores
        // the existing fragment, so adding another would stack a duplicate.
        if (savedInstanceState == null) {
            // The launching intent must carry extras, and the id array is passed on under the same
            // poi_list_id key.
            long[] tagArray = getIntent().getExtras().getLongArray("poi_list_id");
            Fragment fragment;
            Bundle args;

            args = new Bundle();
            args.putLongArray("poi_list_id", tagArray);
            args.putBoolean("HIDE_FILTER_BAR", true);
            fragment = Fragment.instantiate(this, POIFragment.class.getName(), args);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(AppResources.Id.container, fragment);
            ft.commit();
        }
    }
}
