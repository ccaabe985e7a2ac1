package com.tellaren.i3cam.vo;

import android.graphics.PointF;

/**
 * An ellipse drawn on the thermal view by the corners of its bounding box, with the maximum,
 * minimum and average temperature the camera reads inside it.
 */
public class OvalVo {
	private PointF startPoint;
	private PointF endPoint;

	private double max;
	private double min;
	private double avg;

	public OvalVo(PointF startPoint, PointF endPoint) {
		this.startPoint = startPoint;
		this.endPoint = endPoint;
	}

	public PointF getStartPoint() {
		return startPoint;
	}

	public PointF getEndPoint() {
		return endPoint;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public double getAvg() {
		return avg;
	}

	public void setAvg(double avg) {
		this.avg = avg;
	}
}
