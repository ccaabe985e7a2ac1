/*
 * Tests the map picker activity. Location permissions are granted before each test. open builds
 * and idles the activity, marker fetches the map asynchronously and reads its single marker, and
 * select clicks the menu item and returns the finished activity's result. The tests cover an
 * explicit location with a zoom level, recreating the activity, the default values, and the last
 * known fix.
 */
package com.tellaren.i3cam.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.tellaren.i3cam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** The map picker. */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {

	@Before
	public void grantLocation() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	private static MapsActivity open(Intent intent) {
		MapsActivity activity = Robolectric.buildActivity(MapsActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The marker shown on the activity's map (exactly one). */
	private static LatLng marker(MapsActivity activity) {
		// A one-element array lets the anonymous callback hand the map back, since locals it
		// captures must be effectively final.
		final GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(new OnMapReadyCallback() {
			@Override
			public void onMapReady(GoogleMap googleMap) {
				map[0] = googleMap;
			}
		});
		// onMapReady only runs once the looper is idled; without this step map[0] would still be
		// null.
		shadowOf(Looper.getMainLooper()).idle();
		List<Marker> markers = map[0].getMarkers();
		// Exactly one marker must be on the map.
		assertEquals(1, markers.size());
		return markers.get(0).getPosition();
	}

	private static Intent select(MapsActivity activity) {
		// The select item lives in the framework action bar's menu, so that bar must exist.
		assertNotNull("the menu's action bar", activity.getActionBar());
		shadowOf(activity).clickMenuItem(R.id.select_position);
		// Selecting must finish the activity with RESULT_OK and a result intent.
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		return shadowOf(activity).getResultIntent();
	}

	@Test
	public void givenLocationIsMarkedAndSelectReturnsCentreAndZoom() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class);
		intent.putExtra(MapsActivity.EXTRA_LOCATION, new LatLng(35.1796, 129.0756));
		intent.putExtra(MapsActivity.EXTRA_ZOOM_LEVEL, 12);
		MapsActivity activity = open(intent);

		LatLng shown = marker(activity);
		assertEquals(35.1796, shown.latitude, 0);
		assertEquals(129.0756, shown.longitude, 0);

		Intent result = select(activity);
		LatLng picked = result.getParcelableExtra("EXTRA_LOCATION");
		assertEquals(35.1796, picked.latitude, 0);
		assertEquals(129.0756, picked.longitude, 0);
		// The zoom level given in the intent comes back unchanged.
		assertEquals(12, result.getIntExtra("EXTRA_ZOOM_LEVEL", -1));

		// the phone turned before the map is ready: the picker comes back at the same place
		ActivityController<MapsActivity> turned = Robolectric.buildActivity(MapsActivity.class, intent).create().start().resume();
		// recreate destroys the activity and builds it again through its saved state.
		turned.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		shown = marker(turned.get());
		assertEquals(35.1796, shown.latitude, 0);
		assertEquals(129.0756, shown.longitude, 0);
	}

	@Test
	public void withoutLocationFallsBackToLastFixThenDefault() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapsActivity.class);

		Intent result = select(open(intent));
		LatLng picked = result.getParcelableExtra("EXTRA_LOCATION");
		// With no location extra and no fix, both the place and the zoom fall back to the class
		// defaults.
		assertEquals(MapsActivity.DEFAULT_LAT, picked.latitude, 0);
		assertEquals(MapsActivity.DEFAULT_LON, picked.longitude, 0);
		assertEquals(MapsActivity.DEFAULT_ZOOM_LEVEL, result.getIntExtra("EXTRA_ZOOM_LEVEL", -1));

		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(36.35);
		fix.setLongitude(127.38);
		LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// simulateLocation makes the fix the GPS provider's last known location.
		shadowOf(locationManager).simulateLocation(fix);

		// Reopening with the same empty intent must now mark the fix instead of the default.
		LatLng shown = marker(open(intent));
		assertEquals(36.35, shown.latitude, 0);
		assertEquals(127.38, shown.longitude, 0);
	}
}
