/*
 * Exercises the gallery screen against a media store installed fresh before each test. Each test
 * adds photos and videos with timestamps through Media, opens the gallery and acts on it through
 * the action bar and its cells. The checks cover the items shown, visibility of cell views,
 * toasts, and the files and store entries left afterwards. Later timestamps are expected first in
 * the list.
 */
package com.tellaren.i3cam.list;

import static com.tellaren.i3cam.list.Media.addPhoto;
import static com.tellaren.i3cam.list.Media.addVideo;
import static com.tellaren.i3cam.list.Media.cell;
import static com.tellaren.i3cam.list.Media.click;
import static com.tellaren.i3cam.list.Media.grid;
import static com.tellaren.i3cam.list.Media.openGallery;
import static com.tellaren.i3cam.list.Media.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mivolia.androidrecording.camera.gallery.ImageManager;
import com.tellaren.i3cam.R;
import com.tellaren.i3cam.standin.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/** The gallery. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalPhotoActivityTest {

	@Before
	public void installMediaStore() {
		// Each test starts from an empty store, which the empty-store test relies on.
		MediaStoreStandIn.install();
	}

	@Test
	public void filtersShowAllImagesOrVideosNewestFirst() throws Exception {
		String photo = addPhoto("IMG_1_IR", 1000, Color.RED);
		String video = addVideo("VID_2", 2000);
		// The video's timestamp 2000 is later than the photo's 1000, so it is expected first.
		LocalPhotoActivity gallery = openGallery(0);

		assertEquals(Arrays.asList(video, photo), shown(gallery));
		View bar = gallery.getSupportActionBar().getCustomView();
		// The image filter label must fit on one line.
		assertEquals(1, ((TextView) bar.findViewById(R.id.btn_image)).getLineCount());
		ArrayList<View> words = new ArrayList<>();
		// Exactly one view in the bar carries the "Edit" text.
		bar.findViewsWithText(words, "Edit", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, words.size());
		// The video mark shows only on the video's cell.
		assertEquals(View.VISIBLE, cell(gallery, video).findViewById(R.id.ic_video).getVisibility());
		assertEquals(View.GONE, cell(gallery, photo).findViewById(R.id.ic_video).getVisibility());

		click(gallery, R.id.btn_image);
		assertEquals(Collections.singletonList(photo), shown(gallery));
		click(gallery, R.id.btn_video);
		assertEquals(Collections.singletonList(video), shown(gallery));
		click(gallery, R.id.btn_all);
		assertEquals(Arrays.asList(video, photo), shown(gallery));

		// a second filter tapped while the first still loads: its list, and no loading dialog left
		bar.findViewById(R.id.btn_image).performClick();
		click(gallery, R.id.btn_video);
		assertEquals(Collections.singletonList(video), shown(gallery));
		// Every dialog shown during the test must be closed by now.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse("a loading dialog stays on the screen", dialog.isShowing());
		}
	}

	@Test
	public void anEmptyStoreShowsTheMessageAndAPullDownLoadsNewMedia() {
		LocalPhotoActivity gallery = openGallery(0);
		TextView empty = (TextView) grid(gallery).getEmptyView();
		assertEquals(View.VISIBLE, empty.getVisibility());
		// With nothing in the store, the grid's empty view shows this message.
		assertEquals("데이터가 없습니다.", empty.getText().toString());

		// Added after the gallery opened, so it only appears once the list is reloaded.
		String photo = addPhoto("IMG_1_IR", 1000, Color.RED);
		View pullToRefresh = Media.pullToRefresh(gallery);
		float x = pullToRefresh.getWidth() / 2f;
		long time = SystemClock.uptimeMillis();
		// A pull from y 10 down through 40 and 50 to the view's full height; all events share one
		// time.
		pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10, 0));
		for (float y : new float[] { 40, 50, pullToRefresh.getHeight() }) {
			pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		pullToRefresh.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, pullToRefresh.getHeight(), 0));
		Media.waitForList(gallery);

		assertEquals(Collections.singletonList(photo), shown(gallery));
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void editSelectsAndDeletesFromTheStoreAndCancelEnds() throws Exception {
		String older = addPhoto("IMG_1_IR", 1000, Color.RED);
		String kept = addPhoto("IMG_2_IR", 2000, Color.GREEN);
		String video = addVideo("VID_3", 3000);
		LocalPhotoActivity gallery = openGallery(0);

		click(gallery, R.id.btn_edit);
		ArrayList<View> words = new ArrayList<>();
		gallery.getSupportActionBar().getCustomView().findViewsWithText(words, "Delete", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, words.size());
		assertEquals(View.VISIBLE, cell(gallery, kept).findViewById(R.id.checkbox).getVisibility());
		click(gallery, R.id.btn_delete);
		// Delete with nothing selected only gives this toast.
		assertEquals("아이템이 선택되지 않았습니다.", ShadowToast.getTextOfLatestToast());

		// One item is chosen by tapping its cell, the other by its checkbox; both ways must
		// select.
		Media.tap(gallery, older);
		cell(gallery, video).findViewById(R.id.checkbox).performClick();
		click(gallery, R.id.btn_delete);
		// Two items selected, so the toast counts 2.
		assertEquals("2개의 아이템이 삭제되었습니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.singletonList(kept), shown(gallery));
		// One item is left in the store after the delete.
		assertEquals(1, ImageManager.loadThumbnailList(gallery, gallery.getContentResolver(), 1, false, 1).size());
		// The deleted items' files are gone from disk too.
		assertFalse(new File(older).exists());
		assertFalse(new File(video).exists());

		// Cancel puts the edit button back and hides the checkboxes.
		click(gallery, R.id.btn_cancel);
		assertNotNull(gallery.getSupportActionBar().getCustomView().findViewById(R.id.btn_edit));
		assertEquals(View.GONE, cell(gallery, kept).findViewById(R.id.checkbox).getVisibility());
	}

	@Test
	public void aSelectionSurvivesScrollingItsCellAway() throws Exception {
		// 40 older videos fill the grid past one screen, and the newest, at 5000, comes first.
		for (int i = 0; i < 40; i++) {
			addVideo("VID_" + i, 1000 + i);
		}
		String first = addVideo("VID_NEWEST", 5000);
		LocalPhotoActivity gallery = openGallery(0);
		click(gallery, R.id.btn_edit);
		cell(gallery, first).findViewById(R.id.checkbox).performClick();

		// down to the end, so the first cell's view is used again, and back up
		for (int dy : new int[] { 3000, -3000 }) {
			// Scrolling 3000 pixels down and back up, with 100 ms of idling after each, makes the
			// grid reuse the first cell's view.
			grid(gallery).scrollListBy(dy);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		click(gallery, R.id.btn_delete);
		// Only the item selected before scrolling is deleted; reusing the view neither lost its
		// selection nor passed it to another item.
		assertEquals("1개의 아이템이 삭제되었습니다.", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(first).exists());
	}
}
