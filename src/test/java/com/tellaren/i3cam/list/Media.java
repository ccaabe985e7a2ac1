package com.tellaren.i3cam.list;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mivolia.androidrecording.camera.gallery.ImageManager;
import com.tellaren.i3cam.R;
import com.tellaren.i3cam.core.ProgressDialogFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The gallery tests' media (put in the media store stand-in) and their ways through the gallery. */
public class Media {

	/** A photo stored as the camera stores it: a JPEG of one colour. */
	public static String addPhoto(String name, long dateTaken, int color) {
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, jpeg);
		ImageManager.addImage(RuntimeEnvironment.getApplication().getContentResolver(), name, dateTaken, null,
				ImageManager.CAMERA_IMAGE_BUCKET_NAME, name + ".jpg", null, jpeg.toByteArray(), new int[1]);
		return ImageManager.CAMERA_IMAGE_BUCKET_NAME + "/" + name + ".jpg";
	}

	/** A video file registered as the recorder registers it; only the media player's shadow knows its length. */
	public static String addVideo(String name, long dateTaken) throws IOException {
		File file = new File(ImageManager.CAMERA_IMAGE_BUCKET_NAME, name + ".mp4");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[16]);
		out.close();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Video.Media.DATA, file.getPath());
		values.put(MediaStore.Video.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
		return file.getPath();
	}

	/** Opens the gallery as MainActivity does and waits for its list. */
	public static LocalPhotoActivity openGallery(int logo) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalPhotoActivity.class);
		intent.putExtra("logo", logo);
		LocalPhotoActivity gallery = Robolectric.buildActivity(LocalPhotoActivity.class, intent).setup().get();
		waitForList(gallery);
		return gallery;
	}

	public static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
		assertTrue(condition.call());
	}

	/** Waits until the list is loaded (no loading dialog, no refresh) and laid out. */
	public static void waitForList(final LocalPhotoActivity gallery) {
		try {
			waitFor(() -> gallery.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.DIALOG_TAG) == null
					&& !pullToRefresh(gallery).isRefreshing());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	public static PullToRefreshGridView pullToRefresh(LocalPhotoActivity gallery) {
		return (PullToRefreshGridView) gallery.findViewById(R.id.grid_view);
	}

	public static GridView grid(LocalPhotoActivity gallery) {
		return pullToRefresh(gallery).getRefreshableView();
	}

	/** The paths of the cells on the screen, in their order. */
	public static List<String> shown(LocalPhotoActivity gallery) {
		GridView grid = grid(gallery);
		List<String> paths = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			paths.add(((LocalPhotoAdapter) grid.getAdapter()).getItem(grid.getFirstVisiblePosition() + i).getPath());
		}
		return paths;
	}

	public static View cell(LocalPhotoActivity gallery, String path) {
		return grid(gallery).getChildAt(shown(gallery).indexOf(path));
	}

	/** Taps a cell's thumbnail. */
	public static void tap(LocalPhotoActivity gallery, String path) {
		cell(gallery, path).findViewById(R.id.image_thumbnail).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Taps a button of the gallery's action bar. */
	public static void click(LocalPhotoActivity gallery, int id) {
		gallery.getSupportActionBar().getCustomView().findViewById(id).performClick();
		waitForList(gallery);
	}
}
