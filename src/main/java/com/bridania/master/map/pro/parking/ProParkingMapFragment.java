/*
 * Shows the parking map and supplies the parts that SingleConfigProMapFragment asks for: a
 * ParkingPinManager, a ProOverlayManager, the layout, and a caddy with list and traffic buttons.
 * Button clicks open ParkingListActivity or a traffic page in WebActivity. When a parking id is
 * given, isCameraFixed zooms to that parking's marker. The options menu switches between the two
 * drawers of the hosting BaseActivity.
 */
package com.bridania.master.map.pro.parking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.ClickBinder;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.parking.detail.ParkingListActivity;
import com.bridania.master.map.pro.pin.BasePinManager;
import com.bridania.master.map.pro.pin.PinCallback;
import com.bridania.master.model.ParkingModel;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.web.WebActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class ProParkingMapFragment extends SingleConfigProMapFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(AppResources.Layout.parking_pro_activity_v2, container, false);
    }

    @Override
    protected final BasePinManager createPinManager() {
        // falls back to Integer.MIN_VALUE when no model is selected
        return new ParkingPinManager(getActivity(), mapConfiguration, map, modelId != -1L ? modelId : -2147483648L);
    }

    @Override
    protected final boolean hasSavedPins() {
        return true;
    }

    @Override
    protected final ProOverlayManager createOverlayManager() {
        return new ProOverlayManager(getContext(), getResources().getAssets(), mapConfiguration, map);
    }

    @Override
    protected final void populateCaddy(LinearLayout parent, LayoutInflater inflater) {
        // With a null root, the inflated layout's own layout_ attributes are not applied, and
        // addView gives it the parent's default layout parameters instead.
        View buttonsLayout = inflater.inflate(AppResources.Layout.parking_buttons_layout, null);
        parent.addView(buttonsLayout);
        // Both buttons are bound to this fragment, whose onClick dispatches on their ids.
        ClickBinder.bind(this, new View[]{buttonsLayout.findViewById(AppResources.Id.parking_list_btn),
                buttonsLayout.findViewById(AppResources.Id.parking_traffic_btn)});
    }

    @Override
    protected final boolean isTutorialNeeded() {
        return PreferencesManager.getGlobalPreferences().shouldShowParkingTutorial();
    }

    @Override
    protected final void showTutorial() {
        // Only records that the tutorial was shown; nothing is displayed here.
        PreferencesManager.getGlobalPreferences().setParkingTutorialShown();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.Id.parking_list_btn) {
            Intent listIntent = new Intent(getContext(), ParkingListActivity.class);
            startActivity(listIntent);
        } else if (v.getId() == AppResources.Id.parking_traffic_btn) {
            // Produces "<server>/app/<appId>/traffic.html" from the global preferences and hands
            // it to WebActivity through the "webview_url" extra.
            String url = PreferencesManager.getGlobalPreferences().getServerUrl() + "/app/" + PreferencesManager.getGlobalPreferences().getAppId() + "/traffic.html";
            Intent trafficIntent = new Intent(getContext(), WebActivity.class);
            trafficIntent.putExtra("webview_url", url);
            startActivity(trafficIntent);
        } else {
            // Any other id shows a toast.
            Toast.makeText(getActivity(), "No matching Id found", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A ParkingModel built from just the id serves as the key for finding the marker. The camera
     * animates to zoom 15 around that marker with a PinCallback, and the info window is shown if
     * the camera is already there. True is returned whenever the type is "Parking" and an id is
     * set, even when no marker is found.
     */
    @Override
    protected final boolean isCameraFixed() {
        BasePinManager pinManager = this.pinManager;
        if ("Parking".equals(modelType) && modelId != -1L) {
            ParkingModel parking = new ParkingModel(modelId);
            GoogleMap map = this.map;
            final Marker marker = pinManager.findMarkerForModel(parking);
            if (marker != null) {
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15f),
                        new PinCallback(pinManager, marker));
                BasePinManager.showInfoIfAtTarget(marker, map);
            } else {
                Log.e(BasePinManager.TAG, "Marker is null...");
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = false;
        int id = item.getItemId();
        // The pins menu toggles the right drawer and, when toggleDrawer reports true, closes the
        // left one; the event counts as handled.
        if (id == AppResources.Id.menu_pins) {
            if (((BaseActivity) getActivity()).toggleDrawer(BaseActivity.Direction.RIGHT)) {
                ((BaseActivity) getActivity()).closeDrawer(BaseActivity.Direction.LEFT);
            }

            b = true;
        } else if (id == android.R.id.home) {
            if (!((BaseActivity) getActivity()).isDrawerOpen(BaseActivity.Direction.LEFT)) {
                ((BaseActivity) getActivity()).closeDrawer(BaseActivity.Direction.RIGHT);
            }
        }

        return b || super.onOptionsItemSelected(item);
    }
}
