package com.tellaren.i3cam.vo;

/**
 * The overlay region dragged on the mix view, in the view's pixels; the camera reads it through
 * I3CameraJobListener.getOverlayPoints().
 */
public class OverlayVo {
	private float left;
	private float top;
	private float right;
	private float bottom;

	public OverlayVo(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	public float getRight() {
		return right;
	}

	public float getBottom() {
		return bottom;
	}
}
