/*
 * Builds the pin groups for a category map in two passes. The first pass is a stage group stored
 * under PREFERENCE_PREFIX, built from the stages of the configured event type. The second pass
 * adds one group per pin type in the configured map pin category, keyed by that type's display
 * name. Each stage or POI is fetched through ModelManager, and any that fail to load are skipped.
 * Results go into the inherited groups, groupKeys and pinsByGroup collections, which the base
 * manager reads.
 */
package com.bridania.master.map.pro.category;

import android.content.Context;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.pin.BasePinManager;
import com.bridania.master.map.pro.pin.ProPin;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class CategoryPinLoader extends BasePinManager {

    private final static String TAG = CategoryPinLoader.class.getSimpleName();

    public CategoryPinLoader(Context context,
                             MapConfiguration mapConfiguration,
                             GoogleMap map, long ownerTypeId) {
        // Passes the same fixed flags and a fresh empty list to the base constructor. ownerTypeId
        // comes from the fragment, which substitutes a constant when it has no model id.
        super(context, mapConfiguration, map, true, false, new ArrayList<>(), ownerTypeId);
    }

    @Override
    public final void loadPins() {

        // reset() is called before any group, key or pin list is added in this method.
        reset();

        final ModelManager modelManager = ModelManager.getInstance();
        final Database database = DatabaseProvider.getActiveDatabase();

        // retrieve the pin types and stages to put on the map

        final List<Long> customCategoryTypeIds =
                EventQueries.getPinTypeIdsForCategory(database, mapConfig.mapPinCategoryId);
        // Only stages linked to mapConfig.eventTypeId are used, not every stage in the database.
        final List<Long> stageIds = EventQueries.getStageIdsForEventType(database, mapConfig.eventTypeId);

        // load base stage pins

        if (stageIds.size() > 0) {

            List<ProPin> pins = new ArrayList<>();

            final PinGroup group =
                    new PinGroup(PREFERENCE_PREFIX, getCategoryColor(-2L));

            for (Long stageId : stageIds) {

                Stage stage;

                try {
                    // A stage that throws while loading is logged and skipped, and the remaining
                    // stages still load.
                    stage = (Stage) modelManager.getModel(Model.ModelType.STAGE, stageId, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                final StageAddress address =
                        EventQueries.getStageAddress(DatabaseProvider.getActiveDatabase(), stage.getId());

                ProPin pin = new ProPin();
                pin.model = stage;
                pin.title = stage.getLabel();
                pin.iconResId = group.tag.id;

               // The stage's own coordinates are used only when both are non-zero, otherwise the
               // stored address is used. For example, latitude 0 and longitude 12.5 fails this
               // test, so the address position is taken if one exists. A stage with neither is
               // left off the map.
               if (stage.latitude != 0 && stage.longitude != 0) {
                    pin.location = new LatLng(stage.latitude, stage.longitude);
                    pins.add(pin);
               } else if (address != null) {
                    pin.location = new LatLng(address.latitude, address.longitude);
                    pins.add(pin);
               }
            }

            groups.add(group);
            groupKeys.add(PREFERENCE_PREFIX);
            pinsByGroup.put(PREFERENCE_PREFIX, pins);

        }

        for (Long customCategoryTypeId : customCategoryTypeIds) {

            // load custom category pins

            // get a list of pois for each category type
            List<Long> poisForCurrentType = EventQueries.getPoiIdsForPinType(database, customCategoryTypeId);
            String displayName = EventQueries.getPinTypeName(database, customCategoryTypeId);

            // map the poi ids to pins
            List<ProPin> pins = new ArrayList<>();

            final PinGroup group =
                    new PinGroup(displayName, getTypeColor(customCategoryTypeId));

            for (Long id : poisForCurrentType) {

                POI poi;
                try {
                    poi = (POI) modelManager.getModel(Model.ModelType.POI, id, true);
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                ProPin pin = new ProPin();
                pin.model = poi;
                pin.title = poi.getName();
                pin.location = new LatLng(poi.latitude, poi.longitude);
                pin.iconResId = group.tag.id;

               // A POI with either coordinate equal to zero is dropped. contains() relies on
               // ProPin's equals, so what counts as a duplicate within one type's list is decided
               // there.
               if (poi.latitude != 0 && poi.longitude != 0 && !pins.contains(pin)) {
                    pins.add(pin);
               }

            }

            // add to pins by group & group keys
            // Groups are keyed by display name. If two pin types share a name, the later type's
            // pins are appended to the group already added under that name.
            final List<ProPin> existingPins = pinsByGroup.get(displayName);
            // In the merge case, the PinGroup built above is never added. The appended pins still
            // carry that unadded group's tag id as their icon.
            if (existingPins != null) {
                existingPins.addAll(pins);
            } else {
                groups.add(group);
                groupKeys.add(displayName);
                pinsByGroup.put(displayName, pins);
            }
        }
    }
}
