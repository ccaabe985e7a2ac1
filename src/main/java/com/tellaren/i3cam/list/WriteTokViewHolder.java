/*
 * Plain holder for one list row's views: a wrapper layout, thumbnail, video icon and checkbox.
 */
package com.tellaren.i3cam.list;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellaren.i3cam.common.TokLog;

public class WriteTokViewHolder {
	private final TokLog logger = new TokLog(WriteTokViewHolder.class);

	LinearLayout list_wrapper;
	ImageView thumbnail;
	ImageView ic_video;
	CheckBox checkbox;
}
