package com.tellaren.i3cam.camera.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.tellaren.i3cam.R;
import com.tellaren.i3cam.camera.ui.RotateLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** JOBS.md 9 and 17: a menu opens as the phone is held, turns with it and closes. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingPopupTest {

	@Test
	public void menuOpensTurnedFollowsThePhoneAndCloses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(activity);
		activity.setContentView(anchor);
		final boolean[] dismissed = new boolean[1];

		// As MainActivity.showMenu01 does, with the phone held upright (90).
		RotateLayout menu = (RotateLayout) LayoutInflater.from(activity).inflate(R.layout.setting_01, null);
		CameraSettingPopup popup = new CameraSettingPopup(activity, menu, 90);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				dismissed[0] = true;
			}
		});
		popup.show(anchor, 40, 300);
		shadowOf(Looper.getMainLooper()).idle();

		PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		View content = menu.getChildAt(0);
		assertEquals(-90f, content.getRotation(), 0f);
		assertEquals(content.getHeight(), menu.getWidth());
		assertTrue(menu.findViewById(R.id.resolution_04).isShown());

		// The phone turns upside down while the menu is open.
		popup.setOrientation(180);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-180f, content.getRotation(), 0f);
		assertEquals(content.getWidth(), menu.getWidth());

		popup.dismiss();
		assertFalse(window.isShowing());
		assertTrue(dismissed[0]);
	}
}
