package com.mivolia.androidrecording.camera.gallery;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.mivolia.androidrecording.camera.Util;
import com.tellaren.i3cam.common.TokLog;

/**
 * One picture or video of the media store, as ImageManager lists it.
 */
public class BaseImage {

	private static final TokLog logger = new TokLog(BaseImage.class);

	/** The longer side of a mini thumbnail, as the media store makes them. */
	private static final int MINI_THUMB_SIZE = 512;

	private final long id;
	private final String path;
	private final int mediaType;
	private final int orientation;

	BaseImage(long id, String path, int mediaType, int orientation) {
		this.id = id;
		this.path = path;
		this.mediaType = mediaType;
		this.orientation = orientation;
	}

	public long getId() {
		return id;
	}

	/** The file's path (_data). */
	public String getPath() {
		return path;
	}

	/** As MediaStore.Files.FileColumns: 1 an image, 3 a video. */
	public int getMediaType() {
		return mediaType;
	}

	/** The item's content URI in the media store. */
	public Uri fullSizeImageUri() {
		Uri base = mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
				? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		return ContentUris.withAppendedId(base, id);
	}

	/** A small, upright bitmap of the picture or of a frame of the video; null if none can be made. */
	public Bitmap miniThumbBitmap() {
		try {
			if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
				return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(options);
			int sampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= MINI_THUMB_SIZE) {
				sampleSize *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			return Util.rotate(decode(options), orientation);
		} catch (IOException ex) {
			logger.e("Cannot read " + path, ex);
			return null;
		} catch (RuntimeException ex) {
			logger.e("Cannot make the thumbnail of " + path, ex);
			return null;
		}
	}

	private Bitmap decode(BitmapFactory.Options options) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
