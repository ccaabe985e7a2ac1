/*
 * Stand-in for the Google Maps UiSettings: keeps the map's control and gesture switches (the stand-in
 * draws no controls). Part of the plain maps stand-in (see SupportMapFragment).
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean mRotateGestures;
	private boolean mZoomControls;
	private boolean mCompass;
	private boolean mMyLocationButton;
	private boolean mTiltGestures;

	public void setRotateGesturesEnabled(boolean enabled) {
		mRotateGestures = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControls = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		mCompass = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButton = enabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		mTiltGestures = enabled;
	}
}
