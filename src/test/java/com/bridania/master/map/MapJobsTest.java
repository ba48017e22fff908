/*
 * Tests that drive each map job from the home screen's Map button and check the tabs, pins, saved
 * pins, the image map's update and the staff map that result. openMap goes through the home
 * screen, starts the MapTabActivity with AppDrive and waits until the pin caddy lists something,
 * so pins are loaded before any test looks at them. The other helpers find a tab's fragment, the
 * caddy, the joined tab titles and the markers on a GoogleMap. MapRulesTest and ParkingJobsTest
 * call openMap, page, caddy, markers and markerAt, so changing one of them changes those tests
 * too.
 */
package com.bridania.master.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import com.bridania.master.AppDrive;
import com.bridania.master.AppTestRunner;
import com.bridania.master.R;
import com.bridania.master.TestServer;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.pro.fest.ProFestMapFragment;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.google.android.gms.maps.model.Marker;
import android.widget.EditText;
import android.widget.ListView;
import com.bridania.master.map.multilevel.MultiLevelMapSelectorFragment;
import com.bridania.master.map.multilevel.MultiLevelMapTabActivity;
import com.bridania.master.map.pro.location.ProLocationMapFragment;
import com.bridania.master.map.pro.pin.ProPin;
import com.bridania.master.preferences.PreferencesManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import java.io.File;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The map jobs (F), each from the home screen's Map button. */
@RunWith(AppTestRunner.class)
public class MapJobsTest {
    /**
     * Runs before every test: TestServer.point is called first and AppDrive.loadPackage second, so
     * each test begins with the package loaded after the server is set.
     */
    @Before
    public void setUp() throws Exception {
        TestServer.point();
        AppDrive.loadPackage();
    }

    /**
     * Each call builds a fresh LandingActivity and starts a fresh MapTabActivity, so calling it
     * twice in one test gives two separate map screens.
     */
    static MapTabActivity openMap() throws Exception {
        Intent intent = Festival.fromHome("Map");
        // Checking the started intent's class first means a Map button that opens some other
        // screen fails here, with both class names in the message.
        assertEquals(MapTabActivity.class.getName(), intent.getComponent().getClassName());
        MapTabActivity activity = AppDrive.start(intent);
        // the first tab's pins are loaded in the background and listed in the pin caddy
        AppDrive.waitFor(() -> caddy(activity).getChildCount() > 0);
        return activity;
    }

