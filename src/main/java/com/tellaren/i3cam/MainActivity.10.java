package com.tellaren.i3cam;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationProvider;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;
import com.tellaren.i3cam.activity.BaseFragmentActivity;
import com.tellaren.i3cam.camera.ShutterButton;
import com.tellaren.i3cam.camera.ui.RotateImageView;
import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.list.LocalPhotoActivity;
import com.tellaren.i3cam.preference.I3Preference;
import com.tellaren.i3cam.usb.CSWatch;
import com.tellaren.i3cam.usb.I3Camera;
import com.valberen.recorder.FFmpegRecorderManager;
import com.mivolia.androidrecording.camera.ThumbnailController;
import com.mivolia.androidrecording.video.ImagePictureManager;
import com.mivolia.androidrecording.video.VideoRecordingHandler;
import com.mivolia.androidrecording.video.VideoRecordingManager;
import java.io.IOException;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * The Main Activity.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, ShutterButton.OnShutterButtonListener,
		RadioGroup.OnCheckedChangeListener {

	private static final TokLog logger = new TokLog(MainActivity.class);
	private FFmpegRecorderManager mFFmpegRecorderManager;
	private ThumbnailController mThumbController;

	private Context context;
	private VideoRecordingManager recordingManager;
	private ImagePictureManager imagePictureManager;

	private RotateImageView btn_12;
	private RelativeLayout layout_camera_preview;
	private RotateImageView lock_max;
	private RotateImageView lock_min;
	private I3Camera mI3Camera;
	private ShutterButton mShutterButton;
	private ShutterButton mShutterButtonTemp;
	private RotateImageView review_thumbnail;
	private boolean mRecordLocation = true;
	private FFmpegRecorderManager.FFmpegRecordListener ffmpegRecordListener;
	private boolean isColorMinLock;
	private boolean isColorMaxLock;

	public boolean m_bOnClickedColorbar;
	private boolean mHasPerformedLongPress;
	private CheckForLongPressColorBar mPendingCheckForLongPress;
	private int m_FFpmegWidth;
	private int m_FFpmegHeight;

	@Override
	public void setDefaultActionBar() {
	}

	class CheckForLongPress implements Runnable {
		@Override
		public void run() {
		}
	}

	// check for long press colorbar
	private void postCheckForLongClickColorBar(int delayOffset) {
		mHasPerformedLongPress = false;
		// One runnable is reused for every post, so removeLongPressCallbackColorBar cancels
		// exactly the pending instance.
		if(mPendingCheckForLongPress==null) {
			mPendingCheckForLongPress = new MainActivity.CheckForLongPressColorBar();
		}
		// Fires after the platform long-press timeout minus delayOffset, so a caller that has
		// already waited part of it passes that part here; with a 500 ms timeout and an offset of
		// 100, the toggle runs 400 ms later.
		mHandler.postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout() - delayOffset);
	}

	private void removeLongPressCallbackColorBar() {
		// Local copy so the null check and the removal use the same reference.
		final CheckForLongPressColorBar mPendingCheckForLongPress = this.mPendingCheckForLongPress;
		if (mPendingCheckForLongPress != null) {
			mHandler.removeCallbacks(mPendingCheckForLongPress);
		}
	}

	// Runs after the long press timeout and toggles the colour bar
	class CheckForLongPressColorBar implements Runnable {
		@Override
		public void run() {
			if(performLongClickColorBar()) {
				mHasPerformedLongPress=true;
			}
		}
	}

	// performLongClickColorBar
	public boolean performLongClickColorBar() {
		// Each long press flips the colour bar state, then persists it and drives AGC and
		// level-span from it.
		if(m_bOnClickedColorbar==true) {
			m_bOnClickedColorbar = false;
		} else {
			m_bOnClickedColorbar = true;
		}
		I3Preference.setImgProcess02(m_bOnClickedColorbar);
		// AGC-off is set to the inverse of the colour bar flag.
		mI3Camera.setIsAGCOff(!m_bOnClickedColorbar);

		colorbarAgc(m_bOnClickedColorbar);
		LevelSpanColorBarActivateOnOff(m_bOnClickedColorbar);
		//ColorBarOnOff
		mI3Camera.setLevelSpanFirst(!m_bOnClickedColorbar);
		// Reads back the AGC state just set; when it reports AGC on, both lock icons are hidden
		// and both lock flags cleared so no min/max lock outlives the switch.
		if(mI3Camera.getisAGCOff()==false) {
			lock_max.setVisibility(View.GONE);
			lock_min.setVisibility(View.GONE);
			isColorMaxLock = false;
			isColorMinLock = false;
		}
		// Always true, so CheckForLongPressColorBar always marks the long press as performed.
		return true;
	}

	private void performOneClickColorBar() {
		Log.d("CLICK","One Click OK");
		Toast.makeText(this,"ColorBar One Click OK!!",Toast.LENGTH_SHORT).show();
	}

	public class TCPServer implements Runnable {
		public final static String ServerIP = "xxx.xxx.xxx.xxxx";
		public int ServerPort = 9999;
		@Override
		public void run() {
			try {
				mI3Camera.serverSocket = new DatagramSocket(mI3Camera.ServerPort);
			}
			catch (SocketException e1) {e1.printStackTrace();}

			// setSoTimeout(10) bounds each receive on this socket to 10 ms; a timed-out receive
			// throws SocketTimeoutException, an IOException, which the loop below catches and then
			// continues.
			try {mI3Camera.serverSocket.setSoTimeout(10);} catch (SocketException e1) {e1.printStackTrace();}
			for ( ; ; )
			{
				try {
					mI3Camera.sendWifiData();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/*******************************
	 * photo history
	 */
	private void startHistoryActivity(boolean isDestroyAndKill) {
		final Intent intent = new Intent(this, LocalPhotoActivity.class);
		intent.putExtra("isDestroyAndKill", isDestroyAndKill);
		if( mI3Camera.recognizedCode1 == 14) {
			intent.putExtra("logo" , 1);
		} else {
			intent.putExtra("logo" , 0);
		}
		startActivity(intent);
	}

	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case 4:
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					break;
				case 5:
					updateRecordingTime();
					break;
				case 6:
					mShutterButton.setEnabled(true);
					mShutterButtonTemp.setEnabled(true);
					break;
				case 7:
					capture();
					break;
				case 8:
					review_thumbnail.setVisibility(View.VISIBLE);
					break;
				case 9:
					review_thumbnail.setVisibility(View.GONE);
					break;
				case 18 : // media recording started
					   btn_12.setSelected(true);
					   startRecordingTime();
					break;
				case 19 : // media recording stopped
					   stopRecordingTime();
					   btn_12.setSelected(false);
					break;
				default:
					break;

			}
		}
	}

	/**
	 * Clears the focus state at the moment the shutter fires.
	 */
	private final class ShutterCallback implements Camera.ShutterCallback  {
		@Override
		public void onShutter() {
			logger.d("ShutterCallback Clear Focus State");
			imagePictureManager.clearFocusState();
		}
	}
	/**
	 * Created in a field initializer, so it binds to the Looper of the thread that constructs the
	 * activity; background tasks post message codes here to update views.
	 */
	private Handler mHandler = new MainHandler();

	private Camera.Size videoSize = null;
	private Camera.Size previewSize = null;

	private ProgressDialog progressDialog;

	/**
	 * 100 °C gives 212 °F.
	 */
	public double celsiusTofahrenheit(double _celsius) {
		return (((9d / 5d) * _celsius) + 32d);
	}

	/**
	 * 212 °F gives 100 °C; 1.8 is 9/5.
	 */
	public double fahrenheitTocelsius(double _fahrenheit) {
		return ((_fahrenheit - 32) / 1.8d);
	}

	private double convCelsiusToFaherenheit(double _celsius) {
		return ((_celsius * 9.0d / 5.0d ) + 32.0d);
	}

	/**
	 * Float version; 98.6 °F gives about 37.0 °C.
	 */
	private float convFaherenheitToCelsius(float _faherenheit) {
		return ((_faherenheit - 32.0f) * 5.0f / 9.0f );
	}

	/**
	 * Clamps the colour bar minimum: device 1 to [-30, 398], otherwise recognition number 2 to
	 * [-30, 148] and any other to [-30, 248]; 500 on device 1 gives 398. NaN passes through
	 * unchanged because every comparison is false.
	 */
	private double getColorBarMinLimitedValue(double _min, short _recogNum, int device_num) {
		double min = _min;
		switch(device_num)
		{
			case 1: {
				if(min<-30) min = -30;
				else if(min>398.0) min=398.0;
				break;
			}

			default: {
				if(_recogNum==2) {
					if(min<-30) min = -30;
					else if(min>148.0) min=148.0;
				} else {
					if(min<-30) min = -30;
					else if(min>248) min = 248.0;
				}
				break;
			}

		}
		return min;
	}

	private void showPreviewSizeToast(Camera camera) {
	}

	/**
	 * Clamps the maximum: device 1 to [-28, 400], otherwise recognition number 2 to [-28, 150] and
	 * any other to [-28, 400]. The lower bound sits 2 above the minimum's, and for device 1 and
	 * number 2 the upper bound sits 2 above the minimum's too.
	 */
	public double getColorBarMaxLimitedValue(double _max, short _recogNum, int device_num) {
		double max = _max;
		switch(device_num)
		{
			case 1: {
				if (max<-28) max = -28;
				else if(max>400) max=400;
				break;
			}
			default: {
				if(_recogNum==2) {
					if(max<-28) max = -28;
					else if(max>150) max=150.0;
				} else {
					if(max<-28) max = -28;
					else if(max>400) max=400.0;
				}
				break;
			}
		}
		return max;
	}


	/**
	 * Starts at -1 and is what getOrientation hands to the recorder.
	 */
	private int mOrientation = -1;

	private class LocationListener implements android.location.LocationListener {
		boolean mValid = false;
		String mProvider;
		Location mLastLocation;

		public LocationListener(String provider) {
			mProvider = provider;
			mLastLocation = new Location(mProvider);
		}

		@Override
		public void onLocationChanged(Location newLocation) {
			// ignore fixes without real coordinates
			if (newLocation.getLatitude() == 0.0 && newLocation.getLongitude() == 0.0) {
				return;
			}
			if (mRecordLocation) {
				"gps".equals(mProvider);
			}
			// Copies the fields into the held Location, so current() always returns the same
			// instance, updated in place.
			mLastLocation.set(newLocation);
			mValid = true;
		}

		@Override
		public void onProviderDisabled(String provider) {
			mValid = false;
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (status == LocationProvider.OUT_OF_SERVICE || status == LocationProvider.TEMPORARILY_UNAVAILABLE) {
				mValid = false;
				if (mRecordLocation) {
					"gps".equals(provider);
				}
			}
		}

		public Location current() {
			// Null until the first accepted fix and again after the provider is disabled, out of
			// service or temporarily unavailable.
			return mValid ? mLastLocation : null;
		}

		@Override
		public void onProviderEnabled(String provider) {
		}
	}

	private class VVideoRecordingHandler implements VideoRecordingHandler {

		@Override
		public boolean onPrepareRecording() {
			initVideoSize();

			return false;
		}

		@Override
		public Camera.Size getVideoSize() {
			return videoSize;
		}

		@Override
		public Camera.Size getPreviewSize() {
			return previewSize;
		}

		@Override
		public int getOrientation() {
			return mOrientation;
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			logger.d("VideoRecordingHandler onSurfaceCreated");
			imagePictureManager.onSurfaceCreated(holder);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			logger.d("VideoRecordingHandler onSurfaceChanged");
			imagePictureManager.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			logger.d("VideoRecordingHandler onSurfaceDestroyed");
			imagePictureManager.onSurfaceDestroyed(holder);
		}

		@Override
		public void onStopPreview() {
			logger.d("VideoRecordingHandler onStopPreview");
			imagePictureManager.onStopPreview();
			stopVideoFrameGrabber();
		}

		@Override
		public void onStartPreview() {
			logger.d("VideoRecordingHandler onStartPreview");
			imagePictureManager.onStartPreview();
			// Paired with onStopPreview, which stops the grabber; each preview start begins
			// grabbing from the current camera.
			startVideoFrameGrabber(getCamera());
		}

		@Override
		public void onOpenCamera(android.hardware.Camera camera) {
			logger.d("VideoRecordingHandler onOpenCamera");
		}

		@Override
		public void onCloseCamera() {
			logger.d("VideoRecordingHandler onCloseCamera");
			imagePictureManager.onCloseCamera();
		}

		@Override
		public int getZoomValue() {
			return I3Preference.getZoomValue();
		}

		@Override
		public void onPreviewFrame(byte[] data) {
		}

		@Override
		public void updateAndShowStorage(boolean mayHaveSd) {
			MainActivity.this.updateAndShowStorageHint(mayHaveSd);
		}

		@Override
		public void acquireVideoThumb(Uri videoUri, String videoFilename) {
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFilename ,MediaStore.Images.Thumbnails.MINI_KIND);
			mThumbController.setData(videoUri, bitmap);
			mThumbController.updateDisplayIfNeeded();
		}

		@Override
		public Location getLocation() {
			return ((GlobalApplication) getApplicationContext()).getLocation();
		}

		@Override
		public String getAddress() {
			return ((GlobalApplication) getApplicationContext()).getLocStr();
		}

		@Override
		public void onRecordingStarted() {
		}

		@Override
		public void onVideoRecordingStoped() {
			stopI3Recording();
		}

		@Override
		public float getTemperature() {
			return 35.5f;
		}

		@Override
		public boolean isEnableSoundRecording() {
			return false;
		}

	}

	/*
	 * turns the camera flash on for about one second, then off again
	 */
	private CSWatch m_timerOnStart;
	public class setThreadFlashOn extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Started in onPreExecute on the UI thread, so the timer is already running before
			// doInBackground reads it.
			m_timerOnStart.Start();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			final Camera camera = getCamera();
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			camera.setParameters(parameters);
			// Check() is divided by 1000, treating it as milliseconds; the torch stays on until
			// more than 1.0 s has passed since this reading.
			double lsFlashTimer = m_timerOnStart.Check() / 1000d;
			 while ( true ) {
				 double currFlashTimer = m_timerOnStart.Check();
				 if ( currFlashTimer / 1000d - lsFlashTimer > 1.0 ) {
					 break;
				 }
			 }
			// The same Parameters object is reused, so only the flash mode changes back.
			parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			camera.setParameters(parameters);
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

	}


	/*
 	* async progress dialog, shown until cancelled
 	*/
	private class CheckTypesTask extends AsyncTask<Void, Void, Void> {
		ProgressDialog asyncDialog = new ProgressDialog(getContext(), ProgressDialog.THEME_TRADITIONAL);
		boolean isCancle = false;
		@Override
		protected void onPreExecute() {
			asyncDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			asyncDialog.setMessage("Loading...");
			asyncDialog.show();
			super.onPreExecute();
		}


		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				// Ends up to 500 ms after isCancle becomes true; an interrupt from cancel(true)
				// ends the sleep at once and onCancelled dismisses the dialog.
				while (!isCancle) {
					Thread.sleep(500);
				}
			} catch (InterruptedException e){
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			asyncDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			asyncDialog.dismiss();
			super.onCancelled();
		}
	}

	/*
 	* show progress dialog , wait for user dead pixel info update
 	*/
	public class UserDeadUpdateThread extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Spins until the user dead-pixel update flag clears; only then is calibration
			// enabled.
			while (mI3Camera.getIsUserDeadUpdate()) {}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog = new ProgressDialog (getContext());
			// Neither back nor an outside touch closes this dialog; it stays until dismissed
			// through progressDialog.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setTitle(null);
			progressDialog.setMessage("Please wait for calibration.");
			progressDialog.show();
			mI3Camera.setEnableShutterCalibration(true);
			super.onPostExecute(result);
		}

	}

	/*
 	* loading usb flash Thread
 	*/
	public class LoadFlashThread extends AsyncTask<Void, Void, Void> {
		Context context;
		public LoadFlashThread( Context context) {
			this.context = context;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {
			mI3Camera.FlashReload();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Shown whenever FlashReload returns; the task carries no result to tell success from
			// failure.
			Toast.makeText(context, "Complete", Toast.LENGTH_SHORT).show();
		}

	}


	/**
	 * 
	 * @category screen off and on
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		@Override

		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
				Log.d("intent", "ACTION_MEDIA_EJECT");
				updateAndShowStorageHint(false);
				// Recording is stopped when the media is ejected so the output is not left writing
				// to it.
				recordingManager.stopRecording();
			}
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				Log.d("intent", "ACTION_MEDIA_MOUNTED");
				updateAndShowStorageHint(true);
				updateThumbnailButton();
			}
			if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				Log.d("intent", "ACTION_MEADIA_UNMOUNTED");
			}
			if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
				Log.d("intent", "ACTION_MEDIA_SCANNER_STARTED");
			}
			if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
				Log.d("intent", "ACTION_MEDIA_SCANNER_FINISHED");
				updateAndShowStorageHint(true);
			}

			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Log.d("intent", "ACTION_SCREEN_OFF");
				Toast.makeText(getContext(), "ACTION_SCRRENT_OFF",Toast.LENGTH_SHORT).show();
				// The received intent is reused and retargeted to the home screen; the return
				// skips every later check for this broadcast.
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT
						| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(intent);
				return;

			}

			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.d("intent", "ACTION_SCREEN_ON");
				Toast.makeText(getContext(), "ACTION_SCRRENT_ON", Toast.LENGTH_SHORT).show();
				return;
			}

			if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				Log.d("intent", "action.SCREEN_OFF");
				Toast.makeText(getContext(), "android.intent.action.SCRRENT_OFF", Toast.LENGTH_SHORT).show();
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT
						| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(intent);
			}
			if (action.equals(Intent.ACTION_SCREEN_ON)) {
				Log.d("intent", "action.SCREEN_ON");
				Toast.makeText(getContext(), "android.intent.action.SCRRENT_ON", Toast.LENGTH_SHORT).show();
			}


		}

	}

	/*
	 * records the I3 camera view through FFmpeg at a quarter of the preview size
	 */
	public class MediaRecord extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Integer division truncates; a 1081 x 1920 preview records at 270 x 480. Sizes are
			// read here on the UI thread, where layout sizes are available.
			m_FFpmegWidth = layout_camera_preview.getWidth() / 4;
			m_FFpmegHeight = layout_camera_preview.getHeight() / 4;
			mFFmpegRecorderManager = null;
			mFFmpegRecorderManager = new FFmpegRecorderManager(getContext(), m_FFpmegWidth, m_FFpmegHeight,
					ffmpegRecordListener, mI3Camera);
		}

		@Override
		protected Void doInBackground(Void... params) {
			mFFmpegRecorderManager.startRecording();
			mI3Camera.startRecording();
			// Message 18 goes through mHandler so the button and timer are touched on the UI
			// thread, not this background thread.
			mHandler.sendEmptyMessageDelayed(18, 10);
			// Frames are grabbed and fed only while the camera reports recording and
			// VideoThreadRun stays set; clearing either ends the loop.
			while (mI3Camera.isRecording() && mI3Camera.VideoThreadRun) {
				Bitmap bitmap = getCaptureI3CameraView(m_FFpmegWidth, m_FFpmegHeight);
				if (mFFmpegRecorderManager != null) {
					mFFmpegRecorderManager.onPreviewFrame(bitmap, 4);
				}
			}
			mHandler.sendEmptyMessageDelayed(19, 10);
			stopI3Recording();
			delay(3000);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
	}

}
