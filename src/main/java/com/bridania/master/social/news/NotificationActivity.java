/*
 * Hosts the notifications list on its own screen. Each onCreate sets the screen title from a
 * string resource and puts a new NotificationsFragment into the content frame.
 */
package com.bridania.master.social.news;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources.Id;
import com.bridania.master.AppResources.StringIds;
import com.bridania.master.base.BaseActivity;

public class NotificationActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setTitle(getString(StringIds.notifications_title));

        // Create new fragment
        NotificationsFragment notificationFragment = new NotificationsFragment();

        // Execute a transaction, replacing any existing fragment with this one inside the frame.
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(Id.content_frame, notificationFragment);
        // This commits on every creation, including recreation from saved state, so a restored
        // fragment in the frame is swapped for the new one.
        fragmentTransaction.commit();
    }
}
