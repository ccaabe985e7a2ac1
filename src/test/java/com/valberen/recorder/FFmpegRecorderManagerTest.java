package com.valberen.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.ByteBuffer;

import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.tellaren.i3cam.standin.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FFmpegRecorderManagerTest {

	private Uri videoUri;
	private String videoFilename;

	@Test
	public void framesFedWhileRecordingBecomeAVideoInTheMediaStore() throws Exception {
		MediaStoreStandIn.install();
		FFmpegRecorderManager recorder = new FFmpegRecorderManager(RuntimeEnvironment.getApplication(), 270, 480,
				new FFmpegRecorderManager.FFmpegRecordListener() {
					public Location getLocation() { return null; }
					public String getAddress() { return ""; }
					public float getTemperature() { return 35.5f; }
					public void acquireVideoThumb(Uri uri, String filename) {
						videoUri = uri;
						videoFilename = filename;
					}
				}, null);

		// as MediaRecord feeds it: a red view at a quarter of the preview size, at the camera's pace
		recorder.startRecording();
		for (int i = 0; i < 12; i++) {
			Bitmap view = Bitmap.createBitmap(270, 480, Bitmap.Config.ARGB_8888);
			view.eraseColor(Color.RED);
			recorder.onPreviewFrame(view, 4);
			Thread.sleep(100);
		}
		recorder.stopRecording();
		recorder.destory();
		for (int i = 0; i < 100 && videoUri == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertNotNull(videoUri);
		Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(videoUri,
				new String[] { MediaStore.Video.Media.DATA, MediaStore.Video.Media.MIME_TYPE }, null, null, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(videoFilename, cursor.getString(0));
		assertEquals("video/mp4", cursor.getString(1));
		cursor.close();
		assertTrue(videoFilename, videoFilename.matches(".*/i3cam/video/VID-[0-9.,]+-[0-9.,]+_\\d{8}_\\d{6}\\.mp4"));

		FFmpegFrameGrabber grabber = new FFmpegFrameGrabber(videoFilename);
		grabber.start();
		assertEquals(270, grabber.getImageWidth());
		assertEquals(480, grabber.getImageHeight());
		// it plays at the pace it was recorded: 12 frames 100 ms apart
		assertTrue(grabber.getLengthInTime() >= 1000000);
		int frames = 0;
		Frame frame;
		while ((frame = grabber.grabImage()) != null) {
			if (frames++ == 0) {
				// BGR bytes in the middle of the picture: the view's red
				ByteBuffer pixels = (ByteBuffer) frame.image[0];
				int at = 240 * frame.imageStride + 135 * 3;
				assertTrue((pixels.get(at + 2) & 0xff) > 200 && (pixels.get(at) & 0xff) < 60);
			}
		}
		grabber.stop();
		grabber.release();
		assertEquals(12, frames);
	}
}
