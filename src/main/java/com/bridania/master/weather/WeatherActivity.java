/*
 * Hosts the weather screen. It turns off the drawers, sets the title and adds WeatherFragment to
 * the content frame on a fresh start only. It shows a sponsor menu when the app has a sponsor, and
 * it handles the fragment's banner click by logging an analytics event before opening the web
 * link.
 */
package com.bridania.master.weather;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.bridania.master.AppResources;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesManager;

public class WeatherActivity extends BaseActivity implements WeatherFragment.WeatherClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawersEnabled(false);
        setTitle(AppResources.StringIds.weather_title);

        // After a configuration change the fragment manager restores the existing fragment, so
        // adding one here again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(AppResources.Ids.content_frame, Fragment.instantiate(this, WeatherFragment.class.getName()));
            transaction.commit();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        if(PreferencesManager.getAppPreferences().hasSponsor()) {
            inflater.inflate(AppResources.Menus.sponsor_menu, menu);
        }
        // Returning true keeps the options menu enabled. Without a sponsor it stays empty.
        return true;
    }

    @Override
    public void onClickWeatherUnderground(final View v) {

        AnalyticsManagerVersion4.trackEventWithLabel(v.getContext(),
                getString(AppResources.StringIds.analytics_category_weather),
                getString(AppResources.StringIds.analytics_action_click),
                getString(AppResources.StringIds.analytics_label_click));

        // The event is logged first, then the same view is passed on to onClickWeb.
        onClickWeb(v);
    }

}
