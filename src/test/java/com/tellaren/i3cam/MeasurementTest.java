/*
 * Drives the camera screen's measurement menu with clicks and touches, then checks the readings
 * against a fixed scene. Before each test, start writes the scene to a temporary file, names it in
 * a system property, readies the phone and opens the camera screen. Each mode follows the same
 * steps: choose opens it, longPress or drag marks the image, and nextFrames waits for fresh
 * frames. The results are then read from the drawing view's value objects, its rendered pixels or
 * shown texts, and closeMode ends the mode. The close method clears the property and tears the
 * screen down if it is still alive.
 */
package com.tellaren.i3cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tellaren.i3cam.camera.ui.DrawingView;
import com.tellaren.i3cam.preference.I3Preference;
import com.tellaren.i3cam.standin.StandInThermalCamera;
import com.tellaren.i3cam.standin.Start;
import com.tellaren.i3cam.vo.CirclePointVo;
import com.tellaren.i3cam.vo.LineVo;
import com.tellaren.i3cam.vo.OvalVo;
import com.tellaren.i3cam.vo.RectangleVo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Menu 5 (measurements; emissivity, alarm and offset) on the camera screen started by the start
 * harness. The stand-in camera looks at a room at 20 °C with a hot spot at 80 and a cold one at 0;
 * on the 640 x 360 screen each of the scene's 8 x 6 cells is 80 x 60 pixels.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Start.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasurementTest {

	/**
	 * Each line is one row of 8 cells, top to bottom: row 1 column 5 holds 80, row 4 column 1
	 * holds 0, and every other cell holds 20.
	 */
	private static final String SCENE = "20 20 20 20 20 20 20 20\n20 20 20 20 20 80 20 20\n20 20 20 20 20 20 20 20\n"
			+ "20 20 20 20 20 20 20 20\n20 0 20 20 20 20 20 20\n20 20 20 20 20 20 20 20\n";
	/**
	 * Row 1, column 5 of the scene: x from 5 x 80 = 400 to 480, y from 1 x 60 = 60 to 120, so its
	 * centre is (440, 90).
	 */
	private static final Rect HOT = new Rect(400, 60, 480, 120);
	/**
	 * Row 4, column 1: x from 80 to 160, y from 4 x 60 = 240 to 300, so its centre is (120, 270).
	 */
	private static final Rect COLD = new Rect(80, 240, 160, 300);

	/**
	 * A fresh directory for each test, removed after it, holds the scene file.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Set in start and read by every helper.
	 */
	private MainActivity screen;
	/**
	 * The measuring overlay, which takes the touches and holds each mode's results.
	 */
	private DrawingView drawing;

	@Before
	public void start() throws Exception {
		File scene = folder.newFile("scene.txt");
		Files.write(scene.toPath(), SCENE.getBytes(StandardCharsets.UTF_8));
		// The scene path goes into the property before the camera is plugged in and the screen is
		// started.
		System.setProperty(StandInThermalCamera.PROPERTY_SCENE, scene.getPath());
		Start.installPhone();
		Start.grantPermissions();
		screen = Start.startCameraScreen(Start.plugCamera());
		drawing = (DrawingView) screen.findViewById(R.id.drawing_view);
	}

	@After
	public void close() {
		System.clearProperty(StandInThermalCamera.PROPERTY_SCENE);
		// The screen is only driven through pause, stop and destroy if nothing has destroyed it
		// yet.
		if (!screen.isDestroyed()) {
			Start.controller(screen).pause().stop().destroy();
		}
	}

	/** Job 6: spot, min/max, line, box and ellipse read the scene where they are drawn; btn_close. */
	@Test
	public void measurementsReadTheSceneWhereTheyAreDrawn() throws Exception {
		choose(R.id.text_temp_01);
		longPress(HOT.centerX(), HOT.centerY());
		longPress(COLD.centerX(), COLD.centerY());
		// The list is expected to hold the cold spot first and the hot one second, though the hot
		// one was pressed first.
		nextFrames();
		List<CirclePointVo> spots = drawing.getCirclePoints();
		assertEquals(0.0, spots.get(0).getTemperature(), 0.05);
		assertEquals(80.0, spots.get(1).getTemperature(), 0.05);
		assertEquals(new Point(HOT.centerX(), HOT.centerY()), spots.get(1).getPoint());
		// the screen shows the hot spot where it was pressed
		Bitmap frame = image();
		Bitmap shown = Bitmap.createBitmap(drawing.getWidth(), drawing.getHeight(), Bitmap.Config.ARGB_8888);
		screen.findViewById(R.id.i3_image_view).draw(new Canvas(shown));
		// The hot centre (440, 90) lies at 440/640 = 11/16 of the width and 90/360 = 3/12 of the
		// height. The frame's pixel at the same fractions must match what the image view draws
		// there.
		assertEquals(frame.getPixel(11 * frame.getWidth() / 16, 3 * frame.getHeight() / 12), shown.getPixel(HOT.centerX(), HOT.centerY()));
		// btn_close says what it does, and no other word hides under it
		Rect close = place(screen.findViewById(R.id.btn_close));
		List<String> under = new ArrayList<String>();
		for (TextView word : words((ViewGroup) screen.findViewById(R.id.control_bar), new ArrayList<TextView>())) {
			Rect at = place(word);
			// A word counts as under the close button if it overlaps it or starts less than 8
			// pixels below its bottom edge.
			if (Rect.intersects(at, close) || (at.top >= close.bottom && at.top < close.bottom + 8)) {
				under.add(word.getText().toString());
			}
		}
		// Only the close label may be found there, exactly once.
		assertEquals(Arrays.asList(screen.getString(R.string.camera_menu_close)), under);
		closeMode();

		choose(R.id.text_temp_02);
		nextFrames();
		Bitmap marks = overlay();
		// Min/max mode marks the hot cell in red 0xffff4444 and the cold cell in blue 0xff33b5e5,
		// never the other way round.
		assertTrue(has(marks, HOT, 0xffff4444) && !has(marks, HOT, 0xff33b5e5));
		assertTrue(has(marks, COLD, 0xff33b5e5) && !has(marks, COLD, 0xffff4444));
		closeMode();

		choose(R.id.text_temp_03);
		// A line across the hot cell's middle row, from x 100 to 600, so it spans 500 pixels.
		drag(100, HOT.centerY(), 600, HOT.centerY());
		nextFrames();
		LineVo line = drawing.getLineListPoint().get(0);
		assertEquals(80.0, line.getMax(), 0.05);
		assertEquals(20.0, line.getMin(), 0.05);
		// The hot centre is (440 - 100) / 500 = 68% of the way along. With 500 samples that is
		// index 340, which must read 80.
		assertEquals(80.0, line.getTemperatures()[(HOT.centerX() - 100) * line.getTemperatures().length / 500], 0.05);
		closeMode();

		choose(R.id.text_temp_04);
		// Dragged from bottom right to top left, the box still covers x 380 to 560 and y 30 to
		// 200, which holds the whole hot cell and only 20-degree cells besides.
		drag(560, 200, 380, 30);
		nextFrames();
		RectangleVo box = drawing.getRectanglePoint().get(0);
		assertEquals(80.0, box.getMax(), 0.05);
		assertEquals(20.0, box.getMin(), 0.05);
		assertTrue(HOT.contains(box.getMaxPoint().x, box.getMaxPoint().y));
		// the hottest point is marked
		Point hottest = box.getMaxPoint();
		// A white mark must show in a 6 x 2 pixel strip that ends 2 pixels left of the hottest
		// point.
		assertTrue(has(overlay(), new Rect(hottest.x - 8, hottest.y - 1, hottest.x - 2, hottest.y + 1), Color.WHITE));
		closeMode();

		// the ellipse in the box from a corner of the hot spot leaves that corner out
		choose(R.id.text_temp_05);
		// The box spans x 470 to 630 and y 110 to 250. It overlaps the hot cell only in the 10 x
		// 10 patch at its top-left corner, which lies outside the ellipse.
		drag(470, 110, 630, 250);
		nextFrames();
		OvalVo oval = drawing.getOvalPoints().get(0);
		assertEquals(20.0, oval.getMax(), 0.05);
		assertEquals(20.0, oval.getAvg(), 0.05);

		// Closing hides the overlay and the close button and clears the spot and ellipse lists.
		closeMode();
		assertEquals(View.GONE, drawing.getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.btn_close).getVisibility());
		assertNull(drawing.getCirclePoints());
		assertNull(drawing.getOvalPoints());
	}

	/** Job 7: emissivity, offset and alarm, typed or slid, reach the readings and are remembered. */
	@Test
	public void emissivityOffsetAndAlarmReachTheReadings() throws Exception {
		choose(R.id.text_temp_06);
		assertTrue(screen.findViewById(R.id.layout_em).isShown());
		((TextView) screen.findViewById(R.id.edit_em)).setText("50");
		nextFrames();
		// (80 - 0.5 x 25 reflected) / 0.5
		assertEquals(String.format("%.1f", 135.0), text(R.id.colormax_text));
		// The emissivity is stored as the text typed, not as a number.
		assertEquals("50", I3Preference.getEmissivity());
		closeMode();

		choose(R.id.text_temp_08);
		SeekBar offset = (SeekBar) screen.findViewById(R.id.seekbar_temp);
		// Slides the offset bar from 1/10 to 1/4 of its width; the progress it lands on is the
		// offset in degrees.
		drag(offset, offset.getWidth() / 10, offset.getWidth() / 4);
		int degrees = offset.getProgress();
		assertTrue(degrees > 0);
		nextFrames();
		// The offset adds straight onto the emissivity-corrected maximum.
		assertEquals(String.format("%.1f", 135.0 + degrees), text(R.id.colormax_text));
		assertEquals(String.valueOf(degrees), I3Preference.getTempOffset());
		((TextView) screen.findViewById(R.id.edit_temp_offset)).setText("0");
		// With the offset back at 0, the hot spot reads 135 again, which lies between the two
		// alarm temperatures used below.
		closeMode();

		// the hottest point in the alarm box is marked while it is past the alarm temperature
		choose(R.id.text_temp_07);
		((TextView) screen.findViewById(R.id.edit_dst)).setText("130");
		// The same box as in the measurement test, which holds the hot cell reading 135.
		drag(560, 200, 380, 30);
		nextFrames();
		Rect box = new Rect(380, 30, 560, 200);
		// At 130 the 135 reading is past the alarm, so the green mark 0xff99cc00 shows in the box.
		assertTrue(has(overlay(), box, 0xff99cc00));
		((TextView) screen.findViewById(R.id.edit_dst)).setText("140");
		nextFrames();
		// At 140 the reading is below the alarm, so no green pixel is left.
		assertFalse(has(overlay(), box, 0xff99cc00));
		assertEquals("140", I3Preference.getAlarmTemp());
		closeMode();

		// in °F the alarm bar's value is the alarm temperature shown
		screen.findViewById(R.id.layer_02).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.temperature_option_01).performClick();
		choose(R.id.text_temp_07);
		SeekBar alarm = (SeekBar) screen.findViewById(R.id.seekbar_dst);
		alarm.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, alarm.getWidth() / 10, alarm.getHeight() / 2));
		alarm.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, alarm.getWidth() / 4, alarm.getHeight() / 2));
		// The progress is read while the finger is still down, after the move.
		int slid = alarm.getProgress();
		alarm.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, alarm.getWidth() / 4, alarm.getHeight() / 2));
		// The alarm field shows the bar's progress with two decimals, for example 12 as "12.00".
		assertEquals(String.format("%.2f", (float) slid), text(R.id.edit_dst));
		// Lifting the finger must not move the bar again.
		assertEquals(slid, alarm.getProgress());
		closeMode();
	}

	// --- what the user does and sees

	/** Lets the camera show two more frames (the first may have been read before the change). */
	private void nextFrames() throws InterruptedException {
		// Two rounds, each waiting up to 5000 ms for a different bitmap object in the image view;
		// the comparison is by identity, not content.
		for (int i = 0; i < 2; i++) {
			final Bitmap shown = image();
			Start.runUntil(() -> image() != shown, 5000);
		}
	}

	private Bitmap image() {
		Drawable image = ((ImageView) screen.findViewById(R.id.i3_image_view)).getDrawable();
		// Null before the first frame arrives; otherwise the drawable must be a BitmapDrawable.
		return image == null ? null : ((BitmapDrawable) image).getBitmap();
	}

	private void choose(int item) {
		// The measuring menu opens as a popup. Idling lets it show before the latest popup window
		// is looked up.
		screen.findViewById(R.id.layer_05).performClick();
		Start.idle();
		TextView choice = (TextView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item);
		// the menu shows the item's whole name
		assertTrue(choice.getPaint().measureText(choice.getText().toString()) <= choice.getWidth() - choice.getTotalPaddingLeft() - choice.getTotalPaddingRight());
		choice.performClick();
		Start.idle();
	}

	private void closeMode() {
		screen.findViewById(R.id.btn_close).performClick();
		Start.idle();
	}

	private void longPress(int x, int y) {
		drawing.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
		// Advancing the main looper 600 ms between down and up lets the press count as a long
		// press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		drawing.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
		Start.idle();
	}

	private void drag(float fromX, float fromY, float toX, float toY) {
		drag(drawing, fromX, fromY, toX, toY);
	}

	/**
	 * A horizontal drag along the view's vertical middle, as used on seek bars.
	 */
	private static void drag(View view, float fromX, float toX) {
		drag(view, fromX, view.getHeight() / 2f, toX, view.getHeight() / 2f);
	}

	private static void drag(View view, float fromX, float fromY, float toX, float toY) {
		// Down, a move to the midpoint, a move to the end, then up; two moves give the view a
		// path, not a jump.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, fromX, fromY));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, toX, toY));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, toX, toY));
		Start.idle();
	}

	private static MotionEvent touch(int action, float x, float y) {
		// Down time and event time are the same, with meta state 0.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
	}

	/** The measuring overlay as it shows over the image. */
	private Bitmap overlay() {
		// The bitmap is the overlay's own size and holds only what the overlay itself draws,
		// without the image under it.
		Bitmap bitmap = Bitmap.createBitmap(drawing.getWidth(), drawing.getHeight(), Bitmap.Config.ARGB_8888);
		drawing.draw(new Canvas(bitmap));
		return bitmap;
	}

	private static boolean has(Bitmap bitmap, Rect area, int color) {
		// Scans row by row for an exact ARGB match. The right and bottom edges are excluded, the
		// scan stops at the first hit, and an empty area gives false.
		for (int y = area.top; y < area.bottom; y++) {
			for (int x = area.left; x < area.right; x++) {
				if (bitmap.getPixel(x, y) == color) {
					return true;
				}
			}
		}
		return false;
	}

	/** Where the view shows in the window. */
	private static Rect place(View view) {
		int[] at = new int[2];
		// Window coordinates, so places of views in different groups can be compared.
		view.getLocationInWindow(at);
		return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
	}

	/** The words shown in the group. */
	private static List<TextView> words(ViewGroup group, List<TextView> words) {
		// Depth first: groups are entered, not added. Only TextViews that are shown are collected,
		// into the list passed in, which is also returned.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ViewGroup) {
				words((ViewGroup) child, words);
			} else if (child instanceof TextView && child.isShown()) {
				words.add((TextView) child);
			}
		}
		return words;
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
