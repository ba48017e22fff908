/*
 * Shows one map image in a zoomable view and offers a one-time update of that map. When the view
 * is created it reads the MapConfiguration argument and decodes the map from the app cache,
 * falling back to bundled assets at reduced size. The first time the fragment is both visible and
 * configured, it asks MapUpdater whether an update exists. If the user accepts, it downloads the
 * update, shows the new bitmap and reports the configuration to the host activity through
 * MapSelectionListener. A saved flag stops that check from repeating after the fragment is
 * recreated.
 */
package com.bridania.master.map.basic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AppResources;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.theme.ThemeColors;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.update.MapUpdater;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.util.BundleUtils;
import com.bridania.master.view.TouchImageView;

import java.io.File;
import java.io.InputStream;

public class BasicMapFragment extends BaseFragment {

    private static final String TAG = BasicMapFragment.class.getSimpleName();

    private View emptyView;
    private TouchImageView mapImage;
    private LinearLayout progress;
    MapSelectionListener listener;
    MapConfiguration mapConfiguration;
    /**
     * Holds the last visibility hint, so onViewCreated can start the update check when the hint
     * arrived before the view and configuration existed.
     */
    private boolean userVisible = false;

    /**
     * Guards the update check so it runs at most once per fragment; it is saved in
     * onSaveInstanceState and restored in onViewCreated.
     */
    private boolean hasCheckedUpdate = false;

    public interface MapSelectionListener {

