/*
 * Builds Google Map markers for parking lots, grouped by parking category. loadPins reads every
 * category from the active database, loads each parking's model through ModelManager, and fills
 * the inherited groups, groupKeys and pinsByGroup collections, keyed by category name.
 * createMarkers walks the pins returned by collectPins(false) and adds each one as a hidden
 * marker. Each marker icon is composed from a base pin, the category color and an availability
 * overlay. Composed icons are kept in the inherited iconCache, so parkings with the same name and
 * availability share one descriptor.
 */
package com.bridania.master.map.pro.parking;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Log;

import com.bridania.master.AppResources;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.pin.BasePinManager;
import com.bridania.master.map.pro.pin.ProPin;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.ParkingCategory;
import com.bridania.master.model.ParkingModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class ParkingPinManager extends BasePinManager {
    private static final String TAG = ParkingPinManager.class.getSimpleName();


    public ParkingPinManager(Context context, MapConfiguration mapConfiguration, GoogleMap map, long modelId) {
        // modelId is passed through unchanged; ProParkingMapFragment supplies Integer.MIN_VALUE
        // when no parking is selected.
        super(context, mapConfiguration, map, true, true, new ArrayList(), modelId);
    }

    @Override
    public final void loadPins() {
        // Runs before any group is added, since the loop below only appends to groups and
        // groupKeys and puts into pinsByGroup.
        reset();

        ModelManager modelManager = ModelManager.getInstance();

        List<ParkingCategory> pinGroups = EventQueries.getParkingCategories(DatabaseProvider.getActiveDatabase());
        for (ParkingCategory g : pinGroups) {
            List<ProPin> pins = new ArrayList<>();
            // parseMarkerColor may rewrite g.color in place, so the per-pin call below sees the
            // already prefixed value and returns the same color.
            PinGroup pinGroup = new PinGroup(g.name, parseMarkerColor(g));
            List<Long> ids = EventQueries.getParkingIds(DatabaseProvider.getActiveDatabase(), g.getId());

            // A category with no parking ids, or a null id list, still gets its group, its key and
            // an empty pin list below.
            if (ids != null && ids.size() > 0) {
                for (Long id : ids) {
                    ParkingModel parking;
                    try {
                        parking = (ParkingModel) modelManager.getModel(Model.ModelType.PARKING, id, true);
                    } catch (Exception e) {
                        // A parking whose model fails to load is skipped, and the rest of the
                        // category is still processed.
                        e.printStackTrace();
                        continue;
                    }

                    ProPin pin = new ProPin();
                    pin.model = parking;

                    // The pin is built before this check but is dropped along with the model, so
                    // nothing is added for a null result.
                    if (parking == null) {
                        Log.e(TAG, "PARKING PIN MODEL NULL");
                        continue;
                    }
                    pin.snippet = parking.getName();
                    pin.location = new LatLng(parking.latitude, parking.longitude);
                    // iconResId here holds the color int from parseMarkerColor, which
                    // createMarkers passes to createPinBitmap as the tint.
                    pin.iconResId = parseMarkerColor(g);

                    // A zero latitude or a zero longitude counts as an unset position and the pin
                    // is left out; duplicates are judged by ProPin's equals.
                    if (parking.latitude != 0 && parking.longitude != 0 && !pins.contains(pin)) {
                        pins.add(pin);
                    }
                }
            }

            groups.add(pinGroup);
            groupKeys.add(g.name);
            // Two categories with the same name both add a group and a key, while the later pin
            // list replaces the earlier one in pinsByGroup.
            pinsByGroup.put(g.name, pins);
        }
    }

    @Override
    public final void createMarkers() {
        for (ProPin pin : collectPins(false)) {
            MarkerOptions options = new MarkerOptions();
            options.title(pin.title);
            options = options.position(pin.location);
            String snippet = pin.snippet;
            // A null or empty snippet is replaced by a single space.
            options.snippet((snippet == null || "".equalsIgnoreCase(snippet)) ? " " : snippet);
            options.visible(false);

            ParkingModel parking = (pin.model != null) ? (ParkingModel) pin.model : null;
            // icons are cached per name and availability
            int cacheKey;
            if (parking != null) {
                String mId = parking.getName();
                String parkingAvailability = parking.availability;
                // For example, name "North Lot" with availability "1%" hashes the string "North
                // Lot_1%", and a null availability gives "North Lot_null".
                cacheKey = new String(mId + "_" + parkingAvailability).hashCode();
            } else {
                // All pins without a model share key -1 and the same car icon.
                cacheKey = -1;
            }

            BitmapDescriptor icon;
            if (iconCache.indexOfKey(cacheKey) >= 0) {
                icon = iconCache.get(cacheKey);
            } else {
                // Pins without a model use the car drawable as their base, and all others use the
                // parking pin drawable.
                Bitmap pinBitmap = BitmapFactory.decodeResource(context.getResources(), (cacheKey == -1) ?
                        AppResources.Drawable.parking_map_car_ic : AppResources.Drawable.parking_map_pin);
                Bitmap carBitmap = null;
                if (cacheKey != -1 && getPinResource(parking) != -1) {
                    carBitmap = BitmapFactory.decodeResource(context.getResources(), getPinResource(parking));
                }
                Bitmap finalBitmap = createPinBitmap(pinBitmap, pin.iconResId, carBitmap, null);
                icon = BitmapDescriptorFactory.fromBitmap(finalBitmap);
                iconCache.put(cacheKey, icon);
                // Source bitmaps are recycled once the descriptor has been made and cached; the
                // composed bitmap backs the cached descriptor and is kept.
                pinBitmap.recycle();
                if (carBitmap != null) {
                    carBitmap.recycle();
                }
            }
            options.icon(icon);
            try {
                // An OutOfMemoryError is logged and reported, pin.markerOptions stays unassigned,
                // and the loop goes on with the next pin.
                pin.markerOptions = map.addMarker(options);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "ProFestMapPinManager addMarker memory issue", e);
                Crashlytics.log("ProFestMapPinManager addMarker memory issue");
            }

        }
    }

    /**
     * Maps availability to an overlay drawable: null or "0%" gives the closed icon, "1%" gives the
     * open icon, and any other value, such as "50%", gives the full icon.
     */
    private static int getPinResource(ParkingModel parking) {
        String availability = parking.availability;
        if (availability == null || availability.equalsIgnoreCase("0%")) {
            return AppResources.Drawable.closed_pin_ic;
        } else if (availability.equalsIgnoreCase("1%")) {
            return AppResources.Drawable.parking_map_pin_open;
        } else {
            return AppResources.Drawable.parking_map_pin_full;
        }
    }

    /**
     * Normalizes the category color and writes it back to the group: "FF8800" becomes "#FF8800", a
     * value containing "#" is left as it is, and null falls back to getCategoryColor(0L). Any
     * other string that Color.parseColor cannot read throws IllegalArgumentException, which
     * loadPins does not catch.
     */
    private int parseMarkerColor(ParkingCategory group) {
        if (group.color != null && group.color.length() == 6 && !group.color.contains("#")) {
            group.color = "#" + group.color;
        }

        String parsedColor = group.color;
        return parsedColor != null ? Color.parseColor(parsedColor) : getCategoryColor(0L);
    }
}
