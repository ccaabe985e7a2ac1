/*
 * Shows a loading indicator, keeps the incoming intent and, 1.5 seconds later, redirects that same
 * intent to MainActivity and finishes. The start is a single Handler runnable: init stores the
 * intent and reschedules it, and onDestroy cancels it.
 */
package com.tellaren.i3cam;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.tellaren.i3cam.activity.BaseActivity;
import com.tellaren.i3cam.common.TokLog;

public class Loading extends BaseActivity implements View.OnClickListener {
private final TokLog logger = new TokLog();

	private View loading_indicator;
	private Intent savedIntent;
	private Handler handler = new Handler();
	private boolean IS_CUSTOM_CAMERA_ENABLED = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View v = LayoutInflater.from(this).inflate(R.layout.loading, null);
		loading_indicator = v.findViewById(R.id.loading_indicator);
		loading_indicator.setVisibility(View.VISIBLE);

		setContentView(v);
		init(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Each new intent replaces savedIntent and starts the delay again; a start already queued
		// is removed first.
		init(intent);
	}

	/**
	 * Initialization.
	 *
	 */
	private void init(Intent intent) {
		savedIntent = intent;
		startAfterDelay();
	}

	private void startAfterDelay() {
		// Removing before posting keeps at most one start pending, so repeated intents give one
		// launch, 1500 ms after the last one.
		handler.removeCallbacks(startRunnable);
		handler.postDelayed(startRunnable, 1500);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Reuses the intent that opened this screen, changing only its target class, so its action and
	 * extras reach MainActivity.
	 */
	Runnable startRunnable = new Runnable() {
		@Override
		public void run() {
			loading_indicator.setVisibility(View.GONE);
			savedIntent.setClass(Loading.this, MainActivity.class);
			startActivity(savedIntent);
			finish();
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Without this, a start still queued when the activity is destroyed would fire and open
		// MainActivity anyway.
		handler.removeCallbacks(startRunnable);
	}
}
