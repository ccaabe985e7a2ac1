package com.mivolia.androidrecording.camera.gallery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.tellaren.i3cam.common.TokLog;

/**
 * Stores the camera's pictures in the media store and lists the pictures and videos there.
 */
public class ImageManager {

	private static final TokLog logger = new TokLog(ImageManager.class);

	/** Where the media lies; the app keeps it on the external storage. */
	public enum DataLocation {
		EXTERNAL
	}

	/**
	 * The folder of the camera's pictures: the one MainActivity makes for the temperature CSV, so a
	 * photo's _IR.jpg, _VIS.jpg and _TEMP.csv lie together, as the PDF report shares them.
	 */
	public static final String CAMERA_IMAGE_BUCKET_NAME =
			Environment.getExternalStorageDirectory().toString() + "/DCIM/I3Systems";

	private ImageManager() {
	}

	public static boolean hasStorage() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Writes the JPEG bytes to directory/filename and registers the picture in the media store
	 * (every caller passes a null location and source). degree[0] gets the picture's rotation from
	 * its EXIF data. Returns the picture's content URI, or null when the file could not be written.
	 */
	public static Uri addImage(ContentResolver cr, String title, long dateTaken, Location location,
			String directory, String filename, Bitmap source, byte[] jpegData, int[] degree) {
		File file = new File(directory, filename);
		OutputStream out = null;
		try {
			new File(directory).mkdirs();
			out = new FileOutputStream(file);
			out.write(jpegData);
		} catch (IOException ex) {
			logger.e("Cannot write " + file, ex);
			return null;
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException ex) {
				logger.e("Cannot close " + file, ex);
			}
		}

		degree[0] = exifRotation(file.getPath());

		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, title);
		values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
		values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		values.put(MediaStore.Images.Media.ORIENTATION, degree[0]);
		values.put(MediaStore.Images.Media.DATA, file.getPath());
		values.put(MediaStore.Images.Media.SIZE, file.length());
		return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	}

	private static int exifRotation(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					return 90;
				case ExifInterface.ORIENTATION_ROTATE_180:
					return 180;
				case ExifInterface.ORIENTATION_ROTATE_270:
					return 270;
				default:
					return 0;
			}
		} catch (IOException ex) {
			return 0;
		}
	}

	/**
	 * Lists the media store's pictures and videos (mode 1), videos (2) or pictures (3), the newest
	 * first (every caller passes sort 1); with firstOnly just the first of them. Returns null when
	 * the media store cannot be read.
	 */
	public static ArrayList<BaseImage> loadThumbnailList(Context context, ContentResolver cr, int mode,
			boolean firstOnly, int sort) {
		Uri uri;
		String selection = null;
		int mediaType;
		switch (mode) {
			case 2:
				uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
				break;
			case 3:
				uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				mediaType = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
				break;
			default:
				// each row says what it is
				uri = MediaStore.Files.getContentUri("external");
				mediaType = -1;
				selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " IN ("
						+ MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + ","
						+ MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO + ")";
				break;
		}
		String order = " DESC";
		String[] projection = mediaType == -1
				? new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
						MediaStore.MediaColumns.ORIENTATION, MediaStore.Files.FileColumns.MEDIA_TYPE }
				: new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
						MediaStore.MediaColumns.ORIENTATION };
		Cursor cursor = cr.query(uri, projection, selection, null,
				MediaStore.MediaColumns.DATE_TAKEN + order + ", " + MediaStore.MediaColumns._ID + order);
		if (cursor == null) {
			return null;
		}
		ArrayList<BaseImage> list = new ArrayList<BaseImage>();
		try {
			while (cursor.moveToNext()) {
				list.add(new BaseImage(cursor.getLong(0), cursor.getString(1),
						mediaType == -1 ? cursor.getInt(3) : mediaType, cursor.getInt(2)));
				if (firstOnly) {
					break;
				}
			}
		} finally {
			cursor.close();
		}
		return list;
	}
}
