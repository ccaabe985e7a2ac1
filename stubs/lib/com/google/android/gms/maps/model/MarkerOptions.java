/*
 * Stand-in for the Google Maps MarkerOptions: what GoogleMap.addMarker places. Part of the plain maps
 * stand-in (see SupportMapFragment).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng position;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/** The stand-in draws no markers, so no titles. */
	public MarkerOptions title(String title) {
		return this;
	}

	/** The stand-in takes no gestures. */
	public MarkerOptions draggable(boolean draggable) {
		return this;
	}
}
