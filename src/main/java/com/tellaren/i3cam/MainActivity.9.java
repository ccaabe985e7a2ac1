package com.tellaren.i3cam;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.tellaren.i3cam.activity.BaseFragmentActivity;
import com.tellaren.i3cam.camera.ShutterButton;
import com.tellaren.i3cam.camera.VideoFrameGrabber;
import com.tellaren.i3cam.camera.ui.ColorMapView;
import com.tellaren.i3cam.camera.ui.DrawingView;
import com.tellaren.i3cam.camera.ui.I3ImageView;
import com.tellaren.i3cam.camera.ui.RotateImageView;
import com.tellaren.i3cam.camera.ui.RotateLayout;
import com.tellaren.i3cam.common.Common;
import com.tellaren.i3cam.common.TokTools;
import com.tellaren.i3cam.preference.I3Preference;
import com.tellaren.i3cam.usb.I3Camera;
import com.tellaren.i3cam.vo.TimeLabseVo;
import com.valberen.recorder.FFmpegRecorderManager;
import com.mivolia.androidrecording.camera.ThumbnailController;
import com.mivolia.androidrecording.camera.Util;
import com.mivolia.androidrecording.video.AdaptiveSurfaceView;
import com.mivolia.androidrecording.video.VideoRecordingManager;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, ShutterButton.OnShutterButtonListener, RadioGroup.OnCheckedChangeListener {

	AlertDialog dialog;
	private I3Camera mI3Camera;

	private I3ImageView mI3ImageView;

	private View mTimeLapseLabel;
	
	// =====================video camera 
	private RelativeLayout layout_camera_preview;
	private ImageView image_preview;
	
	private int mMaxVideoDurationInMs;
	private TextView mRecordingTimeView;
	private long mRecordingStartTime;
	/**
	 * This holds the last colour mode applied, so setTextColor runs only on a change.
	 */
	private boolean mRecordingTimeCountsDown = false;

	private int currentScreenMode;

	private boolean mDoAnimation;
	private boolean mAnimationDone;
	private int mOrientationCompensation = 0;
	private AdaptiveSurfaceView mSurfaceView;

	private VideoRecordingManager recordingManager;
	private Handler handler;
	private Runnable runnable;
	private Runnable runnableDestroy;

	private ProgressDialog progressDialog;

	private DrawingView drawing_view;

	private RotateImageView review_thumbnail;
	private ThumbnailController mThumbController;
	private boolean m_bIsUserDeadUpdate;
	private I3Camera.I3CameraJobListener i3CameraJobListener;
	
	private ColorMapView colorMapView;
	private ScheduledExecutorService shootingTimeScheduler;
	private Runnable shootingTimeRunner;
	private boolean isShooting = false;
	private ScheduledFuture<?> shootingTimeScheduleHandler;
	private TimeLabseVo mTimeLabseVo;
	private int currentShootingCount;
	private boolean isColorMinLock;
	private boolean isColorMaxLock;
	private RotateImageView lock_max;
	private RotateImageView lock_min;
	private TextView mEditColorBarMin;
	private TextView mEditColorBarMax;
	private TextView mEditDebugging;
	private float pixelPerTemperature;
	private RotateImageView mRIVcolorbar;
	private FFmpegRecorderManager mFFmpegRecorderManager;
	private boolean encoding;

	private void animatePreviewToThumb(byte[] data) {

		// The flag is cleared at the end, so each request animates only one frame.
		if (!mDoAnimation)
			return;

		if (review_thumbnail == null)
			return;

		if (data == null)
			return;

		mAnimationDone = false;

		final ImageView previewImage = (ImageView) findViewById(R.id.imageViewPreview);

		Camera.Parameters parameters = getCamera().getParameters();
		Camera.Size previewSize = parameters.getPreviewSize();

		// The data must be a YUV frame of the camera's current preview size, or the decode reads
		// the wrong length.
		int[] colors = new int[previewSize.width * previewSize.height];
		Util.decodeYUV(colors, data, previewSize.width, previewSize.height);

		Bitmap previewBitmap = Bitmap.createBitmap(colors, previewSize.width, previewSize.height,
				Bitmap.Config.RGB_565);
		previewImage.setImageBitmap(previewBitmap);

		int[] loc = new int[2];
		previewImage.getLocationInWindow(loc);

		int[] thumbLoc = new int[2];
		review_thumbnail.getLocationInWindow(thumbLoc);

		// pivot point next to the thumbnail
		float xTranslate = thumbLoc[0] + 12 + review_thumbnail.getWidth();
		float yTranslate = thumbLoc[1] + 12;

		float previewToThumbHorizontalScalePercentage = (float) (review_thumbnail.getWidth() + 9)
				/ previewImage.getWidth();
		float previewToThumbVerticalScalePercentage = (float) (review_thumbnail.getHeight() - 9)
				/ previewImage.getHeight();

		ScaleAnimation scale = new ScaleAnimation(1.0f, // float fromX
				previewToThumbHorizontalScalePercentage, // float toX
				1.0f, // float fromY
				previewToThumbVerticalScalePercentage, // float toY
				Animation.ABSOLUTE, // int pivotXType
				xTranslate, // float pivotX
				Animation.ABSOLUTE, // int pivotYType
				yTranslate); // float pivotY
		scale.setDuration(500);
		scale.setStartOffset(0);

		scale.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				Drawable drawable = previewImage.getDrawable();
				if (drawable != null) {
					Bitmap frame = ((BitmapDrawable) drawable).getBitmap();
					mThumbController.updateThumb(frame, mOrientationCompensation, false);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		scale.setInterpolator(new DecelerateInterpolator(2.0f));

		AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
		alpha.setDuration(1100);
		// The fade starts when the 500 ms scale ends, and lasts 1100 ms, so the whole set takes
		// 1600 ms.
		alpha.setStartOffset(500);

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(scale);
		set.addAnimation(alpha);

		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				mAnimationDone = true;
				previewImage.setVisibility(View.INVISIBLE);
				// The set's end detaches and recycles the preview bitmap, so nothing may use
				// previewImage's bitmap after this.
				Drawable drawable = previewImage.getDrawable();
				if (drawable != null) {
					Bitmap preview = ((BitmapDrawable) drawable).getBitmap();
					previewImage.setImageBitmap(null);
					if (preview != null && !preview.isRecycled()) {
						preview.recycle();
					}
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});

		previewImage.setVisibility(View.VISIBLE);
		previewImage.startAnimation(set);
		mDoAnimation = false;
	}

	private void readVideoPreferences() {
		// 30 minutes is 1,800,000 ms, and updateRecordingTime counts down from 1,740,000.
		mMaxVideoDurationInMs = 30 * 60 * 1000;
	}

	private void updateRecordingTime() {

		if (mI3Camera == null)
			return;

		if (!mI3Camera.isRecording()) {
			return;
		}

		long now = SystemClock.uptimeMillis();
		long delta = now - mRecordingStartTime;

		// Starting a minute before reaching the max duration
		// limit, we'll countdown the remaining time instead.
		boolean countdownRemainingTime = (mMaxVideoDurationInMs != 0 && delta >= mMaxVideoDurationInMs - 60000);

		long deltaAdjusted = delta;
		if (countdownRemainingTime) {
			// The 999 rounds the remaining time up to whole seconds, so 49,500 ms left shows as 50
			// s and the display reaches 00:00 only at the limit.
			deltaAdjusted = Math.max(0, mMaxVideoDurationInMs - deltaAdjusted) + 999;
		}

		long targetNextUpdateDelay;

		// next update on the next full second
		targetNextUpdateDelay = 1000 - delta % 1000;

		long seconds = deltaAdjusted / 1000;
		long minutes = seconds / 60;
		long hours = minutes / 60;
		long remainderMinutes = minutes - (hours * 60);
		long remainderSeconds = seconds - (minutes * 60);

		String secondsString = Long.toString(remainderSeconds);

		if (secondsString.length() < 2)
			secondsString = '0' + secondsString;

		String minutesString = Long.toString(remainderMinutes);

		if (minutesString.length() < 2)
			minutesString = '0' + minutesString;

		String text = minutesString + ":" + secondsString;

		// The hours field appears only from one hour on: 3,725,000 ms reads 01:02:05, and 125,000
		// ms reads 02:05.
		if (hours > 0) {
			String hoursString = Long.toString(hours);

			if (hoursString.length() < 2)
				hoursString = '0' + hoursString;

			text = hoursString + ':' + text;
		}

		mRecordingTimeView.setText(text);

		// The colour is set only when the mode flips, not on every tick.
		if (mRecordingTimeCountsDown != countdownRemainingTime) {
			mRecordingTimeCountsDown = countdownRemainingTime;
			int color = getResources()
					.getColor(countdownRemainingTime ? R.color.recording_time_remaining_text : R.color.recording_time_elapsed_text);
			mRecordingTimeView.setTextColor(color);
		}

		// The method reschedules itself through message 5 on mHandler, and stops rescheduling once
		// recording ends or mI3Camera is null.
		mHandler.sendEmptyMessageDelayed(5, targetNextUpdateDelay);

	}

	private Handler mHandler = new MainHandler();

	private void initI3Camera() {

		if (mI3Camera == null) {
			mI3Camera = new I3Camera(getContext(), mI3ImageView, drawing_view, colorMapView, mRIVcolorbar, mEditDebugging, i3CameraJobListener);

			DisplayMetrics dm = getResources().getDisplayMetrics();
			Point point = new Point();
			point.x = dm.widthPixels;
			point.y = dm.heightPixels;
			mI3Camera.setResolution(point);

		} else {
			// A new camera object replaces one that is no longer alive. Both paths size it to the
			// display in pixels.
			if (!mI3Camera.isAlive()) {
				mI3Camera = new I3Camera(getContext(), mI3ImageView, drawing_view, colorMapView, mRIVcolorbar, mEditDebugging,
						i3CameraJobListener);

				DisplayMetrics dm = getResources().getDisplayMetrics();
				Point point = new Point();
				point.x = dm.widthPixels;
				point.y = dm.heightPixels;
				mI3Camera.setResolution(point);

			}
		}

	}

	private void ambientCorrectionDefaultSetting() {
		// Ambient Correction Default Setting
		RadioButton ambientCorrectionOn;
		RadioButton ambientCorrectionOff;
		LayoutInflater inflater = getLayoutInflater();
		// Each call inflates a fresh settings view, and the radio button is checked on that copy.
		View view = inflater.from(this).inflate(R.layout.setting_02, null);
		view = (RotateLayout) view;
		ambientCorrectionOn = (RadioButton) view.findViewById(R.id.rg_ambient_correction_on);
		ambientCorrectionOff = (RadioButton) view.findViewById(R.id.rg_ambient_correction_off);

		// Ambient correction is enabled only when code1 > 1 and codes 2 and 3 are both positive;
		// mI3Camera must not be null.
		if (mI3Camera.recognizedCode1 > 1 && mI3Camera.recognizedCode2 > 0 && mI3Camera.recognizedCode3 > 0) {
			I3Preference.setAmbientCorrection(true);
			ambientCorrectionOn.setChecked(true);
		} else {
			I3Preference.setAmbientCorrection(false);
			ambientCorrectionOff.setChecked(true);
		}
	}

	private void AlertShowIsNotUSBConnected() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage("Thermal Expert is not connected.\n This app is going to be closed.");

		final AlertDialog alertDialog = dialogBuilder.create();
		ViewGroup.LayoutParams lpWindow = alertDialog.getWindow().getAttributes();
		// The dialog window size is fixed at 500 x 100 pixels, whatever the screen size.
		lpWindow.width = 500;
		lpWindow.height = 100;
		alertDialog.getWindow().setAttributes((WindowManager.LayoutParams) lpWindow);

		// The dismiss is posted 3 s after the show is posted, and this method blocks its caller
		// for that time.
		handler = new Handler();

		runnable = new Runnable() {
			public void run() {
				alertDialog.show();
			}
		};

		runnableDestroy = new Runnable() {

			@Override
			public void run() {
				alertDialog.dismiss();

			}
		};

		handler.post(runnable);

		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		handler.post(runnableDestroy);

	}

	private Bitmap getCaptureI3CameraView(int p_width, int p_height) {
		// The preview layout is drawn at its own size, then scaled to p_width x p_height.
		Bitmap bitmap = Bitmap.createBitmap(layout_camera_preview.getWidth(), layout_camera_preview.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(bitmap, new Rect(0, 0, p_width, p_height), new Rect(0, 0, p_width, p_height), null);
		layout_camera_preview.draw(canvas);
		bitmap = Bitmap.createScaledBitmap(bitmap, p_width, p_height, true);

		return bitmap;
	}

	private void startShutterCalibration() {
		if (mI3Camera == null)
			return;
				
		// The prompt appears only while no dead-pixel update has been requested.
		if (!m_bIsUserDeadUpdate) {
			
			shutterCalibrationMessageDialog();
		}

	}
	
	private void  shutterCalibrationMessageDialog(){
		Common.showMessageDialog(getContext(), getString(R.string.image_calibration), getString(R.string.image_calibartion_commnet), //
				getString(R.string.image_calibration_start), getString(R.string.image_calibration_cancel), //
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						progressDialog = new ProgressDialog(getContext(), AlertDialog.THEME_TRADITIONAL);
						progressDialog.setCancelable(false);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setTitle(null);
						progressDialog.setMessage("Please wait for calibration.");
						
						progressDialog.show();
						
						mI3Camera.setIsUserDeadUpdate(true);

					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

	}

	private void UserDeadMessageDialog() {
		AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
		alt_bld.setMessage("Please close the lens with the lens cap\n" + "and press the start button.\n");

		alt_bld.setPositiveButton("Start", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mI3Camera.setIsUserDeadUpdate(true);
			}
		});
		alt_bld.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = alt_bld.create();
		alert.setIcon(R.drawable.ic_launcher);
		alert.setTitle("Dead Pixel Correction");
		alert.show();

	}
	
	
	private void showTimeLapseUI(boolean enable) {
		if (mTimeLapseLabel != null) {
			mTimeLapseLabel.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}	
	
	private void restartRecording() {
		// An active recording is restarted; otherwise only the preview is.
		if (recordingManager.isRecording()) {
			recordingManager.restartRecording();
		} else {
			recordingManager.restartPreview();
		}
	}

	private void stopRecording() {
		recordingManager.stopRecording();
	}
	
	private void stopI3Recording() {
		// The I3 camera always stops; the FFmpeg recorder is stopped and released only while it is
		// recording.
		mI3Camera.stopRecording();
		
		if(mFFmpegRecorderManager == null || !mFFmpegRecorderManager.isRecording()){
			return;
		}
		
		mFFmpegRecorderManager.stopRecording();
		mFFmpegRecorderManager.destory();
	}	
	
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// wait until the previous resolution change has been applied
		while (I3Preference.isResolutionChanged() == true) {
			mI3Camera.delay(10);
		}

		// Resolution buttons 01 to 04 map to indices 0 to 3, and other ids are ignored.
		switch (checkedId) {


		case R.id.resolution_01:
			I3Preference.setResolution(0);
			I3Preference.setResolutionChanged(true);
	
			break;

		case R.id.resolution_02:
			I3Preference.setResolution(1);
			I3Preference.setResolutionChanged(true);
			
			break;

		case R.id.resolution_03:
			
			I3Preference.setResolution(2);
			I3Preference.setResolutionChanged(true);
			
			break;

		case R.id.resolution_04:
			
			I3Preference.setResolution(3);
			I3Preference.setResolutionChanged(true);
	
			break;
		}

	}
	
	private Object frame_mutex = new Object();
	private void startVideoFrameGrabber(Camera camera){
		
		Camera.Parameters parameters = camera.getParameters();
		
		videoFrameGrabber = new VideoFrameGrabber();
		videoFrameGrabber.setFrameCallback(new VideoFrameGrabber.FrameCallback() {
			public void handleFrame(byte[] yuv_image) {

				// Frames are drawn only in screen modes 11 and up while encoding is set; otherwise
				// they are dropped.
				if (currentScreenMode >= 11 && encoding) {
					
					if(yuv_image == null || yuv_image.length <= 0){
						return ;
					}
					
					// This shares frame_mutex with the start below, so a frame is never drawn
					// while the grabber is starting and encoding is being set.
					synchronized (frame_mutex) {

						Camera.Parameters parameters = getCamera().getParameters();
						
						Camera.Size previewSize = parameters.getPreviewSize();
						
						int[] colors = new int[previewSize.width *previewSize.height];
						Util.decodeYUV(colors, yuv_image, previewSize.width, previewSize.height);

						Bitmap previewBitmap = Bitmap.createBitmap(colors, previewSize.width, previewSize.height,
								Bitmap.Config.RGB_565);
						

						// The still takes the surface view's layout so it covers the live preview
						// exactly.
						image_preview.setLayoutParams(mSurfaceView.getLayoutParams());
						image_preview.requestLayout();

						image_preview.setVisibility(View.VISIBLE);
						image_preview.setImageBitmap(previewBitmap);

					}
				}
			}

			public void onError() {
			}
		});
		
		synchronized (frame_mutex) {
			videoFrameGrabber.start(camera, parameters);
			encoding = true;
		}
		

	}
	
	
	
	
	
	
	private void stopVideoFrameGrabber(){
		if (videoFrameGrabber != null) {
			// The callback is cleared before stop so no frame reaches the UI afterwards; encoding
			// is cleared even when no grabber exists.
			videoFrameGrabber.setFrameCallback(null);
			videoFrameGrabber.stop();
		}
		encoding = false;
		
	}
	
	
	
	private VideoFrameGrabber videoFrameGrabber;
	
	private void startShootingTimer() {

		// This guard rejects a second start while a session runs, and a start without settings.
		if (isShooting || mTimeLabseVo == null)
			return;

		// image save options 2 and above fall back to image option 2
		if (I3Preference.isImageSave() >= 2) {
			I3Preference.setImageSave(1);
			final LayoutInflater inflater = getLayoutInflater();
			final View popup = inflater.from(this).inflate(R.layout.setting_02, null);
			RotateLayout layout = (RotateLayout) popup;
			RadioButton ragisterButton = (RadioButton) layout.findViewById(R.id.image_option_02);
			ragisterButton.setChecked(true);
		}
		
		currentShootingCount = 0;
		// The first shot comes after startTime seconds; later shots wait shootingInterval seconds
		// after the previous one finishes.
		shootingTimeScheduleHandler = shootingTimeScheduler.scheduleWithFixedDelay(shootingTimeRunner, mTimeLabseVo.getStartTime(),
				mTimeLabseVo.getShootingInterval(), TimeUnit.SECONDS);

		isShooting = true;
	}

	public void stopShootingTimer() {

		
		if (shootingTimeScheduleHandler != null) {
			// cancel(true) also interrupts a shot in progress; clearing mTimeLabseVo means the
			// next start needs startShootingShot again.
			shootingTimeScheduleHandler.cancel(true);
		}
		currentShootingCount = 0;
		mTimeLabseVo = null;
		isShooting = false;
	}

	public void startShootingShot(TimeLabseVo timeLabseVo) {

		this.mTimeLabseVo = timeLabseVo;

		startShootingTimer();
	}
	
	
	private void initColorBarValue() {
		isColorMinLock = false;
		isColorMaxLock = false;
		lock_min.setVisibility(View.GONE);
		lock_max.setVisibility(View.GONE);
		float min_value, max_value;
		String getMinText, getMaxText;
		min_value = I3Preference.getColorbarMinValue();
		max_value = I3Preference.getColorbarMaxValue();
		
		getMinText = String.format("%.1f", min_value);
		getMaxText = String.format("%.1f", max_value);
		
		if (!isColorMinLock)
			mEditColorBarMin.setText(getMinText);
		if (!isColorMaxLock)
			mEditColorBarMax.setText(getMaxText);

		onChangeMinMaxLockMode();
	}
	
	private void setColorBarValue(float yAxisChange) {

		// the colour bar range can only be moved while AGC is off
		if (mI3Camera.getisAGCOff()) {
			float getMinValue = TokTools.getFloat(mEditColorBarMin.getText(), 0);
			float getMaxValue = TokTools.getFloat(mEditColorBarMax.getText(), 0);
			float min_value, max_value;
			String minText, maxText;
			
			min_value = getMinValue;
			max_value = getMaxValue;
			
			// accept a comma as decimal separator
			String strMIN_Temp = mEditColorBarMin.getText().toString();
			String[] strMIN_Array  = strMIN_Temp.split(",");
			if(strMIN_Array.length >= 2){
				min_value = Float.parseFloat(strMIN_Array[0]+"."+strMIN_Array[1]);	
			}else{
				min_value = Float.parseFloat(strMIN_Temp);
			}
			
			String strMAX_Temp = mEditColorBarMax.getText().toString();
			String[] strMAX_Array  = strMAX_Temp.split(",");
			if(strMAX_Array.length >= 2){
				max_value = Float.parseFloat(strMAX_Array[0]+"."+strMAX_Array[1]);
			}else{
				max_value = Float.parseFloat(strMAX_Temp);
			}

			// A drag shifts both ends by the same amount: with 0.1 degrees per pixel, 20 pixels
			// move the range by 2.0.
			float currentValue = yAxisChange * pixelPerTemperature;
			
			min_value += currentValue;
			max_value += currentValue;

			// keep a range of at least 2 degrees on the unlocked side
			if (Math.abs(max_value - min_value) < 2.0) {
				if (isColorMaxLock) {
					min_value = (float) (max_value - 2.0);
				} else if (isColorMinLock) {
					max_value = (float) (min_value + 2.0);
				}
			}
			
			// Clamping happens after the 2-degree adjustment, so the limits win over the minimum
			// span.
			min_value = (float) getColorBarMinLimitedValue(min_value, mI3Camera.recognizedCode2,
					mI3Camera.mWindowMode);
			max_value = (float) getColorBarMaxLimitedValue(max_value, mI3Camera.recognizedCode2,
					mI3Camera.mWindowMode);
			
			minText = String.format("%.1f", min_value);
			maxText = String.format("%.1f", max_value);
			
			if (!isColorMinLock)
				mEditColorBarMin.setText(minText);
			if (!isColorMaxLock)
				mEditColorBarMax.setText(maxText);

			// Both values are stored, but a locked end keeps its old text on screen.
			I3Preference.setColorbarMinValue(min_value);
			I3Preference.setColorbarMaxValue(max_value);
			
			
		}
	}

}
