package com.tellaren.i3cam.vo;

/**
 * A screen size in pixels with its display density.
 */
public class Size {
	private int width;
	private int height;
	private float density;

	public Size(int width, int height, float density) {
		this.width = width;
		this.height = height;
		this.density = density;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
