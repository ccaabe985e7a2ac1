package com.tellaren.i3cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellaren.i3cam.list.LocalPhotoActivity;
import com.tellaren.i3cam.preference.I3Preference;
import com.tellaren.i3cam.standin.StandInThermalCamera;
import com.tellaren.i3cam.standin.Start;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The camera screen's jobs from the start (start, plugging, palette, level and span, options,
 * resolution, about, turning, storage), each driven as a user drives the app started by the start
 * harness, with the stand-in camera looking at the default scene: a room at 21 °C, a window at 9, a
 * person (35 / 29) and a coffee at 68.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Start.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityStartTest {

	private StandInThermalCamera camera;
	private MainActivity screen;

	@Before
	public void phone() {
		Start.installPhone();
	}

	@After
	public void close() {
		if (screen != null && !screen.isDestroyed()) {
			Start.controller(screen).pause().stop().destroy();
		}
	}

	private MainActivity start() throws Exception {
		Start.grantPermissions();
		camera = Start.plugCamera();
		screen = Start.startCameraScreen(camera);
		return screen;
	}

	/** Job 1: splash, camera found and opened, live image, "Loading..." closed, AGC colour bar. */
	@Test
	public void startShowsTheLiveThermalImageWithTheAgcColourBar() throws Exception {
		Start.grantPermissions();
		camera = Start.plugCamera();
		Activity splash = Start.splash();
		assertEquals(View.VISIBLE, splash.findViewById(R.id.loading_indicator).getVisibility());
		Activity next = Start.follow(splash);
		assertTrue(splash.isFinishing());
		assertTrue(next instanceof MainActivity);
		screen = (MainActivity) next;
		assertEquals(Intent.ACTION_MAIN, screen.getIntent().getAction());
		assertTrue(loadingDialog().isShowing());

		Start.allowUsb(camera);
		Start.runUntil(() -> !loadingDialog().isShowing() && image() != null, 10000);

		assertFalse(loadingDialog().isShowing());
		Bitmap image = image();
		assertEquals(384, image.getWidth());
		assertNotEquals(cell(image, 20, 1), cell(image, 26, 15));
		assertNotEquals(cell(image, 20, 1), cell(image, 4, 5));
		assertEquals("9.0", text(R.id.colormin_text));
		assertEquals("68.0", text(R.id.colormax_text));
		assertNotNull(((ImageView) screen.findViewById(R.id.colorbar)).getDrawable());
	}

	/** Job 2: with no camera plugged in the same start opens the gallery. */
	@Test
	public void startWithoutCameraOpensTheGallery() throws Exception {
		Start.grantPermissions();
		screen = (MainActivity) Start.launch();
		Start.runUntil(() -> !loadingDialog().isShowing(), 10000);

		Intent gallery = shadowOf(screen).getNextStartedActivity();
		assertEquals(LocalPhotoActivity.class.getName(), gallery.getComponent().getClassName());
		assertFalse(loadingDialog().isShowing());
	}

	/** Job 2: refused permissions close the screen. */
	@Test
	public void refusedPermissionsCloseTheScreen() throws Exception {
		camera = Start.plugCamera();
		screen = (MainActivity) Start.launch();
		assertFalse(screen.isFinishing());

		Start.refusePermissions(screen);
		assertTrue(screen.isFinishing());
	}

	/** Job 3: unplugging the camera closes the screen (and the app). */
	@Test
	public void unpluggingTheCameraClosesTheScreen() throws Exception {
		start();
		Start.unplug(camera);

		assertTrue(screen.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	/** Job 3: plugging the camera in (the attach intent) sets the camera up again. */
	@Test
	public void attachedCameraIsSetUpAgain() throws Exception {
		Start.grantPermissions();
		screen = (MainActivity) Start.launch();
		Start.runUntil(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
		Start.cover(screen);

		camera = Start.plugCamera();
		Start.deliver(screen, Start.attachIntent(camera));
		Start.allowUsb(camera);
		Start.runUntil(() -> image() != null, 6000);

		assertNotEquals(cell(image(), 20, 1), cell(image(), 26, 15));
	}

	/** Job 4: the palette picker shows the 12 maps; a choice repaints, names and is remembered. */
	@Test
	public void paletteChoiceRepaintsTheImageAndTheColourBar() throws Exception {
		start();
		int before = cell(image(), 26, 15);
		Bitmap barBefore = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.colorbar)).getDrawable()).getBitmap();

		screen.findViewById(R.id.btn_11).performClick();
		// held upright the picker stands 3 x 4, each tile showing the scene in its own palette:
		// White Hot's room light grey and its person lighter, Black Hot's room dark and its person darker
		Start.turnPhone(0);
		Start.runFor(500);
		View decor = screen.getWindow().getDecorView();
		Bitmap shown = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shown));
		int whiteRoom = tile(shown, R.id.color_map_04, 0.04f), whitePerson = tile(shown, R.id.color_map_04, 0.5f);
		int blackRoom = tile(shown, R.id.color_map_05, 0.04f), blackPerson = tile(shown, R.id.color_map_05, 0.5f);
		for (int grey : new int[] {whiteRoom, whitePerson, blackRoom, blackPerson}) {
			assertEquals(Color.red(grey) * 0x10101, grey & 0xffffff);
		}
		assertTrue(Color.red(whitePerson) > Color.red(whiteRoom) && Color.red(whiteRoom) > 128);
		assertTrue(Color.red(blackPerson) < Color.red(blackRoom) && Color.red(blackRoom) < 128);

		View picker = (View) screen.findViewById(R.id.color_map_01).getParent();
		assertTrue(screen.findViewById(R.id.color_map_12).isShown());
		String iron = text(R.id.text_color_map_02);
		screen.findViewById(R.id.color_map_02).performClick();
		Start.runUntil(() -> cell(image(), 26, 15) != before, 3000);

		assertFalse(picker.isShown());
		assertEquals(iron, text(R.id.text_color_map));
		assertEquals(1, I3Preference.getColorMapIndex());
		assertNotEquals(before, cell(image(), 26, 15));
		Bitmap bar = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.colorbar)).getDrawable()).getBitmap();
		assertFalse(bar.sameAs(barBefore));

		// the next start shows the palette and its name again
		Start.controller(screen).pause().stop().destroy();
		screen = Start.startCameraScreen(camera);
		assertEquals(iron, text(R.id.text_color_map));
	}

	/** Job 5: AGC off in menu 3, typed and dragged range, locks, clamping, bar and new AGC. */
	@Test
	public void levelAndSpanSetTheDisplayedRange() throws Exception {
		start();
		screen.findViewById(R.id.layer_03).performClick();
		View menu = popup();
		menu.findViewById(R.id.image_process_02).performClick();
		assertFalse(I3Preference.isImgProcess02());

		((TextView) screen.findViewById(R.id.colormin_text)).setText("20");
		((TextView) screen.findViewById(R.id.colormax_text)).setText("30");
		Start.runUntil(() -> cell(image(), 15, 6) == cell(image(), 26, 15), 3000);
		Bitmap image = image();
		// person (35) and coffee (68) both past the top, window (9) and room (21) apart
		assertEquals(cell(image, 15, 6), cell(image, 26, 15));
		assertNotEquals(cell(image, 4, 5), cell(image, 20, 1));
		assertEquals("20", text(R.id.colormin_text));

		// a 100-pixel drag to the left raises the range by 1 degree; the values are remembered
		drag(screen.findViewById(R.id.colorbar), 300, 200);
		assertEquals("21.0", text(R.id.colormin_text));
		assertEquals("31.0", text(R.id.colormax_text));
		assertEquals(31.0f, I3Preference.getColorbarMaxValue(), 0.01f);

		// the minimum locked holds, shown and remembered, while a drag moves the maximum
		screen.findViewById(R.id.colormin_text_layout).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lock_min).getVisibility());
		drag(screen.findViewById(R.id.colorbar), 200, 400);
		assertEquals("21.0", text(R.id.colormin_text));
		assertEquals("29.0", text(R.id.colormax_text));
		assertEquals(21.0f, I3Preference.getColorbarMinValue(), 0.01f);

		// the range stops at the model's limits
		((TextView) screen.findViewById(R.id.colormax_text)).setText("900");
		drag(screen.findViewById(R.id.colorbar), 200, 200);
		assertEquals("250.0", text(R.id.colormax_text));

		// the level-span bar hides, the new AGC switches and is remembered
		menu.findViewById(R.id.image_process_05).performClick();
		assertEquals(View.GONE, screen.findViewById(R.id.colorbar).getVisibility());
		boolean newAgc = I3Preference.isOnNewAgc();
		menu.findViewById(R.id.image_newagc).performClick();
		assertEquals(!newAgc, I3Preference.isOnNewAgc());

		// a long press on the colour bar turns AGC back on, also while the range is being retyped
		menu.findViewById(R.id.image_process_05).performClick();
		((TextView) screen.findViewById(R.id.colormin_text)).setText(".");
		((TextView) screen.findViewById(R.id.colormax_text)).setText(",");
		View bar = screen.findViewById(R.id.colorbar);
		bar.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertTrue(I3Preference.isImgProcess02());
		Start.runUntil(() -> "9.0".equals(text(R.id.colormin_text)), 3000);
		assertEquals("9.0", text(R.id.colormin_text));
	}

	/** Job 8: the options of menu 2 reach the image, the labels and the preferences. */
	@Test
	public void optionsMenuChangesUnitMirrorWatermarkAndTheSavedOptions() throws Exception {
		start();
		int window = cell(image(), 4, 5);
		// an offset of 5 degrees (menu 5) stays through the change of unit
		screen.findViewById(R.id.layer_05).performClick();
		popup().findViewById(R.id.text_temp_08).performClick();
		((TextView) screen.findViewById(R.id.edit_temp_offset)).setText("5");
		screen.findViewById(R.id.btn_close).performClick();
		// an alarm temperature begun with a dot stays as typed
		screen.findViewById(R.id.layer_05).performClick();
		popup().findViewById(R.id.text_temp_07).performClick();
		((TextView) screen.findViewById(R.id.edit_dst)).setText(".");
		screen.findViewById(R.id.btn_close).performClick();
		screen.findViewById(R.id.layer_02).performClick();
		View menu = popup();

		menu.findViewById(R.id.temperature_option_01).performClick();
		menu.findViewById(R.id.mirror_on).performClick();
		menu.findViewById(R.id.flip_on).performClick();
		menu.findViewById(R.id.rg_watermark_off).performClick();
		menu.findViewById(R.id.rg_aspect_full).performClick();
		menu.findViewById(R.id.rg_ambient_correction_on).performClick();
		menu.findViewById(R.id.distance_option_01).performClick();
		menu.findViewById(R.id.image_option_03).performClick();
		menu.findViewById(R.id.video_option_02).performClick();
		menu.findViewById(R.id.rg_flash_auto).performClick();
		Start.runUntil(() -> cell(image(), 31 - 4, 23 - 5) == window && "57.2".equals(text(R.id.colormin_text)), 3000);

		assertEquals("57.2", text(R.id.colormin_text));
		assertEquals("163.4", text(R.id.colormax_text));
		assertEquals(screen.getString(R.string.unit_fc), I3Preference.getTemperatureUnit());
		assertEquals(".", text(R.id.edit_dst));
		// mirrored and flipped: the window shows in the opposite corner
		assertEquals(window, cell(image(), 31 - 4, 23 - 5));
		assertEquals(ImageView.ScaleType.FIT_XY, ((ImageView) screen.findViewById(R.id.i3_image_view)).getScaleType());
		assertEquals(View.GONE, screen.findViewById(R.id.watermark).getVisibility());
		assertTrue(I3Preference.isAmbientCorrection());
		assertTrue(I3Preference.isTemperatureCalibration());
		assertEquals(2, I3Preference.getImageSave());
		assertFalse(I3Preference.isThermalVideoOnly());
		assertTrue(I3Preference.isFlashAutoOn());
	}

	/** Job 9: a resolution preset changes the camera window and the image. */
	@Test
	public void resolutionPresetChangesTheImage() throws Exception {
		start();
		screen.findViewById(R.id.layer_01).performClick();
		popup().findViewById(R.id.resolution_03).performClick();
		Start.runUntil(() -> image().getWidth() != 384, 3000);

		assertEquals(2, I3Preference.getResolution());
		assertNotEquals(384, image().getWidth());
	}

	/** Job 16: About shows the about panel, its button hides it. */
	@Test
	public void aboutShowsAndHidesThePanel() throws Exception {
		start();
		View about = screen.findViewById(R.id.layout_about);
		withText(screen.getWindow().getDecorView(), screen.getString(R.string.camera_menu_about)).performClick();
		assertEquals(View.VISIBLE, about.getVisibility());
		withText(about, null).performClick();
		assertEquals(View.GONE, about.getVisibility());
	}

	/** Job 17: turning the phone turns the controls, the colour-map picker and an open menu. */
	@Test
	public void turningThePhoneTurnsTheControls() throws Exception {
		start();
		// the user has left the app and come back
		Start.controller(screen).pause().stop().restart().resume();
		Start.idle();
		screen.findViewById(R.id.layer_02).performClick();
		View menu = popup();
		screen.findViewById(R.id.btn_11).performClick();
		Start.runFor(100);

		Start.turnPhone(90);
		Start.runFor(200);

		float turned = rotationOf(screen.findViewById(R.id.layout_color_map));
		assertNotEquals(0f, turned, 0f);
		assertEquals(turned, rotationOf(screen.findViewById(R.id.layout_rotate)), 0f);
		assertEquals(turned, rotationOf(menu), 0f);
	}

	/** Job 18: without storage, or with little space left, the on-screen hint says so. */
	@Test
	public void storageHintTellsOfMissingOrLowStorage() throws Exception {
		Start.grantPermissions();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		screen = (MainActivity) Start.launch();
		Start.runFor(300);
		assertTrue(hintShows(R.string.no_storage));

		// a card with 40 KB free is put in
		File card = Environment.getExternalStorageDirectory();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(card, 100, 10, 10);
		screen.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(card)));
		Start.idle();
		assertTrue(hintShows(R.string.spaceIsLow_content));
	}

	private boolean hintShows(int text) {
		ShadowWindowManagerImpl windows = Shadow.extract(screen.getWindowManager());
		for (View window : windows.getViews()) {
			if (withText(window, screen.getString(text)) != null) {
				return true;
			}
		}
		return false;
	}

	// --- what the user sees and does

	private Bitmap image() {
		BitmapDrawable image = (BitmapDrawable) ((ImageView) screen.findViewById(R.id.i3_image_view)).getDrawable();
		return image == null ? null : image.getBitmap();
	}

	/** The image's colour at the centre of a cell of the scene's 32 x 24 grid. */
	private static int cell(Bitmap image, int col, int row) {
		return image.getPixel((2 * col + 1) * image.getWidth() / 64, (2 * row + 1) * image.getHeight() / 48);
	}

	/** The screen's colour in the middle across a tile, the given part of the way down it. */
	private int tile(Bitmap shown, int id, float down) {
		Rect onScreen = new Rect();
		screen.findViewById(id).getGlobalVisibleRect(onScreen);
		return shown.getPixel(onScreen.centerX(), onScreen.top + (int) (down * onScreen.height()));
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static Dialog loadingDialog() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog) {
				return dialog;
			}
		}
		throw new AssertionError("no Loading... dialog");
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static MotionEvent touch(int action, float x) {
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0);
	}

	private static void drag(View view, float fromX, float toX) {
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, fromX));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, toX));
		Start.idle();
	}

	private static float rotationOf(View rotateLayout) {
		return ((ViewGroup) rotateLayout).getChildAt(0).getRotation();
	}

	/** The first view showing the text, or the first Button when text is null. */
	private static View withText(View view, String text) {
		if (text == null ? view instanceof android.widget.Button
				: view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

}
