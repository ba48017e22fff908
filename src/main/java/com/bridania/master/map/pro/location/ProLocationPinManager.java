/*
 * Builds the map pins for a friend-location map: one group per friend with a shared location, plus
 * a group for the user's own last share when one is set. loadPins starts from a reset, fetches
 * friends and their shares, and downloads one profile picture per name into friendBitmaps. It then
 * adds the user's picture under the own-location string and turns each picture into a marker icon,
 * before creating pins that point at those icons by hash code. The fragment sets myLocationShare
 * before reloading and reads friendBitmaps and getLatLng to draw category headers and move the
 * camera.
 */
package com.bridania.master.map.pro.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookSharingHelper;
import com.bridania.master.map.MapConfiguration;
import com.bridania.master.map.pro.pin.BasePinManager;
import com.bridania.master.map.pro.pin.ProPin;
import com.bridania.master.sharing.LocationShare;
import com.bridania.master.sharing.LocationSharing;
import com.bridania.master.util.AppContext;
import com.bridania.master.util.ApplicationUtils;
import com.facebook.Profile;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import org.ocpsoft.prettytime.PrettyTime;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProLocationPinManager extends BasePinManager {

    private static final String TAG6 = ProLocationPinManager.class.getSimpleName();

    /**
     * Profile pictures keyed by friend name, plus the own-location string for the user; rebuilt on
     * each loadPins and read by the fragment's category headers.
     */
    HashMap<String, Bitmap> friendBitmaps;
    /**
     * Set by the fragment after it fetches the user's own share; while null, loadPins adds no own
     * pin and no own picture.
     */
    LocationShare myLocationShare;

    public ProLocationPinManager(final Context c,
                                 final MapConfiguration config,
                                 final GoogleMap googleMap) {
        super(c, config, googleMap, false, false, new ArrayList<>(),
                -2147483648L);
    }

    @Override
    public final void loadPins() {
        // Runs before the early return below, so a null friend list still leaves the state as
        // reset sets it.
        reset();

        // check for the last locations
        List<FacebookFriend> friends = FacebookSharingHelper.fetchFriends();
        // With no friend list there are no pins at all, not even the own pin, since the method
        // returns before that pin is added.
        if (friends == null) {
            return;
        }

        List<LocationShare> shareReturn = LocationSharing.getFriendShares(friends);

        PrettyTime prettyTime = new PrettyTime();

        // Get profile images for pins
        friendBitmaps = new HashMap<>(shareReturn.size() + 1);
        for (LocationShare locationShare : shareReturn) {

            FacebookFriend friend = locationShare.getFriend();
            String friendId = friend.name;

            // Several shares under one friend name download the picture only once.
            if (!friendBitmaps.containsKey(friendId)) {

                try {
                    // Asks for a 97 by 97 picture; buildMarkerIcons later scales it into a 92 by
                    // 92 area inside the pin frame.
                    String urlStr = friend.getProfilePictureUrl(97, 97);
                    InputStream is = ApplicationUtils.openUrlStream(urlStr);
                    byte[] data = null;
                    if (is != null) {
                        try {
                            data = ApplicationUtils.readAllBytes(is);
                        } finally {
                            is.close();
                        }
                    }
                    Bitmap profileImage = null;
                    if (data != null) {
                        profileImage = ApplicationUtils.decodeBitmap(data);
                    }

                    // A missing stream or a failed decode falls back to the bundled default list
                    // icon, so the name still gets a framed icon.
                    if (profileImage != null) {
                        friendBitmaps.put(friendId, profileImage);
                    } else {
                        friendBitmaps.put(friendId, BitmapFactory.decodeResource(context.getResources(), R.drawable.list_view_default_ic));
                    }
                } catch (Exception e) {
                    Log.e(TAG6, "Error loading friend profile images", e);
                }
            }
        }

        if (myLocationShare != null) {
            Profile currentProfile = Profile.getCurrentProfile();
            // The own picture is stored under the own-location string, the same key that the own
            // pin and its header use.
            if (currentProfile != null && !friendBitmaps.containsKey(context.getString(R.string.map_my_last_location))) {
                try {
                    String urlStr = currentProfile.getProfilePictureUri(97, 97).toString();
                    InputStream is = ApplicationUtils.openUrlStream(urlStr);
                    byte[] data = null;
                    if (is != null) {
                        try {
                            data = ApplicationUtils.readAllBytes(is);
                        } finally {
                            is.close();
                        }
                    }
                    Bitmap profileImage = null;
                    if (data != null) {
                        profileImage = ApplicationUtils.decodeBitmap(data);
                    }

                    if (profileImage != null) {
                        friendBitmaps.put(context.getString(R.string.map_my_last_location), profileImage);
                    } else {
                        friendBitmaps.put(context.getString(R.string.map_my_last_location), BitmapFactory.decodeResource(context.getResources(), R.drawable.list_view_default_ic));
                    }
                } catch (Exception e) {
                    Log.e(TAG6, "Error loading my profile images", e);
                }
            }
        }

        // Icons are built only after every picture is loaded. Each icon is keyed by the name's
        // hashCode, which is the value every pin uses as its iconResId.
        buildMarkerIcons();

        FacebookFriend friendTo = null;

        for (LocationShare share : shareReturn) {
            ProPin p = new ProPin();
            friendTo = null;
            // Shares are matched to friends by user id, ignoring case; a share whose id matches no
            // friend gets no pin.
            for (FacebookFriend friend : friends) {
                if (share.userId.equalsIgnoreCase(friend.id)) {
                    friendTo = friend;
                    break;
                }
            }
            if (friendTo != null) {
                p.snippet = friendTo.name;
                // The title holds the share's age as relative time text from PrettyTime, and the
                // snippet holds the friend's name.
                p.title = prettyTime.format(share.timestamp);
                p.location = new LatLng(share.latitude, share.longitude);
                p.model = share;
                p.iconResId = friendTo.name.hashCode();

                List<ProPin> pinsForGroup;

                // get/create list of pins
                if (pinsByGroup.containsKey(friendTo.name)) {
                    pinsForGroup = pinsByGroup.get(friendTo.name);
                } else {
                    pinsForGroup = new ArrayList<>();
                    pinsByGroup.put(friendTo.name, pinsForGroup);
                }

                // add key to list of keys
                if (!groupKeys.contains(friendTo.name)) {
                    groupKeys.add(friendTo.name);

                    PinGroup pinGroup = new PinGroup(friendTo.name);
                    groups.add(pinGroup);
                }

                pinsForGroup.add(p);
            }
        }

        if (myLocationShare != null) {
            ProPin p = new ProPin();
            p.snippet = context.getString(R.string.map_my_last_location);
            p.title = prettyTime.format(myLocationShare.timestamp);
            p.location = new LatLng(myLocationShare.latitude, myLocationShare.longitude);
            p.model = myLocationShare;
            // Uses the same key as friendBitmaps, so the own pin gets the icon built from the
            // user's picture.
            p.iconResId = p.snippet.hashCode();

            List<ProPin> pinsForGroup = new ArrayList<>();
            pinsForGroup.add(p);

            // If a group already uses the own-location string, the new own pin is not added.
            if (!pinsByGroup.containsKey(p.snippet)) {
                pinsByGroup.put(p.snippet, pinsForGroup);
                groupKeys.add(p.snippet);

                PinGroup pinGroup = new PinGroup(p.snippet);
                groups.add(0, pinGroup); // add my location to front
            }
        }
    }

    /**
     * Makes one icon per picture key. The pin frame is drawn onto a 102 by 118 bitmap, and the
     * picture is scaled into the square from (5,5) to (97,97), a 92 by 92 area. If the frame can't
     * be loaded, the key gets the default map marker instead. Icons go into iconCache under
     * key.hashCode(), which matches each pin's iconResId.
     */
    private void buildMarkerIcons() {
        for (String key : friendBitmaps.keySet()) {
            Bitmap combined = null;

            // The frame is read again from assets for every key.
            Bitmap defaultPin = loadDefaultPinImage();
            Bitmap friendImage = friendBitmaps.get(key);
            if (defaultPin != null) {
                combined = Bitmap.createBitmap(102, 118, ApplicationUtils.getBitmapConfig());

                // draw the profile image inside the pin frame
                Canvas canvas = new Canvas(combined);
                canvas.drawBitmap(defaultPin, null, new Rect(0, 0, 102, 118), null);

                // A null picture falls back to the default list icon, so a framed icon is still
                // produced.
                if (friendImage == null) {
                    friendImage = BitmapFactory.decodeResource(AppContext.context.getResources(), R.drawable.list_view_default_ic);
                }

                canvas.drawBitmap(friendImage, null, new Rect(5, 5, 97, 97), null);
            }

            if (combined != null) {
                iconCache.put(key.hashCode(), BitmapDescriptorFactory.fromBitmap(combined));
            } else {
                iconCache.put(key.hashCode(), BitmapDescriptorFactory.defaultMarker());
            }
        }
    }

    /**
     * Returns null when opening or reading the asset throws, which makes buildMarkerIcons use the
     * default marker.
     */
    private static Bitmap loadDefaultPinImage() {
        InputStream inputStream;
        Bitmap profileTest = null;

        try {
            inputStream = AppContext.context.getAssets().open("map_friend_pin.png");
            try {
                profileTest = ApplicationUtils.decodeBitmap(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (IOException ioe) {
            Log.e(TAG6, "Error loading profileTest", ioe);
        }

        return profileTest;
    }

    /**
     * Expects a group with this name that holds at least one pin, and returns the location of its
     * first pin.
     */
    public final LatLng getLatLng(final String friendName) {
        return pinsByGroup.get(friendName).get(0).location;
    }
}
