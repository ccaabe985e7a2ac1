package com.tellaren.i3cam.camera.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.tellaren.i3cam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Turning the phone: held upright, the palette picker stands on its long side and still names the palette tapped. */
@RunWith(RobolectricTestRunner.class)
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
		shadowOf(Looper.getMainLooper()).idle();

		// Upright: the 3 x 4 picker is turned a quarter and stands on its long side.
		picker.setOrientationIndicator(90);
		shadowOf(Looper.getMainLooper()).idle();
		View grid = picker.getRotateView().getChildAt(0);
		assertEquals(-90f, grid.getRotation(), 0f);
		assertEquals(grid.getHeight(), picker.getRotateView().getWidth());
		assertEquals(grid.getWidth(), picker.getRotateView().getHeight());

		picker.findViewById(R.id.color_map_12).performClick();
		assertEquals(Arrays.asList("11 EX", "closed"), heard);
	}
}
