/*
 * Persists the camera app's settings in the default Android SharedPreferences through static typed
 * getters and setters, each bound to one key constant. Each accessor goes through a small set of
 * generic get/put helpers, and those resolve the preferences from GlobalApplication's context on
 * every call. Every write commits synchronously before returning. The stored resolution index
 * selects rows from three parallel tables: output size, a window on a 384x288 frame, and a window
 * on a 240x180 frame. A terminate flag is also held here, but only in a static field and never in
 * preferences.
 */
package com.tellaren.i3cam.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tellaren.i3cam.GlobalApplication;
import com.tellaren.i3cam.R;
import com.tellaren.i3cam.common.TokLog;

public class I3Preference {
    private static final TokLog logger = new TokLog(I3Preference.class);

    /**
     * Held only in memory: it is never written to preferences, so it starts as false whenever the
     * class is loaded in a new process.
     */
    private static boolean isTerminate = false;

    public static void setTerminate(boolean _isTerminate) {
        isTerminate = _isTerminate;
    }

    public static boolean getTerminate() {
        return isTerminate;
    }

    /**
     * The string values, not the constant names, are the stored keys. For example,
     * PREF_RESOLUTION_CHANGE stores under "PREF_RESOLUTION_PREF" and PREF_COLOR_MAP_INDEX under
     * "PREF_COLORMAP". Renaming a constant keeps saved data, but changing its string makes
     * existing values unreadable and the getters fall back to their defaults.
     */
    public static final String PREF_INSTALLED = "PREF_INSTALLED";
    public static final String PREF_COLOR_MAP = "PREF_COLOR_MAP";
    public static final String PREF_RESOLUTION = "PREF_RESOLUTION";
    public static final String PREF_RESOLUTION_CHANGE = "PREF_RESOLUTION_PREF";
    public static final String PREF_MIX_ADJUST = "PREF_MIX_ADJUST";
    public static final String PREF_SPEED = "PREF_SPEED";
    public static final String PREF_IMAGE_SAVE = "PREF_IMAGE_SAVE";
    public static final String PREF_THERMAL_IMAGE_ONLY = "PREF_THERMAL_IMAGE_ONLY";
    public static final String PREF_THERMAL_VIDEO_ONLY = "PREF_THERMAL_VIDEO_ONLY";
    public static final String PREF_DISTANCE_UNIT = "PREF_DISTANCE_UNIT";
    public static final String PREF_PREV_RESOLUTION = "PREF_PREV_RESOLUTION";
    public static final String PREF_MIRROR_VIEW = "PREF_MIRROR_VIEW";
    public static final String PREF_FLIP_VIEW = "PREF_FLIP_VIEW";
    public static final String PREF_AMBIENT_TEMPERATURE_CORRECTION = "PREF_AMBIENT_TEMPERATURE_CORRECTION";
    public static final String PREF_ALARM_TEMPERATURE = "PREF_ALARM_TEMPERATURE";
    public static final String PREF_TEMPERATURE_UNIT = "PREF_TEMPERATURE_UNIT";
    public static final String PREF_COUNTRY_TEMPERATURE_POINT = "PREF_COUNTRY_TEMPERATURE_POINT";
    public static final String PREF_ASPECT_RATIO = "PREF_ASPECT_RATIO";
    public static final String PREF_WATERMARK_ON = "PREF_WATERMARK_ON";
    public static final String PREF_FLASH_ON = "PREF_FLASH_ON";
    public static final String PREF_FLASHAUTO_ON = "PREF_FLASHAUTO_ON";
    public static final String PREF_FLASH_OFF = "PREF_FLASH_OFF";
    public static final String PREF_SHOOTING_COUNT = "PREF_SHOOTING_COUNT";
    public static final String PREF_SHOOTING_INTERVAL = "PREF_SHOOTING_INTERVAL";
    public static final String PREF_SHOOTING_TIME = "PREF_SHOOTING_TIME";
    public static final String PREF_TEMPERATURE_CALIBRATION = "PREF_TEMPERATURE_CALIBRATION";
    public static final String PREF_VERSION_CODE = "PREF_VERSION_CODE";
    public static final String PREF_VERSION_NAME = "PREF_VERSION_NAME";
    public static final String PREF_COLORBAR_MIN_ISLOCK = "PREF_COLORBAR_MIN_ISLOCK";
    public static final String PREF_COLORBAR_MAX_ISLOCK = "PREF_COLORBAR_MAX_ISLOCK";
    public static final String PREF_COLORBAR_MAX_VALUE = "PREF_COLORBAR_MAX_VALUE";
    public static final String PREF_COLORBAR_MIN_VALUE = "PREF_COLORBAR_MIN_VALUE";
    public static final String PREF_LEVELSPANUI = "PREF_LEVELSPANUI";
    public static final String PREF_MULTIOFFSET = "PREF_MULTIOFFSET";
    public static final String PREF_AGCUI = "PREF_AGCUI";
    public static final String PREF_NEWAGC = "PREF_NEWAGC";
    public static final String PREF_COLOR_MAP_INDEX = "PREF_COLORMAP";
    public static final String PREF_DENOISE = "PREF_DENOISE";
    public static final String PREF_EDGE = "PREF_EDGE";
    public static final String PREF_IMG_PROCESS_01 = "PREF_IMG_PROCESS_01";
    public static final String PREF_IMG_PROCESS_02 = "PREF_IMG_PROCESS_02";
    public static final String PREF_IMG_PROCESS_03 = "PREF_IMG_PROCESS_03";
    public static final String PREF_IMG_PROCESS_04 = "PREF_IMG_PROCESS_04";
    public static final String PREF_IMG_PROCESS_06 = "PREF_IMG_PROCESS_06";
    public static final String PREF_SCREEN_OFF = "PREF_SCREEN_OFF";

