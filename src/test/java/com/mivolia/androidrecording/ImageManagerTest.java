package com.mivolia.androidrecording;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import com.mivolia.androidrecording.camera.gallery.BaseImage;
import com.mivolia.androidrecording.camera.gallery.ImageManager;
import com.tellaren.i3cam.standin.MediaStoreStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageManagerTest {

	@Test
	public void aStoredPhotoIsListedWithItsPathAndTypeBesideTheVideos() {
		MediaStoreStandIn.install();
		Context context = RuntimeEnvironment.getApplication();
		ContentResolver cr = context.getContentResolver();
		// a video the thermal recorder registered earlier
		ContentValues video = new ContentValues();
		video.put(MediaStore.Video.Media.DATA, "/sdcard/i3cam/video/VID_1.mp4");
		video.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis() - 60000);
		cr.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);

		// the thermal photo, as MainActivity stores it
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		int[] degree = new int[1];
		ImageManager.addImage(cr, "IMG_20240102_030405", System.currentTimeMillis(), null,
				ImageManager.CAMERA_IMAGE_BUCKET_NAME, "IMG-0.000000-0.000000_20240102_030405_IR.jpg", null,
				jpeg.toByteArray(), degree);
		String path = ImageManager.CAMERA_IMAGE_BUCKET_NAME + "/IMG-0.000000-0.000000_20240102_030405_IR.jpg";
		assertEquals(jpeg.size(), new File(path).length());

		ArrayList<BaseImage> images = ImageManager.loadThumbnailList(context, cr, 3, false, 1);
		assertEquals(1, images.size());
		assertEquals(path, images.get(0).getPath());
		assertEquals(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, images.get(0).getMediaType());

		ArrayList<BaseImage> videos = ImageManager.loadThumbnailList(context, cr, 2, false, 1);
		assertEquals(1, videos.size());
		assertEquals(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO, videos.get(0).getMediaType());

		// all, newest first: the review button shows the photo
		ArrayList<BaseImage> all = ImageManager.loadThumbnailList(context, cr, 1, false, 1);
		assertEquals(2, all.size());
		assertEquals(path, all.get(0).getPath());
		ArrayList<BaseImage> last = ImageManager.loadThumbnailList(context, cr, 1, true, 1);
		assertEquals(1, last.size());
		assertEquals(path, last.get(0).getPath());
		assertTrue(last.get(0).fullSizeImageUri().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
		assertEquals(80, last.get(0).miniThumbBitmap().getWidth());
	}
}
