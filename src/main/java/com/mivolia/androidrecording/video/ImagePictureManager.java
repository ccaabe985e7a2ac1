package com.mivolia.androidrecording.video;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.mivolia.androidrecording.R;
import com.mivolia.androidrecording.camera.FocusRectangle;
import com.mivolia.androidrecording.camera.ThumbnailController;
import com.mivolia.androidrecording.camera.Util;
import com.mivolia.androidrecording.camera.gallery.ImageManager;
import com.tellaren.i3cam.common.TokLog;

/**
 * Focuses the phone camera and takes its pictures into the camera folder and the media store.
 * The camera is the VideoRecordingManager's; the screen hears of each picture through the
 * ImagePictureListener.
 */
public class ImagePictureManager {

	private static final TokLog logger = new TokLog(ImagePictureManager.class);

	/** What the screen does around a picture. */
	public interface ImagePictureListener {
		/** remaining: pictures that still fit; -1 no storage, -2 storage not readable. */
		void updateStorageHint(int remaining);

		void cancelStorageHint();

		void onStartImageCapture();

		void setAnimationDone(boolean done);

		boolean isAnimationDone();

		/** A preview frame (NV21, the preview's size) of the moment the picture is taken. */
		void setAnimatePreviewToThumb(byte[] frame);

		boolean isEnableCapture();

		ThumbnailController getThumbController();

		int getOrientation();

		/** The picture is stored (or could not be taken). */
		void onEndImageCapture();
	}

	private static final int FOCUS_IDLE = 0;
	private static final int FOCUSING = 1;
	private static final int FOCUSING_SNAP_ON_FINISH = 2;
	private static final int FOCUS_SUCCESS = 3;
	private static final int FOCUS_FAIL = 4;

	/** Space left free on the storage, and what a picture is reckoned to take, in bytes. */
	private static final long LOW_STORAGE_THRESHOLD = 512L * 1024L;
	private static final long PICTURE_SIZE = 1500L * 1024L;

	/** How long the screen's preview-to-thumbnail animation runs, in ms. */
	private static final int ANIMATION_TIME = 1600;

	private final Activity activity;
	private final Context context;
	private final VideoRecordingManager recordingManager;
	private final FocusRectangle focusRectangle;
	private final ImagePictureListener listener;

