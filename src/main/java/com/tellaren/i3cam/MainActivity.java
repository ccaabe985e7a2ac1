/*
 * Runs the main screen of a thermal camera app that pairs a USB thermal camera (I3Camera) with the
 * phone's own camera, and routes taps, drags, keys and settings into both. onCreate only builds
 * views and listeners and asks for permissions; the grant callback runs I3Process, which creates
 * the surface view, the phone-camera recording and picture managers and the I3Camera object, then
 * starts the thermal preview from a timer two seconds later. Settings popups, text watchers and
 * seek bars write I3Preference values and push the same values into mI3Camera, which reports
 * colour-bar limits, recording events and USB loss back through i3CameraJobListener.
 * currentScreenMode, read by most handlers, separates the drawing modes below 11 from the mix
 * modes 11 to 15, which lay the phone preview and the thermal image out side by side, overlaid or
 * floating. Many handlers use mI3Camera and the managers without a null check, so they rely on
 * I3Process having run.
 */
package com.tellaren.i3cam;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.location.Location;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.mivolia.androidrecording.camera.FocusRectangle;
import com.mivolia.androidrecording.camera.Switcher;
import com.mivolia.androidrecording.camera.ThumbnailController;
import com.mivolia.androidrecording.camera.Util;
import com.mivolia.androidrecording.camera.gallery.BaseImage;
import com.mivolia.androidrecording.camera.gallery.ImageManager;
import com.mivolia.androidrecording.util.CameraConfUtils;
import com.mivolia.androidrecording.video.AdaptiveSurfaceView;
import com.mivolia.androidrecording.video.CameraHelper;
import com.mivolia.androidrecording.video.ImagePictureManager;
import com.mivolia.androidrecording.video.VideoRecordingHandler;
import com.mivolia.androidrecording.video.VideoRecordingManager;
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
import com.tellaren.i3cam.camera.ui.Rotatable;
import com.tellaren.i3cam.camera.ui.RotateImageView;
import com.tellaren.i3cam.camera.ui.RotateLayout;
import com.tellaren.i3cam.camera.ui.TimelapseFragment;
import com.tellaren.i3cam.common.AndroidUtil;
import com.tellaren.i3cam.common.Common;
import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.common.TokTools;
import com.tellaren.i3cam.common.TokUtil;
import com.tellaren.i3cam.core.ImageUtils;
import com.tellaren.i3cam.core.widget.seekbar.RangeSeekBar;
import com.tellaren.i3cam.list.LocalPhotoActivity;
import com.tellaren.i3cam.preference.I3Preference;
import com.tellaren.i3cam.usb.CSWatch;
import com.tellaren.i3cam.usb.I3Camera;
import com.tellaren.i3cam.vo.OverlayVo;
import com.tellaren.i3cam.vo.TimeLabseVo;
import com.valberen.recorder.FFmpegRecorderManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The Main Activity.
 *
 * Main screen activity. It handles clicks on the layers and buttons, shutter events from both
 * shutter buttons, and radio group changes itself. Most other listeners are held in fields and
 * attached in onCreate.
 *
 * Main camera screen. It wires the setting menus, the shutter and record buttons, USB camera
 * start-up, and orientation updates for rotatable views.
 *
 * Hosts the camera settings popups, the temperature-unit switch and the colour-bar field styling.
 * It listens for clicks, shutter events and radio-group changes.
 *
 * This activity arranges the camera surface and the image/drawing views into the screen modes. It
 * also holds the colour-bar level-span and AGC settings from the settings popup.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class MainActivity extends BaseFragmentActivity
    implements View.OnClickListener, ShutterButton.OnShutterButtonListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Logger for this class; most diagnostic output goes through it, while the broadcast and key
     * events log through android.util.Log with the tag "intent".
     */
    private static final TokLog logger = new TokLog(MainActivity.class);

    /**
     * Request code matched in onRequestPermissionsResult; the permissions asked for in onCreate go
     * through TedPermission and its listener instead, so this branch only answers requests made
     * with code 0.
     */
    private static final int MY_PERMISSION_READ_STORAGE = 0;

    /**
     * Media-event receiver created by installIntentFilter; onDestroy unregisters it only when it
     * exists, so a screen that never reached I3Process unregisters nothing here.
     */
    private BroadcastReceiver mReceiver = null;
    /**
     * Set true once the grant callback has run I3Process; onCreate asks for permissions only while
     * it is false.
     */
    private boolean isPermissionCheck = false;

    /**
     * Modes 1 to 8 come from the temperature menu through setDrawingMode, 11 to 15 from the mix
     * menu. Code compares ranges (below MODE_50_50, and MODE_50_50 up to MODE_ADJUST), so new
     * drawing modes must stay under 11 and new mix modes between 11 and 15.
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
    /**
     * The mode in force; read by the shutter click (torch blink only in mix modes), the close
     * button, showControlBar, the frame grabber callback and the camera's getViewMode callback. It
     * starts at MODE_NORMAL (0).
     */
    private int currentScreenMode;
    /**
     * Pictures taken so far by the running time-lapse; startShootingTimer and stopShootingTimer
     * reset it to 0, and shootingTimeRunner stops once it equals the plan's image count.
     */
    private int currentShootingCount;

    private GestureDetector gd;
    private GestureDetector.OnDoubleTapListener listener;

    /**
     * The not-connected alert built in onCreate; the runnable and runnableDestroy created in
     * I3Process show and dismiss it.
     */
    AlertDialog dialog;
    AlertDialog.Builder possibleResolutionBuilder;
    /**
     * Shown by onClick in place of the resolution menu while isPossibleResolutionChange is false,
     * and dismissed by the next click on any other control.
     */
    AlertDialog possibleResolutionDialog;
    AlertDialog.Builder takePictureBuilder;
    /**
     * Built by InitTakePictureMessage; capture() dismisses it at the end of every screen capture.
     */
    AlertDialog takePictureDialog;

    // CAMERA RELATED
    private ShutterButton             mShutterButton, mShutterButtonTemp;
    /**
     * Phone-camera preview surface, looked up in initSurfaceView, so it is null until I3Process
     * runs. The mix-mode methods resize and move it, and hideCameraView shrinks it to 1 × 1 pixel
     * at margin -1.
     */
    private AdaptiveSurfaceView       mSurfaceView;
    private View		              mTimeLapseLabel;
    /**
     * Drives the thumbnail view; created in onCreate and fed by the picture store paths, the video
     * thumbnail callbacks and updateLastVideo.
     */
    private ThumbnailController       mThumbController;
    /**
     * Takes phone-camera pictures; created in initVideoOption during I3Process, which is why
     * onStop, onResume and onPause check it for null.
     */
    private ImagePictureManager       imagePictureManager;
    private Switcher                  mSwitcher;
    /**
     * Created anew for each recording in MediaRecord.onPreExecute; the frame callbacks forward
     * frames only while it is non-null.
     */
    private FFmpegRecorderManager     mFFmpegRecorderManager;


    /**
     * Created by initI3Camera and replaced there when its thread is no longer alive; this class
     * reads temperatures, flags and recognition codes from it throughout.
     */
    private I3Camera            mI3Camera;
    /**
     * Time-lapse plan handed in through startShootingShot; stopShootingTimer clears it, which also
     * makes shootingTimeRunner skip any tick still queued.
     */
    private  TimeLabseVo mTimeLabseVo;

    /**
     * Recording length limit in milliseconds, set by readVideoPreferences when the recording clock
     * starts; a value of 0 turns off the countdown in updateRecordingTime.
     */
    private int mMaxVideoDurationInMs;

    /* storage */
    private OnScreenHint mStorageHint;

    /**
     * Its click is forwarded to btn_12, so it starts and stops recording exactly as the record
     * button does.
     */
    private RotateImageView                   mRecordButtonTemp;

    // Constants
    private static final long CANNOT_STAT_ERROR = -2L;
    /**
     * Negative sentinels returned by getAvailableStorage (-1 for no storage, -2 for a failed
     * stat); being negative, they cannot be mistaken for a free byte count.
     */
    private static final long NO_STORAGE_ERROR = -1L;
    /**
     * Request code checked in onActivityResult, where a successful result is only logged.
     */
    private static final int REQUEST_MEDIA_PROJECTION = 1;
    /**
     * What codes handled by MainHandler; each must stay distinct, since a clash would route one
     * message to another's case and removeMessages would drop both.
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
     * 512 × 1024 = 524,288 bytes; getStorageStatus reports STORAGE_STATUS_LOW for any free space
     * below it.
     */
    private static final long LOW_STORAGE_THRESHOLD       = 512L * 1024L;

    // Storage status.
    private static final int STORAGE_STATUS_NONE      = 2;
    /**
     * getStorageStatus returns one of these; showStorageHint shows a message for NONE, LOW and
     * FAIL, and clears the hint for OK.
     */
    private static final int STORAGE_STATUS_LOW       = 1;
    private static final int STORAGE_STATUS_OK        = 0;
    private static final int STORAGE_STATUS_FAIL      = 3;

    /**
     * 2 × 60 × 1000 = 120,000 ms; keepScreenOnAwhile clears the keep-screen-on flag this long
     * after the last user interaction.
     */
    private static final int SCREEN_DELAY = 2 * 60 * 1000;

    /**
     * Device orientation rounded by roundOrientation to 0, 90, 180 or 270; it stays
     * ORIENTATION_UNKNOWN (-1) until the first known reading, and is passed to the picture manager
     * and the recording handler.
     */
    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * mOrientation plus the display rotation, handed to every Rotatable view and to the settings
     * popups. The sum is not reduced modulo 360, so 270 + 90 gives 360.
     */
    private int mOrientationCompensation = 0;

    /**
     * Read only inside LocationListener.
     */
    private boolean mRecordLocation = true;
    private LocationManager mLocationManager = null;
    /**
     * Created with the activity on the main thread, so its messages and the long-press checks
     * posted to it run there; onRestart replaces it with a plain Handler only if it is null.
     */
    private Handler mHandler = new MainHandler();
    /**
     * Plain handler created by I3Process and by AlertShowIsNotUSBConnected for the dialog show and
     * dismiss runnables.
     */
    private Handler handler;
    /**
     * Set by initVideoSize and handed to the recording manager through
     * CameraVideoRecordingHandler; both stay null until the first call, and previewSize ends up as
     * the same object as videoSize.
     */
    private Camera.Size videoSize = null;
    private Camera.Size previewSize = null;

    /**
     * Content URI of the last stored picture; the storeImage overloads set it to null on failure,
     * and the public ones then skip the broadcast and the thumbnail.
     */
    private Uri mLastContentUri;
    /**
     * One of the STORAGE_STATUS values, refreshed in onResume and updateAndShowStorageHint and
     * shown by showStorageHint.
     */
    private int mStorageStatus;

    /**
     * Recorder frame size, a quarter of the preview layout each way (1920 × 1080 gives 480 × 270),
     * set in MediaRecord.onPreExecute and zero before the first recording.
     */
    private int m_FFmpegWidth;
    private int m_FFmpegHeight;

    private FocusRectangle mFocusRectangle;

    private ContentResolver mContentResolver;

    /**
     * One-stream pool loaded in onCreate with the click sound; shootSound plays it and onDestroy
     * releases it.
     */
    private SoundPool soundPool;
    private int shutterSound;

    /**
     * True while a time-lapse is scheduled; startShootingTimer refuses to start a second one until
     * stopShootingTimer clears it.
     */
    private boolean isShooting = false;

    /**
     * True between onPause and onResume; the shutter handlers and setOrientationIndicator return
     * early while it is set, and time-lapse ticks are skipped without being counted.
     */
    private boolean mPausing;
    /**
     * Countdown state last applied, so the text colour only changes when updateRecordingTime sees
     * the state flip.
     */
    private boolean mRecordingTimeCountsDown = false;

    /**
     * Handle of the scheduled time-lapse; stopShootingTimer cancels it with interruption.
     */
    private ScheduledFuture<?> shootingTimeScheduleHandler = null;

    private TextView mRecordingTimeView;
    private RotateLayout mRecordingTimeRect;

    /**
     * SystemClock.uptimeMillis at recording start; updateRecordingTime measures elapsed time from
     * it, so time spent in deep sleep is not counted.
     */
    private long mRecordingStartTime;



    /*****************************************************************************************
     * UI Control
     *****************************************************************************************/

    private RelativeLayout layout_camera_preview;
    /**
     * Container of the thermal image views; every screen mode resizes or moves it, and the overlay
     * view's onDrawn fits it to the drawn overlay rectangle.
     */
    private RelativeLayout layout_drawing_view;

    private I3ImageView mI3ImageView;

    // Color Bar
    private ImageView mImagepopupforKepco;
    private RotateLayout layout_color_map;
    private RelativeLayout layout_colormap;
    /**
     * Text views showing the colour-bar limits in the unit on screen; the text watchers parse them
     * into mColorBarMin and mColorBarMax, which reach the camera in Celsius.
     */
    private TextView mEditColorBarMin, mEditColorBarMax;
    /**
     * Second pair of limit labels, hidden in onCreate; only setColorBarVisible shows them.
     */
    private TextView mEditColorBarMin2, mEditColorBarMax2;
    /**
     * Emissivity in whole percent, 0 to 100; the camera receives the value divided by 100.
     */
    private TextView mEditEmissivity;
    /**
     * Holds the alarm reference temperature in the displayed unit; its watcher and the seekbar_dst
     * handler both write it to the camera.
     */
    private TextView mEditDistance;
    /**
     * Shows the temperature unit string next to the alarm value.
     */
    private TextView mEditDistanceMode;
    private TextView mEditDebugging;
    /**
     * Temperature offset text; its watcher clamps values above 100.
     */
    private TextView mEditTempOffset;
    private RotateImageView mRIVcolorbar, mRIVcolorbar2;

    private RelativeLayout layer_selector_btn_menu_right;
    private LinearLayout layer_selector_btn_menu_left;
    private ImageView menu_selector;

    /**
     * The five menu entries; onClick opens the matching settings popup beside the tapped one.
     */
    private LinearLayout layer_01;
    private LinearLayout layer_02;
    private LinearLayout layer_03;
    private LinearLayout layer_04;
    private LinearLayout layer_05;

    /**
     * Only touched by setOrientationIndicator, which rotates them with the device.
     */
    private RotateImageView btn_01;
    private RotateImageView btn_02;
    private RotateImageView btn_03;
    private RotateImageView btn_04;
    private RotateImageView btn_05;

    /**
     * Shown by onClickAbout and hidden by onClickAboutBack, which also keep m_bOnAbout in step.
     */
    private LinearLayout layout_about;

    private RotateLayout layout_tempOffset;

    /**
     * Emissivity and alarm-temperature bars; their progress is applied only when the finger lifts,
     * in onStopTrackingTouch.
     */
    private SeekBar seekbar_em;
    private SeekBar seekbar_dst;

    // Level & Span
    private LinearLayout layout_camera_seekbar;

    /**
     * Its change listener only copies the two ends into text_min and text_max.
     */
    private RangeSeekBar rangeSeekBar;

    /**
     * Shown by hideControlBar while a mode panel is open; its click ends the mode through
     * closeModeClickListener.
     */
    private ImageView btn_close;



    // Temperature View
    private LinearLayout layout_control_temp;
    /**
     * Hidden while the colour-map chooser is open and shown again when it closes.
     */
    private RelativeLayout control_bar;
    /**
     * Shows decoded phone-camera frames in mix modes; the frame grabber callback gives it the
     * surface view's layout params so it covers the same area.
     */
    private ImageView image_preview;
    /**
     * Thumbnail of the last picture or video; tapping it opens the history screen.
     */
    private RotateImageView review_thumbnail;
    private SeekBar seekbar_temp;

    /**
     * btn_12 toggles recording, btn_13 starts shutter calibration, btn_11 opens the colour map and
     * btn_14 reads the serial sensor; all four go through onClick.
     */
    private RotateImageView btn_12;
    private RotateImageView btn_13;
    private RotateImageView btn_11;
    private RotateImageView btn_14;
    /**
     * Lock icons for the colour-bar ends, visible only while AGC is off and that end is locked.
     */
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

    /**
     * Used as a visibility value for watermark; its default 0 is View.VISIBLE.
     */
    private int m_iLogoOnOff;
    /**
     * Tapping either toggles the lock on that end of the colour bar.
     */
    private RelativeLayout colormin_text_layout, colormax_text_layout;

    /**
     * Draws the measurement shapes over the thermal image; its mode is set by setDrawingMode.
     */
    private DrawingView drawing_view;

    /**
     * Drag and resize limits for the floating window, filled once by the global layout listener
     * from initSurfaceView: minimums of 100 px, maximums equal to the parent's size.
     */
    private int maxWidth;
    private int maxHeight;
    private int minWidth;
    private int minHeight;


    /*****************************************************************************************
     * UI Control
     *****************************************************************************************/
    private boolean mAnimationDone = false;

    /**
     * Shown in overlay mode; its drawn rectangle resizes layout_drawing_view through
     * onDrawOverlayListener.
     */
    private I3OverlayView mI3OverlayView;

    /**
     * Colour-map chooser, added in code on top of the inflated layout so it draws above the other
     * children.
     */
    private ColorMapView colorMapView;

    /**
     * System touch slop, read in initSurfaceView and zero until then; it cancels the colour-bar
     * long press and starts floating-window drags.
     */
    private int mTouchSlop;
    /**
     * True once the colour-bar long press has fired, so the later up or cancel event does not
     * treat the press as a tap.
     */
    private boolean mHasPerformedLongPress;

    /**
     * Touch state for btn_13's long-press check: whether it fired, where the press began and how
     * far the finger may move before the check is removed.
     */
    private boolean mShutterCalHasPerformedLongPress;
    private float mShutterCalLastMotionX;
    private float mShutterCalLastMotionY;
    private int mShutterCalTouchSlop;
    private boolean m_bIsPrevCelsius = false;



    /**
     * Colour-bar clamp limits in Celsius: -30 is the floor for the minimum; 250, 400 and 150 are
     * the ceilings for the maximum, chosen by device and recognition number.
     */
    public static final double MIN_TEMPERATURE = -30.0;
    public static final double MAX_PRO_TEMPERATURE = 250.0;
    public static final double MAX_M1_TEMPERATURE = 400.0;
    public static final double MAX_BASIC_TEMPERATURE = 150.0;
    private boolean m_bIsEdge = false;
    private boolean m_bIsDenoise = false;
    /**
     * True while the about panel is visible.
     */
    public boolean m_bOnAbout = false;
    public int test_id1 = 0;
    public int test_id2 = 0;

    /**
     * Stays null until setSoftApEnabled runs.
     */
    private WifiConfiguration mWifiConfig = null;
    /**
     * Set by setSoftApEnabled to the system Wi-Fi service.
     */
    WifiManager m_WifiMgr;
    private WifiManager mWifiManager = null;

    /**
     * File-name suffix of the current shot, built in onShutterButtonClick as
     * "-<latitude>-<longitude>_yyyyMMdd_HHmmss" and reused by capture() for the image and CSV
     * names.
     */
    String strFileName;

    PendingIntent m_PermissionIntent;

    public UserDeadUpdateThread m_thUserDeadUpdate;
    // It indicates that it is user dead-point update
    private boolean m_bIsUserDeadUpdate = false;

    /**
     * Set when a picture capture starts; animatePreviewToThumb runs only while it is set and
     * clears it after starting one animation.
     */
    private boolean mDoAnimation = false;
    private static int terminateInt1 = 0;

    /**
     * Most recently opened settings popup; hideSettingPopup dismisses it and the orientation
     * listener rotates it.
     */
    private CameraSettingPopup mCameraSettingPopup;



    /**
     * Waits in the background until the camera clears its user-dead-update flag, then on the UI
     * thread shows a non-cancellable progress dialog and turns shutter calibration on;
     * onUserDeadSaveStart later dismisses that dialog.
     */
    public class UserDeadUpdateThread extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Polls the camera flag continuously, with no sleep between reads, and returns once it
            // turns false.
            while(mI3Camera.getIsUserDeadUpdate()){}
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Stored in the shared progressDialog field so the camera's onUserDeadSaveStart
            // callback can dismiss it.
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setTitle(null);
            progressDialog.setMessage("Please wait for calibration.");
            progressDialog.show();
            mI3Camera.setEnableShutterCalibration(true);

            super.onPostExecute(result);
        }
    }

    // Shows a loading dialog until the task is cancelled.
    private class LoadingDialogTask extends AsyncTask<Void, Void, Void> {
        /**
         * Traditional-theme spinner dialog, created together with the task.
         */
        ProgressDialog asyncDialog = new ProgressDialog(getContext(), AlertDialog.THEME_TRADITIONAL);
        /**
         * Set true by onFlashReadFinished or onDestroy; the background loop sees it within about
         * 500 ms and returns, and onPostExecute then dismisses the dialog.
         */
        boolean isCancel = false;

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
                while (!isCancel) {
                    Thread.sleep(500L);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the UI thread after the loop ends, which is why the dialog is dismissed here
            // and not in the loop.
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
     * Like any AsyncTask, each loading dialog run needs a fresh LoadingDialogTask.
     */
    private LoadingDialogTask mLoadingDialog;

    /**
     * Created in initVideoOption; the handler answers the recording manager's callbacks, and the
     * manager owns the phone camera that getCamera returns.
     */
    private CameraVideoRecordingHandler recordingHandler;
    private VideoRecordingManager recordingManager;

    /**
     * Created in startVideoFrameGrabber each time the phone preview starts.
     */
    private VideoFrameGrabber videoFrameGrabber;

    private Context context;
    private Context mContext;
    /**
     * Shared progress dialog: shutter calibration and UserDeadUpdateThread assign it, and
     * onUserDeadSaveStart dismisses it.
     */
    private ProgressDialog progressDialog;


    /**
     * Floating-window drag state for onTouchHandleMove: raw screen coordinates of the press and of
     * the last event, and whether the drag has passed the touch slop.
     */
    private int firstX;
    private int firstY;

    private boolean moving;
    private int lastX;
    private int lastY;

    /**
     * Colour-bar drag state: x1 and x2 hold the previous and current x, whose difference shifts
     * the range; mLastMotionX and mLastMotionY keep the press point for the slop test.
     */
    private float x1;
    private float x2;
    private float y1;
    private float y2;
    private boolean isLevelSpanDown;
    private float mLastMotionX;
    private float mLastMotionY;

    /**
     * A locked end keeps its value when the bar is dragged; onChangeMinMaxLockMode allows only one
     * lock at a time while AGC is off.
     */
    private boolean isColorMaxLock = false, isColorMinLock = false;

    /**
     * Set by onUserLeaveHint and cleared in onResume; onDestroy does not destroy mI3Camera while
     * it is set.
     */
    private boolean isUserLeaveHint = false;

    /**
     * Show and dismiss runnables for the not-connected alert, reassigned by I3Process and
     * AlertShowIsNotUSBConnected.
     */
    private Runnable runnable;

    private Runnable runnableDestroy;
    /**
     * The limits last reported by the camera while AGC is on; only written in this class.
     */
    private float dColorBarAgcMin;
    private float dColorBarAgcMax;

    /**
     * Parsed colour-bar limits in the displayed unit; in Fahrenheit they are converted to Celsius
     * before the camera receives them.
     */
    private float mColorBarMin;
    private float mColorBarMax;


    private CheckForLongPressColorBar mPendingCheckForLongPress;
    /**
     * CheckForLongPress has an empty run, so the check that btn_13 posts does nothing when it
     * fires.
     */
    private CheckForLongPress mShutterCalPendingCheckForLongPress;

    /**
     * Posted by postCheckForLongClickColorBar; if it fires before the finger moves or lifts, it
     * toggles AGC and records that the long press happened.
     */
    class CheckForLongPressColorBar implements Runnable {

        public void run() {
            if(performLongClickColorBar()){
                mHasPerformedLongPress = true;
            }
        }
    }

    /**
     * Guards the unregister call in onDestroy, since unregistering a receiver that was never
     * registered throws.
     */
    private boolean isScreenReceiverRegistered;

    private boolean isFirstGPSAlarm;

    /**
     * Shared by the two-second camera-start timer in I3Process and the ambient-correction timer;
     * whichever was assigned last is what onDestroy cancels.
     */
    private Timer mTimer;
    private TimerTask mTask;
    /**
     * One-shot timer that hides the popup image two seconds after it appears.
     */
    private Timer mTimerPopupForKepco;
    private TimerTask mTaskPopupForKepco;

    /**
     * Set by choosing flash auto and cleared by choosing on or off; while set, a shutter click in
     * a mix mode runs FlashOnTask to light the torch for about a second.
     */
    private boolean m_flashCheck;
    /**
     * True while the frame grabber runs; the grabber callback draws frames only while it is set
     * and a mix mode is active.
     */
    private boolean encoding;

	// Called with the result of the permission check.
	PermissionListener permissionlistener = new PermissionListener() {

		// The grant path is the real start-up, since I3Process creates the camera and managers;
		// denial closes the screen before any of them exist.
		@Override
		public void onPermissionGranted() {
			I3Process();
			isPermissionCheck = true;
		}

		@Override
		public void onPermissionDenied(List<String> deniedPermissions) {
			finish();
		}
	};

	/**
	 * True means AGC is on: the camera gets setIsAGCOff with the opposite value. Toggled by the
	 * image-processing checkbox and by a long press on the colour bar, and stored as image process
	 * 02.
	 */
	public boolean m_bOnClickedColorbar = true;

	/**
	 * Each tap toggles the lock of the tapped end; both flags are stored before
	 * onChangeMinMaxLockMode runs, which may then release the other lock.
	 */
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
			I3Preference.setColorbarMinLock(isColorMinLock);
			I3Preference.setColorbarMaxLock(isColorMaxLock);
			onChangeMinMaxLockMode();
		}
	};

	/**
	 * Parsing happens in onTextChanged and sending in afterTextChanged. A comma counts as the
	 * decimal point, so "12,5" gives 12.5, and only the first two comma pieces are kept ("1,2,3"
	 * gives 1.2). Text that does not parse leaves mColorBarMin unchanged, and afterTextChanged
	 * still sends it.
	 */
	TextWatcher colorbarMinTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			// The empty, "-" and "." checks only skip parsing; afterTextChanged still runs for
			// such text and resends the previous value.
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
				strSet = str[0] + "." + str [1];
			}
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
			// The camera takes Celsius: in Fahrenheit mode a typed 98.6 reaches it as 37.0. The
			// changed flag is raised only while AGC is off.
			if(mI3Camera.getIsCelsius())
			{
				mI3Camera.setLevelSpanUserMin(mColorBarMin);
			}
			else
			{
				mI3Camera.setLevelSpanUserMin(convFaherenheitToCelsius(mColorBarMin));
			}
			if(mI3Camera.isAGCOff())
			{
				mI3Camera.setLevelSpanValueChanged(true);
			}
		}
	};

	/**
	 * Same steps as the minimum watcher, applied to mColorBarMax and the user maximum.
	 */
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
	
	/**
	 * Applies a typed alarm temperature once the text has changed.
	 */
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
			
			try {
				// The value is taken in the displayed unit; for "36.6" the camera gets 36.6 and
				// the alarm seek bar 36, since the cast to int truncates.
				float alarmTemp = (float) TokTools.getDouble(s.toString(), 0);
				// Both branches send the same value; for a unit string that is neither one, the
				// camera is not updated while the preference and seek bar still are.
				if(getString(R.string.unit_fc).equals(I3Preference.getTemperatureUnit()))
				{
					mI3Camera.setAlarmReferenceTemp(alarmTemp);
				}
				else if(getString(R.string.unit_em).equals(I3Preference.getTemperatureUnit()))
				{
					mI3Camera.setAlarmReferenceTemp(alarmTemp);
				}
				I3Preference.setAlarmTemp(s.toString());

				seekbar_dst.setProgress((int)alarmTemp);
				
			} catch(NumberFormatException ex) {
			}
		}
	};
	
	TextWatcher emissivityTextWatcher = new TextWatcher() {
		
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
			
			int em = TokTools.getValue(s.toString(), 0);
			// Values above 100 are clamped, so "150" sets 1.00 and the bar to 100, while the
			// preference keeps the text as typed.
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
			
			int ref = TokTools.getValue(s.toString(), 0);
			if(ref > 100) ref = 100;
			try {
				// The typed whole number goes to the camera unscaled: 25 gives 25.
				mI3Camera.setTemperatureOffset(ref);
				I3Preference.setTempOffset(s.toString());
				seekbar_temp.setProgress(ref);
				
			} catch(NumberFormatException ex) {
			}
		}
	};

	/**
	 * Rotates the on-screen controls as the device turns. A raw reading of 100 with a display
	 * rotation of 90 gives mOrientation 90 and compensation 180; nothing is rotated when the
	 * compensation is unchanged.
	 */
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
			if (mOrientationCompensation != orientationCompensation) {
				mOrientationCompensation = orientationCompensation;
				setOrientationIndicator(mOrientationCompensation);
				if (mCameraSettingPopup != null) {
					mCameraSettingPopup.setOrientation(mOrientationCompensation);
				}
			}
		}
	};

	/**
	 * Floating window size in pixels; both floating layouts place it 100 px from the right and
	 * bottom edges.
	 */
	private final int							floating_width					= 400;
	private final int							floating_height					= 300;
	/**
	 * Gates the colour-bar text watchers in onCreate and the parsing in colorbarAgc; it starts
	 * true.
	 */
	private boolean								m_bIsEditColorBar				= true;
	/**
	 * Degrees per pixel of colour-bar drag, 1/100: a 200-pixel drag shifts each unlocked end by
	 * 2.0.
	 */
	private float								pixelPerTemperature				= 1.0f/100.0f;
	/**
	 * Level/span GUI, multi-offset and new-AGC switches, loaded from preferences in I3Process; the
	 * floating flag picks the phone preview as the small floating window.
	 */
	private boolean m_bIsLevelSpanGuiOn = true;
	private boolean m_bIsMultiOffsetOn = true;
	private boolean m_bIsNewAgc = true;
	private boolean m_bIsFloatingVisible  = true;

	/**
	 * Stopwatch that FlashOnTask starts and polls to time the torch.
	 */
	private CSWatch m_timerOnStart = new CSWatch();
	/**
	 * False from the start of a temperature CSV capture until the camera reports the write
	 * finished; meanwhile the resolution menu is replaced by a dialog.
	 */
	private boolean		isPossibleResolutionChange = true;
	
	/**
	 * Records screen-off and screen-on in preferences; registered with its own filter in
	 * installIntentFilter.
	 */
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

	/**
	 * Callbacks from ImagePictureManager; this listener keeps its own storage hint, separate from
	 * the activity's.
	 */
	private ImagePictureManager.ImagePictureListener     imagePictureListener    = new ImagePictureManager.ImagePictureListener() {
		
		private OnScreenHint mStorageHint;

		@Override
		public void updateStorageHint(int remaining) {
			// -1 shows "preparing" while the card is being checked and "no storage" otherwise; -2
			// shows the access failure; 0 shows "not enough space"; any positive count cancels the
			// hint.
			String msg = null;
			if (remaining == NO_STORAGE_ERROR) {
				String state = Environment.getExternalStorageState();
				if (Environment.MEDIA_CHECKING.equals(state)) {
					msg = getString(R.string.preparing_sd);
				} else {
					msg = getString(R.string.no_storage);
				}
			} else if (remaining == CANNOT_STAT_ERROR) {
				msg = getString(R.string.access_sd_fail);
			} else if (remaining < 1) {
				msg = getString(R.string.not_enough_space);
			}
			if (msg != null) {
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

		// With image save option 0 the picture manager does not capture; the shutter path then
		// only runs the screen capture.
		@Override
		public boolean isEnableCapture() {
			return I3Preference.getImageSave() != 0;
		}

		@Override
		public ThumbnailController getThumbController() {
			return mThumbController;
		}

		@Override
		public int getOrientation() {
			return mOrientation;
		}

		// When the picture manager reports a finished picture, capture() follows one second later
		// and saves the thermal view as well.
		@Override
		public void onEndImageCapture() {
			mHandler.sendEmptyMessageDelayed(CAPTURE_I3IMAGE, 1000);
		}
	};

	/**
	 * Request code for the CSV document picker; onActivityResult hands the chosen URI to the
	 * camera's WriteTemperatureFunc.
	 */
	private int WRITE_REQUEST_CODE = 0x2B;
	

	/**
	 * Callbacks from I3Camera: frames for the recorder, recording state, colour-bar limits, flash
	 * and calibration progress, and USB loss.
	 */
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

		// On USB loss the screen flags are reset, the log is written while the camera still counts
		// as connected, and the process is killed right after finish, so nothing else in the app
		// runs afterwards.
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
				
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}

		@Override
		public void updateVisibleImage() {
			// Only while both recording flags are set is the current view captured at the recorder
			// size and fed to the recorder.
			if(mI3Camera.isRecording && mI3Camera.VideoThreadRun){
				
				Bitmap mBitmapData = getCaptureI3CameraView(m_FFmpegWidth,m_FFmpegHeight);
				if(mFFmpegRecorderManager!=null ){
					mFFmpegRecorderManager.onPreviewFrame(mBitmapData,4);
				}
			}			
		}

		@Override
		public Bitmap getScreenBitmap() {
			return getCaptureI3CameraView(m_FFmpegWidth,m_FFmpegHeight);
		}

		@Override
		public int getViewMode() {
			return currentScreenMode;
		}

		@Override
		public void onAmbientCorrectionDefaultSetting() {
			// Sets the ambient-correction default two seconds later; it reassigns the shared
			// mTimer and mTask fields, and the task cancels its own timer after its single run.
			mTask = new TimerTask() {
				
				@Override
				public void run() {
					ambientCorrectionDefaultSetting();					
					mTimer.cancel(); // the single task has run: ends the Timer's thread
				}
			};
			
			mTimer = new Timer();
			mTimer.schedule (mTask,2000);
		}

		@Override
		public void onPreviewFrame(Bitmap data) {
			// Bitmap frames go to the recorder only while one exists.
			if(mFFmpegRecorderManager !=null){
				mFFmpegRecorderManager.onPreviewFrame(data,4);
			}
		}

		@Override
		public void onWriteTemperatureCaptureFinished() {
			// Reopens the resolution menu after a temperature CSV write.
			isPossibleResolutionChange = true;
		}

		// Only under AGC do the camera's limits replace the displayed ones, each clamped first, so
		// a reported minimum of -40 shows as "-30.0". Setting the text fires the watchers, which
		// pass the values back as user limits without raising the changed flag, since AGC is on.
		@Override
		public void onColorBar(double _min, double _max) {

			if(!mI3Camera.isAGCOff())
			{
				double _colorbar_min = getColorBarMinLimitedValue(_min, mI3Camera.recognizedCode2, mI3Camera.mWindowMode);
				double _colorbar_max = getColorBarMaxLimitedValue(_max, mI3Camera.recognizedCode2, mI3Camera.mWindowMode);

				mColorBarMin = dColorBarAgcMin = (float)_colorbar_min;
				mColorBarMax = dColorBarAgcMax = (float)_colorbar_max;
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
			// Ends the start-up "Loading..." dialog.
			mLoadingDialog.isCancel = true;
		}

		@Override
		public void onUserDeadCalcFinished() {
			// The dead-pixel table path is i3cam/dead.bin under the folder GetFilePath picks; the
			// save itself starts after shutter calibration is enabled.
			mI3Camera.setUserDeadUpdatePath(GetFilePath("/i3cam", "dead", ".bin"));
			mI3Camera.setEnableShutterCalibration(true);
			mI3Camera.setUserDeadSave(true);
		}

		@Override
		public void onUserDeadSaveStart() {
			// Dismisses the calibration progress dialog once saving begins; with no dialog shown
			// nothing happens.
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

	/**
	 * Supplies location and address from the application object to the FFmpeg recorder, and sets
	 * the thumbnail when a video is done.
	 */
	private FFmpegRecorderManager.FFmpegRecordListener ffmpegRecordListener = new FFmpegRecorderManager.FFmpegRecordListener() {

		@Override
		public Location getLocation() {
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
			// Builds a mini-kind thumbnail from the finished video file and shows it on the
			// thumbnail view.
			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoFilename, MediaStore.Video.Thumbnails.MINI_KIND);
			mThumbController.setData(videoUri,bitmap);
			mThumbController.updateDisplayIfNeeded();
		}
	};

	/**
	 * Runs on the scheduler's worker thread, not the UI thread. With an image count of 3, ticks
	 * take shots at counts 0, 1 and 2 and the fourth tick stops the timer; ticks while paused take
	 * no shot and are not counted.
	 */
	private Runnable shootingTimeRunner = new Runnable() {
		
		@Override
		public void run() {
			if(isShooting && null != mTimeLabseVo && !mPausing){
				if(mTimeLabseVo.getImageCount() == currentShootingCount){
					stopShootingTimer();
					return;
				}
				try{
					// Each shot goes through the same path as a tap on the main shutter.
					onShutterButtonClick(mShutterButton);
					currentShootingCount++;
				}catch (Exception e) {
					// An exception from one shot is logged and the schedule goes on.
					logger.e("recordingTimeRunner-->" + (e.getMessage() == null ? "" : e.getMessage()));
				}
			}
		}
	};
	private View.OnLongClickListener onShutterButtonLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// Long-pressing the main shutter opens the time-lapse settings fragment, which hands
			// its plan to startShootingShot.
			TimelapseFragment.newInstance().show(getSupportFragmentManager(), "");
			return true;
		}
	};

	/**
	 * Progress is cached in onProgressChanged and applied only in onStopTrackingTouch, so
	 * setProgress calls made by the text watchers move the bar without sending anything again.
	 * Each bar has its own cached value, selected by view id.
	 */
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		float value = 0.0f;
		int em_value = 0;
		int temp_value = 0;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			switch (seekBar.getId()) {
				case R.id.seekbar_dst:
					// Stored with two decimals, so progress 36 becomes "36.00".
					I3Preference.setAlarmTemp(String.format("%.2f", value));
					// In Fahrenheit mode the bar value is taken as Fahrenheit, as the typed alarm
					// temperature is: the camera and the text box get it in the unit shown.
					if(getString(R.string.unit_fc).equals(I3Preference.getTemperatureUnit()))
					{
						mI3Camera.setAlarmReferenceTemp(value);
						mEditDistance.setText(String.format("%.2f", value));
					}
					else if(getString(R.string.unit_em).equals(I3Preference.getTemperatureUnit()))
					{
						mI3Camera.setAlarmReferenceTemp(value);
						mEditDistance.setText(String.format("%.2f", value));
					}
					// The numeric alarm value is stored as well as its text.
					I3Preference.setAlarmTemperature(value);
					break;
				case R.id.seekbar_em:
					if(em_value >= 0)
					{
						// Progress 85 sets emissivity 0.85 and shows "85".
						mI3Camera.setEmissivity(em_value / 100.0f);
						mEditEmissivity.setText(String.format("%d", em_value));
						I3Preference.setEmissivity(String.format("%d", em_value));
					}
					break;
				case R.id.seekbar_temp:
					if(temp_value >= 0)
					{
						// The offset sent is progress divided by 100: 25 sets 0.25, while the text
						// and preference show "25".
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

		// Dragging left raises both unlocked ends, since the shift is x1 - x2: moving from x 300
		// to x 100 adds 200 × 0.01 = 2.0. Returning false lets the view's own touch handling run
		// too.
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
					// Passing -1500 delays the long-press check to the long-press timeout plus
					// 1500 ms, 2000 ms for a 500 ms timeout.
					postCheckForLongClickColorBar(-1500);
					break;
				case MotionEvent.ACTION_UP:
					isLevelSpanDown = false;
					x2 = event.getX();
					y2 = event.getY();
					// The last step of the drag is applied on release too.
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
						setColorBarValue(x1 - x2);
						x1 = x2;
						y1 = y2;
					}
					float x = event.getX();
					float y = event.getY();
					int deltaX = Math.abs((int) (mLastMotionX - x));
					int deltaY = Math.abs((int) (mLastMotionY - y));
					// Once the finger moves past the slop from the press point, the pending long
					// press is dropped.
					if((deltaX >= mTouchSlop || deltaY >= mTouchSlop) && !mHasPerformedLongPress)
					{
						removeLongPressCallbackColorBar();
					}
					break;
				}
				case MotionEvent.ACTION_CANCEL:
					// A cancelled gesture without a long press counts as a single tap.
					if(!mHasPerformedLongPress)
					{
						removeLongPressCallbackColorBar();
						performOneClickColorBar();
					}
					break;
				default:
					break;
			}
			return false;
		}
	};

	private ColorMapView.ColorMapChangedListener colorMapChangedListener = new ColorMapView.ColorMapChangedListener() {

		@Override
		public void onColorMapChanged(int id, String name) {
			// Applying a colour map updates the label, the camera and both stored preferences;
			// without a camera only the label changes.
			setColorMapName(name);
			if(mI3Camera != null)
			{
				mI3Camera.setColorMap(id);
				I3Preference.setColorMapIndex(id);
				I3Preference.setColorMap(name);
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

		// In the mix modes a missing camera returns before the control bar comes back, and adjust
		// mode also undoes the colour overlay first. Drawing modes go straight to showControlBar.
		@Override
		public void onClick(View arg0) {
			
			if(currentScreenMode == MODE_50_50)
			{
				if(mI3Camera == null) return;
				mI3Camera.setMixModeEnd(true);
			}
			else if(currentScreenMode == MODE_TWIN)
			{
				if(mI3Camera == null) return;
				mI3Camera.setMixModeEnd(true);
			}
			else if(currentScreenMode == MODE_OVERLAY)
			{
				if(mI3Camera == null) return;
				mI3Camera.setMixModeEnd(true);
			}
			else if(currentScreenMode == MODE_FLOATING)
			{
				if(mI3Camera == null) return;
				mI3Camera.setMixModeEnd(true);
			}
			else if(currentScreenMode == MODE_ADJUST)
			{
				if(mI3Camera == null) return;
				// The overlay colour is undone before the mix mode ends.
				mI3Camera.undoColorModeOverlay();
				mI3Camera.setMixModeEnd(true);
			}

			showControlBar();
		}
	};
	
	private View.OnClickListener mixOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			// Order matters: the open popup and the control bar go away, initMixMode undoes the
			// previous mix layout, and only then is the new layout built.
			hideSettingPopup();
			hideControlBar();
			initMixMode();
			// The camera is switched to mix mode and a resolution change flagged only when the
			// stored resolution index is not 0.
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
			// Maps the eight temperature menu entries to modes 1 to 8.
			switch (view.getId()) {
				case R.id.text_temp_01:
					setDrawingMode(MODE_POINT);
					break;
				case R.id.text_temp_02:
					setDrawingMode(MODE_MIN_MAX);
					break;				
				case R.id.text_temp_03:
					setDrawingMode(MODE_LINE);
					break;				
				case R.id.text_temp_04:
					setDrawingMode(MODE_BOX);
					break;
				case R.id.text_temp_05:
					setDrawingMode(MODE_CIRCLE);
					break;
				case R.id.text_temp_06:
					setDrawingMode(MODE_EM);
					break;
				case R.id.text_temp_07:
					setDrawingMode(MODE_DST);
					break;
				case R.id.text_temp_08:
					setDrawingMode(MODE_TEMP_OFFSET);
					break;
			}
		}
		
	};
	
	PopupWindow.OnDismissListener onDismissListener = new PopupWindow.OnDismissListener()
	{
		@Override
		public void onDismiss()
		{
			// Hides the menu selector arrow whenever a settings popup closes.
			menu_selector.setVisibility(View.GONE);
		}
		
	};

	private I3OverlayView.OnDrawOverlayListener onDrawOverlayListener = new I3OverlayView.OnDrawOverlayListener() {

		// Fits layout_drawing_view to the rectangle the overlay view reports: (100, 50, 500, 350)
		// gives a 400 × 300 box at margins 100 and 50.
		@Override
		public void onDrawn(int overlay_left, int overlay_top, int overlay_right, int overlay_bottom) {

			// I3Overlay크기와 오버레이 크기와 일치하게 변경한다.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout_drawing_view.getLayoutParams();
			// The alignment rules set by the twin and 50/50 layouts are cleared first, or they
			// would override the margins.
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
	/**
	 * A single worker thread, so time-lapse ticks never overlap.
	 */
	private ScheduledExecutorService shootingTimeScheduler = Executors.newScheduledThreadPool(1);
	
	/**
	 * Serializes starting the frame grabber with the frame callback's drawing.
	 */
	private Object frame_mutex = new Object();


	/**
	 * Its run is empty, so posting it only occupies the handler queue until it fires or is
	 * removed.
	 */
	class CheckForLongPress implements Runnable {

		@Override
		public void run() {
		}
	}



	/**
	 * The flag is true only during this call: the dialog's show returns at once, so the flag is
	 * cleared before the user answers.
	 */
	public boolean performLongClick() {
		m_bIsUserDeadUpdate = true;
		UserDeadMessageDialog();
		m_bIsUserDeadUpdate = false;

		return true;
	}

	/**
	 * The delay is the long-press timeout plus the offset; btn_13 passes 5000, giving 5500 ms with
	 * a 500 ms timeout.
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
	 * Does nothing when no check was ever created.
	 */
	private void removeShutterCalLongPressCallback() {
		if (mShutterCalPendingCheckForLongPress != null) {
			mHandler.removeCallbacks(mShutterCalPendingCheckForLongPress);
		}
	}


	/**
	 * Builds views and listeners only; the camera, the surface view and the recording managers are
	 * created later by I3Process once permission is granted.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Started first so the spinner covers start-up; onFlashReadFinished or onDestroy ends it.
		mLoadingDialog = new LoadingDialogTask();
		mLoadingDialog.execute();

		// keepScreenOnAwhile later limits this to two minutes after the last interaction.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
		shutterSound = soundPool.load(this, R.raw.camera_click, 0);

		mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

		// colorMapView is added after inflation, as the last child, so it draws above the layout's
		// own views.
		RelativeLayout relativeLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.activity_main, null);
		colorMapView = new ColorMapView(getContext(), colorMapChangedListener);
		colorMapView.setVisibility(View.GONE);
		relativeLayout.addView(colorMapView);

		setContentView(relativeLayout);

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
		// The overlay view resizes the thermal layout through this listener whenever it draws.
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
		mEditEmissivity.addTextChangedListener(emissivityTextWatcher);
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
						// 5000 is added to the long-press timeout for this button.
						postCheckForLongClick(5000);

						break;
					case MotionEvent.ACTION_MOVE:
						final float x = event.getX();
						final float y = event.getY();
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

				// Returning false lets btn_13's click listener still receive the tap, which starts
				// shutter calibration.
				return false;
			}
		});


		watermark.setVisibility(m_iLogoOnOff);


		layout_control_temp.setVisibility(View.GONE);

		// Both shutter buttons report to this activity; onShutterButtonFocus and
		// onShutterButtonClick tell them apart by id.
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
		// Drags on the colour bar shift its limits; see levelSpanTouchListener.
		mRIVcolorbar.setOnTouchListener(levelSpanTouchListener);

		int[] tempColorBar  = new int [80*256];

		int alpha = 255;
		int red;
		int green;
		int blue;
		int v = 0;
		for(int y=0; y<80; y++)
			for(int x=0; x<256; x++)
			{
				v = 255 - x;

				red = v & 0xff;
				green = red;
				blue = green;

				tempColorBar[x * 80 + y] = Color.argb(alpha, red, green, blue);
			}


		Matrix matrix = new Matrix();
		matrix.postRotate(90);
		// Alpha 50 of 255 makes the colour-bar drawables mostly transparent.
		mRIVcolorbar.getDrawable().setAlpha(50);
		mRIVcolorbar.setScaleType(ImageView.ScaleType.FIT_XY);


		mRIVcolorbar2 = (RotateImageView ) findViewById(R.id.colorbar2);
		mRIVcolorbar2.getDrawable().setAlpha(50);
		mRIVcolorbar2.setVisibility(View.GONE);


		mEditColorBarMin = (TextView) findViewById(R.id.colormin_text);
		mEditColorBarMin.setVisibility(View.VISIBLE);

		mEditColorBarMax = (TextView) findViewById(R.id.colormax_text);
		mEditColorBarMax.setVisibility(View.VISIBLE);

		// Without these watchers, typed limits would never reach the camera.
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

		// All five menu entries and the buttons below are handled in onClick.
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

		// Taps on the drawing and image views also reach onClick, which has no case for them.
		drawing_view.setOnClickListener(this);
		mI3ImageView.setOnClickListener(this);

		// Clears a stale flag, since onCheckedChanged waits while it is true.
		I3Preference.setResolutionChanged(false);
		image_preview = (ImageView) findViewById(R.id.image_preview);
		mContentResolver = getContentResolver();
		mThumbController = new ThumbnailController(getResources(),
				review_thumbnail, mContentResolver);

		RotateLayout rotateLayout0 = (RotateLayout) LayoutInflater.from(this).inflate(R.layout.setting_03, null);
		CheckBox checkb = (CheckBox) rotateLayout0.findViewById(R.id.image_process_02);

		// Shows the stored colour map's name from the matching menu label; an index not listed
		// leaves the label unchanged.
		switch (I3Preference.getColorMapIndex()) {
			case ColorMapView.COLOR_NORMAL:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_01)).getText().toString());
				break;
			case ColorMapView.COLOR_IRON:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_02)).getText().toString());
				break;
			case ColorMapView.COLOR_RAINBOW:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_03)).getText().toString());
				break;
			case ColorMapView.COLOR_WHITE_HOT:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_04)).getText().toString());
				break;
			case ColorMapView.COLOR_BLACK_HOT:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_05)).getText().toString());
				break;
			case ColorMapView.COLOR_HOTTEST:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_06)).getText().toString());
				break;
			case ColorMapView.COLOR_COLDEST:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_07)).getText().toString());
				break;
			case ColorMapView.COLOR_HOT_COLD:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_08)).getText().toString());
				break;
			case ColorMapView.COLOR_LAVA:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_09)).getText().toString());
				break;
			case ColorMapView.COLOR_ARCTIC:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_10)).getText().toString());
				break;
			case ColorMapView.COLOR_HALF:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_11)).getText().toString());
				break;
			case ColorMapView.COLOR_EX:
				setColorMapName(((TextView) findViewById(R.id.text_color_map_12)).getText().toString());
				break;
		}

		// LevelSpan
		layout_text_min = (RotateLayout) findViewById(R.id.layout_text_min);
		layout_text_max = (RotateLayout) findViewById(R.id.layout_text_max);
		rangeSeekBar = (RangeSeekBar) findViewById(R.id.range_seekbar);
		text_min = (TextView) findViewById(R.id.text_min);
		text_max = (TextView) findViewById(R.id.text_max);
		// Reports values while the thumb is dragged, not only on release.
		rangeSeekBar.setNotifyWhileDragging(true);
		rangeSeekBar.setOnRangeSeekBarChangeListener(onRangeSeekBarChangeListener);

		// EmTemperature
		seekbar_dst = (SeekBar) findViewById(R.id.seekbar_dst);
		seekbar_em = (SeekBar) findViewById(R.id.seekbar_em);
		seekbar_temp = (SeekBar) findViewById(R.id.seekbar_temp);


		seekbar_dst.setOnSeekBarChangeListener(onSeekBarChangeListener);
		seekbar_em.setOnSeekBarChangeListener(onSeekBarChangeListener);
		seekbar_temp.setOnSeekBarChangeListener(onSeekBarChangeListener);

		colormin_text_layout = (RelativeLayout) findViewById(R.id.colormin_text_layout);
		colormax_text_layout = (RelativeLayout) findViewById(R.id.colormax_text_layout);
		// Both lock areas share one listener that tells them apart by id.
		colormin_text_layout.setOnClickListener(minMaxOnClickListener);
		colormax_text_layout.setOnClickListener(minMaxOnClickListener);



		// Alert Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Thermal Expert is not connected.\n This app is going to be closed.");

		dialog = builder.create();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// Fixed 500 × 100 pixel dialog window.
		params.width = 500;
		params.height = 100;
		dialog.getWindow().setAttributes(params);


		InitTakePictureMessage();
		InitPossibleResolutionMessage();

		// Permissions are requested through TedPermission; its grant callback starts everything
		// else.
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
	 * Turns Wi-Fi off and then calls the hidden setWifiApEnabled through reflection with an open
	 * configuration; when the method is missing or refused, the exception is printed and nothing
	 * else happens.
	 */
	public void setSoftApEnabled(Context context) {
		m_WifiMgr = (WifiManager) context.getSystemService(WIFI_SERVICE);
		if(m_WifiMgr.isWifiEnabled())
			m_WifiMgr.setWifiEnabled(false);

		mWifiConfig = new WifiConfiguration();
		m_WifiMgr.getConnectionInfo();

		mWifiConfig.SSID = "Wifi Test";
		mWifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
		try {
			// Hidden API, reached through reflection
			Method method = m_WifiMgr.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
			method.invoke(m_WifiMgr, mWifiConfig, true);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

    public void onClickAbout(View v) {
        layout_about.setVisibility(View.VISIBLE);
        m_bOnAbout = true;
    }

    public void onClickAboutBack(View v) {
        layout_about.setVisibility(View.GONE);
        m_bOnAbout = false;
    }

    /**
     * Both message dialogs share the 500 × 100 window size.
     */
    public void InitTakePictureMessage(){
        takePictureBuilder = new AlertDialog.Builder(this);
        takePictureBuilder.setMessage("Don't move the cellphone until this message is dismissed.");
        takePictureDialog = takePictureBuilder.create();
        WindowManager.LayoutParams params = takePictureDialog.getWindow().getAttributes();
        params.width = 500;
        params.height = 100;
        takePictureDialog.getWindow().setAttributes(params);
    }

    public void InitPossibleResolutionMessage(){
        possibleResolutionBuilder = new AlertDialog.Builder(this);
        possibleResolutionBuilder.setMessage("You can't change resolution until saving temperature is finished.");
        possibleResolutionDialog = possibleResolutionBuilder.create();
        WindowManager.LayoutParams params = possibleResolutionDialog.getWindow().getAttributes();
        params.width = 500;
        params.height = 100;
        possibleResolutionDialog.getWindow().setAttributes(params);
    }

    /**
     * Only request code 0 is handled; an empty result or a denied first permission shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permission, int[] grantResults){
        switch (requestCode){
            case MY_PERMISSION_READ_STORAGE :
                if(!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                    Toast.makeText(this, "Read Storage Deny", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * While AGC is off, at most one end stays locked and the newer lock wins: with the minimum
     * icon shown, locking the maximum releases the minimum, and the reverse holds for the maximum.
     * Under AGC nothing changes here.
     */
    private void onChangeMinMaxLockMode() {

        if(mI3Camera.isAGCOff() == true)
        {
            if(lock_min.getVisibility() == View.VISIBLE && isColorMaxLock) isColorMinLock = false;
            else if(lock_max.getVisibility() == View.VISIBLE && isColorMinLock) isColorMaxLock = false;

            lock_min.setVisibility(isColorMinLock ? View.VISIBLE : View.GONE);
            lock_max.setVisibility(isColorMaxLock ? View.VISIBLE : View.GONE);
       }
    }

    private void setLevelSpan() {
        mI3Camera.isAGCOff();
    }

    /**
     * A USB-attach intent reaching the running screen reruns initI3Camera, which builds a new
     * camera only if there is none or its thread has died.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initialize(intent);
    }

    private void initialize(Intent intent) {
        String action = intent.getAction();
        if(action == null) {
            return;
        }

        if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            initI3Camera();
        }
    }


    /**
     * Rounds to the nearest multiple of 90 with ties going up, then wraps: 44 gives 0, 45 gives
     * 90, 314 gives 270 and 315 gives 0.
     */
    public static int roundOrientation(int orientation) {
        return ((orientation + 45) / 90 * 90) % 360;
    }

    /**
     * Nothing rotates while paused; null entries are skipped, and the colour-map view gets the
     * same angle.
     */
    private void setOrientationIndicator(int degree) {
        if(mPausing) {
            return;
        }

        Rotatable[] rotateLayout = new Rotatable[] {
                btn_01,
                btn_02,
                btn_03,
                btn_04,
                btn_05,

                btn_11,
                btn_12,
                btn_13,

                review_thumbnail,
                mShutterButton,
                mShutterButtonTemp,

                layout_em,
                layout_dst,
                layout_color_map,
                mRecordingTimeRect,
                mRecordButtonTemp,
                rangeSeekBar,
                layout_text_min,
                layout_text_max
        };

        for (Rotatable r : rotateLayout) {
            if(r != null)
                r.setOrientation(degree);
        }

        colorMapView.setOrientationIndicator(degree);
    }

    /**
     * Applies the application's last known orientation at resume, so controls face the right way
     * before the listener reports; unlike the listener it does not rotate an open popup.
     */
    private void setInitialOrientation() {
        GlobalApplication ga = (GlobalApplication)getApplicationContext();
        int orientation = ga.getLastKnownOrientation();

        if(orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }

        mOrientation = roundOrientation(orientation);
        int orientationCompensation = mOrientation
                + Util.getDisplayRotation(this);

        if (mOrientationCompensation != orientationCompensation) {
            mOrientationCompensation = orientationCompensation;
            setOrientationIndicator(orientationCompensation);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(imagePictureManager != null)
            imagePictureManager.onStop();
    }

    @Override
    protected void onUserLeaveHint() {

        super.onUserLeaveHint();

        isUserLeaveHint = true;
    }

    /**
     * Order matters: the surface view must exist before initVideoOption hands it to the recording
     * manager, and initI3Camera must run before mI3Camera is used below. The thermal preview
     * itself starts two seconds later from mTask.
     */
    public void I3Process(){
        initSurfaceView();
        initVideoOption();
        initI3Camera();
        // Keeps the phone preview off screen until a mix mode sizes it.
        hideCameraView();
        applySettings();

        // Each start-up turns AGC back on, whatever was stored before.
        I3Preference.setImgProcess02(true);
        mI3Camera.setIsAGCOff(false);
        I3Preference.setImgProcess03(false);

        if(mI3Camera != null) {
            mI3Camera.setColorMap(I3Preference.getColorMapIndex());
            mEditDistance.setText(I3Preference.getAlarmTemp());
            mEditEmissivity.setText(I3Preference.getEmissivity());
            mEditTempOffset.setText(I3Preference.getTempOffset());
        }

        // Restores the level/span GUI and multi-offset switches before the colour bar is shown or
        // hidden below.
        m_bIsLevelSpanGuiOn = I3Preference.isOnLevelSpanUI();
        m_bIsMultiOffsetOn = I3Preference.isOnMultiOffset();

        LevelSpanColorBarGUIOnOff(m_bIsLevelSpanGuiOn);         //Level/Span
        LevelSpanColorBarActivateOnOff(true);

        mI3Camera.setMirror(I3Preference.isMirrorView());
        mI3Camera.setFlip(I3Preference.isFlipView());

        mI3Camera.m_bIsFullAspect = I3Preference.isAspectRatio();

        m_bIsNewAgc = I3Preference.isOnNewAgc();            //NEWAGC
        // The new-AGC preference is applied straight to the camera's enhancement field.
        mI3Camera.m_Ehancement = m_bIsNewAgc;

        mEditDistanceMode.setVisibility(View.VISIBLE);
        // An empty stored unit defaults to Celsius and is saved; any other unknown string leaves
        // the camera's unit unchanged.
        if(I3Preference.getTemperatureUnit().equals(getString(R.string.unit_em))){
            mI3Camera.setIsCelsius(true);
            mEditDistanceMode.setText(I3Preference.getTemperatureUnit());
        } else if(I3Preference.getTemperatureUnit().equals(getString(R.string.unit_fc))){
            mI3Camera.setIsCelsius(false);
            mEditDistanceMode.setText(I3Preference.getTemperatureUnit());
        } else if(I3Preference.getTemperatureUnit().equals("")){
            mI3Camera.setIsCelsius(true);
            I3Preference.setTemperatureUnit(getString(R.string.unit_em));
            mEditDistanceMode.setText(I3Preference.getTemperatureUnit());
        }

        String distance = mEditDistance.getText().toString();

        // Only digits and dots are accepted, so "36.5" is used while empty or negative text falls
        // back to 35.0.
        if(Pattern.matches("^[.0-9]+$", distance)){
            mI3Camera.setAlarmReferenceTemp(Double.parseDouble(distance));
        } else {
            mI3Camera.setAlarmReferenceTemp(35.0);
        }

        // Loads the saved limits into the colour-bar fields, whose watchers pass them to the
        // camera.
        initColorBarValue();        //Level/Span

        installIntentFilter();

        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                dialog.show();
            }
        };

        runnableDestroy = new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        };

        // Two seconds after start-up, on the UI thread: with USB connected the camera is
        // initialised and its preview started; otherwise flash reading is turned off, the camera
        // initialised and the history screen opened with the destroy flag. When recognizedCode1 is
        // 14, the COLOR_EX map, another watermark and the popup image are used.
        mTask = new TimerTask() {
            @Override
            public void run() {
                mTimer.cancel(); // the single task runs now: ends the Timer's thread
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mI3Camera.isUSBConnect()) {
                            mI3Camera.initCamera();
                            mI3Camera.InitSetting();
                            mI3Camera.startPreview();
                        } else {
                            mI3Camera.setFlashRead(false);
                            mI3Camera.initCamera();
                            startHistoryActivity(true);
                        }

                        if (mI3Camera.recognizedCode1 == 14) {
                            I3Preference.setColorMapIndex(ColorMapView.COLOR_EX);
                            mI3Camera.setColorMap(ColorMapView.COLOR_EX);
                            setColorMapName(((TextView)findViewById(R.id.text_color_map_12)).getText().toString());

                            watermark.setImageResource(R.drawable.kepco_logo1);

                            mImagepopupforKepco.setVisibility(View.VISIBLE);
                            mImagepopupforKepco.bringToFront();
                            mTimerPopupForKepco = new Timer();
                            // The popup-hiding task is assigned further down in I3Process, so it
                            // is in place well before this runs two seconds later.
                            mTimerPopupForKepco.schedule(mTaskPopupForKepco, 2000L);
                        } else {
                            watermark.setImageResource(R.drawable.main_watermark);
                        }

                        recordingManager.surfaceCreated(null);
                    }
                });
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTask, 2000L);

        mTaskPopupForKepco = new TimerTask() {
            @Override
            public void run() {
                // Cancelling the timer from its own task ends the timer thread after this single
                // run.
                mTimerPopupForKepco.cancel(); // the single task runs now: ends the Timer's thread
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mImagepopupforKepco.setVisibility(View.GONE);
                    }
                });
            }
        };

        updateThumbnailButton();

        GlobalApplication ga = (GlobalApplication) getApplicationContext();
        // From here on, orientation changes rotate the controls; onPause deregisters the listener.
        ga.registerOrientationChangeListener(mOrientationChangeListener);
    }

    /**
     * Resets the leave and pause flags, reapplies orientation, restarts the two-minute screen
     * timer and rechecks storage; the storage hint waits 200 ms.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isUserLeaveHint = false;
        mPausing = false;

        setInitialOrientation();
        // Undoes the deregistration in onPause.
        ((GlobalApplication) getApplicationContext()).registerOrientationChangeListener(mOrientationChangeListener);

        keepScreenOnAwhile();

        mStorageStatus = getStorageStatus(true);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showStorageHint();
            }
        }, 200);

        if(imagePictureManager != null)
            imagePictureManager.onResume();
    }

    /**
     * Restarts the thermal preview that onPause stopped.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if(mHandler == null)
            mHandler = new Handler();

        if(mI3Camera != null){
            mI3Camera.startPreview();
        }
    }

    /**
     * Stops the thermal preview only while the USB camera counts as connected, stops phone
     * recording, and then marks the screen paused.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if(mI3Camera != null && mI3Camera.m_bIsUSBConnect) {
            mI3Camera.stopPreview();
        }

        if(recordingManager != null){
            stopRecording();
        }

        mPausing = true;

        hideSettingPopup();

        GlobalApplication ga = (GlobalApplication)getApplicationContext();
        // Undoes the registration made in I3Process or onResume.
        ga.deregisterOrientationChangeListener(mOrientationChangeListener);

        if(imagePictureManager != null)
            imagePictureManager.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Volume-up release is consumed so the system does not change the volume; the press itself
     * fires the shutter in onKeyDown.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                return true;
            }
            default: {
                return super.onKeyUp(keyCode, event);
            }
        }
    }

    /**
     * Back and power send the task home instead of closing this screen. The cases have no break,
     * so an event not matching ACTION_DOWN falls through to the next case and finally to the
     * default.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                onShutterButtonClick(mShutterButton);
                return true;
            }

            case KeyEvent.KEYCODE_BACK: {
                if(event.getAction()== KeyEvent.ACTION_DOWN) {
                    /*HOME 버튼 임의로 처리*/
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT
                            | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(intent);
                    return true;
                }
            }
            case KeyEvent.KEYCODE_POWER: {
                if(event.getAction()== KeyEvent.ACTION_DOWN) {
                    Log.d("intent", "KeyCode_Power & Action_down");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_FORWARD_RESULT
                            | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivity(intent);
                    return true;
                }
            }
            default: {
                return super.onKeyDown(keyCode, event);
            }
        }
    }

    /**
     * Any interaction restarts the two-minute keep-screen-on window.
     */
    public void onUserInteraction() {
        super.onUserInteraction();
        keepScreenOnAwhile();
    }

    private void resetScreenOn() {
        // message 4: keep-screen-on timeout
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void delay(int time){
        try {
            Thread.sleep(30);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing the pending message first means only the latest interaction's timeout counts.
     */
    private void keepScreenOnAwhile() {
        // message 4: keep-screen-on timeout, cleared after two minutes
        mHandler.removeMessages(CLEAR_SCREEN_DELAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
    }

    private static ImageManager.DataLocation dataLocation() {
        return ImageManager.DataLocation.EXTERNAL;
    }

    /**
     * x is the view's measured width plus the selector's; y is the view's top plus half its
     * measured height plus menu_top_padding, so a view at 200 with height 80 and padding 10 gives
     * 250.
     */
    private Point getViewPosition(View v) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(widthSpec, widthSpec);
        menu_selector.measure(widthSpec, widthSpec);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();

        // calculate center position
        int xPos = v.getMeasuredWidth() + menu_selector.getMeasuredWidth();
        int yPos = v.getTop() + (v.getMeasuredHeight()/2) + getResources().getDimensionPixelSize(R.dimen.menu_top_padding);

        return new Point(xPos, yPos);
    }

    @Override
    public void onClick(View v) {
        // Resolution is locked while a temperature CSV is being saved; any other click dismisses
        // that dialog if it is showing.
        if(v.getId() == R.id.layer_01 && !isPossibleResolutionChange) {
            possibleResolutionDialog.show();
            return;
        }else{
            if(possibleResolutionDialog.isShowing()){
                possibleResolutionDialog.dismiss();
            }
        }

        switch(v.getId()) {
            case R.id.btn_11: {
                showColorMapView();
                break;
            }

            case R.id.btn_13: {
                startShutterCalibration();
                break;
            }

            case R.id.btn_14: {
                showSerialSensorReading();
                break;
            }

            case R.id.review_thumbnail:{
                startHistoryActivity(false);
                break;
            }

            case R.id.btn_12:
            {
                if(mI3Camera == null) {
                    return;
                }

                // Stopping clears the camera flag, which ends MediaRecord's loop. Starting runs
                // MediaRecord on the thread pool and, unless thermal-only video is chosen, also
                // records with the phone camera and hides the second shutter.
                if (mI3Camera.isRecording()) {
                    recordingManager.stopRecording();
                    mI3Camera.setRecording(false);
                } else {
                    new MediaRecord().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    if (!I3Preference.isThermalVideoOnly()) {
                        record();
                        mShutterButtonTemp.setVisibility(View.GONE);
                    }
                }
                break;
            }

            case R.id.layer_01:
            {
                // The popup opens beside the tapped entry, with the selector arrow at the same
                // height.
                Point p = getViewPosition(v);
                mCameraSettingPopup = showMenu01(layer_01, p.x, p.y);
                break;
            }

            case R.id.layer_02:
            {
                Point p = getViewPosition(v);
                mCameraSettingPopup = showMenu02(layer_02, p.x, p.y);
                break;
            }

            case R.id.layer_03:
            {
                Point p = getViewPosition(v);
                mCameraSettingPopup = showMenu03(layer_03, p.x, p.y);
                break;
            }

            case R.id.layer_04: {
                Point p = getViewPosition(v);
                mCameraSettingPopup = showMenu04(layer_04, p.x, p.y);
                break;
            }

            case R.id.layer_05: {
                Point p = getViewPosition(v);
                mCameraSettingPopup = showMenu05(layer_05, p.x, p.y);
                break;
            }

            case R.id.record_button_temp: {
                // Forwards to btn_12's handler.
                btn_12.callOnClick();
            }
        }
    }

    /**
     * Asks the first USB serial device for a reading and shows it in a toast, at 19200 baud, 8
     * data bits, 1 stop bit and no parity. Without a device it does nothing; a failed open closes
     * the connection and returns.
     */
    private void showSerialSensorReading(){
        // Find all available drivers from attached devices.
        UsbManager manager = (UsbManager) getSystemService(USB_SERVICE);
        List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);
        if (availableDrivers.isEmpty()) {
            return;
        }

        // Open a connection to the first available driver.
        UsbSerialDriver driver = availableDrivers.get(0);
        UsbDeviceConnection connection = manager.openDevice(driver.getDevice());
        UsbSerialPort port = driver.getPorts().get(0); // Most devices have just one port (port 0)
        try {
            port.open(connection);
        } catch (IOException e) {
            e.printStackTrace();
            if (connection != null)
                connection.close();
            return;
        }
        try {
            port.setParameters(19200, 8, 1, UsbSerialPort.PARITY_NONE);
            // "ATCD" followed by LF CR
            byte[] src = {0x41, 0x54, 0x43, 0x44, 0x0A, 0x0D};
            byte[] dest = new byte[512];
            char[] temp = new char[512];
            char[] humid = new char[512];
            port.write(src, src.length);
            // Gives the device time to answer, then reads its first 15 bytes.
            mI3Camera.delay(10);
            // Characters 4 to 8 become the temperature and 10 to 14 the humidity; the rest of each
            // 512-character array stays '\0' and is part of the strings shown.
            readReply(port, dest, 15);
            temp[4] = (char) dest[4];
            temp[5] = (char) dest[5];
            temp[6] = (char) dest[6];
            temp[7] = (char) dest[7];
            temp[8] = (char) dest[8];
            humid[0] = (char) dest[10];
            humid[1] = (char) dest[11];
            humid[2] = (char) dest[12];
            humid[3] = (char) dest[13];
            humid[4] = (char) dest[14];
            String message1 = String.valueOf(temp);
            String message2 = String.valueOf(humid);

            port.close();
            Toast.makeText(this, String.format("Temperature : %s\nHumidity : %s", message1, message2), Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            connection.close();
        }
    }

    /**
     * The WRITE_REQUEST_CODE result carries the document URI the user created in
     * writeCsvTemperature; the camera writes the temperatures there.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            //capture result
            case REQUEST_MEDIA_PROJECTION:
                if (resultCode != RESULT_OK) {
                    logger.i("User cancelled");
                    return;
                }
                if (getActivity() == null) {
                    return;
                }

                logger.i("Starting screen capture");
                break;
            default:
                break;
        }
        if (requestCode == WRITE_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri treeUri = data.getData();
            mI3Camera.WriteTemperatureFunc(treeUri);
        }
    }

    /**
     * Resolution popup. The stored index is checked before the listener is attached, so opening
     * the popup does not fire it; a later choice stores index 0 to 3, flags the change and
     * rebuilds the phone video size and recording.
     */
    private CameraSettingPopup showMenu01(View anchorView, int xPos, int yPos) {
        RotateLayout menu = (RotateLayout) LayoutInflater.from(this).inflate(R.layout.setting_01, null);

        RadioGroup mResolution = (RadioGroup) menu.findViewById(R.id.rg_resolution);

        RadioButton mResolution_01 = (RadioButton) menu.findViewById(R.id.resolution_01);
        RadioButton mResolution_02 = (RadioButton) menu.findViewById(R.id.resolution_02);
        RadioButton mResolution_03 = (RadioButton) menu.findViewById(R.id.resolution_03);
        RadioButton mResolution_04 = (RadioButton) menu.findViewById(R.id.resolution_04);

        switch (I3Preference.getResolution()) {
            case 0 :
                mResolution_01.setChecked(true);
                break;
            case 1 :
                mResolution_02.setChecked(true);
                break;
            case 2 :
                mResolution_03.setChecked(true);
                break;
            case 3 :
                mResolution_04.setChecked(true);
                break;
        }

        CameraSettingPopup setting01PopUp = new CameraSettingPopup(this, menu, mOrientationCompensation);
        setting01PopUp.setOnDismissListener(onDismissListener);
        setting01PopUp.show(anchorView, xPos, yPos);
        setMenuSelectorPosition(yPos);

        mResolution.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                int resolution = 0;
                switch (checkedId) {
                    case R.id.resolution_01: {
                        resolution = 0;
                        break;
                    }
                    case R.id.resolution_02: {
                        resolution = 1;
                        break;
                    }
                    case R.id.resolution_03: {
                        resolution = 2;
                        break;
                    }
                    case R.id.resolution_04: {
                        resolution = 3;
                        break;
                    }
                }
                I3Preference.setResolution(resolution);
                I3Preference.setResolutionChanged(true);

                initVideoSize();
                restartRecording();
            }
        });

       return setting01PopUp;
    }

    /**
     * General settings popup. Each listener is attached before the stored state is checked, so a
     * change of checked state during set-up runs that listener with the current value.
     */
    private CameraSettingPopup showMenu02(View anchorView, int xPos, int yPos) {
        RotateLayout menu = (RotateLayout) LayoutInflater.from(this).inflate(R.layout.setting_02, null);

        RadioGroup mImageOption = (RadioGroup) menu.findViewById(R.id.rg_image_option);
        RadioGroup mVideoSaveOption = (RadioGroup) menu.findViewById(R.id.rg_video_option);
        RadioGroup mTemperatureOption = (RadioGroup) menu.findViewById(R.id.rg_temperature_option);
        RadioGroup mDistanceOption = (RadioGroup) menu.findViewById(R.id.rg_distance_option);
        RadioGroup mAspectRatio = (RadioGroup) menu.findViewById(R.id.rg_aspect_option);
        RadioGroup mMirrorView = (RadioGroup) menu.findViewById(R.id.rg_mirror_view);
        RadioGroup mFlipView = (RadioGroup) menu.findViewById(R.id.rg_flip_view);
        RadioGroup mAmbientCorrection = (RadioGroup) menu.findViewById(R.id.rg_ambient_correction);
        RadioGroup mDateTimeView = (RadioGroup) menu.findViewById(R.id.rg_watermark);
        RadioGroup mFlash = (RadioGroup) menu.findViewById(R.id.rg_flash);

        mImageOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.image_option_01 : {
                        I3Preference.setImageSave(0);
                        break;
                    }
                    case R.id.image_option_02 : {
                        I3Preference.setImageSave(1);
                        break;
                    }
                    case R.id.image_option_03 : {
                        I3Preference.setImageSave(2);
                        break;
                    }
                }

            }
        });

        mVideoSaveOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.video_option_01 : {
                        I3Preference.setThermalVideoOnly(true);
                        break;
                    }
                    case R.id.video_option_02 : {
                        I3Preference.setThermalVideoOnly(false);
                        break;
                    }
                }
            }
        });

        mTemperatureOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.temperature_option_01: {
                        // Conversion runs only when the unit actually changes; storing the unit,
                        // colorbarAgc and setColorBarValue(0f) run on every pick, including one
                        // fired during set-up.
                        if(mI3Camera.getIsCelsius() == true){
                            // The colour-bar limits are converted only while AGC is off. The
                            // distance field is converted on every unit change; the offset, a
                            // difference the camera adds in whole degrees, stays as typed.
                            if(mI3Camera.isAGCOff() == true){
                                String str_colorBarMin  = mEditColorBarMin.getText().toString();
                                // The pattern accepts only digits with at most one dot. Empty text,
                                // a lone dot, negative values and text with a sign are left as
                                // they are. Results are written with two decimals, e.g. 98.6
                                // becomes "98.60".
                                if(Pattern.matches("^([0-9]+\\.?[0-9]*|\\.[0-9]+)$", str_colorBarMin) == true){
                                    // 30 °C becomes "86.00".
                                    mEditColorBarMin.setText(String.format("%.2f",celsiusTofahrenheit(Double.parseDouble(str_colorBarMin))));
                                    logger.e("colorbar min : " + mEditColorBarMin.getText());
                                }
                                String str_colorBarMax  = mEditColorBarMax.getText().toString();
                                if(Pattern.matches("^([0-9]+\\.?[0-9]*|\\.[0-9]+)$", str_colorBarMax) == true){
                                    mEditColorBarMax.setText(String.format("%.2f",celsiusTofahrenheit(Double.parseDouble(str_colorBarMax))));
                                    logger.e("colorbar max : " + mEditColorBarMax.getText());
                                }
                            }
                            String str_Distance   = mEditDistance.getText().toString();
                            if(Pattern.matches("^([0-9]+\\.?[0-9]*|\\.[0-9]+)$", str_Distance) == true){
                                mEditDistance.setText(String.format("%.2f",celsiusTofahrenheit(Double.parseDouble(str_Distance))));
                            }
                        }
                        I3Preference.setTemperatureUnit(getString(R.string.unit_fc));
                        mI3Camera.setIsCelsius(false);
                        colorbarAgc(m_bOnClickedColorbar);
                        setColorBarValue(0f);
                        break;
                    }
                    case R.id.temperature_option_02 : {
                        if(mI3Camera.getIsCelsius() == false){
                            if(mI3Camera.isAGCOff() == true){
                                String str_colorBarMin  = mEditColorBarMin.getText().toString();
                                if(Pattern.matches("^([0-9]+\\.?[0-9]*|\\.[0-9]+)$", str_colorBarMin) == true){
                                    // 86 °F becomes "30.00".
                                    mEditColorBarMin.setText(String.format("%.2f",fahrenheitTocelsius(Double.parseDouble(str_colorBarMin))));
                                }
                                String str_colorBarMax  = mEditColorBarMax.getText().toString();
                                if(Pattern.matches("^([0-9]+\\.?[0-9]*|\\.[0-9]+)$", str_colorBarMax) == true){
                                    mEditColorBarMax.setText(String.format("%.2f",fahrenheitTocelsius(Double.parseDouble(str_colorBarMax))));
                                }
                            }
                            String str_Distance   = mEditDistance.getText().toString();
                            if(Pattern.matches("^([0-9]+\\.?[0-9]*|\\.[0-9]+)$", str_Distance) == true){
                                mEditDistance.setText(String.format("%.2f",fahrenheitTocelsius(Double.parseDouble(str_Distance))));
                            }
                        }
                        I3Preference.setTemperatureUnit(getString(R.string.unit_em));
                        mI3Camera.setIsCelsius(true);
                        colorbarAgc(m_bOnClickedColorbar);
                        setColorBarValue(0f);
                        break;
                    }
                }
            }
        });

        RadioButton mImageOption_01 = (RadioButton) menu.findViewById(R.id.image_option_01);
        RadioButton mImageOption_02 = (RadioButton) menu.findViewById(R.id.image_option_02);
        RadioButton mImageOption_03 = (RadioButton) menu.findViewById(R.id.image_option_03);

        if (I3Preference.getImageSave() == 0) {
            mImageOption_01.setChecked(true);
        } else if (I3Preference.getImageSave() == 1) {
            mImageOption_02.setChecked(true);
        } else if (I3Preference.getImageSave() == 2) {
            mImageOption_03.setChecked(true);
        }

        RadioButton mVideoOption_01 = (RadioButton) menu.findViewById(R.id.video_option_01);
        RadioButton mVideoOption_02 = (RadioButton) menu.findViewById(R.id.video_option_02);

        if(I3Preference.isThermalVideoOnly()){
            mVideoOption_01.setChecked(true);
        }else{
            mVideoOption_02.setChecked(true);
        }

        RadioButton mTemperatureFahrenheit = (RadioButton) menu.findViewById(R.id.temperature_option_01);
        RadioButton mTemperatureCelsius = (RadioButton) menu.findViewById(R.id.temperature_option_02);

        if (getString(R.string.unit_fc).equals(I3Preference.getTemperatureUnit())) {
            mTemperatureFahrenheit.setChecked(true);
        } else {
            mTemperatureCelsius.setChecked(true);
        }

        mDistanceOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.distance_option_01 : {
                        I3Preference.setTemperatureCalibration(true);
                        break;
                    }
                    case R.id.distance_option_02 : {
                        I3Preference.setTemperatureCalibration(false);
                        break;
                    }
                }
            }
        });

        RadioButton mDistanceOption_01 = (RadioButton) menu.findViewById(R.id.distance_option_01);
        RadioButton mDistanceOption_02 = (RadioButton) menu.findViewById(R.id.distance_option_02);

        if(I3Preference.isTemperatureCalibration()){
            mDistanceOption_01.setChecked(true);
        }else{
            mDistanceOption_02.setChecked(true);
        }

        mAspectRatio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.rg_aspect_full : {
                        I3Preference.setAspectRatio(true);
                        // The aspect choice is written straight to the camera's field as well as
                        // stored.
                        mI3Camera.m_bIsFullAspect = true;
                        break;
                    }
                    case R.id.rg_aspect_original : {
                        I3Preference.setAspectRatio(false);
                        mI3Camera.m_bIsFullAspect = false;
                        break;
                    }
                }
            }
        });

        RadioButton mAspectRatio_Full = (RadioButton) menu.findViewById(R.id.rg_aspect_full);
        RadioButton mAspectRatio_Original = (RadioButton) menu.findViewById(R.id.rg_aspect_original);

        if(I3Preference.isAspectRatio()){
            mAspectRatio_Full.setChecked(true);
        }else{
            mAspectRatio_Original.setChecked(true);
        }

        mMirrorView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.mirror_on : {
                        I3Preference.setMirrorView(true);
                        mI3Camera.setMirror(true);
                        break;
                    }
                    case R.id.mirror_off : {
                        I3Preference.setMirrorView(false);
                        mI3Camera.setMirror(false);
                        break;
                    }
                }
            }
        });

        RadioButton mRgMirror_On = (RadioButton) menu.findViewById(R.id.mirror_on);
        RadioButton mRgMirror_Off = (RadioButton) menu.findViewById(R.id.mirror_off);

        if(I3Preference.isMirrorView()){
            mRgMirror_On.setChecked(true);
        }else{
            mRgMirror_Off.setChecked(true);
        }

        mFlipView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch (checkedId) {
                    case R.id.flip_on : {
                        I3Preference.setFlipView(true);
                        mI3Camera.setFlip(true);
                        break;
                    }
                    case R.id.flip_off : {
                        I3Preference.setFlipView(false);
                        mI3Camera.setFlip(false);
                        break;
                    }
                }
            }
        });

        RadioButton mFlipOn = (RadioButton) menu.findViewById(R.id.flip_on);
        RadioButton mFlipOff = (RadioButton) menu.findViewById(R.id.flip_off);

        if(I3Preference.isFlipView()){
            mFlipOn.setChecked(true);
        }else{
            mFlipOff.setChecked(true);
        }

        mAmbientCorrection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch(checkedId){
                    case R.id.rg_ambient_correction_on: {
                        // On is stored only when all three recognition codes pass; otherwise false
                        // is stored while the on button stays checked.
                        if (mI3Camera.recognizedCode1 > 1 && mI3Camera.recognizedCode2 > 0 && mI3Camera.recognizedCode3 > 0) {
                            I3Preference.setAmbientCorrection(true);
                        }else{
                            I3Preference.setAmbientCorrection(false);
                        }
                        break;
                    }
                    case R.id.rg_ambient_correction_off: {
                        I3Preference.setAmbientCorrection(false);
                        break;
                    }
                }
            }
        });

        RadioButton mRgAmbientOn = (RadioButton) menu.findViewById(R.id.rg_ambient_correction_on);
        RadioButton mRgAmbientOff = (RadioButton) menu.findViewById(R.id.rg_ambient_correction_off);

        if(I3Preference.isAmbientCorrection()){
            mRgAmbientOn.setChecked(true);
        }else{
            mRgAmbientOff.setChecked(true);
        }

        mDateTimeView.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch(checkedId){
                    case R.id.rg_watermark_on: {
                        I3Preference.setWatermarkOn(true);
                        watermark.setVisibility(View.VISIBLE);
                        break;
                    }
                    case R.id.rg_watermark_off: {
                        I3Preference.setWatermarkOn(false);
                        watermark.setVisibility(View.GONE);
                        break;
                    }
                }
            }
        });

        RadioButton mRgWatermarkOn = (RadioButton) menu.findViewById(R.id.rg_watermark_on);
        RadioButton mRgWatermarkOff = (RadioButton) menu.findViewById(R.id.rg_watermark_off);

        if(I3Preference.isWatermarkOn()){
            mRgWatermarkOn.setChecked(true);
        }else{
            mRgWatermarkOff.setChecked(true);
        }

        mFlash.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                switch(checkedId){
                    case R.id.rg_flash_on: {
                        I3Preference.setFlashOn(true);
                        I3Preference.setFlashOff(false);
                        I3Preference.setFlashAuto(false);
                        // Torch mode keeps the light on continuously.
                        setFlashOn();
                        m_flashCheck = false;
                        break;
                    }
                    case R.id.rg_flash_off: {
                        I3Preference.setFlashOn(false);
                        I3Preference.setFlashOff(true);
                        I3Preference.setFlashAuto(false);
                        setFlashOff();
                        m_flashCheck = false;
                        break;
                    }
                    case R.id.rg_flash_auto: {
                        I3Preference.setFlashOn(false);
                        I3Preference.setFlashOff(false);
                        I3Preference.setFlashAuto(true);
                        // Auto leaves the flash off now and arms the per-shot torch blink.
                        setFlashAuto();
                        break;
                    }
                }
            }
        });

        RadioButton mRgFlashOn = (RadioButton) menu.findViewById(R.id.rg_flash_on);
        RadioButton mRgFlashOff = (RadioButton) menu.findViewById(R.id.rg_flash_off);
        RadioButton mRgFlashAuto = (RadioButton) menu.findViewById(R.id.rg_flash_auto);
        // Off is checked first, then auto, then on; with none stored, no button is checked.
        if(I3Preference.isFlashOff()){
            mRgFlashOff.setChecked(true);
        } else if(I3Preference.isFlashAutoOn()) {
            mRgFlashAuto.setChecked(true);
        } else if(I3Preference.isFlashOn()){
            mRgFlashOn.setChecked(true);
        }

        // All settings popups are rotated by the current orientation compensation when built.
        CameraSettingPopup setting02PopUp = new CameraSettingPopup(this, menu, mOrientationCompensation);
        setting02PopUp.setOnDismissListener(onDismissListener);
        setting02PopUp.show(anchorView, xPos, yPos);
        setMenuSelectorPosition(yPos);
        return setting02PopUp;
    }

    /**
     * Converts the limit fields after the camera's unit has already been switched, and only while
     * AGC is off. Empty text counts as 0, so an empty field becomes "-17.78" on the way to Celsius
     * and "32.00" on the way to Fahrenheit.
     */
    public void changeTemperatureUnit(){

        if(mI3Camera.getIsCelsius() == true){// Change F -> C
            if(mI3Camera.isAGCOff() == true){
                String str_colorBarMin  = mEditColorBarMin.getText().toString();
                if(str_colorBarMin.equals("")){
                    str_colorBarMin = "0";
                }
                mEditColorBarMin.setText(String.format("%.2f",fahrenheitTocelsius(Double.parseDouble(str_colorBarMin))));
                String str_colorBarMax = mEditColorBarMax.getText().toString();
                if(str_colorBarMax.equals("")){
                    str_colorBarMax = "0";
                }
                mEditColorBarMax.setText(String.format("%.2f",fahrenheitTocelsius(Double.parseDouble(str_colorBarMax))));
            }
        }else{// Change C -> F
            if(mI3Camera.isAGCOff() == true){
                String str_colorBarMin  = mEditColorBarMin.getText().toString();
                if(str_colorBarMin.equals("")){
                    str_colorBarMin = "0";
                }
                mEditColorBarMin.setText(String.format("%.2f",celsiusTofahrenheit(Double.parseDouble(str_colorBarMin))));
                String str_colorBarMax = mEditColorBarMax.getText().toString();
                if(str_colorBarMax.equals("")){
                    str_colorBarMax = "0";
                }
                mEditColorBarMax.setText(String.format("%.2f",celsiusTofahrenheit(Double.parseDouble(str_colorBarMax))));
            }
        }
    }

    /**
     * Gray when true (AGC on), white otherwise.
     */
    private void LevelSpanColorBarActivateOnOff(boolean _istrue){
        if(_istrue == true) {
            mEditColorBarMin.setBackgroundColor(getResources().getColor(R.color.Gray));
            mEditColorBarMax.setBackgroundColor(getResources().getColor(R.color.Gray));
        } else {
            mEditColorBarMin.setBackgroundColor(getResources().getColor(R.color.White));
            mEditColorBarMax.setBackgroundColor(getResources().getColor(R.color.White));
        }
    }

    /**
     * Shows or hides the two limit fields and the colour bar together.
     */
    private void LevelSpanColorBarGUIOnOff(boolean _isTrue){
        if(_isTrue == true){
            mEditColorBarMin.setVisibility(View.VISIBLE);
            mEditColorBarMax.setVisibility(View.VISIBLE);
            mRIVcolorbar.setVisibility(View.VISIBLE);
        } else {
            mEditColorBarMin.setVisibility(View.GONE);
            mEditColorBarMax.setVisibility(View.GONE);
            mRIVcolorbar.setVisibility(View.GONE);
        }
    }


    /**
     * Image-processing popup, shown 200 px lower than the others while the selector arrow stays at
     * the entry's height.
     */
    private CameraSettingPopup showMenu03(View anchor, int xPos, int yPos) {


        RotateLayout _popupLayout = (RotateLayout) LayoutInflater.from(this).inflate(R.layout.setting_03, null);

        final CheckBox imgProcess02 = (CheckBox) _popupLayout.findViewById(R.id.image_process_02);
        imgProcess02.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Same effect as a long press on the colour bar, except that this path always
                // calls setLevelSpanFirst(true).
                if (isChecked == false) {
                    m_bOnClickedColorbar = false;
                } else {
                    m_bOnClickedColorbar = true;
                }

                I3Preference.setImgProcess02(m_bOnClickedColorbar);
                mI3Camera.setIsAGCOff(!m_bOnClickedColorbar);
                colorbarAgc(m_bOnClickedColorbar);
                LevelSpanColorBarActivateOnOff(m_bOnClickedColorbar);

                mI3Camera.setLevelSpanFirst(true);
                if (!mI3Camera.isAGCOff()) {

                    lock_max.setVisibility(View.GONE);
                    lock_min.setVisibility(View.GONE);


                    isColorMaxLock = false;
                    isColorMinLock = false;

                }

            }
        });


        // The listener is already attached, so a change of checked state here runs it with the
        // stored value.
        imgProcess02.setChecked(I3Preference.isImgProcess02());

        final CheckBox imgProcess05 = (CheckBox) _popupLayout.findViewById(R.id.image_process_05);
        imgProcess05.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                m_bIsLevelSpanGuiOn = isChecked;
                LevelSpanColorBarGUIOnOff(m_bIsLevelSpanGuiOn);
                I3Preference.setOnLevelSpanUI(m_bIsLevelSpanGuiOn);
            }
        });
        imgProcess05.setChecked(m_bIsLevelSpanGuiOn);

        final CheckBox imgNewAgc = (CheckBox) _popupLayout.findViewById(R.id.image_newagc);
        imgNewAgc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                m_bIsNewAgc = isChecked;
                mI3Camera.setNewAgc(m_bIsNewAgc);
                I3Preference.setOnNewAgc(m_bIsNewAgc);
            }
        });
        imgNewAgc.setChecked(m_bIsNewAgc);

        CameraSettingPopup _popup03 = new CameraSettingPopup(this, _popupLayout, mOrientationCompensation);
        _popup03.setOnDismissListener(onDismissListener);
        _popup03.show(anchor, xPos, yPos + 200);
        setMenuSelectorPosition(yPos);

        return _popup03;
    }

    /**
     * Reads both limit fields back into mColorBarMin and mColorBarMax and sends them to the camera
     * in Celsius; the argument is not read.
     */
    private void colorbarAgc(boolean _isCheck) {

        if (m_bIsEditColorBar) {

            String strColorMin = mEditColorBarMin.getText().toString();
            String[] strSplitColorMin = strColorMin.split(",");

            if(strSplitColorMin.length >= 2){
                // Joins the first two comma pieces: "12,5" gives "12.5".
                strColorMin = strSplitColorMin[0] +"."+ strSplitColorMin[1];
            }

            if (strColorMin.equals(""))
                strColorMin = "0";

            // Plain unsigned decimals parse directly; negative text matches neither pattern and
            // falls back to 20.0 for the minimum and 35.0 for the maximum.
            if(Pattern.matches("^([0-9]+\\.?[0-9]*|\\.[0-9]+)$", strColorMin)){

                mColorBarMin = Float.parseFloat(strColorMin);
            } else if(Pattern.matches("^[0-9][,0-9]*$", strColorMin)) {


                // After the join only a trailing comma reaches this branch: "12," splits into one
                // piece, so it is parsed here with the French format as 12.
                Number num = null;
                NumberFormat f = NumberFormat.getInstance(Locale.FRANCE);
                try {
                    num = f.parse(strColorMin);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                mColorBarMin = num.floatValue();
            }else{
                mColorBarMin = Float.parseFloat("20.0");
            }


            String strColorMax = mEditColorBarMax.getText().toString();
            String[] strSplitColorMax = strColorMax.split(",");

            if(strSplitColorMax.length >= 2){
                strColorMax = strSplitColorMax[0] +"."+ strSplitColorMax[1];
            }

            if ((strColorMax.equals("")))
                strColorMax = "0";

            if(Pattern.matches("^([0-9]+\\.?[0-9]*|\\.[0-9]+)$", strColorMax)){
                mColorBarMax = Float.parseFloat(strColorMax);
            }else if(Pattern.matches("^[0-9][,0-9]*$", strColorMax)) {

                Number num = null;
                NumberFormat f = NumberFormat.getInstance(Locale.FRANCE);
                try {
                    num = f.parse(strColorMax);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                mColorBarMax = num.floatValue();
            }else{
                mColorBarMax = Float.parseFloat("35.0");
            }

            // In Fahrenheit, 95 reaches the camera as 35.0.
            if (mI3Camera.getIsCelsius()) {
                mI3Camera.setLevelSpanUserMin(mColorBarMin);
                mI3Camera.setLevelSpanUserMax(mColorBarMax);
            } else {
                mI3Camera.setLevelSpanUserMin(convFaherenheitToCelsius(mColorBarMin));
                mI3Camera.setLevelSpanUserMax(convFaherenheitToCelsius(mColorBarMax));
            }
        }
    }

    /**
     * Twin mode: the phone preview takes the left half and the thermal layout the right half, so a
     * 1080 × 720 preview area gives two 540 × 720 views.
     */
    private void mix_twin() {

        int width = layout_camera_preview.getWidth();
        int height = layout_camera_preview.getHeight();

        mSurfaceView.getLayoutParams().width = width / 2;
        mSurfaceView.getLayoutParams().height = height;
        mSurfaceView.requestLayout();


        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                layout_drawing_view.getLayoutParams();
        lp.addRule(RelativeLayout.RIGHT_OF, 1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        lp.width = width / 2;
        lp.height = height;
        layout_drawing_view.setLayoutParams(lp);
        layout_drawing_view.requestLayout();

        currentScreenMode = MODE_TWIN;
        setCameraToFront(false);
    }


    /**
     * 50/50 mode: the phone preview fills the area and the thermal layout covers its right half,
     * 540 px of a 1080 px area.
     */
    private void mix_50_50() {

        int width = layout_camera_preview.getWidth();
        int height = layout_camera_preview.getHeight();

        mSurfaceView.getLayoutParams().width = width;
        mSurfaceView.getLayoutParams().height = height;
        mSurfaceView.requestLayout();


        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                layout_drawing_view.getLayoutParams();

        lp.addRule(RelativeLayout.RIGHT_OF, 1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        lp.width = width / 2;

        logger.e("width-->" + lp.width);

        lp.height = height;
        layout_drawing_view.setLayoutParams(lp);
        layout_drawing_view.requestLayout();

        currentScreenMode = MODE_50_50;
        setCameraToFront(false);

    }


    /**
     * Overlay mode: the thermal layout's params are zeroed, and the overlay view's onDrawn later
     * sizes it to the rectangle drawn.
     */
    private void mix_overlay() {

        int width = layout_camera_preview.getWidth();
        int height = layout_camera_preview.getHeight();

        mSurfaceView.getLayoutParams().width = width;
        mSurfaceView.getLayoutParams().height = height;
        mSurfaceView.requestLayout();


        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                layout_drawing_view.getLayoutParams();
        lp.addRule(RelativeLayout.RIGHT_OF, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lp.width = 0;
        lp.height = 0;
        lp.leftMargin = 0;
        lp.topMargin = 0;



        mI3OverlayView.setVisibility(View.VISIBLE);
        mI3OverlayView.clear(true);

        currentScreenMode = MODE_OVERLAY;
        setCameraToFront(false);



    }

    /**
     * Floating mode; m_bIsFloatingVisible, which starts true, decides whether the phone preview or
     * the thermal image is the small window.
     */
    private void mix_floating() {

        setCameraToFront(true);

        if(m_bIsFloatingVisible == true) {
            mix_floating_visible();

        } else {
            mix_floating_infrared();

        }

        currentScreenMode = MODE_FLOATING;

    }

    /**
     * A 400 × 300 phone preview sits 100 px from the bottom-right, so in a 1920 × 1080 area its
     * margins are 1420 and 680; it is dragged through onTouchHandleMove while the thermal image
     * fills the area.
     */
    private void mix_floating_visible(){

        int width = layout_camera_preview.getWidth();
        int height = layout_camera_preview.getHeight();

        RelativeLayout.LayoutParams surfaceview_lp = (RelativeLayout.LayoutParams)
                mSurfaceView.getLayoutParams();
        surfaceview_lp.width = floating_width;
        surfaceview_lp.height = floating_height;
        surfaceview_lp.leftMargin = width - surfaceview_lp.width - 100;
        surfaceview_lp.topMargin = height - surfaceview_lp.height - 100;
        mSurfaceView.setLayoutParams(surfaceview_lp);
        mSurfaceView.requestLayout();

        mSurfaceView.setClickable(false);
        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                logger.e("event-" + event.getAction());


                return onTouchHandleMove(v, event);
            }
        });

        RelativeLayout.LayoutParams i3imageview_lp = (RelativeLayout.LayoutParams)
                mI3ImageView.getLayoutParams();

        i3imageview_lp.addRule(RelativeLayout.RIGHT_OF, 0);
        i3imageview_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        i3imageview_lp.width = width;
        i3imageview_lp.height = height;
        i3imageview_lp.leftMargin = 0;
        i3imageview_lp.topMargin = 0;
        mI3ImageView.setLayoutParams(i3imageview_lp);
        mI3ImageView.requestLayout();


    }

    /**
     * The phone preview fills the area and the thermal image becomes the 400 × 300 window at the
     * bottom-right, brought to the front; touches on it go to onTouchHandleMove, which updates
     * mSurfaceView's margins.
     */
    private void mix_floating_infrared(){
        int width = layout_camera_preview.getWidth();
        int height = layout_camera_preview.getHeight();

        RelativeLayout.LayoutParams surfaceview_lp = (RelativeLayout.LayoutParams)
                mSurfaceView.getLayoutParams();
        surfaceview_lp.addRule(RelativeLayout.RIGHT_OF, 0);
        surfaceview_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        surfaceview_lp.width = width;
        surfaceview_lp.height = height;
        surfaceview_lp.leftMargin = 0;
        surfaceview_lp.topMargin = 0;
        mSurfaceView.setLayoutParams(surfaceview_lp);

        mSurfaceView.setClickable(false);

        RelativeLayout.LayoutParams i3imageview_lp = (RelativeLayout.LayoutParams)
                mI3ImageView.getLayoutParams();

        mI3ImageView.requestLayout();
        i3imageview_lp.width = floating_width;
        i3imageview_lp.height = floating_height;
        i3imageview_lp.leftMargin = width - i3imageview_lp.width - 100;
        i3imageview_lp.topMargin = height - i3imageview_lp.height - 100;
        mI3ImageView.setLayoutParams(i3imageview_lp);
        mI3ImageView.requestLayout();
        mI3ImageView.setClickable(true);
        mI3ImageView.setFocusable(true);
        mI3ImageView.setFocusableInTouchMode(true);
        layout_camera_preview.bringChildToFront(layout_drawing_view);
        layout_drawing_view.bringChildToFront(mI3ImageView);

        mI3ImageView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                return onTouchHandleMove(v, event);
            }
        });
    }

    /**
     * Adjust mode: both views fill the area, the camera switches to its colour overlay, and the
     * zoom bar runs from 0 to the phone camera's maximum, starting from the stored zoom.
     */
    private void mix_adjust() {

        layout_camera_seekbar.setVisibility(View.VISIBLE);
        setCameraToFront(false);

        int width = layout_camera_preview.getWidth();
        int height = layout_camera_preview.getHeight();

        RelativeLayout.LayoutParams surfaceLp = (RelativeLayout.LayoutParams)
                mSurfaceView.getLayoutParams();

        if(mI3Camera != null)
            mI3Camera.setColorModeOverlay();

        surfaceLp.addRule(RelativeLayout.RIGHT_OF, 0);
        surfaceLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        surfaceLp.width = width;
        surfaceLp.height = height;
        surfaceLp.leftMargin = 0;
        surfaceLp.topMargin = 0;

        mSurfaceView.setLayoutParams(surfaceLp);
        mSurfaceView.requestLayout();

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                layout_drawing_view.getLayoutParams();

        lp.addRule(RelativeLayout.RIGHT_OF, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lp.width = width;
        lp.height = height;
        lp.leftMargin = 0;
        lp.topMargin = 0;
        layout_drawing_view.setLayoutParams(lp);
        layout_drawing_view.requestLayout();

        currentScreenMode = MODE_ADJUST;

        SeekBar seekBar = (SeekBar)findViewById(R.id.seek_bar);

        final int maxZoom = getMaxZoom();
        seekBar.setMax(maxZoom);

        int zoomPref = I3Preference.getZoomValue();
        seekBar.setProgress(zoomPref);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Values outside 0 to maxZoom are ignored.
                if (progress > maxZoom || progress < 0 ) {
                    return;
                }

                setZoom(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    /**
     * Any exception returns false; the zoom is stored only when the camera supports zoom.
     */
    private boolean setZoom(int zoom) {
        try {
            Camera.Parameters params = getCamera().getParameters();

            if (params != null && params.isZoomSupported()) {
                params.setZoom(zoom);
                getCamera().setParameters(params);
                I3Preference.setZoomValue(zoom);
            }
        } catch (Exception e) {
            logger.e("error--> " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * 0 when zoom is unsupported, which leaves the bar with a single position.
     */
    private int getMaxZoom() {
        Camera.Parameters params = getCamera().getParameters();

        if (params != null && params.isZoomSupported()) {
            return params.getMaxZoom();
        }

        return 0;
    }

    /**
     * No device flash, no camera or no parameters each return without change.
     */
    private void setFlashOn() {

        Context context = getApplicationContext();

        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return;
        }

        Camera camera = getCamera();

        if (camera == null) {
            return;
        }

        Camera.Parameters param = camera.getParameters();

        if (param == null) {
            return;
        }

        param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
        camera.setParameters(param);

    }

    private void setFlashOff() {

        Context context = getApplicationContext();

        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return;
        }

        Camera camera = getCamera();

        if (camera == null) {
            return;
        }

        Camera.Parameters param = camera.getParameters();

        if (param == null) {
            return;
        }

        param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(param);
    }

    /**
     * The flash stays off here; FlashOnTask lights it per shot in mix modes while m_flashCheck is
     * set.
     */
    private void setFlashAuto() {

        Context context = getApplicationContext();

        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return;
        }

        Camera camera = getCamera();

        if (camera == null) {
            return;
        }

        Camera.Parameters param = camera.getParameters();

        if (param == null) {
            return;
        }

        param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(param);

        m_flashCheck = true;

    }



    /**
     * Undoes a mix layout: the thermal layout fills the preview area again, the floating drag
     * listeners are removed, the phone preview goes off screen and the zoom bar hides. Outside mix
     * modes it changes nothing and returns false.
     */
    private boolean initMixMode() {

        // Screen modes 11 to 15 are the mixed camera modes
        if (currentScreenMode >= MODE_50_50 &&
                currentScreenMode <= MODE_ADJUST) {

            mI3OverlayView.setVisibility(View.GONE);

            int width = layout_camera_preview.getLayoutParams().width;
            int height = layout_camera_preview.getLayoutParams().height;

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                    layout_drawing_view.getLayoutParams();
            lp.addRule(RelativeLayout.RIGHT_OF, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp.width = width;
            lp.height = height;
            lp.leftMargin = 0;
            lp.topMargin = 0;
            layout_drawing_view.setLayoutParams(lp);
            layout_drawing_view.requestLayout();

            // This clears the drag listener that floating mode installs on the surface or, made
            // the small window, on the image view, which fills its layout again.
            mSurfaceView.setOnTouchListener(null);
            mI3ImageView.setOnTouchListener(null);
            RelativeLayout.LayoutParams ivlp = (RelativeLayout.LayoutParams) mI3ImageView.getLayoutParams();
            ivlp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            ivlp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
            ivlp.leftMargin = 0;
            ivlp.topMargin = 0;
            mI3ImageView.setLayoutParams(ivlp);

            setCameraToFront(false);

            hideCameraView();
            layout_camera_seekbar.setVisibility(View.GONE);
            return true;

        }

        return false;

    }

    /**
     * Back to MODE_NORMAL: the phone preview shrinks to 1 × 1 off screen and the thermal layout
     * fills the area.
     */
    private void initImageView() {

        setCameraToFront(false);

        int width = layout_camera_preview.getWidth();
        int height = layout_camera_preview.getHeight();

        RelativeLayout.LayoutParams sflp = (RelativeLayout.LayoutParams)
                mSurfaceView.getLayoutParams();
        sflp.width = 1;
        sflp.height = 1;
        sflp.leftMargin = -1;
        sflp.topMargin = -1;

        mSurfaceView.setLayoutParams(sflp);
        mSurfaceView.requestLayout();


        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                layout_drawing_view.getLayoutParams();

        lp.addRule(RelativeLayout.RIGHT_OF, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lp.width = width;
        lp.height = height;
        lp.leftMargin = 0;
        lp.topMargin = 0;
        layout_drawing_view.setLayoutParams(lp);
        layout_drawing_view.requestLayout();

        currentScreenMode = MODE_NORMAL;
        mSurfaceView.setOnTouchListener(null);

    }


    /**
     * Shows the main colour bar and its limits when the level/span GUI is on, hiding the second
     * set; otherwise hides the main set.
     */
    private void setGUIMixMode() {

        if(m_bIsLevelSpanGuiOn) {
            mRIVcolorbar.setVisibility(View.VISIBLE);
            mRIVcolorbar2.setVisibility(View.GONE);
            mEditColorBarMin.setVisibility(View.VISIBLE);
            mEditColorBarMax.setVisibility(View.VISIBLE);
            mEditColorBarMin2.setVisibility(View.GONE);
            mEditColorBarMax2.setVisibility(View.GONE);
        } else {
            mRIVcolorbar.setVisibility(View.GONE);
            mEditColorBarMin.setVisibility(View.GONE);
            mEditColorBarMax.setVisibility(View.GONE);
        }

    }

    /**
     * Each bringChildToFront puts that child on top, so the last call is topmost: with true the
     * phone preview lies above the thermal layout, with false below it; the colour map and
     * watermark stay above both.
     */
    private void setCameraToFront(boolean isFront) {

        if(isFront == true) {
            layout_camera_preview.bringChildToFront(layout_drawing_view);
            layout_camera_preview.bringChildToFront(mSurfaceView);
            layout_camera_preview.bringChildToFront(image_preview);
            layout_camera_preview.bringChildToFront(layout_colormap);
            layout_camera_preview.bringChildToFront(watermark);
        } else {
            layout_camera_preview.bringChildToFront(mSurfaceView);
            layout_camera_preview.bringChildToFront(image_preview);
            layout_camera_preview.bringChildToFront(layout_drawing_view);
            layout_camera_preview.bringChildToFront(layout_colormap);
            layout_camera_preview.bringChildToFront(watermark);
        }

    }

    //--------------------------------------------------------------------------------------------------------------
    private CameraSettingPopup showMenu04(View view, int x, int y)
    {

        // Mix menu: each entry goes to mixOnClickListener.
        RotateLayout layout = (RotateLayout) LayoutInflater.from(this).inflate(R.layout.setting_04, null);

        TextView text_mix_01 = (TextView) layout.findViewById(R.id.text_mix_01);
        TextView text_mix_02 = (TextView) layout.findViewById(R.id.text_mix_02);
        TextView text_mix_03 = (TextView) layout.findViewById(R.id.text_mix_03);
        TextView text_mix_04 = (TextView) layout.findViewById(R.id.text_mix_04);
        TextView text_mix_05 = (TextView) layout.findViewById(R.id.text_mix_05);

        text_mix_01.setOnClickListener(mixOnClickListener);
        text_mix_02.setOnClickListener(mixOnClickListener);
        text_mix_03.setOnClickListener(mixOnClickListener);
        text_mix_04.setOnClickListener(mixOnClickListener);
        text_mix_05.setOnClickListener(mixOnClickListener);

        CameraSettingPopup popup = new CameraSettingPopup(this, layout, mOrientationCompensation);
        popup.setOnDismissListener(onDismissListener);
        popup.show(view, x, y);

        setMenuSelectorPosition(y);

        return popup;
    }

    private CameraSettingPopup showMenu05(View view, int x, int y)
    {

        // Temperature menu: each entry goes to tempClickListener.
        RotateLayout layout = (RotateLayout) LayoutInflater.from(this).inflate(R.layout.setting_05, null);

        TextView text_temp_01 = (TextView) layout.findViewById(R.id.text_temp_01);
        TextView text_temp_02 = (TextView) layout.findViewById(R.id.text_temp_02);
        TextView text_temp_03 = (TextView) layout.findViewById(R.id.text_temp_03);
        TextView text_temp_04 = (TextView) layout.findViewById(R.id.text_temp_04);
        TextView text_temp_05 = (TextView) layout.findViewById(R.id.text_temp_05);
        TextView text_temp_06 = (TextView) layout.findViewById(R.id.text_temp_06);
        TextView text_temp_07 = (TextView) layout.findViewById(R.id.text_temp_07);
        TextView text_temp_08 = (TextView) layout.findViewById(R.id.text_temp_08);

        text_temp_01.setOnClickListener(tempClickListener);
        text_temp_02.setOnClickListener(tempClickListener);
        text_temp_03.setOnClickListener(tempClickListener);
        text_temp_04.setOnClickListener(tempClickListener);
        text_temp_05.setOnClickListener(tempClickListener);
        text_temp_06.setOnClickListener(tempClickListener);
        text_temp_07.setOnClickListener(tempClickListener);
        text_temp_08.setOnClickListener(tempClickListener);

        CameraSettingPopup popup = new CameraSettingPopup(this, layout, mOrientationCompensation);
        popup.setOnDismissListener(onDismissListener);
        popup.show(view, x, y);

        setMenuSelectorPosition(y);

        return popup;
    }

    /**
     * Moves the selector arrow to the popup's y and shows it; the popup's dismiss listener hides
     * it again.
     */
    private void setMenuSelectorPosition(int y)
    {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) menu_selector.getLayoutParams();
        layoutParams.topMargin = y;
        menu_selector.setLayoutParams(layoutParams);
        menu_selector.setVisibility(View.VISIBLE);
    }

    private int getViewXPos(View view)
    {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[0];
    }

    private int getViewYPos(View view)
    {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    /**
     * Modes 1 to 5 pick a drawing shape and 6 to 8 open a value panel; 0 hides the drawing view.
     * The colour bar is shown in every case, and the mode is stored last.
     */
    private void setDrawingMode(int nMode)
    {
        hideSettingPopup();


        mRIVcolorbar.setVisibility(View.VISIBLE);
        mEditColorBarMin.setVisibility(View.VISIBLE);
        mEditColorBarMax.setVisibility(View.VISIBLE);
        onChangeMinMaxLockMode(); // Color Bar Mode 설정 변화시 Max, Min Lock 상태로 변화함.

        if ( nMode == MODE_NORMAL ) {
            drawing_view.setCurrentMode(DrawingView.NONE);
            drawing_view.setVisibility(View.GONE);
        } else if ( nMode == MODE_EM ||
                nMode == MODE_DST ||
                nMode == MODE_TEMP_OFFSET ) {

        } else {
            drawing_view.setVisibility(View.VISIBLE);
            hideControlBar();

            switch (nMode) {
                case MODE_POINT:
                {
                    drawing_view.setCurrentMode(DrawingView.CIRCLE_TEXT);
                    break;
                }
                case MODE_MIN_MAX:
                {
                    drawing_view.setCurrentMode(DrawingView.MIN_MAX);
                    break;
                }
                case MODE_LINE:
                {
                    drawing_view.setCurrentMode(DrawingView.LINE);
                    break;
                }
                case MODE_BOX:
                {
                    drawing_view.setCurrentMode(DrawingView.RECTANGLE);
                    break;
                }
                case MODE_CIRCLE:
                {
                    drawing_view.setCurrentMode(DrawingView.CIRCLE);
                    break;
                }
            }
        }


        if ( nMode == MODE_EM ) {
            layout_em.setVisibility(View.VISIBLE);
            mEditEmissivity.setText(I3Preference.getEmissivity());
            hideControlBar();

        } else if ( nMode == MODE_DST ) {
            layout_dst.setVisibility(View.VISIBLE);
            drawing_view.setVisibility(View.VISIBLE);
            hideControlBar();

            drawing_view.reset();
            drawing_view.setCurrentMode(DrawingView.RECTANGLE_ALARM);
            // Alarm mode draws an alarm rectangle and turns the camera's alarm on; showControlBar
            // turns it off again.
            mI3Camera.setAlarmTemperature(true);

            mEditDistanceMode.setText(I3Preference.getTemperatureUnit());
            mEditDistance.setText(I3Preference.getAlarmTemp());
        } else if ( nMode == MODE_TEMP_OFFSET ) {
            layout_tempOffset.setVisibility(View.VISIBLE);
            hideControlBar();
        }

        // Stored after the panels are set up, so showControlBar later knows which mode to leave.
        this.currentScreenMode = nMode;

    }

    // The reply may come in pieces: reads go on until its first size bytes are in or none comes in
    // time. A shorter reply is an I/O failure.
    private void readReply(UsbSerialPort port, byte[] dest, int size) throws IOException {
        // Each read gets a buffer the size of what is left in dest, so data never runs past it;
        // with size 15, reads of 10 and 5 bytes end the loop, and a read of 0 stops it early.
        int count = 0;
        for (int n = 1; count < size && n > 0; count += n) {
            byte[] piece = new byte[dest.length - count];
            n = port.read(piece, piece.length);
            System.arraycopy(piece, 0, dest, count, n);
        }
        if (count < size)
            throw new IOException("Reply of " + count + " bytes");
    }

    // Sends "ATCD" to the first USB serial device and returns the two four-character fields of its reply.
    private String readSerialSensor() {
        // Characters 5 to 8 and 10 to 13 of the reply form "_abcd_efgh"; no device gives "_0_0",
        // and a failed open or exchange gives null.
        UsbManager manager = (UsbManager) getSystemService(Context.USB_SERVICE);
        List<UsbSerialDriver> availableDrivers = UsbSerialProber.getDefaultProber().findAllDrivers(manager);

        if (!availableDrivers.isEmpty()) {
            UsbSerialDriver driver = availableDrivers.get(0);
            UsbDeviceConnection connection = manager.openDevice(driver.getDevice());

            List<UsbSerialPort> ports = driver.getPorts();
            UsbSerialPort port = ports.get(0);
            try {
                port.open(connection);
            } catch (IOException e) {
                e.printStackTrace();
                if (connection != null)
                    connection.close();
                return null;
            }

            try {
                port.setParameters(19200, 8, 1, UsbSerialPort.PARITY_NONE);

                byte[] data = {0x41, 0x54, 0x43, 0x44, 0x0A, 0x0D};
                byte[] rec_msg = new byte[512];

                char first[] = new char[512];
                char second[] = new char[512];

                port.write(data, 6);
                // Gives the device time to answer, then reads its first 14 bytes.
                mI3Camera.delay(10);
                readReply(port, rec_msg, 14);


                first[0] = (char)rec_msg[5];
                first[1] = (char)rec_msg[6];
                first[2] = (char)rec_msg[7];
                first[3] = (char)rec_msg[8];

                second[0] = (char)rec_msg[10];
                second[1] = (char)rec_msg[11];
                second[2] = (char)rec_msg[12];
                second[3] = (char)rec_msg[13];

                String strFirst = String.valueOf(first);
                String strSecond = String.valueOf(second);

                port.close();

                return String.format("_%c%c%c%c_%c%c%c%c", first[0], first[1], first[2], first[3], second[0], second[1], second[2], second[3]);
            } catch (IOException e) {
                e.printStackTrace();
                connection.close();
                return null;
            }
        }

        return String.format("_0_0");
    }

    /**
     * Opens the colour-map chooser over the preview; when the camera returns no palette bitmap,
     * the chooser shows without it and the camera is not put in colour-map mode.
     */
    private void showColorMapView() {
        control_bar.setVisibility(View.GONE);
        colorMapView.setVisibility(View.VISIBLE);

        Bitmap bitmap = mI3Camera.getColorPalatte(colorMapView.getCurrentOrientation());
        if (bitmap != null) {
            colorMapView.setColorMapBackground(bitmap);
            mI3Camera.setColorMapViewMode(true);
        }
    }

    private void hideColorMapView() {
        control_bar.setVisibility(View.VISIBLE);
        colorMapView.setVisibility(View.GONE);
    }

    /**
     * Switches from the menu bar to a mode panel: menus hidden, close button and temperature
     * controls shown, main shutter hidden.
     */
    private void hideControlBar() {
        layer_selector_btn_menu_left.setVisibility(View.GONE);
        layer_selector_btn_menu_right.setVisibility(View.GONE);
        btn_close.setVisibility(View.VISIBLE);
        layout_control_temp.setVisibility(View.VISIBLE);
        mShutterButton.setVisibility(View.GONE);
        LevelSpanColorBarGUIOnOff(m_bIsLevelSpanGuiOn);
    }

    /**
     * Leaves the current mode. Drawing modes close their panels, turn the alarm off and return to
     * MODE_NORMAL; mix modes undo their layout and return to MODE_NORMAL through initImageView.
     * The flash is switched off either way.
     */
    private void showControlBar() {
        layer_selector_btn_menu_left.setVisibility(View.VISIBLE);
        layer_selector_btn_menu_right.setVisibility(View.VISIBLE);
        btn_close.setVisibility(View.GONE);
        setFlashOff();
        if (currentScreenMode < MODE_50_50) {
            layout_dst.setVisibility(View.GONE);
            mI3Camera.setAlarmTemperature(false);
            layout_em.setVisibility(View.GONE);
            layout_tempOffset.setVisibility(View.GONE);
            layout_colormap.setVisibility(View.VISIBLE);

            drawing_view.clear();
            setDrawingMode(MODE_NORMAL);
        } else if (currentScreenMode >= MODE_50_50) {
            this.initMixMode();
            initImageView();
        }
        layout_control_temp.setVisibility(View.GONE);
        mShutterButton.setVisibility(View.VISIBLE);
        LevelSpanColorBarGUIOnOff(m_bIsLevelSpanGuiOn);
    }


    private void setColorBarGone() {
        mRIVcolorbar.setVisibility(View.GONE);
        mEditColorBarMin.setVisibility(View.GONE);
        mEditColorBarMax.setVisibility(View.GONE);
        mRIVcolorbar2.setVisibility(View.GONE);
        mEditColorBarMin2.setVisibility(View.GONE);
        mEditColorBarMax2.setVisibility(View.GONE);
    }

    private void setColorBarVisible() {
        mRIVcolorbar.setVisibility(View.VISIBLE);
        mEditColorBarMin.setVisibility(View.VISIBLE);
        mEditColorBarMax.setVisibility(View.VISIBLE);
        mRIVcolorbar2.setVisibility(View.VISIBLE);
        mEditColorBarMin2.setVisibility(View.VISIBLE);
        mEditColorBarMax2.setVisibility(View.VISIBLE);
    }

    private void hideSettingPopup() {
        if ( mCameraSettingPopup != null ) {
            mCameraSettingPopup.dismiss();
        }
    }

    /**
     * The phone preview becomes 1 × 1 pixel at margin -1, outside the parent's area, and loses its
     * right and bottom alignment.
     */
    private void hideCameraView() {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)mSurfaceView.getLayoutParams();
        layoutParams.width = 1;
        layoutParams.height = 1;
        layoutParams.leftMargin = -1;
        layoutParams.topMargin = -1;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        mSurfaceView.requestLayout();
    }

    private void setColorMapName(String name)
    {
        TextView text = (TextView) findViewById(R.id.text_color_map);
        text.setText(name);
    }

    /**
     * Only restores the colour-map label.
     */
    private void applySettings() {

        setColorMapName(I3Preference.getColorMap(getContext()));
    }
    /**
     * updateRecordingTime reposts itself each second through MainHandler until the camera stops
     * recording.
     */
    private void startRecordingTime() {
        // Clear the recording time view before the first update.
        readVideoPreferences();

        mRecordingStartTime = SystemClock.uptimeMillis();
        mRecordingTimeView.setText("");
        mRecordingTimeView.setVisibility(View.VISIBLE);
        updateRecordingTime();
    }

    private void stopRecordingTime() {
        mRecordingTimeView.setVisibility(View.GONE);
    }

    // Writes the version line, the camera start time and the current time to the log file.
    public void WriteLog() {
        // Three lines, "ver : 1", the camera's start time and the current time, written as MS949
        // text to i3cam/log.txt; ReadLog expects exactly this layout. A missing start time is
        // filled with now.
        String path = GetFilePath("/i3cam", "log", ".txt");
        try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "MS949"))) {
            writer.write(String.format("ver : %d\n", 1));

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            if (mI3Camera.date_start == null) {
                mI3Camera.date_start = new Date();
            }
            writer.write(dateFormat.format(mI3Camera.date_start));
            writer.write(String.format("\n"));
            writer.write(dateFormat.format(new Date()));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // Reads the log file and computes the time since the last run and the duration of that run.
    public void ReadLog() {
        // With an end line of 10:00:00 read at 10:05:00, the elapsed time is 300 s; the using time
        // is end minus start. A missing line falls back to a fixed date, and a file of another
        // version is read to its end without effect.
        String path = GetFilePath("/i3cam", "log", ".txt");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "MS949"))) {
            String version = reader.readLine();
            if (version != null) {
                if (version.equals("ver : 1")) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String startLine = reader.readLine();
                    String endLine = reader.readLine();

                    Date endDate = dateFormat.parse(endLine == null ? "1990-01-01 01:01:01" : endLine);
                    Date now = new Date(System.currentTimeMillis());
                    mI3Camera.m_iLogElapsedTime = (int) ((now.getTime() - endDate.getTime()) / 1000L);

                    Date startDate = dateFormat.parse(startLine == null ? "1990-01-01 01:01:01" : startLine);
                    mI3Camera.m_iLogUsingTime = (int) ((endDate.getTime() - startDate.getTime()) / 1000L);

                    mEditDebugging.setText(String.format("Time : %d", mI3Camera.m_iLogElapsedTime));
                } else {
                    while (reader.readLine() != null) {
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Order: log while still connected, unregister receivers, stop the time-lapse, end the loading
     * task, destroy the camera unless the user left through home, then release sound, recorders
     * and timers.
     */
    @Override
    protected void onDestroy() {
        if (mI3Camera != null && mI3Camera.m_bIsUSBConnect) {
            mI3Camera.stopPreview();
            this.WriteLog();
        }

        Log.d("intent", "onDestroy");
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        if (mScreenReceiver != null && isScreenReceiverRegistered)
            unregisterReceiver(mScreenReceiver);


        stopShootingTimer();
        // ends the "Loading..." task, which otherwise waits forever when the camera start never ran
        mLoadingDialog.isCancel = true;
        if (mI3Camera != null && !isUserLeaveHint) {
            // After a user-leave hint the camera is not destroyed here.
            mI3Camera.destory();
        }

        if (soundPool != null)
            soundPool.release();

        if (mFFmpegRecorderManager != null) {
            mFFmpegRecorderManager.destory();
        }
        if (recordingManager != null) {
            recordingManager.dispose();
        }

        if (mTimer != null) {
            mTimer.cancel();
        }
        if (mTask != null) {
            mTask.cancel();
        }
        super.onDestroy();
    }
    /**
     * Starts from a quarter of the preview layout, then, if the camera lists video sizes, takes
     * the optimal one for the first listed size; the preview size is the same object.
     */
    private void initVideoSize() {
        Camera camera = recordingManager.getCameraManager().getCamera();
        camera.getParameters();
        I3Preference.getResolutionValue();

        videoSize = camera.new Size(layout_camera_preview.getWidth() / 4, layout_camera_preview.getHeight() / 4);
        List<Camera.Size> supportedVideoSizes = CameraHelper.getCameraSupportedVideoSizes(recordingManager.getCameraManager().getCamera());
        if(supportedVideoSizes != null){
            Camera.Size defaultVideoSize = supportedVideoSizes.get(0);
            Camera.Size newSize = CameraConfUtils.getOptimalPreviewSize(supportedVideoSizes, defaultVideoSize.width, defaultVideoSize.height);
            if (newSize != null) {
                logger.e(String.format("New VideoSize--> x : %d , y : %d", newSize.width, newSize.height));
                videoSize = newSize;
            }
        }

        previewSize = videoSize;
        if (previewSize != null) {
            logger.e(previewSize.width + ", " + previewSize.height);
        }
    }


    /**
     * A false return from stopRecording is read as "was not recording", and a recording starts.
     */
    private void record() {
        if(!recordingManager.stopRecording()){
            startRecording();
        }
    }

    private void startRecording() {
        recordingManager.startRecording();
    }

    /**
     * The phone camera owned by the recording manager; calling it before initVideoOption throws,
     * since the manager is still null.
     */
    public Camera getCamera() {
        return recordingManager.getCameraManager().getCamera();
    }
    private void initVideoOption() {

        recordingHandler = new CameraVideoRecordingHandler();

        recordingManager = new VideoRecordingManager(getContext(), mSurfaceView, review_thumbnail, recordingHandler);

        // The picture manager takes the recording manager, so this order must stay.
        imagePictureManager = new ImagePictureManager(MainActivity.this, getContext(), recordingManager, mFocusRectangle, imagePictureListener);
    }
    /**
     * Reads the touch slop and looks up the surface; its size limits come from the parent after
     * the first layout pass.
     */
    private void initSurfaceView() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        mSurfaceView = (AdaptiveSurfaceView) findViewById(R.id.camera_preview);

        ViewTreeObserver vto = mSurfaceView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Take the size limits from the parent once it is laid out, then stop listening.
                RelativeLayout parentLayout= (RelativeLayout)mSurfaceView.getParent();
                minWidth = 100;
                maxWidth = parentLayout.getWidth();
                minHeight = 100;
                maxHeight = parentLayout.getHeight();
                AndroidUtil.removeOnGlobalLayoutListener(mSurfaceView, this);
            }
        });
    }


    /**
     * dx and dy are taken before the switch, from the press to the previous event. Once past the
     * slop, each move adds the finger's step to the margins, clamped between 0 and the parent size
     * minus the view: with maxWidth 1920 and a 400 px view, leftMargin stays within 0 to 1520.
     * Only single-finger moves shift it.
     */
    public boolean onTouchHandleMove(View view, MotionEvent me) {
        int dx = lastX - firstX;
        int dy = lastY - firstY;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSurfaceView
                .getLayoutParams();

        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) me.getRawX();
                lastY = (int) me.getRawY();

                firstX = lastX;
                firstY = lastY;
                break;
            case MotionEvent.ACTION_MOVE:
                int localDX = ((int) me.getRawX()) - lastX;
                int localDY = ((int) me.getRawY()) - lastY;

                lastX = (int) me.getRawX();
                lastY = (int) me.getRawY();

                // Touch를 하고 이동 변화량이 약간되었다고 해서 바로 움직이지는 않게 한다.
                if (moving || (Math.abs(dx) >= mTouchSlop)
                        || (Math.abs(dy) >= mTouchSlop)) {
                    moving = true;

                    if (me.getPointerCount() == 1) {
                        layoutParams.leftMargin += localDX;
                        layoutParams.topMargin += localDY;
                    }

                    // 위쪽 끝에서 벗어나지 않게 한다.
                    if (layoutParams.topMargin < 0) {
                        layoutParams.topMargin = 0;
                    }

                    // 왼쪽 끝에서 벗어나지 않게 한다.
                    if (layoutParams.leftMargin < 0) {
                        layoutParams.leftMargin = 0;
                    }

                    // 오른쪽 끝에서 벗어나지 않게 한다.
                    if (layoutParams.leftMargin > (maxWidth - mSurfaceView.getWidth())) {
                        layoutParams.leftMargin = maxWidth
                                - mSurfaceView.getWidth();
                    }

                    // 아래쪽 끝에서 벗어나지 않게 한다.
                    if (layoutParams.topMargin > (maxHeight - mSurfaceView.getHeight())) {
                        layoutParams.topMargin = maxHeight
                                - mSurfaceView.getHeight();
                    }

                    mSurfaceView.setLayoutParams(layoutParams);
                    mSurfaceView.requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                moving = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
        }

        return true;
    }

    /**
     * Resizes the surface by the finger's steps within the minimum and maximum limits.
     */
    public boolean onTouchHandleResize(View view, MotionEvent me) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSurfaceView
                .getLayoutParams();

        switch (me.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = (int) me.getRawX();
                lastY = (int) me.getRawY();
                firstX = lastX;
                firstY = lastY;
                break;
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                int localDX = ((int) me.getRawX()) - lastX;
                int localDY = ((int) me.getRawY()) - lastY;

                layoutParams.width += localDX;
                layoutParams.height += localDY;

                // lastX only advances while the width is within minWidth to maxWidth. Otherwise
                // the change is taken back, and the next delta is measured from the last in-range
                // touch point.
                if ((layoutParams.width >= minWidth)
                        && (layoutParams.width <= maxWidth)) {
                    lastX = (int) me.getRawX();
                } else {
                    layoutParams.width -= localDX;
                }

                if ((layoutParams.height >= minHeight)
                        && (layoutParams.height <= maxHeight)) {
                    lastY = (int) me.getRawY();
                } else {
                    layoutParams.height -= localDY;
                }

                mSurfaceView.setLayoutParams(layoutParams);
                mSurfaceView.requestLayout();
        }
        return true;
    }

    /**
     * Lights the torch for about one second on a pool thread; the shutter click starts it in mix
     * modes while flash auto is chosen.
     */
    public class FlashOnTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            m_timerOnStart.Start();
            super.onPreExecute();
        }

        // Turns the torch on for about one second, then off again.
        @Override
        protected Void doInBackground(Void... voids) {
            Camera camera = getCamera();
            Camera.Parameters mParam = camera
                    .getParameters();
            mParam.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(mParam);
            // Busy-waits on the stopwatch until one more second has passed.
            double timeCount = m_timerOnStart.Check() / 1000.0;
            while(true){
                if ((m_timerOnStart.Check() / 1000.0 - timeCount) > 1.0)
                    break;
            }
            mParam.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(mParam);
            return null;
        }



        @Override
        protected void onPostExecute(Void values) {
            super.onPostExecute(values);
        }

    }



    /**
     * Recomputes the storage status, then shows or clears the hint.
     */
    private void updateAndShowStorageHint(boolean mayHaveSd) {
        mStorageStatus = getStorageStatus(mayHaveSd);
        showStorageHint();
    }

    private void showStorageHint() {
        String errorMessage = null;
        switch (mStorageStatus) {
            case STORAGE_STATUS_FAIL:
                errorMessage = getString(R.string.access_sd_fail);
                break;
            case STORAGE_STATUS_NONE:
                errorMessage = getString(R.string.no_storage);
                break;
            case STORAGE_STATUS_LOW:
                errorMessage = getString(R.string.spaceIsLow_content);
                break;
            default:
                break;
        }

        if (errorMessage != null) {
            if (mStorageHint == null) {
                mStorageHint = OnScreenHint.makeText(this, errorMessage);
            } else {
                mStorageHint.setText(errorMessage);
            }

            mStorageHint.show();
        } else if (mStorageHint != null) {
            mStorageHint.cancel();
            mStorageHint = null;
        }
    }

    /**
     * The media actions carry file: data URIs, so the filter must list the "file" scheme to match
     * them; the screen actions go to mScreenReceiver under a separate filter without a scheme.
     */
    private void installIntentFilter() {
        // install an intent filter to receive SD card related events.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        intentFilter.addDataScheme("file");
        mReceiver = new MyBroadcastReceiver();
        registerReceiver(mReceiver, intentFilter);
        Log.d("intent", "installINtentfilter");
        IntentFilter screenOn = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenOn.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(mScreenReceiver, screenOn);
        isScreenReceiverRegistered = true;
    }

    /**
     * Shows the newest media entry on the thumbnail, or clears it when there is none.
     */
    private void updateLastVideo() {
        ArrayList<BaseImage> bis = ImageManager
                .loadThumbnailList(getContext(), mContentResolver, 1, true, 1);
        if ((bis != null) && (bis.size() > 0)) {
            BaseImage bi = bis.get(0);

            Uri imgFileUri = bi.fullSizeImageUri();
            logger.e(imgFileUri.getPath());
            mThumbController.setData(imgFileUri, bi.miniThumbBitmap());
        } else {
            mThumbController.setData(null, null);
        }
    }

    /**
     * Reloads only when the current thumbnail's URI is no longer valid.
     */
    private void updateThumbnailButton() {
        // Update last image if URI is invalid.
        if (!mThumbController.isUriValid()) {
            updateLastVideo();
        }

        mThumbController.updateDisplayIfNeeded();
    }

    /**
     * Free bytes are blocks times block size, cast to long before multiplying so large cards do
     * not overflow int: 1,000,000 blocks × 4096 gives 4,096,000,000.
     */
    private static long getAvailableStorage() {
        try {
            if (!ImageManager.hasStorage()) {
                return NO_STORAGE_ERROR;
            }

            String storageDirectory = Environment.getExternalStorageDirectory().toString();
            StatFs stat = new StatFs(storageDirectory);
            return ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
        } catch (Exception e) {
            logger.e("Fail to access sdcard", e);
        }
        return CANNOT_STAT_ERROR;
    }

    /**
     * With mayHaveSd false no stat is tried and NONE is returned.
     */
    private int getStorageStatus(boolean mayHaveSd) {
        long remaining = mayHaveSd ? getAvailableStorage() : NO_STORAGE_ERROR;

        if (remaining == NO_STORAGE_ERROR) {
            return STORAGE_STATUS_NONE;
        } else if (remaining == CANNOT_STAT_ERROR) {
            return STORAGE_STATUS_FAIL;
        } else if (remaining < LOW_STORAGE_THRESHOLD) {
            return STORAGE_STATUS_LOW;
        }

        return STORAGE_STATUS_OK;
    }

    /**
     * For either shutter button with capture on: focus while not recording, snap while recording.
     */
    @Override
    public void onShutterButtonFocus(ShutterButton mButton, boolean b) {
        if (mPausing || (recordingManager == null) || (imagePictureManager == null)) {
            return;
        }

        boolean backCamera = ((mButton.getId() == R.id.shutter_button_temp) || mButton.getId() == R.id.shutter_button);
        if (!backCamera || I3Preference.getImageSave() == 0) {
            return;
        }

        if (!recordingManager.isRecording()) {
            imagePictureManager.doFocus(b);
        }
        else {
            imagePictureManager.doSnap();
        }
    }

    /**
     * A shot's file name is built here; with save option 0 only the screen capture runs, 10 ms
     * later. Otherwise the picture manager snaps, and its onEndImageCapture posts the screen
     * capture a second later.
     */
    @Override
    public void onShutterButtonClick(ShutterButton mButton) {
        if (mPausing) {
            return;
        }
        if (m_flashCheck) {
            if (currentScreenMode == MODE_50_50
                    || currentScreenMode == MODE_TWIN
                    || currentScreenMode == MODE_OVERLAY
                    || currentScreenMode == MODE_FLOATING
                    || currentScreenMode == MODE_ADJUST)
                new FlashOnTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        boolean backCamera = (mButton.getId() == R.id.shutter_button_temp || mButton.getId() == R.id.shutter_button);
        if (backCamera) {
            // Coordinates stay 0.0, so names start "-0.000000-0.000000_" followed by the time
            // stamp.
            strFileName = new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
            // 최신 GPS 갱신 alarm 리셋
            isFirstGPSAlarm = false;
            double latitude = 0.0, longitude = 0.0;
            strFileName = String.format("-%.6f-%.6f", latitude, longitude) + strFileName;

            if (I3Preference.getImageSave() == 0) {
                mHandler.sendEmptyMessageDelayed(CAPTURE_I3IMAGE, 10L);
                return;
            }
            imagePictureManager.doSnap(strFileName);
        }
    }

    private void shootSound() {
        soundPool.play(shutterSound, 1.0F, 1.0F, 0, 0, 1.0F);
    }

    /**
     * Option 2 also exports temperatures to CSV, blocking resolution changes until the camera
     * reports it done, and hides the watermark. The screenshot is taken at half the preview size
     * and stored as IMG<name>_IR.jpg; the watermark comes back when the option is 2 or higher and
     * the watermark setting is on.
     */
    private void capture() {
        if (I3Preference.getImageSave() == 2) {
            isPossibleResolutionChange = false;
            writeCsvTemperature(strFileName);
            watermark.setVisibility(View.GONE);
        }
        showPreviewSizeToast(getCamera());
        byte[] data = getTakeScreenshot();
        if (data != null)
            storeImage(data, strFileName, null);
        if (I3Preference.getImageSave() >= 2 && I3Preference.isWatermarkOn())
            watermark.setVisibility(m_iLogoOnOff);

        takePictureDialog.dismiss();
    }

    /**
     * Makes DCIM/I3Systems if needed, then asks the system picker to create an IMG<name>_TEMP CSV
     * file starting in DCIM; the write happens in onActivityResult.
     */
    private void writeCsvTemperature(String strDateTime) {
        String folderPath = Environment.getExternalStorageDirectory() + "/DCIM/I3Systems";
        File dir = new File(folderPath);
        if(!dir.exists()){
            dir.mkdirs();
        }
        String fileName = "IMG" + strDateTime + "_TEMP";

        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("text/csv");
        intent.putExtra(Intent.EXTRA_TITLE, fileName);

        // Optionally, specify a URI for the directory that should be opened in
        // the system file picker before your app creates the document.
        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + Environment.DIRECTORY_DCIM));

        startActivityForResult(intent, WRITE_REQUEST_CODE);
    }

    /**
     * Falls back to the system root when external storage is not mounted, and creates the folder:
     * ("/i3cam", "log", ".txt") gives <storage>/i3cam/log.txt.
     */
    private synchronized static String GetFilePath(String rootpath,
                                                   String filename, String extension) {
        File extStorageDirectory;

        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            extStorageDirectory = Environment.getRootDirectory();
        } else {
            extStorageDirectory  = Environment.getExternalStorageDirectory();
        }

        String rootPath = extStorageDirectory.getAbsolutePath() + rootpath;
        String sdPath = extStorageDirectory.getAbsolutePath() + rootpath + "/" + filename + extension;
        File dir = new File(rootPath);

        if(!dir.exists()){
            dir.mkdirs();
        }

        return sdPath;
    }

    /**
     * 이미지 변수를 파일로 저장함
     */
    private int storeImage(byte[] data) {
        // Saves under the picture manager's name for the capture time; addImage reports the
        // applied rotation through degree[0].
        try {
            long dateTaken = System.currentTimeMillis();
            String title = imagePictureManager.createName(dateTaken);
            String filename = title + ".jpg";

            int[] degree = new int[1];

            mLastContentUri = ImageManager.addImage(
                    mContentResolver,
                    title,
                    dateTaken,
                    null,
                    ImageManager.CAMERA_IMAGE_BUCKET_NAME,
                    filename,
                    null,
                    data,
                    degree);

            // addImage reports the rotation through degree[0]. On an exception, 0 is returned and
            // mLastContentUri is null, as when addImage could not store the picture.
            return degree[0];
        } catch (Exception ex) {
            logger.e("Exception while compressing image.", ex);
            mLastContentUri = null;
        }

        return 0;
    }

    /**
     * Same as the single-argument form, but the file is named IMG<suffix>_IR.jpg.
     */
    private int storeImage(byte[] data, String strDateTime) {
        try {
            long dateTaken = System.currentTimeMillis();

            String title = imagePictureManager.createName(dateTaken);
            String filename = "IMG" + strDateTime + "_IR.jpg";

            int[] degree = new int[1];

            mLastContentUri = ImageManager.addImage(
                    mContentResolver,
                    title,
                    dateTaken,
                    null,
                    ImageManager.CAMERA_IMAGE_BUCKET_NAME,
                    filename,
                    null,
                    data,
                    degree);

            return degree[0];
        } catch (Exception ex) {
            logger.e("Exception while compressing image.", ex);
            mLastContentUri = null;
        }

        return 0;
    }

    /**
     * inSampleSize 16 decodes at one sixteenth per side, so a 1920 × 1080 image yields a bitmap of
     * about 120 × 68, which is then rotated by degree.
     */
    private void setLastPictureThumb(byte[] data, int degree, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 16;

        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        bitmap = Util.rotate(bitmap, degree);

        mThumbController.setData(uri, bitmap);
    }

    /**
     * 마지막 picture thumb 설정
     */
    public int storeImage(final byte[] data, Camera camera) {
        int degree = storeImage(data);
        // A picture that was not stored is neither announced nor shown.
        if (mLastContentUri == null)
            return degree;

        // Announces the picture with the NEW_PICTURE broadcast, then shows it on the thumbnail.
        sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", mLastContentUri));
        setLastPictureThumb(data, degree, mLastContentUri);

        mThumbController.updateDisplayIfNeeded(1000);

        return degree;
    }

    /**
     * 마지막 picture thumb 설정
     */
    public int storeImage(final byte[] data, String strDateTime, Camera camera) {
        int degree = storeImage(data, strDateTime);
        if (mLastContentUri == null)
            return degree;

        // Same announcement and thumbnail update as the overload without a time stamp.
        sendBroadcast(new Intent("com.android.camera.NEW_PICTURE", mLastContentUri));
        setLastPictureThumb(data, degree, mLastContentUri);

        mThumbController.updateDisplayIfNeeded(1000);

        return degree;
    }

    private byte[] getTestData() {
        Bitmap bitmap = Bitmap.createBitmap(btn_11.getWidth(), btn_11.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        btn_11.draw(canvas);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);

        return stream.toByteArray();
    }

    /**
     * 프리뷰 YUV 데이터를 JPEG으로 변환해 DCIM에 저장함
     */
    private synchronized void savePreviewFrame(byte[] data, Camera camera) {
        // Converts a preview frame with the preview's format and size, compresses it at quality
        // 100 and stores it under the capture time in DCIM.
        shootSound();

        final Camera.Parameters PARAM = camera.getParameters();
        final int IMAGE_FORMAT = PARAM.getPreviewFormat();

        final int WIDTH = PARAM.getPreviewSize().width;
        final int HEIGHT = PARAM.getPreviewSize().height;

        byte[] outByteArray = ImageUtils.rotateYuvImage(this, data, WIDTH, HEIGHT, 0);

        YuvImage image = new YuvImage(outByteArray, IMAGE_FORMAT, WIDTH, HEIGHT, null);
        Rect rectangle = new Rect(0, 0, WIDTH, HEIGHT);
        ByteArrayOutputStream streamComp = new ByteArrayOutputStream();

        image.compressToJpeg(rectangle, 100, streamComp);

        byte[] data2 = streamComp.toByteArray();
        long dateTaken = System.currentTimeMillis();
        String title = dateTaken + ".jpg";
        String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
        int[] degree = new int[1];

        mLastContentUri = ImageManager.addImage(
                mContentResolver,
                dateTaken + "",
                dateTaken,
                null,
                directory,
                title,
                null,
                data2,
                degree);
    }
    /**
     * Captures the preview area at half size and returns its bytes, recycling the bitmap; null
     * when no bitmap was made.
     */
    private byte[] getTakeScreenshot() {
        getCamera();
        Bitmap capturedBitmap = getCaptureI3CameraView(layout_camera_preview.getWidth() / 2, layout_camera_preview.getHeight() / 2);
        byte[] capturedData = null;

        if (capturedBitmap != null) {
            capturedData = TokUtil.bitmapToByteArray(capturedBitmap);
            TokUtil.recycleBitmap(capturedBitmap);
        }

        return capturedData;
    }

	/**
	 * Shrinks the captured frame toward the thumbnail and fades it. The pivot lies 12 px right of
	 * the thumbnail's right edge and 12 px below its top; a 100 px thumbnail over a 1000 px
	 * preview gives horizontal scale 109 / 1000 = 0.109. The scale takes 500 ms and the fade
	 * starts at 500 ms and lasts 1100 ms.
	 */
	private void animatePreviewToThumb(byte[] data) {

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
		alpha.setStartOffset(500);

		AnimationSet set = new AnimationSet(true);
		set.addAnimation(scale);
		set.addAnimation(alpha);

		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// At the end the frame bitmap is released and mAnimationDone set, which the
				// picture manager reads through the listener.
				mAnimationDone = true;
				previewImage.setVisibility(View.INVISIBLE);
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
		mMaxVideoDurationInMs = DEFAULT_VIDEO_DURATION;
	}

	/**
	 * Elapsed 65,300 ms shows "01:05" and schedules the next update 700 ms later, on the next
	 * whole second. From 60 s before the limit it counts down: at 1,750,000 of 1,800,000 ms it
	 * shows 50,999 ms as "00:50", and past the limit "00:00". Hours appear only when nonzero.
	 */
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
			// The +999 rounds the remaining time up to whole seconds.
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

		if (hours > 0) {
			String hoursString = Long.toString(hours);

			if (hoursString.length() < 2)
				hoursString = '0' + hoursString;

			text = hoursString + ':' + text;
		}

		mRecordingTimeView.setText(text);

		if (mRecordingTimeCountsDown != countdownRemainingTime) {
			mRecordingTimeCountsDown = countdownRemainingTime;
			int color = getResources()
					.getColor(countdownRemainingTime ? R.color.recording_time_remaining_text : R.color.recording_time_elapsed_text);
			mRecordingTimeView.setTextColor(color);
		}

		mHandler.sendEmptyMessageDelayed(UPDATE_RECORD_TIME, targetNextUpdateDelay);

	}

	/**
	 * Creates the camera with the views it draws into and this activity's listener, sized to the
	 * display in pixels; a camera whose thread has died is replaced the same way.
	 */
	private void initI3Camera() {

		if (mI3Camera == null) {
			mI3Camera = new I3Camera(getContext(), mI3ImageView, drawing_view, colorMapView, mRIVcolorbar, mEditDebugging, i3CameraJobListener);

			DisplayMetrics dm = getResources().getDisplayMetrics();
			Point point = new Point();
			point.x = dm.widthPixels;
			point.y = dm.heightPixels;
			mI3Camera.setResolution(point);

		} else {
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

	/**
	 * Stores ambient correction on only when all three recognition codes pass. The radio buttons
	 * checked belong to a freshly inflated layout that is never shown; the stored preference is
	 * what the settings popup reads when it next opens.
	 */
	private void ambientCorrectionDefaultSetting() {
		// Ambient Correction Default Setting
		RadioButton ambientCorrectionOn;
		RadioButton ambientCorrectionOff;
		View view = LayoutInflater.from(this).inflate(R.layout.setting_02, null);
		ambientCorrectionOn = (RadioButton) view.findViewById(R.id.rg_ambient_correction_on);
		ambientCorrectionOff = (RadioButton) view.findViewById(R.id.rg_ambient_correction_off);

		if (mI3Camera.recognizedCode1 > 1 && mI3Camera.recognizedCode2 > 0 && mI3Camera.recognizedCode3 > 0) {
			I3Preference.setAmbientCorrection(true);
			ambientCorrectionOn.setChecked(true);
		} else {
			I3Preference.setAmbientCorrection(false);
			ambientCorrectionOff.setChecked(true);
		}
	}

	/**
	 * Shows the not-connected alert and dismisses it 3 s later through a new handler.
	 */
	private void AlertShowIsNotUSBConnected() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setMessage("Thermal Expert is not connected.\n This app is going to be closed.");

		final AlertDialog alertDialog = dialogBuilder.create();
		WindowManager.LayoutParams lpWindow = alertDialog.getWindow().getAttributes();
		lpWindow.width = 500;
		lpWindow.height = 100;
		alertDialog.getWindow().setAttributes(lpWindow);

		// The dismiss runs 3 s after the show; the caller is not held up meanwhile.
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
		handler.postDelayed(runnableDestroy, 3000);

	}

	/**
	 * Draws the whole preview area into a bitmap of its size, then scales it: a 1920 × 1080 area
	 * with 480 × 270 asked for yields 480 × 270.
	 */
	private Bitmap getCaptureI3CameraView(int p_width, int p_height) {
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
				
		// No dialog while a user dead-pixel update is marked.
		if (!m_bIsUserDeadUpdate) {
			
			shutterCalibrationMessageDialog();
		}

	}
	
	/**
	 * Start shows a non-cancellable progress dialog and marks the camera for a user dead-pixel
	 * update; onUserDeadSaveStart dismisses the dialog.
	 */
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

	/**
	 * Start only marks the camera for the update, without a progress dialog.
	 */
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
		// A running recording is restarted, otherwise only the preview.
		if (recordingManager.isRecording()) {
			recordingManager.restartRecording();
		} else {
			recordingManager.restartPreview();
		}
	}

	private void stopRecording() {
		recordingManager.stopRecording();
	}
	
	/**
	 * The camera's recording always stops; the FFmpeg recorder is stopped and released only if it
	 * is recording.
	 */
	private void stopI3Recording() {
		mI3Camera.stopRecording();
		
		if(mFFmpegRecorderManager == null || !mFFmpegRecorderManager.isRecording()){
			return;
		}
		
		mFFmpegRecorderManager.stopRecording();
		mFFmpegRecorderManager.destory();
	}	
	
	
	/**
	 * Waits, in steps of the camera's delay(10), until the previous resolution change has been
	 * consumed, then stores the new index 0 to 3 and flags it.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// wait until the previous resolution change has been applied
		while (I3Preference.isResolutionChanged() == true) {
			mI3Camera.delay(10);
		}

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
	/**
	 * Starts grabbing phone frames and sets encoding, both under frame_mutex; in mix modes each
	 * frame is decoded from YUV at the preview size into image_preview, laid over the surface
	 * view. Empty frames are skipped.
	 */
	private void startVideoFrameGrabber(Camera camera){
		
		Camera.Parameters parameters = camera.getParameters();
		
		videoFrameGrabber = new VideoFrameGrabber();
		videoFrameGrabber.setFrameCallback(new VideoFrameGrabber.FrameCallback() {
			public void handleFrame(byte[] yuv_image) {

				if (currentScreenMode >= MODE_50_50 && encoding) {
					
					if(yuv_image == null || yuv_image.length <= 0){
						return ;
					}
					
					synchronized (frame_mutex) {

						Camera.Parameters parameters = getCamera().getParameters();
						
						Camera.Size previewSize = parameters.getPreviewSize();
						
						int[] colors = new int[previewSize.width *previewSize.height];
						Util.decodeYUV(colors, yuv_image, previewSize.width, previewSize.height);

						Bitmap previewBitmap = Bitmap.createBitmap(colors, previewSize.width, previewSize.height,
								Bitmap.Config.RGB_565);
						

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
	
	
	
	
	
	
	/**
	 * Detaches the callback before stopping, so no frame is drawn after this, then clears
	 * encoding.
	 */
	private void stopVideoFrameGrabber(){
		if (videoFrameGrabber != null) {
			videoFrameGrabber.setFrameCallback(null);
			videoFrameGrabber.stop();
		}
		encoding = false;
		
	}
	
	/**
	 * Starts nothing while a time-lapse runs or without a plan. The fixed delay counts in seconds
	 * from the end of each tick: start 5 and interval 10 give a first tick at 5 s and then one
	 * about every 10 s.
	 */
	private void startShootingTimer() {

		if (isShooting || mTimeLabseVo == null)
			return;

		// image save options 2 and above fall back to image option 2
		if (I3Preference.getImageSave() >= 2) {
			// CSV export (option 2 and above) becomes option 1 for the time-lapse; the radio
			// button checked is in a freshly inflated layout that is never shown, so only the
			// preference changes.
			I3Preference.setImageSave(1);
			final View popup = LayoutInflater.from(this).inflate(R.layout.setting_02, null);
			RotateLayout layout = (RotateLayout) popup;
			RadioButton imageOption02Button = (RadioButton) layout.findViewById(R.id.image_option_02);
			imageOption02Button.setChecked(true);
		}
		
		currentShootingCount = 0;
		shootingTimeScheduleHandler = shootingTimeScheduler.scheduleWithFixedDelay(shootingTimeRunner, mTimeLabseVo.getStartTime(),
				mTimeLabseVo.getShootingInterval(), TimeUnit.SECONDS);

		isShooting = true;
	}

	public void stopShootingTimer() {

		
		if (shootingTimeScheduleHandler != null) {
			// cancel(true) interrupts a tick that is running.
			shootingTimeScheduleHandler.cancel(true);
		}
		currentShootingCount = 0;
		mTimeLabseVo = null;
		isShooting = false;
	}

	/**
	 * Stores the plan, then starts it; while a time-lapse already runs, the running ticks go on
	 * with the new plan's image count.
	 */
	public void startShootingShot(TimeLabseVo timeLabseVo) {

		this.mTimeLabseVo = timeLabseVo;

		startShootingTimer();
	}
	
	
	/**
	 * Clears both locks and shows the stored limits with one decimal; setText fires the watchers,
	 * which send them to the camera.
	 */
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
	
	/**
	 * Acts only while AGC is off. Unlocked ends move by the same step; if the gap then drops below
	 * 2 with one end locked, the moving end is pushed back: max locked at 35 and min dragged to 34
	 * gives 33. Both ends are then clamped and shown with one decimal, and setText fires the
	 * watchers that send them.
	 */
	private void setColorBarValue(float yAxisChange) {

		// the colour bar range can only be moved while AGC is off
		if (mI3Camera.isAGCOff()) {
			float min_value, max_value;
			String minText, maxText;
			
			// accept a comma as decimal separator
			String strMIN_Temp = mEditColorBarMin.getText().toString();
			String[] strMIN_Array  = strMIN_Temp.split(",");
			if(strMIN_Array.length >= 2){
				min_value = Float.parseFloat(strMIN_Array[0]+"."+strMIN_Array[1]);	
			}else{
				min_value = TokTools.getFloat(strMIN_Temp, 0);
			}
			
			String strMAX_Temp = mEditColorBarMax.getText().toString();
			String[] strMAX_Array  = strMAX_Temp.split(",");
			if(strMAX_Array.length >= 2){
				max_value = Float.parseFloat(strMAX_Array[0]+"."+strMAX_Array[1]);
			}else{
				max_value = TokTools.getFloat(strMAX_Temp, 0);
			}

			// A drag shifts both unlocked ends by the same amount: with 0.1 degrees per pixel, 20
			// pixels move the range by 2.0.
			float currentValue = yAxisChange * pixelPerTemperature;
			
			if (!isColorMinLock)
				min_value += currentValue;
			if (!isColorMaxLock)
				max_value += currentValue;

			// keep a range of at least 2 degrees on the unlocked side
			if (Math.abs(max_value - min_value) < 2.0) {
				if (isColorMaxLock) {
					min_value = (float) (max_value - 2.0);
				} else if (isColorMinLock) {
					max_value = (float) (min_value + 2.0);
				}
			}
			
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

			// Both values are stored; a locked end keeps its old value.
			I3Preference.setColorbarMinValue(min_value);
			I3Preference.setColorbarMaxValue(max_value);
			
			
		}
	}

	@Override
	public void setDefaultActionBar() {
	}

	// check for long press colorbar
	private void postCheckForLongClickColorBar(int delayOffset) {
		// The delay is the long-press timeout minus the offset, so the -1500 passed on press gives
		// timeout + 1500.
		mHasPerformedLongPress = false;
		if(mPendingCheckForLongPress==null) {
			mPendingCheckForLongPress = new CheckForLongPressColorBar();
		}
		mHandler.postDelayed(mPendingCheckForLongPress, ViewConfiguration.getLongPressTimeout() - delayOffset);
	}

	/**
	 * Does nothing when no check was ever created.
	 */
	private void removeLongPressCallbackColorBar() {
		final CheckForLongPressColorBar mPendingCheckForLongPress = this.mPendingCheckForLongPress;
		if (mPendingCheckForLongPress != null) {
			mHandler.removeCallbacks(mPendingCheckForLongPress);
		}
	}

	// performLongClickColorBar
	public boolean performLongClickColorBar() {
		// Toggles AGC as the image-processing checkbox does, then sets setLevelSpanFirst to the
		// new AGC-off state; turning AGC on also drops both locks.
		if(m_bOnClickedColorbar==true) {
			m_bOnClickedColorbar = false;
		} else {
			m_bOnClickedColorbar = true;
		}
		I3Preference.setImgProcess02(m_bOnClickedColorbar);
		mI3Camera.setIsAGCOff(!m_bOnClickedColorbar);

		colorbarAgc(m_bOnClickedColorbar);
		LevelSpanColorBarActivateOnOff(m_bOnClickedColorbar);
		//ColorBarOnOff
		mI3Camera.setLevelSpanFirst(!m_bOnClickedColorbar);
		if(mI3Camera.isAGCOff()==false) {
			lock_max.setVisibility(View.GONE);
			lock_min.setVisibility(View.GONE);
			isColorMaxLock = false;
			isColorMinLock = false;
		}
		return true;
	}

	/**
	 * Shows a toast on a single tap of the colour bar.
	 */
	private void performOneClickColorBar() {
		Log.d("CLICK","One Click OK");
		Toast.makeText(this,"ColorBar One Click OK!!",Toast.LENGTH_SHORT).show();
	}

	/**
	 * Binds a UDP socket on the camera's ServerPort with a 10 ms receive timeout, calls
	 * sendWifiData in a loop until the activity is destroyed, then closes the socket.
	 */
	public class UdpServer implements Runnable {
		public final static String ServerIP = "xxx.xxx.xxx.xxxx";
		public int ServerPort = 9999;
		@Override
		public void run() {
			try {
				mI3Camera.serverSocket = new DatagramSocket(mI3Camera.ServerPort);
			}
			catch (SocketException e1) {e1.printStackTrace(); return;}

			// setSoTimeout(10) bounds each receive on this socket to 10 ms; a timed-out receive
			// throws SocketTimeoutException, an IOException, which the loop below catches and then
			// continues until the screen is destroyed.
			try {mI3Camera.serverSocket.setSoTimeout(10);} catch (SocketException e1) {e1.printStackTrace();}
			for ( ; !isDestroyed(); )
			{
				try {
					mI3Camera.sendWifiData();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			mI3Camera.serverSocket.close();
		}
	}

	/*******************************
	 * photo history
	 */
	private void startHistoryActivity(boolean isDestroyAndKill) {
		// Opens the history screen; isDestroyAndKill is true when the camera was not connected at
		// start-up, and logo is 1 when recognizedCode1 is 14.
		final Intent intent = new Intent(this, LocalPhotoActivity.class);
		intent.putExtra("isDestroyAndKill", isDestroyAndKill);
		if( mI3Camera.recognizedCode1 == 14) {
			intent.putExtra("logo" , 1);
		} else {
			intent.putExtra("logo" , 0);
		}
		startActivity(intent);
	}

	/**
	 * Runs on the main thread, so capture() and the view updates below happen on the UI thread
	 * even when the message was sent from another thread.
	 */
	private class MainHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case CLEAR_SCREEN_DELAY:
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					break;
				case UPDATE_RECORD_TIME:
					updateRecordingTime();
					break;
				case ENABLE_SHUTTER_BUTTON:
					mShutterButton.setEnabled(true);
					mShutterButtonTemp.setEnabled(true);
					break;
				case CAPTURE_I3IMAGE:
					// Follows a shot, either from the shutter with save option 0 or after the
					// picture manager finishes.
					capture();
					break;
				case THUMBNAIL_ON:
					review_thumbnail.setVisibility(View.VISIBLE);
					break;
				case THUMBNAIL_OFF:
					review_thumbnail.setVisibility(View.GONE);
					break;
				case START_RECORDTIME: // media recording started
					   // Selects the record button and starts the clock once MediaRecord has
					   // started both recorders.
					   btn_12.setSelected(true);
					   startRecordingTime();
					break;
				case STOP_RECORDTIME: // media recording stopped
					   stopRecordingTime();
					   btn_12.setSelected(false);
					break;
				default:
					break;

			}
		}
	}

	private final class ShutterCallback implements Camera.ShutterCallback  {
		@Override
		public void onShutter() {
			logger.d("ShutterCallback Clear Focus State");
			// Clears the picture manager's focus state when the shutter fires.
			imagePictureManager.clearFocusState();
		}
	}

	public double celsiusTofahrenheit(double _celsius) {
		// 37 °C gives 98.6 °F.
		return (((9d / 5d) * _celsius) + 32d);
	}

	public double fahrenheitTocelsius(double _fahrenheit) {
		// 98.6 °F gives 37.0 °C.
		return ((_fahrenheit - 32) / 1.8d);
	}

	private double convCelsiusToFaherenheit(double _celsius) {
		// Same formula as celsiusTofahrenheit.
		return ((_celsius * 9.0d / 5.0d ) + 32.0d);
	}

	private float convFaherenheitToCelsius(float _faherenheit) {
		// Float version used before limits go to the camera: 98.6 gives 37.0.
		return ((_faherenheit - 32.0f) * 5.0f / 9.0f );
	}

	/**
	 * Device 1 clamps to -30..398; other devices clamp recognition number 2 to -30..148 and the
	 * rest to -30..248, so 260 on a default device gives 248. Each ceiling sits 2 below the
	 * matching maximum's.
	 */
	private double getColorBarMinLimitedValue(double _min, short _recogNum, int device_num) {
		double min = _min;
		switch(device_num)
		{
			case 1: {
				if(min<MIN_TEMPERATURE) min = MIN_TEMPERATURE;
				else if(min>398.0) min=398.0;
				break;
			}

			default: {
				if(_recogNum==2) {
					if(min<MIN_TEMPERATURE) min = MIN_TEMPERATURE;
					else if(min>148.0) min=148.0;
				} else {
					if(min<MIN_TEMPERATURE) min = MIN_TEMPERATURE;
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
	 * any other to [-28, 250]. Both bounds sit 2 above the minimum's.
	 */
	public double getColorBarMaxLimitedValue(double _max, short _recogNum, int device_num) {
		double max = _max;
		switch(device_num)
		{
			case 1: {
				if (max<-28) max = -28;
				else if(max>MAX_M1_TEMPERATURE) max=MAX_M1_TEMPERATURE;
				break;
			}
			default: {
				if(_recogNum==2) {
					if(max<-28) max = -28;
					else if(max>MAX_BASIC_TEMPERATURE) max=MAX_BASIC_TEMPERATURE;
				} else {
					if(max<-28) max = -28;
					else if(max>MAX_PRO_TEMPERATURE) max=MAX_PRO_TEMPERATURE;
				}
				break;
			}
		}
		return max;
	}

	/**
	 * Keeps the last valid reading of one provider.
	 */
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
			// Readings at (0, 0) are dropped above; any other one is copied in and marks the
			// listener valid.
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
			// Null until a reading arrives and after the provider is disabled or out of service.
			return mValid ? mLastLocation : null;
		}

		@Override
		public void onProviderEnabled(String provider) {
		}
	}

	/**
	 * Routes the recording manager's callbacks to the picture manager and the frame grabber: the
	 * grabber starts and stops with the preview, and the end of a phone recording also stops the
	 * thermal one.
	 */
	private class CameraVideoRecordingHandler implements VideoRecordingHandler {

		@Override
		public boolean onPrepareRecording() {
			// Recomputes the sizes before each recording; returns false.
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
			// The grabber is restarted on each preview start with the current phone camera.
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
 	* loading usb flash Thread
 	*/
	public class LoadFlashThread extends AsyncTask<Void, Void, Void> {
		/**
		 * Context for the completion toast shown after the camera's flash data reloads in the
		 * background.
		 */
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
			Toast.makeText(context, "Complete", Toast.LENGTH_SHORT).show();
		}

	}


	/**
	 * 
	 * @category screen off and on
	 */
	private class MyBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Eject clears the storage state and stops phone recording; mount rechecks storage and the
		 * thumbnail; scanner finish rechecks storage.
		 */
		@Override

		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
				Log.d("intent", "ACTION_MEDIA_EJECT");
				updateAndShowStorageHint(false);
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

		/**
		 * On the UI thread, before the background loop: the recorder is made at a quarter of the
		 * preview area, so 1920 × 1080 records 480 × 270.
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			m_FFmpegWidth = layout_camera_preview.getWidth() / 4;
			m_FFmpegHeight = layout_camera_preview.getHeight() / 4;
			mFFmpegRecorderManager = new FFmpegRecorderManager(getContext(), m_FFmpegWidth, m_FFmpegHeight,
					ffmpegRecordListener, mI3Camera);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The recorder starts before the camera; START_RECORDTIME selects btn_12 and starts
			// the clock. The loop then captures the view as often as it can until the camera stops
			// recording.
			mFFmpegRecorderManager.startRecording();
			mI3Camera.startRecording();
			mHandler.sendEmptyMessageDelayed(START_RECORDTIME, 10);
			while (mI3Camera.isRecording() && mI3Camera.VideoThreadRun) {
				Bitmap bitmap = getCaptureI3CameraView(m_FFmpegWidth, m_FFmpegHeight);
				if (mFFmpegRecorderManager != null) {
					mFFmpegRecorderManager.onPreviewFrame(bitmap, 4);
				}
			}
			// STOP_RECORDTIME resets the clock and button, then both recorders are stopped.
			mHandler.sendEmptyMessageDelayed(STOP_RECORDTIME, 10);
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
