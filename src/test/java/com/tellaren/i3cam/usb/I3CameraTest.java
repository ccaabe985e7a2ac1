package com.tellaren.i3cam.usb;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.tellaren.i3cam.MainActivity;
import com.tellaren.i3cam.R;
import com.tellaren.i3cam.preference.I3Preference;
import com.tellaren.i3cam.standin.Start;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The thermal image against its colour bar: with the plain AGC (the
 * second AGC off) the frame's range fills the bar, so the hottest thing in view takes the colour
 * of the bar's end by the maximum (right) and the coldest that of its end by the minimum (left).
 * The stand-in camera looks at the default scene: a room at 21 °C, a window at 9, a person
 * (35 / 29) and a coffee at 68.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Start.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class I3CameraTest {

	private MainActivity screen;

	@After
	public void close() {
		if (screen != null && !screen.isDestroyed()) {
			Start.controller(screen).pause().stop().destroy();
		}
	}

	@Test
	public void colourBarEndsAreTheColoursOfTheHottestAndColdestThingsInView() throws Exception {
		Start.installPhone();
		Start.grantPermissions();
		// the user switched the second AGC off on an earlier run
		I3Preference.setOnNewAgc(false);
		screen = Start.startCameraScreen(Start.plugCamera());

		Bitmap image = bitmapOf(R.id.i3_image_view);
		Bitmap bar = bitmapOf(R.id.colorbar);
		// the coffee (cell 26, 15 of the scene's 32 x 24 grid) and the window (cell 4, 5)
		assertEquals(bar.getPixel(bar.getWidth() - 1, 0), image.getPixel(53 * image.getWidth() / 64, 31 * image.getHeight() / 48));
		assertEquals(bar.getPixel(0, 0), image.getPixel(9 * image.getWidth() / 64, 11 * image.getHeight() / 48));
	}

	private Bitmap bitmapOf(int view) {
		return ((BitmapDrawable) ((ImageView) screen.findViewById(view)).getDrawable()).getBitmap();
	}
}
