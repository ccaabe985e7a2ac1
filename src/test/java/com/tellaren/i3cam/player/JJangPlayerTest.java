/*
 * Follows a video from the gallery into JJangPlayer and on to the report. A video with a 10 s
 * media info is added, the shadows of created players are collected, and the gallery tap's intent
 * is used to build the player. Playback time is moved on by idling the main looper. The test
 * checks the position across a button pause and an activity stop and resume, then checks the PDF
 * intent's path, type, duration and logo.
 */
package com.tellaren.i3cam.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.tellaren.i3cam.R;
import com.tellaren.i3cam.list.LocalPhotoActivity;
import com.tellaren.i3cam.list.Media;
import com.tellaren.i3cam.pdf.CreatePDFActivity;
import com.tellaren.i3cam.standin.MediaStoreStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The video player. */
@RunWith(RobolectricTestRunner.class)
public class JJangPlayerTest {

	private static void play(long millis) {
		// Moving the main looper's clock also moves the media player shadow's playback, so the
		// position is expected to match the elapsed clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void theTappedVideoPlaysKeepsItsPlaceOverAPauseAndPdfOpensTheReport() throws Exception {
		MediaStoreStandIn.install();
		String video = Media.addVideo("VID_1", 1000);
		// MediaInfo(10000, 0) gives a 10000 ms duration and no preparation delay, so playback
		// starts at once.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(10000, 0));
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		// The listener keeps each player's shadow; the last one created belongs to the player
		// screen.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));

		LocalPhotoActivity gallery = Media.openGallery(1);
		Media.tap(gallery, video);
		Intent intent = shadowOf(gallery).getNextStartedActivity();
		assertEquals(JJangPlayer.class.getName(), intent.getComponent().getClassName());

		ActivityController<JJangPlayer> controller = Robolectric.buildActivity(JJangPlayer.class, intent).setup();
		JJangPlayer player = controller.get();
		VideoView videoView = (VideoView) player.findViewById(R.id.surface);
		play(3000);
		assertEquals(DataSource.toDataSource(video), players.get(players.size() - 1).getDataSource());
		assertTrue(videoView.isPlaying());
		// Three seconds of clock give 3000 ms of playback, within 50 ms.
		assertEquals(3000, videoView.getCurrentPosition(), 50);

		// the user pauses with the controller's button (it says so) and goes on with it
		ArrayList<View> words = new ArrayList<>();
		player.findViewById(R.id.controller).findViewsWithText(words, "Pause", View.FIND_VIEWS_WITH_TEXT);
		// The controller must show a single view with the text Pause.
		assertEquals(1, words.size());
		player.findViewById(R.id.btn_pause).performClick();
		play(2000);
		assertFalse(videoView.isPlaying());
		player.findViewById(R.id.btn_pause).performClick();
		play(1000);
		assertTrue(videoView.isPlaying());
		// The two seconds spent paused do not count: 3000 plus 1000 gives 4000.
		assertEquals(4000, videoView.getCurrentPosition(), 50);

		// the screen is left and taken up again
		controller.pause().stop();
		play(2000);
		controller.restart().start().resume();
		play(500);
		assertTrue(videoView.isPlaying());
		// The player resumes where it stopped: 4000 plus 500 gives 4500.
		assertEquals(4500, videoView.getCurrentPosition(), 50);

		player.findViewById(R.id.btn_pdf).performClick();
		Intent pdf = shadowOf(player).getNextStartedActivity();
		assertEquals(CreatePDFActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals(video, pdf.getData().getPath());
		assertEquals(2, pdf.getIntExtra("type", 0));
		// The duration is the 10000 ms from the media info.
		assertEquals(10000, pdf.getIntExtra("duration", 0));
		// Logo 1 from the gallery is passed on to the report.
		assertEquals(1, pdf.getIntExtra("logo", 0));
	}
}
