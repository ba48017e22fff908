/*
 * Hosts a Google map in a child SupportMapFragment and leaves pins, overlays, the tutorial and
 * default camera values to subclasses through abstract hooks. onCreate reads the model type, model
 * id and map configuration from the arguments. onActivityCreated adds the map fragment, centred on
 * the referenced Stage or POI when one loads. Once the map arrives, the same method creates the
 * pin and overlay managers, registers this fragment as listener, applies map preferences and asks
 * for location permission. refreshMapData runs a PinRefreshTask that loads pins in the background
 * and then draws, clusters and notifies subclasses on the UI thread. Taps on the map or on info
 * windows create, edit or open pins.
 */
package com.bridania.master.map.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseProvider;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.parking.detail.ParkingDetailActivity;
import com.bridania.master.map.pro.pin.BasePinManager;
import com.bridania.master.map.pro.pin.ProPin;
import com.bridania.master.map.pro.pin.ProPinNode;
import com.bridania.master.model.EventQueries;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelManager;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.retail.poi.POIActivity;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.util.ApplicationUtils;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.PermissionUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * The hosting activity must implement MapConfigListener, because onAttach casts it directly, while
 * the ViewProvider is obtained through getCallback.
 */
public abstract class ProRootMapFragment extends BaseFragment implements GoogleMap.OnCameraChangeListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMapLoadedCallback {

    /**
     * Tutorial overlay view; when the layout has no overlay_container it is null and
     * showOverlayContainer does nothing.
     */
    private View overlayContainer;

    protected View rootView;
    protected SupportMapFragment mapFragment;
    /**
     * Latest pin loading task; refreshMapData cancels it while it runs and replaces it once it has
     * finished or been cancelled.
     */
    private PinRefreshTask pinRefreshTask;
    /**
     * Null until getMapAsync delivers the map; refreshMapData does nothing while it is null.
     */
    public GoogleMap map;
    public BasePinManager pinManager;
    ProOverlayManager overlayManager;

    protected ViewProvider viewProvider;
    protected String modelType;
    protected long modelId;
	protected MapConfiguration mapConfiguration;

	/**
	 * Integer part of the last camera zoom, or -1 before the first camera change, so the first
	 * change after creation never counts as a zoom change.
	 */
	private int zoomLevel;

	private MapConfigListener configListener;

