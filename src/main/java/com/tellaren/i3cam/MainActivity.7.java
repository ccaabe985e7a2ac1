package com.tellaren.i3cam;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.tellaren.i3cam.activity.BaseFragmentActivity;
import com.tellaren.i3cam.camera.ShutterButton;
import com.tellaren.i3cam.camera.setting.CameraSettingPopup;
import com.tellaren.i3cam.camera.ui.ColorMapView;
import com.tellaren.i3cam.camera.ui.DrawingView;
import com.tellaren.i3cam.camera.ui.RotateImageView;
import com.tellaren.i3cam.camera.ui.RotateLayout;
import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.preference.I3Preference;
import com.tellaren.i3cam.usb.I3Camera;
import com.valberen.recorder.FFmpegRecorderManager;
import com.mivolia.androidrecording.camera.FocusRectangle;
import com.mivolia.androidrecording.util.CameraConfUtils;
import com.mivolia.androidrecording.video.AdaptiveSurfaceView;
import com.mivolia.androidrecording.video.CameraHelper;
import com.mivolia.androidrecording.video.ImagePictureManager;
import com.mivolia.androidrecording.video.VideoRecordingManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener, ShutterButton.OnShutterButtonListener,RadioGroup.OnCheckedChangeListener
{
    private static final TokLog logger = new TokLog(MainActivity.class);

    private RelativeLayout layout_camera_preview;
    private RotateImageView review_thumbnail;
    private AdaptiveSurfaceView mSurfaceView;
    private VideoRecordingManager recordingManager;
    private ImagePictureManager imagePictureManager;
    private VVideoRecordingHandler recordingHandler;
    private ShutterButton mShutterButton;
    private SoundPool soundPool;
    private int mOrientationCompensation = 0;//orientation 변화

    private ImageView btn_close;
    private RotateLayout layout_dst;
    private RotateLayout layout_em;
    private RotateLayout layout_tempOffset;
    private LinearLayout layout_control_temp;
    private RelativeLayout layout_colormap;
    private RelativeLayout control_bar;
    private DrawingView drawing_view;

    private TextView mEditEmissivity;
    private TextView mEditDebugging;
    private TextView mEditDistance;
    private TextView mEditDistanceMode;
    private RotateImageView mRIVcolorbar;
    private TextView mEditColorBarMax;
    private TextView mEditColorBarMin;
    private RotateImageView mRIVcolorbar2;
    private TextView mEditColorBarMax2;
    private TextView mEditColorBarMin2;
    private LinearLayout layer_selector_btn_menu_left;
    private RelativeLayout layer_selector_btn_menu_right;

    private ImageView menu_selector;

    private ColorMapView colorMapView;

    private I3Camera mI3Camera;

    private FFmpegRecorderManager mFFmpegRecorderManager;

    private View.OnClickListener mixOnClickListener;
    private View.OnClickListener tempClickListener;
    PopupWindow.OnDismissListener onDismissListener;
    private int currentScreenMode;

    private BroadcastReceiver mReceiver;
    private boolean CheckmScreenReceiver;
    BroadcastReceiver mScreenReceiver;

    private int minWidth;
    private int maxWidth;
    private int minHeight;
    private int maxHeight;

    //--------------------------------------------------------------------------------------------------------------
    private CameraSettingPopup mCameraSettingPopup;

    //--------------------------------------------------------------------------------------------------------------
    private CameraSettingPopup showMenu04(View view, int x, int y)
    {
        getLayoutInflater();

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

        // The selector marker is moved to the y coordinate the popup was shown at.
        setMenuSelectorPosition(y);

        return popup;
    }

    private CameraSettingPopup showMenu05(View view, int x, int y)
    {
        getLayoutInflater();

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

        // The selector marker is moved to the y coordinate the popup was shown at.
        setMenuSelectorPosition(y);

        return popup;
    }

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
        // Returns absolute screen coordinates, not coordinates relative to the parent.
        view.getLocationOnScreen(location);
        return location[0];
    }

    private int getViewYPos(View view)
    {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location[1];
    }

    private void setDrawingMode(int nMode)
    {
        // Any open settings popup is closed before the mode changes.
        hideSettingPopup();


        mRIVcolorbar.setVisibility(View.VISIBLE);
        mEditColorBarMin.setVisibility(View.VISIBLE);
        mEditColorBarMax.setVisibility(View.VISIBLE);
        // Changing the colour bar mode puts Max and Min back into the locked state.
        onChangeMinMaxLockMode(); // Color Bar Mode 설정 변화시 Max, Min Lock 상태로 변화함.

        // Mode 0 clears and hides the drawing overlay. Modes 6 to 8 open their own panels below,
        // and modes 1 to 5 map onto drawing view modes 7, 8, 1, 3 and 5.
        if ( nMode == 0 ) {
            drawing_view.setCurrentMode(0);
            drawing_view.setVisibility(View.GONE);
        } else if ( nMode == 6 ||
                nMode == 7 ||
                nMode == 8 ) {

        } else {
            drawing_view.setVisibility(View.VISIBLE);
            hideControlBar();

            switch (nMode) {
                case 1:
                {
                    drawing_view.setCurrentMode(7);
                    break;
                }
                case 2:
                {
                    drawing_view.setCurrentMode(8);
                    break;
                }
                case 3:
                {
                    drawing_view.setCurrentMode(1);
                    break;
                }
                case 4:
                {
                    drawing_view.setCurrentMode(3);
                    break;
                }
                case 5:
                {
                    drawing_view.setCurrentMode(5);
                    break;
                }
            }
        }


        if ( nMode == 6 ) {
            layout_em.setVisibility(View.VISIBLE);
            mEditEmissivity.setText(I3Preference.getEmissivity());
            hideControlBar();

        } else if ( nMode == 7 ) {
            layout_dst.setVisibility(View.VISIBLE);
            drawing_view.setVisibility(View.VISIBLE);
            hideControlBar();

            // Alarm mode starts from a cleared overlay in drawing mode 9 and turns the camera's
            // alarm temperature on; showControlBar turns it off again.
            drawing_view.reset();
            drawing_view.setCurrentMode(9);
            mI3Camera.setAlarmTemperature(true);

            mEditDistanceMode.setText(I3Preference.getTemperatureUnit());
            mEditDistance.setText(I3Preference.getAlarmTemp());
        } else if ( nMode == 8 ) {
            layout_tempOffset.setVisibility(View.VISIBLE);
            hideControlBar();
        }

        // Stored last, so showControlBar can tell drawing modes below 11 from mix modes at 11 and
        // above.
        this.currentScreenMode = nMode;

    }

    // Sends "ATCD" to the first USB serial device and returns the two four-character fields of its reply.
    private String SerialConnection() {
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
            }

            try {
                port.setParameters(19200, 8, 1, UsbSerialPort.PARITY_NONE);

                // These six bytes are written whole; the write length below must stay in step with
                // the array length.
                byte[] data = {0x41, 0x54, 0x43, 0x44, 0x0A, 0x0D};
                byte[] rec_msg = new byte[512];

                char first[] = new char[512];
                char second[] = new char[512];

                port.write(data, 6);
                // Gives the device time to answer before the single read; the reply is taken from
                // this one read only.
                mI3Camera.delay(10);
                // The read takes up to 512 bytes, which is why the receive buffer is sized 512.
                port.read(rec_msg, 512);


                // The reply layout is fixed: the first field sits at offsets 5 to 8 and the second
                // at 10 to 13, with offset 9 skipped.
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

                // The result has the form "_" + four chars + "_" + four chars, so a reply
                // "xxxxxABCD?EFGH" gives "_ABCD_EFGH".
                return String.format("_%c%c%c%c_%c%c%c%c", first[0], first[1], first[2], first[3], second[0], second[1], second[2], second[3]);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        // With no USB serial device the result is the short form "_0_0", while an I/O failure
        // after opening returns null, so callers must handle both.
        return String.format("_0_0");
    }

    private void showColorMapView() {
        control_bar.setVisibility(View.GONE);
        colorMapView.setVisibility(View.VISIBLE);

        // The view is shown in every case, but the camera enters colour map mode only when a
        // palette bitmap is returned for the current orientation.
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

    private void hideControlBar() {
        layer_selector_btn_menu_left.setVisibility(View.GONE);
        layer_selector_btn_menu_right.setVisibility(View.GONE);
        btn_close.setVisibility(View.VISIBLE);
        layout_control_temp.setVisibility(View.VISIBLE);
        mShutterButton.setVisibility(View.GONE);
        LevelSpanColorBarGUIOnOff(m_bIsLevelSpanGuiOn);
    }

    private void showControlBar() {
        layer_selector_btn_menu_left.setVisibility(View.VISIBLE);
        layer_selector_btn_menu_right.setVisibility(View.VISIBLE);
        btn_close.setVisibility(View.GONE);
        setFlashOff();
        // For drawing modes, every panel is closed and the alarm is turned off; setDrawingMode(0)
        // then resets currentScreenMode to 0.
        if (currentScreenMode < 11) {
            layout_dst.setVisibility(View.GONE);
            mI3Camera.setAlarmTemperature(false);
            layout_em.setVisibility(View.GONE);
            layout_tempOffset.setVisibility(View.GONE);
            layout_colormap.setVisibility(View.VISIBLE);

            drawing_view.clear();
            setDrawingMode(0);
        } else if (currentScreenMode >= 11) {
            this.initMixMode();
            initImageView();
        }
        layout_control_temp.setVisibility(View.GONE);
        mShutterButton.setVisibility(View.VISIBLE);
        // The level and span colour bar state is applied again, because the control bar change can
        // alter what is visible.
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

    private void hideCameraView() {
        // The preview is shrunk to 1x1 at margin -1 instead of being set to GONE. The right and
        // bottom alignment rules are cleared so these margins take effect.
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

    private void applySettings() {

        setColorMapName(I3Preference.getColorMap(getContext()));
    }

    private TextView mRecordingTimeView;
    private void startRecordingTime() {
        // Clear the recording time view before the first update.
        readVideoPreferences();

        // The start time is taken after the preferences are read. uptimeMillis does not advance
        // while the device is in deep sleep.
        mRecordingStartTime = SystemClock.uptimeMillis();
        mRecordingTimeView.setText("");
        mRecordingTimeView.setVisibility(View.VISIBLE);
        updateRecordingTime();
    }

    private void stopRecordingTime() {
        mRecordingTimeView.setVisibility(View.GONE);
    }

    private long mRecordingStartTime;

    private FocusRectangle mFocusRectangle;

    private Timer mTimer;
    private TimerTask mTask;

    private boolean isUserLeaveHint;

    private boolean m_bIsLevelSpanGuiOn;

    // Writes the version line, the camera start time and the current time to the log file.
    public void WriteLog() {
        String path = GetFilePath("/i3cam", "log", ".txt");
        try {
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path), "MS949"));
            // ReadLog only parses a file whose first line is exactly "ver : 1", so this format
            // string and the check there must change together.
            writer.write(String.format("ver : %d\n", 1));

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            // Ensures the start line always holds a parseable date, even if the camera never set a
            // start time.
            if (mI3Camera.date_start == null) {
                mI3Camera.date_start = new Date();
            }
            writer.write(dateFormat.format(mI3Camera.date_start));
            writer.write(String.format("\n"));
            // The third line is the time of writing, which ReadLog treats as the end of the
            // previous run.
            writer.write(dateFormat.format(new Date()));
            writer.close();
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
        String path = GetFilePath("/i3cam", "log", ".txt");
        try {
            // The charset must match the one used by WriteLog.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "MS949"));
            String version = reader.readLine();
            if (version != null) {
                if (version.equals("ver : 1")) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    String startLine = reader.readLine();
                    String endLine = reader.readLine();

                    // A missing line falls back to a fixed old date, so parsing still succeeds and
                    // the elapsed time comes out very large.
                    Date endDate = dateFormat.parse(endLine == null ? "1990-01-01 01:01:01" : endLine);
                    Date now = new Date(System.currentTimeMillis());
                    // Elapsed seconds since the last run ended; for example, end 10:00:00 and now
                    // 10:05:00 give 300.
                    mI3Camera.m_iLogElapsedTime = (int) ((now.getTime() - endDate.getTime()) / 1000L);

                    Date startDate = dateFormat.parse(startLine == null ? "1990-01-01 01:01:01" : startLine);
                    // Length of the previous run in seconds; for example, start 09:00:00 and end
                    // 10:00:00 give 3600.
                    mI3Camera.m_iLogUsingTime = (int) ((endDate.getTime() - startDate.getTime()) / 1000L);

                    mEditDebugging.setText(String.format("Time : %d", mI3Camera.m_iLogElapsedTime));
                } else {
                    while (reader.readLine() != null) {
                    }
                }
            }
            reader.close();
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

    @Override
    protected void onDestroy() {
        // The preview is stopped and the log written only while a USB camera is connected, so the
        // end time reflects a real session.
        if (mI3Camera != null && mI3Camera.m_bIsUSBConnect) {
            mI3Camera.stopPreview();
            this.WriteLog();
        }

        Log.d("intent", "onDestroy");
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

        // The screen receiver is unregistered only when the flag records that it was registered,
        // which avoids unregistering a receiver that was never added.
        if (mScreenReceiver != null && CheckmScreenReceiver)
            unregisterReceiver(mScreenReceiver);


        stopShootingTimer();
        // The camera is torn down only when the user has not left through the home key.
        if (mI3Camera != null && !isUserLeaveHint) {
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
        // The superclass call comes last, after every resource owned here has been released.
        super.onDestroy();
    }

    private Camera.Size videoSize = null;
    private Camera.Size previewSize = null;
    private void initVideoSize() {
        Camera camera = recordingManager.getCameraManager().getCamera();
        camera.getParameters();
        I3Preference.getResolutionValue();

        // The default is a quarter of the preview layout's size, so it is only meaningful after
        // that layout has been measured.
        videoSize = camera.new Size(layout_camera_preview.getWidth() / 4, layout_camera_preview.getHeight() / 4);
        List<Camera.Size> supportedVideoSizes = CameraHelper.getCameraSupportedVideoSizes(recordingManager.getCameraManager().getCamera());
        if(supportedVideoSizes != null){
            Camera.Size defaultVideoSize = supportedVideoSizes.get(0);
            // The target is the first supported video size; the closest supported match, when
            // found, replaces the quarter-size default.
            Camera.Size newSize = CameraConfUtils.getOptimalPreviewSize(supportedVideoSizes, defaultVideoSize.width, defaultVideoSize.height);
            if (newSize != null) {
                logger.e(String.format("New VideoSize--> x : %d , y : %d", newSize.width, newSize.height));
                videoSize = newSize;
            }
        }

        // The preview size uses the same Size object as the video size.
        previewSize = videoSize;
        if (previewSize != null) {
            logger.e(previewSize.width + ", " + previewSize.height);
        }
    }


    private void record() {
        // stopRecording returning false is taken to mean nothing was recording, so a single call
        // either stops or starts a recording.
        if(!recordingManager.stopRecording()){
            startRecording();
        }
    }

    private void startRecording() {
        recordingManager.startRecording();
    }

    public Camera getCamera() {
        return recordingManager.getCameraManager().getCamera();
    }
    private void initVideoOption() {

        recordingHandler = new VVideoRecordingHandler();

        recordingManager = new VideoRecordingManager(getContext(), mSurfaceView, review_thumbnail, recordingHandler);

        // Both managers depend on mSurfaceView and mFocusRectangle, so those must be set before
        // this method runs.
        imagePictureManager = new ImagePictureManager(MainActivity.this, getContext(), recordingManager, mFocusRectangle, imagePictureListener);
    }

    private ImagePictureManager.ImagePictureListener imagePictureListener;

    private int mTouchSlop;
    private void initSurfaceView() {
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

        mSurfaceView = (AdaptiveSurfaceView) findViewById(R.id.camera_preview);

        ViewTreeObserver vto = mSurfaceView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Take the size limits from the parent once it is laid out, then stop listening.
                RelativeLayout parentLayout= (RelativeLayout)mSurfaceView.getParent();
                // The surface view is bounded between 100 px and the parent's current size.
                minWidth = 100;
                maxWidth = parentLayout.getWidth();
                minHeight = 100;
                maxHeight = parentLayout.getHeight();
                // The listener is removed after the first layout, so later changes to the parent's
                // size do not update these limits.
                removeOnGlobalLayoutListener(mSurfaceView, this);
            }
        });
    }
}
