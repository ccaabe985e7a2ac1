/*
 * Base activity that plays fixed transitions on open and finish and registers a kill receiver for
 * its whole lifetime. onCreate registers the receiver and onDestroy unregisters it, so the two
 * must stay paired. Gson, DBHelper and ConfigService are built on first request and reused.
 * initialize attaches an ErrorWindow to the layout's rootPanel.
 */
package com.tellaren.i3cam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import com.google.gson.Gson;
import com.tellaren.i3cam.R;
import com.tellaren.i3cam.activity.support.KillServiceReceiver;
import com.tellaren.i3cam.common.ConfigService;
import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.core.ErrorWindow;
import com.tellaren.i3cam.db.DBHelper;

public class BaseActivity extends AppCompatActivity {
	private int mTitleRes;
	protected ListFragment mFrag;
	private TokLog logger = new TokLog(BaseActivity.class);
	private ConfigService configService;
	private DBHelper dBHelper;
	private Gson gson;
	private ErrorWindow errorWindow;
	private KillServiceReceiver killReceiver;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set in onCreate so the start_enter/start_exit pair replaces the default opening
		// transition for this activity.
		overridePendingTransition(R.anim.start_enter, R.anim.start_exit);

		if (mTitleRes != 0) {
			setTitle(mTitleRes);
		}

		regReceiver();

	}

	/**
	 * The ErrorWindow is always created, but it is attached only when the rootPanel view is a
	 * RelativeLayout or LinearLayout; any other type, or no such view, leaves it outside the
	 * hierarchy.
	 */
	public void initialize(View rootView) {
		errorWindow = new ErrorWindow(this);
		if(rootView.findViewById(R.id.rootPanel) instanceof RelativeLayout){
			((RelativeLayout)rootView.findViewById(R.id.rootPanel)).addView(errorWindow);
		}else if(rootView.findViewById(R.id.rootPanel) instanceof LinearLayout){
			((LinearLayout)rootView.findViewById(R.id.rootPanel)).addView(errorWindow);
		}
	}

	/**
	 * Built on the first call and then reused for the life of this activity, as are DBHelper and
	 * ConfigService below.
	 */
	public Gson getGson() {
		if (gson == null)
			gson = new Gson();

		return gson;
	}

	public DBHelper getDBHelper() {
		if (dBHelper == null)
			dBHelper = new DBHelper(this);

		return dBHelper;
	}

	public ConfigService getConfigService() {
		if (configService == null)
			configService = new ConfigService(getContext());

		return configService;
	}

	@Override
	protected void onDestroy() {
		// Placed before super.onDestroy; it undoes the registration made in onCreate, and
		// unregistering a receiver that was never registered throws.
		unregisterReceiver(killReceiver);
		super.onDestroy();
	}

	private void regReceiver() {
		killReceiver = new KillServiceReceiver(this);

		IntentFilter killServiceFilter = new IntentFilter();
		// Only broadcasts carrying exactly this action string reach killReceiver, which is given
		// this activity.
		killServiceFilter.addAction("ACTION_KILL_PROCRESS");
		registerReceiver(killReceiver, killServiceFilter);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish, so end_enter/end_exit replaces the default closing transition.
		overridePendingTransition(R.anim.end_enter, R.anim.end_exit);
	}

	public Activity getActivity() {
		return this;
	}

	public Context getContext() {
		return this;
	}

}
