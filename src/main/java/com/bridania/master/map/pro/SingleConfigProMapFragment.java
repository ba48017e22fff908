/*
 * Abstract map fragment driven by one MapConfiguration. It builds the pin "caddy" of category
 * headers and sub-type rows whose taps switch group visibility in pinManager and redraw markers.
 * Subclasses add their own rows through populateCaddy. Once both the view exists and the fragment
 * is visible, it checks once for a map update. If the user accepts, the current map directory is
 * moved aside, the download runs, and the old files are put back if it fails. Check-mark bitmaps
 * are cached by sub-type text and recycled in onDestroy.
 */
package com.bridania.master.map.pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.theme.ThemeColors;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.update.MapUpdater;
import com.bridania.master.map.update.MapUpdater.MapDownloadListener;
import com.bridania.master.map.update.MapUpdater.MapUpdateListener;
import com.bridania.master.map.pro.pin.BasePinManager;
import com.bridania.master.map.pro.pin.BasePinManager.PinGroup;
import com.bridania.master.map.pro.pin.BasePinManager.PinTag;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.util.BitmapFiles;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class SingleConfigProMapFragment extends ProRootMapFragment {

	/**
	 * Called near the end of onPinsRefreshed, after all category views and before the optional
	 * sponsor image, so subclass rows appear below the categories.
	 */
	protected abstract void populateCaddy(LinearLayout caddy, LayoutInflater inflater);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		singleMapMode = BundleUtils.getOrDefault("single_map", false, getArguments());
		// Same object as mapConfiguration; the click handlers and the update check read it, and
		// setUserVisibleHint treats null as "view not created yet".
		mapConfiguration2 = mapConfiguration;
		// updateSubTypeView reads this cache, so the caddy can only be built after this method has
		// run.
		bitmapCache = new HashMap<String, Bitmap>();

		progressRoot = view.findViewById(AppResources.Id.progressRoot);
		if (progressRoot != null) {
			progressRoot.setBackgroundColor(getResources().getColor(AppResources.AppColors.nav_bar_background_color));
			progressBar = (ProgressBar)view.findViewById(AppResources.Id.progressBar);
			// Assumes the bar's progress drawable is a LayerDrawable; only the progress layer is
			// tinted with the nav-bar text color.
			LayerDrawable d = (LayerDrawable)progressBar.getProgressDrawable();
			Drawable progressDraw = d.findDrawableByLayerId(android.R.id.progress);
			progressDraw.setColorFilter(ThemeColors.getNavBarTextColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
			progressText = (TextView)view.findViewById(AppResources.Id.progressText);
		}

		if (savedInstanceState != null) {
			// Restoring the flag keeps a recreated fragment, for example after rotation, from
			// asking about the update again.
			hasCheckedUpdate = savedInstanceState.getBoolean("has_checked_update");
		}


		viewReady = true;
		// The update check needs both viewReady and userVisible; whichever of this method and
		// setUserVisibleHint runs second starts it.
		if (userVisible && !hasCheckedUpdate) {
			toggleMyLocation();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected final float getDefaultZoom() {
		return mapConfiguration.getEffectiveZoom();
	}

	@Override
	protected final LatLng getDefaultCenter() {
		return mapConfiguration.getCenter();
	}

	@Override
	protected final void onZoomChanged() {
		// With grouping on, clusters depend on zoom, so they are rebuilt on every zoom change.
		if (mapConfiguration2.pinGroupingEnabled) {
			pinManager.clusterPins();
		}
	}

	@Override
	protected final void onPinSaved() {
		// rootView is the saved group's header view, remembered by its click handler.
		bindCategoryHeader(new PinTag(BasePinManager.SAVED_GROUP_KEY, rootView));
	}

	@Override
	protected final void clearMarkers() {
		LinearLayout pinTypes = (LinearLayout) getOverlayView().findViewById(AppResources.Id.pin_types_holder);
		pinTypes.removeAllViews();
	}

	@Override
	protected final void onPinsRefreshed() {
		if(userVisible){
			//Populate PIN CADDY
			LinearLayout pinTypes = (LinearLayout) getOverlayView().findViewById(AppResources.Id.pin_types_holder);
			pinTypes.removeAllViews();

			final List<PinGroup> groups = pinManager.getGroups();

			LayoutInflater inflater = LayoutInflater.from(getActivity());
			String[] exclusions = getResources().getStringArray(AppResources.ResArray.map_excluded_categories);
			// Exclusions must equal a group's tag text exactly, case included; each matching group
			// is removed from the list before any view is built.
			if (exclusions.length != 0) {
				for (String exclusion : exclusions) {
					Iterator<PinGroup> it = groups.iterator();
					while (it.hasNext()) {
						PinGroup group = it.next();
						if (exclusion.equals(group.tag.text)) {
							it.remove();
						}
					}
				}
			}

			for (final PinGroup pinGroup : groups) {
				//Category header view
				LinearLayout pinCategoryItem;
				// Groups without sub-types get a flat header that toggles its own key; the others
				// get an expandable header with one row per sub-type.
				if(!pinGroup.hasPins()) {
					//Simple Flat Category, No Subpins
					pinCategoryItem = createCategoryView(inflater);
					pinGroup.tag.view = pinCategoryItem;
					bindCategoryHeader(pinGroup.tag);
					// The tag text set here is the key the click handler reads back.
					pinCategoryItem.setTag(pinGroup.tag.text);
					pinCategoryItem.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							String key = (String)v.getTag();
							pinManager.setGroupVisible(key,!pinManager.isGroupVisible(key));
							//Redraw or Show/Hide
							if (mapConfiguration2.pinGroupingEnabled) {
								pinManager.clusterPins();
							} else {
								pinManager.updateGroupVisibility(key);
							}

							// Keeps the saved group's header so onPinSaved can rebind it later.
							if (BasePinManager.SAVED_GROUP_KEY.equalsIgnoreCase(key)) {
								rootView = v;
							}

							bindCategoryHeader(pinGroup.tag);
						}
					});
				}else{
					pinCategoryItem = (LinearLayout) inflater.inflate(AppResources.Layout.map_pin_caddy_slide_over_item, null);
					pinGroup.tag.view = pinCategoryItem;
					// allEnabled=true with shown=false starts the sub-type list collapsed.
					updateCategoryView(pinGroup, true, false);
					pinCategoryItem.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(final View v) {
							// Both flags false, so a tap collapses an open list and opens a closed
							// one.
							updateCategoryView(pinGroup, false, false);
						}
					});
					pinCategoryItem.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View view) {
							List<PinTag> pins = pinGroup.pins;
							// Long press switches all sub-types together: if at least one is
							// visible, all are hidden; only when none is visible are all shown.
							// With 3 sub-types and 1 visible, all 3 end up hidden.
							boolean groupVisible = false;
							for (PinTag pin : pins) {
								if (pinManager.isGroupVisible(pin.text)) {
									groupVisible = true;
									break;
								}
							}
							for (PinTag pin : pins) {
								pinManager.setGroupVisible(pin.text, groupVisible == false);
								updateSubTypeView(pin, pinGroup.tag.id);
							}

							// shown=true keeps the list open so the changed check marks stay in
							// view.
							updateCategoryView(pinGroup, false, true);
							pinManager.clusterPins();
							return true;
						}
					});

					//Pin Type Container
					ViewGroup pinTypeContainer = (ViewGroup)pinCategoryItem.findViewById(AppResources.Id.pin_type_container);

					for (final PinTag pinTag : pinGroup.pins) {
						//Sub Item
						RelativeLayout pinSubItem = (RelativeLayout) inflater.inflate(AppResources.Layout.map_pin_caddy_slide_over_sub_item, null);
						pinTag.view = pinSubItem;
						updateSubTypeView(pinTag, pinGroup.tag.id);

						pinSubItem.setOnClickListener(new View.OnClickListener(){
							@Override
							public void onClick(View v) {
								String key = (String)v.getTag();

								//Update groups
								pinManager.setGroupVisible(key,!pinManager.isGroupVisible(key));

								//Redraw or Show/Hide
								if (mapConfiguration2.pinGroupingEnabled) {
									pinManager.clusterPins();
								} else {
									pinManager.updateGroupVisibility(key);
								}

								//draw flat view for category as well
								updateCategoryView(pinGroup, false, true);
								updateSubTypeView(pinTag, pinGroup.tag.id);
							}
						});

						String key = pinTag.text;
						PinTag foundTag = null;
						// Finds the first tag in the group with the same text; pinTag itself is in
						// the list, so a match always exists.
						for (PinTag tag : pinGroup.pins) {
							if (tag.text.equals(key)) {
								foundTag = tag;
								break;
							}
						}
						foundTag.view = pinSubItem;
						pinTypeContainer.addView(pinSubItem);
					}

				}

				pinTypes.addView(pinCategoryItem);
			}

			populateCaddy(pinTypes, inflater);

			ImageView mCustomSponsorPin = new ImageView(getActivity());
			mCustomSponsorPin.setImageResource(AppResources.Drawable2.map_sponsor);
			// The sponsor image goes last and only when the map preference enables it.
			if(PreferencesManager.getMapPreferences().getBoolean(AppResources.Bool.MP_PIN_CADDY_SPONSER_ENABLED)){
				pinTypes.addView(mCustomSponsorPin);
			}
		}
	}

	protected LinearLayout createCategoryView(LayoutInflater inflater) {
		return (LinearLayout) inflater.inflate(AppResources.Layout.map_pin_caddy_slide_over_item, null);
	}
	/**
	 * Needs pinTag.view set first. A tag text of "null" is shown as UNCATEGORIZED. The arrow is
	 * hidden because flat headers don't expand.
	 */
	protected void bindCategoryHeader(PinTag pinTag) {
		View pinCategoryView = pinTag.view;
		TextView categoryName = (TextView) pinCategoryView.findViewById(AppResources.Id.pin_category_name);
		View categoryColor = pinCategoryView.findViewById(AppResources.Id.pin_category_color);
		ImageView arrow = (ImageView) pinCategoryView.findViewById(AppResources.Id.map_category_arrow);

		categoryName.setText(pinTag.text.equalsIgnoreCase("null") ? "UNCATEGORIZED" : pinTag.text.toUpperCase(Locale.getDefault()));
		pinCategoryView.setTag(pinTag.text);
		arrow.setVisibility(View.GONE);
		if (pinManager.isGroupVisible(pinTag.text)) {
			categoryName.setTextColor(Color.WHITE);
			// The tag id is used directly as a color int for the category swatch.
			categoryColor.setBackgroundColor(pinTag.id);
		} else {
			categoryName.setTextColor(Color.LTGRAY);
			int defaultColor = getResources().getColor(AppResources.AppColors.map_color_disabled);
			categoryColor.setBackgroundColor(defaultColor);
		}
	}
	/**
	 * The swatch takes the group color when at least one sub-type is visible, else the disabled
	 * color. shown=true always opens the list. Otherwise the list closes if it is open or
	 * allEnabled is true, and opens if it is closed.
	 */
	protected final void updateCategoryView(PinGroup pinGroup, boolean allEnabled, boolean shown){
		View pinCategoryView = pinGroup.tag.view;
		TextView categoryName = (TextView) pinCategoryView.findViewById(AppResources.Id.pin_category_name);
		ViewGroup pinTypeContainer = (ViewGroup) pinCategoryView.findViewById(AppResources.Id.pin_type_container);
		ImageView arrow = (ImageView) pinCategoryView.findViewById(AppResources.Id.map_category_arrow);
		View categoryColor = pinCategoryView.findViewById(AppResources.Id.pin_category_color);

		String key = pinGroup.tag.text;
		categoryName.setText((key.equalsIgnoreCase("null") ? "UNCATEGORIZED" : key.toUpperCase(Locale.getDefault())));

		boolean noneVisible = true;
		for (PinTag tag : pinGroup.pins) {
			if (pinManager.isGroupVisible(tag.text)) {
				noneVisible = false;
				break;
			}
		}
		//Set item
		if (noneVisible) {
			int defaultColor = getResources().getColor(AppResources.AppColors.map_color_disabled);
			categoryColor.setBackgroundColor(defaultColor);
		} else {
			categoryColor.setBackgroundColor(pinGroup.tag.id);
		}

		if (!shown && (pinTypeContainer.getVisibility() == View.VISIBLE || allEnabled)) {
			arrow.setImageResource(AppResources.Drawable2.map_caddy_arrow);
			pinTypeContainer.setVisibility(View.GONE);
		} else {
			arrow.setImageResource(AppResources.Drawable2.map_caddy_arrow_up);
			pinTypeContainer.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * A visible sub-type gets the group color and a check image tinted with that color. A hidden
	 * one gets grey text and a shared "x" image. Both images are cached by key.
	 */
	protected final void updateSubTypeView(PinTag pinTag, int groupColor){
		View pinSubTypeView = pinTag.view;
		TextView pinSubTypeName = (TextView) pinSubTypeView.findViewById(AppResources.Id.pin_sub_type_name);
		ImageView checkMark = (ImageView) pinSubTypeView.findViewById(AppResources.Id.pin_type_check);

		pinSubTypeName.setText(pinTag.text.equalsIgnoreCase("null") ? "UNCATEGORIZED" : pinTag.text.toUpperCase(Locale.getDefault()));
		pinSubTypeView.setTag(pinTag.text);

		if(pinManager.isGroupVisible(pinTag.text)){
			pinSubTypeName.setTextColor(groupColor);

			Bitmap b;
			// The tinted check is cached by sub-type text, so it keeps the color given the first
			// time that text was drawn.
			if (bitmapCache.containsKey(pinTag.text)) {
				b = bitmapCache.get(pinTag.text);
			} else {
				Bitmap checkBlank = BitmapFactory.decodeResource(getResources(), AppResources.Drawable2.map_check_blank);
				b = BasePinManager.createPinBitmap(checkBlank, groupColor, null, null);
				bitmapCache.put(pinTag.text, b);
				// Only the tinted result is cached; the decoded blank is recycled right away.
				checkBlank.recycle();
			}
			checkMark.setImageBitmap(b);
		}else{
			pinSubTypeName.setTextColor(Color.LTGRAY);

			Bitmap b;
			if (bitmapCache.containsKey("x")) {
				b = bitmapCache.get("x");
			} else {
				b = BitmapFactory.decodeResource(getResources(), AppResources.Drawable2.map_caddy_x);
				bitmapCache.put("x", b);
			}
			checkMark.setImageBitmap(b);
		}
	}


	@Override
	public void onMapConfigured() {
		onMapRefresh();
	}

	@Override
	public void onDestroyView() {
		// Dismissing here keeps the dialog from outliving the view's window.
		if (updateDialog != null) {
			updateDialog.dismiss();
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (bitmapCache != null) {
			// Recycles every cached bitmap, then swaps in an empty map so no lookup returns a
			// recycled bitmap.
			for (String key : bitmapCache.keySet()) {
				Bitmap b = bitmapCache.get(key);
				if (b != null && !b.isRecycled()) {
					b.recycle();
				}
			}
			bitmapCache = new HashMap<String, Bitmap>();
			System.gc();
		}
		super.onDestroy();
	}

	/**
	 * Despite its name, this runs the map update check. The flag is set before the check so each
	 * fragment instance, including one restored from saved state, asks only once. A dialog appears
	 * only when the check reports success and an activity is still attached.
	 */
	private void toggleMyLocation() {
		hasCheckedUpdate = true;
		MapUpdater.checkForUpdate(mapConfiguration2, new MapUpdateListener() {
			@Override
			public void onUpdateChecked(boolean success) {
				if (success) {
					if (getActivity() != null) {
						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
						alertBuilder.setTitle(getString(AppResources.StringIds.map_update_title));
						alertBuilder.setMessage(AppResources.StringIds.map_update_message);
						alertBuilder.setPositiveButton(getString(AppResources.StringIds.settings_update_btn_txt), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (progressRoot != null) {
											progressRoot.setVisibility(View.VISIBLE);
										}
									}
								});
								// The current map files are set aside before the download starts, and are put
								// back if it fails.
								final File mapDirectory = new File(mapConfiguration2.getMapDirectory(getContext()));
								// The backup sits next to the map directory with ".old" appended;
								// any earlier backup is deleted before the rename.
								final File oldMapDirectory = new File(mapDirectory.getPath() + ".old");
								BitmapFiles.deleteRecursively(oldMapDirectory);
								mapDirectory.renameTo(oldMapDirectory);
								MapUpdater.downloadMap(getContext(), mapConfiguration2, new MapDownloadListener() {
									@Override
									public void onDownloadComplete(boolean success) {
										// On failure the partial download is deleted and the
										// backup is renamed back; in both cases the backup path is
										// cleared afterwards.
										if (!success) {
											BitmapFiles.deleteRecursively(mapDirectory);
											oldMapDirectory.renameTo(mapDirectory);
										}
										BitmapFiles.deleteRecursively(oldMapDirectory);
										if (getActivity() != null) {
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (progressRoot != null) {
														progressRoot.setVisibility(View.GONE);
													}
													// The configuration is reloaded before the center
													// and zoom are read, so the camera uses the values
													// from the new download (the old ones if it failed).
													mapConfiguration.reloadUpdate();
													map.moveCamera(CameraUpdateFactory.newLatLngZoom(mapConfiguration.getCenter(), mapConfiguration.getEffectiveZoom()));
													refreshMapData(true);
												}
											});
										}
									}

									@Override
									public void onProgress(final int progress) {
										if (getActivity() != null) {
											getActivity().runOnUiThread(new Runnable() {
												@Override
												public void run() {
													if (progressRoot != null) {
														// The progress value is treated as a percentage, 0
														// to 100.
														progressBar.setMax(100);
														progressBar.setProgress(progress);
														progressText.setText(getString(AppResources.StringIds.map_updating_map));
													}
												}
											});
										}
									}
								});
							}
						});
						alertBuilder.setNegativeButton(getString(AppResources.StringIds.general_cancel), null);
						updateDialog = alertBuilder.show();
					}
				}
			}
		});
	}

	public void onMapRefresh() {
		// Hidden fragments skip the refresh.
		if (userVisible) {
			refreshMapData(false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved so onViewCreated can restore it.
		outState.putBoolean("has_checked_update", hasCheckedUpdate);
	}

	@Override
	public void setUserVisibleHint(boolean isUserVisible) {
		super.setUserVisibleHint(isUserVisible);
		this.userVisible = isUserVisible;
		if (isUserVisible) {
			// A non-null mapConfiguration2 and viewReady mean onViewCreated has run; if it hasn't,
			// the check waits for it. reloadMap runs every time the fragment becomes visible.
			if (mapConfiguration2 != null && viewReady && !hasCheckedUpdate) {
				toggleMyLocation();
			}
			reloadMap();
		}
	}

	private boolean singleMapMode;
	private MapConfiguration mapConfiguration2;
	private boolean viewReady = false;
	/**
	 * Gates onPinsRefreshed, onMapRefresh and the update check.
	 */
	public boolean userVisible = false;
	private View progressRoot;
	private ProgressBar progressBar;
	private TextView progressText;
	private AlertDialog updateDialog;
	private boolean hasCheckedUpdate = false;
	/**
	 * Keys are sub-type texts for tinted checks, plus "x" for the shared hidden-state image.
	 */
	private HashMap<String, Bitmap> bitmapCache;
}
