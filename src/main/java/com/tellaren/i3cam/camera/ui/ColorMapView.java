/*
 * Shows a panel of twelve colour-map buttons, each labelled from a string array, and reports which
 * one was tapped to a ColorMapChangedListener, followed in every case by a close callback. The
 * panel inflates one of two layouts depending on the orientation given to setOrientationIndicator:
 * the portrait one for 90 or 270, the landscape one otherwise. Inflating a layout replaces every
 * child, so listeners, labels and the background bitmap kept in mBackgroundBitmap are applied
 * again each time the layout changes. setColorMapBackground and setOrientationIndicator share
 * currentOrientation and mBackgroundBitmap, so a background set before or after a rotation ends up
 * rotated the same way.
 */
package com.tellaren.i3cam.camera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tellaren.i3cam.R;
import com.tellaren.i3cam.common.Common;
import com.tellaren.i3cam.common.TokLog;

public class ColorMapView extends FrameLayout implements View.OnClickListener {

	private static final TokLog logger = new TokLog(ColorMapView.class);

	/**
	 * Starts at 0 to match the landscape layout the constructor inflates, so a first call of
	 * setOrientationIndicator(0) returns without rebuilding.
	 */
	private int currentOrientation = 0;

	/**
	 * Each constant is both the index into the pref_color_map string array and the kind passed to
	 * onColorMapChanged, so the array's order must match these values.
	 */
	public static final int COLOR_NORMAL = 0;
	public static final int COLOR_IRON = 1;
	public static final int COLOR_RAINBOW = 2;
	public static final int COLOR_WHITE_HOT = 3;
	public static final int COLOR_BLACK_HOT = 4;
	public static final int COLOR_HOTTEST = 5;
	public static final int COLOR_COLDEST = 6;
	public static final int COLOR_HOT_COLD = 7;
	public static final int COLOR_LAVA = 8;
	public static final int COLOR_ARCTIC = 9;
	public static final int COLOR_HALF = 10;
	public static final int COLOR_EX = 11;

	public interface ColorMapChangedListener {
		public void onColorMapChanged(int kind, String name);
		public void onColorMapClosed();
	}

	ColorMapChangedListener colorMapChangedListener;

	public ColorMapView(Context context, ColorMapChangedListener listener) {
		super(context);
		colorMapChangedListener = listener;
		// Orientation 0 uses the landscape layout, the same one setOrientationIndicator picks for
		// any value other than 90 or 270.
		init(R.layout.color_map_land);
	}

	private void init(int layout) {
		// Clearing first stops a second inflate from stacking a new layout on top of the old one
		// when the orientation changes.
		removeAllViews();
		LayoutInflater.from(getContext()).inflate(layout, this, true);

		// Listeners and labels must be bound again after every inflate because the views found
		// here are new instances each time.
		findViewById(R.id.color_map_01).setOnClickListener(this);
		findViewById(R.id.color_map_02).setOnClickListener(this);
		findViewById(R.id.color_map_03).setOnClickListener(this);
		findViewById(R.id.color_map_04).setOnClickListener(this);
		findViewById(R.id.color_map_05).setOnClickListener(this);
		findViewById(R.id.color_map_06).setOnClickListener(this);
		findViewById(R.id.color_map_07).setOnClickListener(this);
		findViewById(R.id.color_map_08).setOnClickListener(this);
		findViewById(R.id.color_map_09).setOnClickListener(this);
		findViewById(R.id.color_map_10).setOnClickListener(this);
		findViewById(R.id.color_map_11).setOnClickListener(this);
		findViewById(R.id.color_map_12).setOnClickListener(this);

		// The array needs at least twelve entries; index 11 (COLOR_EX) is the highest one read.
		String[] colorMapNames = getResources().getStringArray(R.array.pref_color_map);
		((TextView) findViewById(R.id.text_color_map_01)).setText(colorMapNames[COLOR_NORMAL]);
		((TextView) findViewById(R.id.text_color_map_02)).setText(colorMapNames[COLOR_IRON]);
		((TextView) findViewById(R.id.text_color_map_03)).setText(colorMapNames[COLOR_RAINBOW]);
		((TextView) findViewById(R.id.text_color_map_04)).setText(colorMapNames[COLOR_WHITE_HOT]);
		((TextView) findViewById(R.id.text_color_map_05)).setText(colorMapNames[COLOR_BLACK_HOT]);
		((TextView) findViewById(R.id.text_color_map_06)).setText(colorMapNames[COLOR_HOTTEST]);
		((TextView) findViewById(R.id.text_color_map_07)).setText(colorMapNames[COLOR_COLDEST]);
		((TextView) findViewById(R.id.text_color_map_08)).setText(colorMapNames[COLOR_HOT_COLD]);
		((TextView) findViewById(R.id.text_color_map_09)).setText(colorMapNames[COLOR_LAVA]);
		((TextView) findViewById(R.id.text_color_map_10)).setText(colorMapNames[COLOR_ARCTIC]);
		((TextView) findViewById(R.id.text_color_map_11)).setText(colorMapNames[COLOR_HALF]);
		((TextView) findViewById(R.id.text_color_map_12)).setText(colorMapNames[COLOR_EX]);
	}

