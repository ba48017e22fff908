/*
 * Hosts the developer screens: a menu fragment is shown in the content frame on creation, and each
 * menu or presence-logs callback swaps in one detail fragment. Every swap records a back stack
 * entry named after the menu fragment, so Back returns to the previous content. Side drawers are
 * turned off for this activity.
 */
package com.bridania.master.developer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources.Id;
import com.bridania.master.AppResources.StringIds;
import com.bridania.master.base.BaseActivity;

public class DeveloperViewActivity extends BaseActivity implements DeveloperViewMenuFragment.GeneralDetailsCallback,
                                                                    DeveloperViewMenuFragment.PresenceDetailsCallback,
                                                                    DeveloperViewMenuFragment.SocialDetailsCallback,
                                                                    DeveloperViewPresenceDetailsFragment.OnClickPresenceLogsCallback {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawersEnabled(false);

        setTitle(getString(StringIds.developer_view_title));
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        //load the developer view fragment into the root view

        Fragment fragment = new DeveloperViewMenuFragment();
        // This first replace is not added to the back stack, so Back from the menu leaves the
        // activity.
        transaction.replace(Id.content_frame, fragment);
        transaction.commit();
    }

    @Override
    public void onGeneralDetailsClick(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        // Adding the transaction to the back stack makes Back undo the replace and show the menu
        // again; the same pattern repeats in the other three handlers.
        transaction.addToBackStack(DeveloperViewMenuFragment.class.getSimpleName());

        fragment = new DeveloperViewGeneralDetailsFragment();
        transaction.replace(Id.content_frame, fragment);
        transaction.commit();
    }

    @Override
    public void onPresenceDetailsClick(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        transaction.addToBackStack(DeveloperViewMenuFragment.class.getSimpleName());

        fragment = new DeveloperViewPresenceDetailsFragment();
        transaction.replace(Id.content_frame, fragment);
        transaction.commit();
    }

    @Override
    public void onSocialDetailsClick(){
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        transaction.addToBackStack(DeveloperViewMenuFragment.class.getSimpleName());

        fragment = new DeveloperViewSocialDetailsFragment();
        transaction.replace(Id.content_frame, fragment);
        transaction.commit();

    }

    @Override
    public void onBeaconLogsClicked() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment;
        transaction.addToBackStack(DeveloperViewMenuFragment.class.getSimpleName());
        fragment = new DeveloperViewLogsFragment();
        transaction.replace(Id.content_frame, fragment);
        transaction.commit();
    }

}
