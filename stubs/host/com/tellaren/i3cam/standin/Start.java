package com.tellaren.i3cam.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.tellaren.i3cam.MainActivity;
import com.tellaren.i3cam.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app under Robolectric the way a user's phone runs it (README, "Start"). It
 * plugs in the stand-in USB thermal camera (or none), installs the media store, grants (or
 * refuses) the permissions the app asks for, launches the launcher activity with the launcher
 * intent, follows it to the camera screen, lets the app's own timers run, answers the USB
 * permission request as the system does, then prints what the screen shows and writes a
 * screenshot. Run it with -Dtest=Start; options (system properties): start.camera=none,
 * start.permissions=refuse, start.scene=&lt;file&gt;, start.model=150|250|400|kepco,
 * start.seconds=&lt;n&gt;, start.png=&lt;file&gt;. The tests start the app through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Start.PHONE)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/**
	 * A phone held in landscape, as the camera screen is laid out.
	 */
	public static final String PHONE = "w640dp-h360dp-land-mdpi";

	/**
	 * The splash's delay (Loading) and the camera screen's camera start (MainActivity's timer).
	 */
	private static final long SPLASH_MS = 1500;
	private static final long CAMERA_START_MS = 2000;

	private static final Map<Activity, ActivityController<? extends Activity>> controllers =
			new WeakHashMap<Activity, ActivityController<? extends Activity>>();

	@Test
	public void start() throws Exception {
		if (System.getProperty("start.scene") != null) {
			System.setProperty(StandInThermalCamera.PROPERTY_SCENE, System.getProperty("start.scene"));
		}
		if (System.getProperty("start.model") != null) {
			System.setProperty(StandInThermalCamera.PROPERTY_MODEL, System.getProperty("start.model"));
		}
		installPhone();
		StandInThermalCamera camera = "none".equals(System.getProperty("start.camera")) ? null : plugCamera();
		boolean refuse = "refuse".equals(System.getProperty("start.permissions"));
		if (!refuse) {
			grantPermissions();
		}

		Activity screen = launch();
		if (refuse) {
			refusePermissions(screen);
		} else if (camera != null) {
			allowUsb(camera);
		}
		runFor(Long.getLong("start.seconds", 4) * 1000);

		System.out.print(describe(screen));
		Activity front = screen;
		Intent opened = shadowOf(screen).peekNextStartedActivity();
		if (opened != null && opened.getComponent() != null) {
			cover(screen);
			front = start(opened);
			runFor(500);
			System.out.println("in front: " + front.getClass().getSimpleName());
		}
		File png = new File(System.getProperty("start.png", "target/start-screen.png"));
		screenshot(front, png);
		System.out.println("screenshot: " + png.getAbsolutePath());
	}

	/**
	 * What every phone has besides its sensors (ShadowStandInSensors): the media store, with the
	 * storage it indexes.
	 */
	public static void installPhone() {
		MediaStoreStandIn.install();
	}

	/**
	 * Plugs the stand-in thermal camera in (its scene and model from its settings).
	 */
	public static StandInThermalCamera plugCamera() {
		StandInThermalCamera camera = new StandInThermalCamera();
		UsbStandIns.plug(app(), camera);
		return camera;
	}

	/**
	 * The user allows every permission the app declares.
	 */
	public static void grantPermissions() throws PackageManager.NameNotFoundException {
		PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(),
				PackageManager.GET_PERMISSIONS);
		shadowOf(app()).grantPermissions(info.requestedPermissions);
	}

	/**
	 * Starts the app as the launcher does and follows the splash to the activity it opens; returns
	 * that activity, created and resumed.
	 */
	public static Activity launch() throws ClassNotFoundException {
		return follow(splash());
	}

	/**
	 * The launcher starts the app's launcher activity with its launcher intent.
	 */
	public static Activity splash() throws ClassNotFoundException {
		return start(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
	}

	/**
	 * Waits the splash's delay on the main looper and starts the activity it opened, if it did.
	 */
	public static Activity follow(Activity splash) throws ClassNotFoundException {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SPLASH_MS));
		Intent next = shadowOf(splash).peekNextStartedActivity();
		if (next == null || !splash.isFinishing()) {
			return splash;
		}
		shadowOf(splash).getNextStartedActivity();
		return start(next);
	}

	/**
	 * The system starts the app's launcher activity with the intent (e.g. the USB attach intent);
	 * what that opens reaches the running singleTask screen as a new intent, and a stopped screen
	 * comes to the front again, as on the phone (sdk 35: onNewIntent, then onRestart, onStart,
	 * onResume).
	 */
	public static void deliver(Activity running, Intent intent) throws ClassNotFoundException {
		Activity loading = start(intent);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SPLASH_MS));
		boolean stopped = !((LifecycleOwner) running).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
		ActivityController<? extends Activity> controller = controllers.get(running);
		controller.newIntent(shadowOf(loading).getNextStartedActivity());
		if (stopped) {
			controller.restart().resume();
		}
		idle();
	}

	/**
	 * Another screen of the app covers the running one (e.g. the gallery it opened).
	 */
	public static void cover(Activity running) {
		controllers.get(running).pause().stop();
		idle();
	}

	/**
	 * The user answers the app's permission request with "deny" and closes the denied message;
	 * returns the screen that asked.
	 */
	public static Activity refusePermissions(Activity screen) throws ClassNotFoundException {
		Activity request = start(shadowOf(screen).getNextStartedActivity());
		idle();
		String[] asked = shadowOf(request).getLastRequestedPermission().requestedPermissions;
		int[] denied = new int[asked.length];
		Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		request.onRequestPermissionsResult(shadowOf(request).getLastRequestedPermission().requestCode, asked, denied);
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		return screen;
	}

	/**
	 * The user allows the app's request for the USB camera; the system records it and tells the
	 * app.
	 */
	public static void allowUsb(UsbStandIn camera) {
		UsbStandIns.answerPermission(app(), camera, true);
		idle();
	}

	/**
	 * Lets the app run for the given real time (its timers and the camera's frames), idling the
	 * main looper as the phone's would.
	 */
	public static void runFor(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		idle();
		while (System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/**
	 * Lets the app run until the condition holds (checked on the main thread) or the time is up;
	 * returns whether it holds.
	 */
	public static boolean runUntil(BooleanSupplier condition, long maxMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + maxMillis;
		idle();
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			runFor(50);
		}
		return condition.getAsBoolean();
	}

	/**
	 * The start with the camera plugged in and everything allowed, up to the first frames.
	 */
	public static MainActivity startCameraScreen(UsbStandIn camera) throws Exception {
		final Activity screen = launch();
		allowUsb(camera);
		runUntil(new BooleanSupplier() {
			@Override
			public boolean getAsBoolean() {
				return ((ImageView) screen.findViewById(R.id.i3_image_view)).getDrawable() != null;
			}
		}, CAMERA_START_MS + 8000);
		runFor(300);
		return (MainActivity) screen;
	}

	/**
	 * The activity's controller, to drive its life cycle as the system does.
	 */
	public static ActivityController<? extends Activity> controller(Activity activity) {
		return controllers.get(activity);
	}

	/**
	 * The phone turned so that its top points the given degrees clockwise from up (0, 90, 180,
	 * 270): the accelerometer reports gravity accordingly.
	 */
	public static void turnPhone(int degrees) {
		double a = Math.toRadians(degrees);
		float[] gravity = {(float) (-9.81 * Math.sin(a)), (float) (9.81 * Math.cos(a)), 0f};
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, gravity).build());
		idle();
	}

	/**
	 * Unplugs the camera as the user does.
	 */
	public static void unplug(UsbStandIn camera) {
		UsbStandIns.unplug(app(), camera);
		idle();
	}

	/**
	 * The USB attach intent the system sends the app's launcher activity when the camera is
	 * plugged in.
	 */
	public static Intent attachIntent(UsbStandIn camera) {
		return new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).setPackage(app().getPackageName())
				.putExtra(UsbManager.EXTRA_DEVICE, camera.getDevice());
	}

	/**
	 * What the camera screen shows, one line each.
	 */
	public static String describe(Activity screen) {
		StringBuilder text = new StringBuilder();
		Intent next = shadowOf(screen).peekNextStartedActivity();
		text.append("screen: ").append(screen.getClass().getSimpleName()).append(screen.isFinishing() ? " (closed)" : "");
		if (next != null && next.getComponent() != null) {
			text.append(", opened ").append(next.getComponent().getShortClassName());
		}
		text.append('\n');
		if (!(screen instanceof MainActivity)) {
			return text.toString();
		}
		UsbManager usb = (UsbManager) app().getSystemService(Context.USB_SERVICE);
		View image = screen.findViewById(R.id.i3_image_view);
		boolean live = image.getWidth() > 0 && image.isShown() && ((ImageView) image).getDrawable() != null;
		text.append("camera: ").append(usb.getDeviceList().isEmpty() ? "none plugged in"
				: live ? "connected, live thermal image" : "plugged in, no image").append('\n');
		TextView min = (TextView) screen.findViewById(R.id.colormin_text);
		TextView max = (TextView) screen.findViewById(R.id.colormax_text);
		text.append("colour bar: ").append(min.getText()).append(" .. ").append(max.getText()).append('\n');
		text.append("palette: ").append(((TextView) screen.findViewById(R.id.text_color_map)).getText()).append('\n');
		boolean agc = min.getBackground() instanceof ColorDrawable
				&& ((ColorDrawable) min.getBackground()).getColor() == screen.getResources().getColor(R.color.Gray);
		text.append("mode: ").append(agc ? "AGC (automatic range)" : "manual level/span");
		TextView unit = (TextView) screen.findViewById(R.id.dst_unit);
		text.append(", unit ").append(unit.getText()).append('\n');
		return text.toString();
	}

	/**
	 * Draws the screen's window as the user sees it into a PNG.
	 */
	public static void screenshot(Activity screen, File png) throws IOException {
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		png.getAbsoluteFile().getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Runs what the main looper has due now.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Starts the activity the intent names (or the one the package manager resolves it to),
	 * created, started and resumed.
	 */
	@SuppressWarnings("unchecked")
	private static Activity start(Intent intent) throws ClassNotFoundException {
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
