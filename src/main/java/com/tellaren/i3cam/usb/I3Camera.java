package com.tellaren.i3cam.usb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellaren.i3cam.camera.ui.ColorMapView;
import com.tellaren.i3cam.camera.ui.DrawingView;
import com.tellaren.i3cam.camera.ui.I3ImageView;
import com.tellaren.i3cam.camera.ui.RotateImageView;
import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.preference.I3Preference;
import com.tellaren.i3cam.vo.CirclePointVo;
import com.tellaren.i3cam.vo.LineVo;
import com.tellaren.i3cam.vo.OvalVo;
import com.tellaren.i3cam.vo.OverlayVo;
import com.tellaren.i3cam.vo.RectangleVo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The thermal camera. It opens the USB camera through i3EZUSBDriver, reads its identity and
 * calibration into CommonData, and on its own thread turns every frame into the temperature map
 * (CommonData.m_pdTemperatureMap, in °C), the image in the chosen palette and the colour bar, which
 * it shows in the views MainActivity hands it, on the UI thread.
 */
public class I3Camera extends Thread {

	private static final TokLog logger = new TokLog(I3Camera.class);

	// ---- The camera's commands, the conversion and the AGC ----

	/**
	 * Written as the first byte of a 512-byte block; the next Read returns the answer instead of
	 * a frame. The identity answer is recognizedCode1, recognizedCode2, recognizedCode3 and
	 * mWindowMode, one byte each.
	 */
	public static final int CMD_READ_IDENTITY = 0x49;
	private static final int IDENTITY_SIZE = 4;
	/**
	 * The flash answer: the multi-offset sets one after the other (a float of raw counts per sensor
	 * pixel, row-major), then the gain (a float per pixel), then the dead-pixel marks (a byte per
	 * pixel). All values are little-endian, frames too: 16-bit raw counts, the active rows from the
	 * window's sensor rows on, then two more rows.
	 */
	public static final int CMD_READ_FLASH = 0x46;
	/**
	 * Corrected counts = (raw - offset) * gain; apparent °C = counts / COUNTS_PER_CELSIUS +
	 * CELSIUS_AT_ZERO_COUNTS; object °C = (apparent - (1 - emissivity) * REFLECTED_CELSIUS) /
	 * emissivity + temperature offset.
	 */
	public static final double COUNTS_PER_CELSIUS = 100.0;
	public static final double CELSIUS_AT_ZERO_COUNTS = -40.0;
	private static final double REFLECTED_CELSIUS = 25.0;
	private static final float MIN_EMISSIVITY = 0.01f;
	/**
	 * The multi-offset set that corrects the frames.
	 */
	private static final int OFFSET_SET = 0;
	/**
	 * AGC: grey = 255 * (T - min) / (max - min), rounded, over the frame's range, or over the
	 * user's level and span with AGC off; the second AGC (m_Ehancement) equalises the histogram
	 * instead. A span below MIN_SPAN_CELSIUS is widened to it.
	 */
	private static final float MIN_SPAN_CELSIUS = 0.1f;
	/**
	 * A pixel of the uniform view further than this from the mean is a user dead pixel.
	 */
	private static final float USER_DEAD_DEVIATION_CELSIUS = 5.0f;
	private static final byte USER_DEAD = 2;
	/**
	 * Mix adjust's overlay shows the thermal image at this alpha over the phone camera.
	 */
	private static final int OVERLAY_ALPHA = 128;
	private static final int COLOR_BAR_WIDTH = 80;
	private static final int READ_RETRY_MS = 100;
	/**
	 * The palettes in ColorMapView's order, each as {index, 0xRRGGBB} key colours joined by
	 * straight lines into 256 colours.
	 */
	private static final int[][][] PALETTE_KEYS = {
			/* NORMAL */ {{0, 0x00007F}, {64, 0x0000FF}, {128, 0x00FFFF}, {192, 0xFFFF00}, {255, 0xFF0000}},
			/* IRON */ {{0, 0x000000}, {64, 0x20008C}, {128, 0xB0106A}, {192, 0xF05A00}, {230, 0xFFD000}, {255, 0xFFFFFF}},
			/* RAINBOW */ {{0, 0x000000}, {36, 0x8000FF}, {73, 0x0000FF}, {109, 0x00FFFF}, {146, 0x00FF00}, {182, 0xFFFF00}, {219, 0xFF0000}, {255, 0xFFFFFF}},
			/* WHITE_HOT */ {{0, 0x000000}, {255, 0xFFFFFF}},
			/* BLACK_HOT */ {{0, 0xFFFFFF}, {255, 0x000000}},
			/* HOTTEST */ {{0, 0x000000}, {191, 0xBFBFBF}, {192, 0xFF0000}, {255, 0xFFFF00}},
			/* COLDEST */ {{0, 0x0000FF}, {63, 0x00FFFF}, {64, 0x404040}, {255, 0xFFFFFF}},
			/* HOT_COLD */ {{0, 0x0000FF}, {63, 0x00FFFF}, {64, 0x404040}, {191, 0xBFBFBF}, {192, 0xFF0000}, {255, 0xFFFF00}},
			/* LAVA */ {{0, 0x000000}, {64, 0x1E3A5F}, {128, 0x8B1A1A}, {192, 0xFF6A00}, {255, 0xFFFFA0}},
			/* ARCTIC */ {{0, 0x000020}, {85, 0x0030A0}, {170, 0x40C0FF}, {255, 0xFFFFFF}},
			/* HALF */ {{0, 0x000000}, {127, 0x7F7F7F}, {128, 0x0000FF}, {170, 0x00FF00}, {212, 0xFFFF00}, {255, 0xFF0000}},
			/* EX */ {{0, 0x0000FF}, {128, 0xFFFFFF}, {255, 0xFF0000}}};

