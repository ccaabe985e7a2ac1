package com.tellaren.i3cam.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.tellaren.i3cam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Turning the phone: held upright, the palette picker stands on its long side, its palettes turned with it, and still names the palette tapped. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorMapViewTest {

	@Test
	public void uprightPickerStandsOnItsLongSideAndReportsTheTap() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> heard = new ArrayList<String>();
		ColorMapView picker = new ColorMapView(activity, new ColorMapView.ColorMapChangedListener() {
			@Override
			public void onColorMapChanged(int kind, String letter) {
				heard.add(kind + " " + letter);
			}

			@Override
			public void onColorMapClosed() {
				heard.add("closed");
			}
		});
		activity.setContentView(picker);
		// the palettes behind the tiles, held landscape: red on the left, blue on the right
		int[] palettes = new int[40 * 20];
		for (int i = 0; i < palettes.length; i++) {
			palettes[i] = i % 40 < 20 ? Color.RED : Color.BLUE;
		}
		picker.setColorMapBackground(Bitmap.createBitmap(palettes, 40, 20, Bitmap.Config.ARGB_8888));
		shadowOf(Looper.getMainLooper()).idle();

		// Upright: the 3 x 4 picker is turned a quarter and stands on its long side.
		picker.setOrientationIndicator(90);
		shadowOf(Looper.getMainLooper()).idle();
		View grid = picker.getRotateView().getChildAt(0);
		assertEquals(-90f, grid.getRotation(), 0f);
		assertEquals(grid.getHeight(), picker.getRotateView().getWidth());
		assertEquals(grid.getWidth(), picker.getRotateView().getHeight());
		// the palettes turn a quarter with it: red above, blue below
		Bitmap behind = ((BitmapDrawable) picker.findViewById(R.id.layout_parent_background).getBackground()).getBitmap();
		assertEquals(20, behind.getWidth());
		assertEquals(Color.RED, behind.getPixel(15, 5));
		assertEquals(Color.BLUE, behind.getPixel(5, 35));

		picker.findViewById(R.id.color_map_12).performClick();
		assertEquals(Arrays.asList("11 EX", "closed"), heard);
	}
}
