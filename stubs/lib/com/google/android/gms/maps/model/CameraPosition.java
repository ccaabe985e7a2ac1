/*
 * Stand-in for the Google Maps CameraPosition: where the map's camera looks (centre) and its zoom.
 * Part of the plain maps stand-in (see SupportMapFragment).
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
