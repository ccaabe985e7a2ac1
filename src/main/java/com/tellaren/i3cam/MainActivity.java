package com.tellaren.i3cam;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.hardware.Camera;
import android.location.LocationManager;
import android.media.SoundPool;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gun0912.tedpermission.PermissionListener;
import com.tellaren.i3cam.activity.BaseFragmentActivity;
import com.tellaren.i3cam.camera.OnScreenHint;
import com.tellaren.i3cam.camera.ShutterButton;
import com.tellaren.i3cam.camera.VideoFrameGrabber;
import com.tellaren.i3cam.camera.setting.CameraSettingPopup;
import com.tellaren.i3cam.camera.ui.ColorMapView;
import com.tellaren.i3cam.camera.ui.DrawingView;
import com.tellaren.i3cam.camera.ui.I3ImageView;
import com.tellaren.i3cam.camera.ui.I3OverlayView;
import com.tellaren.i3cam.camera.ui.I3SurfaceView;
import com.tellaren.i3cam.camera.ui.RotateImageView;
import com.tellaren.i3cam.camera.ui.RotateLayout;
import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.core.widget.seekbar.RangeSeekBar;
import com.tellaren.i3cam.usb.CSWatch;
import com.tellaren.i3cam.usb.I3Camera;
import com.tellaren.i3cam.vo.TimeLabseVo;
import com.valberen.recorder.FFmpegRecorderManager;
import com.mivolia.androidrecording.camera.FocusRectangle;
import com.mivolia.androidrecording.camera.Switcher;
import com.mivolia.androidrecording.camera.ThumbnailController;
import com.mivolia.androidrecording.video.AdaptiveSurfaceView;
import com.mivolia.androidrecording.video.ImagePictureManager;
import com.mivolia.androidrecording.video.VideoRecordingManager;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

