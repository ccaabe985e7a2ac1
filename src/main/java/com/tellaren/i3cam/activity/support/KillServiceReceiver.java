package com.tellaren.i3cam.activity.support;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the base screens for "ACTION_KILL_PROCRESS": closes its screen.
 */
public class KillServiceReceiver extends BroadcastReceiver {
	private final Activity activity;

	public KillServiceReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
