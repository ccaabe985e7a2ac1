/*
 * Stand-in for the Google Maps CameraUpdate: the camera position a GoogleMap stand-in moves to.
 * Part of the plain maps stand-in (see SupportMapFragment).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

	final CameraPosition position;

	CameraUpdate(CameraPosition position) {
		this.position = position;
	}
}