	private static final int[][] PALETTES = new int[PALETTE_KEYS.length][256];

	static {
		for (int p = 0; p < PALETTE_KEYS.length; p++) {
			int[][] keys = PALETTE_KEYS[p];
			for (int k = 0; k < keys.length - 1; k++) {
				int from = keys[k][0], to = keys[k + 1][0];
				for (int i = from; i <= to; i++) {
					float f = to == from ? 0 : (float) (i - from) / (to - from);
					PALETTES[p][i] = Color.rgb(mix(keys[k][1] >> 16, keys[k + 1][1] >> 16, f),
							mix(keys[k][1] >> 8, keys[k + 1][1] >> 8, f), mix(keys[k][1], keys[k + 1][1], f));
				}
			}
		}
	}

	private static int mix(int from, int to, float f) {
		return Math.round((from & 0xff) + ((to & 0xff) - (from & 0xff)) * f);
	}

	public interface I3CameraJobListener {
		void onPreviewFrame(byte[] data);

		void onPreviewFrame(Bitmap data);

		OverlayVo getOverlayPoints();

		Bitmap getScreenBitmap();

		int getViewMode();

		void onRecordingStarted();

		void onRecordingStoped();

		void updateVisibleImage();

		void onUsbDisconnected();

		void onAmbientCorrectionDefaultSetting();

		void onFlashReadFinished();

		void onWriteTemperatureCaptureFinished();

		void onWriteTemperatureInitSettingFinished();

		void onWriteExcelFinished();

		void onColorBar(double min, double max);

		void onUserDeadCalcFinished();

		void onUserDeadSaveStart();

		void onUserDeadSaveFinisehd();

		void onCompleteShutterCalibration();
	}

	/**
	 * A reading at a point of DrawingView, in °C.
	 */
	public static class TemperaturePointClass {
		private final Point point;
		private final double temperature;

		public TemperaturePointClass(Point point, double temperature) {
			this.point = point;
			this.temperature = temperature;
		}

		public Point getPoint() {
			return point;
		}

		public double getTemperature() {
			return temperature;
		}
	}

	public volatile boolean m_bIsUSBConnect = false;
	public volatile boolean m_bIsFullAspect = false;
	public volatile boolean m_Ehancement = false;
	public short recognizedCode1 = 0;
	public short recognizedCode2 = 0;
	public short recognizedCode3 = 0;
	public int mWindowMode = 0;
	public Date date_start = null;
	public int m_iLogElapsedTime = 0;
	public int m_iLogUsingTime = 0;
	public volatile boolean isRecording = false;
	public volatile boolean VideoThreadRun = false;
	public DatagramSocket serverSocket = null;
	public int ServerPort = 9999;

	private final Context mContext;
	private final I3ImageView mImageView;
	private final DrawingView mDrawingView;
	private final ColorMapView mColorMapView;
	private final RotateImageView mColorBar;
	private final TextView mDebugView;
	private final I3CameraJobListener mListener;
	private final CommonData commData = CommonData.getInstance();
	private final i3EZUSBDriver mDriver;
	private final Handler mUiHandler;
	/**
	 * Held for each exchange with the device and each frame's work, so geometry and calibration
	 * change between frames only.
	 */
	private final Object mLock = new Object();
	private final AtomicBoolean mDisplayPending = new AtomicBoolean(false);

	private Point mDisplayResolution = new Point(1, 1);
	private volatile boolean m_bPreview = false;
	private volatile boolean m_bDestroyed = false;
	private volatile boolean m_bFlashRead = true;
	private volatile boolean m_bInitialized = false;
	private volatile boolean m_bIsAGCOff = false;
	private volatile boolean m_bIsCelsius = true;
	private volatile boolean m_bMirror = false;
	private volatile boolean m_bFlip = false;
	private volatile boolean m_bLevelSpanFirst = false;
	private volatile float m_fLevelSpanUserMin = 20;
	private volatile float m_fLevelSpanUserMax = 35;
	private float m_fAgcMin = 20;
	private float m_fAgcMax = 35;
	private volatile float m_fEmissivity = 1.0f;
	private volatile float m_fTemperatureOffset = 0;
	private volatile boolean m_bAlarmTemperature = false;
	private volatile double m_dAlarmReferenceTemp = 35.0;
	private volatile int m_iColorMap = 0;
	private volatile boolean m_bColorBarChanged = true;
	private volatile boolean m_bColorMapViewMode = false;
	private volatile boolean m_bColorModeOverlay = false;
	private volatile boolean m_bMixMode = false;
	private volatile boolean m_bIsUserDeadUpdate = false;
	private volatile boolean m_bShutterCalibration = false;
	private volatile boolean m_bUserDeadSave = false;
	private volatile String m_strUserDeadPath = null;
	private volatile Bitmap m_bitLastFrame = null;