    /**
     * Although these look like default values, the code uses them only as key names. setAlarmTemp,
     * for instance, stores under the key "35". Their getters pass no default, so they return an
     * empty string until something is saved.
     */
    public static final String PREF_ALARM = "35";
    public static final String PREF_EMISSIVITY = "100";
    public static final String PREF_TEMP_OFFSET = "0";

    /**
     * Zero selects row 0 of each resolution table, the full 384x288 frame.
     */
    private static final int DEFAULT_SPEED = 0;
    private static final int DEFAULT_RESOLUTION = 0;

    /**
     * Indexed by the stored resolution, which getResolution returns. Each row is {width, height},
     * and valid indexes are 0 to 3. Each row matches the size of the same row in
     * RESOLUTION_WINDOWS.
     */
    public static final int[][] RESOLUTION_MAP = {{384, 288}, {272, 204}, {192, 144}, {136, 102}};

    /**
     * Each row is {left, top, right, bottom} on a 384x288 frame, centred. For example, row 1 gives
     * 328-56 = 272 wide and 246-42 = 204 high, matching RESOLUTION_MAP row 1. Its centre is 56+136
     * = 192, which is half of 384.
     */
    public static final int[][] RESOLUTION_WINDOWS = {
                                    {0, 0, 384, 288},
                                    {56, 42, 328, 246},
                                    {96, 72, 288, 216},
                                    {124, 93, 260, 195}};

    /**
     * Each row uses the same fractions as RESOLUTION_WINDOWS, scaled to a 240x180 frame. For example,
     * row 1 spans 205-35 = 170 by 154-27 = 127, about 272/384 of the width.
     */
    public static final int[][] RESOLUTION_WINDOWS_MVGA_PLUS = {
            {0, 0, 240, 180},
            {35, 27, 205, 154},
            {60, 45, 180, 135},
            {77, 58, 162, 122}};

    /**
     * Defaults to 0 when unset. This int is separate from the string colour map that getColorMap
     * reads.
     */
    public static int getColorMapIndex() {
        return getSharedIntData(PREF_COLOR_MAP_INDEX, 0);
    }

