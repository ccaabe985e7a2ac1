package com.tellaren.i3cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mivolia.androidrecording.camera.gallery.ImageManager;
import com.tellaren.i3cam.standin.StandInThermalCamera;
import com.tellaren.i3cam.standin.Start;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Java2DFrameConverter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/**
 * Photo, video and time-lapse on the camera screen started by the start harness, the stand-in
 * camera looking at the default scene: a room at 21 °C, a window at 9, a person (35 / 29) and a
 * coffee at 68.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Start.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {

	private MainActivity screen;

	@Before
	public void start() throws Exception {
		Start.installPhone();
		Start.grantPermissions();
		StandInThermalCamera camera = Start.plugCamera();
		screen = Start.startCameraScreen(camera);
		// the user holds the phone: it knows which way is up
		Start.turnPhone(0);
		// a loaded machine may take longer for the first frame
		for (int i = 0; i < 100 && image().getDrawable() == null; i++) {
			Start.runFor(100);
		}
	}

	@After
	public void close() {
		if (!screen.isDestroyed()) {
			Start.controller(screen).pause().stop().destroy();
		}
	}

	/** Job 10: volume-up and the shutter store the thermal view, the visible photo and the CSV. */
	@Test
	public void photoStoresTheThermalViewTheVisiblePhotoAndTheCsv() throws Exception {
		assertNull(thumbnail());
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		Start.runFor(200);
		elapse(1000);

		List<String> photos = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		assertEquals(1, photos.size());
		assertTrue(photos.get(0), new File(photos.get(0)).getName().matches("IMG.*_IR\\.jpg"));
		assertShowsTheScene(BitmapFactory.decodeFile(photos.get(0)));
		assertNotNull(thumbnail());

		// a photo the storage cannot take is not shown as taken: the thumbnail keeps the last one
		Bitmap last = thumbnail();
		File bucket = new File(ImageManager.CAMERA_IMAGE_BUCKET_NAME), kept = new File(bucket + ".kept");
		assertTrue(bucket.renameTo(kept));
		Files.write(bucket.toPath(), new byte[0]);
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
		Start.runFor(200);
		elapse(2200);
		assertEquals(1, media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
		assertSame(last, thumbnail());
		assertTrue(bucket.delete() && kept.renameTo(bucket));

		// with "+ temperature CSV" the phone camera adds the visible photo and the user picks the CSV
		screen.findViewById(R.id.layer_02).performClick();
		popup().findViewById(R.id.image_option_03).performClick();
		screen.findViewById(R.id.shutter_button).performClick();
		Start.runFor(200);
		elapse(1100);

		Intent create = shadowOf(screen).getNextStartedActivityForResult().intent;
		while (!Intent.ACTION_CREATE_DOCUMENT.equals(create.getAction())) {
			create = shadowOf(screen).getNextStartedActivityForResult().intent;
		}
		String stem = create.getStringExtra(Intent.EXTRA_TITLE).replaceAll("_TEMP$", "");
		photos = media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		assertTrue(photos.toString(), photos.contains(ImageManager.CAMERA_IMAGE_BUCKET_NAME + "/" + stem + "_IR.jpg"));
		assertTrue(photos.toString(), photos.contains(ImageManager.CAMERA_IMAGE_BUCKET_NAME + "/" + stem + "_VIS.jpg"));

		// the resolution stays as it is until the CSV is written
		assertTrue(resolutionLocked());
		File csv = new File(Environment.getExternalStorageDirectory(), stem + "_TEMP.csv");
		shadowOf(screen).receiveResult(create, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
		for (int i = 0; i < 50 && resolutionLocked(); i++) {
			Start.runFor(100);
		}
		assertFalse(resolutionLocked());
		List<String> rows = Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8);
		String[] row5 = rows.get((2 * 5 + 1) * rows.size() / 48).split(",");
		String[] row15 = rows.get((2 * 15 + 1) * rows.size() / 48).split(",");
		assertEquals(9.0, Double.parseDouble(row5[(2 * 4 + 1) * row5.length / 64]), 0.2);
		assertEquals(35.0, Double.parseDouble(row5[(2 * 15 + 1) * row5.length / 64]), 0.2);
		assertEquals(68.0, Double.parseDouble(row15[(2 * 26 + 1) * row15.length / 64]), 0.2);
	}

	/**
	 * Job 11: btn_12 records the thermal view (and, thermal-only off, the phone camera's) with the
	 * clock running; btn_12 again stores the videos and the thumbnail shows the thermal one.
	 */
	@Test
	public void videoRecordsTheThermalViewIntoTheMediaStore() throws Exception {
		screen.findViewById(R.id.layer_02).performClick();
		popup().findViewById(R.id.video_option_02).performClick();
		View record = screen.findViewById(R.id.btn_12);
		TextView clock = (TextView) screen.findViewById(R.id.recording_time);
		record.performClick();
		for (int i = 0; i < 50 && !record.isSelected(); i++) {
			Start.runFor(100);
		}
		elapse(1000);
		assertTrue(record.isSelected());
		assertEquals(View.VISIBLE, clock.getVisibility());
		assertEquals("00:01", clock.getText().toString());
		Start.runFor(1000);

		record.performClick();
		List<String> videos = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		for (int i = 0; i < 100 && videos.size() < 2; i++) {
			Thread.sleep(100);
			videos = media(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
		}
		assertEquals(2, videos.size());
		// the thermal video and the phone camera's, in either order
		String thermal = videos.get(videos.get(0).contains("/i3cam/video/") ? 0 : 1);
		String phone = videos.get(videos.get(0).contains("/i3cam/video/") ? 1 : 0);
		assertTrue(thermal, thermal.matches(".*/i3cam/video/VID.*\\.mp4"));
		assertTrue(phone, phone.startsWith(ImageManager.CAMERA_IMAGE_BUCKET_NAME));
		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(thermal);
		grabber.start();
		assertTrue(grabber.getLengthInTime() >= 1000000);
		BufferedImage frame = new Java2DFrameConverter().convert(grabber.grabImage());
		int w = frame.getWidth(), h = frame.getHeight();
		Bitmap first = Bitmap.createBitmap(frame.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888);
		assertShowsTheScene(first);
		// Robolectric's media framework decodes no video: it is told what this one holds
		long duration = grabber.getLengthInTime() / 1000;
		ShadowMediaMetadataRetriever.addMetadata(thermal, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "" + w);
		ShadowMediaMetadataRetriever.addMetadata(thermal, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "" + h);
		ShadowMediaMetadataRetriever.addMetadata(thermal, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + duration);
		ShadowMediaMetadataRetriever.addFrame(thermal, duration * 1000 / 2, first);
		grabber.stop();
		grabber.release();

		Start.runFor(200);
		assertFalse(record.isSelected());
		assertEquals(View.GONE, clock.getVisibility());
		assertNotNull(thumbnail());
	}

	/** Job 12: a long press on the shutter, the pickers at 0 s, every 1 s, 2 photos, and Start. */
	@Test
	public void timeLapseTakesThatManyPhotosAtThatInterval() throws Exception {
		screen.findViewById(R.id.shutter_button).performLongClick();
		Start.idle();
		View pickers = ShadowDialog.getLatestDialog().findViewById(R.id.TIMELAPSE_btn_start).getRootView();
		((NumberPicker) pickers.findViewById(R.id.TIMELAPSE_numberpicker_time)).setValue(0);
		((NumberPicker) pickers.findViewById(R.id.TIMELAPSE_numberpicker_interval)).setValue(0);
		((NumberPicker) pickers.findViewById(R.id.TIMELAPSE_numberpicker_count)).setValue(0);
		pickers.findViewById(R.id.TIMELAPSE_btn_start).performClick();
		Start.runFor(3500);

		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// IMG<place>_yyyyMMdd_HHmmss_IR.jpg: a second apart
		List<Long> taken = new ArrayList<Long>();
		SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
		for (String photo : media(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
			Matcher name = Pattern.compile("IMG.*_(\\d{8}_\\d{6})_IR\\.jpg").matcher(new File(photo).getName());
			assertTrue(photo, name.matches());
			taken.add(stamp.parse(name.group(1)).getTime());
		}
		assertEquals(2, taken.size());
		assertTrue(taken.toString(), taken.get(1) - taken.get(0) >= 1000 && taken.get(1) - taken.get(0) <= 2000);
	}

	// --- what the user sees and gets

	/** Lets the app's own delays pass on the main looper. */
	private static void elapse(int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The files of the media store's items under the URI, oldest first. */
	private static List<String> media(Uri uri) {
		List<String> files = new ArrayList<String>();
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri,
				new String[] {MediaStore.MediaColumns.DATA}, null, null, MediaStore.MediaColumns._ID)) {
			while (cursor.moveToNext()) {
				files.add(cursor.getString(0));
			}
		}
		return files;
	}

	private ImageView image() {
		return (ImageView) screen.findViewById(R.id.i3_image_view);
	}

	private Bitmap thumbnail() {
		BitmapDrawable drawable = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.review_thumbnail)).getDrawable();
		return drawable == null ? null : drawable.getBitmap();
	}

	/**
	 * A capture of the camera preview (half its size) shows the live image's window, room and
	 * coffee where the screen shows them.
	 */
	private void assertShowsTheScene(Bitmap capture) {
		ImageView view = image();
		Bitmap live = ((BitmapDrawable) view.getDrawable()).getBitmap();
		View preview = screen.findViewById(R.id.layout_camera_preview);
		float scale = (float) capture.getWidth() / preview.getWidth();
		int[] at = new int[2], origin = new int[2];
		view.getLocationInWindow(at);
		preview.getLocationInWindow(origin);
		Matrix matrix = new Matrix(view.getImageMatrix());
		matrix.preScale(view.getDrawable().getBounds().width() / (float) live.getWidth(),
				view.getDrawable().getBounds().height() / (float) live.getHeight());
		matrix.postTranslate(at[0] - origin[0] + view.getPaddingLeft(), at[1] - origin[1] + view.getPaddingTop());
		matrix.postScale(scale, scale);
		int[][] cells = {{4, 5}, {20, 1}, {26, 15}};
		for (int[] cell : cells) {
			float[] p = {(2 * cell[0] + 1) * live.getWidth() / 64f, (2 * cell[1] + 1) * live.getHeight() / 48f};
			int expected = live.getPixel((int) p[0], (int) p[1]);
			matrix.mapPoints(p);
			int got = capture.getPixel((int) p[0], (int) p[1]);
			String what = Integer.toHexString(expected) + " vs " + Integer.toHexString(got);
			assertEquals(what, Color.red(expected), Color.red(got), 40);
			assertEquals(what, Color.green(expected), Color.green(got), 40);
			assertEquals(what, Color.blue(expected), Color.blue(got), 40);
		}
	}

	/** Menu 1 shows the "can't change resolution" message instead of the presets. */
	private boolean resolutionLocked() {
		screen.findViewById(R.id.layer_01).performClick();
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}
}
