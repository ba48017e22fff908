/*
 * Shows the festival map as a fragment. It inflates the shared pro map layout, uses FestPinLoader
 * for pins and ProOverlayManager for overlays, and adds a legend view to the caddy. The pin drawer
 * menu is available only when the AP_MAP_PRO_FEST_LOAD_PINS resource is true and the host is not a
 * MapTabActivity. The tutorial state comes from global preferences. When opened for a stage or
 * POI, isCameraFixed focuses the map on it.
 */
package com.bridania.master.map.pro.fest;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.pin.BasePinManager;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.preferences.PreferencesManager;

public class ProFestMapFragment extends SingleConfigProMapFragment {

    public static final String TAG = ProFestMapFragment.class.getSimpleName();

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // This check is repeated in onOptionsItemSelected, so both places must be kept in step.
        if (getResources().getBoolean(AppResources.Bool.AP_MAP_PRO_FEST_LOAD_PINS)
                && !(getActivity() instanceof MapTabActivity)) {
            inflater.inflate(AppResources.Menu.pin_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == AppResources.Id.menu_pins) {
            // Under the same conditions as the menu inflation, the right drawer is toggled, and
            // the left drawer is closed when the toggle reports true. The pins item is consumed
            // even when the conditions fail and nothing happens.
            if (getResources().getBoolean(AppResources.Bool.AP_MAP_PRO_FEST_LOAD_PINS)
                    && !(getActivity() instanceof MapTabActivity)) {
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity.toggleDrawer(BaseActivity.Direction.RIGHT)) {
                    activity.closeDrawer(BaseActivity.Direction.LEFT);
                }
            }
            return true;

        } else if (id == AppResources.Id.menu_tutorial) {
            // The tutorial item shows the overlay container directly, whatever isTutorialNeeded
            // returns.
            showOverlayContainer();
            return true;
        } else if (id == AppResources.Id.menu_clear_save) {
            // Saved pins are cleared through the current pin manager.
            pinManager.clearSavedPins();
            return true;
        } else if (id == android.R.id.home) {
            BaseActivity activity = (BaseActivity) getActivity();
            // For home, the right drawer is closed only when the left one is not open. The event
            // is then still passed to the superclass.
            if (!activity.isDrawerOpen(BaseActivity.Direction.LEFT)) {
                activity.closeDrawer(BaseActivity.Direction.RIGHT);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.map_pro_activity_v2, container, false);
    }

    @Override
    protected final BasePinManager createPinManager() {
        // When modelId is -1 the loader receives a fixed constant as ownerTypeId, otherwise it
        // receives the model id.
        return new FestPinLoader(
                getActivity(),
                mapConfiguration,
                map,
                modelId != -1L ? modelId : -2147483648L);
    }

    @Override
    protected final boolean hasSavedPins() {
        return true;
    }

    @Override
    protected final ProOverlayManager createOverlayManager() {
        return new ProOverlayManager(
                getContext(),
                getResources().getAssets(),
                mapConfiguration,
                map
        );
    }

    @Override
    protected final boolean isTutorialNeeded() {
        // Whether the tutorial is needed is read from global preferences rather than decided by
        // this fragment.
        return PreferencesManager.getGlobalPreferences().isTutorialNeeded();
    }

    @Override
    protected final void showTutorial() {
        // Nothing is displayed here. The call only records in global preferences that the tutorial
        // was shown.
        PreferencesManager.getGlobalPreferences().setTutorialShown();
    }

    @Override
    protected final void populateCaddy(LinearLayout caddy, LayoutInflater inflater) {
        // With a null root, the layout_ attributes on the legend's root element are not applied at
        // inflate time. addView then gives the view the caddy's default layout params.
        View statusBarItem = inflater.inflate(AppResources.Layout.map_pro_fest_legend, null);
        caddy.addView(statusBarItem);
    }

    @Override
    protected final boolean isCameraFixed() {
        boolean cameraFixed = false;
        BasePinManager pinManager = this.pinManager;
        // A Stage built from the id is passed to focusOnGroup, and a POI built from the id to
        // focusOnPoi. Any other modelType, or modelId -1, returns false without moving the camera.
        if ("Stage".equals(modelType) && modelId != -1L) {
            pinManager.focusOnGroup(new Stage(modelId), map);
            cameraFixed = true;
        } else if ("POI".equals(modelType) && modelId != -1L) {
            pinManager.focusOnPoi(new POI(modelId), map);
            cameraFixed = true;
        }
        return cameraFixed;
    }
}
