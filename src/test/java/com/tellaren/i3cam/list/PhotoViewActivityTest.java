/*
 * Follows a photo from the gallery through the image viewer into the report. A red JPEG is added,
 * the gallery is opened with logo 1, and the intent started by tapping the cell is used to build
 * PhotoViewActivity. The viewer's PDF button must then start CreatePDFActivity with the photo's
 * path, type 1 and the same logo. Each step reads the intent started by the step before it.
 */
package com.tellaren.i3cam.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.tellaren.i3cam.R;
import com.tellaren.i3cam.pdf.CreatePDFActivity;
import com.tellaren.i3cam.standin.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The image viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoViewActivityTest {

	@Test
	public void theTappedImageShowsAndPdfOpensTheReportWithTheLogo() throws Exception {
		MediaStoreStandIn.install();
		String photo = Media.addPhoto("IMG_1_IR", 1000, Color.RED);
		LocalPhotoActivity gallery = Media.openGallery(1);
		Media.tap(gallery, photo);
		// getNextStartedActivity removes the intent from the started queue, so it is read once,
		// right after the tap.
		Intent viewerIntent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(PhotoViewActivity.class.getName(), viewerIntent.getComponent().getClassName());

		PhotoViewActivity viewer = Robolectric.buildActivity(PhotoViewActivity.class, viewerIntent).setup().get();
		final ImageView image = (ImageView) viewer.findViewById(R.id.image_view);
		// waitFor polls up to 500 times, idling the main looper 10 ms between checks, and fails if
		// no drawable ever arrives.
		Media.waitFor(() -> image.getDrawable() != null);
		Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
		// addPhoto made a 64 x 48 bitmap, so a width of 64 means the picture is shown at its
		// stored size.
		assertEquals(64, shown.getWidth());
		// (32, 24) is the centre pixel; JPEG at quality 75 shifts colours slightly, so each
		// channel is checked against a range.
		int pixel = shown.getPixel(32, 24);
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50);
		assertEquals(View.GONE, viewer.findViewById(R.id.text_progress).getVisibility());

		viewer.findViewById(R.id.btn_pdf).performClick();
		Intent pdf = shadowOf(viewer).getNextStartedActivity();
		assertEquals(CreatePDFActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals(photo, pdf.getData().getPath());
		assertEquals(1, pdf.getIntExtra("type", 0));
		// Logo 1 given to openGallery must arrive here unchanged, passed on by both the gallery
		// and the viewer.
		assertEquals(1, pdf.getIntExtra("logo", 0));
	}
}
