/*
 * Holds process-wide state: a static application context, one orientation sensor shared by the
 * registered listeners, and the latest location fix. onCreate sets up the image loader singleton
 * and builds the sensor listener, which stays off until a listener registers. It also tries to
 * start location updates. Those start only once a location permission is held, and getLocation
 * retries on each call until one attempt gets past the permission check. After that,
 * isLocationRequested blocks any further attempt. Fixes arrive on the main looper and overwrite
 * the shared location field.
 */
package com.tellaren.i3cam;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.OrientationEventListener;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tellaren.i3cam.common.TokLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: the global context, the last known location and the phone's orientation for
 * the screens, and the image loader set up once for the gallery.
 */
public class GlobalApplication extends Application {
	private final TokLog logger = new TokLog(GlobalApplication.class);

	/**
	 * Null until onCreate runs; static so code without a Context can reach it through
	 * getGlobalApplicationContext.
	 */
	private static Context globalApplicationContext;

	public interface OrientationChangeListener {
		void onOrientationChanged(int orientation);
	}

	private final List<OrientationChangeListener> orientationChangeListeners = new ArrayList<OrientationChangeListener>();
	private OrientationEventListener orientationEventListener;
	/**
	 * Holds the last real reading; later ORIENTATION_UNKNOWN reports do not overwrite it.
	 */
	private int lastKnownOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;

	private Location location;
	/**
	 * Set once the permission check passes and never cleared, so providers are enumerated only on
	 * that one pass.
	 */
	private boolean isLocationRequested;

	@Override
	public void onCreate() {
		super.onCreate();
		globalApplicationContext = getApplicationContext();

		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

		orientationEventListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Unknown readings (for example the device lying flat) skip the stored value but
				// are still passed on to the listeners below.
				if (orientation != ORIENTATION_UNKNOWN)
					lastKnownOrientation = orientation;

				// Iterates over a copy so a listener can register or deregister itself inside the
				// callback without a ConcurrentModificationException.
				for (OrientationChangeListener listener : new ArrayList<OrientationChangeListener>(orientationChangeListeners))
					listener.onOrientationChanged(orientation);
			}
		};

		requestLocationUpdates();
	}

	public static Context getGlobalApplicationContext() {
		return globalApplicationContext;
	}

	/**
	 * The orientation sensor runs while a listener is registered.
	 */
	public void registerOrientationChangeListener(OrientationChangeListener listener) {
		// A duplicate registration is ignored, so a single deregister call removes the listener.
		if (!orientationChangeListeners.contains(listener))
			orientationChangeListeners.add(listener);

		orientationEventListener.enable();
	}

	public void deregisterOrientationChangeListener(OrientationChangeListener listener) {
		orientationChangeListeners.remove(listener);

		// The sensor is switched off only when the last listener leaves.
		if (orientationChangeListeners.isEmpty())
			orientationEventListener.disable();
	}

	/**
	 * The last orientation in degrees that the sensor reported, or ORIENTATION_UNKNOWN.
	 */
	public int getLastKnownOrientation() {
		return lastKnownOrientation;
	}

	/**
	 * The latest fix, or null. Location updates start once a location permission is granted.
	 */
	public Location getLocation() {
		// Retries on each read, so a permission granted after onCreate starts updates at the next
		// call.
		requestLocationUpdates();
		return location;
	}

	/**
	 * The latest fix as "latitude, longitude", or "" without one.
	 */
	public String getLocStr() {
		Location loc = getLocation();
		if (loc == null)
			return "";

		return loc.getLatitude() + ", " + loc.getLongitude();
	}

	private void requestLocationUpdates() {
		if (isLocationRequested)
			return;

		// Either permission is enough; with neither, it returns before setting the flag so a later
		// call tries again.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			return;

		isLocationRequested = true;

		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Only providers enabled at this moment are used.
		for (String provider : locationManager.getProviders(true)) {
			try {
				// Updates come at most every 10000 ms and 10 m, on the main looper, so the
				// location field is written on the main thread.
				locationManager.requestLocationUpdates(provider, 10000, 10, locationListener, Looper.getMainLooper());

				Location last = locationManager.getLastKnownLocation(provider);
				// The newest last-known fix wins: a gps fix at time 1000 and a network fix at 2000
				// leave the network one.
				if (last != null && (location == null || last.getTime() > location.getTime()))
					location = last;
			} catch (SecurityException e) {
				// A coarse-only grant does not cover the GPS provider.
				logger.w(provider + ": " + e.getMessage());
			}
		}
	}

	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location newLocation) {
			// Each callback replaces the fix, whatever the provider or accuracy.
			location = newLocation;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};
}
