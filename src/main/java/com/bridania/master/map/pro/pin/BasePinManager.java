/*
 * Places markers on a Google map for pin groups, for user-saved pins kept in map preferences, and
 * for cluster markers that stand in for nearby pins. reset() builds the shared collections and
 * icon cache. createMarkers and showSavedPins then add hidden markers, and clusterPins rebuilds
 * cluster markers for visible groups before updateGroupVisibility shows or hides each group's
 * markers from per-map boolean preferences. Icons are composed by createPinBitmap from a tinted
 * blank pin and cached by color or by a cluster-size hash. Saved pins are stored by list index
 * under the map's save key, and the add, update and remove methods rewrite those indexes as the
 * list changes.
 */
package com.bridania.master.map.pro.pin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.bridania.master.AppResources.AppColors;
import com.bridania.master.AppResources.Drawables;
import com.bridania.master.AppResources.StringIds;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.model.CategoryModel;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.MapPinType;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.PreferencesManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public abstract class BasePinManager {
    public static final String TAG = BasePinManager.class.getSimpleName();
    /**
     * Read once at class load; showSavedPins, updateGroupVisibility and collectPins compare group
     * keys against it to route a group to savedPins instead of pinsByGroup.
     */
    public static final String SAVED_GROUP_KEY = PreferencesManager.getMapPreferences().getString(StringIds.MP_PIN_SAVED_NAME);
    protected static final String PREFERENCE_PREFIX = PreferencesManager.getAppPreferences().getPreferencePrefix();
    protected Context context;

    protected GoogleMap map;
    protected MapConfiguration mapConfig;
    /**
     * When false, showSavedPins creates only the group markers and loads no saved pins.
     */
    public boolean savedEnabled;
    /**
     * Clear the old saved pin when a new one is saved.
     */
    private boolean clearOnAdd;

    /**
     * Set by markDirty and cleared by reset, so resetIfDirty rebuilds the collections only after a
     * change was flagged.
     */
    protected boolean dirty;

    /**
     * Pins whose model id equals this are kept out of clustering, and updateGroupVisibility keeps
     * their markers visible whatever the group setting.
     */
    protected long ownerTypeId;
    protected List<Long> hiddenTypeIds;
    /**
     * Results of the latest clusterPins pass, filled by ProPinNode.collectClusters.
     */
    private List<ProPinNode.ProPinCluster> clusters;
    protected CameraPosition cameraPosition;
    protected VisibleRegion visibleRegion;
    /**
     * Position i in this list is the preference index the pin is stored under.
     */
    protected ArrayList<ProPin> savedPins;
    /**
     * Synthetic pins whose markers stand for clusters; null until the first clusterPins pass with
     * grouping enabled.
     */
    protected ArrayList<ProPin> clusteredPins;

    /**
     * collectPins and clusterPins iterate these keys in order, so a group absent here is never
     * collected or updated.
     */
    protected ArrayList<String> groupKeys;
    protected HashMap<String, List<ProPin>> pinsByGroup;
    /**
     * Keyed by tint color for single pins and by the hash of "Grouped_" plus the member count for
     * clusters, so each distinct icon is composed once per reset.
     */
    protected SparseArray<BitmapDescriptor> iconCache;
    protected List<PinGroup> groups;

    /**
     * Only stores its arguments. The collections stay null until reset() runs, which must come
     * before showSavedPins, createMarkers, addSavedPin and clearSavedPins because they use
     * iconCache and savedPins without null checks.
     */
    public BasePinManager(final Context context,
                          final MapConfiguration mapConfig,
                          final GoogleMap map,
                          final boolean savedEnabled,
                          final boolean clearOnAdd,
                          final List<Long> hiddenTypeIds,
                          final long ownerTypeId) {
        this.context = context;
        this.mapConfig = mapConfig;
        this.map = map;
        this.savedEnabled = savedEnabled;
        this.clearOnAdd = clearOnAdd;
        this.hiddenTypeIds = hiddenTypeIds;
        this.dirty = false;
        this.ownerTypeId = ownerTypeId;
    }

    public abstract void loadPins();

    public final void setViewport(final CameraPosition cameraPosition, final VisibleRegion visibleRegion) {
        this.cameraPosition = cameraPosition;
        this.visibleRegion = visibleRegion;
    }

    public final List<PinGroup> getGroups() {
        return this.groups;
    }

    /**
     * reset clears the flag, so repeated calls without a new markDirty do nothing.
     */
    public final void resetIfDirty() {
        if (this.dirty) {
            this.reset();
        }
    }

    public final void markDirty() {
        this.dirty = true;
    }

    /**
     * Replaces the collections with empty ones, dropping cached icons and the saved-pin list
     * without removing markers already on the map. clusteredPins is left as is, so the next
     * clusterPins pass still removes its markers.
     */
    protected final void reset() {
        this.dirty = false;
        this.iconCache = new SparseArray<BitmapDescriptor>();
        this.groups = new ArrayList<PinGroup>();
        this.groupKeys = new ArrayList<String>();
        this.pinsByGroup = new HashMap<String, List<ProPin>>();
        this.savedPins = new ArrayList<ProPin>();
    }

    /**
     * Creates the group markers first. Then, when saved pins are enabled, it appends the saved
     * group after the groups filled earlier and loads its pins from preferences.
     */
    public final void showSavedPins() {
        this.createMarkers();
        if (this.savedEnabled) {
            this.groups.add(new PinGroup(SAVED_GROUP_KEY, this.getCategoryColor(-1L)));
            this.groupKeys.add(this.context.getResources().getString(StringIds.MP_PIN_SAVED_NAME));
            this.savedPins = new ArrayList<ProPin>();
            boolean hasSavedPins = true;
            int index = 0;
            // Reads saved pins at index 0, 1, 2 and so on until loadSavedPin returns null, so a
            // gap ends the load: with pins stored at 0, 1 and 3, only the first two are read.
            while (hasSavedPins) {
                ProPin savedPin = PreferencesManager.getMapPreferences().loadSavedPin(this.mapConfig.saveKey, index, this.getCategoryColor(-1L));
                if (savedPin != null) {
                    this.savedPins.add(savedPin);
                    index++;
                } else {
                    hasSavedPins = false;
                }
            }

            for (ProPin propin : this.savedPins) {
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.title(propin.title);
                markerOptions.position(propin.location);
                // A null or empty snippet is replaced by a single space.
                if (propin.snippet != null && !"".equalsIgnoreCase(propin.snippet)) {
                    markerOptions.snippet(propin.snippet);
                } else {
                    markerOptions.snippet(" ");
                }

                // Hidden until updateGroupVisibility applies the saved group's visibility
                // preference.
                markerOptions.visible(false);

                BitmapDescriptor pinIcon;
                // The icon cache is keyed by iconResId, which for saved pins holds the tint color
                // from getCategoryColor(-1L), so pins of one color share one descriptor. The blank
                // pin is recycled once the descriptor exists; the composed bitmap backs it and is kept.
                if (this.iconCache.indexOfKey(propin.iconResId) >= 0) {
                    pinIcon = this.iconCache.get(propin.iconResId);
                } else {
                    Bitmap blankPin = BitmapFactory.decodeResource(this.context.getResources(), Drawables.map_pin_blank);
                    Bitmap pinBitmap = createPinBitmap(blankPin, propin.iconResId, null, null);
                    pinIcon = BitmapDescriptorFactory.fromBitmap(pinBitmap);
                    this.iconCache.put(propin.iconResId, pinIcon);
                    blankPin.recycle();
                }

                markerOptions.icon(pinIcon);

                // On OutOfMemoryError the pin keeps its previous markerOptions value, null for a
                // freshly loaded pin, and the loop moves on; updateGroupVisibility skips pins with
                // a null marker.
                try {
                    propin.markerOptions = this.map.addMarker(markerOptions);
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "ProFestMapPinManager addMarker memory issue", e);
                    com.crashlytics.android.Crashlytics.log("ProFestMapPinManager addMarker memory issue");
                }
            }
        }
    }

    /**
     * Adds one hidden marker for each pin of every group in groupKeys, visible or not, sharing
     * icons through iconCache the same way showSavedPins does.
     */
    public void createMarkers() {
        List<ProPin> pins = this.collectPins(false);
        for (ProPin propin : pins) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.title(propin.title);
            markerOptions.position(propin.location);
            if (propin.snippet != null && !"".equalsIgnoreCase(propin.snippet)) {
                markerOptions.snippet(propin.snippet);
            } else {
                markerOptions.snippet(" ");
            }

            markerOptions.visible(false);

            BitmapDescriptor pinIcon;
            if (this.iconCache.indexOfKey(propin.iconResId) >= 0) {
                pinIcon = this.iconCache.get(propin.iconResId);
            } else {
                Bitmap blankPin = BitmapFactory.decodeResource(this.context.getResources(), Drawables.map_pin_blank);
                Bitmap pinBitmap = createPinBitmap(blankPin, propin.iconResId, null, null);
                pinIcon = BitmapDescriptorFactory.fromBitmap(pinBitmap);
                this.iconCache.put(propin.iconResId, pinIcon);
                blankPin.recycle();
            }

            markerOptions.icon(pinIcon);

            try {
                propin.markerOptions = this.map.addMarker(markerOptions);
            } catch (OutOfMemoryError e) {
                Log.e(TAG, "ProFestMapPinManager addMarker memory issue", e);
                com.crashlytics.android.Crashlytics.log("ProFestMapPinManager addMarker memory issue");
            }
        }
    }

    /**
     * Rebuilds cluster markers from the pins of visible groups, then reapplies every group's
     * visibility so that pins flagged clustered are hidden. With grouping disabled, only the
     * visibility pass runs.
     */
    public final void clusterPins() {
        if (this.mapConfig.pinGroupingEnabled) {
            final List<ProPin> pins = this.collectPins(true);
            // Flags are cleared first so a pin clustered in an earlier pass shows again unless
            // this pass clusters it.
            for (final ProPin pin : pins) {
                pin.clustered = false;
            }

            // Cluster pins from the previous pass get markerOptions.remove() here. clusteredPins is
            // replaced just below, and after that they can no longer be reached.
            if (this.clusteredPins != null && this.clusteredPins.size() > 0) {
                for (ProPin clusteredPin : this.clusteredPins) {
                    clusteredPin.markerOptions.remove();
                }
            }

            this.clusters = new ArrayList<ProPinNode.ProPinCluster>();
            this.clusteredPins = new ArrayList<ProPin>();

            // Both zoom values are truncated to ints, and clustering runs only when the camera
            // zoom is at least two below the map's maximum. With a maximum of 21, zoom 21 or 20
            // skips it and zoom 19 clusters.
            int currentZoom = (int) this.map.getMaxZoomLevel();
            int previousZoom = (int) this.map.getCameraPosition().zoom;
            if (currentZoom != previousZoom && --currentZoom != previousZoom) {
                ProPinNode root = null;
                for (ProPin pin : pins) {
                    // Pins without a model, Stage pins, the owner's pin and pins whose type has
                    // isAlwaysVisible set never enter the tree and stay unclustered.
                    if (pin.model == null ||
                        pin.model instanceof Stage ||
                        pin.model.getId() == this.ownerTypeId ||
                        isHiddenPin(pin)) {

                        pin.clustered = false;
                        continue;
                    }

                    // The first eligible pin becomes the tree root and fixes the threshold from
                    // the camera's integer zoom; each later pin is inserted with the root's
                    // threshold.
                    if (root == null) {
                        // Clustering distance for the current zoom level
                        double threshold = 0;
                        // A zoom outside 0 to 21 matches no case and leaves the threshold at 0.
                        switch ((int) this.map.getCameraPosition().zoom) {
                        case 0:
                            threshold = 71.1244936832;
                            break;
                        case 1:
                            threshold = 30.1244936832;
                            break;
                        case 2:
                            threshold = 15.1244936832;
                            break;
                        case 3:
                            threshold = 6.1244936832;
                            break;
                        case 4:
                            threshold = 3.1244936832;
                            break;
                        case 5:
                            threshold = 1.5622468416;
                            break;
                        case 6:
                            threshold = 0.7811234208;
                            break;
                        case 7:
                            threshold = 0.3905617104;
                            break;
                        case 8:
                            threshold = 0.0976404276;
                            break;
                        case 9:
                            threshold = 0.054244682;
                            break;
                        case 10:
                            threshold = 0.024277424;
                            break;
                        case 11:
                            threshold = 0.011779509;
                            break;
                        case 12:
                            threshold = 0.0064135189;
                            break;
                        case 13:
                            threshold = 0.0032026242;
                            break;
                        case 14:
                            threshold = 0.0016118438;
                            break;
                        case 15:
                            threshold = 0.0010195181;
                            break;
                        case 16:
                            threshold = 0.00050975906;
                            break;
                        case 17:
                            threshold = 0.00025487953;
                            break;
                        case 18:
                            threshold = 0.00012743977;
                            break;
                        case 19:
                            threshold = 0.000063719885;
                            break;
                        case 20:
                            threshold = 0.0000318599425;
                            break;
                        case 21:
                            threshold = 0.00001592997125;
                            break;
                        }
                        root = new ProPinNode(pin, threshold);
                    } else {
                        root.insert(pin, root.threshold);
                    }
                }

                // root stays null when no pin qualified, and clusters then stays empty.
                if (root != null) {
                    ProPinNode.collectClusters(this.clusters, pins, root);
                }

                // Each cluster becomes a synthetic ProPin whose model is the cluster itself and
                // whose location is its node pin's. A node with 4 pins gets the snippet "4"
                // followed by the map_group_pins string.
                for (ProPinNode.ProPinCluster cluster : this.clusters) {
                    final ProPinNode node = cluster.node;
                    final ProPin clusterPin = new ProPin();
                    clusterPin.title = null;
                    clusterPin.model = cluster;
                    clusterPin.snippet = String.valueOf(node.clusteredPins.size()) + " " + this.context.getString(StringIds.map_group_pins);
                    clusterPin.location = node.pin.location;
                    // iconResId holds a color here, the grouped-pin color from app preferences,
                    // used as the tint in createPinBitmap.
                    clusterPin.iconResId = PreferencesManager.getAppPreferences().getGroupedPinColor();

                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.title(clusterPin.title);
                    markerOptions.position(clusterPin.location);
                    markerOptions.snippet(clusterPin.snippet);

                    // Clusters of equal size share one cached icon, and the member count is drawn
                    // on it as text, e.g. "12" on a 12-pin cluster.
                    final String hashCode = "Grouped_" + node.clusteredPins.size();

                    BitmapDescriptor pinIcon;
                    if (this.iconCache.indexOfKey(new String(hashCode).hashCode()) >= 0) {
                        pinIcon = this.iconCache.get(new String(hashCode).hashCode());
                    } else {
                        Bitmap blankPin = BitmapFactory.decodeResource(this.context.getResources(), Drawables.parking_map_pin);
                        Bitmap clusterBitmap = createPinBitmap(blankPin, clusterPin.iconResId, null, String.valueOf(node.clusteredPins.size()));
                        pinIcon = BitmapDescriptorFactory.fromBitmap(clusterBitmap);
                        this.iconCache.put(new String(hashCode).hashCode(), pinIcon);
                        blankPin.recycle();
                    }

                    markerOptions.icon(pinIcon);

                    // Cluster markers stay visible. A cluster pin is added to clusteredPins only
                    // after its marker was created, so the next pass calls remove() only on real
                    // markers.
                    try {
                        clusterPin.markerOptions = this.map.addMarker(markerOptions);
                        this.clusteredPins.add(clusterPin);
                    } catch (OutOfMemoryError e) {
                        Log.e(TAG, "ProFestMapPinManager addMarker memory issue", e);
                        com.crashlytics.android.Crashlytics.log("ProFestMapPinManager addMarker memory issue");
                    }
                }
            }
        }
        // Runs whether or not grouping is enabled, so group preference changes take effect on
        // every call.
        if (this.groupKeys != null) {
            for (String group : this.groupKeys) {
                this.updateGroupVisibility(group);
            }
        }

    }

    /**
     * Returns true only for a POI whose MapPinType has isAlwaysVisible set, which keeps that pin
     * out of clusters. Any exception during the type lookup or cast yields false.
     */
    private static boolean isHiddenPin(final ProPin pin) {
        if (pin.model instanceof POI) {
            final POI poi = (POI)pin.model;
            final Long pinTypeId = poi.typeId;
            try {
                final MapPinType pinType = (MapPinType)ModelManager.getInstance().getModel(Model.ModelType.MAP_PIN_TYPE, pinTypeId, true);
                if (pinType.isAlwaysVisible) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Reads the group's visibility preference and applies it only to markers whose state differs.
     * In ordinary groups a clustered pin is hidden even when its group is visible. A pin whose
     * model id equals ownerTypeId is shown if hidden and is never hidden.
     */
    public final void updateGroupVisibility(final String group) {
        final boolean visible = this.isGroupVisible(group);
        if (SAVED_GROUP_KEY.equalsIgnoreCase(group)) {
            for (ProPin savedPin : this.savedPins) {
                Marker savedMarker = savedPin.markerOptions;
                if (savedMarker != null) {
                    if (savedMarker.isVisible() != visible) {
                        savedMarker.setVisible(visible);
                    }
                }
            }
        } else {
            // The group must have an entry in pinsByGroup, since its list is iterated without a
            // null check.
            for (ProPin pin : this.pinsByGroup.get(group)) {
                Marker pinMarker = pin.markerOptions;

                final boolean groupVisibility = pin.clustered ? false : visible;
                if (pinMarker != null &&
                    !(pinMarker.isVisible() == groupVisibility) &&
                    pin.model.getId() != this.ownerTypeId) {
                    pinMarker.setVisible(pin.clustered ? false : visible);
                } else if (pinMarker != null && pin.model.getId() == this.ownerTypeId && !pinMarker.isVisible()) {
                    pinMarker.setVisible(true);
                }
            }
        }
    }

    /**
     * With visible false, gathers the pins of every group in groupKeys; with true, only groups
     * whose visibility preference is on. Order follows groupKeys, and the saved group contributes
     * savedPins.
     */
    protected final ArrayList<ProPin> collectPins(boolean visible) {
        ArrayList<ProPin> ret = new ArrayList<ProPin>();
        if (this.groupKeys != null) {
            for (String groupKey : this.groupKeys) {
                if (!visible || (visible && this.isGroupVisible(groupKey))) {
                    if (SAVED_GROUP_KEY.equals(groupKey)) {
                        ret.addAll(this.savedPins);
                    } else {
                        if (this.pinsByGroup != null) {
                            // ArrayList.addAll throws NullPointerException for a key with no list
                            // in pinsByGroup; catching it skips that group and still collects the
                            // rest.
                            try {
                                ret.addAll(this.pinsByGroup.get(groupKey));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * With clearOnAdd set, earlier saved pins are removed first, so only the new one remains. The
     * marker goes on the map argument and is visible at once. Every saved pin is then written
     * again at its list index, so adding a third pin writes indexes 0, 1 and 2.
     */
    public final void addSavedPin(String notes, LatLng location, GoogleMap map) {
        if (this.clearOnAdd) {
            this.clearSavedPins();
        }

        ProPin thisPin = new ProPin();
        // The saved-pin color from getCategoryColor(-1L) is both the tint and the icon cache key.
        thisPin.iconResId = this.getCategoryColor(-1L);
        thisPin.location = location;
        thisPin.model = null;
        thisPin.snippet = notes;

        BitmapDescriptor pinIcon;
        if (this.iconCache.indexOfKey(thisPin.iconResId) >= 0) {
            pinIcon = this.iconCache.get(thisPin.iconResId);
        } else {
            Bitmap blankPin = BitmapFactory.decodeResource(this.context.getResources(), Drawables.map_pin_blank);
            Bitmap pinBitmap = createPinBitmap(blankPin, thisPin.iconResId, null, null);
            pinIcon = BitmapDescriptorFactory.fromBitmap(pinBitmap);
            this.iconCache.put(thisPin.iconResId, pinIcon);
            blankPin.recycle();
        }

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.title(thisPin.title);
        markerOptions.position(thisPin.location);
        markerOptions.snippet(thisPin.snippet);
        markerOptions.icon(pinIcon);

        thisPin.markerOptions = map.addMarker(markerOptions);
        this.savedPins.add(thisPin);

        int index = 0;
        for (ProPin p : this.savedPins) {
            PreferencesManager.getMapPreferences().saveSavedPin(this.mapConfig.saveKey, index, p);
            index++;
        }
    }

    /**
     * Deletes the stored entry at each pin's list index and removes its marker, then starts a new
     * empty list. Each saved pin must have a marker, since remove() is called on every one.
     */
    public final void clearSavedPins() {
        for (ProPin pin : this.savedPins) {
            PreferencesManager.getMapPreferences().removeSavedPin(this.mapConfig.saveKey, this.savedPins.indexOf(pin));
            pin.markerOptions.remove();
        }

        this.savedPins = new ArrayList<ProPin>();
    }

    /**
     * updatePin must already be in savedPins: otherwise indexOf returns -1 and get(-1) throws.
     * Only the snippet is copied onto the listed pin, while the whole updatePin is written to
     * preferences at that index.
     */
    public final void updateSavedPin(Marker marker, ProPin updatePin) {
        int savedIndex = this.savedPins.indexOf(updatePin);
        ProPin savedPin = this.savedPins.get(savedIndex);
        savedPin.snippet = updatePin.snippet;

        PreferencesManager.getMapPreferences().saveSavedPin(this.mapConfig.saveKey, savedIndex, updatePin);

        // Hiding, updating and reopening the info window makes an open window show the new
        // snippet.
        marker.hideInfoWindow();

        marker.setSnippet(updatePin.snippet);
        marker.showInfoWindow();
    }

    /**
     * The marker is removed from the map even when pinToRemove is not in savedPins; preferences
     * and the list change only when it is found.
     */
    public final void removeSavedPin(Marker marker, ProPin pinToRemove) {
        marker.setVisible(false);
        marker.remove();

        if (this.savedPins.indexOf(pinToRemove) != -1) {
            PreferencesManager.getMapPreferences().removeSavedPin(this.mapConfig.saveKey, this.savedPins.indexOf(pinToRemove));
            this.savedPins.remove(pinToRemove);
            // The pins after it are written again one index lower, as addSavedPin writes them, so
            // the stored indexes stay contiguous for the load loop in showSavedPins.
            int index = 0;
            for (ProPin p : this.savedPins) {
                PreferencesManager.getMapPreferences().saveSavedPin(this.mapConfig.saveKey, index, p);
                index++;
            }
            // Deletes the last slot, which is now unused: with saved pins at 0, 1 and 2, removing
            // the one at 1 rewrites 0 and 1 and then removes 2.
            PreferencesManager.getMapPreferences().removeSavedPin(this.mapConfig.saveKey, index);
        }

        this.updateGroupVisibility(SAVED_GROUP_KEY);
    }

    /**
     * Finds the marker by the POI's type and id; when there is none, only an error is logged and
     * the camera stays put.
     */
    public final void focusOnPoi(POI poi, GoogleMap googleMap) {
        final Marker marker = findMarkerForModel(poi);
        if (marker != null) {
            // The camera moves to the marker at zoom 15. marker.showInfoWindow() runs from the callback's onFinish(),
            // and also right away when the camera target already matches.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    marker.showInfoWindow();
                }

                @Override
                public void onCancel() {
                }
            });
            showInfoIfAtTarget(marker, googleMap);
        } else {
            Log.e(TAG, "Marker is null...");
        }
    }

    /**
     * Same flow as focusOnPoi, for the marker of a Stage model.
     */
    public final void focusOnGroup(Stage stage, GoogleMap googleMap) {
        final Marker marker = this.findMarkerForModel(stage);
        if (marker != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    marker.showInfoWindow();
                }

                @Override
                public void onCancel() {
                }
            });
            showInfoIfAtTarget(marker, googleMap);
        } else {
            Log.e(TAG, "Marker is null...");
        }
    }

    /**
     * Compares marker and camera target after rounding each coordinate to three decimals, so
     * 12.34567 and 12.3459 both become 12.346 and count as equal.
     */
    public static void showInfoIfAtTarget(final Marker marker, final GoogleMap googleMap) {
        final LatLng markerPosition = marker.getPosition();
        final LatLng mapPosition = googleMap.getCameraPosition().target;
        final boolean atTarget = roundCoordinate(markerPosition.latitude) == roundCoordinate(mapPosition.latitude) &&
                                 roundCoordinate(markerPosition.longitude) == roundCoordinate(mapPosition.longitude);
        if (atTarget) {
            marker.showInfoWindow();
        }
    }

    private static double roundCoordinate(double coordinate) {
        // Locale.US fixes a dot as the decimal separator, so Double.valueOf can parse the
        // formatted text; DecimalFormat rounds half-even by default.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.US);
        DecimalFormat df = new DecimalFormat("#.###", symbols);
        return Double.valueOf(df.format(coordinate));
    }

    /**
     * The key is the map configuration id followed by the group name, so each map keeps its own
     * setting per group.
     */
    public final boolean isGroupVisible(String groupName) {
        return PreferencesManager.getMapPreferences().getBoolean(this.mapConfig.getId() + groupName);
    }

    public final void setGroupVisible(String groupName, boolean visible) {
        PreferencesManager.getMapPreferences().putBoolean(this.mapConfig.getId() + groupName, visible);
    }

    /**
     * Matches on getTitle() and getPosition() equality, trying group pins, then cluster pins, then saved pins. The
     * first match wins.
     */
    public final ProPin findPin(Marker marker) {
        // Each collected pin must have a marker, since getTitle is called on it without a null
        // check.
        for (ProPin ppPin : this.collectPins(false)) {
            Marker markerOptions = ppPin.markerOptions;
            if (android.text.TextUtils.equals(marker.getTitle(), markerOptions.getTitle()) &&
                marker.getPosition().equals(markerOptions.getPosition())) {
                return ppPin;
            }
        }

        // TextUtils.equals treats two null titles as equal, so cluster pins, whose titles are
        // null, match on position alone.
        for (ProPin pin : this.clusteredPins != null ? this.clusteredPins : new ArrayList<ProPin>()) {
            Marker markerOptions = pin.markerOptions;
            if (android.text.TextUtils.equals(marker.getTitle(), markerOptions.getTitle()) &&
                marker.getPosition().equals(markerOptions.getPosition())) {
                return pin;
            }
        }

        for (ProPin pin : this.savedPins) {
            Marker markerOptions = pin.markerOptions;
            if (android.text.TextUtils.equals(marker.getTitle(), markerOptions.getTitle()) &&
                marker.getPosition().equals(markerOptions.getPosition())) {
                return pin;
            }
        }

        return null;
    }

    /**
     * Returns the marker of the first pin whose model has the same type and id as model, searching
     * group pins, then cluster pins, then saved pins; null when none matches.
     */
    public final Marker findMarkerForModel(Model model) {
        // Saved pins have no model
        for (ProPin pin : this.collectPins(false)) {
            Model existingModel = pin.model;
            if (existingModel != null && existingModel.getType() == model.getType() && existingModel.getId() == model.getId()) {
                return pin.markerOptions;
            }
        }

        // Cluster pins hold a ProPinCluster as their model, so only a model of that type can match
        // here.
        for (ProPin pin : this.clusteredPins != null ? this.clusteredPins : new ArrayList<ProPin>()) {
            Model existingModel = pin.model;
            if (existingModel != null && existingModel.getType() == model.getType() && existingModel.getId() == model.getId()) {
                return pin.markerOptions;
            }
        }

        for (ProPin pin : this.savedPins) {
            Model existingModel = pin.model;
            if (existingModel != null && existingModel.getType() == model.getType() && existingModel.getId() == model.getId()) {
                return pin.markerOptions;
            }
        }

        return null;
    }

    /**
     * Special ids map to fixed colors: 0 to white, -1 to the saved-pin color, -2 to the current
     * pin color from app preferences. Any other id uses the category's hex color, and a missing
     * category, null color or unparsable value falls back to white.
     */
    protected final int getCategoryColor(long categoryId) {
        int color;

        if (categoryId == 0L) {
            color = this.context.getResources().getColor(AppColors.white);
        } else if (categoryId == -1L) {
            color = this.context.getResources().getColor(AppColors.map_color_saved);
        } else if (categoryId == -2L) {
            color = PreferencesManager.getAppPreferences().getCurrentPinColor();
        } else {
            try {
                CategoryModel category = (CategoryModel) ModelManager.getInstance().getModel(Model.ModelType.MAP_PIN_CATEGORY, categoryId, true);
                String colorStr = category.color;

                // A bare hex value gets the "#" that Color.parseColor needs, so "FF8800" becomes
                // "#FF8800".
                if (!colorStr.startsWith("#")) {
                    colorStr = "#" + colorStr;
                }

                color = Color.parseColor(colorStr);
            } catch (Exception e) {
                String.format("Could not find PinColor based on MapPinCategory: %d", categoryId);
                color = this.context.getResources().getColor(AppColors.white);
            }
        }

        return color;
    }

    /**
     * Uses the pin type's markerImageColor. If that lookup or parse fails, it uses the color of
     * the type's first category from the active database, or white through getCategoryColor(0)
     * when the type has no category.
     */
    protected final int getTypeColor(long pinTypeId) {
        int color;

        try {
            MapPinType pinType = (MapPinType)ModelManager.getInstance().getModel(Model.ModelType.MAP_PIN_TYPE, pinTypeId, true);
            String colorStr = pinType.markerImageColor;

            if (!colorStr.startsWith("#")) {
                colorStr = "#" + colorStr;
            }

            color = Color.parseColor(colorStr);
        } catch (Exception ex) {
            String.format("Could not find PinColor based on MapPinType: %d", pinTypeId);
            Database databaseProvider = DatabaseProvider.getActiveDatabase();
            List<Long> categoryIds = EventQueries.getCategoryIdsForPinType(databaseProvider, pinTypeId);
            long categoryId = 0;
            if (categoryIds != null && categoryIds.size() > 0) {
                categoryId = categoryIds.get(0);
            }

            color = this.getCategoryColor(categoryId);
        }

        return color;
    }

    /**
     * Draws onto a new ARGB_8888 bitmap sized like the base, or like the icon when there is no
     * base: first the tinted base, then the untinted icon on top, then centered white text. Throws
     * when both bitmaps are null, and text needs a non-null base because its size comes from the
     * base width.
     */
    public static Bitmap createPinBitmap(Bitmap baseBitmap, int tintColor, Bitmap iconBitmap, String text) {
        Bitmap result;
        if (baseBitmap != null) {
            result = Bitmap.createBitmap(baseBitmap.getWidth(), baseBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else if (iconBitmap != null) {
            result = Bitmap.createBitmap(iconBitmap.getWidth(), iconBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            throw new IllegalStateException("pinBitmap or iconBitmap must be non-null");
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        if (baseBitmap != null && !baseBitmap.isRecycled()) {
            // MULTIPLY keeps the base's alpha and scales each channel by the tint. A tint of -1,
            // which is opaque white as an ARGB int, draws the base unfiltered.
            if (tintColor != -1) {
                paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.MULTIPLY));
            } else {
                paint.setColorFilter(null);
            }

            canvas.drawBitmap(baseBitmap, 0, 0, paint);
        }

        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            paint.setColorFilter(null);
            canvas.drawBitmap(iconBitmap, 0, 0, paint);
        }

        if (text != null && !"".equalsIgnoreCase(text)) {
            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Longer text gets a smaller size: on a 60-pixel-wide base, "123" is drawn at about 23
            // and "12" at 30.
            if (text.length() > 2) {
                textPaint.setTextSize((float) baseBitmap.getWidth() / 2.6f);
            } else {
                textPaint.setTextSize((float) baseBitmap.getWidth() / 2);
            }
            textPaint.setStrokeWidth(3.0f);
            textPaint.setColor(Color.WHITE);

            int xPos = canvas.getWidth() / 2;
            // ascent is negative, so subtracting half of descent plus ascent centers the glyphs on
            // a line at height / 2.45, above the middle; on a 98-pixel-high canvas that line is at
            // 40.
            int yPos = (int) ((canvas.getHeight() / 2.45) - ((textPaint.descent() + textPaint.ascent()) / 2));

            canvas.drawText(text, xPos, yPos, textPaint);
        }

        return result;
    }

    /**
     * Holds a group tag plus its pins' tags. Two groups are equal when their tag texts match
     * ignoring case; comparison with any other object falls back to identity.
     */
    public static final class PinGroup {
        public PinTag tag;
        public List<PinTag> pins;

        public PinGroup(String name) {
            this.tag = new PinTag(name);
            this.pins = new ArrayList<PinTag>();
        }

        public PinGroup(String name, int pinIconRes) {
            this.tag = new PinTag(name, pinIconRes);
            this.pins = new ArrayList<PinTag>();
        }

        @Override
        public final boolean equals(Object o) {
            if (o instanceof PinGroup) {
                return this.tag.text.equalsIgnoreCase(((PinGroup)o).tag.text);
            }
            return super.equals(o);
        }

        public final void add(PinTag pinTag) {
            this.pins.add(pinTag);
        }

        public final boolean hasPins() {
            return this.pins != null && this.pins.size() > 0;
        }
    }

    /**
     * id holds the pinIconRes argument, or -1 when none is given; showSavedPins passes a color
     * through it. The constructors differ only in which of name, view and id they set.
     */
    public static final class PinTag {
        public String text;
        public int id;
        public View view;

        public PinTag() {
            this(null, null, -1);
        }

        public PinTag(String name) {
            this(name, null, -1);
        }

        public PinTag(String name, View view) {
            this(name, view, -1);
        }

        public PinTag(String name, int pinIconRes) {
            this(name, null, pinIconRes);
        }

        private PinTag(String name, View view, int pinIconRes) {
            this.text = name;
            this.id = pinIconRes;
            this.view = view;
        }
    }

}
