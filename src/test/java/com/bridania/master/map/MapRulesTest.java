/*
 * Tests that check map rules: pins grouping by zoom, saved pins being renamed and deleted, and the
 * map update's version check and failed download. Every test opens the festival map or a
 * configuration through the helpers of MapJobsTest and the app's own classes, then checks markers,
 * preferences, files or versions. festMap opens a new MapTabActivity on every call, which is how
 * the saved-pin tests show that a change outlives the screen. The update tests wait on background
 * work with AppDrive.waitFor and then read back the MapConfiguration row through its DAO.
 */
package com.bridania.master.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.map.pro.fest.ProFestMapFragment;
import com.bridania.master.map.update.MapUpdater;
import com.bridania.master.model.POI;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.retail.poi.POIActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Rules of the maps: pin grouping, saved pins and the map update's version check. */
@RunWith(AppTestRunner.class)
public class MapRulesTest {
    /**
     * Same setup as MapJobsTest, in the same order.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.point();
        AppDrive.loadPackage();
    }

    /**
     * Each call opens a new map screen and returns its ProFestMapFragment.
     */
    static ProFestMapFragment festMap() throws Exception {
        return MapJobsTest.page(MapJobsTest.openMap(), ProFestMapFragment.class);
    }

    /**
     * A group marker is told apart from a pin marker by having no title, and it must sit exactly
     * at the given point.
     */
    static Marker cluster(ProFestMapFragment map, LatLng at) throws Exception {
        for (Marker marker : MapJobsTest.markers(map.map)) {
            if (marker.getTitle() == null && marker.getPosition().equals(at)) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void nearbyPinsGroupWhenZoomedOutAndSplitWhenZoomedIn() throws Exception {
        ProFestMapFragment map = festMap();
        // The group is expected at the position of POI 1, and at the starting zoom there is none
        // there.
        LatLng noodles = map.pinManager.findMarkerForModel(new POI(1)).getPosition();
        assertNull(cluster(map, noodles));

        // Zoom 14 is far enough out for nearby pins to group; AppDrive.idle lets the regrouping
        // run before the markers are checked.
        map.map.moveCamera(CameraUpdateFactory.newLatLngZoom(noodles, 14));
        AppDrive.idle();
        Marker group = cluster(map, noodles);
        assertNotNull(group);
        // The marker's text carries the count, here " 3 pins "; POI 2 is one of them and is
        // hidden.
        assertTrue(group.toString(), group.toString().contains(" 3 pins "));
        assertFalse(map.pinManager.findMarkerForModel(new POI(2)).isVisible());
        // pins of always-visible types stay out of groups
        assertTrue(map.pinManager.findMarkerForModel(new POI(4)).isVisible());

        // Clicking a group opens POIActivity with one id for each grouped pin, here 3.
        map.onInfoWindowClick(group);
        Intent list = Festival.next();
        assertEquals(POIActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(3, list.getLongArrayExtra("poi_list_id").length);

        // At zoom 16 the group splits, so no group marker remains and POI 2 shows again.
        map.map.moveCamera(CameraUpdateFactory.newLatLngZoom(noodles, 16));
        AppDrive.idle();
        assertNull(cluster(map, noodles));
        assertTrue(map.pinManager.findMarkerForModel(new POI(2)).isVisible());
    }

    /**
     * Saves a pin with these notes through the same dialog a map click opens.
     */
    static void savePin(ProFestMapFragment map, LatLng at, String notes) {
        map.onMapClick(at);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.saved_pin_title)).setText(notes);
        Festival.press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void savedPinsCanBeRenamedAndDeleted() throws Exception {
        ProFestMapFragment map = festMap();
        LatLng tent = new LatLng(40.1001, -89.2035);
        LatLng car = new LatLng(40.0995, -89.2041);
        savePin(map, tent, "Our tent");
        savePin(map, car, "Car");

        // A saved pin's info-window click opens a plain Dialog, not an AlertDialog, so
        // ShadowDialog is used to find it.
        map.onInfoWindowClick(MapJobsTest.markerAt(map.map, tent));
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.saved_pin_title_edit)).setText("Meet here");
        edit.findViewById(R.id.saved_pin_save).performClick();
        // The rename overwrites the stored snippet of the pin saved first, the tent.
        assertEquals("Meet here", PreferencesManager.getMapPreferences().loadSavedPin("fest", 0, 0).snippet);

        map.onInfoWindowClick(MapJobsTest.markerAt(map.map, tent));
        ShadowDialog.getLatestDialog().findViewById(R.id.saved_pin_delete).performClick();
        // Deleting the pin removes its marker from the open map right away.
        assertNull(MapJobsTest.markerAt(map.map, tent));

        // the pin saved after it is still there when the map opens again
        ProFestMapFragment again = festMap();
        // On a new map screen only the car pin is back, so the delete reached storage and left the
        // other saved pin in place.
        assertNull(MapJobsTest.markerAt(again.map, tent));
        assertTrue(MapJobsTest.markerAt(again.map, car).isVisible());
    }

    @Test
    public void anUpdateIsOfferedOnlyWhileItsVersionIsNewer() throws Exception {
        MapTabActivity activity = MapJobsTest.openMap();
        Festival.click(activity.getWindow().getDecorView(), "Site Plan");
        // The update is first accepted, which brings configuration (12, 2) to version 2.
        AppDrive.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Festival.press(DialogInterface.BUTTON_POSITIVE);
        AppDrive.waitFor(() -> MapConfiguration.DAO.findById(12, 2).getEffectiveVersion() == 2);

        // the package, loaded again at a re-sync, keeps the map at its new version
        AppDrive.loadPackage();
        // The answer of checkForUpdate comes back through a callback, so the test keeps it in an
        // AtomicReference; null means no answer has come yet.
        AtomicReference<Boolean> offered = new AtomicReference<>();
        MapUpdater.checkForUpdate(MapConfiguration.DAO.findById(12, 2), hasUpdate -> offered.set(hasUpdate));
        AppDrive.waitFor(() -> offered.get() != null);
        // With the map already at the server's version, no update is offered, and reloading the
        // package does not turn the version back.
        assertFalse(offered.get());
        assertEquals(2, MapConfiguration.DAO.findById(12, 2).getEffectiveVersion());
    }

    @Test
    public void aMapUpdateThatFailsToDownloadKeepsTheMapFiles() throws Exception {
        // A three-byte tile is written into configuration (12, 1)'s map directory, so the test can
        // tell later whether the old files were kept.
        java.io.File tile = new java.io.File(MapConfiguration.DAO.findById(12, 1).getMapDirectory(RuntimeEnvironment.getApplication()), "tiles/16/1/1.png");
        tile.getParentFile().mkdirs();
        java.nio.file.Files.write(tile.toPath(), new byte[] {1, 2, 3});
        // The update record points at a zip path with nothing to download, for version 2 of type
        // key 1.
        MapUpdater.applyUpdate("[{\"Id\": 1, \"AppId\": 12, \"TypeKey\": 1, \"UpdateVersionNumber\": 2, \"UpdatePath\": \"maps/12/no_such_map.zip\"}]");
        festMap();
        AppDrive.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        Festival.press(DialogInterface.BUTTON_POSITIVE);
        AppDrive.waitFor(() -> tile.exists());
        // The tile still has its three bytes and the effective version stays 1, so a failed
        // download changes neither the files nor the version.
        assertEquals(3, tile.length());
        assertEquals(1, MapConfiguration.DAO.findById(12, 1).getEffectiveVersion());
    }
}
