/*
 * Part of the TedPermission replacement (see TedPermission): a transparent activity that asks the
 * system for the permissions TedPermission.check() found missing and answers its listener.
 */
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import java.util.ArrayList;

public class PermissionRequestActivity extends Activity {

	private static final int REQUEST_CODE = 1;

	/** The check waiting for an answer; set by TedPermission.check(). */
	static TedPermission request;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (request == null) {
			finish();
			return;
		}
		if (savedInstanceState != null)
			return;

		final String[] missing = TedPermission.refused(this, request.permissions).toArray(new String[0]);
		boolean explain = false;
		for (String permission : missing)
			explain |= shouldShowRequestPermissionRationale(permission);

		if (explain && request.rationaleMessage != 0) {
			new AlertDialog.Builder(this)
					.setMessage(request.rationaleMessage)
					.setPositiveButton(android.R.string.ok, null)
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							requestPermissions(missing, REQUEST_CODE);
						}
					})
					.show();
		} else {
			requestPermissions(missing, REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE || request == null)
			return;
		final TedPermission answered = request;
		final ArrayList<String> refused = TedPermission.refused(this, answered.permissions);
		if (refused.isEmpty()) {
			request = null;
			answered.listener.onPermissionGranted();
			finish();
			return;
		}

		new AlertDialog.Builder(this)
				.setMessage(answered.deniedMessage)
				.setPositiveButton(answered.gotoSettingButtonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.fromParts("package", getPackageName(), null)));
					}
				})
				.setNegativeButton(android.R.string.ok, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						request = null;
						answered.listener.onPermissionDenied(refused);
						finish();
					}
				})
				.show();
	}
}
