package com.tellaren.i3cam;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gun0912.tedpermission.PermissionListener;
import com.tellaren.i3cam.activity.BaseFragmentActivity;
import com.tellaren.i3cam.camera.OnScreenHint;
import com.tellaren.i3cam.camera.ShutterButton;
import com.tellaren.i3cam.camera.setting.CameraSettingPopup;
import com.tellaren.i3cam.camera.ui.ColorMapView;
import com.tellaren.i3cam.camera.ui.DrawingView;
import com.tellaren.i3cam.camera.ui.I3OverlayView;
import com.tellaren.i3cam.camera.ui.I3SurfaceView;
import com.tellaren.i3cam.camera.ui.TimelapseFragment;
import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.common.TokTools;
import com.tellaren.i3cam.core.widget.seekbar.RangeSeekBar;
import com.tellaren.i3cam.preference.I3Preference;
import com.tellaren.i3cam.usb.CSWatch;
import com.tellaren.i3cam.usb.I3Camera;
import com.tellaren.i3cam.vo.OverlayVo;
import com.tellaren.i3cam.vo.TimeLabseVo;
import com.valberen.recorder.FFmpegRecorderManager;
import com.mivolia.androidrecording.camera.ThumbnailController;
import com.mivolia.androidrecording.camera.Util;
import com.mivolia.androidrecording.video.ImagePictureManager;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, ShutterButton.OnShutterButtonListener, RadioGroup.OnCheckedChangeListener {

	private static final TokLog logger = new TokLog(MainActivity.class);

	private RelativeLayout						colormax_text_layout;
	private RelativeLayout						colormin_text_layout;
	private DrawingView							drawing_view;
	private RelativeLayout						layout_drawing_view;
	private CameraSettingPopup					mCameraSettingPopup;
	private TextView							mEditColorBarMax;
	private TextView							mEditColorBarMin;
	private TextView							mEditDistance;
	private TextView							mEditEmissivity;
	private TextView							mEditTempOffset;
	private FFmpegRecorderManager				mFFmpegRecorderManager;
	private I3Camera							mI3Camera;
	private I3OverlayView						mI3OverlayView;
	private CheckTypesTask						mLoadingDialog;
	private boolean								mPausing;
	private ShutterButton						mShutterButton;
	private TimerTask							mTask;
	private TimeLabseVo							mTimeLabseVo;
	private Timer								mTimer;
	private ImageView							menu_selector;
	private SeekBar								seekbar_dst;
	private SeekBar								seekbar_em;
	private SeekBar								seekbar_temp;
	private TextView							text_max;
	private TextView							text_min;
	private int									mOrientation					= -1;
	private int									mOrientationCompensation		= 0;
	private Handler								mHandler						= new MainHandler();

	private ThumbnailController				mThumbController;

	// Called with the result of the permission check.
	PermissionListener permissionlistener = new PermissionListener() {

		@Override
		public void onPermissionGranted() {
			// I3Process runs before the flag is set, so during that call isPermissionCheck is
			// still false.
			I3Process();
			isPermissionCheck = true;
		}

		@Override
		public void onPermissionDenied(List<String> deniedPermissions) {
			// Refusing any requested permission closes the screen.
			finish();
		}
	};

	public boolean m_bOnAbout;

	public boolean m_bOnClickedColorbar = true;

	private View.OnClickListener	minMaxOnClickListener	= new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.colormin_text_layout)
			{
				isColorMinLock = !isColorMinLock;
			}
			else if(v.getId() == R.id.colormax_text_layout)
			{
				isColorMaxLock = !isColorMaxLock;
			}
			// Both locks are saved on every click, even though only one of them changed.
			I3Preference.setColorbarMinLock(isColorMinLock);
			I3Preference.setColorbarMaxLock(isColorMaxLock);
			onChangeMinMaxLockMode();
		}
	};

	private float mColorBarMin = 0.0f, mColorBarMax = 0.0f;

	TextWatcher colorbarMinTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// An empty text, a lone "-" or a lone "." is an entry still being typed, so it is not
			// parsed. afterTextChanged still runs after this early return.
			if(s.length() <= 0)
				return;
			if (s.toString().equals("-"))
				return;
			if (s.toString().equals("."))
				return;
			String inputText =  s.toString();
			String str[] = inputText.split(",");

			// A comma is taken as the decimal separator.
			String strSet = inputText;
			// Only the first two parts are kept. "3,25" becomes "3.25", and "1,2,3" becomes "1.2".
			if(str.length >= 2)
			{
				strSet = str[0] + "." + str [1];
			}
			// If parsing fails, the field keeps its last parsed value. afterTextChanged still runs
			// and sends that older value to the camera.
			try {
				mColorBarMin = Float.valueOf(strSet).floatValue();
			} catch(NumberFormatException ex) {
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void afterTextChanged(Editable s)
		{
			// The camera receives the level span in Celsius. In Fahrenheit mode the typed value is
			// converted first, so the field itself stays in the displayed unit.
			if(mI3Camera.getIsCelsius())
			{
				mI3Camera.setLevelSpanUserMin(mColorBarMin);
			}
			else
			{
				mI3Camera.setLevelSpanUserMin(convFaherenheitToCelsius(mColorBarMin));
			}
			// The changed flag is raised only while AGC is off. With AGC on, onColorBar overwrites
			// these values with the limited AGC range.
			if(mI3Camera.isAGCOff())
			{
				mI3Camera.setLevelSpanValueChanged(true);
			}
		}
	};

	TextWatcher colorbarMaxTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if(s.length() <= 0)
				return;
			if (s.toString().equals("-"))
				return;
			if (s.toString().equals("."))
				return;
			String inputText =  s.toString();

			String str[] = inputText.split(",");

			// A comma is taken as the decimal separator.
			String strSet = inputText;
			if(str.length >= 2)
			{
				strSet = str[0] + "." + str[1];
			}

			try {
				mColorBarMax = Float.valueOf(strSet).floatValue();
			} catch(NumberFormatException ex) {
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		public void afterTextChanged(Editable s)
		{
			if(mI3Camera.getIsCelsius())
			{
				mI3Camera.setLevelSpanUserMax(mColorBarMax);
			}
			else
			{
				mI3Camera.setLevelSpanUserMax(convFaherenheitToCelsius(mColorBarMax));
			}
			if(mI3Camera.isAGCOff())
			{
				mI3Camera.setLevelSpanValueChanged(true);
			}
		}
	};
	
	TextWatcher alarmTemperatureTextWatcher = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(s.length() <= 0)
				return;
			
			if (s.toString().equals("-"))
				return;
			
			if (s.toString().equals("."))
				return;
			
			String str[] = s.toString().split(",");
			if(str.length >= 2)
			{
				String intPart = str[0];
				String floatPart = str[1];
			}

			try {
				float alarmTemp = (float) TokTools.getDouble(s.toString(), 0);
				if(getString(R.string.unit_fc).equals(I3Preference.getTemperatureUnit()))
				{
					mI3Camera.setAlarmReferenceTemp(alarmTemp);
				}
				else if(getString(R.string.unit_em).equals(I3Preference.getTemperatureUnit()))
				{
					mI3Camera.setAlarmReferenceTemp(alarmTemp);
				}
				I3Preference.setAlarmTemperature(alarmTemp);

				// The cast drops the fraction, so 36.7 puts the bar at 36.
				seekbar_dst.setProgress((int)alarmTemp);
				
			} catch(NumberFormatException ex) {
			}
		}
	};
	
	TextWatcher emissitivityTextWatcher = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(s.length() <= 0)
				return;
			
			if (s.toString().equals("-"))
				return;
			
			if (s.toString().equals("."))
				return;
			
			String str[] = s.toString().split(",");
			if(str.length >= 2)
			{
				String intPart = str[0];
				String floatPart = str[1];
			}

			// The value is clamped to 100 so at most 1.0 reaches the camera. For example, 95
			// becomes 0.95, and the seek bar is set to the same clamped value.
			int em = TokTools.getValue(s.toString(), 0);
			if (em > 100) em = 100;
			try {
				mI3Camera.setEmissivity((float)em / 100);
				I3Preference.setEmissivity(s.toString());
				seekbar_em.setProgress(em);
				
			} catch(NumberFormatException ex) {
			}
		}
	};
	
	TextWatcher tempoffsetTextWatcher = new TextWatcher() {
		
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(s.length() <= 0)
				return;
			
			if (s.toString().equals("-"))
				return;
			
			if (s.toString().equals("."))
				return;
			
			String str[] = s.toString().split(",");
			if(str.length >= 2)
			{
				String intPart = str[0];
				String floatPart = str[1];
			}

			int ref = TokTools.getValue(s.toString(), 0);
			// This value is clamped to 100, and the seek bar and the camera get the clamped value.
			// The preference stores the text as typed.
			if(ref > 100) ref = 100;
			try {
				mI3Camera.setTemperatureOffset(ref);
				I3Preference.setTempOffset(s.toString());
				seekbar_temp.setProgress(ref);
				
			} catch(NumberFormatException ex) {
			}
		}
	};

	private GlobalApplication.OrientationChangeListener		mOrientationChangeListener	= new GlobalApplication.OrientationChangeListener() {

		@Override
		public void onOrientationChanged(int orientation) {
			// Keep the last known orientation when the orientation is unknown.
			if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
				return;
			mOrientation = roundOrientation(orientation);
			// Always calculate the up-to-date orientationCompensation.
			int rotation = Util.getDisplayRotation(MainActivity.this);
			int orientationCompensation = mOrientation + rotation;
			// The indicator and the popup are redrawn only when the sum of orientation and display
			// rotation changes.
			if (mOrientationCompensation != orientationCompensation) {
				mOrientationCompensation = orientationCompensation;
				setOrientationIndicator(mOrientationCompensation);
				if (mCameraSettingPopup != null) {
					mCameraSettingPopup.setOrientation(mOrientationCompensation);
				}
			}
		}
	};

	private final int							floating_width					= 400;
	private final int							floating_height					= 300;
	private int									m_iLogoOnOff					= 0;
	private boolean								m_bIsEditColorBar				= true;
	private int									m_FFpmegWidth;
	private int									m_FFpmegHeight;
	private float 								mShutterCalLastMotionX			= 0.0f;
	private float 								mShutterCalLastMotionY			= 0.0f;
	
	private boolean								isColorMinLock					= false;
	private boolean								isColorMaxLock					= false;
	private float								pixelPerTemperature				= 1.0f/100.0f;

	private float dColorBarAgcMin = 0, dColorBarAgcMax = 0;
	private boolean m_bIsUserDeadUpdate = false;
	public UserDeadUpdateThread m_thUserDeadUpdate = null;

	private boolean isUserLeaveHint = false;

	private boolean isPermissionCheck = false;

	private boolean m_bIsPrevCelsius = true;
	private boolean m_bIsLevelSpanGuiOn = true;
	private boolean m_bIsMultiOffsetOn = true;
	private boolean m_bIsNewAgc = true;
	private boolean m_bIsEdge = true;
	private boolean m_bIsDenoise = true;
	private boolean m_bIsFloatingVisible  = true;

	private float x1;
	private float x2;
	private float y1;
	private float y2;

	private boolean   m_flashCheck   = false;

	private CSWatch m_timerOnStart = new CSWatch();

	private Context mContext = null;

	private int currentScreenMode = 0;
	private int mTouchSlop = 0;
	private BroadcastReceiver mReceiver = null;

	private boolean      isFIrstGPSAlarm = true;
	private boolean		isPossibleResolutionChange = true;
	public int test_id1 = 0;

	public int test_id2 = 0;

	private OnScreenHint   mStorageHint;

	private int mStorageStatus;

	private boolean CheckmScreenReceiver = false;
	
	BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {
		
		public static final String Screenoff = "android.intent.action.SCREEN_OFF";
		public static final String Screenon = "android.intent.action.SCREEN_ON";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Screenoff)){
				I3Preference.setScreenOff(true);
			}else if(intent.getAction().equals(Screenon)){
				I3Preference.setScreenOff(false);
			}
		}
	};

	private ImagePictureManager.ImagePictureListener     imagePictureListener    = new ImagePictureManager.ImagePictureListener() {
		
		// This field shadows the activity's mStorageHint. The hint shown for image capture is
		// tracked only here.
		private OnScreenHint mStorageHint;

		@Override
		public void updateStorageHint(int remaining) {
			String msg = null;
			// -1 means no storage, or storage still being checked. -2 means access failed.
			// Anything below 1 means too little space. Any other value removes the hint.
			if (remaining == -1) {
				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_CHECKING.equals(state)) {
					msg = getString(R.string.preparing_sd);
				} else {
					msg = getString(R.string.no_storage);
				}
			} else if (remaining == -2) {
				msg = getString(R.string.access_sd_fail);
			} else if (remaining < 1) {
				msg = getString(R.string.not_enough_space);
			}
			if (msg != null) {
				// An existing hint is reused, so repeated updates change one hint instead of
				// stacking new ones.
				if (mStorageHint == null) {
					mStorageHint = OnScreenHint.makeText(getContext(), msg);
				} else {
					mStorageHint.setText(msg);
				}
				mStorageHint.show();
			} else if (mStorageHint != null) {
				mStorageHint.cancel();
				mStorageHint = null;
			}

		}

		@Override
		public void cancelStorageHint() {
			if (mStorageHint != null) {
				mStorageHint.cancel();
				mStorageHint = null;
			}

		}

		@Override
		public void onStartImageCapture() {
			mDoAnimation = true;
		}

		@Override
		public void setAnimationDone(boolean done) {
			mAnimationDone = done;
		}

		@Override
		public boolean isAnimationDone() {
			return mAnimationDone;
		}

		@Override
		public void setAnimatePreviewToThumb(byte[] jpeg) {
			animatePreviewToThumb(jpeg);
		}

		@Override
		public boolean isEnableCapture() {
			// Capture is allowed only when the image save preference is non-zero.
			return I3Preference.isImageSave() != 0;
		}

		@Override
		public ThumbnailController getThumbController() {
			return mThumbController;
		}

		@Override
		public int getOrientation() {
			return mOrientation;
		}

		@Override
		public void onEndImageCapture() {
			mHandler.sendEmptyMessageDelayed(7, 1000);
		}
	};
	String strFileName = null;

	private int WRITE_REQUEST_CODE = 0x2B;

	private boolean mDoAnimation = false;
	private boolean mAnimationDone = false;
	

	private I3Camera.I3CameraJobListener i3CameraJobListener = new I3Camera.I3CameraJobListener() {

		@Override
		public void onPreviewFrame(final byte[] data) {
			if(mFFmpegRecorderManager!=null ){
				mFFmpegRecorderManager.onPreviewFrame(data);
			}
		}

		@Override
		public OverlayVo getOverlayPoints() {
			return mI3OverlayView.getOverlayVo();
		}

		@Override
		public void onRecordingStarted() {
			startRecordingTime();
		}

		@Override
		public void onRecordingStoped() {
			stopRecordingTime();
		}

		@Override
		public void onUsbDisconnected() {

			if(mI3Camera != null)
			{
				I3Preference.setTerminate(false);
				I3Preference.setScreenOff(false);				
				if(mI3Camera.m_bIsUSBConnect)
					WriteLog();
				moveTaskToBack(true);
				finish();
				
				// killProcess ends the process at once and nothing after it runs, so the
				// preference resets and the log write must come before it.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}

		@Override
		public void updateVisibleImage() {
			if(mI3Camera.isRecording && mI3Camera.VideoThreadRun){
				
				Bitmap mBitmapData = getCaptureI3CameraView(m_FFpmegWidth,m_FFpmegHeight);
				if(mFFmpegRecorderManager!=null ){
					mFFmpegRecorderManager.onPreviewFrame(mBitmapData,4);
				}
			}			
		}

		@Override
		public Bitmap getScreenBitmap() {
			return getCaptureI3CameraView(m_FFpmegWidth,m_FFpmegHeight);
		}

		@Override
		public int getViewMode() {
			return currentScreenMode;
		}

		@Override
		public void onAmbientCorrectionDefaultSetting() {
			// The task runs on the Timer's own thread, not the main thread, 2000 ms after this
			// call. Each call creates a new Timer and task.
			mTask = new TimerTask() {
				
				@Override
				public void run() {
					ambientCorrectionDefaultSetting();					
				}
			};
			
			mTimer = new Timer();
			mTimer.schedule (mTask,2000);
		}

		@Override
		public void onPreviewFrame(Bitmap data) {
			if(mFFmpegRecorderManager !=null){
				mFFmpegRecorderManager.onPreviewFrame(data,4);
			}
		}

		@Override
		public void onWriteTemperatureCaptureFinished() {
			isPossibleResolutionChange = true;
		}

		@Override
		public void onColorBar(double _min, double _max) {

			// Only in AGC mode does the camera's range replace the colour bar values. In manual
			// mode the user's values are left as they are.
			if(!mI3Camera.getisAGCOff())
			{
				double _colorbar_min = getColorBarMinLimitedValue(_min, mI3Camera.recognizedCode2, mI3Camera.mWindowMode);
				double _colorbar_max = getColorBarMaxLimitedValue(_max, mI3Camera.recognizedCode2, mI3Camera.mWindowMode);

				// The chained assignment keeps the displayed values and the AGC copies equal after
				// each camera update.
				mColorBarMin = dColorBarAgcMin = (float)_colorbar_min;
				mColorBarMax = dColorBarAgcMax = (float)_colorbar_max;
				// String.format uses the default locale, so this text can hold a comma as the
				// decimal mark, for example 12,5. The colour bar watchers accept that form.
				mEditColorBarMin.setText(String.format("%.1f", _colorbar_min));
				mEditColorBarMax.setText(String.format("%.1f", _colorbar_max));
			}
		}

		@Override
		public void onWriteTemperatureInitSettingFinished() {
			isPossibleResolutionChange = true;
		}

		@Override
		public void onFlashReadFinished() {
			mLoadingDialog.isCancle = true;
		}

		@Override
		public void onUserDeadCalcFinished() {
			// The update path and shutter calibration are set before user dead save is enabled.
			mI3Camera.setUserDeadUpdatePath(GetFilePath("/i3cam", "dead", ".bin"));
			mI3Camera.setEnableShutterCalibration(true);
			mI3Camera.setUserDeadSave(true);
		}

		@Override
		public void onUserDeadSaveStart() {
			// The progress dialog may not exist yet, so it is only dismissed when present.
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
		}

		@Override
		public void onCompleteShutterCalibration() {
		}

		@Override
		public void onUserDeadSaveFinisehd() {
		}

		@Override
		public void onWriteExcelFinished() {
		}

	};

	private RangeSeekBar.OnRangeSeekBarChangeListener onRangeSeekBarChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
		
		@Override
		public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar,
				Integer minValue, Integer maxValue) {
			
			text_min.setText(minValue + "");
			text_max.setText(maxValue + "");
		}
	};

	private FFmpegRecorderManager.FFmpegRecordListener ffmpegRecordListener = new FFmpegRecorderManager.FFmpegRecordListener() {

		@Override
		public Location getLocation() {
			// The cast requires the application object to be a GlobalApplication.
			return ((GlobalApplication)getApplicationContext()).getLocation();
		}

		@Override
		public String getAddress() {			
			return ((GlobalApplication)getApplicationContext()).getLocStr();
		}

		@Override
		public float getTemperature() {
			return 35.5f;
		}

		@Override
		public void acquireVideoThumb(final Uri videoUri, final String videoFilename) {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFilename, MediaStore.Video.Thumbnails.MINI_KIND);
			mThumbController.setData(videoUri,bitmap);
			// The thumbnail is set from the finished video file before the display is refreshed.
			mThumbController.updateDisplayIfNeeded();
		}
	};

	private Runnable shootingTimeRunner = new Runnable() {
		
		@Override
		public void run() {
			if(isShooting && null != mTimeLabseVo && !mPausing){
				// The counter is compared with ==, so it must start below the image count. The
				// check runs before the shot, so exactly getImageCount() shots are taken before
				// the timer stops.
				if(mTimeLabseVo.getImageCount() == currentShootingCount){
					stopShootingTimer();
					return;
				}
				// Exceptions are caught and logged here because a periodic task on a
				// ScheduledExecutorService that throws is not run again, which would end the
				// time-lapse silently.
				try{
					onShutterButtonClick(mShutterButton);
					// The counter moves only after onShutterButtonClick returns, so a shot that
					// throws is not counted.
					currentShootingCount++;
				}catch (Exception e) {
					logger.e("recordingTimeRunner-->" + (e.getMessage() == null ? "" : e.getMessage()));
				}
			}
		}
	};
	
	private int currentShootingCount;

	private boolean isShooting;
	private View.OnLongClickListener onShutterButtonLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			TimelapseFragment.newInstance().show(getSupportFragmentManager(), "");
			return true;
		}
	};

	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		float value = 0.0f;
		int em_value = 0;
		int temp_value = 0;

		// Values are applied only when the drag ends: onProgressChanged just records the progress.
		// The camera and the preferences are therefore written once per drag, not once per step.
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			switch (seekBar.getId()) {
				case R.id.seekbar_dst:
					// This is stored with two decimals before any unit conversion, so it is the
					// raw bar value.
					I3Preference.setAlarmTemp(String.format("%.2f", value));
					// In Fahrenheit mode the bar value is taken as Fahrenheit. The camera gets it
					// converted to Celsius, while the text box shows the bar value converted from
					// Celsius.
					if(getString(R.string.unit_fc).equals(I3Preference.getTemperatureUnit()))
					{
						mI3Camera.setAlarmReferenceTemp(convFaherenheitToCelsius(value));
						mEditDistance.setText(String.format("%.2f", convCelsiusToFaherenheit(value)));
					}
					else if(getString(R.string.unit_em).equals(I3Preference.getTemperatureUnit()))
					{
						mI3Camera.setAlarmReferenceTemp(value);
						mEditDistance.setText(String.format("%.2f", value));
					}
					I3Preference.setAlarmTemperature(value);
					break;
				case R.id.seekbar_em:
					if(em_value >= 0)
					{
						// The bar works in hundredths: a progress of 85 gives an emissivity of
						// 0.85.
						mI3Camera.setEmissivity(em_value / 100.0f);
						mEditEmissivity.setText(String.format("%d", em_value));
						I3Preference.setEmissivity(String.format("%d", em_value));
					}
					break;
				case R.id.seekbar_temp:
					if(temp_value >= 0)
					{
						// The bar works in hundredths here as well: a progress of 250 gives an
						// offset of 2.5.
						mI3Camera.setTemperatureOffset(temp_value / 100.0f);
						mEditTempOffset.setText(String.format("%d", temp_value));
						I3Preference.setTempOffset(String.format("%d", temp_value));
					}
					break;
				default:
					break;
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			switch (seekBar.getId()) {
				case R.id.seekbar_dst:
					value = progress;
					break;
				case R.id.seekbar_em:
					em_value = progress;
					break;
				case R.id.seekbar_temp:
					temp_value = progress;
					break;
				default:
					break;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
	};

	// Dragging on the colour bar shifts its values; a press without movement is a click or a long click.
	private View.OnTouchListener levelSpanTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					isLevelSpanDown = true;
					x1 = event.getX();
					y1 = event.getY();
					mLastMotionX = event.getX();
					mLastMotionY = event.getY();
					mHasPerformedLongPress = false;
					postCheckForLongClickColorBar(-1500);
					break;
				case MotionEvent.ACTION_UP:
					isLevelSpanDown = false;
					x2 = event.getX();
					y2 = event.getY();
					// The x start point is moved to the current point after each step, so only the
					// movement since the last event is applied. A finger going from 100 to 90 to
					// 85 gives 10 and then 5.
					setColorBarValue(x1 - x2);
					x1 = x2;
					y1 = y2;
					if(!mHasPerformedLongPress)
					{
						removeLongPressCallbackColorBar();
					}
					break;
				case MotionEvent.ACTION_MOVE:
				{
					if(isLevelSpanDown)
					{
						x2 = event.getX();
						y2 = event.getY();
						// Sliding toward the left gives a positive difference, sliding toward the
						// right a negative one.
						setColorBarValue(x1 - x2);
						x1 = x2;
						y1 = y2;
					}
					float x = event.getX();
					float y = event.getY();
					int deltaX = Math.abs((int) (mLastMotionX - x));
					int deltaY = Math.abs((int) (mLastMotionY - y));
					// Once the finger leaves the touch slop, the pending long press is dropped, so
					// a drag never turns into a long click.
					if((deltaX >= mTouchSlop || deltaY >= mTouchSlop) && !mHasPerformedLongPress)
					{
						removeLongPressCallbackColorBar();
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL:
					if(!mHasPerformedLongPress)
					{
						removeLongPressCallbackColorBar();
						performOneClickColorBar();
					}
					break;
				default:
					break;
			}
			// Returning false leaves the event unconsumed, so the view's own touch handling still
			// runs after this listener.
			return false;
		}
	};

	private float mLastMotionX = 0.0f;
	private float mLastMotionY = 0.0f;
	private boolean isLevelSpanDown = false;

	private ColorMapView.ColorMapChangedListener colorMapChangedListener = new ColorMapView.ColorMapChangedListener() {

		@Override
		public void onColorMapChanged(int id, String name) {
			setColorMapName(name);
			if(mI3Camera != null)
			{
				mI3Camera.setColorMap(id);
				I3Preference.setColormap(id);
			}
		}

		@Override
		public void onColorMapClosed() {
			hideColorMapView();
		}
	};

	/**
	 * Ends the current mix mode and shows the control bar again.
	 */
	private View.OnClickListener closeModeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			
			// Every mix mode from 11 to 15 ends the mix mode. Mode 15 also undoes the colour
			// overlay first. Any other mode only shows the control bar again.
			if(currentScreenMode == 11)
			{
				if(mI3Camera == null) return;
				mI3Camera.setMixModeEnd(true);
			}
			else if(currentScreenMode == 12)
			{
				if(mI3Camera == null) return;
				mI3Camera.setMixModeEnd(true);
			}
			else if(currentScreenMode == 13)
			{
				if(mI3Camera == null) return;
				mI3Camera.setMixModeEnd(true);
			}
			else if(currentScreenMode == 14)
			{
				if(mI3Camera == null) return;
				mI3Camera.setMixModeEnd(true);
			}
			else if(currentScreenMode == 15)
			{
				if(mI3Camera == null) return;
				mI3Camera.undoColorModeOverlay();
				mI3Camera.setMixModeEnd(true);
			}

			showControlBar();
		}
	};
	
	private View.OnClickListener mixOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			hideSettingPopup();
			hideControlBar();
			initMixMode();
			// With resolution 0 the mix layout is still set up, but the camera is not put into mix
			// mode and no resolution change is flagged.
			if(mI3Camera != null && I3Preference.getResolution() != 0) {
				mI3Camera.setMixMode(true);
				I3Preference.setResolutionChanged(true);
			}

			switch(view.getId()) {
				case R.id.text_mix_01:					
					mix_50_50();
					setGUIMixMode();
					break;
				case R.id.text_mix_02:
					mix_twin();
					setGUIMixMode();					
					break;
				case R.id.text_mix_03:
					mix_overlay();
					setGUIMixMode();					
					break;
				case R.id.text_mix_04:
					mix_floating();
					setGUIMixMode();					
					break;
				case R.id.text_mix_05:
					mix_adjust();
					setGUIMixMode();
					break;
			}
		}
	};
	

	private View.OnClickListener tempClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.text_temp_01:
					setDrawingMode(1);
					break;
				case R.id.text_temp_02:
					setDrawingMode(2);
					break;				
				case R.id.text_temp_03:
					setDrawingMode(3);
					break;				
				case R.id.text_temp_04:
					setDrawingMode(4);
					break;
				case R.id.text_temp_05:
					setDrawingMode(5);
					break;
				case R.id.text_temp_06:
					setDrawingMode(6);
					break;
				case R.id.text_temp_07:
					setDrawingMode(7);
					break;
				case R.id.text_temp_08:
					setDrawingMode(8);
					break;
			}
		}
		
	};
	
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener()
	{
		@Override
		public void onDismiss()
		{
			menu_selector.setVisibility(View.GONE);
		}
		
	};

	private I3OverlayView.OnDrawOverlayListener onDrawOverlayListener = new I3OverlayView.OnDrawOverlayListener() {

		@Override
		public void onDrawn(int overlay_left, int overlay_top, int overlay_right, int overlay_bottom) {

			// I3Overlay크기와 오버레이 크기와 일치하게 변경한다.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_drawing_view.getLayoutParams();
			// A rule value of 0 removes RIGHT_OF and ALIGN_PARENT_RIGHT. Without that, those rules
			// would still place the view, and leftMargin would not put it over the overlay.
			layoutParams.addRule(RelativeLayout.RIGHT_OF, 0);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			layoutParams.width = overlay_right - overlay_left;
			layoutParams.height = overlay_bottom - overlay_top;
			layoutParams.leftMargin = overlay_left;
			layoutParams.topMargin = overlay_top;

			layout_drawing_view.setLayoutParams(layoutParams);
			layout_drawing_view.requestLayout();
		}

		@Override
		public void hideOverlay() {

			drawing_view.setVisibility(View.GONE);
		}

		@Override
		public void showOverlay() {

			drawing_view.setVisibility(View.VISIBLE);
		}
	};
	
	private I3SurfaceView.OnCameraSizeChangedListener onCameraSizeChangedListener = new I3SurfaceView.OnCameraSizeChangedListener() {

		@Override
		public void onSizeChanged(int w, int h, int oldw, int oldh) {
			if(layout_drawing_view.getWidth() < 0) return;
		}
	};
	
	private ProgressDialog progressDialog;
	private boolean mHasPerformedLongPress;
	/**
	 * A single thread runs the scheduled shots, so two time-lapse shots never overlap.
	 */
	private ScheduledExecutorService shootingTimeScheduler = Executors.newScheduledThreadPool(1);
	
	private Object frame_mutex = new Object();
	private boolean encoding = false;
			
}
