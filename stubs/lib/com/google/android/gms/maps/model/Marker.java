/*
 * Stand-in for the Google Maps Marker: a point placed on a GoogleMap stand-in, kept in the map's
 * marker list until removed. Nothing is drawn. Part of the plain maps stand-in (see SupportMapFragment).
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final List<Marker> mMarkers;
	private LatLng mPosition;

	/** Made by GoogleMap.addMarker, which passes the list the map keeps its markers in. */
	public Marker(MarkerOptions options, List<Marker> markers) {
		mMarkers = markers;
		mPosition = options.position;
		markers.add(this);
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public void remove() {
		mMarkers.remove(this);
	}
}
