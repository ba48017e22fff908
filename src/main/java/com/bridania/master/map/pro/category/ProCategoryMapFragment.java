/*
 * Shows a category map as a fragment. It inflates the shared pro map layout, supplies
 * CategoryPinLoader as the pin manager and a ProOverlayManager for overlays, and turns off both
 * the tutorial and the caddy status bar. When the fragment was opened for a specific stage or POI,
 * isCameraFixed centres the map on it. The options menu toggles the pin drawer.
 */
package com.bridania.master.map.pro.category;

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
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.pin.BasePinManager;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;

public class ProCategoryMapFragment extends SingleConfigProMapFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved) {
        return inflater.inflate(AppResources.Layout.map_pro_activity_v2, container ,false);
    }

    @Override
    protected final BasePinManager createPinManager() {
        // When modelId is -1 the loader receives a fixed constant as ownerTypeId, otherwise it
        // receives the model id itself.
        return new CategoryPinLoader(
                getActivity(),
                mapConfiguration,
                map,
                modelId != -1L ? modelId : -2147483648L);
    }

    @Override
    protected final boolean hasSavedPins() {
        // Always reports saved pins as supported, whatever the loaded data.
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
    protected final void populateCaddy(LinearLayout caddy, LayoutInflater inflater) {
        // no status bar
    }

    @Override
    protected final boolean isTutorialNeeded() {
        // The tutorial is never needed here, so showTutorial below is left empty.
        return false;
    }

    @Override
    protected final void showTutorial() {
    }

    @Override
    protected final boolean isCameraFixed() {
        boolean cameraFixed = false;
        BasePinManager pinManager = this.pinManager;
        // Focusing needs both a matching modelType string and a modelId other than -1. A Stage
        // built from the id is passed to focusOnGroup, and a POI built from the id to focusOnPoi.
        // Any other type, or modelId -1, returns false without moving the camera.
        if ("Stage".equals(modelType) && modelId != -1L) {
            pinManager.focusOnGroup(new Stage(modelId), map);
            cameraFixed = true;
        } else if ("POI".equals(modelType) && modelId != -1L) {
            pinManager.focusOnPoi(new POI(modelId), map);
            cameraFixed = true;
        }

        return cameraFixed;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The pin menu is inflated after the superclass has added its own items.
        inflater.inflate(AppResources.Menu.pin_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == AppResources.Id.menu_pins) {
            BaseActivity activity = (BaseActivity) getActivity();
            // When toggleDrawer on the right reports true, the left drawer is closed as well. The
            // click is consumed either way.
            if (activity.toggleDrawer(BaseActivity.Direction.RIGHT)) {
                activity.closeDrawer(BaseActivity.Direction.LEFT);
            }
            return true;
        } else if (id == android.R.id.home) {
            BaseActivity activity = (BaseActivity) getActivity();
            // For the home button, the right drawer is closed only when the left one is not open.
            // The event is then still passed to the superclass, so home is not consumed here.
            if (!activity.isDrawerOpen(BaseActivity.Direction.LEFT)) {
                activity.closeDrawer(BaseActivity.Direction.RIGHT);
            }
        }

        return super.onOptionsItemSelected(item);
    }

}