	public I3Camera(Context context, I3ImageView imageView, DrawingView drawingView, ColorMapView colorMapView,
			RotateImageView colorBar, TextView debugView, I3CameraJobListener listener) {
		super("I3Camera");
		mContext = context;
		mImageView = imageView;
		mDrawingView = drawingView;
		mColorMapView = colorMapView;
		mColorBar = colorBar;
		mDebugView = debugView;
		mListener = listener;

		mUiHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				onDriverMessage(msg);
			}
		};
		mDriver = new i3EZUSBDriver(context);
		mDriver.SetHandler(mUiHandler);
		if (!mDriver.FindDevice()) {
			logger.i("no thermal camera attached");
		}
	}

	private void onDriverMessage(Message msg) {
		switch (msg.what) {
			case i3EZUSBDriver.MESSAGE_PERMISSION_GRANTED:
				synchronized (mLock) {
					m_bIsUSBConnect = mDriver.OpenDevice();
				}
				if (m_bIsUSBConnect) {
					date_start = new Date();
				}
				break;
			case i3EZUSBDriver.MESSAGE_PERMISSION_DENIED:
				logger.i("USB permission denied");
				break;
			case i3EZUSBDriver.MESSAGE_DEVICE_DEATTACHED:
				m_bPreview = false;
				mListener.onUsbDisconnected();
				m_bIsUSBConnect = false;
				break;
			case i3EZUSBDriver.MESSAGE_ERROR:
				logger.e("USB error: " + msg.obj);
				mDebugView.setText(String.valueOf(msg.obj));
				break;
		}
	}

	public boolean isUSBConnect() {
		return m_bIsUSBConnect;
	}

	public void setResolution(Point displayResolution) {
		mDisplayResolution = displayResolution;
		mDrawingView.setResolution(displayResolution);
	}

	public void setFlashRead(boolean flashRead) {
		m_bFlashRead = flashRead;
	}

	/**
	 * Sets CommonData up for mode 0 and the resolution preset, with the camera's identity and
	 * calibration when the camera is open and the flash read is on; then onFlashReadFinished.
	 */
	public void initCamera() {
		synchronized (mLock) {
			setUp(m_bFlashRead && m_bIsUSBConnect);
			m_bInitialized = true;
		}
		mListener.onFlashReadFinished();
	}

	/**
	 * The settings that follow the identity: the ambient correction's default.
	 */
	public void InitSetting() {
		mListener.onAmbientCorrectionDefaultSetting();
	}

	/**
	 * Reads the identity and calibration from the camera again.
	 */
	public void FlashReload() {
		synchronized (mLock) {
			if (m_bIsUSBConnect) {
				setUp(true);
			}
		}
	}

	private void setUp(boolean readFlash) {
		commData.setInit(0);
		if (readFlash) {
			readFlash();
		}
		loadUserDead();
		applyWindowing();
	}

	private byte[] request(int command, int size) {
		byte[] cmd = mDriver.CreateBuffer(1);
		cmd[0] = (byte) command;
		if (mDriver.Write(cmd, cmd.length) < cmd.length) {
			return null;
		}
		byte[] answer = mDriver.CreateBuffer(size);
		return mDriver.Read(answer, size) < size ? null : answer;
	}

	private void readFlash() {
		byte[] id = request(CMD_READ_IDENTITY, IDENTITY_SIZE);
		if (id != null) {
			recognizedCode1 = (short) (id[0] & 0xff);
			recognizedCode2 = (short) (id[1] & 0xff);
			recognizedCode3 = (short) (id[2] & 0xff);
			mWindowMode = id[3] & 0xff;
		}
		int sensorSize = commData.getSensorSize();
		byte[] flash = request(CMD_READ_FLASH, sensorSize * ((commData.getMultiOsNum() + 1) * 4 + 1));
		if (flash == null) {
			logger.e("calibration read failed");
			return;
		}
		int pos = 0;
		for (int m = 0; m < commData.getMultiOsNum(); m++) {
			for (int i = 0; i < sensorSize; i++, pos += 4) {
				commData.setMultiOsFileData(m, i, Float.intBitsToFloat(readInt(flash, pos)));
			}
		}
		for (int i = 0; i < sensorSize; i++, pos += 4) {
			commData.m_pdFileGain[i] = Float.intBitsToFloat(readInt(flash, pos));
		}
		System.arraycopy(flash, pos, commData.m_pbyFileDead, 0, sensorSize);
	}

	private static int readInt(byte[] b, int pos) {
		return (b[pos] & 0xff) | (b[pos + 1] & 0xff) << 8 | (b[pos + 2] & 0xff) << 16 | (b[pos + 3] & 0xff) << 24;
	}

	/**
	 * The window of the resolution preset (the whole frame in mix mode), the receive size and the
	 * calibration mapped to the window.
	 */
	private void applyWindowing() {
		int[] window = I3Preference.getResolutionWindowingValue(m_bMixMode ? 0 : I3Preference.getResolution());
		commData.SetWindowing(window[0], window[2], window[1], window[3]);
		commData.SetRecv();
		commData.ConvertWindowingData();
		I3Preference.setResolutionChanged(false);
	}

	/**
	 * The user's dead-pixel file: the path MainActivity set, else i3cam/dead.bin on the storage,
	 * where MainActivity saves it.
	 */
	private File userDeadFile() {
		return m_strUserDeadPath != null ? new File(m_strUserDeadPath)
				: new File(Environment.getExternalStorageDirectory() + "/i3cam/dead.bin");
	}

	/**
	 * The user's dead pixels saved by an earlier calibration join the camera's.
	 */
	private void loadUserDead() {
		File file = userDeadFile();
		if (file.length() != commData.getSensorSize()) {
			return;
		}
		byte[] saved = new byte[commData.getSensorSize()];
		try (FileInputStream in = new FileInputStream(file)) {
			if (in.read(saved) != saved.length) {
				return;
			}
		} catch (IOException e) {
			logger.e("user dead pixels not read", e);
			return;
		}
		for (int i = 0; i < saved.length; i++) {
			if (saved[i] != 0) {
				commData.m_pbyFileDead[i] = USER_DEAD;
			}
		}
	}

	public void startPreview() {
		m_bPreview = true;
		if (getState() == State.NEW) {
			start();
		}
	}

	public void stopPreview() {
		m_bPreview = false;
		synchronized (mLock) {
			// returns once the frame in progress is done
		}
	}

	public void destory() {
		m_bDestroyed = true;
		m_bPreview = false;
		interrupt();
		try {
			if (isAlive() && Thread.currentThread() != this) {
				join(1000);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		synchronized (mLock) {
			mDriver.CloseDevice();
		}
		m_bIsUSBConnect = false;
	}

	public void delay(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run() {
		byte[] recv = null;
		while (!m_bDestroyed) {
			boolean read = false;
			if (m_bPreview && m_bIsUSBConnect && !m_bInitialized) {
				// a camera plugged in while the screen runs (the attach intent) sets itself up
				initCamera();
			}
			synchronized (mLock) {
				if (m_bInitialized && I3Preference.isResolutionChanged()) {
					applyWindowing();
				}
				if (m_bPreview && m_bIsUSBConnect && m_bInitialized) {
					int size = commData.getRecvByteSize();
					if (recv == null || recv.length != size) {
						recv = mDriver.CreateBuffer(size);
					}
					read = mDriver.Read(recv, size) == size;
					if (read) {
						processFrame(recv);
					}
				}
			}
			if (!read) {
				delay(READ_RETRY_MS);
			}
		}
	}

	/**
	 * One frame: crop the window, correct offset and gain, replace dead pixels, convert to °C,
	 * grey by AGC or level/span, colour, mirror/flip, then show it.
	 */
	private void processFrame(byte[] recv) {
		int w = commData.getWindowingWidth();
		int h = commData.getWindowingHeight();
		int size = w * h;
		int sensorWidth = commData.getSensorWidth();
		int[] recvData = commData.m_piRecvData;
		for (int i = 0; i < recvData.length; i++) {
			recvData[i] = (recv[2 * i] & 0xff) | (recv[2 * i + 1] & 0xff) << 8;
		}

		int first = commData.getImageStartPos() + commData.getWindowingRowStart() * sensorWidth + commData.getWindowingColStart();
		int[] win = commData.m_piRecvWinData;
		float[] map = commData.m_pdTemperatureMap;
		byte[] dead = commData.m_pbyDeadData;
		float emissivity = m_fEmissivity;
		float offset = m_fTemperatureOffset;
		for (int y = 0, i = 0; y < h; y++) {
			for (int x = 0; x < w; x++, i++) {
				win[i] = recvData[first + y * sensorWidth + x];
				double counts = (win[i] - commData.getMultiOsData(OFFSET_SET, i)) * commData.getGainData(i);
				double apparent = counts / COUNTS_PER_CELSIUS + CELSIUS_AT_ZERO_COUNTS;
				map[i] = (float) ((apparent - (1 - emissivity) * REFLECTED_CELSIUS) / emissivity + offset);
			}
		}
		// the uniform view shows every dead pixel, the camera's included, before they are filled in
		if (m_bIsUserDeadUpdate) {
			findUserDead(map, w, h);
		}
		for (int i = 0; i < size; i++) {
			if (dead[i] != 0) {
				map[i] = neighbourMean(map, dead, i, w, h);
			}
		}

		int minPos = 0, maxPos = 0;
		for (int i = 1; i < size; i++) {
			if (map[i] < map[minPos]) minPos = i;
			if (map[i] > map[maxPos]) maxPos = i;
		}
		float min = map[minPos];
		float max = map[maxPos];

		if (m_bShutterCalibration) {
			shutterCalibration(map, w, h);
		}
		if (m_bUserDeadSave) {
			saveUserDead();
		}

		float lo, hi;
		if (!m_bIsAGCOff) {
			lo = m_fAgcMin = min;
			hi = m_fAgcMax = max;
		} else {
			if (m_bLevelSpanFirst) {
				m_fLevelSpanUserMin = m_fAgcMin;
				m_fLevelSpanUserMax = m_fAgcMax;
				m_bLevelSpanFirst = false;
			}
			lo = m_fLevelSpanUserMin;
			hi = m_fLevelSpanUserMax;
		}
		float span = Math.max(hi - lo, MIN_SPAN_CELSIUS);
		byte[] grey = commData.m_piDispGreyData;
		if (!m_bIsAGCOff && m_Ehancement) {
			equalise(map, grey, lo, span);
		} else {
			for (int i = 0; i < size; i++) {
				grey[i] = (byte) Math.max(0, Math.min(255, Math.round((map[i] - lo) * 255 / span)));
			}
		}

		int[] palette = PALETTES[m_iColorMap];
		int alpha = m_bColorModeOverlay ? OVERLAY_ALPHA << 24 : 0xff000000;
		int[] disp = commData.m_piDispData;
		boolean mirror = m_bMirror, flip = m_bFlip;
		for (int y = 0; y < h; y++) {
			int sy = flip ? y : h - 1 - y;
			for (int x = 0; x < w; x++) {
				int sx = mirror ? x : w - 1 - x;
				disp[y * w + x] = alpha | (palette[grey[sy * w + sx] & 0xff] & 0xffffff);
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(disp, w, h, Bitmap.Config.ARGB_8888);
		m_bitLastFrame = bitmap;
		commData.setBitMain(bitmap);
		commData.m_FrameCnt++;

		show(bitmap, min, max, minPos, maxPos, w);
	}

	private static float neighbourMean(float[] map, byte[] dead, int i, int w, int h) {
		int x = i % w, y = i / w, n = 0;
		float sum = 0;
		int[] around = {x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1};
		for (int j : around) {
			if (j >= 0 && dead[j] == 0) {
				sum += map[j];
				n++;
			}
		}
		return n == 0 ? map[i] : sum / n;
	}

	/**
	 * Histogram equalisation over 256 steps of the frame's range.
	 */
	private static void equalise(float[] map, byte[] grey, float lo, float span) {
		int[] cdf = new int[256];
		for (float t : map) {
			cdf[Math.max(0, Math.min(255, (int) ((t - lo) * 255 / span)))]++;
		}
		for (int i = 1; i < 256; i++) {
			cdf[i] += cdf[i - 1];
		}
		for (int i = 0; i < map.length; i++) {
			int bin = Math.max(0, Math.min(255, (int) ((map[i] - lo) * 255 / span)));
			grey[i] = (byte) (255L * cdf[bin] / map.length);
		}
	}

	private void show(final Bitmap bitmap, float min, float max, int minPos, int maxPos, final int w) {
		if (!mDisplayPending.compareAndSet(false, true)) {
			return;
		}
		final Bitmap bar = m_bColorBarChanged ? colorBar() : null;
		m_bColorBarChanged = false;
		final double barMin = inUnitShown(min);
		final double barMax = inUnitShown(max);
		final int h = commData.getWindowingHeight();
		final TemperaturePointClass[] minMax = {new TemperaturePointClass(displayPoint(minPos % w, minPos / w, w, h), min),
				new TemperaturePointClass(displayPoint(maxPos % w, maxPos / w, w, h), max)};
		// the frame's readings, for the figures measured on the UI thread while the next frame comes
		final float[] map = commData.m_pdTemperatureMap.clone();
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				mDisplayPending.set(false);
				if (m_bDestroyed) {
					return;
				}
				mImageView.setScaleType(m_bIsFullAspect ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
				mImageView.setImageBitmap(overlay(bitmap));
				if (bar != null) {
					mColorBar.setBitmap(bar);
				}
				if (m_bColorMapViewMode) {
					if (mColorMapView.isShown()) {
						mColorMapView.setColorMapBackground(getColorPalatte(mColorMapView.getCurrentOrientation()));
					} else {
						m_bColorMapViewMode = false;
					}
				}
				measure(minMax, map, w, h);
				mListener.onColorBar(barMin, barMax);
				mListener.updateVisibleImage();
			}
		});
	}

	/**
	 * In the overlay mix mode (13) the image shows the part of the frame under the region the user
	 * dragged (display pixels, as DrawingView's), over the phone camera's view.
	 */
	private Bitmap overlay(Bitmap bitmap) {
		OverlayVo region = mListener.getViewMode() == 13 ? mListener.getOverlayPoints() : null;
		if (region == null) {
			return bitmap;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int left = Math.max(0, Math.min(w - 1, (int) (region.getLeft() * w / mDisplayResolution.x)));
		int top = Math.max(0, Math.min(h - 1, (int) (region.getTop() * h / mDisplayResolution.y)));
		int right = Math.max(left + 1, Math.min(w, (int) (region.getRight() * w / mDisplayResolution.x)));
		int bottom = Math.max(top + 1, Math.min(h, (int) (region.getBottom() * h / mDisplayResolution.y)));
		return Bitmap.createBitmap(bitmap, left, top, right - left, bottom - top);
	}

	/**
	 * The readings of the view mode's figures, handed to DrawingView: 1 the spots, 2 the coldest
	 * and hottest points, 3 the line profiles, 4 the boxes, 5 the ellipses, 7 the alarm box (or,
	 * without one, the whole view) with its hottest point marked when past the alarm temperature.
	 */
	private void measure(TemperaturePointClass[] minMax, float[] map, int w, int h) {
		switch (mListener.getViewMode()) {
			case 1:
				List<CirclePointVo> points = mDrawingView.getCirclePoints();
				if (points == null) {
					return;
				}
				for (CirclePointVo point : points) {
					point.setTemperature(map[windowY(point.getPoint().y, h) * w + windowX(point.getPoint().x, w)]);
				}
				mDrawingView.drawCirclePoints(points, m_bIsCelsius, recognizedCode2, mWindowMode);
				break;
			case 2:
				mDrawingView.drawMinMaxPoints(minMax, m_bIsCelsius, recognizedCode2, mWindowMode);
				break;
			case 3:
				List<LineVo> lines = mDrawingView.getLineListPoint();
				if (lines == null || lines.isEmpty()) {
					return;
				}
				for (LineVo line : lines) {
					lineProfile(line, map, w, h);
				}
				mDrawingView.drawLine(lines, m_bIsCelsius, recognizedCode2, mWindowMode);
				break;
			case 4:
				List<RectangleVo> boxes = mDrawingView.getRectanglePoint();
				if (boxes == null) {
					return;
				}
				for (RectangleVo box : boxes) {
					measureBox(box, map, w, h);
				}
				mDrawingView.drawRectanglePoints(boxes, m_bIsCelsius, recognizedCode2, mWindowMode);
				break;
			case 5:
				List<OvalVo> ovals = mDrawingView.getOvalPoints();
				if (ovals == null || ovals.isEmpty()) {
					return;
				}
				for (OvalVo oval : ovals) {
					double[] area = area(oval.getStartPoint(), oval.getEndPoint(), true, map, w, h);
					oval.setMax(area[0]);
					oval.setAvg(area[1]);
					oval.setMin(area[2]);
				}
				mDrawingView.drawOvalPoints(ovals, m_bIsCelsius, recognizedCode2, mWindowMode);
				break;
			case 7:
				List<RectangleVo> alarm = mDrawingView.getRectanglePoint();
				if (alarm != null && !alarm.isEmpty()) {
					RectangleVo box = alarm.get(alarm.size() - 1);
					measureBox(box, map, w, h);
					CirclePointVo hottest = isPastAlarm(box.getMax()) ? new CirclePointVo(box.getMaxPoint(), box.getMax()) : null;
					mDrawingView.drawRectangleMaxPoint(box, hottest, m_bIsCelsius, recognizedCode2);
				} else if (isPastAlarm(minMax[1].getTemperature())) {
					mDrawingView.drawMaxPoint(minMax[1], m_bIsCelsius, recognizedCode2);
				} else {
					mDrawingView.clearBitmap();
				}
				break;
			default:
				return;
		}
		mDrawingView.invalidate();
	}

	private void measureBox(RectangleVo box, float[] map, int w, int h) {
		double[] area = area(box.getStartPoint(), box.getEndPoint(), false, map, w, h);
		box.setMax(area[0]);
		box.setAvg(area[1]);
		box.setMin(area[2]);
		box.setMaxPoint(displayPoint((int) area[3], (int) area[4], w, h));
	}

	/**
	 * The alarm temperature is in the unit shown, as the user types it.
	 */
	private boolean isPastAlarm(double celsius) {
		return m_bAlarmTemperature && inUnitShown(celsius) > m_dAlarmReferenceTemp;
	}

	private double inUnitShown(double celsius) {
		return m_bIsCelsius ? celsius : celsius * 9.0 / 5.0 + 32;
	}

	/**
	 * The temperatures along the line, one a window pixel from its start to its end, and their
	 * max, avg and min.
	 */
	private void lineProfile(LineVo line, float[] map, int w, int h) {
		int y = windowY(line.getStartY(), h);
		int x0 = windowX(line.getStartX(), w), x1 = windowX(line.getEndX(), w);
		int n = Math.abs(x1 - x0) + 1, step = x1 < x0 ? -1 : 1;
		float[] temperatures = new float[n];
		double max = -Double.MAX_VALUE, min = Double.MAX_VALUE, sum = 0;
		for (int i = 0; i < n; i++) {
			temperatures[i] = map[y * w + x0 + i * step];
			max = Math.max(max, temperatures[i]);
			min = Math.min(min, temperatures[i]);
			sum += temperatures[i];
		}
		line.setTemperatures(temperatures);
		line.setMax(max);
		line.setAvg(sum / n);
		line.setMin(min);
	}

	/**
	 * The window pixels under the box from sp to ep (or, for an ellipse, those whose centre lies in
	 * the ellipse the box bounds): {max, avg, min, x and y of the hottest}.
	 */
	private double[] area(PointF sp, PointF ep, boolean ellipse, float[] map, int w, int h) {
		int x0 = windowX(sp.x, w), x1 = windowX(ep.x, w);
		int y0 = windowY(sp.y, h), y1 = windowY(ep.y, h);
		float cx = (sp.x + ep.x) / 2, cy = (sp.y + ep.y) / 2;
		float rx = Math.abs(ep.x - sp.x) / 2, ry = Math.abs(ep.y - sp.y) / 2;
		double[] area = {-Double.MAX_VALUE, 0, Double.MAX_VALUE, x0, y0};
		int n = 0;
		for (int y = Math.min(y0, y1); y <= Math.max(y0, y1); y++) {
			for (int x = Math.min(x0, x1); x <= Math.max(x0, x1); x++) {
				if (ellipse) {
					Point p = displayPoint(x, y, w, h);
					float ex = (p.x - cx) / rx, ey = (p.y - cy) / ry;
					if (ex * ex + ey * ey > 1) {
						continue;
					}
				}
				float t = map[y * w + x];
				if (t > area[0]) {
					area[0] = t;
					area[3] = x;
					area[4] = y;
				}
				area[1] += t;
				area[2] = Math.min(area[2], t);
				n++;
			}
		}
		area[1] = n == 0 ? Double.NaN : area[1] / n;
		return area;
	}

	/**
	 * The window column and row shown at a DrawingView point, as the bitmap is drawn over the
	 * display (turned 180 degrees unless mirrored or flipped).
	 */
	private int windowX(float dx, int w) {
		int x = Math.max(0, Math.min(w - 1, (int) (dx * w / mDisplayResolution.x)));
		return m_bMirror ? x : w - 1 - x;
	}

	private int windowY(float dy, int h) {
		int y = Math.max(0, Math.min(h - 1, (int) (dy * h / mDisplayResolution.y)));
		return m_bFlip ? y : h - 1 - y;
	}

	/**
	 * The DrawingView point at the centre of a window pixel.
	 */
	private Point displayPoint(int sx, int sy, int w, int h) {
		int x = m_bMirror ? sx : w - 1 - sx;
		int y = m_bFlip ? sy : h - 1 - sy;
		return new Point((2 * x + 1) * mDisplayResolution.x / (2 * w), (2 * y + 1) * mDisplayResolution.y / (2 * h));
	}

	/**
	 * The palette from its coldest colour (left, by the minimum) to its hottest (right, by the
	 * maximum), 256 wide and COLOR_BAR_WIDTH high, as the colour bar lies between the two values.
	 */
	private Bitmap colorBar() {
		int[] palette = PALETTES[m_iColorMap];
		int[] pixels = new int[COLOR_BAR_WIDTH * 256];
		for (int y = 0; y < COLOR_BAR_WIDTH; y++) {
			for (int x = 0; x < 256; x++) {
				pixels[y * 256 + x] = palette[x];
			}
		}
		return Bitmap.createBitmap(pixels, 256, COLOR_BAR_WIDTH, Bitmap.Config.ARGB_8888);
	}

	public void setColorMap(int colorMap) {
		commData.setColorMode(colorMap);
		m_iColorMap = colorMap;
		m_bColorBarChanged = true;
		m_bColorMapViewMode = false;
	}

	/**
	 * The last frame in each of the 12 palettes, where the picker shows that palette's tile on the
	 * screen: its 6 x 2 grid (0, 180) or 3 x 4 grid (90, 270) turned by -orientation, as
	 * RotateLayout turns it. ColorMapView turns the bitmap by orientation onto the turned grid, so
	 * each frame stands on the screen as the image does. Null before the first frame.
	 */
	public Bitmap getColorPalatte(int orientation) {
		if (m_bitLastFrame == null) {
			return null;
		}
		boolean turned = orientation == 90 || orientation == 270;
		int columns = turned ? 3 : 6;
		int rows = PALETTES.length / columns;
		int across = turned ? rows : columns;
		int frameWidth = commData.getWindowingWidth();
		int frameHeight = commData.getWindowingHeight();
		int w = frameWidth / 4;
		int h = frameHeight / 4;
		byte[] grey = commData.m_piDispGreyData;
		int[] pixels = new int[PALETTES.length * w * h];
		for (int p = 0; p < PALETTES.length; p++) {
			int c = p % columns, r = p / columns;
			int left = w * (orientation == 90 ? r : orientation == 180 ? columns - 1 - c : orientation == 270 ? rows - 1 - r : c);
			int top = h * (orientation == 90 ? columns - 1 - c : orientation == 180 ? rows - 1 - r : orientation == 270 ? c : r);
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int sx = m_bMirror ? x * 4 : frameWidth - 1 - x * 4;
					int sy = m_bFlip ? y * 4 : frameHeight - 1 - y * 4;
					pixels[(top + y) * across * w + left + x] = PALETTES[p][grey[sy * frameWidth + sx] & 0xff];
				}
			}
		}
		return Bitmap.createBitmap(pixels, across * w, PALETTES.length / across * h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * While the picker is shown, each frame repaints its background.
	 */
	public void setColorMapViewMode(boolean colorMapViewMode) {
		m_bColorMapViewMode = colorMapViewMode;
	}

	public void setColorModeOverlay() {
		commData.setPrevColorMode(m_iColorMap);
		m_bColorModeOverlay = true;
	}

	public void undoColorModeOverlay() {
		m_bColorModeOverlay = false;
		setColorMap(commData.getPrevColorMode());
	}

	/**
	 * Mix mode shows the whole frame, to match the phone camera; MainActivity flags the change.
	 */
	public void setMixMode(boolean mixMode) {
		m_bMixMode = mixMode;
	}

	public void setMixModeEnd(boolean mixModeEnd) {
		if (mixModeEnd && m_bMixMode) {
			m_bMixMode = false;
			I3Preference.setResolutionChanged(true);
		}
	}

	public void setNewAgc(boolean newAgc) {
		m_Ehancement = newAgc;
	}

	public void setIsAGCOff(boolean isAGCOff) {
		m_bIsAGCOff = isAGCOff;
	}

	public boolean isAGCOff() {
		return m_bIsAGCOff;
	}

	public void setLevelSpanUserMin(float min) {
		m_fLevelSpanUserMin = min;
	}

	public void setLevelSpanUserMax(float max) {
		m_fLevelSpanUserMax = max;
	}

	/**
	 * The user's level and span rule from now on.
	 */
	public void setLevelSpanValueChanged(boolean changed) {
		if (changed) {
			m_bLevelSpanFirst = false;
		}
	}

	/**
	 * With AGC off, the next frame starts the level and span from the last AGC range.
	 */
	public void setLevelSpanFirst(boolean first) {
		m_bLevelSpanFirst = first;
	}

	public void setIsCelsius(boolean isCelsius) {
		m_bIsCelsius = isCelsius;
	}

	public boolean getIsCelsius() {
		return m_bIsCelsius;
	}

	public void setMirror(boolean mirror) {
		m_bMirror = mirror;
	}

	public void setFlip(boolean flip) {
		m_bFlip = flip;
	}

	public void setAlarmTemperature(boolean alarm) {
		m_bAlarmTemperature = alarm;
	}

	/**
	 * In the unit shown (the alarm box's text).
	 */
	public void setAlarmReferenceTemp(double reference) {
		m_dAlarmReferenceTemp = reference;
	}

	public void setEmissivity(float emissivity) {
		m_fEmissivity = Math.max(MIN_EMISSIVITY, Math.min(1.0f, emissivity));
	}

	public void setTemperatureOffset(float offset) {
		m_fTemperatureOffset = offset;
	}

	/**
	 * The next frame, of a uniform view (the lens cap), finds the user's dead pixels.
	 */
	public void setIsUserDeadUpdate(boolean update) {
		m_bIsUserDeadUpdate = update;
	}

	public boolean getIsUserDeadUpdate() {
		return m_bIsUserDeadUpdate;
	}

	public void setUserDeadUpdatePath(String path) {
		m_strUserDeadPath = path;
	}

	public void setUserDeadSave(boolean save) {
		m_bUserDeadSave = save;
	}

	/**
	 * The next frame, of a uniform view, evens out the offsets.
	 */
	public void setEnableShutterCalibration(boolean enable) {
		m_bShutterCalibration = enable;
	}

	private void findUserDead(float[] map, int w, int h) {
		double mean = 0;
		for (float t : map) {
			mean += t;
		}
		mean /= map.length;
		for (int i = 0; i < map.length; i++) {
			if (Math.abs(map[i] - mean) > USER_DEAD_DEVIATION_CELSIUS) {
				commData.m_pbyDeadData[i] = USER_DEAD;
				commData.m_pbyFileDead[sensorIndex(i, w)] = USER_DEAD;
			}
		}
		m_bIsUserDeadUpdate = false;
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onUserDeadCalcFinished();
			}
		});
	}

	private int sensorIndex(int i, int w) {
		int x = i % w + commData.getWindowingColStart();
		int y = i / w + commData.getWindowingRowStart() + commData.getTopCDSHeight();
		return y * commData.getSensorWidth() + x;
	}

	/**
	 * Sets each pixel's offset so that its counts match the mean of the uniform view.
	 */
	private void shutterCalibration(float[] map, int w, int h) {
		double sum = 0;
		int n = 0;
		for (int i = 0; i < map.length; i++) {
			if (commData.m_pbyDeadData[i] == 0) {
				sum += (commData.m_piRecvWinData[i] - commData.getMultiOsData(OFFSET_SET, i)) * commData.getGainData(i);
				n++;
			}
		}
		double meanCounts = n == 0 ? 0 : sum / n;
		for (int i = 0; i < map.length; i++) {
			float gain = commData.getGainData(i);
			if (commData.m_pbyDeadData[i] == 0 && gain != 0) {
				commData.setMultiOsFileData(OFFSET_SET, sensorIndex(i, w), (float) (commData.m_piRecvWinData[i] - meanCounts / gain));
			}
		}
		commData.ConvertWindowingData();
		m_bShutterCalibration = false;
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onCompleteShutterCalibration();
			}
		});
	}

	private void saveUserDead() {
		m_bUserDeadSave = false;
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onUserDeadSaveStart();
			}
		});
		File file = userDeadFile();
		file.getParentFile().mkdirs();
		byte[] saved = new byte[commData.getSensorSize()];
		for (int i = 0; i < saved.length; i++) {
			saved[i] = (byte) (commData.m_pbyFileDead[i] == USER_DEAD ? 1 : 0);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(saved);
		} catch (IOException e) {
			logger.e("user dead pixels not saved", e);
		}
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				mListener.onUserDeadSaveFinisehd();
			}
		});
	}

	/**
	 * Writes the temperature map, as shown, as CSV (°C, one line per row) to the document.
	 */
	public void WriteTemperatureFunc(final Uri uri) {
		final float[] map = commData.m_pdTemperatureMap.clone();
		final int w = commData.getWindowingWidth();
		final int h = commData.getWindowingHeight();
		final boolean mirror = m_bMirror, flip = m_bFlip;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try (OutputStream out = mContext.getContentResolver().openOutputStream(uri);
						Writer writer = new OutputStreamWriter(out, "UTF-8")) {
					for (int y = 0; y < h; y++) {
						StringBuilder line = new StringBuilder();
						for (int x = 0; x < w; x++) {
							int i = (flip ? y : h - 1 - y) * w + (mirror ? x : w - 1 - x);
							line.append(x == 0 ? "" : ",").append(String.format(Locale.US, "%.1f", map[i]));
						}
						writer.write(line.append("\n").toString());
					}
				} catch (IOException | RuntimeException e) {
					logger.e("temperature CSV not written", e);
				}
				mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						mListener.onWriteTemperatureCaptureFinished();
					}
				});
			}
		}).start();
	}

	public void startRecording() {
		isRecording = true;
		VideoThreadRun = true;
	}

	public void stopRecording() {
		isRecording = false;
		VideoThreadRun = false;
	}

	public boolean isRecording() {
		return isRecording;
	}

	public void setRecording(boolean recording) {
		isRecording = recording;
	}

	/**
	 * Answers one request datagram on serverSocket with the last frame as JPEG.
	 */
	public void sendWifiData() throws IOException {
		byte[] buffer = new byte[64];
		DatagramPacket request = new DatagramPacket(buffer, buffer.length);
		serverSocket.receive(request);
		Bitmap frame = m_bitLastFrame;
		if (frame == null) {
			return;
		}
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		frame.compress(Bitmap.CompressFormat.JPEG, 50, jpeg);
		byte[] data = jpeg.toByteArray();
		serverSocket.send(new DatagramPacket(data, data.length, request.getSocketAddress()));
	}
}
