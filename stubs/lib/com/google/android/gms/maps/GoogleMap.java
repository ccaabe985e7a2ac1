/*
 * Stand-in for the Google Maps GoogleMap. No Google Play services or map servers are here, so this
 * map draws no tiles: it keeps its camera position, markers, map type and UI settings, and moving the
 * camera calls the camera change listener with the new position at once (no animation).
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
	private int mMapType = MAP_TYPE_NORMAL;
	private boolean mIndoorEnabled;

	public void setMapType(int type) {
		mMapType = type;
	}

	public boolean setIndoorEnabled(boolean enabled) {
		mIndoorEnabled = enabled;
		return true;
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
