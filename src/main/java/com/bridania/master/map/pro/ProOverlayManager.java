/*
 * Shows custom map imagery on a GoogleMap as two layers: a tile overlay served by FileTileProvider
 * and an optional ground overlay image read from a file, with the zoom level deciding which one is
 * visible. refreshOverlays reloads the configuration, scans the tiles folder for the lowest and
 * highest numeric zoom directories, and rebuilds both overlays. It then calls updateMode and
 * applyMode. updateMode compares the zoom with minZoom, and applyMode changes visibility only when
 * the mode differs from the previous one. SavedState packs the mode pair, zoom range, flags and
 * configuration into a Parcel in a fixed field order.
 */
package com.bridania.master.map.pro;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.bridania.master.map.MapConfiguration;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.io.File;
import java.io.FileFilter;

public class ProOverlayManager {

    private final static String logTag = ProOverlayManager.class.getSimpleName();

    private Context context;
    private AssetManager assets;
    private TileOverlay tileOverlay;
    private GroundOverlay groundOverlay;
    /**
     * applyMode compares previousMode with currentMode to decide whether any visibility must
     * change.
     */
    private MODE previousMode;
    private MODE currentMode;
    private MapConfiguration config;
    private GoogleMap googleMap;
    /**
     * Stays 0 until findZoomLevels finds numeric directories, and becomes -1 if the tiles folder
     * lists no zoom directories.
     */
    private int minZoom;
    private int maxZoom;

    public ProOverlayManager(Context context, AssetManager assets, MapConfiguration config, GoogleMap googleMap) {

        this.context = context;
        this.assets = assets;
        this.config = config;
        this.googleMap = googleMap;

    }

    public final void refreshOverlays(float zoom) {

        // Runs before the ground overlay path, hasUpdate and bounds are read below, so they
        // reflect the reloaded state.
        config.reloadUpdate();

        // Resetting both to None means updateMode leaves previousMode at None and currentMode at
        // Tile or Ground, so applyMode cannot return early and the newly added overlays get their
        // visibility set.
        currentMode = MODE.None;
        previousMode = MODE.None;

        File groundOverlayFile = new File(config.getGroundOverlayPath(context));
        boolean hasGroundOverlay = groundOverlayFile.exists();
        Log.e(logTag, "hasGroundOverlay:" + hasGroundOverlay);

        // Must run before updateMode, which reads minZoom.
        findZoomLevels();

        try {
            // The old tile overlay is cleared and removed first so the map holds only one tile
            // layer after the refresh.
            if (tileOverlay != null) {
                tileOverlay.clearTileCache();
                tileOverlay.remove();
                tileOverlay = null;
            }

            TileOverlayOptions tileOverlayOptions = new TileOverlayOptions();
            FileTileProvider tileProvider = new FileTileProvider(context, assets, config);
            tileOverlayOptions.tileProvider(tileProvider);
            tileOverlay = googleMap.addTileOverlay(tileOverlayOptions);
        } catch (OutOfMemoryError e) {
            Log.e(logTag, "addTileOverlay memory issue", e);
        }


        // When the file is missing, this block is skipped and any earlier groundOverlay is left as
        // it was.
        if (hasGroundOverlay) {
            try {
                if (groundOverlay != null) {
                    groundOverlay.remove();
                    groundOverlay = null;
                }

                GroundOverlay o;
                {
                    GoogleMap playGoogleMap = googleMap;

                    GroundOverlayOptions groundOverlayOptions;
                    {
                        groundOverlayOptions = new GroundOverlayOptions();
                        groundOverlayOptions.image(BitmapDescriptorFactory.fromPath(config.getGroundOverlayPath(context)));

                        LatLngBounds latLngBounds;
                        // Bounds come from the update coordinates when the configuration reports
                        // an update, and otherwise from the base coordinates. A southwest latitude
                        // above the northeast latitude makes LatLngBounds throw, which the general
                        // catch below handles.
                        if (config.hasUpdate()) {
                            latLngBounds = new LatLngBounds(new LatLng(config.updateSwLat, config.updateSwLon), new LatLng(config.updateNeLat, config.updateNeLon));
                        } else {
                            latLngBounds = new LatLngBounds(new LatLng(config.swLat, config.swLon), new LatLng(config.neLat, config.neLon));
                        }
                        groundOverlayOptions.positionFromBounds(latLngBounds);
                    }

                    o = playGoogleMap.addGroundOverlay(groundOverlayOptions);
                }

                groundOverlay = o;
            } catch (OutOfMemoryError e) {
                Log.e(logTag, "addGroundOverlay memory issue", e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        updateMode(zoom);
        applyMode();
    }

    private void findZoomLevels()
    {
        // The map directory and tilesFolder are joined with no separator added between them.
        File tileDirectory = new File(config.getMapDirectory(context) + config.tilesFolder);
        new StringBuilder("Map directory: ").append(config.getMapDirectory(context)).append(config.tilesFolder);
        if (tileDirectory.exists()) {
            // Accepts only directories whose names parse as integers, such as "12", and rejects
            // names such as "tmp" as well as plain files.
            File[] zoomDirectories = tileDirectory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                    if (file.isDirectory()) {
                        try {
                            Integer.valueOf(file.getName());
                            new StringBuilder("Zoom Directory Found: ").append(file.getName());
                            return true;
                        } catch (NumberFormatException e) {
                            new StringBuilder("Non-Zoom Directory Found: ").append(file.getName());
                            return false;
                        }
                    }

                    return false;
                }
            });

            if (zoomDirectories != null) {

                // -1 marks "nothing seen yet", so the first directory sets both bounds. For
                // directories 14, 10 and 16 this gives min 10 and max 16. With no matching
                // directories both stay -1, and any zoom then selects TileOverlay.
                maxZoom = -1;
                minZoom = -1;

                for (File zoomDirectory : zoomDirectories) {
                    // This parse cannot fail, because the filter kept only names that
                    // Integer.valueOf accepted.
                    int zoomLevel = Integer.valueOf(zoomDirectory.getName());

                    if (minZoom == -1 || maxZoom == -1) {
                        minZoom = zoomLevel;
                        maxZoom = zoomLevel;
                    }

                    if (zoomLevel < minZoom) {
                        minZoom = zoomLevel;
                    }

                    if (zoomLevel > maxZoom) {
                        maxZoom = zoomLevel;
                    }
                }

                new StringBuilder("Min tile zoom: ").append(minZoom);
                new StringBuilder("Max tile zoom: ").append(maxZoom);
            } else {
                // listFiles returns null on an I/O error, in which case the earlier zoom range is
                // kept.
                Log.e(logTag, "Zoom directories seem to no exist!");
            }
        }
    }

