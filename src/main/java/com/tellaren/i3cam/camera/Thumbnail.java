package com.tellaren.i3cam.camera;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import com.tellaren.i3cam.common.TokLog;

public class Thumbnail {

	private static final TokLog logger = new TokLog(Thumbnail.class);

	/**
	 * The frame of the video at timeUs (microseconds), scaled so that its longer side is size
	 * pixels; null when the file gives no frame.
	 */
	public static Bitmap createVideoThumbnail(String filePath, int size, int timeUs) {
		Bitmap bitmap = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			bitmap = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
		} catch (RuntimeException e) {
			logger.e("createVideoThumbnail " + filePath, e);
		} finally {
			try {
				retriever.release();
			} catch (Exception e) {
				// nothing left to free
			}
		}
		if (bitmap == null)
			return null;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scale = (float) size / Math.max(width, height);
		return Bitmap.createScaledBitmap(bitmap, Math.round(width * scale), Math.round(height * scale), true);
	}
}
