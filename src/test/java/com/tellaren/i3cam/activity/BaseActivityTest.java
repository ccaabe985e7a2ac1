/*
 * Checks that a broadcast with the kill action finishes a screen built on BaseActivity and queues
 * the end_enter and end_exit transition animations.
 */
package com.tellaren.i3cam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tellaren.i3cam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The kill broadcast closes a screen built on BaseActivity, with the closing slide. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/**
	 * An empty subclass, so BaseActivity's own behaviour can be started as a screen.
	 */
	public static class Screen extends BaseActivity {
	}

	@Test
	public void killBroadcastClosesTheScreen() {
		// setup takes the screen through create, start and resume, so it is running when the
		// broadcast arrives.
		ActivityController<Screen> controller = Robolectric.buildActivity(Screen.class).setup();

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("ACTION_KILL_PROCRESS"));
		// Idling the main looper delivers the broadcast to the screen.
		shadowOf(Looper.getMainLooper()).idle();

		Screen screen = controller.get();
		assertTrue(screen.isFinishing());
		assertEquals(R.anim.end_enter, shadowOf(screen).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.end_exit, shadowOf(screen).getPendingTransitionExitAnimationResourceId());
		// Destroyed at the end so the screen does not outlive the test.
		controller.destroy();
	}
}
