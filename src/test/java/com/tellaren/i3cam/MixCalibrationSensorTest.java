package com.tellaren.i3cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tellaren.i3cam.preference.I3Preference;
import com.tellaren.i3cam.standin.SerialSensorStandIn;
import com.tellaren.i3cam.standin.StandInThermalCamera;
import com.tellaren.i3cam.standin.Start;
import com.tellaren.i3cam.standin.UsbStandIns;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The camera screen's mix with the phone camera, calibration and serial sensor, driven as a user
 * drives the app started by the start harness.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Start.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MixCalibrationSensorTest {

	private MainActivity screen;

	@Before
	public void phone() {
		Start.installPhone();
	}

	@After
	public void close() {
		System.clearProperty(StandInThermalCamera.PROPERTY_SCENE);
		if (screen != null && !screen.isDestroyed()) {
			Start.controller(screen).pause().stop().destroy();
		}
	}

	private void start() throws Exception {
		Start.grantPermissions();
		screen = Start.startCameraScreen(Start.plugCamera());
	}

	/** Job 13: 50/50 with the phone camera's frames, twin, overlay region, floating, adjust's zoom; btn_close ends each. */
	@Test
	public void mixShowsThePhoneCameraBesideOverAndUnderTheThermalImage() throws Exception {
		start();
		screen.findViewById(R.id.layer_01).performClick();
		popup().findViewById(R.id.resolution_03).performClick();
		Start.runFor(400);
		int preset = image().getWidth();
		Camera phone = screen.getCamera();
		Camera.Parameters zoom = phone.getParameters();
		zoom.set("zoom-supported", "true");
		zoom.set("max-zoom", "30");
		phone.setParameters(zoom);
		View area = screen.findViewById(R.id.layout_camera_preview);
		View surface = screen.findViewById(R.id.camera_preview);
		View thermal = screen.findViewById(R.id.layout_drawing_view);
		ImageView visible = (ImageView) screen.findViewById(R.id.image_preview);

		// 50/50: the phone camera's frames on the left, the whole thermal frame on the right
		mix(R.id.text_mix_01);
		Camera.Size size = phone.getParameters().getPreviewSize();
		shadowOf(phone).invokePreviewCallback(red(size));
		Start.runFor(300);
		assertTrue(visible.isShown());
		assertSame(surface.getLayoutParams(), visible.getLayoutParams());
		Bitmap frame = ((BitmapDrawable) visible.getDrawable()).getBitmap();
		assertEquals(size.width, frame.getWidth());
		assertTrue(Color.red(frame.getPixel(10, 10)) > 200 && Color.green(frame.getPixel(10, 10)) < 30);
		assertEquals(area.getWidth(), thermal.getRight());
		assertTrue(thermal.getLeft() > 0);
		assertEquals(384, image().getWidth());
		assertEquals(View.GONE, screen.findViewById(R.id.layer_selector_btn_menu_left).getVisibility());
		end();
		assertEquals(preset, image().getWidth());
		assertEquals(1, surface.getWidth());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.layer_selector_btn_menu_left).getVisibility());

		// twin: the phone camera's view takes half the area
		mix(R.id.text_mix_02);
		assertEquals(surface.getWidth(), thermal.getWidth());
		end();

		// overlay: the thermal image shows in the dragged region, the frame's part under it
		mix(R.id.text_mix_03);
		View overlay = screen.findViewById(R.id.i3_overlay_view);
		overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 50));
		overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 250));
		overlay.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 300, 250));
		Start.runFor(400);
		assertEquals(100, thermal.getLeft());
		assertEquals(200, thermal.getHeight());
		int displayWidth = screen.getResources().getDisplayMetrics().widthPixels;
		assertEquals(384 * 300 / displayWidth - 384 * 100 / displayWidth, image().getWidth());
		end();

		// floating: the phone camera's view in a small window over the thermal image
		mix(R.id.text_mix_04);
		assertEquals(400, surface.getWidth());
		end();

		// adjust: the thermal image half transparent over the phone camera's view, the zoom bar
		mix(R.id.text_mix_05);
		assertEquals(128, Color.alpha(image().getPixel(10, 10)));
		SeekBar bar = (SeekBar) screen.findViewById(R.id.seek_bar);
		assertTrue(bar.isShown());
		bar.setProgress(12);
		assertEquals(12, phone.getParameters().getZoom());
		assertEquals(12, I3Preference.getZoomValue());
		end();
		assertEquals(255, Color.alpha(image().getPixel(10, 10)));
		assertFalse(bar.isShown());
	}

	/** Job 14: btn_13, Start on the lens cap: dead.bin holds the camera's dead pixels, the dialogs close. */
	@Test
	public void calibrationWritesTheDeadPixelsAndClosesTheDialogs() throws Exception {
		File cap = File.createTempFile("lens-cap", ".txt");
		Files.write(cap.toPath(), "25\n".getBytes(StandardCharsets.UTF_8));
		System.setProperty(StandInThermalCamera.PROPERTY_SCENE, cap.getPath());
		start();

		screen.findViewById(R.id.btn_13).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.image_calibartion_commnet), shadowOf(prompt).getMessage().toString());
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());
		Start.runFor(1000);

		File dead = new File(Environment.getExternalStorageDirectory(), "i3cam/dead.bin");
		byte[] marks = Files.readAllBytes(dead.toPath());
		assertEquals(384 * 296, marks.length);
		int[] found = new int[marks.length];
		int n = 0;
		for (int i = 0; i < marks.length; i++) {
			if (marks[i] != 0) {
				found[n++] = i;
			}
		}
		// the stand-in's dead pixels: rows 20, 150, 250 below its 4 top rows, columns 30, 200, 350
		assertEquals(Arrays.toString(new int[] {24 * 384 + 30, 154 * 384 + 200, 254 * 384 + 350}),
				Arrays.toString(Arrays.copyOf(found, n)));
		assertFalse(prompt.isShowing());
		assertFalse(wait.isShowing());
		assertNotNull(image());
	}

	/** Job 15: btn_14 asks the plugged-in serial sensor and shows its temperature and humidity. */
	@Test
	public void sensorButtonShowsTheSerialSensorsReadings() throws Exception {
		start();
		UsbStandIns.plug(RuntimeEnvironment.getApplication(), new SerialSensorStandIn(23.5f, 45.2f));

		screen.findViewById(R.id.btn_14).performClick();

		assertEquals("Temperature : +23.5\nHumidity : 45.2%", ShadowToast.getTextOfLatestToast().replace("\0", ""));
	}

	// --- what the user sees and does

	private void mix(int item) throws InterruptedException {
		screen.findViewById(R.id.layer_04).performClick();
		Start.idle();
		TextView choice = (TextView) popup().findViewById(item);
		// the menu shows the item's whole name
		assertTrue(choice.getPaint().measureText(choice.getText().toString()) <= choice.getWidth() - choice.getTotalPaddingLeft() - choice.getTotalPaddingRight());
		choice.performClick();
		Start.runFor(400);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_close).getVisibility());
	}

	private void end() throws InterruptedException {
		screen.findViewById(R.id.btn_close).performClick();
		Start.runFor(400);
	}

	private Bitmap image() {
		return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.i3_image_view)).getDrawable()).getBitmap();
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** A red NV21 frame of the phone camera's preview size. */
	private static byte[] red(Camera.Size size) {
		int pixels = size.width * size.height;
		byte[] nv21 = new byte[pixels * 3 / 2];
		Arrays.fill(nv21, 0, pixels, (byte) 82);
		for (int i = pixels; i < nv21.length; i += 2) {
			nv21[i] = (byte) 240;
			nv21[i + 1] = (byte) 90;
		}
		return nv21;
	}

	private static MotionEvent touch(int action, float x, float y) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
	}
}
