package com.tellaren.i3cam.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Display options for Universal Image Loader.
 */
public class ImageOptions {

	/**
	 * Local pictures, decoded down to the view's size and kept in the memory cache.
	 */
	public static DisplayImageOptions getThumbnailOptions(Context context) {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}
}
