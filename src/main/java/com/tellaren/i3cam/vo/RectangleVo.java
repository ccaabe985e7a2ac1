package com.tellaren.i3cam.vo;

import android.graphics.Point;
import android.graphics.PointF;

/**
 * A box drawn on the thermal view by its two corners, with the maximum, minimum and average
 * temperature the camera reads inside it and where the maximum is.
 */
public class RectangleVo {
	private PointF startPoint;
	private PointF endPoint;

	private double max;
	private double min;
	private double avg;
	private Point maxPoint;

	public RectangleVo(PointF startPoint, PointF endPoint) {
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

	public Point getMaxPoint() {
		return maxPoint;
	}

	public void setMaxPoint(Point maxPoint) {
		this.maxPoint = maxPoint;
	}
}
