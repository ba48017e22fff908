/*
 * Stand-in for Google Play services maps (play-services-maps), not served here: the options a map
 * starts with (the first camera), kept in the map fragment's arguments.
 */
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Holds only the starting camera and parcels just its target and zoom, after a 1 or 0 flag; the
 * Play services class also carries map type, UI settings and tilt and bearing.
 */
public final class GoogleMapOptions implements Parcelable {

    private CameraPosition camera;

    public GoogleMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public CameraPosition getCamera() {
        return camera;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(camera != null ? 1 : 0);
        if (camera != null) {
            dest.writeDouble(camera.target.latitude);
            dest.writeDouble(camera.target.longitude);
            dest.writeFloat(camera.zoom);
        }
    }

    public static final Creator<GoogleMapOptions> CREATOR = new Creator<GoogleMapOptions>() {
        @Override
        public GoogleMapOptions createFromParcel(Parcel source) {
            GoogleMapOptions options = new GoogleMapOptions();
            if (source.readInt() == 1) {
                LatLng target = new LatLng(source.readDouble(), source.readDouble());
                options.camera(new CameraPosition(target, source.readFloat()));
            }
            return options;
        }

        @Override
        public GoogleMapOptions[] newArray(int size) {
            return new GoogleMapOptions[size];
        }
    };
}
