package com.valberen.recorder;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.usb.I3Camera;

/**
 * Records the frames handed to it as an mp4 file (MPEG-4 video) in <external storage>/i3cam/video
 * and registers the finished file in the media store as a video. Encoding runs on the recorder's own
 * thread in the order the frames came, so no caller waits for it; each frame keeps the time it was
 * handed over, so the video plays at the pace it was recorded.
 */
public class FFmpegRecorderManager {

	private static final TokLog logger = new TokLog(FFmpegRecorderManager.class);

	// the video's frames a second; a view captured more often keeps one frame in each
	private static final int FRAME_RATE = 30;

	public interface FFmpegRecordListener {
		Location getLocation();

		String getAddress();

		float getTemperature();

		/** Called on the main thread with the stored video's media store Uri and its file path. */
		void acquireVideoThumb(Uri videoUri, String videoFilename);
	}

	private final Context mContext;
	private final int mWidth;
	private final int mHeight;
	private final FFmpegRecordListener mListener;
	private final ExecutorService mEncoder = Executors.newSingleThreadExecutor();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final int mBitmapPixelFormat;

	private boolean mRecording;
	private long mStartTime;
	private File mFile;
	private String mAddress;

	// used on the encoder thread only
	private final AndroidFrameConverter mConverter = new AndroidFrameConverter();
	private FFmpegFrameRecorder mRecorder;

	/**
	 * The camera is not needed here: its frames come through onPreviewFrame.
	 */
	public FFmpegRecorderManager(Context context, int width, int height, FFmpegRecordListener listener, I3Camera camera) {
		mContext = context;
		mWidth = width;
		mHeight = height;
		mListener = listener;

		// ARGB_8888 lies in memory as R, G, B, A on Android; a desktop's (Robolectric's) keeps B, G, R, A
		Bitmap probe = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		probe.eraseColor(Color.RED);
		ByteBuffer bytes = ByteBuffer.allocate(4);
		probe.copyPixelsToBuffer(bytes);
		mBitmapPixelFormat = bytes.get(0) == (byte) 0xff ? avutil.AV_PIX_FMT_RGBA : avutil.AV_PIX_FMT_BGRA;
	}

	/**
	 * Names the file like the photos, "VID-<latitude>-<longitude>_yyyyMMdd_HHmmss.mp4", which the
	 * PDF report reads its date and place from, and opens it on the encoder thread.
	 */
	public synchronized void startRecording() {
		mStartTime = System.currentTimeMillis();
		double latitude = 0.0, longitude = 0.0;
		Location location = mListener.getLocation();
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
		mAddress = mListener.getAddress();
		String stem = String.format("-%.6f-%.6f", latitude, longitude)
				+ new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date(mStartTime));
		mFile = new File(Environment.getExternalStorageDirectory(), "i3cam/video/VID" + stem + ".mp4");
		mRecording = true;

		final File file = mFile;
		mEncoder.execute(new Runnable() {
			@Override
			public void run() {
				file.getParentFile().mkdirs();
				FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file, mWidth, mHeight);
				recorder.setFormat("mp4");
				recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
				recorder.setFrameRate(FRAME_RATE);
				try {
					recorder.start();
					mRecorder = recorder;
				} catch (FFmpegFrameRecorder.Exception e) {
					logger.e("could not start " + file, e);
				}
			}
		});
	}

	/**
	 * Finishes the file on the encoder thread after the frames before it, stores it in the media
	 * store and hands its Uri to the listener.
	 */
	public synchronized void stopRecording() {
		if (!mRecording) {
			return;
		}
		mRecording = false;

		final File file = mFile;
		final long dateTaken = mStartTime;
		final String address = mAddress;
		mEncoder.execute(new Runnable() {
			@Override
			public void run() {
				if (mRecorder == null) {
					return;
				}
				try {
					mRecorder.stop();
					mRecorder.release();
				} catch (FFmpegFrameRecorder.Exception e) {
					logger.e("could not finish " + file, e);
					return;
				} finally {
					mRecorder = null;
				}

				String name = file.getName();
				ContentValues values = new ContentValues();
				values.put(MediaStore.Video.Media.TITLE, name.substring(0, name.lastIndexOf('.')));
				values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
				values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
				values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
				values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
				values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
				values.put(MediaStore.Video.Media.SIZE, file.length());
				values.put(MediaStore.Video.Media.DESCRIPTION, address);
				final Uri uri = mContext.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mListener.acquireVideoThumb(uri, file.getAbsolutePath());
					}
				});
			}
		});
	}

	public synchronized boolean isRecording() {
		return mRecording;
	}

	/**
	 * Finishes a recording still running; the encoder thread ends once its work is done.
	 */
	public synchronized void destory() {
		stopRecording();
		mEncoder.shutdown();
	}

	/**
	 * An NV21 frame of the recorder's size, the layout of android.hardware.Camera's preview frames.
	 */
	public synchronized void onPreviewFrame(final byte[] data) {
		if (!mRecording) {
			return;
		}
		final long timestamp = (System.currentTimeMillis() - mStartTime) * 1000;
		mEncoder.execute(new Runnable() {
			@Override
			public void run() {
				record(mConverter.convert(data, mWidth, mHeight), avutil.AV_PIX_FMT_BGR24, timestamp);
			}
		});
	}

	/**
	 * An ARGB_8888 bitmap of the view; channels is its 4 bytes a pixel, which the converter takes from
	 * the bitmap itself. Other sizes are scaled to the recorder's.
	 */
	public synchronized void onPreviewFrame(final Bitmap bitmap, int channels) {
		if (!mRecording) {
			return;
		}
		final long timestamp = (System.currentTimeMillis() - mStartTime) * 1000;
		mEncoder.execute(new Runnable() {
			@Override
			public void run() {
				record(mConverter.convert(bitmap), mBitmapPixelFormat, timestamp);
			}
		});
	}

	// on the encoder thread: each frame takes the video frame of its time, a frame whose video frame
	// the one before it already took is left out
	private void record(Frame frame, int pixelFormat, long timestamp) {
		if (mRecorder == null) {
			return;
		}
		int frameNumber = (int) Math.round(timestamp * FRAME_RATE / 1000000.0);
		if (frameNumber < mRecorder.getFrameNumber()) {
			return;
		}
		try {
			mRecorder.setFrameNumber(frameNumber);
			mRecorder.record(frame, pixelFormat);
		} catch (FFmpegFrameRecorder.Exception e) {
			logger.e("could not record a frame", e);
		}
	}
}
