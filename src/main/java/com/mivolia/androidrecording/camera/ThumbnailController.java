package com.mivolia.androidrecording.camera;

import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;

import com.tellaren.i3cam.camera.ui.RotateImageView;
import com.tellaren.i3cam.common.TokLog;

/**
 * Shows the last capture on the review button: its media store URI and a small bitmap of it.
 */
public class ThumbnailController {

	private static final TokLog logger = new TokLog(ThumbnailController.class);

	/** The thumbnail's longer side when the button has no size yet, in dp. */
	private static final int THUMB_SIZE_DP = 96;

	private final Resources mResources;
	private final RotateImageView mButton;
	private final ContentResolver mContentResolver;

	private Uri mUri;
	private Bitmap mThumb;
	private boolean mShouldUpdate;

	private final Runnable mUpdate = new Runnable() {
		@Override
		public void run() {
			updateDisplayIfNeeded();
		}
	};

	public ThumbnailController(Resources resources, RotateImageView button, ContentResolver cr) {
		mResources = resources;
		mButton = button;
		mContentResolver = cr;
	}

	/**
	 * The capture the button stands for, and a bitmap of it; (null, null) for none. The button
	 * shows it at the next updateDisplayIfNeeded.
	 */
	public void setData(Uri uri, Bitmap original) {
		mUri = uri;
		mThumb = original == null ? null : scale(original);
		mShouldUpdate = true;
	}

	/**
	 * Shows the bitmap at once, turned by orientation to stand upright in the turned button (the
	 * one caller asks for no animation). The URI stays as it is.
	 */
	public void updateThumb(Bitmap original, int orientation, boolean animate) {
		if (original == null) {
			return;
		}
		mThumb = Util.rotate(scale(original), orientation);
		mShouldUpdate = false;
		mButton.setBitmap(mThumb);
	}

	public void updateDisplayIfNeeded() {
		if (!mShouldUpdate) {
			return;
		}
		mShouldUpdate = false;
		mButton.setBitmap(mUri == null ? null : mThumb);
	}

	public void updateDisplayIfNeeded(int delayMs) {
		mButton.removeCallbacks(mUpdate);
		mButton.postDelayed(mUpdate, delayMs);
	}

	/**
	 * Whether the URI still names an item of the media store (it may have been deleted since).
	 */
	public boolean isUriValid() {
		if (mUri == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			cursor = mContentResolver.query(mUri, new String[] { "_id" }, null, null, null);
			return cursor != null && cursor.getCount() > 0;
		} catch (RuntimeException ex) {
			logger.e("Cannot look up " + mUri, ex);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** A copy of the bitmap no larger than the button, so the capture itself can be let go. */
	private Bitmap scale(Bitmap original) {
		int size = Math.max(mButton.getWidth(), mButton.getHeight());
		if (size <= 0) {
			size = (int) (THUMB_SIZE_DP * mResources.getDisplayMetrics().density);
		}
		float ratio = Math.min(1F, (float) size / Math.max(original.getWidth(), original.getHeight()));
		int width = Math.max(1, Math.round(original.getWidth() * ratio));
		int height = Math.max(1, Math.round(original.getHeight() * ratio));
		Bitmap thumb = Bitmap.createScaledBitmap(original, width, height, true);
		return thumb != original ? thumb : original.copy(Bitmap.Config.ARGB_8888, false);
	}
}
