package com.tellaren.i3cam;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.tellaren.i3cam.activity.BaseFragmentActivity;
import com.tellaren.i3cam.camera.ShutterButton;
import com.tellaren.i3cam.camera.setting.CameraSettingPopup;
import com.tellaren.i3cam.camera.ui.ColorMapView;
import com.tellaren.i3cam.camera.ui.Rotatable;
import com.tellaren.i3cam.camera.ui.RotateImageView;
import com.tellaren.i3cam.camera.ui.RotateLayout;
import com.tellaren.i3cam.core.widget.seekbar.RangeSeekBar;
import com.tellaren.i3cam.preference.I3Preference;
import com.tellaren.i3cam.usb.I3Camera;
import com.mivolia.androidrecording.camera.Util;
import com.mivolia.androidrecording.camera.gallery.ImageManager;
import com.mivolia.androidrecording.video.ImagePictureManager;
import com.mivolia.androidrecording.video.VideoRecordingManager;
import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Main camera screen. It wires the setting menus, the shutter and record buttons, USB camera
 * start-up, and orientation updates for rotatable views.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, ShutterButton.OnShutterButtonListener, RadioGroup.OnCheckedChangeListener {

    private int mOrientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    private int mOrientationCompensation = 0;

    private Handler mHandler = new MainHandler();
    private Handler handler;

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

    private RotateImageView btn_11;
    private RotateImageView btn_12;
    private RotateImageView btn_13;

    private RotateImageView review_thumbnail;
    private RotateImageView watermark;

    private RotateImageView lock_min;
    private RotateImageView lock_max;

    private RotateLayout mRecordingTimeRect;

    private ShutterButton mShutterButtonTemp;
    private RotateImageView mRecordButtonTemp;

    AlertDialog dialog;
    public boolean m_bOnAbout;

    private ShutterButton mShutterButton;
    private LinearLayout layout_about;

    private RotateLayout layout_em;
    private RotateLayout layout_dst;
    private RotateLayout layout_text_min;
    private RotateLayout layout_text_max;
    private RotateLayout layout_color_map;

    private ColorMapView colorMapView;

    private GlobalApplication.OrientationChangeListener mOrientationChangeListener;

    private boolean isUserLeaveHint;

    //application variables
    private I3Camera mI3Camera;

    private boolean mPausing;

    private Runnable runnable, runnableDestroy;

    private TimerTask mTask;
    private Timer mTimer;
    private TimerTask mTaskPopupForKepco;
    private Timer mTimerPopupForKepco;

    private ImageView mImagepopupforKepco;


    private CameraSettingPopup mCameraSettingPopup;

    private RangeSeekBar rangeSeekBar;

    private boolean m_bIsLevelSpanGuiOn;
    private boolean m_bIsMultiOffsetOn;
    private boolean m_bIsNewAgc;

    AlertDialog.Builder takePicturBuilder;
    AlertDialog takePictureDialog;

    AlertDialog.Builder possibleResolutionBuilder;
    AlertDialog possibleResolutionDialog;

    private TextView mEditEmissivity;
    private TextView mEditTempOffset;
    private TextView mEditDistance;
    private TextView mEditDistanceMode;

    private int mStorageStatus;
    private VideoRecordingManager recordingManager;
    private ImagePictureManager imagePictureManager;

    private boolean isPossibleResolutionChange;
    private boolean isColorMinLock;
    private boolean isColorMaxLock;

    public void onClickAbout(View v) {
        layout_about.setVisibility(View.VISIBLE);
        m_bOnAbout = true;
    }

    public void onClickAboutBack(View v) {
        layout_about.setVisibility(View.GONE);
        m_bOnAbout = false;
    }

    public void InitTakePictureMessage(){
        takePicturBuilder = new AlertDialog.Builder(this);
        takePicturBuilder.setMessage("Don't move the cellphone until this message is dismissed.");
        takePictureDialog = takePicturBuilder.create();
        // The window exists only after create(), so the 500x100 pixel size is set here and not on
        // the builder.
        WindowManager.LayoutParams params = takePictureDialog.getWindow().getAttributes();
        params.width = 500;
        params.height = 100;
        takePictureDialog.getWindow().setAttributes(params);
    }

    public void InitPossibleResolutioinMessage(){
        possibleResolutionBuilder = new AlertDialog.Builder(this);
        possibleResolutionBuilder.setMessage("You can't change resolution until saving temperature is finished.");
        possibleResolutionDialog = possibleResolutionBuilder.create();
        WindowManager.LayoutParams params = possibleResolutionDialog.getWindow().getAttributes();
        params.width = 500;
        params.height = 100;
        possibleResolutionDialog.getWindow().setAttributes(params);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permission, int[] grantResults){
        // Request code 0 is the storage permission. An empty result, as on a cancelled request,
        // counts as denied.
        switch (requestCode){
            case 0 :
                if(!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)){
                    Toast.makeText(this, "Read Storage Deny", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    private void onChangeMinMaxLockMode() {

        // Locks only change while AGC is off. If one lock is already shown and the other has just
        // been set, the shown one is cleared, so at most one lock stays visible.
        if(mI3Camera.getisAGCOff() == true)
        {
            if(lock_min.getVisibility() == View.VISIBLE && isColorMaxLock) isColorMinLock = false;
            else if(lock_max.getVisibility() == View.VISIBLE && isColorMinLock) isColorMaxLock = false;

            lock_min.setVisibility(isColorMinLock ? View.VISIBLE : View.GONE);
            lock_max.setVisibility(isColorMaxLock ? View.VISIBLE : View.GONE);
       }
    }

    private void setLevelSpan() {
        mI3Camera.getisAGCOff();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        initialize(intent);
    }

    private void initialize(Intent intent) {
        String action = intent.getAction();
        // Only a USB-attached intent reconnects the camera; other or null actions are ignored.
        if(action == null) {
            return;
        }

        if(UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
            initI3Camera();
        }
    }


    public static int roundOrientation(int orientation) {
        // Snaps to the nearest multiple of 90 and wraps 360 to 0. For example, 44 gives 89/90*90 =
        // 0, 46 gives 91/90*90 = 90, and 330 gives 375/90*90 = 360, which % 360 makes 0. It
        // expects 0..359, so callers must filter out ORIENTATION_UNKNOWN first.
        return ((orientation + 45) / 90 * 90) % 360;
    }

    private void setOrientationIndicator(int degree) {
        // Orientation updates are ignored between onPause and onResume.
        if(mPausing) {
            return;
        }

        // Some of these views may be absent, so null entries are skipped below. colorMapView is
        // not checked and must exist.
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

    private void setInitialOrientation() {
        GlobalApplication ga = (GlobalApplication)getApplicationContext();
        int orientation = ga.getLastKnownOrientation();

        if(orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }

        mOrientation = roundOrientation(orientation);
        int orientationCompensation = mOrientation
                + Util.getDisplayRotation(this);

        // mOrientationCompensation starts at 0, so a computed 0 never triggers an update here. The
        // sum is not reduced mod 360, so 270 + 90 passes 360 on.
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

    public void I3Process(){
        initSurfaceView();
        initVideoOption();
        initI3Camera();
        hideCameraView();
        applySettings();

        I3Preference.setImgProcess02(true);
        mI3Camera.setIsAGCOff(false);
        I3Preference.setImgProcess03(false);

        if(mI3Camera != null) {
            mI3Camera.setColorMap(I3Preference.getColormap());
            mEditDistance.setText(I3Preference.getAlarmTemp());
            mEditEmissivity.setText(I3Preference.getEmissivity());
            mEditTempOffset.setText(I3Preference.getTempOffset());
        }

        m_bIsLevelSpanGuiOn = I3Preference.isOnLevelSpanUI();
        m_bIsMultiOffsetOn = I3Preference.isOnMultiOffset();

        LevelSpanColorBarGUIOnOff(m_bIsLevelSpanGuiOn);         //Level/Span
        LevelSpanColorBarActivateOnOff(true);

        mI3Camera.setMirror(I3Preference.isMirrorView());
        mI3Camera.setFlip(I3Preference.isFlipView());

        mI3Camera.m_bIsFullAspect = I3Preference.isAspectRatio();

        m_bIsNewAgc = I3Preference.isOnNewAgc();            //NEWAGC
        mI3Camera.m_Ehancement = m_bIsNewAgc;

        mEditDistanceMode.setVisibility(View.VISIBLE);
        // Only the two known unit strings or an empty value set the unit. An empty value is stored
        // as Celsius. Any other value leaves the camera unit and label unchanged.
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

        // The pattern requires at least one digit or dot, so empty text and negative values fall
        // back to 35.0.
        if(Pattern.matches("^[.0-9]+$", distance)){
            mI3Camera.setAlarmReferenceTemp(Double.parseDouble(distance));
        } else {
            mI3Camera.setAlarmReferenceTemp(35.0);
        }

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

        // Timer runs this on its own thread, so the work is posted to the UI thread because it
        // touches views and the camera. It reads mTaskPopupForKepco, which is assigned only after
        // this is scheduled. That works because the task fires 2000 ms later, so the assignment
        // must stay ahead of that delay.
        mTask = new TimerTask() {
            @Override
            public void run() {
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

                        // Code 14 forces color map 11, swaps the watermark, and shows the popup
                        // image for 2000 ms until mTaskPopupForKepco hides it.
                        if (mI3Camera.recognizedCode1 == 14) {
                            I3Preference.setColormap(11);
                            mI3Camera.setColorMap(11);
                            setColorMapName(((TextView)findViewById(R.id.text_color_map_12)).getText().toString());

                            watermark.setImageResource(R.drawable.kepco_logo1);

                            mImagepopupforKepco.setVisibility(View.VISIBLE);
                            mImagepopupforKepco.bringToFront();
                            mTimerPopupForKepco = new Timer();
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
        // Paired with the deregistration in onPause.
        ga.registerOrientationChangeListener(mOrientationChangeListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume so the flag covers only the latest leave.
        isUserLeaveHint = false;
        mPausing = false;

        setInitialOrientation();

        keepScreenOnAwhile();

        mStorageStatus = getStorageStatus(true);

        // The storage hint is posted 200 ms later instead of being shown during onResume.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showStorageHint();
            }
        }, 200);

        if(imagePictureManager != null)
            imagePictureManager.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(mHandler == null)
            mHandler = new Handler();

        // Restarts the preview that onPause stopped.
        if(mI3Camera != null){
            mI3Camera.startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The preview is stopped only while USB is connected. onRestart starts it again.
        if(mI3Camera != null && mI3Camera.m_bIsUSBConnect) {
            mI3Camera.stopPreview();
        }

        if(recordingManager != null){
            stopRecording();
        }

        mPausing = true;

        hideSettingPopup();

        GlobalApplication ga = (GlobalApplication)getApplicationContext();
        // Undoes the registration made in I3Process.
        ga.deregisterOrientationChangeListener(mOrientationChangeListener);

        if(imagePictureManager != null)
            imagePictureManager.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {

        switch(keyCode) {
            // Volume-up is the shutter in onKeyDown, so its key-up is also consumed here rather
            // than passed on.
            case KeyEvent.KEYCODE_VOLUME_UP: {
                return true;
            }
            default: {
                return super.onKeyUp(keyCode, event);
            }
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event){
        switch(keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                onShutterButtonClick(mShutterButton);
                return true;
            }

            // Back does not finish the activity; it brings the home screen forward and leaves this
            // one alive. For a non-ACTION_DOWN event, control falls through to the next case.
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
            // For a non-ACTION_DOWN event, control falls through to the default handler.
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
     * Any touch or key restarts the keep-screen-on window.
     */
    public void onUserInteraction() {
        super.onUserInteraction();
        keepScreenOnAwhile();
    }

    private void resetScreenOn() {
        // message 4: keep-screen-on timeout
        mHandler.removeMessages(4);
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
     * Removing any pending message 4 first keeps a single timeout queued, so each call restarts
     * the full 120000 ms window.
     */
    private void keepScreenOnAwhile() {
        // message 4: keep-screen-on timeout, cleared after two minutes
        mHandler.removeMessages(4);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mHandler.sendEmptyMessageDelayed(4, 120000L);
    }

    private static ImageManager.DataLocation dataLocation() {
        return ImageManager.DataLocation.EXTERNAL;
    }

    /**
     * Measuring with UNSPECIFIED gives natural sizes even before layout. x places the popup past
     * the width of v plus the selector. y is the vertical centre of v plus the menu top padding.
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
        // While resolution change is not allowed, tapping layer_01 shows the warning and does
        // nothing else. Any other click dismisses a visible warning before it is handled.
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
                SerialConnection2();
                break;
            }

            case R.id.review_thumbnail:{
                startHistoryActivity(false);
                break;
            }

            // Toggles recording. A new recording always starts MediaRecord on the thread pool. The
            // visible-light recording and hiding of the temperature shutter run only when
            // thermal-only video is off.
            case R.id.btn_12:
            {
                if(mI3Camera == null) {
                    return;
                }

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

            // Delegates to btn_12 so both buttons share one toggle path.
            case R.id.record_button_temp: {
                btn_12.callOnClick();
            }
        }
    }

    /**
     * Queries an attached USB serial device at 19200 baud, 8 data bits, 1 stop bit, no parity, and
     * shows the reply. Only the first driver and its port 0 are used. With no drivers it returns
     * quietly.
     */
    private void SerialConnection2(){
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
        }
        try {
            port.setParameters(19200, 8, 1, UsbSerialPort.PARITY_NONE);
            // "ATCD" followed by LF CR
            byte[] src = {0x41, 0x54, 0x43, 0x44, 0x0A, 0x0D};
            byte[] dest = new byte[512];
            char[] temp = new char[512];
            char[] humid = new char[512];
            port.write(src, src.length);
            // Gives the device time to answer before reading up to 512 bytes.
            mI3Camera.delay(10);
            port.read(dest, 512);
            // Reply bytes 4..8 go into temp[4..8] and bytes 10..14 into humid[0..4]. All other
            // slots stay '\0', and String.valueOf keeps all 512 chars.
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
        }
    }
}
