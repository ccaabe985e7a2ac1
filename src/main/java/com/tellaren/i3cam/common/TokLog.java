package com.tellaren.i3cam.common;

import android.util.Log;

/**
 * Writes to android.util.Log under the class's simple name, or the app's tag without a class.
 */
public class TokLog {
	private final String tag;

	public TokLog() {
		this.tag = "com.tellaren.i3cam";
	}

	public TokLog(Class<?> clazz) {
		this.tag = clazz.getSimpleName();
	}

	public void d(String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public void d(String msg, Throwable tr) {
		Log.d(tag, String.valueOf(msg), tr);
	}

	public void i(String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public void w(String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public void e(String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public void e(String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}
}
