/*
 * Screen that hosts the full now-and-next list with the navigation drawers disabled.
 */
package com.bridania.master.discover.nowandnext;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

public class NowAndNextActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawersEnabled(false);
        setTitle(AppResources.StringIds.nowandnext_title);

        // On recreation the fragment manager restores the list fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(AppResources.Id.content_frame, Fragment.instantiate(this, NowAndNextListFragment.class.getName()));
            ft.commit();
        }
    }

}
