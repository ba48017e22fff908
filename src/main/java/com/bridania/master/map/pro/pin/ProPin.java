/*
 * Map pin data: text, position, marker, icon, model and a clustered flag; equality depends on
 * location alone.
 */
package com.bridania.master.map.pro.pin;

import com.bridania.master.modelcore.Model;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public final class ProPin {
	public String title;
	public String snippet;
	public LatLng location;
	public Marker markerOptions;
	public int iconResId;
	public Model model;
	public boolean clustered;

	/**
	 * Pins at the same LatLng are equal whatever their title or model; a non-pin is compared by
	 * identity.
	 */
	@Override
	public final boolean equals(Object object) {
		if (object instanceof ProPin) {
			return ((ProPin) object).location.equals(location);
		} else {
			return super.equals(object);
		}
	}
}
