package com.obletia.icongo.android.ui;

import android.content.Context;

import com.obletia.share.oem.activity.R;

/**
 * Static helpers that hold one dialog at a time.
 */
public class ProgressDialogBuilder {
	private static ProgressDialog progressDialog;

	public static ProgressDialog getInstance(Context context) {
		return new ProgressDialog(context, R.style.CustomDialog);
	}

	public static void showPorgressDialog(String content, Context context) {
		// Each call creates a new dialog and replaces the stored one, so dismissPorgressDialog
		// closes only the latest.
		progressDialog = getInstance(context);
		progressDialog.setMsg(content);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		progressDialog.setCanceledOnTouchOutside(true);
	}

	public static void showPorgressDialogNotCancel(String content,
			Context context) {
		progressDialog = getInstance(context);
		progressDialog.setMsg(content);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		progressDialog.setCanceledOnTouchOutside(false);
	}
	
	/**
	 * Needs an earlier show call. It reshows the dialog if it was closed.
	 */
	public static void updateMsg(String content) {
		
		progressDialog.setMsg(content);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public static void dismissPorgressDialog() {
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}


	
}
