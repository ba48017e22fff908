/*
 * Tests of the parking jobs: the parking tab of the map, the parking list with its search, and a
 * lot's detail screen. The map test reaches the parking tab through MapJobsTest.openMap and waits
 * for the tab's own caddy entries, while the list and detail tests start their activities
 * directly. Each test checks the intent a tap starts through Festival.next and its extras. setUp
 * keeps the server object that TestServer.point returns, so expected URLs are built from its
 * origin.
 */
package com.bridania.master.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.widget.ListView;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.map.pro.parking.ProParkingMapFragment;
import com.bridania.master.map.pro.parking.detail.ParkingDetailActivity;
import com.bridania.master.map.pro.parking.detail.ParkingListActivity;
import com.bridania.master.model.ParkingModel;
import com.bridania.master.web.WebActivity;
import com.google.android.gms.maps.model.Marker;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import standin.StandInServer;

/** The parking jobs (G): the parking map tab, its list and a lot's detail. */
@RunWith(AppTestRunner.class)
public class ParkingJobsTest {
    /**
     * Set in setUp before each test and read only for the server's origin.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestServer.point();
        AppDrive.loadPackage();
    }

    /**
     * After the Parking tab is clicked, the test waits until the caddy shows "Parking list",
     * because the parking tab's own entries appear only after loading.
     */
    static ProParkingMapFragment parkingMap() throws Exception {
        MapTabActivity activity = MapJobsTest.openMap();
        Festival.click(activity.getWindow().getDecorView(), "Parking");
        ProParkingMapFragment fragment = MapJobsTest.page(activity, ProParkingMapFragment.class);
        AppDrive.waitFor(() -> Festival.find(MapJobsTest.caddy(activity), "Parking list") != null);
        return fragment;
    }

    @Test
    public void parkingMapShowsLotsAndOffersListAndTraffic() throws Exception {
        ProParkingMapFragment fragment = parkingMap();
        // Lot B is the ParkingModel with id 2, and its info-window click has to send ModelId 2 to
        // the detail screen.
        Marker lotB = fragment.pinManager.findMarkerForModel(new ParkingModel(2));
        assertTrue(lotB.isVisible());
        fragment.onInfoWindowClick(lotB);
        Intent detail = Festival.next();
        assertEquals(ParkingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2L, detail.getLongExtra("ModelId", -1));

        // The fragment's activity is cast back to MapTabActivity to reach its caddy.
        MapTabActivity activity = (MapTabActivity) fragment.getActivity();
        Festival.click(MapJobsTest.caddy(activity), "Parking list");
        assertEquals(ParkingListActivity.class.getName(), Festival.next().getComponent().getClassName());
        Festival.click(MapJobsTest.caddy(activity), "Traffic");
        Intent traffic = Festival.next();
        assertEquals(WebActivity.class.getName(), traffic.getComponent().getClassName());
        // The traffic URL is the server's origin followed by the app's path, so the check holds
        // for whatever origin the server has.
        assertEquals(server.origin() + "/app/12/traffic.html", traffic.getStringExtra("webview_url"));
    }

    @Test
    public void parkingListIsSearchable() throws Exception {
        // The list activity is built directly, and rows load later, so the test waits for "Lot C"
        // to appear.
        Activity list = Robolectric.buildActivity(ParkingListActivity.class).setup().get();
        AppDrive.waitFor(() -> Festival.find(list.getWindow().getDecorView(), "Lot C") != null);
        ListView rows = list.findViewById(android.R.id.list);
        ((SearchView) list.findViewById(R.id.search_view)).setQuery("b", false);
        shadowOf(rows).populateItems();
        assertNotNull(Festival.find(rows, "Lot B"));
        assertNull(Festival.find(rows, "Lot A"));

        // The row is found by its text rather than by a fixed position, because filtering changes
        // the positions.
        shadowOf(rows).performItemClick(shadowOf(rows).findIndexOfItemContainingText("Lot B"));
        Intent detail = Festival.next();
        assertEquals(ParkingDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2L, detail.getLongExtra("ModelId", -1));
    }

    @Test
    public void parkingDetailShowsTheLotAndItsMap() throws Exception {
        // ModelId must be put as a long, since the detail screen's extras are read as longs, as
        // the other tests check with getLongExtra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParkingDetailActivity.class).putExtra("ModelId", 1L);
        Activity detail = AppDrive.start(intent);
        AppDrive.waitFor(() -> Festival.find(detail.getWindow().getDecorView(), "Grass lot, open from 10:00.") != null);
        assertNotNull(Festival.find(detail.getWindow().getDecorView(), "Lot A"));
        // Clicking the map area opens the map screen on the parking tab, for the lot shown, id 1.
        detail.findViewById(R.id.artist_detail_about_map_container).performClick();
        Intent map = Festival.next();
        assertEquals(MapTabActivity.class.getName(), map.getComponent().getClassName());
        assertTrue(map.getBooleanExtra("show_parking_map", false));
        assertEquals(1L, map.getLongExtra("ModelId", -1));
    }
}
