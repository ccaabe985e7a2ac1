/*
 * Displays one local image in a zoomable view and lets the user turn it into a PDF. The image URI
 * comes from the saved state when the activity is recreated, otherwise from the launching intent's
 * data, and onSaveInstanceState keeps it across recreation. onCreate turns the URI's path into a
 * file URL, builds the layout, then calls loadImage. loadImage hands the URL to the shared
 * ImageLoader and drives the progress text from its callbacks. The PDF button passes the same URI
 * and the incoming logo extra to CreatePDFActivity.
 */
package com.tellaren.i3cam.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.tellaren.i3cam.R;
import com.tellaren.i3cam.activity.BaseFragmentActivity;
import com.tellaren.i3cam.common.ImageOptions;
import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.core.GestureImageView;
import com.tellaren.i3cam.pdf.CreatePDFActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class PhotoViewActivity extends BaseFragmentActivity {
	private final TokLog logger = new TokLog(PhotoViewActivity.class);
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private String imageUrl;
	private Uri mUri;

	private GestureImageView gestureImageView;

	private TextView text_progress;

	private boolean isForceLoad;

	@Override
	public void setDefaultActionBar() {
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setActiveAnimation(true);
		super.onCreate(savedInstanceState);

		if (savedInstanceState != null) {
			mUri = savedInstanceState.getParcelable("uri");
		} else {
		mUri = getIntent().getData();
		}

		if (mUri != null) {
			imageUrl = "file://" + mUri.getPath();
		} else {
			finish();
		}

		View convertView = getLayoutInflater().inflate(
				R.layout.large_photo_viewer, null);

		text_progress = (TextView) convertView.findViewById(R.id.text_progress);

		gestureImageView = (GestureImageView) convertView
				.findViewById(R.id.image_view);
		// Caps gesture zoom at a factor of 4.
		gestureImageView.setMaxZoom(4.0F);

		setContentView(convertView);

		findViewById(R.id.btn_pdf).setOnClickListener(clickListener);
		loadImage();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putParcelable("uri", mUri);
		super.onSaveInstanceState(outState);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btn_pdf) {
				Intent intent = new Intent(getContext(), CreatePDFActivity.class);
				intent.setData(mUri);
				intent.putExtra("type", CreatePDFActivity.PDF_TYPE_PHOTO);
				// Forwards the logo value this activity was started with, or 0 when the extra is
				// absent.
				intent.putExtra("logo", getIntent().getIntExtra("logo", 0));
				startActivity(intent);
			}
		}
	};
	

	/**
	 * Loads with the thumbnail display options. On failure or cancellation the progress text stays
	 * visible with a failure message; it is hidden only when loading completes.
	 */
	public void loadImage() {
		imageLoader.displayImage(imageUrl, gestureImageView,
				ImageOptions.getThumbnailOptions(getActivity()),new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			text_progress.setText(getString(R.string.message_loading_image));
			text_progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			text_progress.setText(getString(R.string.message_loading_image_fail));
			text_progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			text_progress.setText(getString(R.string.message_loading_image_success));
			text_progress.setVisibility(View.GONE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			text_progress.setText(getString(R.string.message_loading_image_fail));
			text_progress.setVisibility(View.VISIBLE);
		}

				});

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