	@Override
	public void onClick(View v) {
		// Stays empty if the clicked view matches none of the twelve ids, and then only the close
		// callback fires.
		String colorMapName = "";

		switch (v.getId()) {
			case R.id.color_map_01 :
				// The name sent to the listener is read back from the label on screen, so it is
				// the array entry set in init.
				colorMapName = ((TextView)findViewById(R.id.text_color_map_01)).getText().toString();
				colorMapChangedListener.onColorMapChanged(COLOR_NORMAL, colorMapName);
				break;
			case R.id.color_map_02 :
				colorMapName = ((TextView)findViewById(R.id.text_color_map_02)).getText().toString();
				colorMapChangedListener.onColorMapChanged(COLOR_IRON, colorMapName);
				break;
			case R.id.color_map_03 :
				colorMapName = ((TextView)findViewById(R.id.text_color_map_03)).getText().toString();
				colorMapChangedListener.onColorMapChanged(COLOR_RAINBOW, colorMapName);
				break;
			case R.id.color_map_04 :
				colorMapName = ((TextView)findViewById(R.id.text_color_map_04)).getText().toString();
				colorMapChangedListener.onColorMapChanged(COLOR_WHITE_HOT, colorMapName);
				break;
			case R.id.color_map_05 :
				colorMapName = ((TextView)findViewById(R.id.text_color_map_05)).getText().toString();
				colorMapChangedListener.onColorMapChanged(COLOR_BLACK_HOT, colorMapName);
				break;
			case R.id.color_map_06 :
				colorMapName = ((TextView)findViewById(R.id.text_color_map_06)).getText().toString();
				colorMapChangedListener.onColorMapChanged(COLOR_HOTTEST, colorMapName);
				break;
			case R.id.color_map_07 :
				colorMapName = ((TextView)findViewById(R.id.text_color_map_07)).getText().toString();
				colorMapChangedListener.onColorMapChanged(COLOR_COLDEST, colorMapName);
				break;
			case R.id.color_map_08 :
				colorMapName = ((TextView)findViewById(R.id.text_color_map_08)).getText().toString();
				colorMapChangedListener.onColorMapChanged(COLOR_HOT_COLD, colorMapName);
				break;
			case R.id.color_map_09 :
				colorMapName = ((TextView)findViewById(R.id.text_color_map_09)).getText().toString();
				colorMapChangedListener.onColorMapChanged(COLOR_LAVA, colorMapName);
				break;
			case R.id.color_map_10 :
				colorMapName = ((TextView)findViewById(R.id.text_color_map_10)).getText().toString();
				colorMapChangedListener.onColorMapChanged(COLOR_ARCTIC, colorMapName);
				break;
			case R.id.color_map_11 :
				colorMapName = ((TextView)findViewById(R.id.text_color_map_11)).getText().toString();
				colorMapChangedListener.onColorMapChanged(COLOR_HALF, colorMapName);
				break;
			case R.id.color_map_12 :
				colorMapName = ((TextView)findViewById(R.id.text_color_map_12)).getText().toString();
				colorMapChangedListener.onColorMapChanged(COLOR_EX, colorMapName);
				break;
		}

		// Runs after every click, matched or not, so the listener can dismiss the panel once a
		// choice is reported.
		colorMapChangedListener.onColorMapClosed();
	}

	/**
	 * Kept unrotated so each rotation starts from the original image instead of rotating an
	 * already rotated copy.
	 */
	private Bitmap mBackgroundBitmap;
	public void setOrientationIndicator(int orientation) {
		// Returning early avoids re-inflating the layout, which would also throw away the current
		// background.
		if (currentOrientation == orientation) {
			return;
		}

		int width = 0;
		int height = 0;

		// For 0 or 180 the bitmap's own width and height are passed; for 90 and 270 they are
		// swapped, e.g. a 1280x720 bitmap at 90 gives width 720 and height 1280.
		if (orientation != 90 && orientation != 270) {
			init(R.layout.color_map_land);

			if (mBackgroundBitmap != null) {
				width = mBackgroundBitmap.getWidth();
				height = mBackgroundBitmap.getHeight();
			}
		} else {
			init(R.layout.color_map);

			if (mBackgroundBitmap != null) {
				width = mBackgroundBitmap.getHeight();
				height = mBackgroundBitmap.getWidth();
			}
		}

		// The background has to be set again because init replaced the view that held it.
		if (mBackgroundBitmap != null) {
			Bitmap bitmap = Common.rotateBitmap(mBackgroundBitmap, orientation, width, height);
			if (bitmap != null) {
				Common.setBackground(findViewById(R.id.layout_parent_background), new BitmapDrawable(bitmap));
			}
		}

		((RotateLayout)findViewById(R.id.layout_rotate)).setOrientation(orientation);

		// Saved only after the new layout is in place; setColorMapBackground reads it to choose
		// the size swap.
		currentOrientation = orientation;
	}

	/**
	 * Looked up on every call because each orientation change inflates a new RotateLayout, so a
	 * reference kept by a caller goes stale.
	 */
	public RotateLayout getRotateView() {
		return (RotateLayout)findViewById(R.id.layout_rotate);
	}

	public void setColorMapBackground(Bitmap bitmap) {
		mBackgroundBitmap = bitmap;

		int width = 0;
		int height = 0;

		// Uses the same rule as setOrientationIndicator: for 90 or 270 the width and height are
		// swapped before rotating.
		if (currentOrientation == 90 || currentOrientation == 270) {
			if (bitmap != null) {
				width = bitmap.getHeight();
				height = bitmap.getWidth();
			}
		} else {
			if (bitmap != null) {
				width = bitmap.getWidth();
				height = bitmap.getHeight();
			}
		}

		// With a null bitmap the sizes stay 0; the background is changed only when rotateBitmap
		// returns a bitmap.
		Bitmap newBitmap = Common.rotateBitmap(mBackgroundBitmap, currentOrientation, width, height);
		if (newBitmap != null) {
			Common.setBackground(findViewById(R.id.layout_parent_background), new BitmapDrawable(newBitmap));
		}
	}

	public int getCurrentOrientation() {
		return currentOrientation;
	}
}
