package com.tellaren.i3cam.camera.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tellaren.i3cam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The camera setting list: its rows show title and value, a masked row greyed, turned with the phone. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingWindowTest {

	@Test
	public void showsTheRowsTurnedAndGreysAMaskedOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View anchor = new View(activity);
		activity.setContentView(anchor);

		List<DropDownListItem> items = new ArrayList<DropDownListItem>();
		items.add(new DropDownListItem("Resolution", "384x288"));
		items.add(new DropDownListItem("Flash", null));
		CameraSettingWindow window = new CameraSettingWindow(activity, items, null, 0, R.string.app_name, 90);
		window.setMask(1, true);
		window.show(anchor, 10, 20);
		shadowOf(Looper.getMainLooper()).idle();

		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View root = popup.getContentView();
		assertEquals(-90f, ((android.view.ViewGroup) root).getChildAt(0).getRotation(), 0f);

		ListView list = (ListView) root.findViewById(R.id.list_view);
		assertEquals(2, list.getChildCount());
		TextView value = (TextView) list.getChildAt(0).findViewById(R.id.item_value);
		assertEquals("384x288", value.getText().toString());
		assertEquals(activity.getResources().getColor(R.color.Aqua), value.getCurrentTextColor());
		TextView masked = (TextView) list.getChildAt(1).findViewById(R.id.item_text);
		assertEquals("Flash", masked.getText().toString());
		assertEquals(activity.getResources().getColor(R.color.gray), masked.getCurrentTextColor());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.item_value).getVisibility());

		window.dismiss();
		assertFalse(popup.isShowing());
	}
}