    public static void setColorMapIndex(int _value) {
        putSharedIntData(PREF_COLOR_MAP_INDEX, _value);
    }
    /**
     * The AGC, level/span and multi-offset flags all default to true when never saved, so a fresh
     * install starts with them on.
     */
    public static boolean isOnAGCUI() {
        return getSharedBooleanData(PREF_AGCUI, true);
    }
    public static void setOnAGCUI(boolean _value) {
        putSharedBooleanData(PREF_AGCUI, _value);
    }
    public static boolean isOnLevelSpanUI() {
        return getSharedBooleanData(PREF_LEVELSPANUI, true);
    }
    public static boolean isOnMultiOffset() {
        return getSharedBooleanData(PREF_MULTIOFFSET, true);
    }
    public static void setOnLevelSpanUI(boolean _value) {
        putSharedBooleanData(PREF_LEVELSPANUI, _value);
    }
    public static void setOnMultiOffset(boolean _value) {
        putSharedBooleanData(PREF_MULTIOFFSET, _value);
    }
    public static void setOnDenoise(boolean _value) {
        putSharedBooleanData(PREF_DENOISE, _value);
    }
    public static void setOnNewAgc(boolean _value) {
        putSharedBooleanData(PREF_NEWAGC, _value);
    }
    public static boolean isOnNewAgc() {
        return getSharedBooleanData(PREF_NEWAGC, true);
    }
    public static void setOnEdge(boolean _value) {
        putSharedBooleanData(PREF_EDGE, _value);
    }
    /**
     * Each image-processing flag has its own key and defaults to false. No flag's value affects
     * another.
     */
    public static boolean isImgProcess01() {
        return getSharedBooleanData(PREF_IMG_PROCESS_01, false);
    }
    public static void setImgProcess01(boolean value) {
        putSharedBooleanData(PREF_IMG_PROCESS_01, value);
    }
    public static boolean isImgProcess02() {
        return getSharedBooleanData(PREF_IMG_PROCESS_02, false);
    }
    public static boolean isImgProcess06() {
        return getSharedBooleanData(PREF_IMG_PROCESS_06, false);
    }
    public static void setImgProcess02(boolean value) {
        putSharedBooleanData(PREF_IMG_PROCESS_02, value);
    }
    public static void setImgProcess06(boolean value) {
        putSharedBooleanData(PREF_IMG_PROCESS_06, value);
    }
    public static boolean isImgProcess03() {
        return getSharedBooleanData(PREF_IMG_PROCESS_03, false);
    }
    public static void setImgProcess03(boolean value) {
        putSharedBooleanData(PREF_IMG_PROCESS_03, value);
    }
    public static boolean isImgProcess04() {
        return getSharedBooleanData(PREF_IMG_PROCESS_04, false);
    }
    public static void setImgProcess04(boolean value) {
        putSharedBooleanData(PREF_IMG_PROCESS_04, value);
    }

    /**
     * Calibration and aspect ratio default to true, while mirror, flip and ambient correction
     * default to false.
     */
    public static boolean isTemperatureCalibration() {
        return getSharedBooleanData(PREF_TEMPERATURE_CALIBRATION, true);
    }

    public static boolean isAspectRatio() {
        return getSharedBooleanData(PREF_ASPECT_RATIO, true);
    }

    /**
     * Returns false until setInstalled(true) has been committed once. The key then survives
     * restarts.
     */
    public static boolean isInstalled() {
        return getSharedBooleanData(PREF_INSTALLED, false);
    }

    public static void setInstalled(boolean _value) {
        putSharedBooleanData(PREF_INSTALLED, _value);
    }

    public static void setTemperatureCalibration(boolean _value) {
        putSharedBooleanData(PREF_TEMPERATURE_CALIBRATION, _value);
    }
    public static void setAspectRatio(boolean _value) {
        putSharedBooleanData(PREF_ASPECT_RATIO, _value);
    }

    public static boolean isMirrorView() {
        return getSharedBooleanData(PREF_MIRROR_VIEW, false);
    }

    public static void setMirrorView(boolean _value) {
        putSharedBooleanData(PREF_MIRROR_VIEW, _value);
    }

    public static boolean isFlipView() {
        return getSharedBooleanData(PREF_FLIP_VIEW, false);
    }

