/*
 * Holds a width and height that the constructor sets once, with no setters to change them later.
 */
package com.tellaren.i3cam.vo;

/**
 * A screen size in pixels.
 */
public class Size {
	private int width;
	private int height;

	public Size(int width, int height, float density) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