    // Below the lowest tile zoom level only the ground overlay is shown
    final void updateMode(float zoom) {
        // The old mode is kept so applyMode can tell whether anything changed. With minZoom 10, a
        // zoom of 9.5 gives GroundOverlay and 10.0 gives TileOverlay.
        previousMode = currentMode;

        if (zoom < minZoom) {
            currentMode = MODE.GroundOverlay;
        } else {
            currentMode = MODE.TileOverlay;
        }
    }

    final void applyMode() {
        // Repeated calls within the same mode leave the overlays untouched.
        if (currentMode == previousMode) {
            return;
        }

        if (googleMap == null) {
            Log.e(logTag, "GoogleMap is somehow null");
            return;
        }

        // Each branch changes visibility only when it differs from the target and skips overlays
        // that are null. The default branch, which covers Hybrid and None, hides both overlays.
        switch (currentMode) {
            case TileOverlay:
                if (tileOverlay != null && !tileOverlay.isVisible()) {
                    tileOverlay.setVisible(true);
                }

                if (groundOverlay != null && groundOverlay.isVisible()) {
                    groundOverlay.setVisible(false);
                }

                break;
            case GroundOverlay:
                if (tileOverlay != null && tileOverlay.isVisible()) {
                    tileOverlay.setVisible(false);
                }

                if (groundOverlay != null && !groundOverlay.isVisible()) {
                    groundOverlay.setVisible(true);
                }

                break;
            default:
                if (tileOverlay != null && tileOverlay.isVisible()) {
                    tileOverlay.setVisible(false);
                }

                if (groundOverlay != null && groundOverlay.isVisible()) {
                    groundOverlay.setVisible(false);
                }
                break;
        }    }

    /**
     * SavedState stores these constants by ordinal, so reordering them changes how saved parcels
     * decode.
     */
    public enum MODE {
        TileOverlay,
        GroundOverlay,
        Hybrid,
        None
    }

    /**
     * A Parcelable snapshot of overlay state whose constructor and writeToParcel must keep the
     * same field order.
     */
    public static class SavedState implements Parcelable {

        private MODE previousMode;
        private MODE currentMode;
        private boolean hasGroundOverlay;
        private int minZoom;
        private int maxZoom;
        private boolean groundVisible;
        private MapConfiguration config;

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel parcel) {
                return new SavedState(parcel);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel parcel) {
            // Reads fields in exactly the order writeToParcel writes them, and each mode ordinal
            // indexes MODE.values().
            this.previousMode = MODE.values()[parcel.readInt()];
            this.currentMode = MODE.values()[parcel.readInt()];
            // Booleans travel as ints, where 1 means true and any other value means false.
            this.hasGroundOverlay = (parcel.readInt() == 1);
            this.minZoom = parcel.readInt();
            this.maxZoom = parcel.readInt();
            this.groundVisible = (parcel.readInt() == 1);
            // Reading the nested configuration with MapConfiguration's class loader lets the
            // Parcel find its Creator.
            this.config = parcel.readParcelable(MapConfiguration.class.getClassLoader());
        }

        @Override
        public int describeContents() {
            // Returns 0 because no file descriptors are written into the parcel.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            // A null mode here would throw when ordinal() is called, so both modes must be set
            // before the state is written.
            parcel.writeInt(previousMode.ordinal());
            parcel.writeInt(currentMode.ordinal());
            parcel.writeInt(hasGroundOverlay ? 1 : 0);
            parcel.writeInt(this.minZoom);
            parcel.writeInt(this.maxZoom);
            parcel.writeInt(groundVisible ? 1 : 0);
            // The configuration is written last, as a nested Parcelable, matching the last read in
            // the private constructor.
            parcel.writeParcelable(config, i);
        }
    }
}
