/*
 * Lets the user pick a map position and returns it to the caller. onCreate takes the start
 * location and zoom from saved state or intent extras and requests the map asynchronously.
 * onMapReady configures the map, places a marker at getLocation's result and animates the camera
 * there. While the camera moves, the listener keeps one marker on the camera target and tracks the
 * zoom. The select menu item finishes with that target and zoom as result extras, and mMap stays
 * null until onMapReady runs.
 */
package com.tellaren.i3cam.pdf;

import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.tellaren.i3cam.R;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

	/**
	 * Zoom used when the intent carries no zoom extra, and the starting value of zoomLevel.
	 */
	public static final int DEFAULT_ZOOM_LEVEL = 17;
	public static final double DEFAULT_LAT = 37.3184;
	public static final double DEFAULT_LON = 127.200;

	public static final String EXTRA_LOCATION = "EXTRA_LOCATION";
	public static final String EXTRA_ZOOM_LEVEL = "EXTRA_ZOOM_LEVEL";

	private GoogleMap mMap;
	private LatLng currentLocation;
	private int zoomLevel = DEFAULT_ZOOM_LEVEL;
	private Marker mMarker;

	/**
	 * Removes the previous marker before adding a new one at the camera target, so at most one
	 * marker from mMarker is on the map; zoom is truncated, so a camera zoom of 16.8 stores 16.
	 */
	private final GoogleMap.OnCameraChangeListener mOnCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
		@Override
		public void onCameraChange(CameraPosition pos) {
			if (mMarker != null)
				mMarker.remove();

			MarkerOptions option = new MarkerOptions();
			option.position(pos.target);
			mMarker = mMap.addMarker(option);
			mMarker.setPosition(pos.target);

            zoomLevel = (int) pos.zoom;
            Log.e("TEST","zoomLevel : "+zoomLevel);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			currentLocation = savedInstanceState.getParcelable(EXTRA_LOCATION);
			// Saved state always carries a zoom written by onSaveInstanceState, so the key is
			// present on this path.
			zoomLevel = savedInstanceState.getInt(EXTRA_ZOOM_LEVEL);
		} else {
		currentLocation = getIntent().getParcelableExtra(EXTRA_LOCATION);
		zoomLevel = getIntent().getIntExtra(EXTRA_ZOOM_LEVEL, DEFAULT_ZOOM_LEVEL);
		}

		setContentView(R.layout.activity_maps);
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map);
		mapFragment.getMapAsync(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// mMap is only assigned in onMapReady; until then the location the picker opened with is kept.
		outState.putParcelable(EXTRA_LOCATION, mMap != null ? mMap.getCameraPosition().target : currentLocation);
		outState.putInt(EXTRA_ZOOM_LEVEL, zoomLevel);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		if (mMap != null) {
			mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			mMap.setIndoorEnabled(true);
			mMap.getUiSettings().setRotateGesturesEnabled(false);
			mMap.getUiSettings().setZoomControlsEnabled(true);
			mMap.getUiSettings().setCompassEnabled(false);
			mMap.getUiSettings().setMyLocationButtonEnabled(true);
			mMap.getUiSettings().setTiltGesturesEnabled(false);
			mMap.getUiSettings().setCompassEnabled(false);
		}

		mMap.setOnCameraChangeListener(mOnCameraChangeListener);
		LatLng currentPosition = getLocation();
		mMarker = mMap.addMarker(new MarkerOptions().position(currentPosition).title("위치선택").draggable(true));

		// zoomLevel is an int, so a restored or passed-in level moves the camera to a whole zoom
		// step.
		final CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(currentPosition, zoomLevel);
		mMap.animateCamera(cameraUpdate);
	}

	/**
	 * Chooses the start position in order: the location handed in or restored; then the last known
	 * fix from the best fine-accuracy provider, which may be a disabled one since enabledOnly is
	 * false; then the DEFAULT_LAT/DEFAULT_LON constants.
	 */
	private LatLng getLocation() {

		if (currentLocation != null) {
			return currentLocation;
		}

		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);

		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		String provider = locationManager.getBestProvider(criteria, false);

		Location currentLocation = locationManager.getLastKnownLocation(provider);
		if (currentLocation != null) {
			return new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
		}

		return new LatLng(DEFAULT_LAT, DEFAULT_LON);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_map, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// Returns the current camera target together with the last zoom seen by the camera
		// listener; the literal keys equal the values of EXTRA_LOCATION and EXTRA_ZOOM_LEVEL.
		if (id == R.id.select_position) {
			LatLng finalLocation = mMap.getCameraPosition().target;
			Intent output = new Intent();
			output.putExtra("EXTRA_LOCATION", finalLocation);
			output.putExtra("EXTRA_ZOOM_LEVEL", zoomLevel);
			setResult(RESULT_OK, output);
			finish();

			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
