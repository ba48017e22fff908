/*
 * Lists parkings on a screen of its own. onCreate places a ParkingListFragment in content_frame
 * with the drawers disabled, and the fragment's weather callback opens a weather page in
 * WebActivity.
 */
package com.bridania.master.map.pro.parking.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.AppResources;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.web.WebActivity;

public class ParkingListActivity extends BaseActivity implements ParkingListFragment.OnWeatherClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawersEnabled(false);
        setTitle(AppResources.StringIds.map_parking_tag);
        // On recreation the fragment manager restores the existing fragment, so adding another one
        // here would show two.
        if (savedInstanceState != null) return;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment fragment = Fragment.instantiate(this, ParkingListFragment.class.getName());
        transaction.add(AppResources.Id.content_frame, fragment);
        transaction.commit();
    }

    @Override
    public void onClickWeather() {
        // Builds "<server>/app/<appId>/weather.html" the same way the map's traffic button builds
        // its page address.
        final String url = PreferencesManager.getGlobalPreferences().getServerUrl() + "/app/" + PreferencesManager.getGlobalPreferences().getAppId() + "/weather.html";
        Intent webIntent = new Intent(this, WebActivity.class);
        webIntent.putExtra("webview_url", url);
        startActivity(webIntent);
    }
}
