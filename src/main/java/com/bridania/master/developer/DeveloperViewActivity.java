package com.bridania.master.developer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.n;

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
        n transaction = getSupportFragmentManager().a();

        //load the developer view fragment into the root view

        Fragment fragment = new DeveloperViewMenuFragment();
        transaction.b(Id.content_frame, fragment);
        transaction.d();
    }

    @Override
    public void onGeneralDetailsClick(){
        n transaction = getSupportFragmentManager().a();
        Fragment fragment;
        transaction.a(DeveloperViewMenuFragment.class.getSimpleName());

        fragment = new DeveloperViewGeneralDetailsFragment();
        transaction.b(Id.content_frame, fragment);
        transaction.d();
    }

    @Override
    public void onPresenceDetailsClick(){
        n transaction = getSupportFragmentManager().a();
        Fragment fragment;
        transaction.a(DeveloperViewMenuFragment.class.getSimpleName());

        fragment = new DeveloperViewPresenceDetailsFragment();
        transaction.b(Id.content_frame, fragment);
        transaction.d();
    }

    @Override
    public void onSocialDetailsClick(){
        n transaction = getSupportFragmentManager().a();
        Fragment fragment;
        transaction.a(DeveloperViewMenuFragment.class.getSimpleName());

        fragment = new DeveloperViewSocialDetailsFragment();
        transaction.b(Id.content_frame, fragment);
        transaction.d();

    }

    @Override
    public void onBeaconLogsClicked() {
        n transaction = getSupportFragmentManager().a();
        Fragment fragment;
        transaction.a(DeveloperViewMenuFragment.class.getSimpleName());
        fragment = new DeveloperViewLogsFragment();
        transaction.b(Id.content_frame, fragment);
        transaction.d();
    }

}
