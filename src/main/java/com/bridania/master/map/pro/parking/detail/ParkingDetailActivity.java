/*
 * Hosts the profile of one parking. createFragment reads the required "ModelId" extra, loads the
 * ParkingModel through ModelManager and wraps it in a ParkingDetailFragment. The listener methods
 * open the map tab, with or without that parking, or show the review dialog.
 */
package com.bridania.master.map.pro.parking.detail;

import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.ParkingModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.poi.ReviewPOIDialogFragment;
import com.bridania.master.util.BundleUtils;
import com.crashlytics.android.Crashlytics;

import java.io.Serializable;

public class ParkingDetailActivity extends ProfileActivity implements ParkingDetailFragment.ParkingDetailListener {

    @Override
    public final ProfileFragment createFragment() {
        // The extra must hold a Long, since it is cast and then unboxed.
        final long parkingId = (Long) BundleUtils.getRequired("ModelId", new Bundle[]{getIntent().getExtras()});
        Crashlytics.log("ParkingId: " + parkingId);
        ParkingModel parking;
        try {
            parking = (ParkingModel) ModelManager.getInstance().getModel(Model.ModelType.PARKING, parkingId, true);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed model load yields a null fragment rather than an exception.
            return null;
        }

        return ParkingDetailFragment.newInstance(parking);
    }

    @Override
    public void onClickMap() {
        Intent intent = new Intent(this, MapTabActivity.class);
        startActivity(intent);
    }

    @Override
    public final void showParkingMap() {
        Intent intent = new Intent(this, MapTabActivity.class);
        intent.putExtra("ModelId",
                (Serializable) BundleUtils.getRequired("ModelId", new Bundle[]{getIntent().getExtras()}));
        // Unlike onClickMap, this passes the parking's id and the "show_parking_map" flag to
        // MapTabActivity.
        intent.putExtra("show_parking_map", true);
        startActivity(intent);
    }

    @Override
    public void onClickWriteReview(long vendorId) {
        ReviewPOIDialogFragment dialogFragment = ReviewPOIDialogFragment.newInstance(vendorId);
        dialogFragment.show(getSupportFragmentManager(), null);
    }

}
