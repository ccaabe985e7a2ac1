package com.tellaren.i3cam;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.tellaren.i3cam.activity.BaseFragmentActivity;
import com.tellaren.i3cam.camera.ShutterButton;
import com.tellaren.i3cam.camera.setting.CameraSettingPopup;
import com.tellaren.i3cam.camera.ui.RotateImageView;
import com.tellaren.i3cam.camera.ui.RotateLayout;
import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.preference.I3Preference;
import com.tellaren.i3cam.usb.I3Camera;
import java.util.regex.Pattern;

/**
 * Hosts the camera settings popups, the temperature-unit switch and the colour-bar field styling.
 * It listens for clicks, shutter events and radio-group changes.
 */
public class MainActivity extends BaseFragmentActivity implements
        View.OnClickListener,
        ShutterButton.OnShutterButtonListener,
        RadioGroup.OnCheckedChangeListener{
    private static final TokLog logger = new TokLog(MainActivity.class);
    private RotateImageView watermark;
    private RotateImageView mRIVcolorbar;
    private TextView mEditColorBarMin;
    private TextView mEditColorBarMax;
    private TextView mEditDistance;
    private TextView mEditTempOffset;
    private I3Camera mI3Camera;
    private int mOrientationCompensation = 0;
    PopupWindow.OnDismissListener onDismissListener;
    private boolean m_flashCheck;
    private int WRITE_REQUEST_CODE;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A request code of 1 with any result other than RESULT_OK returns here. It never reaches
        // the write-folder branch below.
        switch (requestCode) {
            //capture result
            case 1:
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
        // This runs after the switch, so it also applies when the request code matched a case
        // above and did not return.
        if (requestCode == WRITE_REQUEST_CODE && resultCode == RESULT_OK) {
            Uri treeUri = data.getData();
            // The folder chosen by the user is passed to the camera for writing temperature data.
            mI3Camera.WriteTemperatureFunc(treeUri);
        }
    }

    /**
     * Builds the resolution popup. The stored resolution index 0..3 maps to
     * resolution_01..resolution_04.
     */
    private CameraSettingPopup showMenu01(View anchorView, int xPos, int yPos) {
        getLayoutInflater();
        RotateLayout menu = (RotateLayout) LayoutInflater.from(this).inflate(R.layout.setting_01, null);

        RadioGroup mResolution = (RadioGroup) menu.findViewById(R.id.rg_resolution);

        RadioButton mResolution_01 = (RadioButton) menu.findViewById(R.id.resolution_01);
        RadioButton mResolution_02 = (RadioButton) menu.findViewById(R.id.resolution_02);
        RadioButton mResolution_03 = (RadioButton) menu.findViewById(R.id.resolution_03);
        RadioButton mResolution_04 = (RadioButton) menu.findViewById(R.id.resolution_04);

        // The stored resolution is checked before the listener is attached at the end. Opening the
        // popup therefore does not restart recording. An index outside 0..3 leaves no button
        // checked.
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

        // Attached only after the popup is shown, so only a user choice reaches initVideoSize and
        // restartRecording.
        mResolution.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // An id that matches no case keeps index 0.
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
                // The changed flag is set before initVideoSize, so the size is recomputed before
                // recording restarts with it.
                I3Preference.setResolutionChanged(true);

                initVideoSize();
                restartRecording();
            }
        });

       return setting01PopUp;
    }

    /**
     * Builds the second settings popup. Each listener writes the preference and, where it has a
     * live effect, applies it to the camera or view right away.
     */
    private CameraSettingPopup showMenu02(View anchorView, int xPos, int yPos) {
        getLayoutInflater();
        RotateLayout menu = (RotateLayout) LayoutInflater.from(this).inflate(R.layout.setting_02, null);

        RadioGroup mVideoOption = (RadioGroup) menu.findViewById(R.id.rg_image_option);
        RadioGroup mVideoSaveOption = (RadioGroup) menu.findViewById(R.id.rg_video_option);
        RadioGroup mTemperatureOption = (RadioGroup) menu.findViewById(R.id.rg_temperature_option);
        RadioGroup mDistanceOption = (RadioGroup) menu.findViewById(R.id.rg_distance_option);
        RadioGroup mAspectRatio = (RadioGroup) menu.findViewById(R.id.rg_aspect_option);
        RadioGroup mMirrorView = (RadioGroup) menu.findViewById(R.id.rg_mirror_view);
        RadioGroup mFlipView = (RadioGroup) menu.findViewById(R.id.rg_flip_view);
        RadioGroup mAmbientCorrection = (RadioGroup) menu.findViewById(R.id.rg_ambient_correction);
        RadioGroup mDateTimeView = (RadioGroup) menu.findViewById(R.id.rg_watermark);
        RadioGroup mFlash = (RadioGroup) menu.findViewById(R.id.rg_flash);

        // Here the listeners are attached before the stored values are checked further down.
        // Checking a button on open can run its listener and write the same value back.
        mVideoOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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
                // temperature_option_01 stores unit_fc and marks the camera as not Celsius.
                // temperature_option_02 stores unit_em and marks it Celsius.
                switch (checkedId) {
                    case R.id.temperature_option_01: {
                        // Values are converted only when the camera's current unit differs from
                        // the one chosen. Choosing the current unit again leaves the fields
                        // unchanged instead of converting twice.
                        if(mI3Camera.getIsCelsius() == true){
                            // The colour-bar limits are converted only while AGC is off. The
                            // distance and offset fields are converted on every unit change.
                            if(mI3Camera.getisAGCOff() == true){
                                String str_colorBarMin  = mEditColorBarMin.getText().toString();
                                // The pattern accepts only digits and dots. Empty text, negative
                                // values and text with a sign are left as they are. Results are
                                // written with two decimals, e.g. 98.6 becomes "98.60".
                                if(Pattern.matches("^[.0-9]+$", str_colorBarMin) == true){
                                    mEditColorBarMin.setText(String.format("%.2f",celsiusTofahrenheit(Double.parseDouble(str_colorBarMin))));
                                    logger.e("colorbar min : " + mEditColorBarMin.getText());
                                }
                                String str_colorBarMax  = mEditColorBarMax.getText().toString();
                                if(Pattern.matches("^[.0-9]+$", str_colorBarMax) == true){
                                    mEditColorBarMax.setText(String.format("%.2f",celsiusTofahrenheit(Double.parseDouble(str_colorBarMax))));
                                    logger.e("colorbar max : " + mEditColorBarMax.getText());
                                }
                            }
                            String str_Distance   = mEditDistance.getText().toString();
                            if(Pattern.matches("^[.0-9]+$", str_Distance) == true){
                                mEditDistance.setText(String.format("%.2f",celsiusTofahrenheit(Double.parseDouble(str_Distance))));
                            }
                            String str_tempOffset = mEditTempOffset.getText().toString();
                            if(Pattern.matches("^[.0-9]+$", str_tempOffset) == true){
                                mEditTempOffset.setText(String.format("%.2f",celsiusTofahrenheit(Double.parseDouble(str_tempOffset))));
                            }
                        }
                        I3Preference.setTemperatureUnit(getString(R.string.unit_fc));
                        // The camera's unit flag is flipped before colorbarAgc and
                        // setColorBarValue, so both run with the new unit.
                        mI3Camera.setIsCelsius(false);
                        colorbarAgc(m_bOnClickedColorbar);
                        setColorBarValue(0f);
                        break;
                    }
                    case R.id.temperature_option_02 : {
                        if(mI3Camera.getIsCelsius() == false){
                            if(mI3Camera.getisAGCOff() == true){
                                String str_colorBarMin  = mEditColorBarMin.getText().toString();
                                if(Pattern.matches("^[.0-9]+$", str_colorBarMin) == true){
                                    mEditColorBarMin.setText(String.format("%.2f",fahrenheitTocelsius(Double.parseDouble(str_colorBarMin))));
                                }
                                String str_colorBarMax  = mEditColorBarMax.getText().toString();
                                if(Pattern.matches("^[.0-9]+$", str_colorBarMax) == true){
                                    mEditColorBarMax.setText(String.format("%.2f",fahrenheitTocelsius(Double.parseDouble(str_colorBarMax))));
                                }
                            }
                            String str_Distance   = mEditDistance.getText().toString();
                            if(Pattern.matches("^[.0-9]+$", str_Distance) == true){
                                mEditDistance.setText(String.format("%.2f",fahrenheitTocelsius(Double.parseDouble(str_Distance))));
                            }
                            String str_tempOffset = mEditTempOffset.getText().toString();
                            if(Pattern.matches("^[.0-9]+$", str_tempOffset) == true){
                                mEditTempOffset.setText(String.format("%.2f",fahrenheitTocelsius(Double.parseDouble(str_tempOffset))));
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

        if (I3Preference.isImageSave() == 0) {
            mImageOption_01.setChecked(true);
        } else if (I3Preference.isImageSave() == 1) {
            mImageOption_02.setChecked(true);
        } else if (I3Preference.isImageSave() == 2) {
            mImageOption_03.setChecked(true);
        }

        RadioButton mVideoOption_01 = (RadioButton) menu.findViewById(R.id.video_option_01);
        RadioButton mVideoOption_02 = (RadioButton) menu.findViewById(R.id.video_option_02);

        if(I3Preference.isThermalVideoOnly()){
            mVideoOption_01.setChecked(true);
        }else{
            mVideoOption_02.setChecked(true);
        }

        RadioButton mTemperatureEmValue = (RadioButton) menu.findViewById(R.id.temperature_option_01);
        RadioButton mTemperatureDiValue = (RadioButton) menu.findViewById(R.id.temperature_option_02);

        // Any stored unit other than unit_fc, including none, checks temperature_option_02.
        if (getString(R.string.unit_fc).equals(I3Preference.getTemperatureUnit())) {
            mTemperatureEmValue.setChecked(true);
        } else {
            mTemperatureDiValue.setChecked(true);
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
                        // The preference and the camera field are both set, so the live view and
                        // the next start agree.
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
                        // The on choice is stored as true only when recognizedCode1 > 1 and
                        // recognizedCode2 and recognizedCode3 are both > 0. Otherwise false is
                        // stored.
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

        // Opening the popup checks this button from the stored value. Because the listener is
        // already attached, the recognized-code condition can be checked again at that point.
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
                        // GONE removes the watermark from layout rather than just hiding it.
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
                    // Each choice sets exactly one of the three flash preferences to true and
                    // clears the other two.
                    case R.id.rg_flash_on: {
                        I3Preference.setFlashOn(true);
                        I3Preference.setFlashOff(false);
                        I3Preference.setFlashAuto(false);
                        setFlashOn();
                        // On and off reset m_flashCheck to false. Auto leaves it as it was.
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
                        setFlashAuto();
                        break;
                    }
                }
            }
        });

        RadioButton mRgFlashOn = (RadioButton) menu.findViewById(R.id.rg_flash_on);
        RadioButton mRgFlashOff = (RadioButton) menu.findViewById(R.id.rg_flash_off);
        RadioButton mRgFlashAuto = (RadioButton) menu.findViewById(R.id.rg_flash_auto);
        // Stored flags are read in the order off, auto, on. If none is set, no flash button is
        // checked.
        if(I3Preference.isFlashOff()){
            mRgFlashOff.setChecked(true);
        } else if(I3Preference.isFlashAutoOn()) {
            mRgFlashAuto.setChecked(true);
        } else if(I3Preference.isFlashOn()){
            mRgFlashOn.setChecked(true);
        }

        // The popup is shown with the current orientation compensation, and the menu selector is
        // moved to the same y position.
        CameraSettingPopup setting02PopUp = new CameraSettingPopup(this, menu, mOrientationCompensation);
        setting02PopUp.setOnDismissListener(onDismissListener);
        setting02PopUp.show(anchorView, xPos, yPos);
        setMenuSelectorPosition(yPos);
        return setting02PopUp;
    }

    /**
     * Passed to colorbarAgc whenever the temperature unit changes.
     */
    public boolean m_bOnClickedColorbar;

    /**
     * Converts the colour-bar limit fields to the unit the camera reports now. The camera's unit
     * flag must already hold the new unit. Nothing changes while AGC is on.
     */
    public void changeTemperatureUnit(){

        if(mI3Camera.getIsCelsius() == true){// Change F -> C
            if(mI3Camera.getisAGCOff() == true){
                String str_colorBarMin  = mEditColorBarMin.getText().toString();
                // Empty text is treated as "0", so an empty field becomes the converted value of
                // zero. Unlike the popup, there is no pattern check here. Negative values are
                // converted, and text that is not a number makes parseDouble throw
                // NumberFormatException.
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
            if(mI3Camera.getisAGCOff() == true){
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
     * true gives both colour-bar limit fields a gray background, false a white one. Only the
     * background changes.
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
     * true shows both limit fields and the colour bar image. false sets all three to GONE, so they
     * take no layout space.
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

}
