/*
 * Builds an indeterminate ProgressDialog whose message is a string resource id kept in the
 * fragment's arguments, so the dialog can be built again from them when the fragment is recreated.
 */
package com.tellaren.i3cam.core;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A progress dialog with a message, kept by the fragment manager under DIALOG_TAG.
 */
public class ProgressDialogFragment extends DialogFragment {
	public static final String DIALOG_TAG = "ProgressDialogFragment";
	private static final String ARG_MESSAGE = "message";

	public static ProgressDialogFragment create(int messageRes) {
		ProgressDialogFragment fragment = new ProgressDialogFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_MESSAGE, messageRes);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		// Expects the fragment to come from create(), which stores the resource id under
		// ARG_MESSAGE.
		dialog.setMessage(getString(getArguments().getInt(ARG_MESSAGE)));
		dialog.setIndeterminate(true);
		return dialog;
	}
}
