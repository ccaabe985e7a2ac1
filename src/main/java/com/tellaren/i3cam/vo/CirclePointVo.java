/*
 * Pairs an android.graphics.Point, which holds integer x and y, with a temperature value; when
 * only the point is given, the temperature stays 0.0 until setTemperature is called.
 */
package com.tellaren.i3cam.vo;

import android.graphics.Point;

public class CirclePointVo {

	private double temperature ;
	private Point point ;
	
	public double getTemperature() {
		return temperature;
	}

	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}

	public Point getPoint() {
		return point;
	}

	public void setPoint(Point point) {
		this.point = point;
	}

	public CirclePointVo(Point point, double temperature) {
		this.temperature = temperature;
		this.point = point;
	}
	public CirclePointVo(Point point) {
		this.point = point;
	}
}
