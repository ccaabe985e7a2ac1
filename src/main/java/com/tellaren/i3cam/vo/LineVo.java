package com.tellaren.i3cam.vo;

/**
 * A line profile drawn on the thermal view: from startX to endX at startY, its chart height
 * above the line, and the temperatures the camera reads along it.
 */
public class LineVo {
	private int startX;
	private int endX;
	private int startY;
	private int height;

	private float[] temperatures;
	private double max;
	private double avg;
	private double min;

	public LineVo(int startX, int endX, int startY, int height) {
		this.startX = startX;
		this.endX = endX;
		this.startY = startY;
		this.height = height;
	}

	public int getStartX() {
		return startX;
	}

	public int getEndX() {
		return endX;
	}

	public int getStartY() {
		return startY;
	}

	public int getHeight() {
		return height;
	}

	public float[] getTemperatures() {
		return temperatures;
	}

	public void setTemperatures(float[] temperatures) {
		this.temperatures = temperatures;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}

	public double getAvg() {
		return avg;
	}

	public void setAvg(double avg) {
		this.avg = avg;
	}

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}
}
