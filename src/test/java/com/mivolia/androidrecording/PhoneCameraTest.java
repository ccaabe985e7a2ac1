package com.mivolia.androidrecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.hardware.Camera;
import android.location.Location;
import android.net.Uri;
import android.view.SurfaceHolder;

import com.mivolia.androidrecording.camera.FocusRectangle;
import com.mivolia.androidrecording.camera.ThumbnailController;
import com.mivolia.androidrecording.camera.gallery.BaseImage;
import com.mivolia.androidrecording.camera.gallery.ImageManager;
import com.mivolia.androidrecording.video.AdaptiveSurfaceView;
import com.mivolia.androidrecording.video.ImagePictureManager;
import com.mivolia.androidrecording.video.VideoRecordingHandler;
import com.mivolia.androidrecording.video.VideoRecordingManager;
import com.tellaren.i3cam.camera.ui.RotateImageView;
import com.tellaren.i3cam.standin.MediaStoreStandIn;

/** The phone camera (Robolectric's camera) as MainActivity sets it up: photo and video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneCameraTest {

	private Activity activity;
	private VideoRecordingManager recordingManager;
	private ImagePictureManager pictureManager;
	private ThumbnailController thumbController;
	private boolean captureEnded;
	private Uri videoUri;
	private String videoFilename;

	@Before
	public void setUp() {
		MediaStoreStandIn.install();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		RotateImageView reviewThumbnail = new RotateImageView(activity, null);
		thumbController = new ThumbnailController(activity.getResources(), reviewThumbnail, activity.getContentResolver());
		recordingManager = new VideoRecordingManager(activity, new AdaptiveSurfaceView(activity, null), reviewThumbnail,
				new Handler());
		pictureManager = new ImagePictureManager(activity, activity, recordingManager, new FocusRectangle(activity, null),
				new Listener());
		// MainActivity opens the phone camera once its own start is done
		recordingManager.surfaceCreated(null);
	}

	@Test
	public void aSnapStoresTheVisiblePhotoBesideTheThermalOne() {
		pictureManager.doSnap("-0.000000-0.000000_20240102_030405");

		File photo = new File(ImageManager.CAMERA_IMAGE_BUCKET_NAME, "IMG-0.000000-0.000000_20240102_030405_VIS.jpg");
		assertTrue(photo.exists());
		assertTrue(captureEnded);
		ArrayList<BaseImage> images = ImageManager.loadThumbnailList(activity, activity.getContentResolver(), 3, true, 1);
		assertEquals(photo.getPath(), images.get(0).getPath());
		assertTrue(thumbController.isUriValid());
	}

	@Test
	public void aRecordingEndsAsAVideoInTheMediaStore() {
		recordingManager.startRecording();
		assertTrue(recordingManager.isRecording());
		assertTrue(recordingManager.stopRecording());
		assertFalse(recordingManager.stopRecording());

		assertNotNull(videoUri);
		ArrayList<BaseImage> videos = ImageManager.loadThumbnailList(activity, activity.getContentResolver(), 2, false, 1);
		assertEquals(1, videos.size());
		assertEquals(videoFilename, videos.get(0).getPath());
		assertTrue(videoFilename.startsWith(ImageManager.CAMERA_IMAGE_BUCKET_NAME + "/VID_"));
	}

	private class Handler implements VideoRecordingHandler {
		public boolean onPrepareRecording() { return false; }
		public Camera.Size getVideoSize() { return getPreviewSize(); }
		public Camera.Size getPreviewSize() { return recordingManager.getCameraManager().getCamera().getParameters().getPreviewSize(); }
		public int getOrientation() { return 0; }
		public void onSurfaceCreated(SurfaceHolder holder) { pictureManager.onSurfaceCreated(holder); }
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) { }
		public void onSurfaceDestroyed(SurfaceHolder holder) { }
		public void onStopPreview() { pictureManager.onStopPreview(); }
		public void onStartPreview() { pictureManager.onStartPreview(); }
		public void onOpenCamera(Camera camera) { }
		public void onCloseCamera() { pictureManager.onCloseCamera(); }
		public int getZoomValue() { return 0; }
		public void onPreviewFrame(byte[] data) { }
		public void updateAndShowStorage(boolean mayHaveSd) { }
		public void acquireVideoThumb(Uri uri, String filename) { videoUri = uri; videoFilename = filename; }
		public Location getLocation() { return null; }
		public String getAddress() { return ""; }
		public void onRecordingStarted() { }
		public void onVideoRecordingStoped() { }
		public float getTemperature() { return 35.5f; }
		public boolean isEnableSoundRecording() { return false; }
	}

	private class Listener implements ImagePictureManager.ImagePictureListener {
		public void updateStorageHint(int remaining) { }
		public void cancelStorageHint() { }
		public void onStartImageCapture() { }
		public void setAnimationDone(boolean done) { }
		public boolean isAnimationDone() { return true; }
		public void setAnimatePreviewToThumb(byte[] frame) { }
		public boolean isEnableCapture() { return true; }
		public ThumbnailController getThumbController() { return thumbController; }
		public int getOrientation() { return 0; }
		public void onEndImageCapture() { captureEnded = true; }
	}
}
