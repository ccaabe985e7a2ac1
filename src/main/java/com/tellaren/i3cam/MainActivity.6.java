package com.tellaren.i3cam;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.tellaren.i3cam.activity.BaseFragmentActivity;
import com.tellaren.i3cam.camera.ShutterButton;
import com.tellaren.i3cam.camera.setting.CameraSettingPopup;
import com.tellaren.i3cam.camera.ui.I3ImageView;
import com.tellaren.i3cam.camera.ui.I3OverlayView;
import com.tellaren.i3cam.camera.ui.RotateImageView;
import com.tellaren.i3cam.camera.ui.RotateLayout;
import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.preference.I3Preference;
import com.tellaren.i3cam.usb.I3Camera;
import com.mivolia.androidrecording.video.AdaptiveSurfaceView;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * This activity arranges the camera surface and the image/drawing views into the screen modes. It
 * also holds the colour-bar level-span and AGC settings from the settings popup.
 */
public class MainActivity extends BaseFragmentActivity implements
        View.OnClickListener, ShutterButton.OnShutterButtonListener,
        RadioGroup.OnCheckedChangeListener  {

    private static final TokLog logger = new TokLog(MainActivity.class);

    private int mOrientationCompensation = 0;

    private I3Camera mI3Camera;

    private RelativeLayout layout_camera_preview;
    private LinearLayout layout_camera_seekbar;

    private RelativeLayout layout_drawing_view;

    private RelativeLayout layout_colormap;
    private RotateImageView mRIVcolorbar;
    private RotateImageView mRIVcolorbar2;


    private boolean m_bIsEditColorBar =  false;
    private TextView mEditColorBarMin;
    private TextView mEditColorBarMin2;
    private TextView mEditColorBarMax;
    private TextView mEditColorBarMax2;
    public boolean m_bOnClickedColorbar;

    private float mColorBarMin;
    private float mColorBarMax;

    private boolean m_bIsLevelSpanGuiOn;
    private boolean m_bIsNewAgc;

    private I3ImageView mI3ImageView;
    /**
     * In floating mode, this picks which view becomes the small movable window. True makes the
     * camera surface small; false makes the image view small.
     */
    private boolean m_bIsFloatingVisible;
    private boolean m_flashCheck;
    private AdaptiveSurfaceView mSurfaceView;
    PopupWindow.OnDismissListener onDismissListener;
    /**
     * 0 is the image view, 11 is 50/50, 12 is twin, 13 is overlay, 14 is floating and 15 is
     * adjust. initMixMode treats 11..15 as needing teardown.
     */
    private int currentScreenMode;
    private boolean isColorMinLock;
    private boolean isColorMaxLock;
    private I3OverlayView mI3OverlayView;
    private ImageView image_preview;
    private RotateImageView watermark;
    private RotateImageView lock_min;
    private RotateImageView lock_max;


    private CameraSettingPopup showMenu03(View anchor, int xPos, int yPos) {


        getLayoutInflater();
        RotateLayout _popupLayout = (RotateLayout) LayoutInflater.from(this).inflate(R.layout.setting_03, null);

        final CheckBox imgProcess02 = (CheckBox) _popupLayout.findViewById(R.id.image_process_02);
        imgProcess02.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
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
                // When the box is checked, AGC is not off, so both lock icons are hidden and both
                // locks are cleared.
                if (!mI3Camera.getisAGCOff()) {

                    lock_max.setVisibility(View.GONE);
                    lock_min.setVisibility(View.GONE);


                    isColorMaxLock = false;
                    isColorMinLock = false;

                }

            }
        });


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

        CameraSettingPopup _popup02 = new CameraSettingPopup(this, _popupLayout, mOrientationCompensation);
        _popup02.setOnDismissListener(onDismissListener);
        // The popup opens 200 px below yPos, while the menu selector uses the unshifted yPos.
        _popup02.show(anchor, xPos, yPos + 200);
        setMenuSelectorPosition(yPos);

        return _popup02;
    }

    /**
     * This reads the user's min and max only while colour-bar editing is on. Otherwise it changes
     * nothing.
     */
    private void colorbarAgc(boolean _isCheck) {

        if (m_bIsEditColorBar) {

            String strColorMin = mEditColorBarMin.getText().toString();
            // A comma is taken as the decimal mark, so "12,5" becomes "12.5" and parses to 12.5.
            // Only the first two pieces are kept, so "1,2,3" becomes "1.2".
            String[] strSplitColorMin = strColorMin.split(",");

            if(strSplitColorMin.length >= 2){
                strColorMin = strSplitColorMin[0] +"."+ strSplitColorMin[1];
            }

            // An empty field counts as 0, not as the fallback value.
            if (strColorMin.equals(""))
                strColorMin = "0";

            if(Pattern.matches("^[.0-9]+$", strColorMin)){

                mColorBarMin = Float.parseFloat(strColorMin);
            } else if(Pattern.matches("^[,0-9]+$", strColorMin)) {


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

            if(Pattern.matches("^[.0-9]+$", strColorMax)){
                mColorBarMax = Float.parseFloat(strColorMax);
            }else if(Pattern.matches("^[,0-9]+$", strColorMax)) {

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

            if (mI3Camera.getIsCelsius()) {
                mI3Camera.setLevelSpanUserMin(mColorBarMin);
                mI3Camera.setLevelSpanUserMax(mColorBarMax);
            } else {
                mI3Camera.setLevelSpanUserMin(convFaherenheitToCelsius(mColorBarMin));
                mI3Camera.setLevelSpanUserMax(convFaherenheitToCelsius(mColorBarMax));
            }
        }
    }

    private void mix_twin() {

        // The sizes come from the laid-out preview, so they are 0 before the first layout pass.
        // For example, a preview 1080 wide gives two halves of 540.
        int width = layout_camera_preview.getWidth();
        int height = layout_camera_preview.getHeight();

        mSurfaceView.getLayoutParams().width = width / 2;
        mSurfaceView.getLayoutParams().height = height;
        mSurfaceView.requestLayout();


        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)
                layout_drawing_view.getLayoutParams();
        // The drawing view is anchored right of view id 1 and to the parent's right edge, so it
        // fills the right half.
        lp.addRule(RelativeLayout.RIGHT_OF, 1);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
        lp.width = width / 2;
        lp.height = height;
        layout_drawing_view.setLayoutParams(lp);
        layout_drawing_view.requestLayout();

        currentScreenMode = 12;
        setCameraToFront(false);
    }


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

        currentScreenMode = 11;
        setCameraToFront(false);

    }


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
        // The drawing view collapses to 0x0 and the overlay view, cleared first, shows in its
        // place.
        lp.width = 0;
        lp.height = 0;
        lp.leftMargin = 0;
        lp.topMargin = 0;



        mI3OverlayView.setVisibility(View.VISIBLE);
        mI3OverlayView.clear(true);

        currentScreenMode = 13;
        setCameraToFront(false);



    }

    private void mix_floating() {

        // The camera is brought forward before either sub-layout runs. The infrared variant then
        // raises the drawing view again.
        setCameraToFront(true);

        if(m_bIsFloatingVisible == true) {
            mix_floating_visible();

        } else {
            mix_floating_infrared();

        }

        currentScreenMode = 14;

    }

    private void mix_floating_visible(){

        int width = layout_camera_preview.getWidth();
        int height = layout_camera_preview.getHeight();

        RelativeLayout.LayoutParams surfaceview_lp = (RelativeLayout.LayoutParams)
                mSurfaceView.getLayoutParams();
        surfaceview_lp.width = 400;
        surfaceview_lp.height = 300;
        // The 400x300 window is inset 100 px from the bottom-right corner. For example, a
        // 1080x1920 preview gives a left margin of 580 and a top margin of 1520.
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
        i3imageview_lp.width = 400;
        i3imageview_lp.height = 300;
        i3imageview_lp.leftMargin = width - i3imageview_lp.width - 100;
        i3imageview_lp.topMargin = height - i3imageview_lp.height - 100;
        mI3ImageView.setLayoutParams(i3imageview_lp);
        mI3ImageView.requestLayout();
        mI3ImageView.setClickable(true);
        mI3ImageView.setFocusable(true);
        mI3ImageView.setFocusableInTouchMode(true);
        // The drawing view is raised within the preview, then the image view within it, so the
        // small infrared window is drawn above the full-size camera surface.
        layout_camera_preview.bringChildToFront(layout_drawing_view);
        layout_drawing_view.bringChildToFront(mI3ImageView);

        mI3ImageView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                return onTouchHandleMove(v, event);
            }
        });
    }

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

        currentScreenMode = 15;

        SeekBar seekBar = (SeekBar)findViewById(R.id.seek_bar);

        // This is 0 when zoom is unsupported, which leaves the seek bar with a single position.
        final int maxZoom = getMaxZoom();
        seekBar.setMax(maxZoom);

        // The saved zoom is restored before the listener is attached, so restoring it does not
        // call setZoom or write the preference again.
        int zoomPref = I3Preference.getZoomValue();
        seekBar.setProgress(zoomPref);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress outside 0..maxZoom is ignored, so setZoom only ever sees a valid index.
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
     * The preference is saved only after setParameters succeeds. The method returns true with
     * nothing applied when zoom is unsupported, and false on any exception.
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

    private int getMaxZoom() {
        Camera.Parameters params = getCamera().getParameters();

        if (params != null && params.isZoomSupported()) {
            return params.getMaxZoom();
        }

        return 0;
    }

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
     * Returns true when a mix mode (11..15) was active and has been torn down. Returns false when
     * there was nothing to undo.
     */
    private boolean initMixMode() {

        // Screen modes 11 to 15 are the mixed camera modes
        if (currentScreenMode >= 11 &&
                currentScreenMode <= 15) {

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

            // This clears the drag listener that floating mode installs on the surface.
            mSurfaceView.setOnTouchListener(null);

            setCameraToFront(false);

            hideCameraView();
            layout_camera_seekbar.setVisibility(View.GONE);
            return true;

        }

        return false;

    }

    private void initImageView() {

        setCameraToFront(false);

        int width = layout_camera_preview.getWidth();
        int height = layout_camera_preview.getHeight();

        RelativeLayout.LayoutParams sflp = (RelativeLayout.LayoutParams)
                mSurfaceView.getLayoutParams();
        // The surface is parked at 1x1 at -1,-1 rather than hidden, so it keeps its place in the
        // layout but covers no visible pixel.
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

        currentScreenMode = 0;
        mSurfaceView.setOnTouchListener(null);

    }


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
     * bringChildToFront puts the last call on top. Both branches leave the colour map and then the
     * watermark topmost. They differ only in whether the camera surface sits above the drawing
     * view (isFront) or below it.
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




}
