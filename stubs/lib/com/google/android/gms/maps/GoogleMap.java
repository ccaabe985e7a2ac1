/*
 * Stand-in for the Google Maps GoogleMap. No Google Play services or map servers are here, so this
 * map draws no tiles (its map type changes nothing): it keeps its camera position and markers, and
 * moving the camera calls the camera change listener with the new position at once (no animation).
 * Part of the plain maps stand-in (see SupportMapFragment).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0);
	private OnCameraChangeListener mOnCameraChangeListener;

	public void setMapType(int type) {
	}

	/** Without tiles there are no indoor maps to show. */
	public boolean setIndoorEnabled(boolean enabled) {
		return false;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker(options, mMarkers);
	}

	/** The markers on the map now, as a real map would draw them. */
	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(mMarkers);
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	public void animateCamera(CameraUpdate update) {
		mCameraPosition = update.position;
		if (mOnCameraChangeListener != null)
			mOnCameraChangeListener.onCameraChange(mCameraPosition);
	}
}