	private int focusState = FOCUS_IDLE;
	private boolean previewing;
	private boolean capturing;
	private boolean pausing;
	/** The file name stem of the picture being taken, or null for a name from its time. */
	private String stem;

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean focused, Camera camera) {
			if (focusState == FOCUSING_SNAP_ON_FINISH) {
				focusState = focused ? FOCUS_SUCCESS : FOCUS_FAIL;
				capture();
			} else if (focusState == FOCUSING) {
				focusState = focused ? FOCUS_SUCCESS : FOCUS_FAIL;
				if (focused) {
					focusRectangle.showSuccess();
				} else {
					focusRectangle.showFail();
				}
			}
			// FOCUS_IDLE: focusing was given up meanwhile
		}
	};

	private final Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {
		@Override
		public void onShutter() {
			clearFocusState();
		}
	};

	private final Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] jpeg, Camera camera) {
			storePicture(jpeg);
			// taking a picture stops the preview, except while recording
			if (!recordingManager.isRecording()) {
				recordingManager.restartPreview();
			}
			endCapture();
		}
	};

	public ImagePictureManager(Activity activity, Context context, VideoRecordingManager recordingManager,
			FocusRectangle focusRectangle, ImagePictureListener listener) {
		this.activity = activity;
		this.context = context;
		this.recordingManager = recordingManager;
		this.focusRectangle = focusRectangle;
		this.listener = listener;
	}

	public void onResume() {
		pausing = false;
		clearFocusState();
	}

	public void onPause() {
		pausing = true;
		cancelAutoFocus();
	}

	public void onStop() {
		listener.cancelStorageHint();
	}

	public void onSurfaceCreated(SurfaceHolder holder) {
	}

	public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void onSurfaceDestroyed(SurfaceHolder holder) {
		cancelAutoFocus();
	}

	public void onStartPreview() {
		previewing = true;
	}

	public void onStopPreview() {
		previewing = false;
		if (!capturing) {
			cancelAutoFocus();
		}
	}

	public void onCloseCamera() {
		previewing = false;
		capturing = false;
		clearFocusState();
	}

	private Camera camera() {
		return recordingManager.getCameraManager().getCamera();
	}

	private boolean canFocus() {
		Camera camera = camera();
		if (camera == null || !previewing) {
			return false;
		}
		String mode = camera.getParameters().getFocusMode();
		return Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode);
	}

	/**
	 * The shutter is pressed (focus) or let go (give focusing up, unless a picture waits for it).
	 */
	public void doFocus(boolean pressed) {
		if (pausing || capturing || !canFocus()) {
			return;
		}
		if (pressed) {
			if (focusState == FOCUSING || focusState == FOCUSING_SNAP_ON_FINISH) {
				return;
			}
			focusState = FOCUSING;
			focusRectangle.showStart();
			camera().autoFocus(autoFocusCallback);
		} else if (focusState != FOCUSING_SNAP_ON_FINISH) {
			cancelAutoFocus();
		}
	}

	private void cancelAutoFocus() {
		Camera camera = camera();
		if (camera != null && (focusState == FOCUSING || focusState == FOCUSING_SNAP_ON_FINISH)) {
			camera.cancelAutoFocus();
		}
		clearFocusState();
	}

	public void clearFocusState() {
		focusState = FOCUS_IDLE;
		focusRectangle.clear();
	}

	/** Takes a picture named from its time. */
	public void doSnap() {
		doSnap(null);
	}

	/**
	 * Takes the visible picture IMG<stem>_VIS.jpg, the companion of the thermal IMG<stem>_IR.jpg;
	 * once focusing is done if it is under way. The listener's onEndImageCapture follows.
	 */
	public void doSnap(String stem) {
		if (pausing || capturing || !listener.isEnableCapture()) {
			return;
		}
		int remaining = picturesRemaining();
		if (remaining < 1) {
			listener.updateStorageHint(remaining);
			return;
		}
		this.stem = stem;
		if (focusState == FOCUSING) {
			focusState = FOCUSING_SNAP_ON_FINISH;
			return;
		}
		capture();
	}

	private void capture() {
		capturing = true;
		listener.onStartImageCapture();
		listener.setAnimationDone(false);
		Camera camera = camera();
		if (camera == null || !previewing) {
			// no phone camera: the screen goes on without its picture
			endCapture();
			return;
		}
		try {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					listener.setAnimatePreviewToThumb(data);
				}
			});
			Camera.Parameters parameters = camera.getParameters();
			// -1 (OrientationEventListener.ORIENTATION_UNKNOWN) until the phone has reported one
			parameters.setRotation(Math.max(listener.getOrientation(), 0));
			camera.setParameters(parameters);
			camera.takePicture(shutterCallback, null, jpegCallback);
		} catch (RuntimeException ex) {
			logger.e("Cannot take the picture", ex);
			endCapture();
		}
	}

	private void storePicture(byte[] jpeg) {
		long dateTaken = System.currentTimeMillis();
		String title = createName(dateTaken);
		String filename = stem == null ? title + ".jpg" : "IMG" + stem + "_VIS.jpg";
		int[] degree = new int[1];
		Uri uri = ImageManager.addImage(activity.getContentResolver(), title, dateTaken, null,
				ImageManager.CAMERA_IMAGE_BUCKET_NAME, filename, null, jpeg, degree);
		ThumbnailController thumbController = listener.getThumbController();
		if (uri == null || thumbController == null) {
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 16;
		Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
		thumbController.setData(uri, Util.rotate(bitmap, degree[0]));
		// the thumbnail changes once the preview has flown into it
		if (listener.isAnimationDone()) {
			thumbController.updateDisplayIfNeeded();
		} else {
			thumbController.updateDisplayIfNeeded(ANIMATION_TIME);
		}
	}

	private void endCapture() {
		capturing = false;
		clearFocusState();
		listener.updateStorageHint(picturesRemaining());
		listener.onEndImageCapture();
	}

	/** How many more pictures fit; -1 without storage, -2 when it cannot be read. */
	private int picturesRemaining() {
		if (!ImageManager.hasStorage()) {
			return -1;
		}
		try {
			File directory = new File(ImageManager.CAMERA_IMAGE_BUCKET_NAME);
			directory.mkdirs();
			long space = directory.getUsableSpace() - LOW_STORAGE_THRESHOLD;
			return (int) Math.max(0, Math.min(Integer.MAX_VALUE, space / PICTURE_SIZE));
		} catch (SecurityException ex) {
			logger.e("Cannot read the storage", ex);
			return -2;
		}
	}

	/** A picture's title from the time it was taken, as image_file_name_format gives it. */
	public String createName(long dateTaken) {
		return new SimpleDateFormat(context.getString(R.string.image_file_name_format)).format(new Date(dateTaken));
	}
}
