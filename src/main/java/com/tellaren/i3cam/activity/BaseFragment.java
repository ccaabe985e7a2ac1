/*
 * Abstract fragment base that gives subclasses shared helpers and UI: lazily built Gson, DBHelper
 * and ConfigService, an ErrorWindow attached by initialize, and a non-cancelable progress dialog.
 * The progress dialog lives in the child fragment manager under one tag, so show and dismiss find
 * the same instance. Subclasses must supply key handling through onKeyDown.
 */
package com.tellaren.i3cam.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.tellaren.i3cam.R;
import com.tellaren.i3cam.common.ConfigService;
import com.tellaren.i3cam.common.TokLog;
import com.tellaren.i3cam.core.ErrorWindow;
import com.tellaren.i3cam.core.ProgressDialogFragment;
import com.tellaren.i3cam.db.DBHelper;

public abstract class BaseFragment extends Fragment {
	private final TokLog logger = new TokLog(BaseFragment.class);

	private DBHelper dBHelper;
	private Gson gson;
	private ConfigService configService;
	private String tag;
	private ErrorWindow errorWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Uses the host activity, so call it only while attached; the ErrorWindow is added only when
	 * rootPanel is a RelativeLayout or LinearLayout.
	 */
	public void initialize(View rootView) {
		errorWindow = new ErrorWindow(getActivity());
		if(rootView.findViewById(R.id.rootPanel) instanceof RelativeLayout){
			((RelativeLayout)rootView.findViewById(R.id.rootPanel)).addView(errorWindow);
		}else if(rootView.findViewById(R.id.rootPanel) instanceof LinearLayout){
			((LinearLayout)rootView.findViewById(R.id.rootPanel)).addView(errorWindow);
		}
	}

	/**
	 * Each subclass supplies its own key handling; by the usual Android convention, the result
	 * reports whether the event was consumed.
	 */
	public abstract boolean onKeyDown(View v, int keyCode, KeyEvent event);

	public Gson getGson() {
		if (gson == null)
			gson = new Gson();

		return gson;
	}

	/**
	 * Built from the application context, so the helper does not hold the activity; getActivity
	 * must be non-null at the first call.
	 */
	public DBHelper getDBHelper() {
		if (dBHelper == null)
			dBHelper = new DBHelper(this.getActivity().getApplicationContext());

		return dBHelper;
	}

	public ConfigService getConfigService() {
		if (configService == null)
			configService = new ConfigService(this.getActivity().getApplicationContext());

		return configService;
	}

	/**
	 * Returns only the value stored by setTag, not Fragment's own tag, and null until setTag is
	 * called.
	 */
	public String getBaseTag() {
		return tag;
	}

	public void setTag(String aTag) {
		tag = aTag;
	}

	/**
	 * message is a string resource id; it is resolved to text and then handed to the String
	 * overload.
	 */
	public void showErrorWindow(int message, View.OnClickListener listener) {
		String errorMessage = getResources().getString(message);
		showErrorWindow(errorMessage, listener);
	}

	/**
	 * Does nothing before initialize has run, because errorWindow is still null then.
	 */
	public void showErrorWindow(String message, View.OnClickListener listener) {
		if (errorWindow != null) {
			errorWindow.setClickListener(listener);
			errorWindow.show(message);
		}
	}

	/**
	 * Unlike showErrorWindow there is no null check, so initialize must have run first.
	 */
	public void hideErrorWindow() {
		errorWindow.dismiss();
	}

	public void showProgressDialog(int message) {
		// The dialog belongs to this fragment's child manager, so it must be dismissed through
		// this same fragment.
		FragmentManager fm = getChildFragmentManager();
		ProgressDialogFragment frag = (ProgressDialogFragment) fm.findFragmentByTag(ProgressDialogFragment.DIALOG_TAG);
		// A dialog already under the tag is kept, so one dismiss closes it; showNow adds it at once, so
		// the next call finds it.
		if (frag == null) {
			frag = ProgressDialogFragment.create(message);
			frag.setCancelable(false);
			frag.showNow(getChildFragmentManager(), ProgressDialogFragment.DIALOG_TAG);
		}
	}

	public void dismissProgressDialog() {
		FragmentManager fm = getChildFragmentManager();
		ProgressDialogFragment frag = (ProgressDialogFragment) fm.findFragmentByTag(ProgressDialogFragment.DIALOG_TAG);

		// Does nothing when no dialog is registered under the tag.
		if (frag != null)
			frag.getDialog().dismiss();
	}

}