    public static void setFlipView(boolean _value) {
        putSharedBooleanData(PREF_FLIP_VIEW, _value);
    }

    public static boolean isAmbientCorrection() {
        return getSharedBooleanData(PREF_AMBIENT_TEMPERATURE_CORRECTION, false);
    }

    public static void setAmbientCorrection(boolean _value) {
        putSharedBooleanData(PREF_AMBIENT_TEMPERATURE_CORRECTION, _value);
    }

    /**
     * Stored as a string under the key "35". This is unrelated to the float that
     * setAlarmTemperature stores under PREF_ALARM_TEMPERATURE. The two alarm settings are read and
     * written independently.
     */
    public static void setAlarmTemp(String _value) {
        putSharedData(PREF_ALARM, _value);
    }

    /**
     * The string is stored as given, with no parsing or range check. getEmissivity returns it
     * unchanged, or an empty string if it was never set.
     */
    public static void setEmissivity(String _value) {
        putSharedData(PREF_EMISSIVITY, _value);
    }

    public static void setTempOffset(String _value) {
        putSharedData(PREF_TEMP_OFFSET, _value);
    }

    public static String getAlarmTemp() {
        return getSharedData(PREF_ALARM);
    }

    public static String getEmissivity() {
        return getSharedData(PREF_EMISSIVITY);
    }

    public static String getTempOffset() {
        return getSharedData(PREF_TEMP_OFFSET);
    }

    /**
     * Returns 0 when unset.
     */
    public static int getImageSave() {
        return getSharedIntData(PREF_IMAGE_SAVE, 0);
    }

    public static void setImageSave(int value) {
        putSharedIntData(PREF_IMAGE_SAVE, value);
    }

    /**
     * The thermal video-only flag defaults to true.
     */
    public static boolean isThermalVideoOnly() {
        return getSharedBooleanData(PREF_THERMAL_VIDEO_ONLY, true);
    }

    public static void setThermalVideoOnly(boolean value) {
        putSharedBooleanData(PREF_THERMAL_VIDEO_ONLY, value);
    }

    public static boolean isCountryTemperaturePoint() {
        return getSharedBooleanData(PREF_COUNTRY_TEMPERATURE_POINT, true);
    }

    public static void setCountryTemperaturePoint(boolean value) {
        putSharedBooleanData(PREF_COUNTRY_TEMPERATURE_POINT, value);
    }

    /**
     * Each flash key is an independent boolean, and all three default to true. Setting one does
     * not clear the others, so nothing here keeps them mutually exclusive.
     */
    public static boolean isWatermarkOn() {
        return getSharedBooleanData(PREF_WATERMARK_ON, true);
    }

    public static boolean isFlashOn() {
        return getSharedBooleanData(PREF_FLASH_ON, true);
    }

    public static boolean isFlashOff() {
        return getSharedBooleanData(PREF_FLASH_OFF, true);
    }

    public static boolean isFlashAutoOn() {
        return getSharedBooleanData(PREF_FLASHAUTO_ON, true);
    }

    public static void setWatermarkOn(boolean value) {
        putSharedBooleanData(PREF_WATERMARK_ON, value);
    }

    public static void setFlashOn(boolean value) {
        putSharedBooleanData(PREF_FLASH_ON, value);
    }

    public static void setFlashOff(boolean value) {
        putSharedBooleanData(PREF_FLASH_OFF, value);
    }

    public static void setFlashAuto(boolean value) {
        putSharedBooleanData(PREF_FLASHAUTO_ON, value);
    }

    /**
     * Stored as a float and widened to double on read, with 35 as the default. Because
     * setAlarmTemperature narrows to float, a saved 36.6 reads back as about 36.59999847.
     */
    public static double getAlarmTemperature() {
        return getSharedFloatData(PREF_ALARM_TEMPERATURE, 35);
    }

    public static void setAlarmTemperature(double temperature) {
        putSharedFloatData(PREF_ALARM_TEMPERATURE, (float)temperature);
    }

