/*
 * Stand-in for Google Play services maps (play-services-maps), not served here: the map fragment,
 * a support-library Fragment with an empty view. getMapAsync hands over its one GoogleMap, which
 * starts at the camera of the GoogleMapOptions in the "MapOptions" argument, on the main thread.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            Bundle arguments = getArguments();
            GoogleMapOptions options = arguments != null ? (GoogleMapOptions) arguments.getParcelable("MapOptions") : null;
            map = new GoogleMap(options != null ? options.getCamera() : null);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
