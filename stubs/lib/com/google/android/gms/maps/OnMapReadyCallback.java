/*
 * Stand-in for the Google Maps OnMapReadyCallback. Part of the plain maps stand-in (see
 * SupportMapFragment).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