    /**
     * Returns an empty string until a unit has been saved. The distance unit behaves the same way.
     */
    public static String getTemperatureUnit() {
        return getSharedData(PREF_TEMPERATURE_UNIT);
    }

    public static void setTemperatureUnit(String value) {
        putSharedData(PREF_TEMPERATURE_UNIT, value);
    }

    public static String getDistanceUnit() {
        return getSharedData(PREF_DISTANCE_UNIT);
    }

    public static void setDistanceUnit(String value) {
        putSharedData(PREF_DISTANCE_UNIT, value);
    }

    /**
     * Copies the current PREF_RESOLUTION value into PREF_PREV_RESOLUTION. To keep the old value,
     * it must be called before setResolution overwrites it.
     */
    public static void setPrevResolutionValue() {
        putSharedIntData(PREF_PREV_RESOLUTION, I3Preference.getResolution());
    }

    public static int getPrevResolutionValue() {
        return getSharedIntData(PREF_PREV_RESOLUTION, DEFAULT_RESOLUTION);
    }

    public static int getSpeed() {
        return getSharedIntData(PREF_SPEED, DEFAULT_SPEED);
    }

    public static void setSpeed(int value) {
        putSharedIntData(PREF_SPEED, value);
    }

    /**
     * Looks up the stored index in RESOLUTION_MAP. A stored value outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException. The row returned is the table's own array, so writes to it
     * change the shared table.
     */
    public static int[] getResolutionValue() {
        int resolution = I3Preference.getResolution();
        return RESOLUTION_MAP[resolution];
    }
    /**
     * Same lookup against the 384x288 window table. For example, a stored resolution of 2 yields
     * {96, 72, 288, 216}.
     */
    public static int[] getResolutionWindowingValue() {
        int resolution = I3Preference.getResolution();
        return RESOLUTION_WINDOWS[resolution];
    }

    /**
     * Uses the 240x180 table. For example, a stored resolution of 3 yields {77, 58, 162, 122}.
     */
    public static int[] getResolutionWindowingValueMVGAPlus() {
        int resolution = I3Preference.getResolution();
        return RESOLUTION_WINDOWS_MVGA_PLUS[resolution];
    }

    /**
     * Takes the index from the caller instead of preferences, so it works for any row in 0 to 3
     * regardless of the saved setting.
     */
    public static int[] getResolutionWindowingValueMVGAPlus(int _windowingResolution) {
        return RESOLUTION_WINDOWS_MVGA_PLUS[_windowingResolution];
    }

    public static int[] getResolutionWindowingValue(int _windowingResolution) {
        return RESOLUTION_WINDOWS[_windowingResolution];
    }

    /**
     * Returns 0 (full frame) when unset. Every table lookup that takes no argument reads this
     * value at call time.
     */
    public static int getResolution() {
        return getSharedIntData(PREF_RESOLUTION, DEFAULT_RESOLUTION);
    }

    public static void setResolution(int value) {
        putSharedIntData(PREF_RESOLUTION, value);
    }

    /**
     * A separate boolean from the resolution itself. It defaults to false, and nothing here sets
     * it automatically when setResolution runs.
     */
    public static void setResolutionChanged(boolean isChanged) {
        putSharedBooleanData(PREF_RESOLUTION_CHANGE, isChanged);
    }

    public static boolean isResolutionChanged() {
        return getSharedBooleanData(PREF_RESOLUTION_CHANGE, false);
    }

    /**
     * The screen-off flag defaults to false.
     */
    public static void setScreenOff(boolean isScreenOff) {
        putSharedBooleanData(PREF_SCREEN_OFF, isScreenOff);
    }

    public static boolean isScreenOff() {
        return getSharedBooleanData(PREF_SCREEN_OFF, false);
    }

    /**
     * Stored as a string under PREF_COLOR_MAP, apart from the int under PREF_COLOR_MAP_INDEX read
     * by getColorMapIndex. The two keys are independent.
     */
    public static String getColorMap(Context context) {
        // The default comes from the cm_normal string resource, which is why this getter needs a
        // Context while the setter does not.
        return getSharedData(PREF_COLOR_MAP, context.getString(R.string.cm_normal));
    }