	private static final String LOG_TAG = ProRootMapFragment.class.getSimpleName();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		viewProvider = getCallback(ViewProvider.class);
		// Throws ClassCastException if the activity does not implement MapConfigListener.
		configListener = (MapConfigListener)activity;
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Reset so onCameraChange skips onZoomChanged for the first camera position after
        // creation.
        zoomLevel = -1;
        this.modelType = BundleUtils.getOrDefault("ModelType", null, getArguments());
        // -1 marks an absent id, and loadModel then loads nothing.
        this.modelId = BundleUtils.getOrDefault("ModelId", Long.valueOf(-1L), getArguments()).longValue();
        // The configuration is later handed to configListener after a refreshing reload.
        this.mapConfiguration = (MapConfiguration) BundleUtils.getRequired("map_configuration", getArguments());

    }

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Markers left from a previous view are dropped before new ones are built.
		clearMarkers();

        overlayContainer = view.findViewById(AppResources.Id.overlay_container);
        if (isTutorialNeeded()) {
            showOverlayContainer();
        }
	}

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The tag joins the concrete subclass name and the app id, so after recreation the
        // existing map fragment is found again and no second one is added.
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(getClass().getSimpleName() + "_" + PreferencesManager.getGlobalPreferences().getAppId());
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();

	        GoogleMapOptions mapOptions = new GoogleMapOptions();
	        // The camera starts at the default centre, which is replaced by the stage or POI
	        // location when the arguments name one that loads.
	        Model model = loadModel();
	        LatLng location = getDefaultCenter();
	        if (model != null) {
		        if (model instanceof Stage) {
			        Stage stage = (Stage) model;
			        LatLng location2 = new LatLng(stage.latitude, stage.longitude);
			        StageAddress stageAddress = EventQueries.getStageAddress(DatabaseProvider.getActiveDatabase(), stage.getId());
			        // A stage stored at exactly 0,0 counts as having no position and falls back to
			        // its address coordinates when an address exists; for example, stage (0,0)
			        // with address (52.1, 4.3) opens at (52.1, 4.3).
			        if (stageAddress != null && stage.latitude == 0 && stage.longitude == 0) {
				        location2 = new LatLng(stageAddress.latitude, stageAddress.longitude);
			        }
			        location = location2;
		        } else if (model instanceof POI) {
			        POI poi = (POI) model;
			        location = new LatLng(poi.latitude, poi.longitude);
		        }
	        }
	        // The options reach the SupportMapFragment in its arguments under MapOptions, so the
	        // map opens at this camera when it is first created.
	        mapOptions.camera(CameraPosition.fromLatLngZoom(location, getDefaultZoom()));

            Bundle arguments = new Bundle();
            arguments.putParcelable("MapOptions", mapOptions);

            mapFragment.setArguments(arguments);

            FragmentTransaction addTransaction = getChildFragmentManager().beginTransaction();
            addTransaction.replace(AppResources.Id.map_fragment_holder, mapFragment, getClass().getSimpleName() + "_" + PreferencesManager.getGlobalPreferences().getAppId());
            addTransaction.commit();
        }

        // Map setup runs only while this instance has no map; a fragment that kept its map skips
        // it.
        if (map == null) {
	        // Setup shared by the ready path, and it must run after map is assigned; the managers
	        // are created lazily, so an existing pin or overlay manager is kept.
	        final MapReadyCallback readyCallback = new MapReadyCallback() {
                @Override
                public void onMapInitialized() {
                    if (map != null) {

                        if (pinManager == null) {
                            pinManager = createPinManager();
                        }

                        if (overlayManager == null) {
                            overlayManager = createOverlayManager();
                        }

	                    // Register this fragment as the map's listener for camera, info window and map clicks,
	                    // and for the map having loaded.
	                    map.setOnCameraChangeListener(ProRootMapFragment.this);
	                    map.setOnInfoWindowClickListener(ProRootMapFragment.this);
	                    map.setOnMapClickListener(ProRootMapFragment.this);
	                    map.setOnMapLoadedCallback(ProRootMapFragment.this);

                        if (PreferencesManager.getMapPreferences().isHybridMapEnabled()) {
                            map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        }

                        UiSettings uiSettings = map.getUiSettings();

                        boolean newTiltGesturesEnabled = PreferencesManager.getMapPreferences().getBoolean(AppResources.Bool.MP_TILT_GESTURE_ENABLED);
                        uiSettings.setTiltGesturesEnabled(newTiltGesturesEnabled);

                        boolean newRotateGesturesEnabled = PreferencesManager.getMapPreferences().getBoolean(AppResources.Bool.MP_ROTATE_GESTURE_ENABLED);
                        uiSettings.setRotateGesturesEnabled(newRotateGesturesEnabled);

                    }

		            // onMapConfigured is called even when map is still null here, because it sits
		            // outside the null check.
		            onMapConfigured();

                    // With permission, the my-location layer is toggled at once; otherwise request
                    // code 123 is matched in onRequestPermissionsResult, which toggles it after a
                    // grant.
                    if (PermissionUtils.hasLocationPermission(getActivity())) {
                        toggleMyLocation();
                    } else if (!PermissionUtils.hasLocationPermission(getActivity())) {
                        requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 123);
                    }
                }
            };
	        if (map == null) {
		        // map is assigned in onMapReady before the shared setup runs, because that setup
		        // reads it.
		        mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        map = googleMap;

                        readyCallback.onMapInitialized();
		            }
                });
            } else {
			    readyCallback.onMapInitialized();
		    }
	    }
    }

    @Override
    public void onDestroyView() {
        // Subclass markers are cleared before the view, and the map fragment with it, goes away.
        clearMarkers();
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	super.onCreateOptionsMenu(menu, inflater);
    	// Each item is inflated only when it is absent, so repeated menu creation does not
    	// duplicate it, and never when the disable_main_menu argument is true.
    	if (menu.findItem(AppResources.Id.menu_tutorial) == null && !getArguments().getBoolean("disable_main_menu")) {
    		inflater.inflate(AppResources.Menu2.map_tutorial_menu, menu);
    		menu.findItem(AppResources.Id.menu_tutorial);
    	}
	    // The clear-saved item appears only while the subclass reports saved pins.
	    if (hasSavedPins() && !getArguments().getBoolean("disable_main_menu") && menu.findItem(AppResources.Id.menu_clear_save) == null) {
		    inflater.inflate(AppResources.Menu2.map_menu_clear_saved, menu);
		    menu.findItem(AppResources.Id.menu_clear_save);
	    }
    }

    @Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	if (item.getItemId() == AppResources.Id.menu_tutorial) {
    		showOverlayContainer();
	    } else if (item.getItemId() == AppResources.Id.menu_clear_save) {
		    // Clearing goes through the pin manager that is created during map setup.
		    pinManager.clearSavedPins();
	    }

    	return super.onOptionsItemSelected(item);
    }

	/**
	 * Each call passes the negation of what isMyLocationEnabled() returns, so two calls leave the
	 * state unchanged.
	 */
	private void toggleMyLocation() {
		mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // setMyLocationEnabled needs location permission; both callers reach this point
                // only after the permission is held or granted.
                googleMap.setMyLocationEnabled(!googleMap.isMyLocationEnabled());
            }
        });
	}

	/**
	 * Returns a Stage or POI when the type string matches and the id is not -1, and null
	 * otherwise; a failed lookup is printed and also yields null.
	 */
	private Model loadModel() {
		Model model = null;
		if ("Stage".equals(this.modelType) && this.modelId != -1) {
			try {
				model = ModelManager.getInstance().getModel(Model.ModelType.STAGE, this.modelId, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("POI".equals(this.modelType) && this.modelId != -1) {
			try {
				model = ModelManager.getInstance().getModel(Model.ModelType.POI, this.modelId, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return model;
	}

	/**
	 * A tap on the overlay hides it and starts the subclass tutorial; this runs on view creation
	 * when isTutorialNeeded is true, and from the tutorial menu item.
	 */
	protected final void showOverlayContainer() {
        if (overlayContainer != null) {
            overlayContainer.setVisibility(View.VISIBLE);

            overlayContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (overlayContainer != null) {
                        overlayContainer.setVisibility(View.GONE);
                    }

                    showTutorial();
                }
            });
        }
    }

	protected abstract BasePinManager createPinManager();

	protected abstract ProOverlayManager createOverlayManager();

	protected abstract boolean hasSavedPins();

	protected abstract boolean isTutorialNeeded();

	protected abstract void showTutorial();

	/**
     * Called once the map is ready and its listeners are set up.
     */
	public abstract void onMapConfigured();
	protected abstract void onZoomChanged();

	protected abstract void onPinsRefreshed();

	/**
	 * Relies on onAttach having set viewProvider.
	 */
	public final View getOverlayView() {
		return viewProvider.getContentView();
    }

    @Override
    public final void onCameraChange(CameraPosition position) {
        // Zoom is truncated, so a move from 14.2 to 14.8 counts as no change, while a move from
        // 14.9 to 15.1 calls onZoomChanged.
        final int newZoom = (int)position.zoom;

        if (zoomLevel != -1 && zoomLevel != newZoom) {

            onZoomChanged();
        }

        zoomLevel = newZoom;

	    // The overlay manager gets the exact float zoom, not the truncated level.
	    if (overlayManager != null) {
		    ProOverlayManager proOverlayManager = overlayManager;
		    proOverlayManager.updateMode(position.zoom);
		    proOverlayManager.applyMode();
	    }
    }

	protected abstract boolean isCameraFixed();

	/**
	 * A pin without a model is a user-saved pin and opens an edit dialog instead of a detail
	 * screen. For a marker the pin manager does not know, findPin returns null and the dereference
	 * throws, which is logged and ends the click.
	 */
	@Override
    public void onInfoWindowClick(final Marker marker) {
        Model markerModel = null;
        try {
			if (pinManager.findPin(marker) == null) {
				new StringBuilder("findPin() for ").append(marker.getTitle()).append(" returns null");
			}
            markerModel = pinManager.findPin(marker).model;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error handling map onInfoWindowClicked, getMarkerModel failed.", e);
            return;
        }

        if (markerModel == null) {
			// Final copies let the dialog listeners use the same manager and pin after this method
			// returns.
			final BasePinManager pinManager2 = pinManager;
			final ProPin pin = pinManager2.findPin(marker);
			final Dialog dialog = new Dialog(getActivity());
            dialog.setContentView(AppResources.Layout.map_saved_pin_edit);
            dialog.setTitle(getString(AppResources.StringIds.map_edit_pin));

			final EditText textEdit = (EditText)dialog.findViewById(AppResources.Id.saved_pin_title_edit);
			// The edit field starts with the pin's snippet, which serves as the saved pin's title.
			textEdit.setText(pin.snippet);

			Button saveButton = (Button)dialog.findViewById(AppResources.Id.saved_pin_save);
			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String title = textEdit.getText().toString();

					// The snippet is changed on the pin object first, and the pin is then handed
					// with its marker to updateSavedPin.
					pin.snippet = title;

					pinManager2.updateSavedPin(marker, pin);

					dialog.cancel();
				}
			});

			Button deleteButton = (Button)dialog.findViewById(AppResources.Id.saved_pin_delete);
			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pinManager2.removeSavedPin(marker, pin);

					dialog.cancel();
				}
			});

            dialog.show();
        } else {

            // Model types other than these four are ignored.
            switch (markerModel.getType()) {
                case POI:
                    Intent poiIntent = new Intent(getActivity(), POIDetailActivity.class);
                    poiIntent.putExtra("poi_id", markerModel.getId());
                    startActivity(poiIntent);
                    break;
                case STAGE:
                    Intent stageIntent = new Intent(getActivity(), StageActivity.class);
                    stageIntent.putExtra("StageId", markerModel.getId());
                    startActivity(stageIntent);
                    break;
                case PRO_PIN_NODE:
                    // A PRO_PIN_NODE model is cast to a cluster, and its pin ids open a POI list.
                    ProPinNode.ProPinCluster cluster = (ProPinNode.ProPinCluster) markerModel;
                    Intent clusterIntent = new Intent(getActivity(), POIActivity.class);
                    clusterIntent.putExtra("poi_list_id", cluster.getPinIds());
                    startActivity(clusterIntent);
                    break;
                case PARKING:
                    Intent parkingIntent = new Intent(getActivity(), ParkingDetailActivity.class);
                    parkingIntent.putExtra("ModelId", markerModel.getId());
                    // Parking details open for a result under request code 456.
                    startActivityForResult(parkingIntent, 456);
                    break;
            }
        }
        return;
    }

	@Override
	public final void onMapClick(LatLng latLng) {
		// Only while the pin manager has saved pins enabled does a tap open the create dialog;
		// otherwise the tap does nothing.
		if (pinManager.savedEnabled) {
			BasePinManager pinManager2 = pinManager;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			View body = inflater.inflate(AppResources.Layout.map_saved_pin_create, null);
			builder.setView(body);

			final EditText titleEdit = (EditText)body.findViewById(AppResources.Id.saved_pin_title);

			// Local final copies shadow the field, so the dialog callback uses the manager that
			// was present when the dialog opened.
			final BasePinManager pinManager = pinManager2;
			final LatLng coord = latLng;

			builder.setPositiveButton(AppResources.StringIds.general_save, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String title = titleEdit.getText().toString();
					// An empty title falls back to the map_user_pin string, so every saved pin
					// gets a name.
					if (!TextUtils.isEmpty(title)) {
						pinManager.addSavedPin(title, coord, map);
					} else {
						pinManager.addSavedPin(getString(AppResources.StringIds.map_user_pin), coord, map);
					}

					// If the saved group was hidden, it is made visible so the new pin shows, and
					// only in that case are subclasses told through onPinSaved.
					if (!pinManager.isGroupVisible(BasePinManager.SAVED_GROUP_KEY)) {
						pinManager.setGroupVisible(BasePinManager.SAVED_GROUP_KEY, true);

						onPinSaved();
					}

					dialog.cancel();
				}
			});

			builder.show();
		}
	}

	protected abstract void onPinSaved();

    protected final void reloadMap() {
        // false means the map is cleared at once instead of after loading.
        refreshMapData(false);
    }

    // With refresh set, the old markers stay until the new pins are loaded and the
    // configuration listener is notified afterwards.
    protected final void refreshMapData(final boolean refresh) {
        if (map != null) {
            // The viewport is taken from the camera on the UI thread before any task starts
            // loading.
            pinManager.setViewport(map.getCameraPosition(), map.getProjection().getVisibleRegion());

	        if (!refresh) {
                map.clear();
                clearMarkers();
	        }

            if (overlayManager != null) overlayManager.refreshOverlays(map.getCameraPosition().zoom);

	        // The dirty mark is set before the cancel and pairs with resetIfDirty, which each task
	        // calls after loadPins.
	        if (pinRefreshTask != null && pinRefreshTask.getStatus() == AsyncTask.Status.RUNNING) {
                pinManager.markDirty();
                pinRefreshTask.cancel(true);
            }

	        // A new task is built only when none exists, the last one has finished, or it was
	        // cancelled; otherwise the stored task is kept.
	        if (pinRefreshTask == null || pinRefreshTask != null && (pinRefreshTask.getStatus() == AsyncTask.Status.FINISHED || pinRefreshTask.isCancelled())) {
                pinRefreshTask = new PinRefreshTask(pinManager, new CompletionCallback() {
                    @Override
                    public void onFinished() {
                        // Once the fragment is detached the result is dropped: no drawing, no
                        // clustering and no listener call.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // With refresh, the old markers are removed only now, just
                                    // before the new ones are drawn, so the map is not left empty
                                    // while loading.
                                    if (refresh) {
                                        map.clear();
                                        clearMarkers();
                                    }

                                    if (pinManager != null) {
                                        if (refresh) {
                                            overlayManager.refreshOverlays(map.getCameraPosition().zoom);
                                        }
                                        // Saved pins are shown before clustering runs.
                                        pinManager.showSavedPins();
                                        pinManager.clusterPins();
                                    }

                                    onPinsRefreshed();

                                    if (!refresh) {
                                        isCameraFixed();
                                    }

                                    // This fragment is also registered as the map's loaded
                                    // callback, so a subclass overriding onMapLoaded receives
                                    // calls from both paths.
                                    onMapLoaded();

                                    if (refresh) {
                                        configListener.onConfigurationLoaded(mapConfiguration);
                                    }
                                }
                            });
                        }
                    }
                });
                }

            // The my-location layer is enabled on every refresh while permission is held.
            if (PermissionUtils.hasLocationPermission(getActivity())) {
                map.setMyLocationEnabled(true);
            }

            ApplicationUtils.executeTask(pinRefreshTask, new Object[0]);
        }
        return;
    }

	public void onMapLoaded() { }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 123: {
				// An empty result array, as after an interrupted request, counts as a denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					toggleMyLocation();
				} else {
					Toast.makeText(getActivity(), getString(AppResources.StringIds.location_permission_denied), Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default: {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
			}
		}
	}

	protected abstract void clearMarkers();

	protected abstract LatLng getDefaultCenter();

	protected abstract float getDefaultZoom();

	/**
	 * Invoked by PinRefreshTask from onPostExecute once loading completes.
	 */
	public interface CompletionCallback {
        void onFinished();
    }

    /**
     * Implemented by the hosting activity; it receives the configuration after each refreshing
     * reload.
     */
    public interface MapConfigListener {
	    void onConfigurationLoaded(MapConfiguration configuration);
    }

	public interface ViewProvider {
        View getContentView();
    }

    /**
     * Hook for the setup that must follow the arrival of the map.
     */
    interface MapReadyCallback {
        void onMapInitialized();
    }

    /**
     * Static nested task; all work on the fragment goes through the callback.
     */
    public static final class PinRefreshTask extends AsyncTask<Object, Void, Void> {

        private BasePinManager pinManager;
        private CompletionCallback callback;

        public PinRefreshTask(BasePinManager pinManager, CompletionCallback callback) {
            this.pinManager = pinManager;
            this.callback = callback;
        }

		@Override
		protected final Void doInBackground(Object... params) {
            // A null manager skips loading, but the callback still fires.
            if (pinManager != null) {
                pinManager.loadPins();
                pinManager.resetIfDirty();
            }
            return null;
        }

		@Override
		protected final void onPostExecute(Void result) {
            // Not reached after cancel(true), because AsyncTask then calls onCancelled instead, so
            // a cancelled load draws nothing.
            callback.onFinished();
        }
    }
}
