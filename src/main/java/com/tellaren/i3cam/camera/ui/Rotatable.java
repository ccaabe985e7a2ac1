/*
 * Contract for objects that take an int orientation through setOrientation.
 */
package com.tellaren.i3cam.camera.ui;

public interface Rotatable {

	public void setOrientation(int orientation);

}