    public static void setColorMap(String value) {
        putSharedData(PREF_COLOR_MAP, value);
    }

    /**
     * The zoom value is stored under PREF_MIX_ADJUST and defaults to 0.
     */
    public static int getZoomValue() {
        return getSharedIntData(PREF_MIX_ADJUST, 0);
    }

    public static void setZoomValue(int zoom) {
        putSharedIntData(PREF_MIX_ADJUST, zoom);
    }


    /**
     * Passes an empty string as the default, so callers cannot tell an unset key from a saved
     * empty value.
     */
    public static String getSharedData(String key) {
        return getSharedPreferences().getString(key, "");
    }

    public static String getSharedData(String key, String defaultValue) {
        return getSharedPreferences().getString(key, defaultValue);
    }

    /**
     * commit() writes to disk synchronously on the calling thread, and its boolean result is not
     * returned. The other put helpers below follow the same pattern.
     */
    public static void putSharedData(String key, String value) {
        getSharedPreferences().edit().putString(key, value).commit();
    }

    /**
     * getInt and the other typed reads throw ClassCastException if the key was last written with a
     * different type. Keys must therefore keep one type.
     */
    public static int getSharedIntData(String key, int defaultValue) {
        return getSharedPreferences().getInt(key, defaultValue);
    }

    public static void putSharedIntData(String key, int value) {
        getSharedPreferences().edit().putInt(key, value).commit();
    }

    public static void putSharedFloatData(String key, float value) {
        getSharedPreferences().edit().putFloat(key, value).commit();
    }

    /**
     * The float read has a default of 35 for the alarm and colour-bar max, and 20 for colour-bar
     * min. These are int literals widened to float.
     */
    public static float getSharedFloatData(String key, float defaultValue) {
        return getSharedPreferences().getFloat(key, defaultValue);
    }

    public static boolean getSharedBooleanData(String key, boolean defaultValue) {
        return getSharedPreferences().getBoolean(key, defaultValue);
    }

    public static void putSharedBooleanData(String key, boolean value) {
        getSharedPreferences().edit().putBoolean(key, value).commit();
    }

    /**
     * Long values use the same commit-on-write pattern, but no key in this class is read or
     * written as a long.
     */
    public static long getSharedLongData(String key, long defaultValue) {
        return getSharedPreferences().getLong(key, defaultValue);
    }

    public static void putSharedLongData(String key, long value) {
        getSharedPreferences().edit().putLong(key, value).commit();
    }

    /**
     * Resolved on every call from the global application context, so each accessor depends on that
     * context being available at the time of the call.
     */
    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(GlobalApplication.getGlobalApplicationContext());
    }

    /**
     * The min lock defaults to false and the max lock to true.
     */
    public static boolean isColorbarMinLock() {
        return getSharedBooleanData(PREF_COLORBAR_MIN_ISLOCK, false);
    }
    public static void setColorbarMinLock(boolean value) {
        putSharedBooleanData(PREF_COLORBAR_MIN_ISLOCK, value);
    }

    public static boolean isColorbarMaxLock() {
        return getSharedBooleanData(PREF_COLORBAR_MAX_ISLOCK, true);
    }
    public static void setColorbarMaxLock(boolean value) {
        putSharedBooleanData(PREF_COLORBAR_MAX_ISLOCK, value);
    }

    /**
     * When unset, the colour bar spans 20 to 35 (min from getColorbarMinValue, max from here).
     * Nothing checks that the saved min stays below the saved max.
     */
    public static float getColorbarMaxValue() {
        return getSharedFloatData(PREF_COLORBAR_MAX_VALUE, 35);
    }
    public static void setColorbarMaxValue(float value) {
        putSharedFloatData(PREF_COLORBAR_MAX_VALUE, value);
    }

    public static float getColorbarMinValue() {
        return getSharedFloatData(PREF_COLORBAR_MIN_VALUE, 20);
    }
    public static void setColorbarMinValue(float value) {
        putSharedFloatData(PREF_COLORBAR_MIN_VALUE, value);
    }
}
