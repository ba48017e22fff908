/*
 * Shows friends' shared last locations on a map once the user is logged in with Facebook, and a
 * connect panel otherwise. Nothing switches until onMapConfigured sets shouldRefresh; from then
 * on, resume and visibility changes re-run toggleMyLocation, which picks panel or map through
 * updateViewVisibility. In map mode the user's own share is fetched asynchronously, handed to the
 * ProLocationPinManager, and followed by a map reload that rebuilds the pins. A share toggle in
 * the caddy flips location sharing, asking for fine location permission first, and category
 * headers read profile bitmaps and pin positions from the same pin manager.
 */
package com.bridania.master.map.pro.location;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.ClickBinder;
import com.bridania.master.facebook.FacebookFragment;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.ProRootMapFragment;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.pin.BasePinManager;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.preferences.SocialPreferences;
import com.bridania.master.sharing.LocationShare;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.util.PermissionUtils;
import com.bridania.master.view.FestToggle;
import com.facebook.Profile;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;

public class ProLocationMapFragment extends SingleConfigProMapFragment {

    private static final String TAG = ProLocationMapFragment.class.getSimpleName();

    private FacebookFragment facebookFragment;

    private LinearLayout connectHolder;
    private FrameLayout mapFragmentHolder;
    private FestToggle shareToggle;

    /**
     * The user's own share from the last successful fetch; it is also copied into the pin manager
     * so loadPins can add a pin for it.
     */
    LocationShare locationShare;

    /**
     * Stays false until the map is configured, so earlier onResume and setUserVisibleHint calls
     * skip toggleMyLocation, which needs the pin manager and the holder views.
     */
    private boolean shouldRefresh = false;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        viewProvider = getCallback(ProRootMapFragment.ViewProvider.class);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_pro_location_share_activity_v2, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Taken from the fragment manager; onClickFacebook calls its login when the user is not
        // logged in.
        facebookFragment = FacebookFragment.getOrAddFragment(getFragmentManager());
        connectHolder = (LinearLayout) view.findViewById(R.id.map_pro_location_share_connect_holder);

        mapFragmentHolder = (FrameLayout) view.findViewById(R.id.map_fragment_holder);