public class MainActivity extends BaseFragmentActivity
    implements View.OnClickListener, ShutterButton.OnShutterButtonListener, RadioGroup.OnCheckedChangeListener {
    private static final TokLog logger = new TokLog(MainActivity.class);

    private static final int MY_PERMISSION_READ_STORAGE = 0;

    private BroadcastReceiver mReceiver = null;

    private boolean isPossibleResolutionChange = false;

    private int WRITE_REQUEST_CODE;
    private boolean isPermissionCheck = false;

    /**
     * No mode uses 9 or 10. Values 11 to 15 form a separate group, so any range check over modes
     * must allow for that gap.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_POINT = 1;
    public static final int MODE_MIN_MAX = 2;
    public static final int MODE_LINE = 3;
    public static final int MODE_BOX = 4;
    public static final int MODE_CIRCLE = 5;
    public static final int MODE_EM = 6;
    public static final int MODE_DST = 7;
    public static final int MODE_TEMP_OFFSET = 8;
    public static final int MODE_50_50 = 11;
    public static final int MODE_TWIN = 12;
    public static final int MODE_OVERLAY = 13;
    public static final int MODE_FLOATING = 14;
    public static final int MODE_ADJUST = 15;
    private int currentScreenMode;
    private int currentShootingCount;

    private GestureDetector gd;
    private GestureDetector.OnDoubleTapListener listener;

    private View.OnClickListener closeModeClickListener;
    private View.OnClickListener mixOnClickListener;

    private View.OnClickListener tempClickListener;
    private View.OnClickListener minMaxOnClickListener;

    PopupWindow.OnDismissListener onDismissListener;
    PermissionListener permissionlistener;

    AlertDialog dialog;
    AlertDialog.Builder possibleResolutionBuilder;
    AlertDialog possibleResolutionDialog;
    AlertDialog.Builder takePicturBuilder;
    AlertDialog takePictureDialog;

    // CAMERA RELATED
    private ShutterButton             mShutterButton, mShutterButtonTemp;
    private AdaptiveSurfaceView       mSurfaceView;
    private View		              mTimeLapseLabel;
    private ThumbnailController       mThumbController;
    private ImagePictureManager       imagePictureManager;
    private Switcher                  mSwitcher;
    private FFmpegRecorderManager     mFFmpegRecorderManager;


    private I3Camera            mI3Camera;
    private  TimeLabseVo mTimeLabseVo;

    private int mMaxVideoDurationInMs;

    /* storage */
    private OnScreenHint mStorageHint;

    private RotateImageView                   mRecordButtonTemp;

    // Constants
    private static final long CANNOT_STAT_ERROR = -2L;
    private static final long NO_STORAGE_ERROR = -1L;
    private static final int REQUEST_MEDIA_PROJECTION = 1;
    /**
     * These message codes skip 10 to 17. CLEAR_SCREEN_DELAY takes 4 even though it is listed after
     * the others.
     */
    private static final int UPDATE_RECORD_TIME = 5;
    private static final int ENABLE_SHUTTER_BUTTON = 6;
    private static final int CAPTURE_I3IMAGE = 7;
    private static final int THUMBNAIL_ON = 8;
    private static final int THUMBNAIL_OFF = 9;
    private static final int CLEAR_SCREEN_DELAY = 4;
    private static final int START_RECORDTIME = 18;
    private static final int STOP_RECORDTIME = 19;

    // The video duration limit. 30 minutes.
    private static final int DEFAULT_VIDEO_DURATION = 30 * 60 * 1000;

    /**
     * 512 * 1024 = 524,288 bytes, which is half a mebibyte. The long literals keep the arithmetic
     * in long.
     */
    private static final long LOW_STORAGE_THRESHOLD       = 512L * 1024L;

    // Storage status.
    private static final int STORAGE_STATUS_NONE      = 2;
    private static final int STORAGE_STATUS_LOW       = 1;
    private static final int STORAGE_STATUS_OK        = 0;
    private static final int STORAGE_STATUS_FAIL      = 3;

    /**
     * 2 * 60 * 1000 = 120,000 ms, which is two minutes.
     */
    private static final int SCREEN_DELAY = 2 * 60 * 1000;

    /**
     * This stays ORIENTATION_UNKNOWN until the first orientation reading arrives, so code reading
     * it must handle the unknown value.
     */
    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private int mOrientationCompensation = 0;

    private boolean mRecordLocation = true;
    private LocationManager mLocationManager = null;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the activity, and that
     * thread is the main thread.
     */
    private Handler mHandler = new MainHandler();
    private Handler handler;
    private Camera.Size videoSize = null;
    private Camera.Size previewSize = null;

    private Uri mLastContentUri;
    private int mStorageStatus;

    private int m_FFpmegWidth;
    private int m_FFpmegHeight;

    private FocusRectangle mFocusRectangle;

    private ContentResolver mContentResolver;

    private boolean m_bIsLevelSpanGuiOn;

    private SoundPool soundPool;
    private int shutterSound;

    private boolean isShooting = false;

    private boolean mPausing;
    private boolean mRecordingTimeCountsDown = false;

    private ScheduledFuture<?> shootingTimeScheduleHandler = null;
    private ScheduledExecutorService shootingTimeScheduler = null;
    private Runnable shootingTimeRunner;

    private TextView mRecordingTimeView;
    private RotateLayout mRecordingTimeRect;

    private long mRecordingStartTime;



    /*****************************************************************************************
     * UI Control
     *****************************************************************************************/

    private RelativeLayout layout_camera_preview;
    private RelativeLayout layout_drawing_view;

    private I3ImageView mI3ImageView;

    // Color Bar
    private ImageView mImagepopupforKepco;
    private RotateLayout layout_color_map;
    private RelativeLayout layout_colormap;
    private TextView mEditColorBarMin, mEditColorBarMax;
    private TextView mEditColorBarMin2, mEditColorBarMax2;
    private TextView mEditEmissivity;
    private TextView mEditDistance;
    private TextView mEditDistanceMode;
    private TextView mEditDebugging;
    private TextView mEditTempOffset;
    private RotateImageView mRIVcolorbar, mRIVcolorbar2;

    public boolean m_bOnClickedColorbar = false;

    private RelativeLayout layer_selector_btn_menu_right;
    private LinearLayout layer_selector_btn_menu_left;
    private ImageView menu_selector;

    private LinearLayout layer_01;
    private LinearLayout layer_02;
    private LinearLayout layer_03;
    private LinearLayout layer_04;
    private LinearLayout layer_05;

    private RotateImageView btn_01;
    private RotateImageView btn_02;
    private RotateImageView btn_03;
    private RotateImageView btn_04;
    private RotateImageView btn_05;

    private LinearLayout layout_about;

    private RotateLayout layout_tempOffset;

    private SeekBar seekbar_em;
    private SeekBar seekbar_dst;

    // Level & Span
    private LinearLayout layout_camera_seekbar;

    private RangeSeekBar rangeSeekBar;

    private ImageView btn_close;



    // Temperature View
    private LinearLayout layout_control_temp;
    private RelativeLayout control_bar;
    private ImageView image_preview;
    private RotateImageView review_thumbnail;
    private SeekBar seekbar_temp;

    private RotateImageView btn_12;
    private RotateImageView btn_13;
    private RotateImageView btn_11;
    private RotateImageView btn_14;
    private RotateImageView lock_min;
    private RotateImageView lock_max;

    private TextView text_min;
    private TextView text_max;

    private RotateLayout layout_text_min;
    private RotateLayout layout_text_max;
    private RotateLayout layout_em;
    private RotateLayout layout_dst;

    private ImageView pdf_logo;

    private RotateImageView watermark;

    private int m_iLogoOnOff;
    private RelativeLayout colormin_text_layout, colormax_text_layout;

    private DrawingView drawing_view;

    private int maxWidth;
    private int maxHeight;
    private int minWidth;
    private int minHeight;
    private boolean m_bIsEditColorBar = false;


    /*****************************************************************************************
     * UI Control
     *****************************************************************************************/
    private boolean mAnimationDone = false;

    private I3OverlayView mI3OverlayView;

    private ColorMapView colorMapView;

    private ColorMapView.ColorMapChangedListener colorMapChangedListener;
    private I3OverlayView.OnDrawOverlayListener onDrawOverlayListener;
    private I3SurfaceView.OnCameraSizeChangedListener onCameraSizeChangedListener;

    private int mTouchSlop;
    private boolean mHasPerformedLongPress;

    private boolean mShutterCalHasPerformedLongPress;
    private float mShutterCalLastMotionX;
    private float mShutterCalLastMotionY;
    private int mShutterCalTouchSlop;

    private CSWatch m_timerOnStart;

    /**
     * These fields are final, so every constructor must assign both of them exactly once.
     */
    private final int floating_width;
    private final int floating_height;
    private boolean m_bIsFloatingVisible;
    /**
     * Starts false, so the first comparison treats the previous unit as not Celsius.
     */
    private boolean m_bIsPrevCelsius = false;



    /**
     * All models share the lower limit of -30. Only the upper limit depends on the model, so the
     * basic model spans 180 degrees, the pro model 280 and the M1 model 430.
     */
    public static final double MIN_TEMPERATURE = -30.0;
    public static final double MAX_PRO_TEMPERATURE = 250.0;
    public static final double MAX_M1_TEMPERATURE = 400.0;
    public static final double MAX_BASIC_TEMPERATURE = 150.0;
    private boolean m_bIsMultiOffsetOn = false;
    private boolean m_bIsNewAgc = false;
    private boolean m_bIsEdge = false;
    private boolean m_bIsDenoise = false;
    public boolean m_bOnAbout = false;
    public int test_id1 = 0;
    public int test_id2 = 0;

    private WifiConfiguration mWifiConfig = null;
    WifiManager m_WifiMgr;
    private WifiManager mWifiManager = null;

    String strFileName;

    PendingIntent m_PermissionIntent;

    /**
     * An AsyncTask instance executes only once, so each run of the wait needs a new
     * UserDeadUpdateThread.
     */
    public UserDeadUpdateThread m_thUserDeadUpdate;
    private boolean m_bIsUserDeadUpdate = false;

    private boolean mDoAnimation = false;
    /**
     * Being static, this counter is shared by all instances of the activity and survives the
     * activity being recreated within the same process.
     */
    private static int terminateInt1 = 0;

    private CameraSettingPopup mCameraSettingPopup;

    private GlobalApplication.OrientationChangeListener mOrientationChangeListener;

    TextWatcher colorbarMinTextWatcher;
    TextWatcher colorbarMaxTextWatcher;
    TextWatcher alarmTemperatureTextWatcher;
    TextWatcher emissitivityTextWatcher;
    TextWatcher tempoffsetTextWatcher;



    /**
     * Waits off the UI thread for the camera's user-dead-update flag to clear. It then shows a
     * blocking calibration dialog and turns on shutter calibration.
     */
    public class UserDeadUpdateThread extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // This loop has no sleep or timeout. It returns only once getIsUserDeadUpdate()
            // reports false, and it occupies the worker thread until then. If the flag never
            // clears, onPostExecute never runs.
            while(mI3Camera.getIsUserDeadUpdate()){}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This runs on the UI thread after the wait ends. It replaces whatever dialog the
            // outer progressDialog field held before, so only the newest dialog stays reachable
            // through that field.
            progressDialog = new ProgressDialog(getContext());
            // Neither the back key nor a touch outside can close this dialog, so the user stays
            // blocked until code dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setTitle(null);
            progressDialog.setMessage("Please wait for calibration.");
            progressDialog.show();
            // Shutter calibration is enabled only after the dialog is showing, so the user cannot
            // interact with the camera while calibration starts.
            mI3Camera.setEnableShutterCalibration(true);

            super.onPostExecute(result);
        }
    }

    // Shows a loading dialog until the task is cancelled.
    private class CheckTypesTask extends AsyncTask<Void, Void, Void> {
        /**
         * The dialog is built when the task object is constructed, not in onPreExecute, so
         * getContext() must already return a usable context at that point.
         */
        ProgressDialog asyncDialog = new ProgressDialog(getContext(), 1);
        /**
         * Setting this to true ends the polling loop within one 500 ms sleep, and onPostExecute
         * then dismisses the dialog.
         */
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
                while (!isCancle) {
                    Thread.sleep(500L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Exactly one of onPostExecute and onCancelled runs for a task, so both dismiss the
            // dialog. Whichever way the task ends, the dialog closes.
            asyncDialog.dismiss();
            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled() {
            asyncDialog.dismiss();
            super.onCancelled();
        }
    }

    /**
     * Like any AsyncTask, each loading dialog run needs a fresh CheckTypesTask.
     */
    private CheckTypesTask mLoadingDialog;

    private VVideoRecordingHandler recordingHandler;
    private VideoRecordingManager recordingManager;

    private VideoFrameGrabber videoFrameGrabber;

    private FFmpegRecorderManager.FFmpegRecordListener ffmpegRecordListener;
    private RangeSeekBar.OnRangeSeekBarChangeListener onRangeSeekBarChangeListener;
    private View.OnLongClickListener onShutterButtonLongClickListener;
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener;
    private View.OnTouchListener levelSpanTouchListener;

    private Context context;
    private Context mContext;
    private I3Camera.I3CameraJobListener i3CameraJobListener;
    private ProgressDialog progressDialog;


    private int firstX;
    private int firstY;

    private boolean moving;
    private int lastX;
    private int lastY;

    private float x1;
    private float x2;
    private float y1;
    private float y2;

    private float pixelPerTemperature;
    private boolean isLevelSpanDown;
    private float mLastMotionX;
    private float mLastMotionY;

    /**
     * Each lock flag is tracked on its own, so the minimum and maximum can each be locked
     * independently.
     */
    private boolean isColorMaxLock = false, isColorMinLock = false;

    private boolean isUserLeaveHint = false;

    private Runnable runnable;

    private Runnable runnableDestroy;
    private float dColorBarAgcMin;
    private float dColorBarAgcMax;

    private float mColorBarMin;
    private float mColorBarMax;


    private CheckForLongPressColorBar mPendingCheckForLongPress;
    private CheckForLongPress mShutterCalPendingCheckForLongPress;
    class CheckForLongPress implements Runnable {

        public void run() {

        }
    }

    class CheckForLongPressColorBar implements Runnable {

        /**
         * mHasPerformedLongPress is set only when the color bar long click reports it handled the
         * press. Otherwise the flag keeps its previous value.
         */
        public void run() {
            if(performLongClickColorBar()){
                mHasPerformedLongPress = true;
            }
        }
    }

    private boolean CheckmScreenReceiver;
    BroadcastReceiver mScreenReceiver;
    private ImagePictureManager.ImagePictureListener imagePictureListener;

    private boolean isFIrstGPSAlarm;

    private Timer mTimer;
    private TimerTask mTask;
    private Timer mTimerPopupForKepco;
    private TimerTask mTaskPopupForKepco;

    private boolean m_flashCheck;

    private Object frame_mutex;
    private boolean encoding;

}