        public void onMapSelected(MapConfiguration mapConfiguration);

    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host activity must implement MapSelectionListener, otherwise this cast throws
        // ClassCastException when the fragment attaches.
        listener = (MapSelectionListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(AppResources.Layout.map_basic_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyView = view.findViewById(AppResources.Id.map_basic_empty);
        mapImage = (TouchImageView) view.findViewById(AppResources.Id.map_image);
        mapImage.setMaxZoom(20.0F);

        // The tab activity puts this configuration under the same "map_configuration" key when it
        // builds each page.
        mapConfiguration = (MapConfiguration)BundleUtils.getRequired("map_configuration", getArguments());

        try {
            progress = (LinearLayout) view.findViewById(AppResources.Id.progressRoot);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The progress overlay is optional; when present it takes the app background colour, and
        // its label takes the nav bar text colour.
        if (progress != null) {
            progress.setBackgroundColor(PreferencesManager.getAppPreferences().getBackgroundColor());

            TextView progressTextView = (TextView) progress.findViewById(AppResources.Id.progressText);
            progressTextView.setTextColor(ThemeColors.getNavBarTextColor(getActivity()));
        }

        // Restoring the flag keeps a recreated fragment from prompting for an update it already
        // checked.
        if (savedInstanceState != null) {
            hasCheckedUpdate = savedInstanceState.getBoolean("has_checked_update");
        }

        // setUserVisibleHint skips the check while mapConfiguration is still null, so a visible
        // fragment that has not yet checked starts it here instead.
        if (userVisible && !hasCheckedUpdate) {
            showUpdateDialog();
        }

        final String updateKey_map = mapConfiguration.localKey;
        // A null key, an empty key or the literal text "null" means there is no local map, and the
        // view is left as inflated.
        if (updateKey_map != null && !TextUtils.isEmpty(updateKey_map) && !updateKey_map.equalsIgnoreCase("null")) {
            // Cache path is cacheDir/maps/<clientKey>/<updateKey>/<localKey>/<tilesFolder>;
            // decodeFile returns null when the file is missing or can't be decoded.
            final Bitmap bitmap = BitmapFactory.decodeFile(new File(
                    getActivity().getApplicationContext().getCacheDir() + File.separator
                            + "maps" + File.separator
                            + PreferencesManager.getGlobalPreferences().getClientKey() + File.separator
                            + mapConfiguration.updateKey + File.separator
                            + updateKey_map + File.separator
                            + mapConfiguration.tilesFolder
            ).getAbsolutePath());

            Bitmap image = bitmap;

            // Falls back to the bundled asset at the same relative path under "maps".
            if (image == null) {
                image = loadBitmapFromAssets(updateKey_map);
            }

            if (image != null) {
                showBitmap(image);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        // A null mapConfiguration means onViewCreated has not run yet; it will start the check
        // itself if the fragment is visible.
        if (isVisibleToUser && mapConfiguration != null) {
            if (!hasCheckedUpdate) {
                showUpdateDialog();
            }
        }
    }

    /**
     * Clears the old drawable first; a null bitmap shows the empty view instead. It uses
     * getView(), so callers must make sure the view still exists.
     */
    public final void showBitmap(Bitmap bitmap) {
        mapImage.setImageDrawable(null);
        if (bitmap != null) {
            mapImage.setImageBitmap(bitmap);
            getView().findViewById(AppResources.Id.map_basic_empty).setVisibility(View.GONE);
            getView().findViewById(AppResources.Id.map_image).setVisibility(View.VISIBLE);
            // forces the map image to redraw with the new bitmap
            mapImage.invalidateDrawable(mapImage.getDrawable());
        } else {
            getView().findViewById(AppResources.Id.map_basic_empty).setVisibility(View.VISIBLE);
            getView().findViewById(AppResources.Id.map_image).setVisibility(View.GONE);
        }
    }

    private void showUpdateDialog() {
        // Set before the asynchronous check starts, so another visibility change during the check
        // can't start a second one.
        hasCheckedUpdate = true;
        MapUpdater.checkForUpdate(mapConfiguration, new MapUpdater.MapUpdateListener() {

            @Override
            public void onUpdateChecked(boolean hasUpdate) {
                // The result may arrive after the fragment has detached, in which case no dialog
                // is shown.
                if (hasUpdate && getActivity() != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(AppResources.Strings.map_update_title));
                    builder.setMessage(AppResources.Strings.map_update_message);
                    builder.setPositiveButton(getString(AppResources.Strings.settings_update_btn_txt), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getActivity().runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    if (progress != null) {
                                        progress.setVisibility(View.VISIBLE);
                                    }

                                    MapUpdater.downloadUpdate(
                                            getActivity(),
                                            getActivity().getWindowManager()
                                                    .getDefaultDisplay(),
                                            mapConfiguration,
                                            new MapUpdater.BitmapCallback() {

                                                @Override
                                                public void onBitmapLoaded(Bitmap bitmap) {
                                                    // The view may be destroyed by the time the download
                                                    // finishes; the bitmap is then skipped, but the
                                                    // listener is still notified.
                                                    if (getView() != null) {
                                                        showBitmap(bitmap);
                                                    }
                                                    listener.onMapSelected(mapConfiguration);
                                                }
                                            }
                                    );
                                }
                            });
                        }

                    });
                    // Cancelling only closes the dialog; hasCheckedUpdate stays true, so this
                    // fragment does not ask again.
                    builder.setNegativeButton(getString(AppResources.Strings.general_cancel), null);
                    builder.show();
                }
            }

        });
    }

    /**
     * inSampleSize 2 halves each dimension, so a 2048x1536 asset decodes to 1024x768, a quarter of
     * the pixels. Any exception, such as a missing asset, is printed and null is returned.
     */
    private Bitmap loadBitmapFromAssets(final String updateKey_map) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;

        Bitmap bitmap = null;

        try {
            int key_client = PreferencesManager.getGlobalPreferences().getClientKey();
            final InputStream stream = getActivity().getAssets().open(
                    "maps" + File.separator
                            + key_client + File.separator
                            + mapConfiguration.updateKey + File.separator
                            + updateKey_map + File.separator
                            + mapConfiguration.tilesFolder
            );

            bitmap = BitmapFactory.decodeStream(stream, null, options);
            stream.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean("has_checked_update", hasCheckedUpdate);
    }
}