        // Only the connect button is bound here; the share toggle is bound later in populateCaddy,
        // when the caddy is built.
        setClickListeners(new int[]{R.id.my_schedule_fb_button});
    }

    @Override
    public void onResume() {

        super.onResume();
        if (shouldRefresh) {
            toggleMyLocation();
        }
    }

    @Override
    public final void onMapConfigured() {
        shouldRefresh = true;
        toggleMyLocation();
    }

    /**
     * Chooses map mode (1) when logged in with Facebook and connect mode (0) otherwise.
     */
    private void toggleMyLocation() {

        PreferencesManager.getSocialPreferences();
        if (SocialPreferences.isFacebookLoggedIn()) {
            updateViewVisibility(1);

            // Checked after updateViewVisibility(1) has hidden the connect panel, because
            // isTutorialNeeded returns false while that panel is visible.
            if (isTutorialNeeded()) {
                showOverlayContainer();
            }

        } else {
            updateViewVisibility(0);
        }
    }

    @Override
    protected final BasePinManager createPinManager() {
        return new ProLocationPinManager(getActivity(), mapConfiguration, map);
    }

    @Override
    protected final boolean hasSavedPins() {
        return false;
    }

    @Override
    protected final ProOverlayManager createOverlayManager() {
        return new ProOverlayManager(
                getContext(),
                getResources().getAssets(),
                mapConfiguration,
                map);
    }

    @Override
    protected final boolean isCameraFixed() {
        return false;
    }

    @Override
    protected final LinearLayout createCategoryView(LayoutInflater inflater) {
        return (LinearLayout) inflater.inflate(R.layout.map_pro_location_share_pin_caddy_item, null);
    }

    @Override
    protected final void populateCaddy(LinearLayout caddy, LayoutInflater inflater) {
        // The share button layout is inflated without a parent, and its toggle is bound and set
        // from the current sharing state before it is added to the caddy.
        LinearLayout shareButton = (LinearLayout) inflater.inflate(R.layout.map_pro_location_share_button, null);
        ClickBinder.bind(this, shareButton, new int[]{R.id.my_schedule_friends_options_btn});
        shareToggle = (FestToggle) shareButton.findViewById(R.id.my_schedule_friends_options_btn);
        updateShareToggle();
        caddy.addView(shareButton);
    }

    private void updateShareToggle() {
        shareToggle.setChecked(LocationSharing.isSharingEnabled());
    }

    @Override
    protected final boolean isTutorialNeeded() {
        // True only when the connect panel exists and is not shown, and the app preferences still
        // ask for the map tutorial; showTutorial clears that preference.
        return connectHolder != null
                && connectHolder.getVisibility() != View.VISIBLE
                && PreferencesManager.getAppPreferences().isMapTutorialNeeded();
    }

    @Override
    protected final void showTutorial() {
        PreferencesManager.getAppPreferences().setMapTutorialShown();
    }

    @Override
    public void onClick(final View view) {
        int id = view.getId();

        if (id == R.id.my_schedule_fb_button) {
            onClickFacebook();
        } else if (id == R.id.my_schedule_friends_options_btn) {
            onShareToggleClicked();
        } else {
            super.onClick(view);
        }
    }

    private void onShareToggleClicked() {
        // With permission, sharing is flipped and the own-location group is shown or hidden to
        // match, then pins are re-clustered and the map reloaded. Without it, fine location is
        // requested under code 123, which onRequestPermissionsResult routes back here once it is
        // granted.
        if (PermissionUtils.hasLocationPermission(getActivity())) {
            LocationSharing.toggleSharing();
            updateShareToggle();
            pinManager.setGroupVisible(getString(R.string.map_my_last_location),
                    LocationSharing.isSharingEnabled());
            pinManager.clusterPins();
            reloadMap();
        } else if (!PermissionUtils.hasLocationPermission(getActivity())) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 123);
        }
    }

    public void onClickFacebook() {
        PreferencesManager.getSocialPreferences();
        // A logged-in user goes straight to map mode; otherwise login runs through the
        // FacebookFragment and the views stay as they are.
        if (SocialPreferences.isFacebookLoggedIn()) {
            updateViewVisibility(1);
        } else {
            facebookFragment.login();
        }
    }

    /**
     * Takes 1 for map mode and 0 for connect mode: 1 shows the map holder and hides the connect
     * panel, 0 does the reverse. Any other value does no pin work and leaves both holders
     * INVISIBLE.
     */
    private void updateViewVisibility(int expectedVisibility) {

        switch (expectedVisibility) {
            case 1:
                // Without a current profile no fetch is made, and the map reloads at once with
                // whatever share the pin manager already holds.
                Profile currentProfile = Profile.getCurrentProfile();
                if (currentProfile != null) {
                    LocationSharing.fetchMyLocationShare(currentProfile.getId(),
                            new LocationSharing.LocationShareCallback() {
                                @Override
                                public void onLocationShared(LocationShare myLocationShare) {
                                    // Stored both here and in the pin manager before reloading,
                                    // because loadPins reads myLocationShare to add the own pin
                                    // and picture.
                                    locationShare = myLocationShare;
                                    ((ProLocationPinManager) pinManager).myLocationShare = locationShare;
                                    // This callback can fire after the fragment is detached or
                                    // hidden, so the reload goes through the guarded method.
                                    refreshPinsIfAttached();
                                }

                                @Override
                                public void onLocationShareFailed() {
                                    refreshPinsIfAttached();
                                }
                            });
                } else {
                    refreshPinsIfAttached();
                }

                // Runs as soon as fetchMyLocationShare returns, which may be before its callback
                // fires, so it applies to the groups held now; the reload in the callback rebuilds
                // them afterwards.
                pinManager.setGroupVisible(getString(R.string.map_my_last_location),
                        LocationSharing.isSharingEnabled());
                pinManager.clusterPins();
                break;
        }

        connectHolder.setVisibility(expectedVisibility == 0 ? View.VISIBLE : View.INVISIBLE);
        mapFragmentHolder.setVisibility(expectedVisibility == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    final void refreshPinsIfAttached() {
        // Reloads only while the fragment has an activity and userVisible is set, so a late
        // callback for a detached or hidden page does nothing.
        if (getActivity() != null && userVisible) {
            reloadMap();
        }
    }

    @Override
    public final void onMapRefresh() {
    }

    @Override
    protected final void bindCategoryHeader(final BasePinManager.PinTag holder) {
        View header = holder.view;
        // The group name is stored as the view tag so the long-press listener below can look up
        // that group's pin.
        header.setTag(holder.text);
        TextView categoryTV =
                (TextView) header.findViewById(R.id.pin_category_name);
        ImageView profileIV = (ImageView) header.findViewById(R.id.pin_profile_image);
        View profileImageCover = header.findViewById(R.id.pin_profile_image_cover);
        profileIV.setBackgroundResource(R.drawable.list_view_default_ic);

        ProLocationPinManager proLocationPinManager = (ProLocationPinManager) pinManager;
        // Bitmaps are keyed by group name, the same key loadPins uses for friend names and for the
        // own-location string.
        Bitmap bitmap = proLocationPinManager.friendBitmaps.get(holder.text);
        if (bitmap != null) {
            profileIV.setImageBitmap(bitmap);
        } else {
            profileIV.setBackgroundResource(R.drawable.list_view_default_ic);
        }

        categoryTV.setText(holder.text);
        // Hidden groups get light gray text and a visible cover over the profile image; visible
        // groups get white text and no cover.
        categoryTV.setTextColor(pinManager.isGroupVisible(holder.text) ? Color.WHITE : Color.LTGRAY);
        profileImageCover.setVisibility(pinManager.isGroupVisible(holder.text) ? View.INVISIBLE : View.VISIBLE);


        // The own-location header follows the sharing setting: with sharing off it is GONE and
        // takes no space in the caddy.
        if (holder.text.equalsIgnoreCase(getString(R.string.map_my_last_location))) {
            header.setVisibility(LocationSharing.isSharingEnabled() ? View.VISIBLE : View.GONE);
        }

        // long press centers the map on that group's pin
        header.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // getLatLng returns the first pin of the named group; newLatLng moves the camera
                // there without changing zoom.
                CameraUpdate update = CameraUpdateFactory.newLatLng(
                        ((ProLocationPinManager) pinManager).getLatLng((String) view.getTag()));
                map.moveCamera(update);
                return true;
            }
        });
    }

    @Override
    public final void onInfoWindowClick(final com.google.android.gms.maps.model.Marker marker) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 123:
                // An empty result array, which the platform delivers when the request is
                // cancelled, is treated as denied.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // we have permission!
                    onShareToggleClicked();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Repeats the panel-or-map choice whenever the page's visibility hint changes, but only
        // once the map is configured.
        if (shouldRefresh) {
            toggleMyLocation();
        }
    }
}
