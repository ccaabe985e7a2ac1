package com.tellaren.i3cam.usb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tellaren.i3cam.camera.ui.ColorMapView;
import com.tellaren.i3cam.camera.ui.DrawingView;
import com.tellaren.i3cam.camera.ui.I3ImageView;
import com.tellaren.i3cam.camera.ui.RotateImageView;
import com.tellaren.i3cam.standin.StandInThermalCamera;
import com.tellaren.i3cam.standin.UsbStandIns;
import com.tellaren.i3cam.vo.OverlayVo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class I3CameraTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Listener listener = new Listener();
	private Activity activity;
	private I3ImageView imageView;
	private RotateImageView colorBar;
	private I3Camera camera;

	@After
	public void tearDown() {
		if (camera != null) {
			camera.destory();
		}
	}

	/**
	 * A room at 20 °C seen by the stand-in camera, with a hot spot of 80 °C in the 8 x 6 grid's
	 * cell (6, 1) and a cold one of 0 °C in cell (1, 4); the full window shows each cell as 48 x 48
	 * pixels.
	 */
	@Test
	public void cameraShowsTheSceneInTemperaturesAndColours() throws Exception {
		StandInThermalCamera standIn = new StandInThermalCamera(scene(), "250");
		startCamera(standIn);

		CommonData data = CommonData.getInstance();
		float[] map = data.m_pdTemperatureMap;
		int w = data.getWindowingWidth();
		int h = data.getWindowingHeight();
		assertEquals(384 * 288, w * h);
		// the display turns the window by 180 degrees, as DrawingView maps it back
		assertEquals(80.0, map[(h - 1 - 72) * w + (w - 1 - 312)], 0.05);
		assertEquals(0.0, map[(h - 1 - 200) * w + (w - 1 - 72)], 0.05);
		assertEquals(20.0, map[(h - 1 - 150) * w + (w - 1 - 200)], 0.05);
		assertEquals(0.0, listener.min, 0.05);
		assertEquals(80.0, listener.max, 0.05);

		Bitmap bar = bitmapOf(colorBar);
		Bitmap image = bitmapOf(imageView);
		assertEquals(bar.getPixel(0, 0), image.getPixel(312, 72));
		assertEquals(bar.getPixel(0, 255), image.getPixel(72, 200));

		// a manual span of -40..280 puts the hot spot at grey 255 * 120 / 320 = 96
		camera.setIsAGCOff(true);
		camera.setLevelSpanUserMin(-40);
		camera.setLevelSpanUserMax(280);
		camera.setLevelSpanValueChanged(true);
		waitForFrames(2);
		assertEquals(bar.getPixel(0, 255 - 96), bitmapOf(imageView).getPixel(312, 72));

		// with emissivity 0.5 the hot spot's radiation stands for a hotter surface
		camera.setEmissivity(0.5f);
		waitForFrames(2);
		assertEquals((80 - 0.5 * I3Camera.REFLECTED_CELSIUS) / 0.5, map[(h - 1 - 72) * w + (w - 1 - 312)], 0.1);
	}

	@Test
	public void unpluggingTheCameraReachesOnUsbDisconnected() throws Exception {
		StandInThermalCamera standIn = new StandInThermalCamera(scene(), "150");
		startCamera(standIn);
		assertEquals(2, camera.recognizedCode2);

		UsbStandIns.unplug(activity, standIn);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(listener.disconnected);
		assertFalse(camera.isUSBConnect());
	}

	@Test
	public void noCameraStillEndsTheFlashRead() {
		build();
		assertFalse(camera.isUSBConnect());
		camera.setFlashRead(false);
		camera.initCamera();
		assertTrue(listener.flashReadFinished);
	}

	/**
	 * The views and the camera as MainActivity.initI3Camera builds them.
	 */
	private void build() {
		if (activity == null) {
			activity = Robolectric.buildActivity(Activity.class).setup().get();
		}
		RelativeLayout preview = new RelativeLayout(activity);
		imageView = new I3ImageView(activity);
		preview.addView(imageView);
		colorBar = new RotateImageView(activity, null);
		camera = new I3Camera(activity, imageView, new DrawingView(activity), new ColorMapView(activity, null), colorBar,
				new TextView(activity), listener);
		camera.setResolution(new Point(384, 288));
	}

	/**
	 * Plugged in, permitted by the user, then started as MainActivity starts it.
	 */
	private void startCamera(StandInThermalCamera standIn) throws InterruptedException {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UsbStandIns.plug(activity, standIn);
		build();
		UsbStandIns.answerPermission(activity, standIn, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(camera.isUSBConnect());
		camera.initCamera();
		assertTrue(listener.flashReadFinished);
		camera.InitSetting();
		camera.startPreview();
		waitForFrames(1);
	}

	private void waitForFrames(int frames) throws InterruptedException {
		int until = listener.frames + frames;
		for (int i = 0; i < 100 && listener.frames < until; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no frame shown", listener.frames >= until);
	}

	private static Bitmap bitmapOf(android.widget.ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private File scene() throws IOException {
		File file = folder.newFile("scene.txt");
		try (FileWriter writer = new FileWriter(file)) {
			for (int y = 0; y < 6; y++) {
				for (int x = 0; x < 8; x++) {
					writer.write(x == 6 && y == 1 ? "80 " : x == 1 && y == 4 ? "0 " : "20 ");
				}
				writer.write("\n");
			}
		}
		return file;
	}

	private static class Listener implements I3Camera.I3CameraJobListener {
		int frames;
		double min, max;
		boolean flashReadFinished, disconnected;

		public void onColorBar(double _min, double _max) {
			min = _min;
			max = _max;
			frames++;
		}

		public void onFlashReadFinished() {
			flashReadFinished = true;
		}

		public void onUsbDisconnected() {
			disconnected = true;
		}

		public int getViewMode() {
			return 0;
		}

		public void onPreviewFrame(byte[] data) {}
		public void onPreviewFrame(Bitmap data) {}
		public OverlayVo getOverlayPoints() { return null; }
		public Bitmap getScreenBitmap() { return null; }
		public void onRecordingStarted() {}
		public void onRecordingStoped() {}
		public void updateVisibleImage() {}
		public void onAmbientCorrectionDefaultSetting() {}
		public void onWriteTemperatureCaptureFinished() {}
		public void onWriteTemperatureInitSettingFinished() {}
		public void onWriteExcelFinished() {}
		public void onUserDeadCalcFinished() {}
		public void onUserDeadSaveStart() {}
		public void onUserDeadSaveFinisehd() {}
		public void onCompleteShutterCalibration() {}
	}
}
