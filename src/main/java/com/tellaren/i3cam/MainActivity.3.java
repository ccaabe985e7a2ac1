package com.tellaren.i3cam;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.tellaren.i3cam.activity.BaseFragmentActivity;
import com.tellaren.i3cam.camera.ShutterButton;
import com.tellaren.i3cam.camera.ui.ColorMapView;
import com.tellaren.i3cam.camera.ui.DrawingView;
import com.tellaren.i3cam.camera.ui.I3ImageView;
import com.tellaren.i3cam.camera.ui.I3OverlayView;
import com.tellaren.i3cam.camera.ui.RotateImageView;
import com.tellaren.i3cam.camera.ui.RotateLayout;
import com.tellaren.i3cam.core.widget.seekbar.RangeSeekBar;
import com.tellaren.i3cam.preference.I3Preference;
import com.mivolia.androidrecording.camera.FocusRectangle;
import com.mivolia.androidrecording.camera.ThumbnailController;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Main screen activity. It handles clicks on the layers and buttons, shutter events from both
 * shutter buttons, and radio group changes itself. Most other listeners are held in fields and
 * attached in onCreate.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, ShutterButton.OnShutterButtonListener, RadioGroup.OnCheckedChangeListener {

	private int shutterSound;

	private SoundPool soundPool;
	private ImageView image_preview;
	private I3ImageView mI3ImageView;
	private I3OverlayView mI3OverlayView;

	private RelativeLayout layout_camera_preview;

	private boolean m_bIsEditColorBar;

	private RangeSeekBar rangeSeekBar;
	private TextView text_min;
	private TextView text_max;

	private RelativeLayout colormin_text_layout;
	private RelativeLayout colormax_text_layout;

	private SeekBar seekbar_dst;
	private SeekBar seekbar_em;
	private SeekBar seekbar_temp;

	private ContentResolver mContentResolver;

	// Hidden button
	private RotateImageView btn_02;

	// Min/Max Lock
	private RotateImageView lock_min;
	private RotateImageView lock_max;

	// Color Bar
	private RotateImageView mRIVcolorbar;
	private RotateImageView mRIVcolorbar2;
	private TextView mEditColorBarMin;
	private TextView mEditColorBarMax;
	private TextView mEditColorBarMin2;
	private TextView mEditColorBarMax2;
	private RotateImageView watermark;
	private ImageView pdf_logo;

	private TextView mEditDebugging;

	private DrawingView drawing_view;

	// It indicates that it is user dead-point update
	private boolean m_bIsUserDeadUpdate;

	// UI Objects
	private RotateImageView btn_01;
	private RotateImageView btn_03;
	private RotateImageView btn_04;
	private RotateImageView btn_05;
	private RotateImageView btn_11;
	private RotateImageView btn_12;
	private RotateImageView btn_13;
	private RotateImageView btn_14;
	private ImageView menu_selector;

	private RotateLayout layout_dst;
	private LinearLayout layout_camera_seekbar;
	private RotateLayout layout_em;
	private RotateLayout layout_text_min;
	private RotateLayout layout_text_max;
	private RotateLayout layout_tempOffset;
	private RelativeLayout layout_drawing_view;
	private LinearLayout layout_control_temp;
	private RelativeLayout layout_colormap;
	private RotateLayout layout_color_map;
	private RelativeLayout layer_selector_btn_menu_right;
	private LinearLayout layer_selector_btn_menu_left;
	private LinearLayout layout_about;

	private FocusRectangle mFocusRectangle;

	private TextView mRecordingTimeView;
	private RelativeLayout control_bar;
	private RotateLayout mRecordingTimeRect;
	private LinearLayout layer_01;
	private LinearLayout layer_02;
	private LinearLayout layer_03;
	private LinearLayout layer_04;
	private LinearLayout layer_05;
	private View mTimeLapseLabel;

	private ColorMapView colorMapView;
	private ShutterButton mShutterButton;
	private ShutterButton mShutterButtonTemp;
	private RotateImageView mRecordButtonTemp;

	// buttons
	private ImageView btn_close;
	private RotateImageView review_thumbnail;

	private TextView mEditDistance;
	private TextView mEditEmissivity;
	private TextView mEditTempOffset;
	private TextView mEditDistanceMode;

	private ThumbnailController mThumbController;
	/**
	 * Stays null until setSoftapEnalbed runs.
	 */
	private WifiConfiguration mWifiConfig = null;
	private LocationManager mLocationManager = null;

	// Loading View
	private CheckTypesTask mLoadingDialog;
	private ImageView mImagepopupforKepco;

	private int m_iLogoOnOff;
	WifiManager m_WifiMgr;

	AlertDialog dialog;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted here,
	 * including the long-press check, run on the main thread.
	 */
	private Handler mHandler = new MainHandler();

	/**
	 * State for the long-press gesture on btn_13. It is set on ACTION_DOWN and compared against
	 * the touch slop on ACTION_MOVE.
	 */
	private boolean mShutterCalHasPerformedLongPress;
	private int mShutterCalTouchSlop;
	private float mShutterCalLastMotionX;
	private float mShutterCalLastMotionY;

	PermissionListener permissionlistener;
	private View.OnClickListener minMaxOnClickListener;
	TextWatcher colorbarMinTextWatcher;
	TextWatcher colorbarMaxTextWatcher;
	TextWatcher alarmTemperatureTextWatcher;
	TextWatcher emissitivityTextWatcher;
	TextWatcher tempoffsetTextWatcher;
	private boolean isPermissionCheck;
	private View.OnClickListener closeModeClickListener;
	private ColorMapView.ColorMapChangedListener colorMapChangedListener;
	private I3OverlayView.OnDrawOverlayListener onDrawOverlayListener;
	private RangeSeekBar.OnRangeSeekBarChangeListener onRangeSeekBarChangeListener;
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener;
	private View.OnTouchListener levelSpanTouchListener;


	/**
	 * The runnable posted by postCheckForLongClick and cancelled by
	 * removeShutterCalLongPressCallback.
	 */
	class CheckForLongPress implements Runnable {

		@Override
		public void run() {
		}
	}


	private CheckForLongPress mShutterCalPendingCheckForLongPress;
	private View.OnLongClickListener onShutterButtonLongClickListener;



	/**
	 * m_bIsUserDeadUpdate is true only while UserDeadMessageDialog runs, and is reset as soon as
	 * it returns.
	 */
	public boolean performLongClick() {
		m_bIsUserDeadUpdate = true;
		UserDeadMessageDialog();
		m_bIsUserDeadUpdate = false;

		return true;
	}

	/**
	 * A single CheckForLongPress instance is reused, so removeCallbacks can find and cancel the
	 * pending post. The delay adds the system long-press timeout to delayOffset. With a 500 ms
	 * timeout and an offset of 5000, the check runs 5500 ms after the press.
	 */
	private void postCheckForLongClick(int delayOffset) {
		mShutterCalHasPerformedLongPress = false;

		if (mShutterCalPendingCheckForLongPress == null) {
			mShutterCalPendingCheckForLongPress = new CheckForLongPress();
		}
		mHandler.postDelayed(mShutterCalPendingCheckForLongPress, ViewConfiguration
				.getLongPressTimeout() + delayOffset);
	}

	/**
	 * Nothing has been posted before the first ACTION_DOWN, so a null runnable means there is
	 * nothing to cancel.
	 */
	private void removeShutterCalLongPressCallback() {
		if (mShutterCalPendingCheckForLongPress != null) {
			mHandler.removeCallbacks(mShutterCalPendingCheckForLongPress);
		}
	}


	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		mLoadingDialog = new CheckTypesTask();
		mLoadingDialog.execute();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// maxStreams is 1, so only one sound plays at a time. load returns the sound id right
		// away, while the sample finishes loading in the background.
		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
		shutterSound = soundPool.load(this, R.raw.camera_click, 0);

		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// The view receives whatever colorMapChangedListener holds at this moment. Assigning the
		// field later does not reach the view. The same holds for every listener and watcher field
		// passed below.
		RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_main, null);
		colorMapView = new ColorMapView(getContext(), colorMapChangedListener);
		colorMapView.setVisibility(View.GONE);
		relativeLayout.addView(colorMapView);

		setContentView(relativeLayout);

		// The slop is scaled to screen density. A move shorter than this keeps the pending
		// long-press check alive.
		mShutterCalTouchSlop = ViewConfiguration.get(this).getScaledTouchSlop();


		// image popup
		mImagepopupforKepco = (ImageView) findViewById(R.id.loadingforkepco);

		// Recording clock
		mRecordingTimeView = (TextView) findViewById(R.id.recording_time);
		mRecordingTimeRect = (RotateLayout) findViewById(R.id.recording_time_rect);
		mTimeLapseLabel = findViewById(R.id.time_lapse_label);

		btn_01 = (RotateImageView) findViewById(R.id.btn_01);
		btn_02 = (RotateImageView) findViewById(R.id.btn_02);
		btn_03 = (RotateImageView) findViewById(R.id.btn_03);
		btn_04 = (RotateImageView) findViewById(R.id.btn_04);
		btn_05 = (RotateImageView) findViewById(R.id.btn_05);

		btn_11 = (RotateImageView) findViewById(R.id.btn_11);
		btn_12 = (RotateImageView) findViewById(R.id.btn_12);
		btn_13 = (RotateImageView) findViewById(R.id.btn_13);
		btn_14 = (RotateImageView) findViewById(R.id.btn_14);

		watermark = (RotateImageView) findViewById(R.id.watermark);
		pdf_logo = (ImageView) findViewById(R.id.thumbnail_photo_logo);
		layout_color_map = (RotateLayout) findViewById(R.id.layout_color_map);
		menu_selector = (ImageView) findViewById(R.id.menu_selector);

		mI3ImageView = (I3ImageView) findViewById(R.id.i3_image_view);
		mI3OverlayView = (I3OverlayView) findViewById(R.id.i3_overlay_view);
		mI3OverlayView.setOnDrawOverlayListener(onDrawOverlayListener);

		layout_camera_preview = (RelativeLayout) findViewById(R.id.layout_camera_preview);

		layer_01 = (LinearLayout) findViewById(R.id.layer_01);
		layer_02 = (LinearLayout) findViewById(R.id.layer_02);
		layer_03 = (LinearLayout) findViewById(R.id.layer_03);
		layer_04 = (LinearLayout) findViewById(R.id.layer_04);
		layer_05 = (LinearLayout) findViewById(R.id.layer_05);

		layout_em = (RotateLayout) findViewById(R.id.layout_em);
		layout_dst = (RotateLayout) findViewById(R.id.layout_dst);
		layout_tempOffset = (RotateLayout) findViewById(R.id.layout_temp_offset);
		layout_drawing_view = (RelativeLayout) findViewById(R.id.layout_drawing_view);
		layout_control_temp = (LinearLayout) findViewById(R.id.layout_control_temp);
		layout_colormap = (RelativeLayout) findViewById(R.id.layout_colormap);
		layer_selector_btn_menu_right = (RelativeLayout) findViewById(R.id.layer_selector_btn_menu_right);
		layer_selector_btn_menu_left = (LinearLayout) findViewById(R.id.layer_selector_btn_menu_left);
		layout_about = (LinearLayout) findViewById(R.id.layout_about);
		layout_about.setVisibility(View.GONE);

		control_bar = (RelativeLayout) findViewById(R.id.control_bar);
		drawing_view = (DrawingView) findViewById(R.id.drawing_view);
		mShutterButton = (ShutterButton) findViewById(R.id.shutter_button);
		mShutterButtonTemp = (ShutterButton) findViewById(R.id.shutter_button_temp);
		mRecordButtonTemp = (RotateImageView) findViewById(R.id.record_button_temp);
		mEditDistance = (TextView) findViewById(R.id.edit_dst);
		mEditEmissivity = (TextView) findViewById(R.id.edit_em);
		mEditTempOffset = (TextView) findViewById(R.id.edit_temp_offset);
		mEditEmissivity.addTextChangedListener(emissitivityTextWatcher);
		mEditDistance.addTextChangedListener(alarmTemperatureTextWatcher);
		mEditTempOffset.addTextChangedListener(tempoffsetTextWatcher);
		mEditDistanceMode = (TextView) findViewById(R.id.dst_unit);
		TextView text_dst = (TextView) findViewById(R.id.dst_desc);
		text_dst.setVisibility(View.GONE);


		watermark.setBitmap(null);
		// Holding btn_13 still for a while schedules the long-press check
		btn_13.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mShutterCalLastMotionX = event.getX();
						mShutterCalLastMotionY = event.getY();
						mShutterCalHasPerformedLongPress = false;
						// A finger held still on btn_13 for the long-press timeout plus 5 seconds
						// reaches the long-press check.
						postCheckForLongClick(5000);

						break;
					case MotionEvent.ACTION_MOVE:
						final float x = event.getX();
						final float y = event.getY();
						// The deltas are truncated to int before they are compared with the slop,
						// so sub-pixel drift counts as no movement.
						final int deltaX = (int) (mShutterCalLastMotionX - x);
						final int deltaY = (int) (mShutterCalLastMotionY - y);
						if ((Math.abs(deltaX) >= mShutterCalTouchSlop ||
								Math.abs(deltaY) >= mShutterCalTouchSlop)
								&& !mShutterCalHasPerformedLongPress) {
							removeShutterCalLongPressCallback();
						}
						break;
					case MotionEvent.ACTION_CANCEL:
						if (!mShutterCalHasPerformedLongPress) {
							removeShutterCalLongPressCallback();
						}
						break;
					case MotionEvent.ACTION_UP:
						if (!mShutterCalHasPerformedLongPress) {
							removeShutterCalLongPressCallback();
						}
						break;

				}

				// The event is not consumed, so the view's own touch handling still runs,
				// including the click listener set on btn_13 below.
				return false;
			}
		});


		// m_iLogoOnOff is passed straight to setVisibility, so it must hold View.VISIBLE,
		// INVISIBLE or GONE.
		watermark.setVisibility(m_iLogoOnOff);


		layout_control_temp.setVisibility(View.GONE);

		mShutterButton.setOnShutterButtonListener(this);
		mShutterButton.setOnLongClickListener(onShutterButtonLongClickListener);
		mShutterButton.setVisibility(View.VISIBLE);

		mShutterButtonTemp.setOnShutterButtonListener(this);

		// Debugging view
		mEditDebugging = (TextView) findViewById(R.id.debuging_text);
		mEditDebugging.setVisibility(View.GONE);

		// Min / Max lock
		lock_min = (RotateImageView) findViewById(R.id.lock_min);
		lock_max = (RotateImageView) findViewById(R.id.lock_max);
		lock_min.setVisibility(View.GONE);
		lock_max.setVisibility(View.GONE);

		mRIVcolorbar = (RotateImageView) findViewById(R.id.colorbar);

		mRIVcolorbar.setImageBitmap(null);

		mRIVcolorbar.setVisibility(View.VISIBLE);
		mRIVcolorbar.setOnTouchListener(levelSpanTouchListener);

		// Builds a 256-step grey ramp, 80 pixels wide. The index x * 80 + y stores each x as a row
		// of 80 pixels, so the gradient runs along the 256-pixel side. For example, x = 2, y = 5
		// lands at index 165.
		int[] tempColorBar  = new int [80*256];

		int alpha = 255;
		int red;
		int green;
		int blue;
		int v = 0;
		for(int y=0; y<80; y++)
			for(int x=0; x<256; x++)
			{
				// x = 0 gives 255 (white) and x = 255 gives 0 (black). Red, green and blue are
				// equal, so every pixel is grey.
				v = 255 - x;

				red = v & 0xff;
				green = red;
				blue = green;

				tempColorBar[x * 80 + y] = Color.argb(alpha, red, green, blue);
			}


		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// Drawable alpha runs from 0 to 255, so 50 is about 20 percent opacity.
		mRIVcolorbar.getDrawable().setAlpha(50);
		mRIVcolorbar.setScaleType(ImageView.ScaleType.FIT_XY);


		mRIVcolorbar2 = (RotateImageView ) findViewById(R.id.colorbar2);
		mRIVcolorbar2.getDrawable().setAlpha(50);
		mRIVcolorbar2.setVisibility(View.GONE);


		mEditColorBarMin = (TextView) findViewById(R.id.colormin_text);
		mEditColorBarMin.setVisibility(View.VISIBLE);

		mEditColorBarMax = (TextView) findViewById(R.id.colormax_text);
		mEditColorBarMax.setVisibility(View.VISIBLE);

		// The colour bar min and max texts get watchers only when m_bIsEditColorBar is already
		// true at this point.
		if (m_bIsEditColorBar) {
			mEditColorBarMin.addTextChangedListener(colorbarMinTextWatcher);
			mEditColorBarMax.addTextChangedListener(colorbarMaxTextWatcher);
		}


		mEditColorBarMin2 = (TextView) findViewById(R.id.colormin_text2);
		mEditColorBarMin2.setVisibility(View.GONE);

		mEditColorBarMax2 = (TextView) findViewById(R.id.colormax_text2);
		mEditColorBarMax2.setVisibility(View.GONE);

		review_thumbnail = (RotateImageView) findViewById(R.id.review_thumbnail);

		btn_close = (ImageView) findViewById(R.id.btn_close);
		layout_camera_seekbar = (LinearLayout) findViewById(R.id.layout_camera_seekbar);

		mFocusRectangle = (FocusRectangle) findViewById(R.id.focus_rectangle);

		btn_close.setOnClickListener(closeModeClickListener);

		layer_01.setOnClickListener(this);
		layer_02.setOnClickListener(this);
		layer_03.setOnClickListener(this);
		layer_04.setOnClickListener(this);
		layer_05.setOnClickListener(this);

		btn_11.setOnClickListener(this);
		btn_12.setOnClickListener(this);
		btn_13.setOnClickListener(this);
		btn_14.setOnClickListener(this);
		review_thumbnail.setOnClickListener(this);
		mRecordButtonTemp.setOnClickListener(this);

		drawing_view.setOnClickListener(this);
		mI3ImageView.setOnClickListener(this);

		I3Preference.setResolutionChanged(false);
		image_preview = (ImageView) findViewById(R.id.image_preview);
		mContentResolver = getContentResolver();
		mThumbController = new ThumbnailController(getResources(),
				review_thumbnail, mContentResolver);

		LayoutInflater inflater = getLayoutInflater();

		RotateLayout rotateLayout0 = (RotateLayout) LayoutInflater.from(this).inflate(R.layout.setting_03, null);
		CheckBox checkb = (CheckBox) rotateLayout0.findViewById(R.id.image_process_02);

		// Preference indexes 0 to 11 map to text_color_map_01 through text_color_map_12. Any other
		// value leaves the colour map name unset.
		switch (I3Preference.getColormap()) {
			case 0:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_01)).getText().toString());
				break;
			case 1:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_02)).getText().toString());
				break;
			case 2:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_03)).getText().toString());
				break;
			case 3:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_04)).getText().toString());
				break;
			case 4:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_05)).getText().toString());
				break;
			case 5:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_06)).getText().toString());
				break;
			case 6:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_07)).getText().toString());
				break;
			case 7:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_08)).getText().toString());
				break;
			case 8:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_09)).getText().toString());
				break;
			case 9:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_10)).getText().toString());
				break;
			case 10:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_11)).getText().toString());
				break;
			case 11:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_12)).getText().toString());
				break;
		}

		// LevelSpan
		layout_text_min = (RotateLayout) findViewById(R.id.layout_text_min);
		layout_text_max = (RotateLayout) findViewById(R.id.layout_text_max);
		rangeSeekBar = (RangeSeekBar) findViewById(R.id.range_seekbar);
		text_min = (TextView) findViewById(R.id.text_min);
		text_max = (TextView) findViewById(R.id.text_max);
		// The listener is called on every drag step, not only when the thumb is released.
		rangeSeekBar.setNotifyWhileDragging(true);
		rangeSeekBar.setOnRangeSeekBarChangeListener(onRangeSeekBarChangeListener);

		// EmTemperature
		seekbar_dst = (SeekBar) findViewById(R.id.seekbar_dst);
		seekbar_em = (SeekBar) findViewById(R.id.seekbar_em);
		seekbar_temp = (SeekBar) findViewById(R.id.seekbar_temp);


		// One listener serves all three seek bars, so it must tell them apart by the SeekBar it
		// receives.
		seekbar_dst.setOnSeekBarChangeListener(onSeekBarChangeListener);
		seekbar_em.setOnSeekBarChangeListener(onSeekBarChangeListener);
		seekbar_temp.setOnSeekBarChangeListener(onSeekBarChangeListener);

		colormin_text_layout = (RelativeLayout) findViewById(R.id.colormin_text_layout);
		colormax_text_layout = (RelativeLayout) findViewById(R.id.colormax_text_layout);
		// Min and max share one click listener, which must tell them apart by the view it
		// receives.
		colormin_text_layout.setOnClickListener(minMaxOnClickListener);
		colormax_text_layout.setOnClickListener(minMaxOnClickListener);



		// Alert Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Thermal Expert is not connected.\n This app is going to be closed.");

		dialog = builder.create();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) dialog.getWindow().getAttributes();
		// Window sizes are in pixels, not dp. They take effect here because the window exists once
		// create() has returned.
		params.width = 500;
		params.height = 100;
		dialog.getWindow().setAttributes(params);


		InitTakePictureMessage();
		InitPossibleResolutioinMessage();

		// The permission request runs only while isPermissionCheck is false. Its outcome arrives
		// through permissionlistener.
		if (!isPermissionCheck) {
			TedPermission tedPermission = new TedPermission();
			tedPermission.with(this)
					.setPermissionListener(permissionlistener)
					.setRationaleMessage(R.string.rationale_message)
					.setDeniedMessage(R.string.denied_message)
					.setGotoSettingButtonText("Setting")
					.setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
							Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO
					)
					.check();
		}
	}

	/**
	 * Turns Wi-Fi client mode off, then asks for an open access point named "Wifi Test".
	 */
	public void setSoftapEnalbed(Context context) {
		m_WifiMgr = (WifiManager) context.getSystemService(WIFI_SERVICE);
		if(m_WifiMgr.isWifiEnabled())
			m_WifiMgr.setWifiEnabled(false);

		mWifiConfig = new WifiConfiguration();
		m_WifiMgr.getConnectionInfo();

		mWifiConfig.SSID = "Wifi Test";
		mWifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		// Reflection failures are only printed, and the method returns normally either way, so
		// callers get no sign of whether the access point started. Runtime exceptions, such as a
		// SecurityException, are not caught and propagate.
		try {
			// Hidden API, reached through reflection
			Method method = m_WifiMgr.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			method.invoke(m_WifiMgr, mWifiConfig, true);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			// Wraps any exception thrown inside setWifiApEnabled itself.
			e.printStackTrace();
		}
	}
}
