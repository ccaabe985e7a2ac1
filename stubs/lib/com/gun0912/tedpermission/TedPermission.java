/*
 * Replacement for the TedPermission library (not served), with the members this app calls.
 * check() asks the system which of the permissions are granted. When all are, the listener hears
 * onPermissionGranted() at once. Otherwise PermissionRequestActivity (a transparent activity) asks the
 * user for the missing ones, shows the rationale first where the system advises it, and answers
 * onPermissionGranted() or, after showing the denied message with a button to the app's settings,
 * onPermissionDenied(the refused ones).
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission {

	Context context;
	PermissionListener listener;
	int rationaleMessage;
	int deniedMessage;
	String gotoSettingButtonText;
	String[] permissions;

	public TedPermission with(Context context) {
		this.context = context;
		return this;
	}

	public TedPermission setPermissionListener(PermissionListener listener) {
		this.listener = listener;
		return this;
	}

	public TedPermission setRationaleMessage(int stringRes) {
		rationaleMessage = stringRes;
		return this;
	}

	public TedPermission setDeniedMessage(int stringRes) {
		deniedMessage = stringRes;
		return this;
	}

	public TedPermission setGotoSettingButtonText(String text) {
		gotoSettingButtonText = text;
		return this;
	}

	public TedPermission setPermissions(String... permissions) {
		this.permissions = permissions;
		return this;
	}

	public void check() {
		if (refused(context, permissions).isEmpty()) {
			listener.onPermissionGranted();
			return;
		}
		PermissionRequestActivity.request = this;
		Intent intent = new Intent(context, PermissionRequestActivity.class);
		if (!(context instanceof Activity))
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** The permissions the system has not granted. */
	static ArrayList<String> refused(Context context, String[] permissions) {
		ArrayList<String> refused = new ArrayList<String>();
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
				refused.add(permission);
		}
		return refused;
	}
}