    /**
     * Returns the first fragment of the type that the support fragment manager holds. Tests that
     * want a tab other than the first click its title before calling this. If no fragment matches,
     * the AssertionError names the type that was looked for.
     */
    static <T extends Fragment> T page(MapTabActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The caddy is the pin_types_holder view group in the activity's content view. openMap's wait
     * counts its children, and ParkingJobsTest looks for labels inside it.
     */
    static android.view.ViewGroup caddy(MapTabActivity activity) {
        return (android.view.ViewGroup) activity.getContentView().findViewById(R.id.pin_types_holder);
    }

    /**
     * Every title is followed by '|', including the last one, so tabs A and B give "A|B|" and an
     * adapter with no pages gives "".
     */
    static String titles(MapTabActivity activity) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < activity.pagerAdapter.getCount(); i++) {
            titles.append(activity.pagerAdapter.getPageTitle(i)).append('|');
        }
        return titles.toString();
    }

    @Test
    public void mapTabsFollowTheConfigurations() throws Exception {
        // The expected tabs, in order, for a package loaded without staff mode.
        assertEquals("Festival Map|Site Plan|Parking|Friends|", titles(openMap()));
    }

    @Test
    public void imageMapOffersTheServersUpdate() throws Exception {
        MapTabActivity activity = openMap();
        // The tab is chosen by its visible title, the same way a tap would choose it.
        Festival.click(activity.getWindow().getDecorView(), "Site Plan");
        BasicMapFragment fragment = page(activity, BasicMapFragment.class);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.map_image).getVisibility());

        // The update offer arrives only after the background check has finished, so the test waits
        // for any alert dialog to appear.
        AppDrive.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(offer);
        Festival.press(DialogInterface.BUTTON_POSITIVE);
        // Accepting the offer starts the download; the test waits until configuration (12, 2)
        // reports effective version 2.
        AppDrive.waitFor(() -> MapConfiguration.DAO.findById(12, 2).getEffectiveVersion() == 2);
        assertEquals(2, MapConfiguration.DAO.findById(12, 2).getEffectiveVersion());
        // A length above 1000 bytes shows that image data was written to the cache, not an empty
        // file.
        assertTrue(new File(RuntimeEnvironment.getApplication().getCacheDir(), "maps/12/v1/basic/site_plan.png").length() > 1000);
    }

    @Test
    public void proMapPinsOpenTheirDetail() throws Exception {
        MapTabActivity activity = openMap();
        ProFestMapFragment fragment = page(activity, ProFestMapFragment.class);
        // A new POI with id 2 is the lookup key for the marker the pin manager has for that POI.
        Marker taco = fragment.pinManager.findMarkerForModel(new POI(2));
        assertEquals("Taco Window", taco.getTitle());
        assertTrue(taco.isVisible());
        assertTrue(fragment.pinManager.findMarkerForModel(new Stage(1)).isVisible());

        // The info-window click is called directly. Festival.next idles the main looper and
        // returns the intent that started, which has to carry the POI's id, 2.
        fragment.onInfoWindowClick(taco);
        Intent detail = Festival.next();
        assertEquals(POIDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2L, detail.getLongExtra("poi_id", -1));
    }

    /** The markers that the app has put on the map (kept by the maps stand-in). */
    @SuppressWarnings("unchecked")
    static List<Marker> markers(GoogleMap map) throws Exception {
        // Reads the private "markers" field of GoogleMap through reflection; if the field does not
        // exist, getDeclaredField throws NoSuchFieldException and the test fails.
        java.lang.reflect.Field field = GoogleMap.class.getDeclaredField("markers");
        field.setAccessible(true);
        return (List<Marker>) field.get(map);
    }

    /**
     * Matches on exact LatLng equality, so only a point built from the same coordinates is found.
     * It returns null when nothing matches, which tests check with assertNull.
     */
    static Marker markerAt(GoogleMap map, LatLng position) throws Exception {
        for (Marker marker : markers(map)) {
            if (marker.getPosition().equals(position)) {
                return marker;
            }
        }
        return null;
    }

    @Test
    public void savedPinsKeepTheirNotes() throws Exception {
        ProFestMapFragment fragment = page(openMap(), ProFestMapFragment.class);
        LatLng tent = new LatLng(40.1001, -89.2035);
        // A click on the map opens the dialog for naming a saved pin at that point.
        fragment.onMapClick(tent);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.saved_pin_title)).setText("Our tent");
        Festival.press(DialogInterface.BUTTON_POSITIVE);
        // The typed text is stored as the saved pin's snippet, and the clicked point as its
        // location.
        ProPin saved = PreferencesManager.getMapPreferences().loadSavedPin("fest", 0, 0);
        assertEquals("Our tent", saved.snippet);
        assertEquals(tent, saved.location);

        // the map opened again shows it
        ProFestMapFragment again = page(openMap(), ProFestMapFragment.class);
        // The marker comes from a new activity, so finding it proves the pin was stored and not
        // only held by the first fragment.
        assertTrue(markerAt(again.map, tent).isVisible());
    }

    @Test
    public void friendsMapAsksForAFacebookLogin() throws Exception {
        MapTabActivity activity = openMap();
        Festival.click(activity.getWindow().getDecorView(), "Friends");
        ProLocationMapFragment fragment = page(activity, ProLocationMapFragment.class);
        // The connect holder becomes visible only after the fragment's check has run, so the test
        // waits for it.
        AppDrive.waitFor(() -> fragment.getView().findViewById(R.id.map_pro_location_share_connect_holder).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.map_pro_location_share_connect_holder).getVisibility());
        fragment.getView().findViewById(R.id.my_schedule_fb_button).performClick();
        // The Facebook activity is compared by its class name as a string.
        assertEquals("com.facebook.FacebookActivity", Festival.next().getComponent().getClassName());
    }

    @Test
    public void multiLevelPickerOpensItsMaps() throws Exception {
        // The picker is hosted alone, without a MapTabActivity; populateItems is needed before any
        // row can be clicked.
        MultiLevelMapSelectorFragment picker = AppDrive.host(new MultiLevelMapSelectorFragment());
        ListView list = picker.getListView();
        shadowOf(list).populateItems();
        // below the banner
        shadowOf(list).performItemClick(1);
        // The row's click starts a MultiLevelMapTabActivity whose first page is the Site Plan
        // image map.
        MultiLevelMapTabActivity maps = AppDrive.start(Festival.next());
        assertEquals("Site Plan", maps.pagerAdapter.getPageTitle(0));
        BasicMapFragment fragment = page(maps, BasicMapFragment.class);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.map_image).getVisibility());
    }

    @Test
    public void staffCodeUnlocksTheStaffMap() throws Exception {
        // The staff code is entered in the dialog that the parking-map toggle opens in Settings.
        android.app.Activity settings = AppDrive.start(Festival.fromHome("Settings"));
        settings.findViewById(R.id.settings_new_parking_map_toggle).performClick();
        AlertDialog code = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's first EditText receives the code.
        Festival.first(code.getWindow().getDecorView(), EditText.class).setText("5");
        Festival.press(DialogInterface.BUTTON_POSITIVE);
        // After the code is accepted, employee mode is on in the map preferences.
        assertTrue(PreferencesManager.getMapPreferences().isEmployeeMode());

        MapTabActivity activity = AppDrive.start(Festival.fromHome("Map"));
        // With staff mode on, Festival Map is gone and Staff Map is last, so Site Plan becomes the
        // first tab.
        assertEquals("Site Plan|Parking|Friends|Staff Map|", titles(activity));
        // the image map, now first, has checked the server for its update
        AppDrive.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }
}
