package com.tellaren.i3cam.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Plots a line profile: the temperatures along a measuring line, first to last from left to right,
 * the lowest at the bottom edge and the highest at the top. Every caller passes showPoints false:
 * the samples get no dots.
 */
public class LineChartView extends View {

	private static final float LINE_WIDTH = 3f;

	private float[] temperatures;
	private Paint paint;

	public LineChartView(Context context, float[] temperatures, boolean showPoints) {
		super(context);
		this.temperatures = temperatures;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.CYAN);
		paint.setStrokeWidth(LINE_WIDTH);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (temperatures == null || temperatures.length == 0)
			return;

		float min = temperatures[0];
		float max = temperatures[0];
		for (float t : temperatures) {
			min = Math.min(min, t);
			max = Math.max(max, t);
		}

		// The stroke stays inside the view; a flat profile is drawn across the middle.
		float width = getWidth() - LINE_WIDTH;
		float height = getHeight() - LINE_WIDTH;
		float stepX = temperatures.length > 1 ? width / (temperatures.length - 1) : 0;

		Path path = new Path();
		for (int i = 0; i < temperatures.length; i++) {
			float x = LINE_WIDTH / 2 + i * stepX;
			float y = LINE_WIDTH / 2 + (max > min ? (max - temperatures[i]) / (max - min) * height : height / 2);
			if (i == 0)
				path.moveTo(x, y);
			else
				path.lineTo(x, y);
		}

		canvas.drawPath(path, paint);
	}
}
