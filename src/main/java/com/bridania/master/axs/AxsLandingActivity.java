package com.bridania.master.axs;

import android.os.Bundle;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;

/**
 * The AXS tickets screen: hosts AxsLoginFragment, which signs in, shows the events and signs out.
 */
public class AxsLandingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(AppResources.StringIds.axs_tickets);

        // Only on first creation; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(AppResources.Id.content_frame, new AxsLoginFragment())
                    .commit();
        }
    }
}
