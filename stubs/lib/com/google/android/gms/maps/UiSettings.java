/*
 * Stand-in for the Google Maps UiSettings: the map's control and gesture switches, which change
 * nothing here (the stand-in draws no controls and takes no gestures). Part of the plain maps
 * stand-in (see SupportMapFragment).
 */
package com.google.android.gms.maps;

public final class UiSettings {

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}
}
