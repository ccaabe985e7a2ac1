package com.tellaren.i3cam.common;

import android.content.Context;

/**
 * The screens' configuration helper; the screens only create it.
 */
public class ConfigService {

	public ConfigService(Context context) {
	}
}
