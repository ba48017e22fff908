/*
 * Builds the festival map's pin groups in three passes. The first is an optional stage group,
 * enabled by a resource flag. The second is one group per category that hiddenTypeIds does not
 * exclude. The third is an optional "Uncategorized" group, switched on in map preferences, for pin
 * types that no processed category claimed. allAssignedPOITypeIds carries the claimed type ids
 * from the category pass to the uncategorized pass, so the passes must run in this order. All
 * output goes to the inherited groups, groupKeys and pinsByGroup.
 */
package com.bridania.master.map.pro.fest;

import android.content.Context;

import com.bridania.master.AppResources;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.saves.ScheduledEvent;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.pin.BasePinManager;
import com.bridania.master.map.pro.pin.ProPin;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.MapPinType;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.PreferencesManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class FestPinLoader extends BasePinManager {

    private final static String TAG = FestPinLoader.class.getSimpleName();

    public FestPinLoader(Context context,
                         MapConfiguration mapConfiguration,
                         GoogleMap map, long ownerTypeId) {
        super(context, mapConfiguration, map, true, false, new ArrayList<>(), ownerTypeId);
    }

    @Override
    public final void loadPins() {

        reset();

        final ModelManager modelManager = ModelManager.getInstance();
        final Database database = DatabaseProvider.getActiveDatabase();
        // This list holds only the stage group's pins. Each category and type builds its own list.
        ArrayList<ProPin> pins = new ArrayList<>();

        // When the flag is on, the stage group is registered even if no stage yields a pin.
        if (context.getApplicationContext().getResources().getBoolean(AppResources.Bool.AP_SHOW_VENUE_MAP_PIN)) {

            // Unlike the category loader, every stage in the database is taken, with no event type
            // filter.
            List<Long> stageIds = EventQueries.getStageIds(DatabaseProvider.getActiveDatabase());

            final PinGroup group =
                    new PinGroup(PREFERENCE_PREFIX, getCategoryColor(-2L));

            for (Long stageId : stageIds) {

                Stage stage;

                try {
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

                // Scanning stops at the first scheduled event. For event ids [5, 9] where only 9
                // is scheduled, the flag becomes true on 9 and the pin keeps the group tag icon.
                if (mapConfig.showStageScheduled) {
                    boolean hasScheduledEvent = false;
                    List<Long> scheduledEventIds = EventQueries.getEventIdsForStage(
                            database, stage.getId());

                    for (Long scheduledEventId : scheduledEventIds) {
                        ScheduledEvent event = new ScheduledEvent(scheduledEventId);
                        if (event.isScheduled) {
                            hasScheduledEvent = true;
                            new StringBuilder("Stage has scheduled events, StageId: ").append(stageId);
                            break;
                        }
                    }

                    // stages without scheduled events are greyed out
                    if (!hasScheduledEvent) {
                        // This replaces the group tag id set above, so the stage pin no longer
                        // shares its group's icon.
                        pin.iconResId = -3355444;
                    }
                }

               // As in the category loader, the stage's own coordinates are used only when both
               // are non-zero, then the address. A stage with neither position gets no pin.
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

        // load custom categories

        // the poitypes go into custom categories; if a category has no poitype
        // or only one, load the category's pins directly, else load pins per type

        List<Long> allAssignedPOITypeIds = new ArrayList<>();

        List<Long> typeIds = EventQueries.getCategoryIds(database);
        for (Long typeId : typeIds) {

            // A hidden category is skipped before its pin type ids are recorded as assigned. Its
            // types can therefore reappear in the uncategorized pass when that pass is enabled.
            if (hiddenTypeIds.contains(typeId)) {
                continue;
            }

            String displayName = EventQueries.getCategoryName(database, typeId.intValue());
            // get the names of the pin types in the category
            List<String> typesForType = EventQueries.getPinTypeNamesForCategory(database, typeId);
            // get the ids of all the poiTypes in the custom type
            List<Long> customCategories = EventQueries.getPinTypeIdsForCategory(database, typeId);

            // add to the list of all assigned types
            allAssignedPOITypeIds.addAll(customCategories);

            // create group for custom category
            final PinGroup group =
                    new PinGroup(displayName, getCategoryColor(typeId));

            // The category group is added before any pins are known, so it is listed even when it
            // ends up empty.
            groups.add(group);

            // if there is at most one pintype, don't make tag
            if (typesForType.size() == 1 || typesForType.size() == 0) {

                List<ProPin> typePins = new ArrayList<>();
                List<Long> poiIds = EventQueries.getPoiIdsForCategory(
                        database,
                        typeId.intValue());

                for (Long poiId : poiIds) {

                    POI poi;

                    try {
                        poi = (POI) modelManager.getModel(Model.ModelType.POI, poiId, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                        continue;
                    }

                    ProPin pin = new ProPin();
                    pin.model = poi;
                    pin.title = poi.getName();
                    pin.location = new LatLng(poi.latitude, poi.longitude);
                    pin.iconResId = group.tag.id;

                    // A POI is skipped if either coordinate is zero. The pin object is still built
                    // first, but it is discarded.
                    if (poi.latitude != 0 && poi.longitude != 0) {
                        typePins.add(pin);
                    }
                }

                groupKeys.add(displayName);
                pinsByGroup.put(displayName, typePins);

            } else {

                for (String type : typesForType) {

                    List<ProPin> typePins = new ArrayList<>();

                    List<Long> poiIds = EventQueries.getPoiIdsForPinTypeName(
                            database,
                            type);

                    Long pinTypeId = EventQueries.getPinTypeId(database, type);
                    PinTag tag = new PinTag(type, getTypeColor(pinTypeId));

                    for (Long poiId : poiIds) {

                        POI poi;

                        try {
                            poi = (POI) modelManager.getModel(Model.ModelType.POI, poiId, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }

                        ProPin pin = new ProPin();
                        pin.model = poi;
                        pin.title = poi.getName();
                        pin.location = new LatLng(poi.latitude, poi.longitude);
                        // In this branch the icon is getCategoryColor(typeId), not the tag id used
                        // in the single-type branch.
                        pin.iconResId = getCategoryColor(typeId);

                        if (poi.latitude != 0 && poi.longitude != 0) {
                            typePins.add(pin);
                        }
                    }

                    group.add(tag);
                    // The key is added only once, but put() below replaces the list. If two
                    // categories share a type name, the later category's pins replace the earlier
                    // one's, while the tag is added to both groups.
                    if (!groupKeys.contains(type)) {
                        groupKeys.add(type);
                    }
                    pinsByGroup.put(type, typePins);

                }

            }

        }

        // load uncategorized pin types

        final boolean showNonTypedPins =
                PreferencesManager.getMapPreferences().getBoolean(AppResources.Bool.MP_SHOW_UNCATEGORIZED_TYPES);
        // The uncategorized pass depends on a map preference, not on an app resource.
        if (showNonTypedPins) {

            final PinGroup group =
                    new PinGroup("Uncategorized", getCategoryColor(0L));

            List<Long> pinTypeIds = EventQueries.getPinTypeIds(database);

            for (long id : pinTypeIds) {

                MapPinType pinType;

                try {
                    // Each pin type is loaded as a MapPinType, and its display name is then used
                    // both to find its POIs and to look its id back up.
                    pinType = (MapPinType) modelManager.getModel(Model.ModelType.MAP_PIN_TYPE, id, true);
                } catch (Exception e){
                    e.printStackTrace();
                    continue;
                }

                String displayName = pinType.displayName;

                // Types already claimed by a processed category are skipped, so a POI type appears
                // either in its category or here.
                if (!allAssignedPOITypeIds.contains(pinType.getId())) {

                    List<ProPin> typePins = new ArrayList<>();

                    List<Long> poiIds = EventQueries.getPoiIdsForPinTypeName(
                            database,
                            displayName);

                    Long pinTypeId = EventQueries.getPinTypeId(database, displayName);
                    PinTag tag = new PinTag(displayName, getTypeColor(pinTypeId));

                    for (Long poiId : poiIds) {

                        POI poi;

                        try {
                            poi = (POI) modelManager.getModel(Model.ModelType.POI, poiId, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }

                        ProPin pin = new ProPin();
                        pin.model = poi;
                        pin.title = poi.getName();
                        pin.location = new LatLng(poi.latitude, poi.longitude);
                        pin.iconResId = tag.id;

                        if (poi.latitude != 0 && poi.longitude != 0) {
                           typePins.add(pin);
                        }
                    }

                    group.add(tag);
                    // Unlike the category pass, this key is added without checking for duplicates.
                    groupKeys.add(displayName);
                    pinsByGroup.put(displayName, typePins);
                }
            }

            // The keys and pin lists above are registered either way. Only adding the
            // "Uncategorized" group itself depends on hasPins().
            if (group.hasPins()) {
                groups.add(group);
            }
        }

    }

}
