package com.bridania.master.retail;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

/**
 * Builds a new ExcludedPOIFragment for the content_frame container in onCreate when there is no
 * savedInstanceState; otherwise the restored fragment is kept.
 */
public class ExcludedPOIActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            FragmentTransaction fragmentManager = getSupportFragmentManager().beginTransaction();
            fragmentManager.add(AppResources.Id.content_frame, Fragment.instantiate(this, ExcludedPOIFragment.class.getName()));
            fragmentManager.commit();
        }

    }

}
